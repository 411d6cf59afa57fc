/*
 * Has three cases that a screen can match exhaustively; Success carries untyped data that the
 * receiver casts.
 */
package com.quaranex.max.data.remote

/** 网络请求状态，由 ViewModel 发布给界面 */
sealed class NetState {
    data class Loading(val isLoading: Boolean) : NetState()
    data class Success(val data: Any?) : NetState()
    data class Error(val exception: Throwable) : NetState()
}
