/*
 * Collects the app, device and locale facts that the AI requests send as public fields, with empty
 * or zero fallbacks when a lookup fails. It also maps result URLs to stable local file names.
 */
package com.sysalor.aiservice.util

import android.content.Context
import android.os.Build
import android.provider.Settings
import com.sysalor.aiservice.AIServiceLib
import com.sysalor.aiservice.api.ServiceConfigs
import java.net.URI
import java.util.Locale

/** App facts for the AI requests' public fields, and local names for downloaded results. */
object AsUtil {
    @JvmStatic
    fun getAppId(): String = AIServiceLib.appId

    /** The service uuid (v5/getUuid) once fetched, else the device id. */
    @JvmStatic
    fun getUserId(): String = ServiceConfigs.getServiceUUID().ifEmpty {
        // Falls back to the raw ANDROID_ID, or to an empty string when it cannot be read.
        runCatching { Settings.Secure.getString(AIServiceLib.context.contentResolver, Settings.Secure.ANDROID_ID) }.getOrNull() ?: ""
    }

    @JvmStatic
    fun getPackageName(context: Context): String = context.packageName

    /**
     * Takes the first configured locale, and the default locale only if that is null.
     */
    private fun locale(context: Context): Locale = context.resources.configuration.locales[0] ?: Locale.getDefault()

    /** e.g. "en-US". */
    @JvmStatic
    fun getLanguageCountry(context: Context): String = locale(context).let { "${it.language}-${it.country}" }

    @JvmStatic
    fun getCountry(context: Context): String = locale(context).country

    @JvmStatic
    fun getAppVersionName(context: Context): String =
        runCatching { context.packageManager.getPackageInfo(context.packageName, 0).versionName }.getOrNull() ?: ""

    @JvmStatic
    fun getAppVersionCode(context: Context): Long = runCatching {
        val info = context.packageManager.getPackageInfo(context.packageName, 0)
        // Android P added longVersionCode; older systems use the int versionCode widened to Long.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) info.longVersionCode else @Suppress("DEPRECATION") info.versionCode.toLong()
    }.getOrDefault(0L)

    /**
     * The local file name for a result URL: its last path segment, so the same URL always maps to
     * the same file; the MD5 of the URL when it has no usable segment.
     */
    @JvmStatic
    fun getFileNameFromUrl(url: String): String {
        val segment = runCatching { URI(url).path }.getOrNull()?.substringAfterLast('/') ?: ""
        // An empty segment falls back to the MD5 hex of the whole URL, which is still the same for
        // the same URL.
        return segment.ifEmpty { Md5Util.encoderByMd5(url) }
    }
}
