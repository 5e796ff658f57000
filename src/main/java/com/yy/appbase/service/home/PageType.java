package com.yy.appbase.service.home;

/** The tabs of the home page. */
public enum PageType {
    /**
     * The only tab this enum names; no other can be shown.
     */
    DISCOVERY
}
