/*
 * Serves both as a Room table row and as a Parcelable, so an announcement can travel in a Bundle.
 * writeToParcel and CREATOR must keep the same field order and types, because a Parcel stores
 * values without names. If one side changes and the other does not, every later field is read from
 * the wrong place.
 */
package com.quaranex.max.entity.response

import android.os.Parcel
import android.os.Parcelable
import androidx.room.Entity
import androidx.room.PrimaryKey

/** 公告，存入 `announcement` 表；时间为秒级时间戳 */
@Entity(tableName = "announcement")
data class AnnouncementBean(
    @PrimaryKey(autoGenerate = true) var id: Int = 0,
    var authorId: Int = 0,
    var commentCount: Int = 0,
    var content: String? = null,
    var createdAt: Long = 0L,
    var likeCount: Int = 0,
    var isTop: Int = 0, // 是否置顶
    var sort: Int = 0,
    var state: Int = 0,
    var title: String? = null,
    var updatedAt: Long = 0L,
    var viewCount: Int = 0,
    var unread: Int = 1, // 是否未读
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeInt(id)
            writeInt(authorId)
            writeInt(commentCount)
            // content and title may be null; writeString accepts null and readString returns it,
            // so both stay null after the round trip.
            writeString(content)
            writeLong(createdAt)
            writeInt(likeCount)
            writeInt(isTop)
            writeInt(sort)
            writeInt(state)
            writeString(title)
            writeLong(updatedAt)
            writeInt(viewCount)
            writeInt(unread)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AnnouncementBean> = object : Parcelable.Creator<AnnouncementBean> {
            override fun createFromParcel(parcel: Parcel): AnnouncementBean = AnnouncementBean(
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString(),
                parcel.readLong(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString(),
                parcel.readLong(),
                parcel.readInt(),
                parcel.readInt()
            )

            override fun newArray(size: Int): Array<AnnouncementBean?> = arrayOfNulls(size)
        }
    }
}
