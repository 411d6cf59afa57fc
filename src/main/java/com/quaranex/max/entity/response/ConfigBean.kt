/*
 * Carries the server's ad settings and common settings, either of which may be absent, and
 * flattens both into a Parcel so the pair can travel in a Bundle. The nested classes are not
 * Parcelable themselves. The outer class therefore writes their fields inline, and CREATOR reads
 * them back in the same order.
 */
package com.quaranex.max.entity.response

import android.os.Parcel
import android.os.Parcelable

/** 应用配置，存于 MkvUtils.commonConfig */
data class ConfigBean(
    var adConfig: AdConfig? = null,
    var commonConfig: CommonConfig? = null,
) : Parcelable {

    /** Ad ids are empty when a slot is off. */
    data class AdConfig(
        var appid: String? = null,
        var splash: String = "", // 开屏广告位
        var interstitial: String = "", // 插屏广告位
        var player: String = "", // 播放器激励广告位
        var homePageEnable: Int = 0, // 1 表示首页弹出插屏
        var copywriting: String? = null, // 播放器广告文案
        var duration: Int = 0, // 激励后免广告时长（小时）
    )

    /** share may hold "${code}", replaced by the user's invitation code. */
    data class CommonConfig(
        var share: String = "", // 分享文案
        var website: String = "", // 官网地址
    )

    override fun describeContents(): Int = 0

    /** Each nested config is preceded by a 0/1 flag, since either may be null. */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            // Example: with no ad config but a common config present, the parcel holds 0, then 1,
            // then share and website. The reader sees 0 and skips AdConfig, then reads the 1 and
            // both strings.
            writeInt(if (adConfig == null) 0 else 1)
            adConfig?.let {
                writeString(it.appid)
                writeString(it.splash)
                writeString(it.interstitial)
                writeString(it.player)
                writeInt(it.homePageEnable)
                writeString(it.copywriting)
                writeInt(it.duration)
            }
            writeInt(if (commonConfig == null) 0 else 1)
            commonConfig?.let {
                writeString(it.share)
                writeString(it.website)
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ConfigBean> = object : Parcelable.Creator<ConfigBean> {
            // Kotlin evaluates constructor arguments left to right, so these reads follow the
            // write order; each non-null string falls back to an empty string if null is read.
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
