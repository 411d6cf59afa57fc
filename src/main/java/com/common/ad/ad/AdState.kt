/*
 * An immutable holder for a flag, a numeric code, a message and an arbitrary payload.
 */
package com.common.ad.ad

data class AdState(
    val isInt: Boolean = false,
    val code: Int = 0,
    val msg: String? = "",
    val objects: Any? = null
)
