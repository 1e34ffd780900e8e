/*
 * Reads and writes int, long, String and Boolean values in one private SharedPreferences file
 * named SP_NAME. Every method uses AIServiceLib.context, except one getBoolean overload that takes
 * its own Context. Writes use apply, so they reach disk asynchronously, while a read right
 * afterwards already sees the new value in memory. All puts and gets swallow exceptions: a put
 * does nothing, and a get returns the caller's default.
 */
package com.sysalor.aiservice.util

import android.content.Context
import android.text.TextUtils
import com.sysalor.aiservice.AIServiceLib

object SPUtil {
    /**
     * All types share one key space in this file. For example, after putInt("n", 1), getLong("n",
     * 0) gets a ClassCastException, which is caught, and returns 0.
     */
    private const val SP_NAME: String = "AI-Service"
    @JvmStatic
    fun putInt(key: String, value: Int) {
        try {
            // An empty key makes the put a silent no-op. The same check guards every other put and
            // getInt, getLong and getString.
            if (!TextUtils.isEmpty(key)) {
                val editor =
                    AIServiceLib.context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit()
                editor.putInt(key, value)
                editor.apply()
            }
        } catch (_: Exception) {
        }
    }

    @JvmStatic
    fun putLong(key: String, value: Long) {
        try {
            if (!TextUtils.isEmpty(key)) {
                val editor =
                    AIServiceLib.context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit()
                editor.putLong(key, value)
                editor.apply()
            }
        } catch (_: Exception) {
        }
    }

    @JvmStatic
    fun putString(key: String, value: String) {
        try {
            if (!TextUtils.isEmpty(key)) {
                val editor =
                    AIServiceLib.context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit()
                editor.putString(key, value)
                editor.apply()
            }
        } catch (_: Exception) {
        }
    }

    @JvmStatic
    fun putBoolean(key: String, value: Boolean) {
        try {
            if (!TextUtils.isEmpty(key)) {
                val editor =
                    AIServiceLib.context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit()
                editor.putBoolean(key, value)
                editor.apply()
            }
        } catch (_: Exception) {
        }
    }

    @JvmStatic
    fun getInt(key: String, defaultValue: Int): Int {
        try {
            if (!TextUtils.isEmpty(key)) {
                val shareUtil =
                    AIServiceLib.context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                return shareUtil.getInt(key, defaultValue)
            }
        } catch (_: Exception) {
        }
        return defaultValue
    }

    @JvmStatic
    fun getLong(key: String, defaultValue: Long): Long {
        try {
            if (!TextUtils.isEmpty(key)) {
                val shareUtil =
                    AIServiceLib.context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                return shareUtil.getLong(key, defaultValue)
            }
        } catch (_: Exception) {
        }
        return defaultValue
    }

    @JvmStatic
    fun getString(key: String, defaultValue: String): String {
        try {
            if (!TextUtils.isEmpty(key)) {
                val shareUtil =
                    AIServiceLib.context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                // SharedPreferences returns null only when the default is null, so the elvis keeps
                // the non-null return type.
                return shareUtil.getString(key, defaultValue) ?: defaultValue
            }
        } catch (_: Exception) {
        }
        return defaultValue
    }

    @JvmStatic
    fun getBoolean(key: String, defaultValue: Boolean): Boolean {
        try {
            // Unlike the other getters, there is no empty-key guard here; the key is looked up as
            // given.
            val shareUtil = AIServiceLib.context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
            return shareUtil.getBoolean(key, defaultValue)
        } catch (_: Exception) {
            return defaultValue
        }
    }

    @JvmStatic
    fun getBoolean(context: Context, key: String, defaultValue: Boolean): Boolean {
        return try {
            // Uses the caller's Context but the same file name, so it sees the same values as the
            // other methods.
            val shareUtil = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
            shareUtil.getBoolean(key, defaultValue)
        } catch (_: Exception) {
            defaultValue
        }
    }

    @JvmStatic
    fun remove(key: String?) {
        // A null or empty key returns early. After that there is no try/catch, so unlike the other
        // methods, any exception reaches the caller.
        if (TextUtils.isEmpty(key)) return
        val editor =
            AIServiceLib.context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit()
        editor.remove(key).apply()
    }
}
