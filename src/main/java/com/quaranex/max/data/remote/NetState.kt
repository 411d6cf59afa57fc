package com.quaranex.max.data.remote

/**
 * 网络请求状态，由 ViewModel 发布给界面。
 */
sealed class NetState {
    /** 是否正在加载 */
    data class Loading(val isLoading: Boolean) : NetState()

    /** 请求成功，data 为返回数据 */
    data class Success(val data: Any?) : NetState()

    /** 请求失败 */
    data class Error(val exception: Throwable) : NetState()
}
