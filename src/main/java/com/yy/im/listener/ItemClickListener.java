package com.yy.im.listener;

import android.view.View;

/**
 * <p/> Description: item 点击
 *
 */
public interface ItemClickListener<Data> {
    /**
     * 点击回调
     *  @param view view
     * @param data  数据
     * @param pos 位置
     */
    void onItemClick(View view, Data data,int pos);
}
