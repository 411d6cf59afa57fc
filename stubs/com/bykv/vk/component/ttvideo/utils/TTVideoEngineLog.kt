// Stand-in for TTVideoEngine's log switch: keeps the level set for each log flag.
package com.bykv.vk.component.ttvideo.utils

object TTVideoEngineLog {
    private val levels = HashMap<Int, Int>()

    @JvmStatic
    fun turnOn(flag: Int, level: Int) {
        levels[flag] = level
    }

    /** The level last set for [flag]; 0, off, until set. */
    @JvmStatic
    fun getLevel(flag: Int) = levels[flag] ?: 0
}
