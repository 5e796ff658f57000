/*
 * Binds a MenuItem's name into a text row and sends clicks, with the bound item and its adapter
 * position, to the MenuClickListener given through setListener; with no listener set, clicks are
 * ignored.
 */
package com.yy.im.recharge.bottommenu.ui

import android.view.View
import com.yy.appbase.ui.adapter.BaseItemBinder
import com.yy.base.memoryrecycle.views.YYTextView
import com.yy.im.R
import com.yy.im.recharge.bottommenu.data.MenuItem
import com.yy.im.recharge.bottommenu.listener.MenuClickListener

class BottomTabTextHolder(itemView: View) : BaseItemBinder.ViewHolder<MenuItem>(itemView) {
    private val textView: YYTextView = itemView.findViewById(R.id.text)
    private var listener: MenuClickListener? = null

    init {
        itemView.setOnClickListener {
            listener?.onItemClick(getData(), adapterPosition)
        }
    }

    override fun setData(bean: MenuItem?) {
        super.setData(bean)

        // A null bean leaves the text from the previous bind in place.
        bean?.apply {
            textView.setText(name)
        }
    }

    fun setListener(listener: MenuClickListener?) {
        this.listener = listener
    }
}
