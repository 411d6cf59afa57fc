/*
 * Reified extensions on JSONObject that convert the whole object, or the value under a key, to T.
 * to uses the erased class, while into uses an anonymous TypeReference so that generic type
 * arguments are kept.
 */
package com.alibaba.fastjson2

inline fun <reified T> com.alibaba.fastjson2.JSONObject.to(key: String, vararg features: JSONReader.Feature): T =
    getObject(key, T::class.java, *features)

/**
 * 将当前对象转换为 [T] 类型的值。
 */
inline fun <reified T> com.alibaba.fastjson2.JSONObject.to(vararg features: JSONReader.Feature): T =
    to(T::class.java, *features)

inline fun <reified T> com.alibaba.fastjson2.JSONObject.into(key: String, vararg features: JSONReader.Feature): T {
    return this.getObject(key, object : TypeReference<T>() {}.type, *features)
}

inline fun <reified T> com.alibaba.fastjson2.JSONObject.into(vararg features: JSONReader.Feature): T {
    return this.to(object : TypeReference<T>() {}.type, *features)
}
