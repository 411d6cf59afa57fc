package com.quaranex.max.data.remote

/**
 * Body of every API answer: `{"code": 200, "msg": "", "data": ...}`.
 *
 * A call succeeded only when [code] is [SUCCESS] (200); any other code is a failure described by
 * [msg], and [data] is then null.
 */
data class NetResponse<T>(
    var code: Int = 0,
    var msg: String = "",
    var data: T? = null,
) {
    companion object {
        /** 成功状态码 */
        const val SUCCESS = 200
    }
}
