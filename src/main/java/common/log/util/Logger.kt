/*
 * Writes messages to logcat under one tag: log at info level and d at debug level, both callable
 * as static methods from Java.
 */
package common.log.util

import android.util.Log

/** The app's debug log (tag "privatestudy"). */
object Logger {
    private const val TAG = "privatestudy"

    @JvmStatic
    fun log(msg: String) {
        Log.i(TAG, msg)
    }

    @JvmStatic
    fun d(msg: String) {
        Log.d(TAG, msg)
    }
}
