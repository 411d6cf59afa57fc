/*
 * Loads one video's details, then its local history and credit times, and drives the details page
 * through uiState. Until the details exist, detailsBean is null, and analysis's danmaku fetch,
 * saveProgress, toggleBookmark and sendDanmaku all return early. analysis sends an episode's
 * resolved URL into the analysisState channel and fetches that episode's danmaku. History changes
 * are set on the history flow first and then written to the database, and credit saves are
 * serialised by a mutex.
 */
package com.quaranex.max.ui.player

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.lifecycle.viewModelScope
import com.quaranex.max.BaseViewModel
import com.quaranex.max.data.local.dao.CreditsDao
import com.quaranex.max.data.local.dao.PlayerHistoryDao
import com.quaranex.max.data.local.eneity.Credits
import com.quaranex.max.data.local.eneity.PlayerHistory
import com.quaranex.max.data.remote.ApiService
import com.quaranex.max.entity.request.DanmakuRequest
import com.quaranex.max.entity.response.VideoDetailsBean
import com.quaranex.max.entity.response.VideoDetailsBean.PlayerSource
import com.quaranex.max.ext.withScope
import com.quaranex.max.ui.dialog.DanmakuData
import com.quaranex.max.viewmodel.dataOrThrow
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.plus
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/** 视频详情页：详情、播放历史、片头片尾、播放地址解析与弹幕 */
@HiltViewModel
class PlayerViewModel @Inject constructor(
    val apiService: ApiService,
    val historyDao: PlayerHistoryDao,
    val creditsDao: CreditsDao,
) : BaseViewModel() {

    var detailsBean: VideoDetailsBean? = null
        private set

    var credits: Credits? = null
        private set

    private val _uiState = MutableStateFlow<VideoUiState>(VideoUiState.Loading)
    val uiState: StateFlow<VideoUiState> = _uiState.asStateFlow()

    private val _history = MutableStateFlow<PlayerHistory?>(null)
    val history: StateFlow<PlayerHistory?> = _history.asStateFlow()

    /** Each state is delivered once and in order, so a repeated Error after a retry still arrives. */
    private val _analysisState = Channel<AnalysisState>(Channel.UNLIMITED)
    val analysisState: Flow<AnalysisState> = _analysisState.receiveAsFlow()
    private var analysisJob: Job? = null
    private val creditsLock = Mutex()

    private val _danmakuList = MutableStateFlow(emptyList<DanmakuData>())
    val danmakuList: StateFlow<List<DanmakuData>> = _danmakuList.asStateFlow()

    /** 加载详情，再读取本地的播放历史与片头片尾 */
    fun loadDetails(id: Int) = withScope({ _uiState.value = VideoUiState.Error(it.message ?: "加载失败") }) {
        // A successful answer that carries no data is treated as a missing video, so it also ends
        // in the Error state.
        val bean = VideoDetailsRequest(this@PlayerViewModel, id).execute().dataOrThrow()
            ?: throw IllegalStateException("视频不存在")
        detailsBean = bean
        _history.value = HistoryByVodIdRequest(this@PlayerViewModel, bean).execute()
        credits = creditsDao.getCreditsBy(bean.id)
        // History and credits are set before Success, so they are ready when the page reacts to
        // it.
        _uiState.value = VideoUiState.Success(bean)
    }

    /** 解析一集的播放地址并加载它的弹幕；新的解析取消未完成的一次 */
    fun analysis(source: PlayerSource, episodeIndex: Int) {
        // An index outside the episode list returns before any state is sent, so the previous
        // state stays in place.
        val episode = source.episodes?.getOrNull(episodeIndex) ?: return
        // The earlier request is cancelled first, so a slower one stops instead of reporting after
        // this one.
        analysisJob?.cancel()
        _analysisState.trySend(AnalysisState.Loading)
        analysisJob = withScope({ _analysisState.trySend(AnalysisState.Error(it.message ?: "")) }) {
            val url = VideoUrlRequest(this@PlayerViewModel, source.sourceCode, episode).execute().dataOrThrow()
            // A null or empty URL counts as a failure with an empty message.
            _analysisState.trySend(if (url.isNullOrEmpty()) AnalysisState.Error("") else AnalysisState.Success(url))
        }
        val bean = detailsBean ?: return
        // Apart from the analysis, so that a danmaku failure never reads as a playback error.
        withScope {
            // The list is replaced, not appended, so switching episodes drops the previous
            // episode's danmaku. A colour string is parsed with parseColor, and a null colour
            // stays null.
            _danmakuList.value = apiService.getDanmakuList(bean.id.toString(), episodeIndex).dataOrThrow().orEmpty()
                .map { DanmakuData(it.content, it.color?.let { c -> Color(android.graphics.Color.parseColor(c)) }, it.videoTime) }
        }
    }

    /** 保存进度并标为在历史中（0x01）；离开页面时调用，所以不随 ViewModel 取消 */
    fun saveProgress(source: PlayerSource?, episodeIndex: Int, progress: Long, duration: Long) {
        val bean = detailsBean ?: return
        // With no history yet, a new record for this video is started.
        val old = _history.value ?: PlayerHistory(vodId = bean.id)
        // flag or 0x01 keeps the bookmark bit, so a bookmark-only record with flag 0x10 becomes
        // 0x11. A null source keeps the old source code, and an index outside the episodes stores
        // an empty episode name.
        val history = old.copy(
            name = bean.name,
            pic = bean.pic,
            sourceCode = source?.sourceCode ?: old.sourceCode,
            episodeIndex = episodeIndex,
            episodeName = source?.episodes?.getOrNull(episodeIndex)?.episodeName ?: "",
            playProgress = progress,
            duration = duration,
            flag = old.flag or 0x01,
            updatedAt = System.currentTimeMillis()
        )
        // The flow is updated at once, so the page shows the new progress before the database
        // write finishes.
        _history.value = history
        (viewModelScope + NonCancellable).withScope({ UpdateHistoryAction(this@PlayerViewModel, history).execute() })
    }

    /** 收藏或取消收藏：切换 0x10 位 */
    fun toggleBookmark() {
        val bean = detailsBean ?: return
        // A first bookmark of a video with no record creates one that carries its name and cover.
        val old = _history.value ?: PlayerHistory(vodId = bean.id, name = bean.name, pic = bean.pic)
        // xor flips only the bookmark bit: 0x11 becomes 0x01 and 0x01 becomes 0x11, leaving the
        // history bit alone.
        val history = old.copy(flag = old.flag xor 0x10, updatedAt = System.currentTimeMillis())
        _history.value = history
        withScope { UpdateHistoryAction(this@PlayerViewModel, history).execute() }
    }

    /** 保存片头片尾；新记录插入后取回 id，之后的修改更新同一条 */
    fun updateCredits(credits: Credits) = withScope {
        // One save at a time: an update run before the insert gave the record its id would be lost.
        creditsLock.withLock {
            UpdateCreditsAction(credits, this@PlayerViewModel).execute()
            // An id of 0 marks a record not yet stored. After the insert, the id is read back by
            // video id, and it stays 0 if none is found.
            if (credits.id == 0) credits.id = creditsDao.getCreditsBy(credits.vodId)?.id ?: 0
            this@PlayerViewModel.credits = credits
        }
    }

    /** 发送弹幕：先加入当前列表显示，再提交服务端 */
    fun sendDanmaku(data: DanmakuData, episodeIndex: Int) {
        val bean = detailsBean ?: return
        // The danmaku is added locally first, so it shows at once without waiting for the server.
        _danmakuList.value = _danmakuList.value + data
        // The alpha byte is masked off, so opaque red 0xFFFF0000 becomes #FF0000. A null colour is
        // sent as null.
        val color = data.color?.let { "#%06X".format(it.toArgb() and 0xFFFFFF) }
        withScope {
            apiService.sendDanmaku(DanmakuRequest(bean.id.toString(), data.videoTime, episodeIndex, data.content, color))
                .dataOrThrow()
        }
    }
}
