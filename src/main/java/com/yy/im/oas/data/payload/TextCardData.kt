/*
 * Text card payload whose title, content, button label and button URL Gson reads from the
 * snake-case JSON keys.
 */
package com.yy.im.oas.data.payload

import com.google.gson.annotations.SerializedName

class TextCardData :BaseOaMessage() {
    @SerializedName("button")
    val button: String = ""

    @SerializedName("button_url")
    val buttonUrl: String = ""

    @SerializedName("content")
    val content: String = ""

    @SerializedName("title")
    val title: String = ""
}
