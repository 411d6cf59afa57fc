// Stand-in for MMKV (com.tencent.mmkv), whose native library can't load on the JVM: a key-value
// store kept in SharedPreferences. Sets and Parcelables are marshalled through a Parcel and stored
// as base64; encoding a null Parcelable removes the key.
package com.tencent.mmkv

import android.content.Context
import android.content.SharedPreferences
import android.os.Parcel
import android.os.Parcelable
import android.util.Base64

class MMKV private constructor(private val id: String) {
    /** Looked up on each use, so a store follows the context of the latest [initialize]. */
    private val prefs: SharedPreferences
        get() = checkNotNull(context) { "MMKV is not initialized" }.getSharedPreferences(id, Context.MODE_PRIVATE)

    fun encode(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()

    fun encode(key: String, value: Int) = prefs.edit().putInt(key, value).apply()

    fun encode(key: String, value: Long) = prefs.edit().putLong(key, value).apply()

    fun encode(key: String, value: Set<String>?) = put(key, value) { writeStringList(it.toList()) }

    fun encode(key: String, value: Parcelable?) = put(key, value) { it.writeToParcel(this, 0) }

    fun decodeBool(key: String, defaultValue: Boolean) = prefs.getBoolean(key, defaultValue)

    fun decodeInt(key: String, defaultValue: Int) = prefs.getInt(key, defaultValue)

    fun decodeLong(key: String, defaultValue: Long) = prefs.getLong(key, defaultValue)

    /** The saved strings, in their saved order, in a new set of [cls]. */
    fun decodeStringSet(key: String, defaultValue: Set<String>?, cls: Class<out Set<*>>): Set<String>? =
        get(key) { parcel ->
            @Suppress("UNCHECKED_CAST")
            (cls.getDeclaredConstructor().newInstance() as MutableSet<String>)
                .apply { addAll(parcel.createStringArrayList()!!) }
        } ?: defaultValue

    fun <T : Parcelable> decodeParcelable(key: String, tClass: Class<T>): T? = decodeParcelable(key, tClass, null)

    fun <T : Parcelable> decodeParcelable(key: String, tClass: Class<T>, defaultValue: T?): T? =
        get(key) { parcel ->
            @Suppress("UNCHECKED_CAST")
            (tClass.getField("CREATOR").get(null) as Parcelable.Creator<T>).createFromParcel(parcel)
        } ?: defaultValue

    private fun <V> put(key: String, value: V?, write: Parcel.(V) -> Unit) {
        if (value == null) return prefs.edit().remove(key).apply()
        val parcel = Parcel.obtain()
        try {
            parcel.write(value)
            prefs.edit().putString(key, Base64.encodeToString(parcel.marshall(), Base64.NO_WRAP)).apply()
        } finally {
            parcel.recycle()
        }
    }

    private fun <V> get(key: String, read: (Parcel) -> V): V? {
        val bytes = Base64.decode(prefs.getString(key, null) ?: return null, Base64.NO_WRAP)
        val parcel = Parcel.obtain()
        try {
            parcel.unmarshall(bytes, 0, bytes.size)
            parcel.setDataPosition(0)
            return read(parcel)
        } finally {
            parcel.recycle()
        }
    }

    companion object {
        private var context: Context? = null

        @JvmStatic
        fun initialize(context: Context) {
            this.context = context.applicationContext ?: context
        }

        @JvmStatic
        fun defaultMMKV() = MMKV("mmkv.default")
    }
}
