package com.yy.appbase.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/** A place in a layout that is filled later with a view of its own (a guide, say). */
public class YYPlaceHolderView extends FrameLayout {
    public YYPlaceHolderView(Context context) {
        super(context);
    }

    public YYPlaceHolderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Puts view in this place, instead of what was there. */
    public void inflate(View view) {
        removeAllViews();
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        addView(view);
    }
}
