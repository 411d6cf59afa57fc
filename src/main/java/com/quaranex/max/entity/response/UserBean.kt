/*
 * Packs the login answer, the token plus the nested user, into a Parcel. User is not Parcelable,
 * so its fields are written inline after the token. The reader rebuilds User in the same order, so
 * a new field must go in at the same position on both sides.
 */
package com.quaranex.max.entity.response

import android.os.Parcel
import android.os.Parcelable

/** 登录用户；token 随每个请求放在 `token` 请求头中 */
data class UserBean(
    var token: String = "",
    var user: User = User(),
) : Parcelable {

    /** freeDuration of -1 marks a lifetime member. */
    data class User(
        var id: Int = 0,
        var username: String = "",
        var nickName: String = "",
        var invitationCode: String? = null, // 邀请码
        var userPortrait: String? = null, // 头像相对地址
        var vipLevel: String = "", // 会员等级
        var freeDuration: Int = 0, // 免广告时长（小时）
    )

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeString(token)
            writeInt(user.id)
            writeString(user.username)
            writeString(user.nickName)
            // invitationCode and userPortrait are nullable and pass through as null; the other
            // strings are non-null and become empty if null is read back.
            writeString(user.invitationCode)
            writeString(user.userPortrait)
            writeString(user.vipLevel)
            writeInt(user.freeDuration)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UserBean> = object : Parcelable.Creator<UserBean> {
            override fun createFromParcel(parcel: Parcel): UserBean = UserBean(
                parcel.readString() ?: "",
                User(
                    parcel.readInt(),
                    parcel.readString() ?: "",
                    parcel.readString() ?: "",
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString() ?: "",
                    parcel.readInt()
                )
            )

            override fun newArray(size: Int): Array<UserBean?> = arrayOfNulls(size)
        }
    }
}
