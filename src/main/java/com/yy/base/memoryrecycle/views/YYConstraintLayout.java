package com.yy.base.memoryrecycle.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

/** The app's ConstraintLayout: a plain ConstraintLayout under the name the app's views use. */
public class YYConstraintLayout extends ConstraintLayout {
    /**
     * These mirror the framework's constructors: from code, from layout inflation, and inflation
     * with a default style attribute.
     */
    public YYConstraintLayout(Context context) {
        super(context);
    }

    public YYConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YYConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
