package com.quaranex.max.entity.response

/**
 * 留言；reply 为管理员回复，未回复时为空。createdAt 为毫秒时间戳。
 */
data class GuestbookBean(
    var id: Int = 0,
    var content: String = "",
    var reply: String? = null,
    var createdAt: Long = 0L,
)
