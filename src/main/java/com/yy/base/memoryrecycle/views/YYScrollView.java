package com.yy.base.memoryrecycle.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/** The app's ScrollView: a plain ScrollView under the name the app's views use. */
public class YYScrollView extends ScrollView {
    /**
     * The constructors pass straight through, for code, layout inflation, and inflation with a
     * style attribute.
     */
    public YYScrollView(Context context) {
        super(context);
    }

    public YYScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YYScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
