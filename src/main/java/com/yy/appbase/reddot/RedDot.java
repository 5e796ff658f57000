/*
 * A single visibility flag with at most one listener, which hears only real changes. Instances
 * come from obtain because the constructor is private.
 */
package com.yy.appbase.reddot;

/** A plain red dot; its listener hears each change of visibility. */
public class RedDot implements IRedDot {
    private boolean mVisible;
    private IRedDotChangedListener mListener;

    private RedDot(boolean visible) {
        mVisible = visible;
    }

    public static RedDot obtain(boolean visible) {
        return new RedDot(visible);
    }

    @Override
    public boolean isVisible() {
        return mVisible;
    }

    @Override
    public void setVisible(boolean visible) {
        // Setting the current value again returns early, so setVisible(true) called twice notifies
        // at most once.
        if (mVisible == visible) {
            return;
        }
        mVisible = visible;
        if (mListener != null) {
            mListener.onChanged(visible);
        }
    }

    @Override
    public void setChangedListener(IRedDotChangedListener listener) {
        // Replaces any earlier listener. RedDotContainer.addRedDot takes this slot for itself.
        mListener = listener;
    }
}
