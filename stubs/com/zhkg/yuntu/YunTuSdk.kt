// Stand-in for the YunTu ad SDK's entry point: records the app id and answers every ad load with
// no fill, unless a test's own call sets testFill.
package com.zhkg.yuntu

import android.app.Application
import com.zhkg.yuntu.domain.YunTuError

class YunTuSdk private constructor() {
    var appId: String? = null
        private set

    // The stand-in serves no ads, so these choices change nothing.
    fun setAdultContentEnabled(enabled: Boolean) {}
    fun setDebugEnabled(enabled: Boolean) {}
    fun setPersonalizedAdvertisingEnabled(enabled: Boolean) {}

    fun initialize(application: Application, appId: String) {
        this.appId = appId
    }

    /** Why a load fails now, or null when it fills. */
    internal fun loadError(): YunTuError? = when {
        appId == null -> YunTuError(YunTuError.NOT_INITIALIZED, "not initialized")
        !testFill -> YunTuError(YunTuError.NO_FILL, "no fill")
        else -> null
    }

    companion object {
        private val instance = YunTuSdk()

        /** Set only by a test: loads then fill, and each ad plays through to its close. */
        @JvmStatic
        var testFill = false

        @JvmStatic
        fun getInstance() = instance
    }
}
