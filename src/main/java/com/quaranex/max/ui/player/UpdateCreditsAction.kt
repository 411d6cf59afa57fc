package com.quaranex.max.ui.player

import com.quaranex.max.data.local.eneity.Credits

/**
 * 更新或插入 Credits 记录到本地数据库。
 *
 * 内部逻辑：
 * - 若 vodId > 0，调用 [CreditsDao.update] 更新已有记录
 * - 否则从 [PlayerViewModel.detailsBean] 取 id 后调用 [CreditsDao.insert]
 */
internal class UpdateCreditsAction(private val credits: Credits, private val viewModel: PlayerViewModel) {
    suspend fun execute() {
        // A positive vodId means an existing record, so update instead of insert.
        if (credits.vodId > 0) {
            viewModel.creditsDao.update(credits)
        } else {
            val detailsBean = viewModel.detailsBean
            // Without loaded details, nothing is written.
            if (detailsBean != null) {
                credits.vodId = detailsBean.id
                viewModel.creditsDao.insert(credits)
            }
        }
    }
}
