/*
 * Holds the danmaku display settings and makes them Parcelable by hand. writeToParcel writes the
 * four fields in a fixed order, and Creator.createFromParcel reads them back in that same order,
 * so the two must change together.
 */
package com.quaranex.max.entity.config

import android.os.Parcel
import android.os.Parcelable

data class DanmakuConfig(
    var isOpen: Boolean = true,
    var textSize: Float = 36f,
    var textLineCount: Int = 4,
    var textArgb: Int = 255,
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The flag is stored as the int 1 or 0, and the reader treats any nonzero int as true.
        dest.writeInt(if (isOpen) 1 else 0)
        dest.writeFloat(textSize)
        dest.writeInt(textLineCount)
        dest.writeInt(textArgb)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DanmakuConfig> = Creator()
    }

    class Creator : Parcelable.Creator<DanmakuConfig> {
        override fun createFromParcel(parcel: Parcel): DanmakuConfig {
            return DanmakuConfig(
                isOpen = parcel.readInt()!=0,
                textSize = parcel.readFloat(),
                textLineCount = parcel.readInt(),
                textArgb = parcel.readInt()

            )
        }

        override fun newArray(size: Int): Array<DanmakuConfig?> {
            return arrayOfNulls(size)
        }
    }

}
