package com.yy.appbase.ui.widget.status;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A page's frame that can show a status over its content: loading, until hideAllStatus.
 */
public class CommonStatusLayout extends FrameLayout {
    private LoadingStatusLayout loading;

    public CommonStatusLayout(Context context) {
        super(context);
    }

    public CommonStatusLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showLoading() {
        if (loading == null) {
            loading = new LoadingStatusLayout(getContext());
        }
        if (loading.getParent() == null) {
            addView(loading, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        loading.bringToFront();
    }

    public void hideAllStatus() {
        if (loading != null && loading.getParent() == this) {
            removeView(loading);
        }
    }
}
