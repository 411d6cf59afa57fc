/*
 * Holds three load states for the player UI; Success defaults to a null details bean, so consumers
 * must null-check it.
 */
package com.quaranex.max.ui.player

import com.quaranex.max.entity.response.VideoDetailsBean

sealed interface VideoUiState {
    /** 初始状态或数据加载中 */
    data object Loading : VideoUiState

    /** 视频数据加载成功 */
    data class Success(val videoDetailsBean: VideoDetailsBean? = null) : VideoUiState

    /** 加载失败，携带错误信息 */
    data class Error(val message: String) : VideoUiState
}
