package com.yy.framework.core;

import androidx.fragment.app.FragmentActivity;

import com.yy.framework.core.ui.WindowStackManager;

/**
 * What every controller is built with: the activity, and the window manager on its content.
 * Building one builds the framework anew: a fresh dispatcher and notification center.
 */
public class Environment {
    private final FragmentActivity mContext;
    private final WindowStackManager mWindowManager;

    public Environment(FragmentActivity context, WindowStackManager windowManager) {
        mContext = context;
        mWindowManager = windowManager;
        // Replacing both singletons drops every handler and listener registered before, so build
        // the Environment before any controller registers.
        MsgDispatcher.sInstance = new MsgDispatcher();
        NotificationCenter.sGlobal = new NotificationCenter();
    }

    public FragmentActivity getContext() {
        return mContext;
    }

    public WindowStackManager getWindowManager() {
        return mWindowManager;
    }
}
