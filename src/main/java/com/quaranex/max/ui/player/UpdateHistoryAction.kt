/*
 * Saves a history entry in a fixed order: first the local insert, then a server save only while a
 * user is logged in.
 */
package com.quaranex.max.ui.player

import com.quaranex.max.data.local.eneity.PlayerHistory
import com.quaranex.max.util.MkvUtils

/**
 * 保存播放历史到本地数据库，并在已登录状态下推送服务端。
 */
internal class UpdateHistoryAction(private val viewModel: PlayerViewModel, private val newHistory: PlayerHistory) {
    suspend fun execute() {
        // If this insert throws, the server call below is skipped.
        viewModel.historyDao.insertHistory(newHistory)
        if (MkvUtils.userInfo != null) {
            viewModel.apiService.saveHistory(newHistory)
        }
    }
}
