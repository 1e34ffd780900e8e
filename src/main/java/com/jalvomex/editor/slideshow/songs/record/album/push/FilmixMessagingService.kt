/*
 * Receives Firebase Cloud Messaging traffic. New tokens go to PushNotificationManager. Each
 * message is reported as arrived by msgId and then shown as a tray notification if it carries a
 * title or body. The notification opens MainActivity with the click fields copied into extras, so
 * routing happens in the activity rather than here. An optional picture is downloaded
 * synchronously before the notification is posted.
 */
package com.jalvomex.editor.slideshow.songs.record.album.push

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.jalvomex.editor.slideshow.songs.record.album.MainActivity
import com.jalvomex.editor.slideshow.songs.record.album.R
import java.net.URL
import timber.log.Timber

/**
 * Firebase Cloud Messaging service.
 * Handles FCM token refresh and incoming push messages.
 *
 * Data payload keys read here:
 * msgId, clickValue, clickType, picUrl, h5Url, and title/body as fallback
 * for the notification payload.
 */
class FilmixMessagingService : FirebaseMessagingService() {

    companion object {
        private const val TAG = "FilmixMessaging"

        // data payload keys
        private const val KEY_MSG_ID = "msgId"
        private const val KEY_ARRIVE = "clickValue"
        private const val KEY_TYPE = "clickType"
        private const val KEY_PIC_URL = "picUrl"
        private const val KEY_H5_URL = "h5Url"

        /** Extra keys for MainActivity to handle push deep links */
        const val EXTRA_PUSH_ARRIVE = "push_arrive"
        const val EXTRA_PUSH_TYPE = "push_type"
        const val EXTRA_PUSH_H5_URL = "push_h5_url"
        const val EXTRA_PUSH_MSG_ID = "push_msg_id"
        const val EXTRA_IS_REMOTE_PUSH = "is_remote_push"
    }

    /**
     * Called when a new FCM token is generated.
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        Timber.tag(TAG).d("onNewToken")
        PushNotificationManager.onTokenRefreshed(applicationContext, token)
    }

    /**
     * Called when a message is received from FCM.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        Timber.tag(TAG).d("onMessageReceived from: ${remoteMessage.from}")

        val data = remoteMessage.data
        val notification = remoteMessage.notification

        // Report arrival
        val msgId = data[KEY_MSG_ID] ?: ""
        // Arrival is reported before the text check, so a message with a msgId but no title or
        // body is reported yet never displayed.
        if (msgId.isNotEmpty()) {
            PushNotificationReporter.reportArrival(applicationContext, msgId)
        }

        // Extract title & body from the notification payload, else from the data payload
        val title = notification?.title ?: data["title"] ?: ""
        val body = notification?.body ?: data["body"] ?: ""

        if (title.isEmpty() && body.isEmpty()) {
            return
        }

        sendNotification(title, body, data)
    }

    /**
     * Create and show a system tray notification with deep-link action.
     */
    private fun sendNotification(title: String, body: String, data: Map<String, String>) {
        val intent = Intent(this, MainActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            putExtra(EXTRA_IS_REMOTE_PUSH, true)
            putExtra(EXTRA_PUSH_ARRIVE, data[KEY_ARRIVE] ?: "")
            // A missing clickType defaults to "1", the screen-name route.
            putExtra(EXTRA_PUSH_TYPE, data[KEY_TYPE] ?: "1")
            putExtra(EXTRA_PUSH_H5_URL, data[KEY_H5_URL] ?: "")
            putExtra(EXTRA_PUSH_MSG_ID, data[KEY_MSG_ID] ?: "")
        }

        // FLAG_IMMUTABLE is added from Android 12, where a PendingIntent must declare its
        // mutability.
        val pendingIntentFlags = PendingIntent.FLAG_UPDATE_CURRENT or
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    PendingIntent.FLAG_IMMUTABLE
                } else 0

        // The timestamp request code gives each notification its own PendingIntent. With a fixed
        // code, FLAG_UPDATE_CURRENT would overwrite the extras of earlier notifications, because
        // extras do not distinguish otherwise equal intents.
        val pendingIntent = PendingIntent.getActivity(
            this, System.currentTimeMillis().toInt(), intent, pendingIntentFlags
        )

        val channelId = "remote_push"
        val builder = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.mipmap.ic_launcher_monochrome)
            .setContentTitle(title)
            .setContentText(body)
            .setAutoCancel(true)
            .setDefaults(NotificationCompat.DEFAULT_SOUND or NotificationCompat.DEFAULT_VIBRATE)
            .setContentIntent(pendingIntent)
            .setPriority(NotificationCompat.PRIORITY_HIGH)

        // Load image if available (via picUrl field in data payload)
        val picUrl = data[KEY_PIC_URL] ?: ""
        if (picUrl.isNotEmpty()) {
            // Blocks the message thread for up to about five seconds to connect plus five to read.
            // A failed or undecodable download leaves the notification without a picture.
            val bitmap = downloadBitmap(picUrl)
            if (bitmap != null) {
                builder.setLargeIcon(bitmap)
                // The cast selects the Bitmap overload of bigLargeIcon, and null hides the large
                // icon while the notification is expanded.
                builder.setStyle(NotificationCompat.BigPictureStyle().bigPicture(bitmap).bigLargeIcon(null as Bitmap?))
            }
        }

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Messages sharing a msgId reuse one notification ID and so replace each other. Without a
        // msgId, the current time string is hashed instead.
        notificationManager.notify(
            (data[KEY_MSG_ID] ?: System.currentTimeMillis().toString()).hashCode(),
            builder.build()
        )
    }

    private fun downloadBitmap(url: String): android.graphics.Bitmap? {
        return try {
            val conn = URL(url).openConnection().apply {
                connectTimeout = 5000
                readTimeout = 5000
            }
            // decodeStream returns null for data it cannot decode, which the caller treats like a
            // failed download.
            conn.getInputStream().use { BitmapFactory.decodeStream(it) }
        } catch (e: Exception) {
            Timber.tag(TAG).w(e, "Failed to download push image: $url")
            null
        }
    }

}
