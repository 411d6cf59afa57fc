/*
 * Logging out is a cold flow: nothing happens until it is collected, and each collection runs the
 * whole sequence again. logoutCollector turns the emitted states into the loading flag, toasts and
 * a pop back from the settings page.
 */
package com.quaranex.max.ui.setting

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import com.quaranex.max.BaseViewModel
import com.quaranex.max.data.remote.ApiService
import com.quaranex.max.data.remote.NetState
import com.quaranex.max.ext.toast
import com.quaranex.max.util.MkvUtils
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow

@HiltViewModel
class SettingViewModel @Inject constructor(private val apiService: ApiService) : BaseViewModel() {
    /** 退出登录：服务端注销 token 后清除本地用户 */
    fun logout(): Flow<NetState> = flow<NetState> {
        emit(NetState.Loading(true))
        // The local user is cleared only after this call returns. If the call throws, catch emits
        // Error and the user stays logged in.
        apiService.logout()
        MkvUtils.userInfo = null
        emit(NetState.Success(null))
    }.catch { emit(NetState.Error(it)) }
}

/** Shows the loading flag while logging out, then a toast; a successful logout goes back. */
fun logoutCollector(context: Context, navController: NavHostController, isLoading: MutableState<Boolean>): suspend (NetState) -> Unit = { state ->
    isLoading.value = state is NetState.Loading && state.isLoading
    when (state) {
        is NetState.Success -> {
            context.toast("已退出登录")
            navController.popBackStack()
        }
        is NetState.Error -> context.toast(state.exception.message)
        is NetState.Loading -> {}
    }
}
