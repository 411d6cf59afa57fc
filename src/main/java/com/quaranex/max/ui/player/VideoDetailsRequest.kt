package com.quaranex.max.ui.player

import com.quaranex.max.data.remote.NetResponse
import com.quaranex.max.entity.response.VideoDetailsBean

/**
 * 视频详情请求对象。
 *
 * 封装视频详情的网络请求。
 *
 * @param viewModel 播放器 ViewModel，用于访问 [PlayerViewModel.apiService]
 * @param id 视频 ID
 */
internal class VideoDetailsRequest(private val viewModel: PlayerViewModel, private val id: Int) {
    /**
     * Returns the API response as is; no checking or mapping happens here.
     */
    suspend fun execute(): NetResponse<VideoDetailsBean> {
        return viewModel.apiService.getVideoDetails(id)
    }
}
