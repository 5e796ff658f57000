package com.yy.hiyo.im.base;

import android.view.View;

/** Clicks on a page's title bar buttons. */
public interface ITitleBarListener {
    /**
     * v is the button clicked; each side has its own method.
     */
    void onLeftBtnClick(View v);

    void onRightBtnClick(View v);
}
