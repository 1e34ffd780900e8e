/*
 * Collects stateless string helpers: stripping NUL characters, whitespace or punctuation, matching
 * a value against an array, joining arrays, counting token occurrences, hex-encoding bytes and
 * rendering byte counts with units. Each method works only on its own arguments, so calls can come
 * in any order and share no state. The object only supplies its log category to the inherited
 * logging switch.
 */
package com.obsavel.libgeneral

import android.text.TextUtils
import com.obsavel.libgeneral.log.EnBaseLogSwitch
import com.obsavel.libgeneral.log.LogCategory
import java.util.regex.Pattern
import java.util.regex.PatternSyntaxException

/**
 * @filename : EnToolString
 * @description : 描述 字符串处理工具类
 */
object EnToolString : EnBaseLogSwitch() {

    /**
     * @return
     * 对应的日志打印使用的TAG
     */
    override fun giveLogCategory(): LogCategory {
        return LogCategory.LC_TOOL_STRING
    }

    /**
     * 移除所有的空字符
     *
     * @param value
     * @return
     */
    fun removeAllMinEmptyChar(value: String): String {
        // Empty input is returned unchanged, which skips allocating the builder.
        if (TextUtils.isEmpty(value)) {
            return value
        }
        val sb = StringBuilder(value.length)
        for (i in value.indices) {
            if (value[i].toInt() != 0) {
                sb.append(value[i])
            }
        }
        return sb.toString()
    }

    /**
     * 判断字符串是否为空或空字符
     *
     * @param input
     * @return
     */
    fun isSpace(input: String?): Boolean {
        // Null, empty and whitespace-only input all return true, e.g. "\t \n" is true, while " a"
        // returns false at the first non-whitespace character.
        input ?: return true
        for (char in input) {
            if (!Character.isWhitespace(char)) {
                return false
            }
        }
        return true
    }

    /**
     * 过滤字符串
     *
     * @param str 待过滤字符串
     * @return 结果
     */
    @Throws(PatternSyntaxException::class)
    fun filter(str: String): String {
        // The character class holds ASCII and full-width punctuation, but not the ASCII hyphen,
        // underscore, double quote or backslash, so "a-b_c!" becomes "a-b_c".
        val regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]"
        val pattern = Pattern.compile(regEx)
        val matcher = pattern.matcher(str)
        val ret = matcher.replaceAll("")
        // Trimming runs after removal, so spaces left at either end once symbols are gone are
        // dropped too.
        return ret.trim()
    }

    /**
     * 此字符串是否属于字符串数组
     *
     * @param array
     * @param value
     * @return
     */
    fun belongToArray(array: Array<String>?, value: String?): Boolean {
        if (array == null || value == null) {
            return false
        }
        for (s in array) {
            // Only the value is trimmed and array entries are compared as they are, so an entry "
            // a" never matches; the trim drops every character up to U+0020, control characters
            // included.
            if (s == value.trim { it <= ' ' }) {
                return true
            }
        }
        return false
    }

    /**
     * 此字符串是否属于字符串数组，不区分大小写
     *
     * @param array 字符串数组
     * @param value 字符串
     * @return true是 false否
     */
    fun belongToIgnoreCase(array: Array<String>?, value: String?): Boolean {
        if (array == null || value == null) {
            return false
        }
        for (s in array) {
            // Same rule as belongToArray, except that case is ignored, e.g. "ABC" matches the
            // value " abc".
            if (s.equals(value.trim { it <= ' ' }, ignoreCase = true)) {
                return true
            }
        }
        return false
    }

    /**
     * 连接String类型数组
     *
     * @param first returns 结果
     * @param rest  其他字符串数组
     * @return
     */
    fun concatAll(first: Array<String>, vararg rest: Array<String>): Array<String> {
        var totalLength = first.size
        for (array in rest) {
            totalLength += array.size
        }
        // copyOf pads the tail with nulls up to totalLength, and the loop below fills every padded
        // slot.
        val result = first.copyOf(totalLength) as Array<String>
        var offset = first.size
        for (array in rest) {
            // The offset grows by each array's size, e.g. a first array of size 2 and rest sizes 3
            // and 1 fill slots 2 to 4 and then slot 5.
            System.arraycopy(array, 0, result, offset, array.size)
            offset += array.size
        }
        return result
    }

    /**
     * 获取相同字符串数量
     * @param value 字符串
     * @param token 待比较字符串
     * @return 数量
     */
    fun getTokenCount(value: String?, token: String): Int {
        var count = 0
        // A null or empty value gives 0.
        if (value != null && value.isNotEmpty()) {
            // A literal split yields one more piece than there are matches, keeping empty pieces,
            // e.g. "a,b,," with "," gives 4 pieces and so a count of 3.
            val resColumn = value.split(token)
            if (resColumn.isNotEmpty()) {
                count = resColumn.size - 1
            }
        }
        return count
    }

    /**
     * 去除多余的符号
     * @param msg 合成的信息串
     * @return 结果
     */
    fun replaceBlank(msg: String?): String? {
        if (msg != null) {
            // Only tabs, CR and LF are removed, and inner spaces survive, e.g. "a\tb c\n" becomes
            // "ab c".
            val limit = "[\t\r\n]"
            val p = Pattern.compile(limit)
            val m = p.matcher(msg)
            val strNoBlank = m.replaceAll("")
            return strNoBlank.trim { it <= ' ' }
        }
        return null
    }

    /**
     * Byte转十六进制字符串
     *
     * @param bt 单个字节
     * @return
     */
    fun toHexString(bt: Byte): String {
        val sb = StringBuilder("")
        // The 0xFF mask maps the signed byte to 0..255, so -1 gives "ff" rather than "ffffffff";
        // values below 16 give one digit, so a leading 0 is added.
        val tmp = Integer.toHexString(0xFF and bt.toInt())
        if (tmp.length < 2) {
            sb.append(0)
        }
        sb.append(tmp)
        return sb.toString()
    }

    /**
     * byte[]数组转换为16进制的字符串
     *
     * @param b 要转换的byte数组
     * @return 转换后的结果
     */
    fun toHexString(b: ByteArray?): String? {
        // Null and empty arrays both return null, not "".
        if (b == null || b.isEmpty()) {
            return null
        }

        val sb = StringBuilder("")
        var tmp: String
        for (i in b.indices) {
            // Each byte always yields two lowercase digits, so the output is twice the array
            // length.
            tmp = Integer.toHexString(0xFF and b[i].toInt())
            if (tmp.length < 2) {
                sb.append(0)
            }
            sb.append(tmp)
        }
        return sb.toString()
    }

    /**
     * 格式化文件大小的单位
     *
     * @param length 大小
     * @return 格式化后字符串
     */
    fun formatFileSize(length: Long): String {
        return when {
            // Units step by 1024 and integer division truncates, e.g. 1572864 gives "1MB" and 1536
            // gives "1KB"; negative sizes take the B branch.
            length >= 1048576 -> {
                (length / 1048576).toString() + "MB"
            }
            length >= 1024 -> {
                (length / 1024).toString() + "KB"
            }
            length < 1024 -> {
                length.toString() + "B"
            }
            else -> {
                "0KB"
            }
        }
    }
}
