/*
 * Makes the upgrade answer Parcelable so it can travel in a Bundle. The four fields are written in
 * declaration order and read back in that same order.
 */
package com.quaranex.max.entity.response

import android.os.Parcel
import android.os.Parcelable

/** 升级信息：versionCode 大于本机时提示更新 */
data class UpgradeBean(
    var versionCode: Int = 0,
    var versionName: String = "",
    var content: String = "", // 更新说明
    var url: String = "",
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(versionCode)
        dest.writeString(versionName)
        dest.writeString(content)
        dest.writeString(url)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UpgradeBean> = object : Parcelable.Creator<UpgradeBean> {
            // A null string read back becomes an empty one, which keeps the non-null fields valid.
            override fun createFromParcel(parcel: Parcel): UpgradeBean = UpgradeBean(
                parcel.readInt(),
                parcel.readString() ?: "",
                parcel.readString() ?: "",
                parcel.readString() ?: ""
            )

            override fun newArray(size: Int): Array<UpgradeBean?> = arrayOfNulls(size)
        }
    }
}
