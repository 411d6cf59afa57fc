/*
 * Reified extensions on JSONArray that pass the type argument to its Java conversion methods. to
 * and toList pass the erased class, while into passes a full generic type.
 */
package com.alibaba.fastjson2

inline fun <reified T> com.alibaba.fastjson2.JSONArray.to(): T =
    to(T::class.java)

/**
 * 获取指定索引 [index] 的元素并将其转换为 [T] 类型的值。
 */
inline fun <reified T> com.alibaba.fastjson2.JSONArray.to(index: Int, vararg features: JSONReader.Feature): T =
    getObject(index, T::class.java, *features)

inline fun <reified T> com.alibaba.fastjson2.JSONArray.toList(vararg features: JSONReader.Feature): List<T> =
    toList(T::class.java, *features)

inline fun <reified T> com.alibaba.fastjson2.JSONArray.into(): T {
    // An anonymous TypeReference subclass keeps type arguments such as List<Foo>, which
    // T::class.java would erase.
    return this.to<T>(object : TypeReference<T>() {}.type)
}

inline fun <reified T> com.alibaba.fastjson2.JSONArray.into(index: Int, vararg features: JSONReader.Feature): T {
    return this.getObject(index, object : TypeReference<T>() {}.type, *features)
}
