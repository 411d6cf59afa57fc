// Stand-in for TTVideoEngine (com.bykv.vk.component.ttvideo): keeps the options each engine is
// given and the global values, so they can be read back; it plays nothing.
package com.bykv.vk.component.ttvideo

import android.content.Context
import com.bykv.vk.component.ttvideo.log.VideoEventEngineUploader

class TTVideoEngine(context: Context, val type: Int) {
    private val intOptions = HashMap<Int, Int>()
    var maxRetryCount = 0
    var isScreenOnWhilePlaying = false

    fun setIntOption(key: Int, value: Int) {
        intOptions[key] = value
    }

    fun getIntOption(key: Int): Int? = intOptions[key]

    companion object {
        private val intValues = HashMap<Int, Int>()
        private val stringValues = HashMap<Int, String?>()

        /** How many times the data loader was started. */
        @JvmStatic
        var dataLoaderStartCount = 0
            private set
        @JvmStatic
        var cacheHosts: Array<String>? = null
            private set
        @JvmStatic
        var cacheExpires: LongArray? = null
            private set
        @JvmStatic
        var videoEventUploader: VideoEventEngineUploader? = null

        @JvmStatic
        fun startDataLoader(context: Context) {
            dataLoaderStartCount++
        }

        @JvmStatic
        fun setCacheInfoLists(hosts: Array<String>?, expires: LongArray?) {
            cacheHosts = hosts
            cacheExpires = expires
        }

        @JvmStatic
        fun setIntValue(key: Int, value: Int) {
            intValues[key] = value
        }

        @JvmStatic
        fun getIntValue(key: Int): Int? = intValues[key]

        @JvmStatic
        fun setStringValue(key: Int, value: String?) {
            stringValues[key] = value
        }

        @JvmStatic
        fun getStringValue(key: Int): String? = stringValues[key]
    }
}
