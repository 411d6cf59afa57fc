package com.quaranex.max.data.local.eneity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * 播放历史与收藏，每个视频一条。flag 的 0x01 位表示在历史中，0x10 位表示在收藏中；两位都清除时删除。
 */
@Entity(tableName = "player_history", indices = [Index(value = ["vodId"], unique = true)])
data class PlayerHistory(
    @PrimaryKey(autoGenerate = true) var id: Int = 0,
    var vodId: Int = 0,
    var name: String = "", // 视频名称
    var pic: String = "", // 封面地址
    var sourceCode: String = "", // 播放源标识
    var episodeIndex: Int = 0, // 当前集数下标
    var episodeName: String = "",
    var playProgress: Long = 0L, // 播放进度（毫秒）
    var duration: Long = 0L, // 总时长（毫秒）
    var flag: Int = 0,
    var updatedAt: Long = 0L, // 最后播放时间（毫秒），列表按它倒序
)
