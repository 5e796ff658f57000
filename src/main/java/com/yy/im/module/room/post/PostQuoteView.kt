/*
 * A quote bar that shows a small post preview and a close icon, inflated from view_im_post_quote
 * into itself.
 */
package com.yy.im.module.room.post

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.yy.base.memoryrecycle.views.YYConstraintLayout
import com.yy.base.memoryrecycle.views.YYImageView
import com.yy.hiyo.im.IMPostData
import com.yy.hiyo.im.view.MiniPostView
import com.yy.im.R

class PostQuoteView : YYConstraintLayout {
    private var closeListener: OnCloseListener? = null
    interface OnCloseListener{
        fun onClose()
    }
    /**
     * Each constructor calls initView, so every creation path builds the same children.
     */
    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
    }

    private fun initView() {
        View.inflate(context, R.layout.view_im_post_quote, this)
        // Width fills the parent and height wraps the content.
        layoutParams = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // A click calls closeListener when one is set; with none set, the click does nothing.
        findViewById<YYImageView>(R.id.postCloseIv).setOnClickListener{
            closeListener?.onClose()
        }
    }

    fun bindData(data : IMPostData?){
        // Null data is passed straight to MiniPostView.
        findViewById<MiniPostView>(R.id.miniPostview).setData(data)
    }
}
