package com.yy.im.module.room

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

/**
 * Pairs a source-only Type annotation with an empty companion named TypeHolder.
 */
interface IInputPageType {

    companion object TypeHolder

    @Retention(AnnotationRetention.SOURCE)
    annotation class Type
}
