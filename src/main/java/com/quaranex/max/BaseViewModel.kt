/*
 * Gives view models one request-state stream. Subclasses write the mutable flow, and screens read
 * the read-only view and the loading flag derived from it.
 */
package com.quaranex.max

import androidx.lifecycle.ViewModel
import com.quaranex.max.data.remote.NetState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map

/** ViewModel 基类：子类把请求状态写入 [_netState] */
open class BaseViewModel : ViewModel() {
    /**
     * Starts as Loading(false), so isLoading stays false until a subclass marks a request as
     * running.
     */
    protected val _netState = MutableStateFlow<NetState>(NetState.Loading(false))
    val netState: StateFlow<NetState> = _netState.asStateFlow()

    /** Only Loading(true) counts as loading; Success and Error end it. */
    val isLoading: Flow<Boolean> = _netState.map { it is NetState.Loading && it.isLoading }
}
