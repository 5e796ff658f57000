/*
 * Fills the title, button text and cover image of an image card after the base class has bound the
 * shared parts. The cover is loaded as a thumbnail sized to a fixed 330:110 box.
 */
package com.yy.im.oas.ui.card

import android.view.View
import android.widget.TextView
import com.yy.appbase.extensions.getDp
import com.yy.appbase.extensions.toThumbPx
import com.yy.base.imageloader.ImageLoader
import com.yy.base.imageloader.view.RecycleImageView
import com.yy.base.utils.ResolutionUtils
import com.yy.im.R
import com.yy.im.oas.data.payload.ImageCardData
import com.yy.im.oas.ui.ItemActionListener

class ImageCardHolder(itemView: View, callback: ItemActionListener) :
    BaseCardHolder<ImageCardData>(itemView, callback) {

    private val coverImage: RecycleImageView = itemView.findViewById(R.id.coverImg)
    private val titleView: TextView = itemView.findViewById(R.id.title)
    private val buttonView: TextView = itemView.findViewById(R.id.button)

    override fun bindData(item: ImageCardData) {
        super.bindData(item)
        titleView.text = item.title
        buttonView.text = item.button

        // The image spans the screen minus 30dp of horizontal margin.
        val screenWidth = ResolutionUtils.getScreenWidth() - 30.getDp()
        val imageWidth = screenWidth // 图片显示宽度
        // For example, a 1080px screen at 3x density gives 1080 - 90 = 990px wide, and 990 * 110 /
        // 330 = 330px high.
        val imageHeight = (imageWidth * 110 / 330f).toInt() // 图片高度按 330:110 比例缩放
        ImageLoader.loadImage(coverImage, item.imgUrl.toThumbPx(imageWidth, imageHeight))
    }

}
