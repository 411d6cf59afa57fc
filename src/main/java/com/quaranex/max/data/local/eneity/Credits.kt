package com.quaranex.max.data.local.eneity

import androidx.room.Entity
import androidx.room.PrimaryKey

/** 片头片尾设置，每个视频一条 */
@Entity(tableName = "credits")
data class Credits(
    @PrimaryKey(autoGenerate = true) var id: Int = 0,
    var vodId: Int = 0,
    var openingTime: Long = 0L, // 片头时长（秒）
    var closingTime: Long = 0L, // 片尾时长（秒）
    var isOpen: Boolean = false, // 是否跳过片头片尾
)
