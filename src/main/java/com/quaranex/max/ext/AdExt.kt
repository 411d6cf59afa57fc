/*
 * Gates each ad slot on the cached config having a non-empty appid and slot value; player ads also
 * require the user's freeDuration not to be -1.
 */
package com.quaranex.max.ext

import com.quaranex.max.util.MkvUtils

fun isEnableSplashAd(): Boolean {
    val ad = MkvUtils.commonConfig?.adConfig
    return !ad?.appid.isNullOrEmpty() && ad.splash.isNotEmpty()
}

fun isEnableInterstitialAd(): Boolean {
    val ad = MkvUtils.commonConfig?.adConfig
    return !ad?.appid.isNullOrEmpty() && ad.interstitial.isNotEmpty()
}

fun isEnablePlayerAd(): Boolean {
    val ad = MkvUtils.commonConfig?.adConfig
    val user = MkvUtils.userInfo
    val isLifetimeVip = user != null && user.user.freeDuration == -1
    return !ad?.appid.isNullOrEmpty() && ad.player.isNotEmpty() && !isLifetimeVip
}

/**
 * True only when the millisecond time is already past.
 */
fun Long.isExpired(): Boolean {
    if (this - System.currentTimeMillis() < 0) {
        return true
    }
    return false
}
