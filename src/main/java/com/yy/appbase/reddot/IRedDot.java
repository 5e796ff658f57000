package com.yy.appbase.reddot;

/** A red dot: a visible/hidden mark whose changes are told to one listener. */
public interface IRedDot {
    boolean isVisible();

    /**
     * Setting the current value again need not notify; RedDot does not.
     */
    void setVisible(boolean visible);

    /**
     * There is one listener slot; setting another replaces the previous one.
     */
    void setChangedListener(IRedDotChangedListener listener);
}
