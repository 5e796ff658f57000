package com.yy.im.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.yy.base.memoryrecycle.views.YYFrameLayout;

/**
 * A spot in a layout kept for a view made later: attachView puts that view there.
 */
public class PlaceHolderView extends YYFrameLayout {
    public PlaceHolderView(Context context) {
        super(context);
    }

    public PlaceHolderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void attachView(View view) {
        // Already held here: adding it again would throw, as a view can have one parent.
        if (view == null || view.getParent() == this) {
            return;
        }
        // addView needs a view with no parent, so it leaves its old one first.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }
}
