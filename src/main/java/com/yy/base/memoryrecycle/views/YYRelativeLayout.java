package com.yy.base.memoryrecycle.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/** The app's RelativeLayout: a plain RelativeLayout under the name the app's views use. */
public class YYRelativeLayout extends RelativeLayout {
    /**
     * These mirror the framework's constructors: from code, from layout inflation, and inflation
     * with a default style attribute.
     */
    public YYRelativeLayout(Context context) {
        super(context);
    }

    public YYRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YYRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
