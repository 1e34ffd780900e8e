/*
 * Sends push data to the server through YZHTTPRequestManager.vsRequest: token registration,
 * per-message arrival and click events, and a logged check of whether notifications are enabled.
 * postToken compares the token, app version name and locale with the last uploaded values in
 * PushNotificationPrefs. It uploads only when at least one differs, and saves all three only on
 * retCode 1, so a rejected or failed upload is sent again on the next call. Arrival and click
 * reports share one URL and differ only in reportType.
 */
package com.jalvomex.editor.slideshow.songs.record.album.push

import android.content.Context
import androidx.core.app.NotificationManagerCompat
import com.jalvomex.editor.slideshow.songs.record.album.network.http.YZHTTPRequestManager
import com.jalvomex.editor.slideshow.songs.record.album.network.http.YZHTTPURL
import com.jalvomex.editor.slideshow.songs.record.album.util.AppUtil
import timber.log.Timber

/**
 * PushNotificationReporter
 *
 * Handles reporting token to server, click/arrival statistics, and permission recording.
 */
object PushNotificationReporter {

    private const val TAG = "PushNotification"

    /**
     * Post token to server.
     *
     * Conditions: token changed OR versionCode changed OR countryCode changed → re-upload.
     * Unchanged → skip.
     */
    fun postToken(context: Context, token: String) {
        // An empty token has nothing to register, so the method returns before reading prefs or
        // sending anything.
        if (token.isEmpty()) return

        val lastUploadToken = PushNotificationPrefs.getLastUploadToken(context)
        val currentVersionCode = AppUtil.getAppVersionName(context) // Use versionName for comparison
        val countryCode = getLanguageAreaCode(context) // lang code

        val lastVersionCode = PushNotificationPrefs.getLastUploadVersionCode(context)
        val lastCountryCode = PushNotificationPrefs.getLastUploadCountryCode(context)

        // Check if token, versionCode, or countryCode has changed
        val tokenChanged = token != lastUploadToken
        // On first run every stored value is "", so any non-empty token counts as changed and is
        // uploaded.
        val versionChanged = currentVersionCode != lastVersionCode
        val countryChanged = countryCode != lastCountryCode

        // Example: the token and version are the same but the locale goes from en-US to en-GB. The
        // upload is still sent, with oldPushId equal to pushId.
        if (!tokenChanged && !versionChanged && !countryChanged) {
            Timber.tag(TAG).d("Token unchanged, skip upload")
            return
        }

        // Report token
        val url = YZHTTPURL.reportRegistTokenUrl
        // oldPushId is the last token the server accepted, or "" if none has been accepted yet.
        val params = mapOf(
            "pushId" to token,
            "oldPushId" to lastUploadToken,
            "lang" to countryCode
        )

        YZHTTPRequestManager.vsRequest(
            url = url,
            param = params,
            onResult = { retMap ->
                val retCode = retMap["retCode"] as? Number ?: 0
                if (retCode.toInt() == 1) {
                    // These values were captured before the request, so the stored state matches
                    // what was sent. A missing or non-numeric retCode counts as 0 and leaves the
                    // state unchanged.
                    PushNotificationPrefs.setLastUploadToken(context, token)
                    PushNotificationPrefs.setLastUploadVersionCode(context, currentVersionCode)
                    PushNotificationPrefs.setLastUploadCountryCode(context, countryCode)
                    Timber.tag(TAG).d("Token uploaded successfully")
                } else {
                    Timber.tag(TAG).w("Token upload failed: retCode=${retCode.toInt()}")
                }
            },
            onError = { e ->
                Timber.tag(TAG).e(e, "Token upload error")
            }
        )
    }

    /**
     * Report push click statistics (reportType = 2).
     */
    fun reportClick(context: Context, msgId: String) {
        if (msgId.isEmpty()) return
        val url = YZHTTPURL.clickPushDataReport
        val params = mapOf(
            "reportType" to "2",
            "msgId" to msgId,
            "lang" to getLanguageAreaCode(context)
        )
        // The response is only logged, and a failed click report is not retried.
        YZHTTPRequestManager.vsRequest(
            url = url,
            param = params,
            onResult = {
                Timber.tag(TAG).d("Click report success: msgId=$msgId")
            },
            onError = { e ->
                Timber.tag(TAG).e(e, "Click report error")
            }
        )
    }

    /**
     * Report push arrival statistics (reportType = 1).
     */
    fun reportArrival(context: Context, msgId: String) {
        if (msgId.isEmpty()) return
        val url = YZHTTPURL.clickPushDataReport
        val params = mapOf(
            "reportType" to "1",
            "msgId" to msgId,
            "lang" to getLanguageAreaCode(context)
        )
        // Same request as reportClick except for reportType "1". The result is only logged.
        YZHTTPRequestManager.vsRequest(
            url = url,
            param = params,
            onResult = {
                Timber.tag(TAG).d("Arrival report success: msgId=$msgId")
            },
            onError = { e ->
                Timber.tag(TAG).e(e, "Arrival report error")
            }
        )
    }

    /**
     * Record notification permission status.
     *
     * Called on foreground and background.
     */
    fun recordNotificationPermissionStatus(context: Context) {
        // The result is only logged. It is neither stored nor sent.
        val enabled = NotificationManagerCompat.from(context).areNotificationsEnabled()
        Timber.tag(TAG).d("Notification permission enabled: $enabled")
    }

    private fun getLanguageAreaCode(context: Context): String {
        val lang = AppUtil.getLanguage(context)
        val country = AppUtil.getCountry(context)
        // Example: lang "en" and country "US" give "en-US". An empty country gives just "en".
        return if (country.isNotEmpty()) "$lang-$country" else lang
    }
}
