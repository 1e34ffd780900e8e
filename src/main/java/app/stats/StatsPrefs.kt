/*
 * Reads and writes a few values in one private SharedPreferences file, reached through the context
 * held by the EnjoyStaInternal singleton. Every method looks the preferences up again on each
 * call. Safe calls turn a null context into a skipped write or a default read, and any exception
 * is caught and dropped. Writes go through apply, so they are not committed synchronously.
 */
package app.stats

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import com.obsavel.enjoystatisticssdk.EnjoyStaInternal

object StatsPrefs {
    /**
     * Every method uses this one file name, so all keys written here share a single namespace.
     */
    private const val FILE_NAME = "EnjoyStatistics"
    private const val APP_DURATION = "app_duration"

    @JvmStatic
    fun saveAppDuration(duration: Long) {
        try {
            if (!TextUtils.isEmpty(APP_DURATION)) {
                EnjoyStaInternal.getInstance().context?.getSharedPreferences(
                    FILE_NAME,
                    Context.MODE_PRIVATE
                )
                    ?.edit()
                    ?.putLong(APP_DURATION, duration)
                    ?.apply()
            }
        } catch (e: Exception) {
        }
    }

    @JvmStatic
    fun loadBoolean(key: String?): Boolean {
        // Returns false when the context is null, when the key is absent, or when the lookup
        // throws.
        try {
            return EnjoyStaInternal.getInstance().context?.getSharedPreferences(
                FILE_NAME,
                Context.MODE_PRIVATE
            )?.getBoolean(key, false) ?: false
        } catch (e: Exception) {
        }
        return false
    }

    @JvmStatic
    fun saveString(key: String?, value: String?) {
        try {
            // A null or empty key skips the write entirely, without any error.
            if (!TextUtils.isEmpty(key)) {
                EnjoyStaInternal.getInstance().context?.getSharedPreferences(
                    FILE_NAME,
                    Context.MODE_PRIVATE
                )
                    ?.edit()
                    ?.putString(key, value)
                    ?.apply()
            }
        } catch (e: Exception) {
        }
    }

    @JvmStatic
    fun saveBoolean(key: String?, value: Boolean?) {
        try {
            // Same key guard as saveString. A null value makes the !! below throw, and the catch
            // swallows it, so nothing is stored.
            if (!TextUtils.isEmpty(key)) {
                EnjoyStaInternal.getInstance().context?.getSharedPreferences(
                    FILE_NAME,
                    Context.MODE_PRIVATE
                )
                    ?.edit()
                    ?.putBoolean(key, value!!)
                    ?.apply()
            }
        } catch (e: Exception) {
        }
    }

    @JvmStatic
    fun loadString(key: String?): String {
        try {
            if (!TextUtils.isEmpty(key)) {
                // The result falls back to an empty string when the key is empty, the context is
                // null, the value is absent, or an exception occurs.
                return EnjoyStaInternal.getInstance().context?.getSharedPreferences(
                    FILE_NAME,
                    Context.MODE_PRIVATE
                )?.getString(key, "") ?: ""
            }
        } catch (e: Exception) {
        }
        return ""
    }
}
