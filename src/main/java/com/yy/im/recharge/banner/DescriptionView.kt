/*
 * Renders a recharge description as one padded, coloured line of text. Keyed phrases are replaced
 * and coloured, keyed icons are fetched asynchronously and drawn as image spans, and a click on
 * the layout passes the description's jump URL to the listener.
 */
package com.yy.im.recharge.banner

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import com.yy.appbase.DpToPxDef
import com.yy.appbase.common.Callback
import com.yy.appbase.span.VerticalImageSpan
import com.yy.base.imageloader.ImageLoader
import com.yy.base.memoryrecycle.views.YYLinearLayout
import com.yy.base.memoryrecycle.views.YYTextView
import com.yy.base.utils.ColorUtils
import com.yy.base.utils.ResolutionUtils
import com.yy.base.utils.ResourceUtils
import com.yy.im.R
import com.yy.im.recharge.data.RechargeDescription

class DescriptionView(context: Context?, val listener: BannerPresenter.JumpListener?) : YYLinearLayout(context) {

    private lateinit var textView: YYTextView

    init {
        initTextView()
    }

    private fun initTextView() {
        textView = YYTextView(context)
        addView(textView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        textView.gravity = Gravity.CENTER_VERTICAL
        textView.setPadding(ResolutionUtils.dip2Px(15f), ResolutionUtils.dip2Px(2f),
                ResolutionUtils.dip2Px(15f), ResolutionUtils.dip2Px(2f))
        textView.setBackgroundColor(ColorUtils.parseColor("#fff4da"))
        textView.setTextColor(ResourceUtils.getColor(R.color.black))
    }

    /**
     * Colour replacements run before the icon lookup, so icon keys are searched in the already
     * rewritten text; each key matches only its first occurrence, and keys not present are
     * skipped.
     */
    fun setDescription(description: RechargeDescription) {
        val builder = SpannableStringBuilder(description.text)
        if (description.colorTexts.isNotEmpty()) {
            for (colorText in description.colorTexts) {
                val text = colorText.key
                val color = colorText.value
                if (TextUtils.isEmpty(text) || TextUtils.isEmpty(color)) {
                    continue
                }
                val index = builder.indexOf(text)
                if (index < 0) {
                    continue
                }
                // the key is replaced by its value, which is then coloured
                builder.replace(index, index + text.length, color)
                builder.setSpan(ForegroundColorSpan(ColorUtils.parseColor(colorText.color)), index,
                        index + (color?.length ?: 0), Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            }
        }
        val iconMap = description.icons
        for ((key, value) in iconMap) {
            if (TextUtils.isEmpty(key)) {
                continue
            }
            val index = builder.indexOf(key)
            if (index < 0) {
                continue
            }
            // Each icon loads on its own; when it arrives, its span is set on the same builder and
            // the text is reassigned so the view redraws with it, while the assignment below shows
            // the text at once without images.
            loadImageSpan(builder, index, index + key.length, value, object : Callback<SpannableStringBuilder> {
                override fun onResponse(o: SpannableStringBuilder) {
                    textView.text = builder
                }
            })
        }
        textView.text = builder
        // Replaces any earlier click listener, so clicks use the latest description's jump URL;
        // with a null listener, clicks do nothing.
        setOnClickListener {
            listener?.onJumpUrl(description.jumpUrl)
        }
    }

    /**
     * Either load outcome ends in applyImageSpan, and a failed load falls back to the
     * img_received_failed drawable.
     */
    private fun loadImageSpan(builder: SpannableStringBuilder, start: Int, end: Int, url: String?, callback: Callback<SpannableStringBuilder>) {
        ImageLoader.loadBitmap(context, url, object : ImageLoader.BitmapLoadListener {

            override fun onResourceReady(bitmap: Bitmap) {
                applyImageSpan(bitmap, builder, start, end, R.drawable.img_received_failed, callback)
            }

            override fun onLoadFailed(e: Exception) {
                applyImageSpan(null, builder, start, end, R.drawable.img_received_failed, callback)
            }
        })
    }

    private fun applyImageSpan(bitmap: Bitmap?, builder: SpannableStringBuilder, i: Int, i1: Int, defaultResId: Int, callback: Callback<SpannableStringBuilder>) {
        val drawable: Drawable = if (bitmap != null) {
            BitmapDrawable(textView.resources, bitmap)
        } else {
            ResourceUtils.getDrawable(defaultResId)
        }

        // Every icon is scaled to a fixed RESOLUTION_18_DP square, whatever the bitmap's own size.
        drawable.setBounds(0, 0, DpToPxDef.RESOLUTION_18_DP, DpToPxDef.RESOLUTION_18_DP)
        builder.setSpan(VerticalImageSpan(drawable, 2, 0f), i, i1, 1)
        callback.onResponse(builder)
    }

}
