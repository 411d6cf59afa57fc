// Stand-in for TTVideoEngine: keeps the options and values it is given; it plays nothing.
package com.bykv.vk.component.ttvideo

import android.content.Context
import com.bykv.vk.component.ttvideo.log.VideoEventEngineUploader

class TTVideoEngine(context: Context, val type: Int) {
    private val intOptions = HashMap<Int, Int>()
    var maxRetryCount = 0
    var isScreenOnWhilePlaying = false

    fun setIntOption(key: Int, value: Int) = intOptions.set(key, value)

    fun getIntOption(key: Int): Int? = intOptions[key]

    companion object {
        private val intValues = HashMap<Int, Int>()
        private val stringValues = HashMap<Int, String?>()

        @JvmStatic
        var dataLoaderStartCount = 0
            private set
        @JvmStatic
        var cacheInfoLists: Pair<Array<String>?, LongArray?>? = null
            private set
        @JvmStatic
        var videoEventUploader: VideoEventEngineUploader? = null

        /**
         * Only counts calls; no data loader starts.
         */
        @JvmStatic
        fun startDataLoader(context: Context) = dataLoaderStartCount++

        @JvmStatic
        fun setCacheInfoLists(hosts: Array<String>?, expires: LongArray?) {
            cacheInfoLists = hosts to expires
        }

        @JvmStatic
        fun setIntValue(key: Int, value: Int) = intValues.set(key, value)

        @JvmStatic
        fun getIntValue(key: Int) = intValues[key]

        @JvmStatic
        fun setStringValue(key: Int, value: String?) = stringValues.set(key, value)

        @JvmStatic
        fun getStringValue(key: Int) = stringValues[key]
    }
}
