/*
 * Immutable comment payload; the reply target fields default to null, and the others default to
 * zero or empty.
 */
package com.quaranex.max.entity.request

data class CommentRequest(
        val aid: Int = 0, //评论所属的视频
        val cid: Int = 0, //评论所属楼号
        val context: String = "",
        val replyUid: Int? = null,
        val replyUser: String? = null
)
