/*
 * Binds a BottomTabInfo to one cell of the bottom tab bar. setData shows the tab name and adds a
 * small left icon only when the tab has sub-menu items. The click handler set up in init sends the
 * bound item and its adapter position to whichever MenuClickListener setListener last stored, and
 * clicks do nothing while none is set.
 */
package com.yy.im.recharge.bottommenu.ui

import android.view.View
import com.yy.appbase.ui.adapter.BaseItemBinder
import com.yy.base.memoryrecycle.views.YYTextView
import com.yy.base.utils.ResolutionUtils
import com.yy.base.utils.ResourceUtils
import com.yy.im.R
import com.yy.im.recharge.bottommenu.data.BottomTabInfo
import com.yy.im.recharge.bottommenu.listener.MenuClickListener

class BottomTabItemHolder(itemView: View) : BaseItemBinder.ViewHolder<BottomTabInfo>(itemView) {
    private val textView: YYTextView = itemView.findViewById(R.id.text)
    /**
     * Nullable so clicks are ignored until setListener runs; TabListView's binder sets it again on
     * every bind.
     */
    private var listener: MenuClickListener? = null

    init {
        itemView.setOnClickListener {
            // adapterPosition is read when the click happens, so it is the holder's current
            // position, or RecyclerView.NO_POSITION (-1) if the item is being removed.
            listener?.onItemClick(getData(), adapterPosition)
        }
    }

    override fun setData(bean: BottomTabInfo?) {
        super.setData(bean)

        bean?.apply {
            textView.setText(tabName)
            // Holders are recycled, so a tab without menu items must clear the icon that an
            // earlier tab with a sub menu may have left.
            if (bean.menuItems.isNullOrEmpty()) {
                textView.setCompoundDrawables(null, null, null, null)
            } else {
                // Tabs that open a sub menu get a leading indicator icon
                val drawable = ResourceUtils.getDrawable(R.drawable.icon_tab_drawable_left)
                // setCompoundDrawables draws nothing without bounds, so the 5 x 7 dp box is set by
                // hand rather than taken from the drawable.
                drawable.setBounds(
                    0, 0, ResolutionUtils.dip2Px(5f),
                    ResolutionUtils.dip2Px(7f)
                )
                textView.setCompoundDrawables(drawable, null, null, null)
                textView.compoundDrawablePadding = ResolutionUtils.dip2Px(8f)
            }
        }
    }

    fun setListener(listener: MenuClickListener?) {
        this.listener = listener
    }
}
