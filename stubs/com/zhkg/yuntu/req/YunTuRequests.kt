// Stand-in for the YunTu ad SDK's requests: the ad slot id, the user id and extra parameters.
package com.zhkg.yuntu.req

class InterstitialYunTuRequest(val adId: String, val userId: String, val extra: Map<String, Any>)

class RewardYunTuRequest(val adId: String, val userId: String, val extra: Map<String, Any>)

class SplashYunTuRequest(val adId: String, val userId: String, val extra: Map<String, Any>)
