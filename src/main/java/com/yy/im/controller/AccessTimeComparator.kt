/*
 * Orders access records newest first by comparing their access times in reverse.
 */
package com.yy.im.controller

import com.yy.appbase.data.AccessRecordDbBean

/**
 * @Description 按照访问时间排序
 */
object AccessTimeComparator : Comparator<AccessRecordDbBean> {
    override fun compare(o1: AccessRecordDbBean, o2: AccessRecordDbBean): Int {
        return compareByAccessTime(o1, o2)
    }

    private fun compareByAccessTime(o1: AccessRecordDbBean, o2: AccessRecordDbBean): Int {
        // The operands are reversed: times 5 and 3 give 3.compareTo(5) = -1, so the record at 5
        // sorts first.
        return o2.accessTime.compareTo(o1.accessTime)
    }

}
