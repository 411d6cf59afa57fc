// Stand-in for the YunTu ad SDK's requests.
package com.zhkg.yuntu.req

class InterstitialYunTuRequest(val adId: String, val userId: String, val extra: Map<String, Any>)

class RewardYunTuRequest(val adId: String, val userId: String, val extra: Map<String, Any>)

class SplashYunTuRequest(val adId: String, val userId: String, val extra: Map<String, Any>)
