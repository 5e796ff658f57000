package com.yy.appbase.util;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells when the soft keyboard opens or closes over a view: after each layout it compares the
 * window's visible frame with the view's root, and a gap of more than a fifth of the root's height
 * is taken as the keyboard.
 */
public class KeyboardHelper {

    public static void watchKeyboardStatus(View view, OnKeyboardShowListener listener) {
        if (view == null || listener == null) {
            return;
        }
        // Removing first means watching twice with the same listener still registers it only once.
        view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        view.getViewTreeObserver().addOnGlobalLayoutListener(listener);
    }

    public static void unwatchKeyboardStatus(View view, OnKeyboardShowListener listener) {
        if (view == null || listener == null) {
            return;
        }
        view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }

    /**
     * Reports only changes. mShowing starts false, so a keyboard that is closed at the start is
     * never reported.
     */
    public abstract static class OnKeyboardShowListener implements ViewTreeObserver.OnGlobalLayoutListener {
        private final View mView;
        private final Rect mFrame = new Rect();
        private boolean mShowing;

        public OnKeyboardShowListener(View view) {
            mView = view;
        }

        @Override
        public void onGlobalLayout() {
            View root = mView.getRootView();
            int rootHeight = root.getHeight();
            // Before the first layout the root has no height. Skipping that pass avoids a false
            // reading.
            if (rootHeight <= 0) {
                return;
            }
            root.getWindowVisibleDisplayFrame(mFrame);
            // Clamped at 0 for when the visible frame reaches past the root's bottom.
            int keyboardHeight = Math.max(0, rootHeight - mFrame.bottom);
            // With a root of 2000 the threshold is 400. A gap of 800 counts as the keyboard, while
            // a 100 navigation bar does not.
            boolean showing = keyboardHeight > rootHeight / 5;
            if (showing != mShowing) {
                mShowing = showing;
                // A close always reports height 0.
                onShow(showing, showing ? keyboardHeight : 0);
            }
        }

        /** The keyboard opened (with its height) or closed. */
        public abstract void onShow(boolean isShowing, int keyboardHeight);
    }
}
