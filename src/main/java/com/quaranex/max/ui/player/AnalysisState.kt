package com.quaranex.max.ui.player

/**
 * 播放地址解析状态，由 [PlayerViewModel.analysis] 发出，交给 [CSPlayer.setLoadingStr] 显示。
 */
sealed interface AnalysisState {
    /** 解析中 */
    data object Loading : AnalysisState

    /** 解析成功，url 为媒体地址 */
    data class Success(val url: String) : AnalysisState

    /** 解析失败，携带错误信息 */
    data class Error(val message: String) : AnalysisState
}
