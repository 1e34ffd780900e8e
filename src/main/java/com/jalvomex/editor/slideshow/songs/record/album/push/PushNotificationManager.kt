package com.jalvomex.editor.slideshow.songs.record.album.push

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import com.google.firebase.messaging.FirebaseMessaging
import timber.log.Timber

/**
 * PushNotificationManager
 *
 * Unified singleton for push notification operations.
 *
 * Responsibilities:
 * - Token management (get, cache, report, refresh callback)
 * - Notification channel creation (Android O+)
 * - Permission state management
 *
 * Usage:
 *   PushNotificationManager.registerPushSDK(context)
 */
object PushNotificationManager {

    private const val TAG = "PushNotification"

    // Notification channel IDs
    const val NOTIFICATION_CHANNEL_REMOTE_PUSH = "remote_push"

    /**
     * SDK initialization.
     * Creates notification channel and fetches FCM token.
     */
    fun registerPushSDK(context: Context) {
        // The channel is created before the token fetch, so it exists before any remote message
        // can target it. Calling this again with the same ID does not change its importance.
        createRemotePushChannel(context)

        // Fetch FCM token
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                // This listener runs asynchronously. The token is cached first and then passed to
                // postToken, which skips empty tokens and unchanged state.
                val token = task.result
                Timber.tag(TAG).d("FCM Token: $token")
                PushNotificationPrefs.setCurrentToken(context, token)
                PushNotificationReporter.postToken(context, token)
            } else {
                Timber.tag(TAG).e(task.exception, "Failed to get FCM token")
            }
        }
    }

    /**
     * FCM onNewToken callback.
     */
    fun onTokenRefreshed(context: Context, token: String) {
        Timber.tag(TAG).d("FCM Token refreshed: $token")
        // Follows the same order as registration: cache the new token, then let postToken decide
        // whether an upload is needed.
        PushNotificationPrefs.setCurrentToken(context, token)
        PushNotificationReporter.postToken(context, token)
    }

    /**
     * App became foreground — record notification permission status.
     */
    fun onAppForeground(context: Context) {
        // This only logs the current state. Background entry does the same.
        PushNotificationReporter.recordNotificationPermissionStatus(context)
    }

    /**
     * App went to background — record notification permission status.
     */
    fun onAppBackground(context: Context) {
        PushNotificationReporter.recordNotificationPermissionStatus(context)
    }

    /**
     * Check if notification permission is granted (Android 13+).
     */
    fun hasNotificationPermission(context: Context): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.checkSelfPermission(
                context, Manifest.permission.POST_NOTIFICATIONS
            ) == PackageManager.PERMISSION_GRANTED
        } else {
            // Below API 33 there is no runtime permission, so this returns true even when the user
            // has disabled notifications in settings.
            true // Pre-Android 13 has no permission concept
        }
    }

    /**
     * Create the remote push notification channel (Android O+).
     */
    private fun createRemotePushChannel(context: Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Importance, lights and vibration are fixed once a channel with this ID exists. Later
            // edits here do not reach existing installs.
            val channel = NotificationChannel(
                NOTIFICATION_CHANNEL_REMOTE_PUSH,
                "Push Notifications",
                NotificationManager.IMPORTANCE_HIGH
            ).apply {
                description = "Remote push notifications"
                enableLights(true)
                enableVibration(true)
            }
            val manager = context.getSystemService(NotificationManager::class.java)
            manager?.createNotificationChannel(channel)
        }
    }
}
