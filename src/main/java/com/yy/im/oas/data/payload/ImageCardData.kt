/*
 * Image card payload whose title, image URL, button label and button URL Gson reads from the
 * snake-case JSON keys.
 */
package com.yy.im.oas.data.payload

import com.google.gson.annotations.SerializedName

class ImageCardData : BaseOaMessage() {
    @SerializedName("button")
    val button: String = ""

    @SerializedName("button_url")
    val buttonUrl: String = ""

    @SerializedName("img_url")
    val imgUrl: String = ""

    @SerializedName("title")
    val title: String = ""
}
