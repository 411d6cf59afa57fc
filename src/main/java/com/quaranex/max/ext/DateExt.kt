/*
 * Turns epoch timestamps and durations into display strings: formatted dates, remaining days and
 * compact Chinese day/hour/minute/second text.
 */
package com.quaranex.max.ext

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

// 预定义常用日期格式
const val DEFAULT_DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss"
const val DEFAULT_DATE_PATTERN = "yyyy-MM-dd"
const val DEFAULT_TIME_PATTERN = "HH:mm:ss"
const val NO_MILLISECOND_TIME = "yyyy-MM-dd HH:mm"

/**
 * 秒级时间戳转日期字符串
 * @receiver 秒级时间戳
 * @param pattern 日期格式模板，默认 yyyy-MM-dd HH:mm:ss
 * @return 格式化后的时间字符串，null 则返回空字符串
 */
fun Long?.toDateString(pattern: String = DEFAULT_DATE_TIME_PATTERN): String {
    // Formatting uses the device default locale and time zone.
    return this?.let {
        SimpleDateFormat(pattern, Locale.getDefault()).format(Date(it * 1000)) // 秒转毫秒
    } ?: ""
}

/**
 * 获取距离当前时间的剩余天数
 * @return 剩余天数（整数不带小数点，否则保留1位小数；已过期或 null 返回 "0"）
 */
fun Long?.getRemainingDays(): String {
    if (this == null) return "0"

    // 小于 13 位视为秒级时间戳，转换为毫秒
    val future = if (this < 1_000_000_000_000L) this * 1000 else this

    // E.g. 36 hours left gives 1.5 days and "1.5", while exactly 48 hours gives "2".
    val diff = future - System.currentTimeMillis()
    if(diff<=0)return "0"
    val days = (diff / (1000.0 * 60 * 60 * 24))

    // 输出时，如果是整数则不带小数点，否则保留1位
    return if (days % 1 == 0.0) {
        days.toInt().toString()
    } else {
        // Rounds to one decimal, so 1.96 days prints as "2.0", and the decimal separator follows
        // the default locale.
        java.lang.String.format(Locale.getDefault(), "%.1f", days)
    }
}


/**
 * Formats a millisecond duration with its two largest units, e.g. 90061000 ms is 25 hours, giving
 * "1天1小时"; minutes are dropped once days appear.
 */
fun formatTimeCompact(millis: Long): String {
    if (millis <= 0L) return "0"

    val seconds = millis / 1000
    val minutes = seconds / 60
    val hours = minutes / 60
    val days = hours / 24

    return if (days > 0) {
        val remainHours = hours % 24
        if (remainHours > 0) {
            "${days}天${remainHours}小时"   // 天 + 小时
        } else {
            "${days}天"                     // 仅天
        }
    } else if (hours > 0) {
        "${hours}小时${(minutes % 60)}分钟"   // 时 + 分
    } else if (minutes > 0) {
        "${minutes}分钟${(seconds % 60)}秒"   // 分 + 秒
    } else {
        "${seconds}秒"                         // 仅秒
    }
}
