/*
 * Base page for the window stack. The constructor stacks a bar layer, whose height comes from its
 * content, above a base layer, and keeps the callbacks and name for the stack manager.
 * WindowStackManager sets the attached flag through onAttach when it pushes a window and clears it
 * through onDetached when it pops one. onShown and onHidden do nothing here, for subclasses to
 * override.
 */
package com.yy.framework.core.ui;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * A full-screen page on the window stack: a bar layer on top of a base layer.
 */
public abstract class AbstractWindow extends FrameLayout {
    private final UICallBacks mCallBacks;
    private final String mName;
    protected final FrameLayout mBarLayer;
    private final FrameLayout mBaseLayer;
    private boolean mAttached;

    public AbstractWindow(Context context, UICallBacks callBacks, String name) {
        super(context);
        mCallBacks = callBacks;
        mName = name;
        LinearLayout layers = new LinearLayout(context);
        layers.setOrientation(LinearLayout.VERTICAL);
        mBarLayer = new FrameLayout(context);
        mBaseLayer = new FrameLayout(context);
        layers.addView(mBarLayer, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Height 0 with weight 1 makes the base layer fill what the bar layer leaves: a 100-pixel
        // bar in a 1920-pixel window leaves 1820 pixels.
        layers.addView(mBaseLayer, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(layers, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ViewGroup getBaseLayer() {
        return mBaseLayer;
    }

    public String getName() {
        return mName;
    }

    public int getWindowType() {
        return 0;
    }

    public UICallBacks getCallBacks() {
        return mCallBacks;
    }

    public boolean isAttachToWindow() {
        return mAttached;
    }

    public void onAttach() {
        mAttached = true;
    }

    public void onDetached() {
        mAttached = false;
    }

    public void onShown() {
    }

    public void onHidden() {
    }
}
