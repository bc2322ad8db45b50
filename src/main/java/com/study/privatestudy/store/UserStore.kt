/*
 * Writes each value as a string under its key in the private user_store preferences file. apply
 * saves asynchronously, so put does not block. App.sContext must be set before the first call.
 */
package com.study.privatestudy.store

import android.content.Context
import com.study.privatestudy.App

/** Per-user values in SharedPreferences, by key. */
object UserStore {
    fun put(key: String, value: String) {
        App.sContext.getSharedPreferences("user_store", Context.MODE_PRIVATE).edit().putString(key, value).apply()
    }
}
