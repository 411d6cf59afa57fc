/*
 * Holds the message page's lists and the single guestbook shown on its details page, each as a
 * StateFlow the screens collect. Every public method runs through request, which launches the
 * work. Any thrown error, including a non-success code from dataOrThrow, becomes an Error on the
 * shared netState.
 */
package com.quaranex.max.ui.msg

import com.quaranex.max.BaseViewModel
import com.quaranex.max.data.local.dao.AnnouncementDao
import com.quaranex.max.data.remote.ApiService
import com.quaranex.max.data.remote.NetState
import com.quaranex.max.entity.response.AnnouncementBean
import com.quaranex.max.entity.response.GuestbookBean
import com.quaranex.max.ext.withScope
import com.quaranex.max.viewmodel.dataOrThrow
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** 消息页数据：公告来自 Room，留言来自服务器；失败写入 [_netState]，由界面提示 */
@HiltViewModel
class MsgViewModel @Inject constructor(
    private val announcementDao: AnnouncementDao,
    private val apiService: ApiService
) : BaseViewModel() {
    private val _announcements = MutableStateFlow(emptyList<AnnouncementBean>())
    val announcements: StateFlow<List<AnnouncementBean>> = _announcements.asStateFlow()
    private val _guestbooks = MutableStateFlow(emptyList<GuestbookBean>())
    val guestbooks: StateFlow<List<GuestbookBean>> = _guestbooks.asStateFlow()
    private val _guestbook = MutableStateFlow<GuestbookBean?>(null)
    val guestbook: StateFlow<GuestbookBean?> = _guestbook.asStateFlow()

    private fun request(block: suspend CoroutineScope.() -> Unit) = withScope({ _netState.value = NetState.Error(it) }, block)

    /** Announcements as HomeViewModel stored them at start; the guestbook needs a logged-in user. */
    fun loadMessages() = request {
        // Announcements are set first, so they still show when the guestbook call that follows
        // fails.
        _announcements.value = announcementDao.getAllAnnouncement()
        _guestbooks.value = apiService.getGuestbookList().dataOrThrow().orEmpty()
    }

    fun readAnnouncement(id: Int) = request {
        announcementDao.updateReadState(id)
        // The list is reloaded after the update so it, and its unread tags, reflect the change.
        _announcements.value = announcementDao.getAllAnnouncement()
    }

    fun addGuestbook(content: String) = request {
        // Success is set only after a successful add, which is what lets a screen's onSuccess
        // react to it.
        _netState.value = NetState.Success(apiService.addGuestbook(content).dataOrThrow())
    }

    fun loadGuestbook(id: Int) = request {
        _guestbook.value = apiService.getGuestbookDetails(id).dataOrThrow()
    }
}
