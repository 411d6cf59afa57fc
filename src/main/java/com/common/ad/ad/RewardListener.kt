/*
 * Callbacks for one reward ad request. The detail screen's caller reacts only to the load error
 * and the reward.
 */
package com.common.ad.ad

/**
 * Receives the reward ad's load result, its close and the reward, from [AdConfig.loadRewardVideoAd].
 */
interface RewardListener {
    fun onVideoAdLoadSuccess()

    /** code is null when the SDK passes no error object. */
    fun onVideoAdLoadError(code: Int?)

    fun onVideoAdClosed()

    fun onVideoRewarded()
}
