/*
 * Announces finished AI video or music generation in two ways. The first is an in-app event stream
 * that replays the latest event to new collectors. The second is an Android system notification
 * that reopens MainActivity and passes the entity id and type name as extras. showFailure posts a
 * notification with no tap action. Both system notifications use the ai_generate channel. On
 * Android 13 and later, they are skipped without error when notification permission is not
 * granted.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.component

import android.Manifest
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.jalvomex.editor.slideshow.songs.record.album.MainActivity
import com.jalvomex.editor.slideshow.songs.record.album.R
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

object AiVideoNotificationManager {
    /**
     * replay = 1 keeps the latest event, so a screen that starts collecting after the emit still
     * receives it until clearLastEvent drops it.
     */
    private val _events = MutableSharedFlow<AiVideoNotification>(replay = 1)
    val events: SharedFlow<AiVideoNotification> = _events.asSharedFlow()

    // 当前是否在导出页面（在导出页面时不发送内存事件）
    @Volatile
    var isOnExportPage = false

    fun clearLastEvent() {
        // Without this, every new collector would receive the already-handled event again from the
        // replay cache.
        _events.resetReplayCache()
    }

    fun show(entityId: Long, type: AiNotificationType = AiNotificationType.VIDEO, context: Context? = null) {
        // 只有不在导出页面时才发送内存事件
        if (!isOnExportPage) {
            // tryEmit does not suspend, so show works from non-coroutine code; whether the emit
            // succeeded is not checked.
            _events.tryEmit(AiVideoNotification(entityId, type))
        }
        // 发送系统通知（显示在下拉通知栏）
        context?.let { sendSystemNotification(it, entityId, type) }
    }

    fun showFailure(type: AiNotificationType, context: Context) {
        // Below Android 13 there is no runtime permission to check, so posting goes ahead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED
            ) return
        }
        val channelId = "ai_generate"
        val text = when (type) {
            AiNotificationType.VIDEO -> context.getString(R.string.hp553)
            AiNotificationType.MUSIC -> context.getString(R.string.fp387)
        }
        val notification = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(R.mipmap.ic_launcher_foreground)
            .setContentTitle(context.getString(R.string.app_name))
            .setContentText(text)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true)
            .build()
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Uses the current time truncated to Int as the id, so separate failures normally appear
        // as separate notifications rather than replacing each other.
        notificationManager.notify(System.currentTimeMillis().toInt(), notification)
    }

    /**
     * 发送系统通知（下拉通知栏消息）
     */
    private fun sendSystemNotification(context: Context, entityId: Long, type: AiNotificationType) {
        // 检查通知权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED) {
                return
            }
        }

        val channelId = "ai_generate"
        val intent = Intent(context, MainActivity::class.java).apply {
            // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity instead of starting
            // another copy, and hands it the extras through onNewIntent.
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            putExtra("notification_entity_id", entityId)
            putExtra("notification_type", type.name)
        }
        // The request code comes from the entity id, so different entities get distinct pending
        // intents. FLAG_UPDATE_CURRENT refreshes the extras of a matching one. toInt keeps only
        // the low 32 bits of the id.
        val pendingIntent = PendingIntent.getActivity(
            context,
            entityId.toInt(),
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val text = when (type) {
            AiNotificationType.VIDEO -> context.getString(R.string.hp779)
            AiNotificationType.MUSIC -> context.getString(R.string.fp646)
        }
        val notification = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(R.mipmap.ic_launcher_foreground)
            .setContentTitle(context.getString(R.string.app_name))
            .setContentText(text)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
            .build()
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // 使用 entityId 作为通知ID，这样同一个任务的通知会覆盖
        notificationManager.notify(entityId.toInt(), notification)
    }
}
