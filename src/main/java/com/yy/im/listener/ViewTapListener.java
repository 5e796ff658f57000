/*
 * Single-method callback that receives the tapped view.
 */
package com.yy.im.listener;

import android.view.View;

public interface ViewTapListener {
    /**
     * 点击回调
     */
    void onViewTap(View view);
}
