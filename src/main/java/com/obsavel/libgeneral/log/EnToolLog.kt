/*
 * Formats messages and forwards them to android.util.Log at four levels, putting the calling
 * thread and source position in front of each one. Every level has two overloads. The LogCategory
 * overload logs under that category's tag when its value is above zero. The plain overload logs
 * under the shared TAG, and only after setDebug(true). The flags live in this singleton, so each
 * setter changes every later call across the app.
 */
package com.obsavel.libgeneral.log

import android.util.Log

object EnToolLog {

    private var isDebug = false

    private var TAG = LogCategory.LC_APP.tag

    private var isLine = true

    fun setDebug(debug: Boolean) {
        isDebug = debug
    }

    fun getDebug(): Boolean = isDebug

    fun setTag(tag: String) {
        TAG = tag
    }

    fun setLine(isLine: Boolean) {
        this.isLine = isLine
    }

    /**
     * Wraps each argument in brackets followed by two spaces, so ("a", null, 3) becomes "[a]
     * [null]  [3]  ", and no arguments give an empty string.
     */
    private fun mergeMsg(vararg msgs: Any?) = StringBuilder().apply {
        msgs.forEach {
            append('[');
            when (it) {
                is String, null -> append(it);
                else -> append(it.toString());
            }
            append("]").append("  ")
        }
    }.toString()

    fun i(logCategory: LogCategory, vararg msgs: Any?) {
        if (logCategory.value > 0) {
            Log.i(logCategory.tag, "${getMethodLine()}${mergeMsg(*msgs)}")
        }
    }

    fun i(vararg msgs: Any?) {
        if (isDebug) Log.i(TAG, "${getMethodLine()}${mergeMsg(*msgs)}")
    }


    fun d(logCategory: LogCategory, vararg msgs: Any?) {
        if (logCategory.value > 0) {
            Log.d(logCategory.tag, "${getMethodLine()}${mergeMsg(*msgs)}")
        }
    }

    fun d(vararg msgs: Any?) {
        if (isDebug) Log.d(TAG, "${getMethodLine()}${mergeMsg(*msgs)}")
    }


    fun w(logCategory: LogCategory, vararg msgs: Any?) {
        if (logCategory.value > 0) {
            Log.w(logCategory.tag, "${getMethodLine()}${mergeMsg(*msgs)}")
        }
    }

    fun w(vararg msgs: Any?) {
        if (isDebug) Log.w(TAG, "${getMethodLine()}${mergeMsg(*msgs)}")
    }


    fun e(logCategory: LogCategory, vararg msgs: Any?) {
        if (logCategory.value > 0) {
            Log.e(logCategory.tag, "${getMethodLine()}${mergeMsg(*msgs)}")
        }
    }

    fun e(vararg msgs: Any?) {
        if (isDebug) Log.e(TAG, "${getMethodLine()}${mergeMsg(*msgs)}")
    }

    /**
     * Returns an empty prefix after setLine(false), or when the stack cannot be read, so the
     * message is still logged without a location.
     */
    private fun getMethodLine(): String {
        if (!isLine)
            return ""
        return try {
            // 调用日志方法的位置
            val caller = Thread.currentThread().stackTrace[4]
            val TAB = "  "
            StringBuilder()
                    .append("thread：")
                    .append(Thread.currentThread().name)// 线程
                    .append(" [")
                    .append(Thread.currentThread().id)// 线程id
                    .append("]$TAB")
                    .append(getSimpleName(caller.className))
                    .append(".")
                    .append(caller.methodName)// 方法
                    .append(" (")
                    .append(caller.fileName)// 类文件和行号
                    .append(":")
                    .append(caller.lineNumber)
                    .append(")$TAB")
                    .toString()
        } catch (e: Exception) {
            Log.e(TAG, e.message.toString())
            ""
        }

    }

    /**
     * Keeps the text after the last dot, so com.app.MainActivity becomes MainActivity, and a name
     * with no dot is returned unchanged.
     */
    private fun getSimpleName(fullName: String) = fullName.run {
        lastIndexOf('.').let {
            if (-1 < it) substring(it + 1, length) else this
        }
    }


}
