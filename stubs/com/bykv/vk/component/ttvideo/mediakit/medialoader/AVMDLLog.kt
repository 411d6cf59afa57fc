// Stand-in for TTVideoEngine's media data loader log switch.
package com.bykv.vk.component.ttvideo.mediakit.medialoader

object AVMDLLog {
    private val levels = HashMap<Int, Int>()

    /**
     * Only stores the level; no log output is switched on.
     */
    @JvmStatic
    fun turnOn(flag: Int, level: Int) = levels.set(flag, level)

    @JvmStatic
    fun getLevel(flag: Int) = levels[flag] ?: 0
}
