/*
 * Pairs a view with show and hide hooks; observeState is optional and does nothing by default.
 */
package com.yy.im.listener;

import android.view.View;

import androidx.lifecycle.LiveData;

public interface ShowHideView {
    /**
     * @return 被显示或隐藏的对象
     */
    View getView();

    void onShow();

    void onHide();

    default void observeState(LiveData<Boolean> onShotData){
    }
}
