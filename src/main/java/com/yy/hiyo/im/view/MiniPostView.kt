package com.yy.hiyo.im.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.yy.base.memoryrecycle.views.YYTextView
import com.yy.hiyo.im.IMPostData

/** A post in small: its text, in one or two lines; nothing for no post. */
class MiniPostView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : YYTextView(context, attrs) {
    init {
        // Longer text is cut at the second line.
        maxLines = 2
    }

    fun setData(data: IMPostData?) {
        // A null post, or one with null content, leaves empty text. Hiding it keeps a reused view
        // from showing an old post.
        text = data?.content ?: ""
        visibility = if (data == null) View.GONE else View.VISIBLE
    }
}
