/*
 * Single-method callback that receives the clicked view.
 */
package com.yy.im.listener;

import android.view.View;

public interface ViewClickListener {
    void onViewClick(View view);

}
