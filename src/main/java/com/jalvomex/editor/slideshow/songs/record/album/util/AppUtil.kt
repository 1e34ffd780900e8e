/*
 * Gathers device and app facts for the editor app: a user id built from the secure ANDROID_ID, the
 * statistics uuid from EnjoyEventUtil, the version name, locale parts and build info.
 */
package com.jalvomex.editor.slideshow.songs.record.album.util

import android.content.Context
import android.os.Build
import android.provider.Settings
import com.jalvomex.editor.slideshow.songs.record.album.App

object AppUtil {
    /** The id sent as uuId/appsflyerID and as the purchase account prefix: "jrxc_" + ANDROID_ID. */
    fun getUserId(): String =
        "jrxc_" + (Settings.Secure.getString(App.get().contentResolver, Settings.Secure.ANDROID_ID) ?: "")

    fun getUuid(): String = EnjoyEventUtil.getUUID()

    /**
     * Any lookup failure, or a null versionName, yields an empty string instead of an exception.
     */
    fun getAppVersionName(context: Context): String =
        runCatching { context.packageManager.getPackageInfo(context.packageName, 0).versionName }.getOrNull() ?: ""

    /**
     * Only the first configured locale counts, here and in getCountry.
     */
    fun getLanguage(context: Context): String = context.resources.configuration.locales[0].language

    fun getCountry(context: Context): String = context.resources.configuration.locales[0].country

    fun getOSBrand(): String = Build.BRAND

    fun getOSModel(): String = Build.MODEL

    fun getOSVersion(): String = Build.VERSION.RELEASE
}
