/*
 * Single-method callback, registered through FansFollowPresenter.addShowListener, that receives an
 * int id.
 */
package com.yy.im.friend

interface OnShowListener {
    fun onShow(id: Int);
}
