package com.yy.framework.core.ui;

import android.view.KeyEvent;

/**
 * What a window tells its controller: its life on the window stack, its keys and its exit.
 */
public interface UICallBacks {
    /**
     * The window asks its controller to close it.
     */
    void onWindowExitEvent(boolean animated);

    void onWindowAttach(AbstractWindow window);

    void onWindowDetach(AbstractWindow window);

    void onWindowShown(AbstractWindow window);

    void onWindowHidden(AbstractWindow window);

    /**
     * Returning true keeps the key; for back, false lets WindowStackManager pop the window.
     */
    boolean onWindowKeyEvent(int keyCode, KeyEvent event);
}
