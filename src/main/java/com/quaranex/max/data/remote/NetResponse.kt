/*
 * Defaults let the JSON converter build it from any body; a body without a code leaves 0, which
 * counts as a failure.
 */
package com.quaranex.max.data.remote

/** Body of every API answer; any [code] but [SUCCESS] is a failure described by [msg]. */
data class NetResponse<T>(
    var code: Int = 0,
    var msg: String = "",
    var data: T? = null,
) {
    companion object {
        const val SUCCESS = 200
    }
}
