// Stand-in for com.dotools.umlibrary.UMPostUtils (the analytics SDK): logs each event instead of sending it.
package com.dotools.umlibrary

import android.content.Context
import android.util.Log

object UMPostUtils {
    @JvmStatic
    fun onEvent(context: Context, event: String) {
        Log.i("UMPostUtils", event)
    }

    @JvmStatic
    fun onEventMap(context: Context, event: String, map: Map<String, String>) {
        Log.i("UMPostUtils", "$event $map")
    }
}
