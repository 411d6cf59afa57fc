/*
 * Stores app settings and cached server data in the default MMKV store, with one key for each
 * property. Every property read or write goes straight to MMKV, so nothing is held in memory and
 * values survive restarts. When a key is absent, reads fall back to defaults: an empty set for
 * search history, a new DanmakuConfig, false, the Auto theme id, or zero. The parcelable beans
 * return null instead.
 */
package com.quaranex.max.util

import com.quaranex.max.entity.config.DanmakuConfig
import com.quaranex.max.entity.response.AnnouncementBean
import com.quaranex.max.entity.response.ConfigBean
import com.quaranex.max.entity.response.UpgradeBean
import com.quaranex.max.entity.response.UserBean
import com.quaranex.max.ui.dialog.ThemeItem
import com.tencent.mmkv.MMKV

object MkvUtils {

    /**
     * This is fetched once, when the object is first used, so MMKV must be initialized before any
     * property here is read or written.
     */
    private val mmkv: MMKV = MMKV.defaultMMKV()

    /**
     * Each property uses one of these keys. Renaming a key leaves the data already saved under the
     * old name unreachable.
     */
    private const val SEARCH_HISTORY = "searchHistory"
    private const val KEY_DANMAKU_CONFIG = "DanmakuConfig"
    /**
     * This key holds a plain Boolean, and UPGRADE holds the UpgradeBean. They are separate
     * entries, so writing one never changes the other.
     */
    private const val UPGRADE_FLAG = "upgradeFlag"
    private const val USER_INFO = "UserInfo"
    /**
     * Despite its name, this key backs commonConfig.
     */
    private const val AD_CONFIG = "AdConfig"
    private const val THEME = "theme"
    private const val UPGRADE = "upgrade"
    private const val ANNOUNCEMENT = "Announcement"
    private const val FREE_DURATION = "FreeDuration"

    /**
     * 搜索历史
     *
     * @return 搜索历史
     */
    var searchHistory: Set<String>
        get() = mmkv.decodeStringSet(SEARCH_HISTORY, emptySet(), LinkedHashSet::class.java)!!
        set(value) = mmkv.encode(SEARCH_HISTORY, value)

    /**
     * 弹幕配置
     *
     * @return 弹幕配置
     */
    var danmakuConfig: DanmakuConfig
        get() = mmkv.decodeParcelable(KEY_DANMAKU_CONFIG, DanmakuConfig::class.java, DanmakuConfig())!!
        set(value) = mmkv.encode(KEY_DANMAKU_CONFIG, value)

    /**
     * 是否需要更新
     *
     * @return 是否需要更新
     */
    var upgradeFlag: Boolean
        get() = mmkv.decodeBool(UPGRADE_FLAG, false)
        set(value) = mmkv.encode(UPGRADE_FLAG, value)

    /**
     * 用户信息
     *
     * @return 用户信息
     */
    var userInfo: UserBean?
        get() = mmkv.decodeParcelable(USER_INFO, UserBean::class.java)
        set(value) = mmkv.encode(USER_INFO, value)

    /**
     * 广告配置
     *
     * @return 广告配置
     */
    var commonConfig: ConfigBean?
        get() = mmkv.decodeParcelable(AD_CONFIG, ConfigBean::class.java)
        set(value) = mmkv.encode(AD_CONFIG, value)

    /**
     * 更新配置
     *
     * @return 更新配置
     */
    var upgrade: UpgradeBean?
        get() = mmkv.decodeParcelable(UPGRADE, UpgradeBean::class.java)
        set(value) = mmkv.encode(UPGRADE, value)

    /**
     * 全局主题
     *
     * @return 主题
     */
    var globalTheme: Int
        get() = mmkv.decodeInt(THEME, ThemeItem.Auto.id)
        set(value) = mmkv.encode(THEME, value)

    /**
     * 免费时长
     *
     * @return 免费时长
     */
    var freeDuration: Long
        get() = mmkv.decodeLong(FREE_DURATION, 0)
        set(value) = mmkv.encode(FREE_DURATION, value)

    /**
     * 公告
     *
     * @return 公告
     */
    var announcement: AnnouncementBean?
        get() = mmkv.decodeParcelable(ANNOUNCEMENT, AnnouncementBean::class.java)
        set(value) = mmkv.encode(ANNOUNCEMENT, value)
}
