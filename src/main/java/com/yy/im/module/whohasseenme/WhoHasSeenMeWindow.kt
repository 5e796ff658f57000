/*
 * Shows a list of AccessRecordDbBean visitors in a ListView, with an empty-state view. The view is
 * built once in init and redrawn by refresh(). VisitorAdapter reads the same records list the
 * window holds, so a caller that changes that list only needs to call refresh(). A tap sends a
 * global profile-open notification. Window lifecycle and key events pass through Callbacks to the
 * controller, and back goes to onBack.
 */
package com.yy.im.module.whohasseenme

import android.content.Context
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.yy.appbase.core.DefaultController
import com.yy.appbase.data.AccessRecordDbBean
import com.yy.appbase.ui.widget.bar.SimpleTitleBar
import com.yy.base.imageloader.ImageLoader
import com.yy.base.utils.DateFormatUtils
import com.yy.base.utils.ResourceUtils
import com.yy.framework.core.Notification
import com.yy.framework.core.NotificationCenter
import com.yy.framework.core.NotificationDef
import com.yy.framework.core.ui.AbstractWindow
import com.yy.framework.core.ui.DefaultWindow
import com.yy.framework.core.ui.UICallBacks
import com.yy.hiyo.user.base.profilesource.ProfileReportBean
import com.yy.im.R
import java.util.Date

/**
 * The list of the user's visitors, newest first as the records come: each with its nick and
 * visit time; a tap opens that visitor's profile. It shows the list it is given, so a change to
 * the list shows after refresh(). Back (the title bar's or the key) calls onBack; the window's
 * life on the stack reaches the controller when it is a window controller.
 */
class WhoHasSeenMeWindow(
    context: Context,
    controller: DefaultController,
    private val records: List<AccessRecordDbBean>,
    onBack: () -> Unit
) : DefaultWindow(context, Callbacks(controller, onBack), "WhoHasSeenMe") {

    /**
     * Property initializers and init blocks run in source order, so the adapter exists before init
     * hands it to the list.
     */
    private val adapter = VisitorAdapter()
    private val listView: ListView
    private val emptyView: View

    /**
     * The layout is inflated into baseLayer before any findViewById. listView and emptyView are
     * assigned before refresh(), which reads both.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.im_who_has_seen_me_window, baseLayer)
        val titleBar = findViewById<SimpleTitleBar>(R.id.stb)
        titleBar.setLeftBtn(R.drawable.icon_nav_back) { onBack() }
        titleBar.setLeftTitle(ResourceUtils.getString(R.string.title_who_has_seen_me))
        listView = findViewById(R.id.lv_visitors)
        emptyView = findViewById(R.id.tv_empty)
        listView.adapter = adapter
        // The click position indexes records directly, the same index getView draws each row from.
        listView.setOnItemClickListener { _, _, position, _ -> openProfile(records[position]) }
        refresh()
    }

    fun refresh() {
        adapter.notifyDataSetChanged()
        // Exactly one of the list and the empty view is visible. An empty records list shows only
        // tv_empty.
        listView.visibility = if (records.isEmpty()) View.GONE else View.VISIBLE
        emptyView.visibility = if (records.isEmpty()) View.VISIBLE else View.GONE
    }

    /**
     * Only the uid is filled in; whichever handler takes OPEN_USER_NEW_PROFILE on the global
     * notification center opens the profile.
     */
    private fun openProfile(record: AccessRecordDbBean) {
        val bean = ProfileReportBean()
        bean.uid = record.uid
        NotificationCenter.getGlobalInstance().notify(Notification.obtain(NotificationDef.OPEN_USER_NEW_PROFILE, bean))
    }

    private inner class VisitorAdapter : BaseAdapter() {
        override fun getCount(): Int = records.size

        override fun getItem(position: Int): Any = records[position]

        /**
         * The visitor's uid serves as the row id.
         */
        override fun getItemId(position: Int): Long = records[position].uid

        /**
         * Rows are reused through convertView, so every field is set again for the current record.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val view = convertView
                ?: LayoutInflater.from(parent.context).inflate(R.layout.im_who_has_seen_me_item, parent, false)
            val record = records[position]
            view.findViewById<TextView>(R.id.tv_nick).text = record.nick
            view.findViewById<TextView>(R.id.tv_visit_time).text = visitTime(record.accessTime)
            val avatar = view.findViewById<ImageView>(R.id.iv_avatar)
            // The placeholder is set first so that a reused row does not keep the previous
            // visitor's avatar while the new one loads.
            avatar.setImageResource(R.drawable.im_user_avatar_place_holder)
            ImageLoader.loadImage(avatar, record.avatar)
            return view
        }
    }

    /**
     * This is a nested, not inner, class because it is built in the superclass constructor call,
     * before the window instance exists.
     */
    private class Callbacks(controller: DefaultController, private val onBack: () -> Unit) : UICallBacks {
        /**
         * This is null when the controller is not a UICallBacks. The lifecycle calls below are
         * then dropped, and key events report not consumed.
         */
        private val windowController = controller as? UICallBacks

        /**
         * Every exit request, animated or not, goes to onBack.
         */
        override fun onWindowExitEvent(animated: Boolean) = onBack()

        override fun onWindowAttach(window: AbstractWindow) {
            windowController?.onWindowAttach(window)
        }

        override fun onWindowDetach(window: AbstractWindow) {
            windowController?.onWindowDetach(window)
        }

        override fun onWindowShown(window: AbstractWindow) {
            windowController?.onWindowShown(window)
        }

        override fun onWindowHidden(window: AbstractWindow) {
            windowController?.onWindowHidden(window)
        }

        override fun onWindowKeyEvent(keyCode: Int, event: KeyEvent): Boolean =
            windowController?.onWindowKeyEvent(keyCode, event) ?: false
    }

    /**
     * visitTime uses no window state. Seconds are multiplied by 1000 for Date, so an accessTime of
     * 60 becomes Date(60000) before it is formatted as yyyy-MM-dd HH:mm into the string resource.
     */
    companion object {
        /** "Visited" and the visit's date and time; accessTime is in seconds. */
        fun visitTime(accessTime: Long): String = ResourceUtils.getString(R.string.who_has_seen_me_visit_time,
            DateFormatUtils.dateToString(Date(accessTime * 1000), "yyyy-MM-dd HH:mm"))
    }
}
