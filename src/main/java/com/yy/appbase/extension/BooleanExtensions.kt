package com.yy.appbase.extension

/** True only when the value is true (null counts as false). */
val Boolean?.isTrue: Boolean
    get() = this == true
