/*
 * Receives Firebase Cloud Messaging messages, records arrival and display analytics events, and
 * posts a custom-layout notification when the message has a notification payload. Two intents
 * aimed at FireBaseOpenNotificationService each carry the whole RemoteMessage under "uMessage".
 * The one with uActionType 1 becomes the click action and the one with 0 the delete action. That
 * service later reads these extras to open the push target or to record a dismissal. Each
 * notification takes a fresh id from a per-instance counter, so new notifications stack rather
 * than replace earlier ones.
 */
package com.obsavel.videoeditor.firebasemessaging;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.umeng.analytics.MobclickAgent;
import com.obsavel.videoeditor.subtitle.PathConfig;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.util.FileLogger;

import es.dmoral.toasty.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 1.收到推送消息触发
 * 2.展示通知消息
 * 3.点击通知启动通知服务
 */

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Set in onCreate and used in onMessageReceived as the analytics context and as the target
     * context for both intents.
     */
    private Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
    }

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        LogUtil.info("MyFirebaseMsgService", "From: " + remoteMessage.getFrom());

        // When file logging is enabled, appends a stack frame's file name, line number and method
        // name, followed by the sender, to notification.txt.
        if (PathConfig.isLogEnabled()) {
            FileLogger.getInstance().write("notification.txt", Thread.currentThread().getStackTrace()[2].getFileName() + "," + Thread.currentThread().getStackTrace()[2].getLineNumber() + "," + Thread.currentThread().getStackTrace()[2].getMethodName() + " \n" + remoteMessage.getFrom());
        }
        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            LogUtil.debug("MyFirebaseMsgService", "Message data payload: " + remoteMessage.getData());
        }
        // Recorded for every message, including data-only ones, before any notification decision
        // is made.
        MobclickAgent.onEvent(context, "NEWPUSH_FCM_MSG_ARRIVE", "前台");
        //用户删除通知时触发Intent
        Intent arrivedIntent = new Intent(context, FireBaseOpenNotificationService.class);
        // These keys and the values 0 and 1 must match what FireBaseOpenNotificationService reads;
        // there, 0 counts as a dismissal.
        arrivedIntent.putExtra("uActionType", 0);
        arrivedIntent.putExtra("uMessage", remoteMessage);

        //用户点击通知时点击触发Intent
        Intent clickIntent = new Intent(context, FireBaseOpenNotificationService.class);
        clickIntent.putExtra("uActionType", 1);
        clickIntent.putExtra("uMessage", remoteMessage);

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            String title = remoteMessage.getNotification().getTitle();
            String body = remoteMessage.getNotification().getBody();
            LogUtil.debug("MyFirebaseMsgService", "Message Notification title: " + title);
            LogUtil.debug("MyFirebaseMsgService", "Message Notification Body: " + body);
            showNotification(clickIntent, arrivedIntent, title, body);
            MobclickAgent.onEvent(context, "NEWPUSH_FCM_MSG_SHOW", "前台");
        }
    }

    /**
     * Starts at 1010 in each new service instance and grows by one for each posted notification;
     * it also seeds the PendingIntent request codes.
     */
    private int notificationId = 1010;

    public void showNotification(Intent intent, Intent deleteIntent, String title, String message) {
        String contentTitle = title;
        // A null body becomes empty text in the layout.
        if (message == null) {
            message = "";
        }
        // A null or empty title falls back to the app_name string resource.
        if (TextUtils.isEmpty(contentTitle)) {
            contentTitle = getString(R.string.app_name);
        }
        Context context = getApplicationContext();
        // From Android 8.0 on, a notification needs a channel. Creating a channel whose id already
        // exists keeps the importance already set, so repeating the call for each notification is
        // harmless. This id must match the channel id given to the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("topic_notification", "topic channel", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setDescription("topic notification");
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request codes derived from notificationId keep the click and delete PendingIntents
        // distinct, since both target the same service, and give each notification its own
        // pair carrying its own message. ONE_SHOT lets each fire once.
        PendingIntent contentIndent = PendingIntent.getService(context, notificationId * 2, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT);
        deleteIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent deleteIndent = PendingIntent.getService(context, notificationId * 2 + 1, deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT);
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), com.funcamerastudio.jalvomex.R.layout.layout_push_notify_view);
        remoteViews.setTextViewText(com.funcamerastudio.jalvomex.R.id.tv_push_notify_title, contentTitle);
        remoteViews.setTextViewText(com.funcamerastudio.jalvomex.R.id.tv_push_notify_content, message);
        // Shows when the notification was built, as hours and minutes in the device locale, for
        // example 09:05.
        remoteViews.setTextViewText(com.funcamerastudio.jalvomex.R.id.tv_push_notify_time, new SimpleDateFormat("HH:mm", Locale.getDefault()).format(Calendar.getInstance().getTime()));
        int mipmapRes;
        // Uses the white launcher icon on API 21 and above and the regular launcher icon below
        // that.
        if (Build.VERSION.SDK_INT >= 21) {
            mipmapRes = com.funcamerastudio.jalvomex.R.mipmap.ic_launcher_white;
        } else {
            mipmapRes = com.funcamerastudio.jalvomex.R.mipmap.ic_launcher;
        }
        // Build the push notification with the custom layout
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "topic_notification")
                .a(true)
                .a(contentIndent)
                .b(deleteIndent)
                .c(1)
                .b(-1)
                .a(Notification.CATEGORY_MESSAGE)
                .a(mipmapRes)
                .a(remoteViews)
                .c(contentTitle);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Same stack-frame logging as in onMessageReceived, without the sender.
        if (PathConfig.isLogEnabled()) {
            FileLogger.getInstance().write("notification.txt", Thread.currentThread().getStackTrace()[2].getFileName() + "," + Thread.currentThread().getStackTrace()[2].getLineNumber() + "," + Thread.currentThread().getStackTrace()[2].getMethodName());
        }
        // Uses the id and then increments it. For example, the first notification gets id 1010
        // with request codes 2020 and 2021, and the next gets 1011 with 2022 and 2023.
        notificationManager.notify(notificationId++, builder.b());
    }
}
