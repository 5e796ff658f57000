/*
 * Keeps the windows in a list whose last entry is the top, mirrored as children of the window
 * layer; the ext layer is added after it, so its views draw above every window. A push hides the
 * previous top and shows the new one, and popping the top detaches it and shows the window
 * beneath. Each step calls the window's own hook first and then its controller's callback.
 */
package com.yy.framework.core.ui;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The window stack on the activity's content: the top window shows, the ones under it are hidden,
 * and the ext layer (toasts, float notices) stays above them all.
 */
public class WindowStackManager {
    private final FrameLayout mWindowLayer;
    private final FrameLayout mExtLayer;
    private final List<AbstractWindow> mStack = new ArrayList<>();

    public WindowStackManager(Context context, ViewGroup content) {
        mWindowLayer = new FrameLayout(context);
        mExtLayer = new FrameLayout(context);
        content.addView(mWindowLayer, new FrameLayout.LayoutParams(-1, -1));
        content.addView(mExtLayer, new FrameLayout.LayoutParams(-1, -1));
    }

    public void pushWindow(AbstractWindow window, boolean animated) {
        if (window == null) {
            return;
        }
        // Pushing a window already on the stack moves it to the top instead of adding it twice.
        if (mStack.contains(window)) {
            mStack.remove(window);
            mWindowLayer.removeView(window);
        }
        // Read after the removal above, so when the pushed window was already on top, previous is
        // the window beneath it.
        AbstractWindow previous = getCurrentWindow();
        mStack.add(window);
        mWindowLayer.addView(window, new FrameLayout.LayoutParams(-1, -1));
        // Attach hooks run only while the window is not flagged as attached, so moving a window up
        // does not attach it again; a popped window is detached and will attach again when pushed.
        if (!window.isAttachToWindow()) {
            window.onAttach();
            window.getCallBacks().onWindowAttach(window);
        }
        if (previous != null) {
            previous.onHidden();
            previous.getCallBacks().onWindowHidden(previous);
            // GONE keeps lower windows out of layout and drawing while they stay in the list and
            // the layer.
            previous.setVisibility(View.GONE);
        }
        window.setVisibility(View.VISIBLE);
        window.onShown();
        window.getCallBacks().onWindowShown(window);
    }

    /** Pops the top window; the bottom one, the home page, stays. */
    public void popWindow(boolean animated) {
        if (mStack.size() > 1) {
            popWindow(animated, getCurrentWindow());
        }
    }

    public void popWindow(boolean animated, AbstractWindow window) {
        if (window == null || !mStack.contains(window)) {
            return;
        }
        // Only removing the top changes what shows: a window popped from lower down is removed and
        // detached with no hidden or shown calls.
        boolean top = window == getCurrentWindow();
        if (top) {
            window.onHidden();
            window.getCallBacks().onWindowHidden(window);
        }
        mStack.remove(window);
        mWindowLayer.removeView(window);
        window.onDetached();
        window.getCallBacks().onWindowDetach(window);
        AbstractWindow current = getCurrentWindow();
        if (top && current != null) {
            current.setVisibility(View.VISIBLE);
            current.onShown();
            current.getCallBacks().onWindowShown(current);
        }
    }

    public AbstractWindow getCurrentWindow() {
        return mStack.isEmpty() ? null : mStack.get(mStack.size() - 1);
    }

    public List<AbstractWindow> getWindows() {
        return new ArrayList<>(mStack);
    }

    public void addExtLayerContent(View view) {
        if (view != null && view.getParent() == null) {
            mExtLayer.addView(view);
        }
    }

    public void removeExtLayerContent(View view) {
        mExtLayer.removeView(view);
    }

    /** Back goes to the top window's controller first; if it doesn't take it, the window pops. */
    public boolean onBackPressed() {
        AbstractWindow current = getCurrentWindow();
        // With fewer than two windows, back is not taken, and false lets the caller handle it.
        if (current == null || mStack.size() < 2) {
            return false;
        }
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        if (!current.getCallBacks().onWindowKeyEvent(KeyEvent.KEYCODE_BACK, back)) {
            popWindow(true, current);
        }
        // True whether the controller took the key or the window was popped.
        return true;
    }
}
