// Stand-in for the YunTu ad SDK's error.
package com.zhkg.yuntu.domain

class YunTuError(val code: Int, val msg: String) {
    companion object {
        const val NOT_INITIALIZED = 1001
        const val NO_FILL = 1002
    }
}
