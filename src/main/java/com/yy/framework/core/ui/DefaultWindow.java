/*
 * A window that adds a panel layer over both of its layers, built on first use, and a dialog
 * manager made for its context, and that exposes its bar layer publicly. The other getters return
 * fixed defaults (no offset view, no translucent bar, no dark mode) for subclasses to override.
 */
package com.yy.framework.core.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.yy.framework.core.ui.dialog.frame.DialogLinkManager;

public class DefaultWindow extends AbstractWindow {
    private final DialogLinkManager mDialogLinkManager;
    private boolean mEnableSwipeGesture;
    private PanelLayer mPanelLayer;

    public DefaultWindow(Context context, UICallBacks callBacks, String name) {
        super(context, callBacks, name);
        mDialogLinkManager = new DialogLinkManager(context);
    }

    /** The layer over the window's content that panels show on; made on first use. */
    public PanelLayer getPanelLayer() {
        if (mPanelLayer == null) {
            mPanelLayer = new PanelLayer(getContext());
            // Added as the last child of the FrameLayout, so panels draw above the bar and base
            // layers; the null check keeps a later call from adding a second layer.
            addView(mPanelLayer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        return mPanelLayer;
    }

    public ViewGroup getBarLayer() {
        return mBarLayer;
    }

    public DialogLinkManager getDialogLinkManager() {
        return mDialogLinkManager;
    }

    public void setEnableSwipeGesture(boolean enable) {
        mEnableSwipeGesture = enable;
    }

    public void setSoftInputMode(int mode) {
        // The soft input mode belongs to the activity's window, so with a context that is not an
        // Activity the call changes nothing.
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).getWindow().setSoftInputMode(mode);
        }
    }

    @Nullable
    public View getNeedOffsetView() {
        return null;
    }

    public boolean isTranslucentBar() {
        return false;
    }

    public boolean isDarkMode() {
        return false;
    }
}
