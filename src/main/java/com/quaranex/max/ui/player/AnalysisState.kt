/*
 * Three outcomes of resolving an episode's play address: in progress, a resolved URL, or a failure
 * whose message may be empty.
 */
package com.quaranex.max.ui.player

/** 播放地址解析状态，由 [PlayerViewModel.analysis] 发出，[CSPlayer.setLoadingStr] 显示 */
sealed interface AnalysisState {
    data object Loading : AnalysisState
    data class Success(val url: String) : AnalysisState
    data class Error(val message: String) : AnalysisState
}
