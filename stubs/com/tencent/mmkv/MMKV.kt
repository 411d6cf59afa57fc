// Stand-in for MMKV, whose native library can't load on the JVM: a store in SharedPreferences,
// sets and Parcelables marshalled through a Parcel as base64.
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

    /**
     * The encode methods return Unit here, whereas the library's encode methods return a Boolean.
     */
    fun encode(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()

    fun encode(key: String, value: Int) = prefs.edit().putInt(key, value).apply()

    fun encode(key: String, value: Long) = prefs.edit().putLong(key, value).apply()

    fun encode(key: String, value: Set<String>?) = put(key, value) { writeStringList(it.toList()) }

    fun encode(key: String, value: Parcelable?) = put(key, value) { it.writeToParcel(this, 0) }

    fun decodeBool(key: String, defaultValue: Boolean) = prefs.getBoolean(key, defaultValue)

    fun decodeInt(key: String, defaultValue: Int) = prefs.getInt(key, defaultValue)

    fun decodeLong(key: String, defaultValue: Long) = prefs.getLong(key, defaultValue)

    /** The saved strings, in their saved order. */
    fun decodeStringSet(key: String, defaultValue: Set<String>?, cls: Class<out Set<*>>): Set<String>? =
        get(key) { LinkedHashSet(createStringArrayList()!!) } ?: defaultValue

    @Suppress("UNCHECKED_CAST")
    fun <T : Parcelable> decodeParcelable(key: String, tClass: Class<T>, defaultValue: T? = null): T? =
        get(key) { (tClass.getField("CREATOR").get(null) as Parcelable.Creator<T>).createFromParcel(this) } ?: defaultValue

    private fun <V> put(key: String, value: V?, write: Parcel.(V) -> Unit) {
        if (value == null) return prefs.edit().remove(key).apply()
        prefs.edit().putString(key, parcel { write(value); Base64.encodeToString(marshall(), Base64.NO_WRAP) }).apply()
    }

    private fun <V> get(key: String, read: Parcel.() -> V): V? {
        val bytes = Base64.decode(prefs.getString(key, null) ?: return null, Base64.NO_WRAP)
        return parcel {
            unmarshall(bytes, 0, bytes.size)
            setDataPosition(0)
            read()
        }
    }

    private fun <R> parcel(block: Parcel.() -> R): R {
        val parcel = Parcel.obtain()
        try {
            return parcel.block()
        } finally {
            parcel.recycle()
        }
    }

    companion object {
        private var context: Context? = null

        @JvmStatic
        fun initialize(context: Context) {
            // This returns Unit, whereas the library's initialize returns its root directory.
            this.context = context.applicationContext ?: context
        }

        /**
         * This succeeds even before initialize is called, and the IllegalStateException only comes
         * on the first read or write, whereas the library throws it already here.
         */
        @JvmStatic
        fun defaultMMKV() = MMKV("mmkv.default")
    }
}
