/*
 * Wraps the app-private "Points" shared preferences with typed setters and getters keyed by
 * string. Each call gets the context from PointsLib.getContext(); when it is null or the key is
 * empty, setters do nothing and getters return the default. Writes use apply, so they are queued
 * and not yet on disk when the call returns. Exceptions inside the try blocks are swallowed.
 */
package com.sysalor.points.utils

import android.content.Context
import android.text.TextUtils
import com.sysalor.points.PointsLib

object SPUtil {
    /**
     * Every method here uses this file name; changing it leaves values written under the old name
     * unreadable.
     */
    private const val SP_NAME = "Points"

    @JvmStatic
    fun setSP(key: String?, value: Int) {
        try {
            // A null or empty key skips the write without any signal to the caller.
            if (!TextUtils.isEmpty(key)) {
                val sp = PointsLib.getContext()?.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)?.edit()
                sp?.putInt(key, value)
                sp?.apply()
            }
        } catch (ignored: Exception) {}
    }
    @JvmStatic
    fun setSP(key: String?, value: Long) {
        try {
            if (!TextUtils.isEmpty(key)) {
                val sp = PointsLib.getContext()?.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)?.edit()
                sp?.putLong(key, value)
                sp?.apply()
            }
        } catch (ignored: Exception) {
        }
    }
    @JvmStatic
    fun setSP(key: String?, value: String?) {
        try {
            if (!TextUtils.isEmpty(key)) {
                val sp = PointsLib.getContext()?.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)?.edit()
                sp?.putString(key, value)
                sp?.apply()
            }
        } catch (ignored: Exception) {
        }
    }
    @JvmStatic
    fun setSP(key: String?, value: Boolean?) {
        try {
            if (!TextUtils.isEmpty(key)) {
                val sp = PointsLib.getContext()?.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)?.edit()
                // A null Boolean makes !! throw, which the catch swallows, so nothing is written.
                sp?.putBoolean(key, value!!)
                sp?.apply()
            }
        } catch (ignored: Exception) {
        }
    }
    @JvmStatic
    fun getSP(key: String?, defaultValue: Int): Int {
        try {
            if (!TextUtils.isEmpty(key)) {
                // The let returns straight from getSP when the preferences exist; otherwise
                // control falls through to the default.
                PointsLib.getContext()?.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)?.let { return it.getInt(key, defaultValue) }
            }
        } catch (ignored: Exception) {
        }
        return defaultValue
    }
    @JvmStatic
    fun getSP(key: String?, defaultValue: Long): Long {
        try {
            if (!TextUtils.isEmpty(key)) {
                PointsLib.getContext()?.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)?.let { return it.getLong(key, defaultValue) }
            }
        } catch (ignored: Exception) {}
        return defaultValue
    }
    @JvmStatic
    fun getSP(key: String?, defaultValue: String = ""): String {
        try {
            if (!TextUtils.isEmpty(key)) {
                // A stored null string is replaced by the default.
                PointsLib.getContext()?.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)?.let { return it.getString(key, defaultValue) ?: defaultValue }
            }
        } catch (ignored: Exception) {
        }
        return defaultValue
    }
    @JvmStatic
    fun getSP(key: String?, defaultValue: Boolean): Boolean {
        try {
            // This overload reads without the empty-key check the other getters apply.
            PointsLib.getContext()?.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)?.let { return it.getBoolean(key, defaultValue) }
        } catch (ignored: Exception) {}
        return defaultValue
    }
    /**
     * Reads through the caller's context instead of PointsLib.getContext(); a null context returns
     * the default.
     */
    @JvmStatic
    fun getSP(mContext: Context?, key: String?, defaultValue: Boolean): Boolean {
        try {
            if(mContext != null){
                return mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getBoolean(key, defaultValue)
            }
        } catch (e: Exception) {
        }
        return defaultValue
    }
    @JvmStatic
    fun removeSP(key: String?) {
        // This method has no try block, so an exception from the preferences lookup reaches the
        // caller.
        if (!TextUtils.isEmpty(key)) {
            val sp = PointsLib.getContext()?.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)?.edit()
            sp?.remove(key)?.apply()
        }
    }
}
