/*
 * Builds the video detail page around one CSPlayer. The outer function loads details by id; once
 * they arrive, the inner page creates the player, restores source and episode from history and
 * wires the player's callbacks to the view model. Every source or episode choice goes through one
 * local play function, which asks the view model to resolve a URL; the collected analysis state
 * then sets up and starts the current player. Danmaku, picture-in-picture and back presses are
 * tied to the player's lifetime, and disposing the page saves progress and releases the player.
 */
package com.quaranex.max

import android.app.Activity
import android.app.PictureInPictureParams
import android.content.Intent
import androidx.activity.OnBackPressedCallback
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.app.PictureInPictureModeChangedInfo
import androidx.core.util.Consumer
import androidx.hilt.navigation.compose.hiltViewModel
import com.bytedance.danmaku.render.engine.render.draw.text.TextData
import com.common.ad.ad.AdConfig
import com.common.ad.ad.RewardListener
import com.quaranex.max.entity.item.VideoFuncItem
import com.quaranex.max.entity.response.VideoDetailsBean
import com.quaranex.max.entity.response.VideoDetailsBean.PlayerSource
import com.quaranex.max.ext.componentActivity
import com.quaranex.max.ext.shareText
import com.quaranex.max.ext.toast
import com.quaranex.max.manager.CustomDownloadManager
import com.quaranex.max.ui.common.LoadingDialog
import com.quaranex.max.ui.dialog.DanmakuData
import com.quaranex.max.ui.dialog.FullScreenDanmakuDialog
import com.quaranex.max.ui.player.AnalysisState
import com.quaranex.max.ui.player.CSPlayer
import com.quaranex.max.ui.player.LocalPlayActivity
import com.quaranex.max.ui.player.PlayerViewModel
import com.quaranex.max.ui.player.VideoUiState
import com.quaranex.max.util.MkvUtils

/** 视频详情页（video_detail/{vodId}）：播放器、片名、功能栏与选集；离开时保存进度 */
@Composable
fun VideoDetailScreen(vodId: String) {
    val viewModel: PlayerViewModel = hiltViewModel()
    val uiState by viewModel.uiState.collectAsState()
    // A non-numeric id loads details for 0. The effect reruns only when vodId changes.
    LaunchedEffect(vodId) {
        viewModel.loadDetails(vodId.toIntOrNull() ?: 0)
    }
    Surface(modifier = Modifier.fillMaxSize()) {
        // A Success that carries no details bean draws nothing inside the surface.
        when (val state = uiState) {
            is VideoUiState.Loading -> LoadingDialog()
            is VideoUiState.Error -> Text(
                text = "加载失败：${state.message}",
                fontSize = 14.sp,
                modifier = Modifier
                    .statusBarsPadding()
                    .padding(15.dp)
            )
            is VideoUiState.Success -> state.videoDetailsBean?.let { VideoDetail(viewModel, it) }
        }
    }
}

/**
 * Owns the player for one details bean. The remembered states below drive the episode strip and
 * the download and mirror actions.
 */
