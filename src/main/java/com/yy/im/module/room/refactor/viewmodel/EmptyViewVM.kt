/*
 * Controls an empty-state view: tapping it hides it, forwards the click to the registered
 * listeners and scrolls the public screen to the bottom, while invite-state changes from the
 * IMContext re-evaluate whether it is visible.
 */
package com.yy.im.module.room.refactor.viewmodel

import android.view.View
import com.yy.im.chatim.IMContext
import com.yy.im.chatim.IMViewModel
import com.yy.im.module.room.refactor.callback.InviteStateListener

class EmptyViewVM : IMViewModel() {

    private var emptyView: View? = null
    /**
     * Each tap on the bound view calls these in the order they were added, once per add.
     */
    private var clickListeners: MutableList<View.OnClickListener> = ArrayList()

    fun addClickListener(listener: View.OnClickListener) {
        clickListeners.add(listener)
    }

    fun bindView(emptyView: View?) {
        this.emptyView = emptyView
        this.emptyView?.setOnClickListener { v ->
            setEmptyViewVisible(false)
            clickListeners.forEach { it.onClick(v) }
            (mvpContext as IMContext).imPublicScreenVM.scrollToBottom(false)
        }
        (mvpContext as IMContext).addListener(object : InviteStateListener {
            override fun onInviteChanged(hasInvite: Boolean, status: Int) {
                // While input is locked, invite changes leave the visibility as it is; otherwise
                // the view shows for an invite or for input permission.
                if ((mvpContext as IMContext).imInputVm.isInputLocked()) {
                    return
                }
                setEmptyViewVisible(hasInvite || (mvpContext as IMContext).imInputVm.hasPermission())
            }
        })
    }

    fun setEmptyViewVisible(value: Boolean) {
        if (value) {
            emptyView?.visibility = View.VISIBLE
        } else {
            emptyView?.visibility = View.GONE
        }
    }
}
