/*
 * Reads device and app identity values through PointsLib.getContext(): Android ID, user ID,
 * package name, version name and code, OS version and locale. Each getter returns an empty string,
 * or an empty part, instead of null when the context or a value is missing. Only the Android ID is
 * cached in memory after a non-empty read.
 */
package com.sysalor.points.utils

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import com.sysalor.points.PointsLib

object AppInfoUtil {
    /**
     * Empty means not read yet. An empty result from Settings leaves it empty, so the next call
     * reads again.
     */
    private var androidId: String = ""

    private fun getAndroidId(): String {
        if (androidId.isEmpty()) {
            val context = PointsLib.getContext()
            androidId = Settings.Secure.getString(context?.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
        }
        return androidId
    }

    @JvmStatic
    fun getUserId(): String {
        // Example: Android ID "abc" gives "jrxc_abc"; with no ID the result is just "jrxc_".
        return "jrxc_${getAndroidId()}";
    }

    @JvmStatic
    fun getPackageName(): String {
        return PointsLib.getContext()?.packageName ?: ""
    }

    @JvmStatic
    fun getAppVersionName(): String {
        var versionName = ""
        try {
            // With no context, the lookup uses an empty package name and the result stays empty.
            val pi = PointsLib.getContext()?.packageManager?.getPackageInfo(PointsLib.getContext()?.packageName ?: "", 0)
            versionName = pi?.versionName ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return versionName
    }

    @JvmStatic
    fun getAppVersionCode(): String {
        var versionCode = ""
        try {
            val context = PointsLib.getContext()
            val pi = context?.packageManager?.getPackageInfo(context.packageName, 0)
            // API 28 and above read longVersionCode; older levels fall back to the int
            // versionCode.
            versionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                pi?.longVersionCode?.toString() ?: ""
            } else {
                pi?.versionCode?.toString() ?: ""
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return versionCode
    }

    @JvmStatic
    fun getSystemVersionName(): String {
        return "Android " + Build.VERSION.RELEASE
    }

    fun getLanguageCode(): String {
        // Joins the first locale's language and country with a hyphen, e.g. "en" and "US" give
        // "en-US"; missing parts leave empty sides around the hyphen.
        return "${getLanguage(PointsLib.getContext())}-${getCountry(PointsLib.getContext())}"
    }

    @JvmStatic
    fun getLanguage(context: Context?): String {
        return (context?.resources
            ?.configuration
            ?.locales
            ?.get(0)
            ?.language) ?: ""
    }

    @JvmStatic
    fun getCountry(context: Context?): String {
        return (context?.resources
            ?.configuration
            ?.locales
            ?.get(0)
            ?.country) ?: ""
    }

}
