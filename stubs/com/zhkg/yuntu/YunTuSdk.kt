// Stand-in for the YunTu ad SDK's entry point: every load answers no fill unless a test sets testFill.
package com.zhkg.yuntu

import android.app.Application
import com.zhkg.yuntu.domain.YunTuError

class YunTuSdk private constructor() {
    private var appId: String? = null

    fun setAdultContentEnabled(enabled: Boolean) {}
    fun setDebugEnabled(enabled: Boolean) {}
    fun setPersonalizedAdvertisingEnabled(enabled: Boolean) {}

    fun initialize(application: Application, appId: String) {
        this.appId = appId
    }

    internal fun loadError(): YunTuError? = when {
        appId == null -> YunTuError(YunTuError.NOT_INITIALIZED, "not initialized")
        !testFill -> YunTuError(YunTuError.NO_FILL, "no fill")
        else -> null
    }

    companion object {
        private val instance = YunTuSdk()

        /** Set only by a test. */
        @JvmStatic
        var testFill = false

        @JvmStatic
        fun getInstance() = instance
    }
}
