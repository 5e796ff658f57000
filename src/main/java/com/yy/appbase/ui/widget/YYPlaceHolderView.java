package com.yy.appbase.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A place kept in a layout for a view made later: inflate(view) puts the view there (in place of
 * any put before).
 */
public class YYPlaceHolderView extends FrameLayout {
    public YYPlaceHolderView(Context context) {
        super(context);
    }

    public YYPlaceHolderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void inflate(View view) {
        if (view == null) {
            return;
        }
        removeAllViews();
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }
}
