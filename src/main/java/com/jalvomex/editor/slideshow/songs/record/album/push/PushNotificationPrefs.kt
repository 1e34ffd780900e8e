/*
 * Stores push-notification state as strings in one private SharedPreferences file, each read back
 * as an empty string when absent. The current token is kept apart from the three last-upload
 * values. PushNotificationReporter compares those three with live values to decide whether to
 * re-send the token, and writes them only after the server accepts an upload. Writes go through
 * apply(), which updates memory at once and saves to disk in the background.
 */
package com.jalvomex.editor.slideshow.songs.record.album.push

import android.content.Context
import android.content.SharedPreferences

/**
 * SharedPreferences cache for push notification state.
 */
object PushNotificationPrefs {

    private const val PREFS_NAME = "push_notification_prefs"
    private const val KEY_CURRENT_TOKEN = "current_fcm_token"
    private const val KEY_LAST_UPLOAD_TOKEN = "last_upload_device_token"
    /**
     * The reporter stores the app's version name here, not a numeric version code.
     */
    private const val KEY_LAST_UPLOAD_VERSION_CODE = "last_upload_version_code"
    private const val KEY_LAST_UPLOAD_COUNTRY_CODE = "last_upload_country_code"

    /**
     * Looked up on each call rather than kept in a field, so this object never keeps a Context.
     */
    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    // ───── Current Token ───────────────────────────────────────────

    fun getCurrentToken(context: Context): String =
        prefs(context).getString(KEY_CURRENT_TOKEN, "") ?: ""

    /**
     * Called on every token fetch or refresh, even when the token is unchanged.
     */
    fun setCurrentToken(context: Context, token: String) {
        prefs(context).edit().putString(KEY_CURRENT_TOKEN, token).apply()
    }

    // ───── Last Upload Token ───────────────────────────────────────

    fun getLastUploadToken(context: Context): String =
        prefs(context).getString(KEY_LAST_UPLOAD_TOKEN, "") ?: ""

    /**
     * The reporter sends this value as oldPushId on the next upload.
     */
    fun setLastUploadToken(context: Context, token: String) {
        prefs(context).edit().putString(KEY_LAST_UPLOAD_TOKEN, token).apply()
    }

    // ───── Last Upload Version Code ────────────────────────────────

    fun getLastUploadVersionCode(context: Context): String =
        prefs(context).getString(KEY_LAST_UPLOAD_VERSION_CODE, "") ?: ""

    /**
     * Stored as a string to match what AppUtil.getAppVersionName returns.
     */
    fun setLastUploadVersionCode(context: Context, versionCode: String) {
        prefs(context).edit().putString(KEY_LAST_UPLOAD_VERSION_CODE, versionCode).apply()
    }

    // ───── Last Upload Country Code ────────────────────────────────

    fun getLastUploadCountryCode(context: Context): String =
        prefs(context).getString(KEY_LAST_UPLOAD_COUNTRY_CODE, "") ?: ""

    /**
     * Holds the combined lang-country value, not just the country.
     */
    fun setLastUploadCountryCode(context: Context, countryCode: String) {
        prefs(context).edit().putString(KEY_LAST_UPLOAD_COUNTRY_CODE, countryCode).apply()
    }
}