@Composable
private fun VideoDetail(viewModel: PlayerViewModel, bean: VideoDetailsBean) {
    val activity = componentActivity()
    val history by viewModel.history.collectAsState()
    // Stays empty until the first successful analysis. The download and screen-mirror actions read
    // it.
    val playUrl = remember { mutableStateOf("") }
    val showIntroduction = remember { mutableStateOf(false) }
    // Null until play first runs, so the episode strip stays empty until then.
    val selectedSource = remember { mutableStateOf<PlayerSource?>(null) }
    val selectedEpisode = remember { mutableIntStateOf(0) }
    // Remembered without keys, so it is built once while this page stays composed. The history
    // read inside is whatever the flow holds at that moment; if history has not loaded yet,
    // playback starts from the first source and episode 0.
    val player = remember {
        CSPlayer(activity).apply {
            // Resumes the source and episode of the stored history, else the first of each.
            val saved = viewModel.history.value
            detailsBean = bean
            playerSource = bean.playerSource?.find { it.sourceCode == saved?.sourceCode } ?: bean.playerSource?.firstOrNull()
            // For example, a saved index of 4 on a source with 3 episodes becomes 0.
            episodeIndex = saved?.episodeIndex?.takeIf { it < (playerSource?.episodes?.size ?: 0) } ?: 0
            playerHistory = saved
            credits = viewModel.credits
        }
    }

    // The full-screen copy, while it shows, is the player every change goes to.
    fun play(playerSource: PlayerSource, index: Int) {
        setOf(player, player.currentPlayer).forEach {
            it.playerSource = playerSource
            it.episodeIndex = index
        }
        selectedSource.value = playerSource
        selectedEpisode.intValue = index
        // The resolved URL arrives through analysisState, which is collected below; it is not
        // returned here.
        viewModel.analysis(playerSource, index)
    }

    // The bean name plus the selected episode's name. With no selection, or an index out of range,
    // the result is just the name and a trailing space.
    fun title() = "${bean.name} ${selectedSource.value?.episodes?.getOrNull(selectedEpisode.intValue)?.episodeName ?: ""}"

    // Callbacks are assigned before the first play call. The collect at the end occupies this
    // coroutine, which is why danmaku is collected in a separate effect.
    LaunchedEffect(player) {
        player.apply {
            // At the last episode nothing plays. For example, index 2 of 3 episodes gives 3, which
            // is not below 3.
            onNextEpisode = {
                val next = currentPlayer.episodeIndex + 1
                currentPlayer.playerSource?.let { if (next < (it.episodes?.size ?: 0)) play(it, next) }
            }
            // Switching source keeps the current episode index when the new source has that many
            // episodes; otherwise it falls back to 0.
            onSelectedSource = { playerSource ->
                play(playerSource, currentPlayer.episodeIndex.takeIf { it < (playerSource.episodes?.size ?: 0) } ?: 0)
            }
            onSelectedEpisode = { index -> currentPlayer.playerSource?.let { play(it, index) } }
            onCreditsChange = { viewModel.updateCredits(it) }
            // Passes the page player, and showRewardAd reaches the full-screen copy through it.
            onAdClick = { showRewardAd(activity, player) }
            // The danmaku timestamp is the current player's position when Send is pressed, not
            // when the dialog opened.
            onDanmakuInputClick = {
                FullScreenDanmakuDialog(activity).apply {
                    setOnSendClickListener { content, color ->
                        val position = currentPlayer.gsyVideoManager.currentPosition
                        viewModel.sendDanmaku(DanmakuData(content, Color(color), position), currentPlayer.episodeIndex)
                    }
                }.show()
            }
            onPictureInPictureClick = {
                activity.enterPictureInPictureMode(PictureInPictureParams.Builder().build())
            }
            // Pauses in-page playback, then hands the current URL and title to the local player
            // activity. The URL is still empty if no analysis has succeeded.
            onScreenMirrorClick = {
                // Casting is hosted by the local player, which picks the device.
                currentPlayer.onVideoPause()
                activity.startActivity(
                    Intent(activity, LocalPlayActivity::class.java)
                        .putExtra("url", playUrl.value)
                        .putExtra("title", title())
                )
            }
        }
        // Restores the initial selection through play, which also fills selectedSource and
        // selectedEpisode and starts analysis. With no sources, nothing plays.
        player.playerSource?.let { play(it, player.episodeIndex) }
        viewModel.analysisState.collect { state ->
            val current = player.currentPlayer
            // Every state, not only Success, is passed to the loading label.
            current.setLoadingStr(state)
            if (state is AnalysisState.Success) {
                playUrl.value = state.url
                // Each Success sets the URL on whichever player is current at that moment,
                // full-screen or not.
                current.setUp(state.url, false, title())
                current.startPlayLogic()
            }
        }
    }
    LaunchedEffect(player) {
        // On each emission, replaces the current player's danmaku with the whole latest list,
        // converted through toTextData.
        viewModel.danmakuList.collect { list ->
            player.currentPlayer.setDanmakuData(list.map { it.toTextData() })
        }
    }
    DisposableEffect(player) {
        // Forwards the activity's picture-in-picture mode to whichever player is current.
        val pipListener = Consumer<PictureInPictureModeChangedInfo> {
            player.currentPlayer.enterPIP(it.isInPictureInPictureMode)
        }
        // Back first leaves the full-screen player, then the page.
        val backCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // Outside full screen, the callback disables itself before re-dispatching;
                // otherwise the dispatcher would call it again endlessly. It then stays disabled
                // for the rest of this page.
                if (!player.backFromWindowFull()) {
                    isEnabled = false
                    activity.onBackPressedDispatcher.onBackPressed()
                }
            }
        }
        activity.addOnPictureInPictureModeChangedListener(pipListener)
        activity.onBackPressedDispatcher.addCallback(backCallback)
        // Listeners are removed first and full screen is left next. Progress and duration are read
        // from the page player, and the player is released only after that.
        onDispose {
            activity.removeOnPictureInPictureModeChangedListener(pipListener)
            backCallback.remove()
            player.backFromWindowFull()
            viewModel.saveProgress(player.playerSource, player.episodeIndex, player.gsyVideoManager.currentPosition, player.duration)
            player.release()
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .statusBarsPadding()
    ) {
        // The factory returns the remembered player, so recomposition never builds a new view.
        AndroidView(
            factory = { player },
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(16f / 9f)
        )
        Text(
            text = bean.name,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(15.dp)
        )
        // Bit 0x10 of the history flag decides the bookmark state. For example, flag 0x11 gives
        // true, and no history gives 0, so false.
        val bookmarked = (history?.flag ?: 0) and 0x10 != 0
        FunctionRow(bookmarked) { item ->
            when (item.id) {
                // Caching needs a resolved URL, so before the first successful analysis the tap
                // does nothing.
                1 -> if (playUrl.value.isNotEmpty()) {
                    CustomDownloadManager.startDownload(playUrl.value, title())
                    activity.toast("开始缓存")
                }
                // Toggles the introduction text shown below this row.
                2 -> showIntroduction.value = !showIntroduction.value
                3 -> viewModel.toggleBookmark()
                // Shares the title in 《》 followed by the configured share text, or the title alone
                // when none is configured.
                4 -> activity.shareText("《${bean.name}》" + (MkvUtils.commonConfig?.commonConfig?.share ?: ""))
            }
        }
        if (showIntroduction.value) {
            Text(
                text = bean.content,
                fontSize = 13.sp,
                color = Color(0xFF777777),
                modifier = Modifier.padding(horizontal = 15.dp)
            )
        }
        Text(
            text = "选集",
            fontSize = 15.sp,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(15.dp)
        )
        LazyRow(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            modifier = Modifier.padding(horizontal = 15.dp)
        ) {
            // Lists the episodes of the selected source. Tapping one replays that source at the
            // tapped index.
            itemsIndexed(selectedSource.value?.episodes.orEmpty()) { index, episode ->
                val selected = index == selectedEpisode.intValue
                Text(
                    text = episode.episodeName,
                    fontSize = 13.sp,
                    color = if (selected) Color.White else MaterialTheme.colorScheme.onBackground,
                    modifier = Modifier
                        .background(
                            if (selected) colorResource(R.color.first_color) else MaterialTheme.colorScheme.secondary,
                            shape = RoundedCornerShape(4.dp)
                        )
                        .clickable { selectedSource.value?.let { play(it, index) } }
                        .padding(horizontal = 12.dp, vertical = 6.dp)
                )
            }
        }
    }
}

