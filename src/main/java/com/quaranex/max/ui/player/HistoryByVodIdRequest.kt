/*
 * Wraps one DAO lookup so callers get the stored playback history for the current video through
 * the view model's historyDao.
 */
package com.quaranex.max.ui.player

import com.quaranex.max.data.local.eneity.PlayerHistory
import com.quaranex.max.entity.response.VideoDetailsBean

/**
 * 根据视频详情 ID 从本地数据库查询播放历史。
 *
 * @param bean 当前视频详情数据，用于获取 ID
 */
internal class HistoryByVodIdRequest(private val viewModel: PlayerViewModel, private val bean: VideoDetailsBean) {
    suspend fun execute(): PlayerHistory? {
        return viewModel.historyDao.getHistoryByVodId(bean.id)
    }
}
