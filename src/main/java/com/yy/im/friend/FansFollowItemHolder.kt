package com.yy.im.friend

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.yy.appbase.ui.adapter.BaseItemBinder
import com.yy.im.R

/** A row of the fans or follow list (layout item_fans_follow). */
class FansFollowItemHolder(itemView: View, entryType: Int) : FanFollowViewHolder(itemView, entryType) {

    companion object {
        /** The binder of the rows of a page of entryType; their taps go to listener. */
        fun binder(entryType: Int, listener: ItemActionListener?): BaseItemBinder<MemberRelationItem, FansFollowItemHolder> {
            // Every holder made gets the same entryType and listener. The listener may be null.
            return object : BaseItemBinder<MemberRelationItem, FansFollowItemHolder>() {
                override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): FansFollowItemHolder {
                    // Each row inflates item_fans_follow.
                    val holder = FansFollowItemHolder(createItemView(inflater, parent, R.layout.item_fans_follow), entryType)
                    holder.setItemActionListener(listener)
                    return holder
                }
            }
        }
    }
}
