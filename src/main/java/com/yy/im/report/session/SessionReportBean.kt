/*
 * Holds one session's entry in the bean report map, stored by Gson under fixed JSON keys; number
 * and readed can change and are set together by setNumberAndReaded.
 */
package com.yy.im.report.session

import com.google.gson.annotations.SerializedName

data class SessionReportBean(@SerializedName("group") val group: String = "",
                             @SerializedName("type") val type: String = "",
                             @SerializedName("number") var number: Int = 0,
                             @SerializedName("readed") var readed: Boolean = false) {
    fun setNumberAndReaded(number: Int, read: Boolean) {
        this.number = number
        this.readed = read
    }
}
