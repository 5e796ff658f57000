package com.yy.base.memoryrecycle.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** The app's TextView: a plain TextView under the name the app's views use. */
public class YYTextView extends TextView {
    /**
     * The constructors pass straight through, for code, inflation, and inflation with a style
     * attribute.
     */
    public YYTextView(Context context) {
        super(context);
    }

    public YYTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YYTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
