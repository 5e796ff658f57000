package com.yy.base.memoryrecycle.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** The app's LinearLayout: a plain LinearLayout under the name the app's views use. */
public class YYLinearLayout extends LinearLayout {
    /**
     * The constructors pass straight through, for code, layout inflation, and inflation with a
     * style attribute.
     */
    public YYLinearLayout(Context context) {
        super(context);
    }

    public YYLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YYLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
