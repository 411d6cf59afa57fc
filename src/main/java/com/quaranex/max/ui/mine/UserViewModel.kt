/*
 * Sends every user call through one request helper. The helper publishes Loading, then either
 * stores the returned user in MkvUtils and publishes Success, or publishes Error with the failure.
 * Login, register, refresh and profile edit differ only in the API call, so they share one
 * userInfo state and a screen reacts to each of them the same way.
 */
package com.quaranex.max.ui.mine

import android.graphics.Bitmap
import com.quaranex.max.BaseViewModel
import com.quaranex.max.data.remote.ApiService
import com.quaranex.max.data.remote.NetResponse
import com.quaranex.max.data.remote.NetState
import com.quaranex.max.entity.response.UserBean
import com.quaranex.max.ext.bitmapToTempFile
import com.quaranex.max.ext.compressBitmap
import com.quaranex.max.ext.withContextIO
import com.quaranex.max.ext.withScope
import com.quaranex.max.util.MkvUtils
import com.quaranex.max.viewmodel.dataOrThrow
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/** 登录、注册、修改资料；用户存入 MkvUtils.userInfo，[userInfo] 为 Success(null) 表示未登录 */
@HiltViewModel
class UserViewModel @Inject constructor(private val apiService: ApiService) : BaseViewModel() {
    /**
     * Starts from the stored user, so collectors see Success with the cached user, or
     * Success(null), before any call runs.
     */
    private val _userInfo = MutableStateFlow<NetState>(NetState.Success(MkvUtils.userInfo))
    val userInfo: StateFlow<NetState> = _userInfo.asStateFlow()

    /** Refreshes the stored user from the server; without one the state says logged out. */
    fun updateUserInfo() {
        if (MkvUtils.userInfo == null) {
            _userInfo.value = NetState.Success(null)
        } else {
            // On failure, the stored user is kept and only the state turns to Error.
            request { apiService.getUserInfo() }
        }
    }

    fun login(username: String, password: String) = request { apiService.login(username, password) }

    fun register(username: String, password: String, nickName: String, invitationCode: String) =
        request { apiService.register(username, password, nickName, invitationCode) }

    /** The picture, when chosen, is compressed and sent as the file part "file". */
    fun modifyUserInfo(name: String, bitmap: Bitmap?) = request {
        // Compressing and writing the temp file run off the main thread; with no bitmap, both file
        // and part stay null and only the name is sent.
        val file = withContextIO { bitmap?.compressBitmap()?.bitmapToTempFile("portrait.jpg") }
        val part = file?.let { MultipartBody.Part.createFormData("file", it.name, it.asRequestBody("image/jpeg".toMediaType())) }
        apiService.editUserInfo(name.toRequestBody("text/plain".toMediaType()), part)
    }

    private fun request(call: suspend () -> NetResponse<UserBean>) = withScope({ _userInfo.value = NetState.Error(it) }) {
        _userInfo.value = NetState.Loading(true)
        // If this throws, neither write below happens, so MkvUtils keeps the previous user.
        val user = call().dataOrThrow()
        // Stored before publishing, so a collector reacting to Success already finds the new user
        // in MkvUtils.
        MkvUtils.userInfo = user
        _userInfo.value = NetState.Success(user)
    }
}
