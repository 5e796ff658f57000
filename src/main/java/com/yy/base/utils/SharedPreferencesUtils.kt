package com.yy.base.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's preference files.
 */
object SharedPreferencesUtils {

    fun getSharedPreferences(context: Context, name: String, mode: Int): SharedPreferences {
        return context.getSharedPreferences(name, mode)
    }
}
