/*
 * Reads and writes boolean settings in the private "sp_utils" preferences file.
 */
package com.study.privatestudy.utils

import android.content.Context
import android.content.SharedPreferences
import com.study.privatestudy.App

/** App settings in SharedPreferences. */
object SpUtils {
    /**
     * Looked up on each access through App.sContext, so it works only once that context is set.
     */
    private val prefs: SharedPreferences
        get() = App.sContext.getSharedPreferences("sp_utils", Context.MODE_PRIVATE)

    fun getBoolean(key: String, def: Boolean): Boolean = prefs.getBoolean(key, def)

    fun putBoolean(key: String, value: Boolean) {
        // apply saves in the background, but a read right after it already sees the new value.
        prefs.edit().putBoolean(key, value).apply()
    }
}
