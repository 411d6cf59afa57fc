/*
 * Wraps the YunTu ad SDK for initialization and for interstitial, rewarded video and splash ads.
 * Each load function builds a request with a fixed user id and an empty extras map, creates the ad
 * object with a listener, and then starts loading. For interstitial and rewarded ads, the listener
 * shows the ad when it loads and destroys it when it closes. The ad variable is declared before
 * the object is built, so the listener closure can reach the instance when callbacks fire later.
 * Initialization and splash loading are suspend functions that resume a coroutine from SDK
 * results.
 */
package com.common.ad.ad

import android.app.Activity
import android.app.Application
import android.graphics.Color
import android.util.Log
import android.view.ViewGroup
import android.widget.FrameLayout

import com.zhkg.yuntu.AdRewardVerify
import com.zhkg.yuntu.YunTuInterstitial
import com.zhkg.yuntu.YunTuReward
import com.zhkg.yuntu.YunTuSdk
import com.zhkg.yuntu.YunTuSplash
import com.zhkg.yuntu.domain.YunTuError
import com.zhkg.yuntu.listener.YunTuSdkInterstitialListener
import com.zhkg.yuntu.listener.YunTuSdkRewardListener
import com.zhkg.yuntu.listener.YunTuSdkSplashListener
import com.zhkg.yuntu.req.InterstitialYunTuRequest
import com.zhkg.yuntu.req.RewardYunTuRequest
import com.zhkg.yuntu.req.SplashYunTuRequest

import java.util.HashMap

import kotlin.coroutines.resume

import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull

object AdConfig {

    private const val TAG = "AdConfig"

    /**
     * Returns true when the SDK setup calls finish without throwing and false if any of them
     * throws. The outer withTimeoutOrNull returns null instead if 5000 ms pass before the
     * coroutine resumes.
     */
    suspend fun initAdSdk(context: Application, appId: String) = withTimeoutOrNull(5000) {
        suspendCancellableCoroutine<Boolean> { cont ->
            try {
                YunTuSdk.getInstance().apply {
                    setAdultContentEnabled(true)
                    setDebugEnabled(true)
                    setPersonalizedAdvertisingEnabled(true)
                    initialize(context, appId)
                }
                cont.resume(true)
            } catch (e: Throwable) {
                cont.resume(false)
            }
        }
    }

    fun loadInterstitial(activity: Activity, interstitialId: String) {
        // This is nullable and assigned afterwards because the listener is created inside the
        // constructor call and can only read the instance once it has been assigned.
        var adInterstitial: YunTuInterstitial? = null
        // The user id is a literal string and the extras map is empty.
        val interstitialRewardRequest =
            InterstitialYunTuRequest(interstitialId, "USER_ID", mapOf())
        adInterstitial = YunTuInterstitial(activity,
            interstitialRewardRequest,
            object : YunTuSdkInterstitialListener {
                override fun onInterstitialAdLoadSuccess(adId: String?) {
                    // Shows the ad as soon as it loads. Load and play errors are ignored.
                    adInterstitial?.show(HashMap())
                }

                override fun onInterstitialAdLoadError(error: YunTuError?, message: String?) {}

                override fun onInterstitialAdClicked() {}

                override fun onInterstitialAdClosed() {
                    adInterstitial?.destroy()
                }

                override fun onInterstitialAdPlayStart() {}

                override fun onInterstitialAdPlayError(error: YunTuError?, message: String?) {}

                override fun onInterstitialAdPlayEnd() {}

            })
        adInterstitial.loadInterstitialAd()
    }

    /**
     * Loads a rewarded video and shows it right away. It forwards load success, load error, close
     * and reward to rewardListener. A load error is passed as its code, or null when the error
     * object is null. Clicks and play events are not forwarded.
     */
    fun loadRewardVideoAd(
        activity: Activity,
        rewardedId: String,
        rewardListener: RewardListener
    ) {
        var adSdkReward: YunTuReward? = null
        val rewardedVideoRequest = RewardYunTuRequest(rewardedId, "USER_ID", mapOf())
        adSdkReward = YunTuReward(activity,
            rewardedVideoRequest,
            object : YunTuSdkRewardListener {
                override fun onVideoAdLoadSuccess(adId: String?) {
                    rewardListener.onVideoAdLoadSuccess()
                    adSdkReward?.show(HashMap())
                }

                override fun onVideoAdLoadError(error: YunTuError?, message: String?) {
                    rewardListener.onVideoAdLoadError(error?.code)
                }

                override fun onVideoAdClicked() {}

                override fun onVideoAdClosed() {
                    rewardListener.onVideoAdClosed()
                    // The SDK object is destroyed only after the caller has been told about the
                    // close.
                    adSdkReward?.destroy()
                }

                override fun onVideoAdPlayStart() {}

                override fun onVideoAdPlayError(error: YunTuError?, message: String?) {}

                override fun onVideoAdPlayEnd() {}

                override fun onVideoRewarded(adId: String?, verify: AdRewardVerify?) {
                    rewardListener.onVideoRewarded()
                }

            })
        adSdkReward.loadRewardAd()
    }

    /**
     * Adds a white, full-size container over the activity's content and loads and shows the splash
     * into it. When loading fails or the splash closes, it removes the container and resumes with
     * the splash object.
     */
    suspend fun loadSplashAd(activity: Activity, splashId: String) =
        suspendCancellableCoroutine { cont ->
            var adSdkSplash: YunTuSplash? = null
            val splashContainer = FrameLayout(activity).apply {
                setBackgroundColor(Color.WHITE)
            }
            // The container covers the activity's content.
            activity.findViewById<ViewGroup>(android.R.id.content).addView(
                splashContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
            )

            val splashRequest = SplashYunTuRequest(splashId, "USER_ID", mapOf())
            adSdkSplash = YunTuSplash(activity,
                splashRequest,
                object : YunTuSdkSplashListener {
                    override fun onSplashAdSuccessLoad(adId: String?) {
                        Log.w(TAG, "onSplashAdSuccessLoad: ")
                    }

                    override fun onSplashAdFailToLoad(
                        error: YunTuError?,
                        message: String?
                    ) {
                        // The safe cast makes removal a no-op if the container has no parent. The
                        // coroutine resumes with the same value the close path returns, so the
                        // caller cannot tell failure from close by that value.
                        Log.w(TAG, "onSplashAdFailToLoad: ${error?.code} ${error?.msg}")
                        (splashContainer.parent as? ViewGroup)?.removeView(splashContainer)
                        cont.resume(adSdkSplash)
                    }

                    override fun onSplashAdSuccessPresent() {
                        Log.w(TAG, "onSplashAdSuccessPresent: ")
                    }

                    override fun onSplashAdClicked() {
                        Log.w(TAG, "onSplashAdClicked: ")
                    }

                    override fun onSplashClosed() {
                        Log.w(TAG, "onSplashClosed: ")
                        (splashContainer.parent as? ViewGroup)?.removeView(splashContainer)
                        cont.resume(adSdkSplash)
                    }

                })
            // Loading and display happen in one call, and the coroutine stays suspended until the
            // fail or close callback resumes it.
            adSdkSplash.loadAndShow(splashContainer)
        }

}
