// Stand-in for the ByteDance component Logger: logs an exception to logcat.
package com.bytedance.sdk.component.utils

import android.util.Log

object Logger {
    @JvmStatic
    fun logException(e: Exception) {
        Log.e("Logger", e.toString(), e)
    }
}
