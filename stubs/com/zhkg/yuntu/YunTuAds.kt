// Stand-in for the YunTu ad SDK's ad formats: a filled ad shows by reporting its events in order, drawing nothing.
package com.zhkg.yuntu

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import com.zhkg.yuntu.domain.YunTuError
import com.zhkg.yuntu.listener.YunTuSdkInterstitialListener
import com.zhkg.yuntu.listener.YunTuSdkRewardListener
import com.zhkg.yuntu.listener.YunTuSdkSplashListener
import com.zhkg.yuntu.req.InterstitialYunTuRequest
import com.zhkg.yuntu.req.RewardYunTuRequest
import com.zhkg.yuntu.req.SplashYunTuRequest

class AdRewardVerify

abstract class YunTuAd internal constructor() {
    private val handler = Handler(Looper.getMainLooper())
    private var destroyed = false

    internal fun load(onError: (YunTuError) -> Unit, onLoaded: () -> Unit) =
        YunTuSdk.getInstance().loadError().let { post({ if (it == null) onLoaded() else onError(it) }) }

    internal fun post(vararg events: () -> Unit) {
        events.forEach { event -> handler.post { if (!destroyed) event() } }
    }

    fun destroy() {
        destroyed = true
    }
}

class YunTuInterstitial(
    activity: Activity,
    private val request: InterstitialYunTuRequest,
    private val listener: YunTuSdkInterstitialListener
) : YunTuAd() {
    fun loadInterstitialAd() = load({ listener.onInterstitialAdLoadError(it, it.msg) }) {
        listener.onInterstitialAdLoadSuccess(request.adId)
    }

    fun show(extra: HashMap<String, Any>?) = post(
        { listener.onInterstitialAdPlayStart() },
        { listener.onInterstitialAdPlayEnd() },
        { listener.onInterstitialAdClosed() })
}

class YunTuReward(
    activity: Activity,
    private val request: RewardYunTuRequest,
    private val listener: YunTuSdkRewardListener
) : YunTuAd() {
    fun loadRewardAd() = load({ listener.onVideoAdLoadError(it, it.msg) }) {
        listener.onVideoAdLoadSuccess(request.adId)
    }

    fun show(extra: HashMap<String, Any>?) = post(
        { listener.onVideoAdPlayStart() },
        { listener.onVideoAdPlayEnd() },
        { listener.onVideoRewarded(request.adId, AdRewardVerify()) },
        { listener.onVideoAdClosed() })
}

class YunTuSplash(
    activity: Activity,
    private val request: SplashYunTuRequest,
    private val listener: YunTuSdkSplashListener
) : YunTuAd() {
    fun loadAndShow(container: ViewGroup) = load({ listener.onSplashAdFailToLoad(it, it.msg) }) {
        listener.onSplashAdSuccessLoad(request.adId)
        post({ listener.onSplashAdSuccessPresent() }, { listener.onSplashClosed() })
    }
}
