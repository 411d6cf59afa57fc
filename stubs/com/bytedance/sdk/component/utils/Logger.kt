// Stand-in for the ByteDance component Logger.
package com.bytedance.sdk.component.utils

import android.util.Log

object Logger {
    @JvmStatic
    fun logException(e: Exception) {
        Log.e("Logger", e.toString(), e)
    }
}
