package com.yy.base.memoryrecycle.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The app's FrameLayout: a plain FrameLayout under the name the app's views use. */
public class YYFrameLayout extends FrameLayout {
    /**
     * The constructors pass straight through, for code, layout inflation, and inflation with a
     * style attribute.
     */
    public YYFrameLayout(Context context) {
        super(context);
    }

    public YYFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YYFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
