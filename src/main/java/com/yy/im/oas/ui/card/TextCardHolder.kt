/*
 * Binds a text card's title, content and button text on top of the shared card binding from
 * BaseCardHolder.
 */
package com.yy.im.oas.ui.card

import android.view.View
import android.widget.TextView
import com.yy.im.R
import com.yy.im.oas.data.payload.TextCardData
import com.yy.im.oas.ui.ItemActionListener

class TextCardHolder(itemView: View, callback: ItemActionListener) :
    BaseCardHolder<TextCardData>(itemView, callback) {

    private val titleView: TextView = itemView.findViewById(R.id.title)
    private val detailView: TextView = itemView.findViewById(R.id.detailContent)
    private val buttonView: TextView = itemView.findViewById(R.id.button)

    override fun bindData(item: TextCardData) {
        // Runs first so the exposure report, time label and download view are handled before the
        // text fields.
        super.bindData(item)
        titleView.text = item.title
        detailView.text = item.content
        buttonView.text = item.button
    }

}
