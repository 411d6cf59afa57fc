package com.quaranex.max.entity.response

import android.os.Parcel
import android.os.Parcelable

/**
 * 应用配置：广告位与通用配置，存于 MkvUtils.commonConfig。
 */
data class ConfigBean(
    var adConfig: AdConfig? = null,
    var commonConfig: CommonConfig? = null,
) : Parcelable {

    /**
     * Ad ids are empty when a slot is off; duration is the free hours a reward gives.
     */
    data class AdConfig(
        var appid: String? = null,
        var splash: String = "", // 开屏广告位
        var interstitial: String = "", // 插屏广告位
        var player: String = "", // 播放器激励广告位
        var homePageEnable: Int = 0, // 1 表示首页弹出插屏
        var copywriting: String? = null, // 播放器广告文案
        var duration: Int = 0, // 激励后免广告时长（小时）
    )

    /**
     * share may hold the literal "${code}", replaced by the user's invitation code.
     */
    data class CommonConfig(
        var share: String = "", // 分享文案
        var website: String = "", // 官网地址
    )

    override fun describeContents(): Int = 0

    /**
     * Each nested config is preceded by a 0/1 flag, since either may be null.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            val ad = adConfig
            if (ad == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeString(ad.appid)
                writeString(ad.splash)
                writeString(ad.interstitial)
                writeString(ad.player)
                writeInt(ad.homePageEnable)
                writeString(ad.copywriting)
                writeInt(ad.duration)
            }
            val common = commonConfig
            if (common == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeString(common.share)
                writeString(common.website)
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ConfigBean> = object : Parcelable.Creator<ConfigBean> {
            override fun createFromParcel(parcel: Parcel): ConfigBean = ConfigBean(
                if (parcel.readInt() == 0) null else AdConfig(
                    parcel.readString(),
                    parcel.readString() ?: "",
                    parcel.readString() ?: "",
                    parcel.readString() ?: "",
                    parcel.readInt(),
                    parcel.readString(),
                    parcel.readInt()
                ),
                if (parcel.readInt() == 0) null else CommonConfig(
                    parcel.readString() ?: "",
                    parcel.readString() ?: ""
                )
            )

            override fun newArray(size: Int): Array<ConfigBean?> = arrayOfNulls(size)
        }
    }
}
