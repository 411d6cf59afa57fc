package com.quaranex.max.entity.response

/** 留言；reply 为管理员回复 */
data class GuestbookBean(
    var id: Int = 0,
    var content: String = "",
    var reply: String? = null,
    var createdAt: Long = 0L,
)
