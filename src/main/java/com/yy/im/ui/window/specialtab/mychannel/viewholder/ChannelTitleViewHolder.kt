package com.yy.im.ui.window.specialtab.mychannel.viewholder

import android.view.View
import android.widget.TextView
import com.yy.appbase.ui.adapter.BaseItemBinder

/** A section title of the user's channel list. */
class ChannelTitleViewHolder(itemView: View) : BaseItemBinder.ViewHolder<String>(itemView) {
    /**
     * itemView must be a TextView. A null title clears the text.
     */
    override fun setData(data: String?) {
        super.setData(data)
        (itemView as TextView).text = data
    }
}
