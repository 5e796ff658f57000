package com.yy.framework.core.ui;

/** A window that may ask for in-app toasts not to cover it. */
public interface IHidePushToast {
    /**
     * true when in-app toasts should not show over this window.
     */
    boolean isHidePushToast();
}
