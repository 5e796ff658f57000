package com.yy.im.recharge.data

/**
 * The recharge account's banner: its text, the words in it to replace and colour (key: the word
 * in the text, value: what shows, color: "#rrggbb"), the words to cover with an icon (word to
 * picture address), and the link a tap follows.
 */
class RechargeDescription {
    var text: String = ""
    var colorTexts: MutableList<ColorText> = mutableListOf()
    /**
     * A linked map keeps the icons in the order the server listed them.
     */
    var icons: MutableMap<String, String> = linkedMapOf()
    var jumpUrl: String = ""

    /**
     * value and color are kept as sent and may be null.
     */
    class ColorText(val key: String, val value: String?, val color: String?)
}
