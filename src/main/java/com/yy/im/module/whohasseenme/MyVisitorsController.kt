/*
 * showWindow reloads the records from the current user's box, builds the window once and reuses
 * it, pushes it and reports the display with the record count. closeWindow pops it, and
 * onWindowDetach drops the reference, so the next open builds a new window. The records list
 * object is handed to the window and refilled in place, and refresh then shows the new contents.
 */
package com.yy.im.module.whohasseenme

import android.os.Message
import com.yy.appbase.core.DefaultWindowController
import com.yy.appbase.data.AccessRecordDbBean
import com.yy.appbase.data.MyBox
import com.yy.appbase.service.IDBService
import com.yy.appbase.service.ServiceManagerProxy
import com.yy.base.logger.MLog
import com.yy.framework.core.BaseMsgDef
import com.yy.framework.core.Environment
import com.yy.framework.core.ui.AbstractWindow
import com.yy.im.controller.AccessTimeComparator

/**
 * The user's visitors list: OPEN_NEW_MY_VISITORS_LIST shows the stored access records (those
 * WhoHasSeenMeController fetched), newest first; CLOSE_NEW_MY_VISITORS_LIST closes it.
 */
class MyVisitorsController(env: Environment) : DefaultWindowController(env) {

    private val TAG = "MyVisitorsController"
    private val records = ArrayList<AccessRecordDbBean>()
    private var window: WhoHasSeenMeWindow? = null

    override fun handleMessage(msg: Message) {
        super.handleMessage(msg)
        when (msg.what) {
            BaseMsgDef.OPEN_NEW_MY_VISITORS_LIST -> showWindow()
            BaseMsgDef.CLOSE_NEW_MY_VISITORS_LIST -> closeWindow()
        }
    }

    private fun showWindow() {
        loadRecords()
        var shown = window
        if (shown == null) {
            // Passes the records list object itself, which loadRecords later clears and refills.
            shown = WhoHasSeenMeWindow(mContext, this, records) { closeWindow() }
            window = shown
        }
        mWindowMgr.pushWindow(shown, true)
        shown.refresh()
        WhoHasSeenMeNotifier.reportWindowShow(records.size)
    }

    private fun closeWindow() {
        // Does nothing when no window is held.
        window?.let { mWindowMgr.popWindow(true, it) }
    }

    private fun loadRecords() {
        val box = ServiceManagerProxy.getService(IDBService::class.java)?.boxForCurUser(AccessRecordDbBean::class.java)
        // Without the DB service, records keep their last contents and the window shows those.
        if (box == null) {
            MLog.error(TAG, "DBService is not available.")
            return
        }
        box.getAll(object : MyBox.IGetItemsCallBack<AccessRecordDbBean> {
            override fun onLoaded(items: ArrayList<AccessRecordDbBean>?) {
                // Clears before adding so that repeated opens don't duplicate records.
                records.clear()
                items?.let { records.addAll(it) }
                records.sortWith(AccessTimeComparator)
                window?.refresh()
            }
        })
    }

    override fun onWindowDetach(window: AbstractWindow) {
        super.onWindowDetach(window)
        // Only the detach of this controller's own window clears the field; other windows leave it
        // set.
        if (window === this.window) {
            this.window = null
        }
    }
}
