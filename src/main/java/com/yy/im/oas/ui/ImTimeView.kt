/*
 * A text view that shows or hides a message time and renders the time relative to now. formatTime
 * compares the year, month and day fields of the current time and the timestamp, using
 * default-locale calendars. It then picks one of three formats: time only, the yesterday string
 * plus the time, or the full date.
 */
package com.yy.im.oas.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.yy.base.memoryrecycle.views.YYTextView
import com.yy.base.utils.DateUtils
import com.yy.base.utils.ResourceUtils
import com.yy.im.R
import java.util.Calendar
import java.util.Date
import java.util.Locale

class ImTimeView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : YYTextView(context, attrs, defStyleAttr) {

    /**
     * The text is set even when the view is hidden, so a later visibility change already shows the
     * right time.
     */
    fun showTime(isShow: Boolean, timestamp: Long) {
        visibility = if (isShow) View.VISIBLE else View.GONE
        text = formatTime(timestamp)
    }

    companion object {
        fun formatTime(timestamp: Long): String {
            val now = Calendar.getInstance(Locale.getDefault())
            now.time = Date()
            val ts = Calendar.getInstance((Locale.getDefault()))
            ts.time = Date(timestamp)
            // Example at 10:00 on the 15th: 09:30 on the 15th gives "09:30", 22:10 on the 14th
            // gives the yesterday string plus "22:10", and the 13th or another month gives
            // "yyyy/MM/dd HH:mm". Yesterday is matched only within the same month, so the last day
            // of the previous month shows the full date.
            if (now.get(Calendar.YEAR) == ts.get(Calendar.YEAR) && now.get(Calendar.MONTH) == ts.get(Calendar.MONTH)) {
                return if (now.get(Calendar.DAY_OF_MONTH) == ts.get(Calendar.DAY_OF_MONTH)) {
                    DateUtils.dateToString(Date(timestamp), "HH:mm")
                } else if (now.get(Calendar.DAY_OF_MONTH) - 1 == ts.get(Calendar.DAY_OF_MONTH)) {
                    ResourceUtils.getString(R.string.im_time_yesterday) + " " + DateUtils.dateToString(Date(timestamp), "HH:mm")
                } else {
                    DateUtils.dateToString(Date(timestamp), "yyyy/MM/dd HH:mm")
                }
            } else {
                return DateUtils.dateToString(Date(timestamp), "yyyy/MM/dd HH:mm")
            }
        }
    }
}
