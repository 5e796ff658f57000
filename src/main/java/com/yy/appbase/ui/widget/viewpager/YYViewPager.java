/*
 * Adds nothing to ViewPager; both constructors pass their arguments on, the second for inflation
 * from XML.
 */
package com.yy.appbase.ui.widget.viewpager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/** The app's view pager. */
public class YYViewPager extends ViewPager {
    public YYViewPager(Context context) {
        super(context);
    }

    public YYViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