/**
 * Draws one column per configured function item. Only the item with id 3 follows the bookmark
 * state, taking the highlight tint and the label 已收藏.
 */
@Composable
private fun FunctionRow(bookmarked: Boolean, onItemClick: (VideoFuncItem) -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceAround
    ) {
        VideoFuncItem.videoFuncItems.forEach { item ->
            val active = item.id == 3 && bookmarked
            Column(
                horizontalAlignment = Alignment.CenterHorizontally,
                modifier = Modifier.clickable { onItemClick(item) }
            ) {
                Icon(
                    painter = painterResource(item.icon),
                    contentDescription = null,
                    tint = if (active) colorResource(R.color.current_progress) else MaterialTheme.colorScheme.onBackground,
                    modifier = Modifier.size(24.dp)
                )
                Text(text = if (active) "已收藏" else item.title, fontSize = 12.sp)
            }
        }
    }
}

/** 激励广告：奖励到达时免广告，无填充时本集继续播放 */
private fun showRewardAd(activity: Activity, player: CSPlayer) {
    // The normal and the full-screen player each keep their own free state.
    val players = setOf(player, player.currentPlayer)
    // A load error and a reward are each applied to every player in the set. Load success and
    // close are ignored.
    AdConfig.loadRewardVideoAd(activity, MkvUtils.commonConfig?.adConfig?.player ?: "", object : RewardListener {
        override fun onVideoAdLoadSuccess() {}

        override fun onVideoAdLoadError(code: Int?) = players.forEach { it.adErrorPlayback() }

        override fun onVideoAdClosed() {}

        override fun onVideoRewarded() = players.forEach { it.rewardArrived() }
    })
}

/**
 * Converts one danmaku for the render engine. A null colour draws white, and showAtTime takes the
 * video time the danmaku was sent at.
 */
private fun DanmakuData.toTextData() = TextData().also {
    it.text = content
    it.textColor = color?.toArgb() ?: android.graphics.Color.WHITE
    it.showAtTime = videoTime
}
