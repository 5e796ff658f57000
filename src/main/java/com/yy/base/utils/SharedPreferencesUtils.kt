package com.yy.base.utils

import android.content.Context
import android.content.SharedPreferences
import com.yy.base.env.RuntimeContext

/**
 * The app's preference files.
 */
object SharedPreferencesUtils {

    /**
     * Opens the named file with the given mode; every call with the same name reaches the same
     * file.
     */
    fun getSharedPreferences(context: Context, name: String, mode: Int): SharedPreferences {
        return context.getSharedPreferences(name, mode)
    }

    /** The app's default preference file; null before the app has a context. */
    @JvmStatic
    fun getDefaultPrf(): SharedPreferences? {
        val context = RuntimeContext.sApplicationContext ?: return null
        // Named as the package plus "_preferences", the same file the platform's default
        // preferences use, and private to this app.
        return context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)
    }
}
