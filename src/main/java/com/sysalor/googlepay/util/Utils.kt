/*
 * Gathers device, locale and app details for request parameters and headers. The Context comes
 * from GoogleBilling.context on each call unless a caller passes one. Most getters return "" or 0
 * instead of throwing when the context is missing or a lookup fails, so values sent to the server
 * may be blank.
 */
package com.sysalor.googlepay.util

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import com.sysalor.googlepay.GoogleBilling

internal object Utils {

    /**
     * Computed on every access, so a context assigned to GoogleBilling later is still seen.
     */
    private val ctx: Context?
        get() = GoogleBilling.context

    fun getLanguage(context: Context? = ctx): String {
        context ?: return ""
        // Only the first locale in the configuration's list is used.
        return context.resources.configuration.locales[0].language
    }

    fun getCountry(context: Context? = ctx): String {
        context ?: return ""
        return context.resources.configuration.locales[0].country
    }

    // 获取版本名称
    fun getAppVersionName(context: Context? = ctx): String {
        if (context == null || context.packageManager == null) {
            return ""
        }
        val packageName = context.packageName ?: return ""
        try {
            // A null versionName falls back to "".
            return context.packageManager.getPackageInfo(packageName, 0).versionName ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return ""
    }

    fun getPackageName(context: Context? = ctx): String {
        return try {
            // Reads the name back through PackageInfo. Any exception from the lookup yields "".
            val packageInfo = if (context != null && context.packageManager != null) {
                context.packageManager.getPackageInfo(context.packageName, 0)
            } else {
                null
            }
            packageInfo?.packageName ?: ""
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    fun getAppVersionCode(context: Context? = ctx): Long {
        if (context == null || context.packageManager == null) {
            return 0
        }
        val packageName = context.packageName ?: return 0
        try {
            val packageInfo = context.packageManager.getPackageInfo(packageName, 0)
            // longVersionCode exists only from API 28. Older versions widen the int versionCode.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) packageInfo.longVersionCode else packageInfo.versionCode.toLong()
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return 0
    }

    fun getOSVersion(): String {
        return Build.VERSION.RELEASE
    }

    fun getOSModel(): String {
        return Build.MODEL
    }

    @JvmStatic
    fun getAndroidId(context: Context? = ctx): String {
        return try {
            // A null result and any Throwable both become "".
            Settings.Secure.getString(context?.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
        } catch (e: Throwable) {
            e.printStackTrace()
            ""
        }
    }

    //设备id
    @JvmStatic
    fun getDeviceId(context: Context? = ctx): String {
        val deviceId: String = getAndroidId(context)
        // The prefix is always added, so without an Android ID the result is just "jrxc_".
        return "jrxc_$deviceId"
    }

    @JvmStatic
    fun getUuid(): String {
        return GoogleBilling.uuid
    }

    @JvmStatic
    fun getChannel(): String {
        return GoogleBilling.channel
    }
}
