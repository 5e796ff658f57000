package com.yy.appbase.reddot;

import java.util.ArrayList;
import java.util.List;

/**
 * Visible while any of its dots is visible; its listeners hear when that changes (the last dot
 * hidden, or a first one shown again).
 */
public class RedDotContainer implements IRedDotContainer {
    private final List<IRedDot> mDots = new ArrayList<>();
    private final List<IRedDotChangedListener> mListeners = new ArrayList<>();
    /**
     * The container starts hidden, so the first visible dot makes the listeners hear true.
     */
    private boolean mVisible;

    @Override
    public void addRedDot(IRedDot redDot) {
        mDots.add(redDot);
        // This replaces any listener the dot had. A dot added to two containers reports only to
        // the later one.
        redDot.setChangedListener(visible -> update());
        update();
    }

    @Override
    public void addListener(IRedDotChangedListener listener) {
        mListeners.add(listener);
    }

    private void update() {
        boolean visible = false;
        // Visibility is recomputed over all dots, not taken from the dot that changed.
        for (IRedDot dot : mDots) {
            visible |= dot.isVisible();
        }
        if (visible == mVisible) {
            return;
        }
        mVisible = visible;
        // Iterating over a copy lets a listener add listeners while being told, without a
        // ConcurrentModificationException.
        for (IRedDotChangedListener listener : new ArrayList<>(mListeners)) {
            listener.onChanged(visible);
        }
    }
}
