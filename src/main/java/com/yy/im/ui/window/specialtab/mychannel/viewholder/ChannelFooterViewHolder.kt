/*
 * Binds the footer item of the user's channel list into a single text row, filling the footer
 * string with the item's channel count.
 */
package com.yy.im.ui.window.specialtab.mychannel.viewholder

import android.view.View
import android.widget.TextView
import com.yy.base.utils.ResourceUtils
import com.yy.im.R
import com.yy.im.ui.window.specialtab.mychannel.ChannelFooterItem

/** The footer of the user's channel list: "N channels". */
class ChannelFooterViewHolder(itemView: View) : com.yy.appbase.ui.adapter.BaseItemBinder.ViewHolder<ChannelFooterItem>(itemView) {
    /**
     * A null item shows a count of 0; the item view must be a TextView, since it is cast to one.
     */
    override fun setData(data: ChannelFooterItem?) {
        super.setData(data)
        (itemView as TextView).text = ResourceUtils.getString(R.string.channel_list_footer, data?.count ?: 0)
    }
}
