package com.yy.appbase.service;

/**
 * The app's links ("hago://..." and web pages): what they lead to, and following one.
 */
public interface IYYUriService {
    /** What uri leads to: a YYUriCode. */
    int matchCode(String uri);

    /** Follows uri; false when it leads nowhere. */
    boolean handleUriString(String uri);
}
