// Stand-in for the YunTu ad SDK's listeners.
package com.zhkg.yuntu.listener

import com.zhkg.yuntu.AdRewardVerify
import com.zhkg.yuntu.domain.YunTuError

interface YunTuSdkInterstitialListener {
    fun onInterstitialAdLoadSuccess(adId: String?)
    fun onInterstitialAdLoadError(error: YunTuError?, message: String?)
    fun onInterstitialAdClicked()
    fun onInterstitialAdClosed()
    fun onInterstitialAdPlayStart()
    fun onInterstitialAdPlayError(error: YunTuError?, message: String?)
    fun onInterstitialAdPlayEnd()
}

interface YunTuSdkRewardListener {
    fun onVideoAdLoadSuccess(adId: String?)
    fun onVideoAdLoadError(error: YunTuError?, message: String?)
    fun onVideoAdClicked()
    fun onVideoAdClosed()
    fun onVideoAdPlayStart()
    fun onVideoAdPlayError(error: YunTuError?, message: String?)
    fun onVideoAdPlayEnd()
    fun onVideoRewarded(adId: String?, verify: AdRewardVerify?)
}

interface YunTuSdkSplashListener {
    fun onSplashAdSuccessLoad(adId: String?)
    fun onSplashAdFailToLoad(error: YunTuError?, message: String?)
    fun onSplashAdSuccessPresent()
    fun onSplashAdClicked()
    fun onSplashClosed()
}
