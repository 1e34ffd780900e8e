/*
 * Formats the current system time and parses date strings for the rest of the library. Each time
 * getter reads the clock through getTimeStamp, builds a new SimpleDateFormat with the device's
 * default locale, and formats that instant. No formatter is shared between calls or threads.
 * stringToDate builds on stringToMillis, which reports a parse failure as -1 rather than throwing.
 * getMonthOfDay is pure calendar arithmetic and never reads the clock.
 */
package com.obsavel.libgeneral

import com.obsavel.libgeneral.log.EnBaseLogSwitch
import com.obsavel.libgeneral.log.LogCategory
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * @Description 时间、日期 相关
 *
 * @Note
 * DATE_FORMAT的大写与小写    HH 与 hh 代表不同的时间格式
 * 大写代表24小时制，小写代表12小时制。  例如：对于17:17:57，小写返回的时间会是5:17:57，大写返回就是17:17:57
 */
object EnToolDate : EnBaseLogSwitch() {

    override fun giveLogCategory(): LogCategory {
        return LogCategory.LC_TOOL_DATE
    }

    /**
     * 获取系统时间戳
     */
    fun getTimeStamp(): Long {
        return System.currentTimeMillis()
    }

    /**
     * 返回yyyy-MM-dd
     */
    @get:JvmName("getSDFTimeYMd")
    val sdfTimeYMd: String
        get() {
            val date = Date(getTimeStamp())
            // The formatter also uses the default time zone, so the same instant can give a
            // different day on devices set to different zones.
            val format = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            return format.format(date)
        }

    /**
     * 返回yyyy-MM-dd HH:mm
     */
    @get:JvmName("getSDFTimeYMdHm")
    val sdfTimeYMdHm: String
        get() {
            val date = Date(getTimeStamp())
            val format = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
            return format.format(date)
        }

    /**
     * 返回yyyy-MM-dd HH:mm:ss
     */
    @get:JvmName("getSDFTimeYMdHms")
    val sdfTimeYMdHms: String
        get() {
            val date = Date(getTimeStamp())
            val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
            return format.format(date)
        }

    /**
     * 得到可读时间
     */
    val strToTime: String
        get() {
            // The CJK characters are not pattern letters, so they are copied into the output as
            // literal separators between the numeric fields.
            val sdr = SimpleDateFormat("yyyy年MM月dd日 HH时mm分ss秒", Locale.getDefault())
            val date = Date(getTimeStamp())
            return sdr.format(date)
        }

    /**
     * 将数字字符串转换为可读时间
     */
    fun getStrToTime(str: String): String {
        val sdr = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        // str must hold epoch milliseconds as decimal digits. toLong throws NumberFormatException
        // for anything else, and this method does not catch it.
        val date = Date(str.toLong())
        return sdr.format(date)
    }

    /**
     * 将字符串转为日期
     */
    fun stringToDate(time: String, pattern: String): Date {
        // A failed parse arrives here as -1, which becomes the instant one millisecond before the
        // epoch rather than an error.
        return Date(stringToMillis(time, pattern))
    }

    /**
     * 将字符串转为毫秒值
     */
    fun stringToMillis(time: String, pattern: String): Long {
        try {
            val sdf = SimpleDateFormat(pattern, Locale.getDefault())
            // parse reads from the start of the string and ignores any trailing text after a full
            // match. A null result is also mapped to -1.
            return sdf.parse(time)?.time ?: -1
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        // Reached only after a ParseException. Other exceptions, such as IllegalArgumentException
        // from an invalid pattern in the constructor, propagate to the caller.
        return -1
    }

    /**
     * 获取年
     */
    val year: String
        get() {
            val date = Date(getTimeStamp())
            val format = SimpleDateFormat("yyyy", Locale.getDefault())
            return format.format(date)
        }

    /**
     * 获取月
     */
    val month: String
        get() {
            val date = Date(getTimeStamp())
            val format = SimpleDateFormat("MM", Locale.getDefault())
            return format.format(date)
        }

    /**
     * 获取日
     */
    val day: String
        get() {
            val date = Date(getTimeStamp())
            val format = SimpleDateFormat("dd", Locale.getDefault())
            return format.format(date)
        }

    /**
     * 获取时
     */
    val hour: String
        get() {
            val date = Date(getTimeStamp())
            val format = SimpleDateFormat("HH", Locale.getDefault())
            // HH yields 00 to 23, always two digits.
            return format.format(date)
        }

    /**
     * 获取分
     */
    val minute: String
        get() {
            val date = Date(getTimeStamp())
            val format = SimpleDateFormat("mm", Locale.getDefault())
            return format.format(date)
        }

    /**
     * 获取秒
     */
    val second: String
        get() {
            val date = Date(getTimeStamp())
            val format = SimpleDateFormat("ss", Locale.getDefault())
            return format.format(date)
        }

    /**
     * 返回HH:mm  (24小时制＋分)
     */
    @get:JvmName("getSDFTimeHm")
    val sdfTimeHm: String
        get() {
            val date = Date(getTimeStamp())
            val format = SimpleDateFormat("HH:mm", Locale.getDefault())
            return format.format(date)
        }

    /**
     * 返回h:mm a   (12小时制＋分＋AM or PM)
     */
    @get:JvmName("getSDFTimeHmA")
    val sdfTimeHmA: String
        get() {
            val date = Date(getTimeStamp())
            // h runs from 1 to 12 without padding, and a appends the locale's AM/PM marker, so
            // 17:05 shows as 5:05 PM in an English locale.
            val format = SimpleDateFormat("h:mm a", Locale.getDefault())
            return format.format(date)
        }

    /**
     * 返回HH:mm:ss  (24小时制＋分＋秒)
     */
    @get:JvmName("getSDFTimeHms")
    val sdfTimeHms: String
        get() {
            val date = Date(getTimeStamp())
            val format = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
            return format.format(date)
        }


    /**
     * 得到某一个年份月份中的天数（闰年2月29天，平年2月28天）
     */
    fun getMonthOfDay(year: Int, month: Int): Int {
        var day: Int = 0
        var isLeap: Boolean = false
        // Gregorian leap rule: divisible by 4 but not by 100, or divisible by 400. For example,
        // 1996 passes the first test, 1900 fails both and gets 28, and 2000 passes the second.
        if (year % 4 == 0 && year % 100 != 0 || year % 400 == 0) {
            isLeap = true
        }
        var intbLeap: Int = if (isLeap) 29 else 28
        // month is 1-based, so 2 is February, and the year affects only that month.
        when (month) {
            1 -> day = 31
            2 -> day = intbLeap
            3 -> day = 31
            4 -> day = 30
            5 -> day = 31
            6 -> day = 30
            7 -> day = 31
            8 -> day = 31
            9 -> day = 30
            10 -> day = 31
            11 -> day = 30
            12 -> day = 31
            else -> day = 0 //如果月份不在1~12中，则默认为0天
        }
        return day
    }
}
