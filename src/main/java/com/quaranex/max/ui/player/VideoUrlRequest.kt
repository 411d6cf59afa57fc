package com.quaranex.max.ui.player

import com.quaranex.max.data.remote.NetResponse
import com.quaranex.max.entity.response.VideoDetailsBean

/**
 * 视频地址请求对象。
 * @param viewModel 播放器 ViewModel，用于访问 [PlayerViewModel.apiService]
 * @param from 数据源标识
 * @param episode 当前集数信息
 */
internal class VideoUrlRequest(private val viewModel: PlayerViewModel, private val from: String, private val episode: VideoDetailsBean.PlayerSource.Episode) {
    suspend fun execute(): NetResponse<String> {
        // Only the episode's playerCode is sent with the source identifier; other episode fields
        // are not used.
        return viewModel.apiService.analysisUrl(from,episode.playerCode)
    }
}
