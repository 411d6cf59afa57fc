/*
 * Holds video search filters and paging settings, and flattens them into an Android Parcel so they
 * can be sent as a Parcelable. writeToParcel writes the six strings, then a flag-prefixed typeId,
 * then pageNum and pageSize. createFromParcel reads them back in exactly that order, so the two
 * sequences must be changed together.
 */
package com.quaranex.max.entity.request

import android.os.Parcel
import android.os.Parcelable

data class VideoRequest(
        var keyword: String? = null, // 搜索关键字
        var area: String? = null, // 搜索范围（地区）
        var classify: String? = null, // 影视分类
        var year: String? = null, // 年份
        var sortBy: String? = null, // 排序方式
        var captcha: String? = null, // 验证码
        var typeId: Int? = null, // 影视类型id
        var pageNum: Int = 1, // 页码（默认1）
        var pageSize: Int = 40 // 每页条数（默认40）
) : Parcelable {
    companion object {
        /**
         * Exposes CREATOR as a static field, which the Parcelable machinery looks up by name.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<VideoRequest> = object : Parcelable.Creator<VideoRequest> {
            // Constructor arguments are evaluated left to right, so the flag is read before
            // typeId, and pageNum and pageSize are read after it. For example, typeId 5 arrives as
            // 1 then 5, while a null typeId arrives as 0 alone.
            override fun createFromParcel(parcel: Parcel): VideoRequest = VideoRequest(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    // a leading 0 marks a missing typeId
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt()
            )

            override fun newArray(size: Int): Array<VideoRequest?> = arrayOfNulls(size)
        }
    }


    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeString(keyword)
            writeString(area)
            writeString(classify)
            writeString(year)
            writeString(sortBy)
            writeString(captcha)
            // The property is copied to a local because a mutable property cannot be smart-cast;
            // the code then writes flag 1 plus the value, or flag 0 alone.
            val currentTypeId = typeId
            if (currentTypeId == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(currentTypeId)
            }
            writeInt(pageNum)
            writeInt(pageSize)
        }
    }
}
