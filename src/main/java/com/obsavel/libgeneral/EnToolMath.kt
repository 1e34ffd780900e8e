/*
 * Groups stateless numeric and string helpers: decimal rounding, random integers, regex checks on
 * number and identifier strings, and an in-place bubble sort. None of them keeps state between
 * calls. The random helpers draw from Math.random, and getRandomLessMaxArray simply repeats
 * getRandomLessMax count times.
 */
package com.obsavel.libgeneral

import com.obsavel.libgeneral.log.EnBaseLogSwitch
import com.obsavel.libgeneral.log.LogCategory
import java.math.BigDecimal
import java.util.regex.Pattern

/**
 * @Description 存储一些数据等操作的方法
 */
object EnToolMath : EnBaseLogSwitch() {

    override fun giveLogCategory(): LogCategory {
        return LogCategory.LC_TOOL_JSON
    }

    /**
     * ----------------------------------------------------------------
     * 对小数点位数四舍五入
     * ----------------------------------------------------------------
     */

    /**
     * 四舍五入double
     */
    fun roundDouble(value: Double, scale: Int): Double {
        // BigDecimal(Double) keeps the exact binary value. So 2.675, stored as slightly less than
        // that, rounds to 2.67 at scale 2, while an exactly representable half such as 0.125
        // rounds up to 0.13.
        var bd = BigDecimal(value)
        bd = bd.setScale(scale, BigDecimal.ROUND_HALF_UP)
        return bd.toDouble()
    }

    /**
     * ----------------------------------------------------------------
     * 生成随机数
     *
     * ----------------------------------------------------------------
     */

    /**
     * 获取随机数
     *
     * @param max 要小于的值（不取等）
     */
    fun getRandomLessMax(max: Int): Int {
        val r = Math.random()
        // Math.random lies in [0, 1), so for max 10 the product lies in [0, 10) and truncation
        // gives 0 to 9. A max of 0 always gives 0.
        return (r * max).toInt()
    }

    /**
     * 获取随机数数组
     */
    fun getRandomLessMaxArray(max: Int, count: Int): IntArray {
        // A negative count makes IntArray throw NegativeArraySizeException. A count of 0 returns
        // an empty array.
        val array = IntArray(count)
        for (i in 0 until count) {
            array[i] = getRandomLessMax(max)
        }
        return array
    }

    /**
     * ----------------------------------------------------------------
     * 验证数字、字符串
     *
     * ----------------------------------------------------------------
     */

    fun isNumber(value: String): Boolean {
        // Accepted forms: a number with a nonzero leading digit and optional fraction, such as
        // -12.5; 0 followed by a fraction ending in a nonzero digit, such as 0.05; a lone 0; or 0.
        // followed by any digits, such as 0.50. A leading zero before other digits, as in 007,
        // fails every branch.
        return value.matches("^(-?[1-9]\\d*\\.?\\d*)|(-?0\\.\\d*[1-9])|(-?[0])|(-?[0]\\.\\d*)$".toRegex())//从头开始匹配在负号或者是数字1-9，从头结束也得是数字否则匹配不上
    }

    fun isInteger(value: String): Boolean {
        return value.matches("^-?\\d*$".toRegex())
    }

    @Suppress("UNUSED_ANONYMOUS_PARAMETER", "RegExpRedundantEscape")
    fun isNumberAndBottomLine(str: String): Boolean
    {
        var regex: String? = "[0-9_]+"
        var p = Pattern.compile(regex)
        var m = p.matcher(str)
        // matches requires the whole string to be one or more digits or underscores, so an empty
        // string returns false.
        return m.matches()
    }

    /**
     * 只能为26字母或数字或下划线组成。正则表达式
     */
    @Suppress("RegExpRedundantEscape")
    fun isNumberAndWordAndBottomLine(str: String): Boolean
    {
        // Accepts only ASCII letters, digits and underscore, with at least one character.
        var p = Pattern.compile("^([a-z]|[A-Z]|[0-9]|_)+$")
        var m = p.matcher(str)
        return m.matches()
    }

    /**
     * ----------------------------------------------------------------
     * 冒泡排序
     * 冒泡排序, 思路很简单, 就是把最大的数移到数组末尾就完成了一次排序
     * ----------------------------------------------------------------
     */
    fun bubbleSort(array: IntArray) {
        // After pass i, the largest i+1 values sit in their final places at the end, so the inner
        // loop stops before them. For example, [3, 1, 2] becomes [1, 2, 3] in the first pass.
        // Arrays of size 0 or 1 give an empty range and are left unchanged.
        for (i in 0 until array.size - 1) {
            for (j in 0 until array.size - 1 - i) {
                if (array[j] > array[j + 1]) {
                    val temp = array[j]
                    array[j] = array[j + 1]
                    array[j + 1] = temp
                }
            }
        }
    }
}
