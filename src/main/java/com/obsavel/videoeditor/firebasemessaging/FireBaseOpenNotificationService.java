/*
 * Handles the taps and dismissals of push notifications posted by MyFirebaseMessagingService,
 * which starts this service with the received RemoteMessage under "uMessage" and an action code
 * under "uActionType". A non-empty "arrive" value in the message data takes priority: it is handed
 * to PushActivity, and the method returns early without recording analytics or calling
 * stopService. Otherwise code 0 records a dismissal event and code 1 records a click event. A
 * click whose data has clickType "1" passes clickValue to PushClickHandler.openTarget, and the
 * service then stops itself.
 */
package com.obsavel.videoeditor.firebasemessaging;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.google.firebase.messaging.RemoteMessage;
import com.umeng.analytics.MobclickAgent;
import com.obsavel.videoeditor.activity.PushActivity;
import com.obsavel.videoeditor.push.PushClickHandler;
import com.obsavel.videoeditor.tool.LogUtil;

import java.util.Map;

public class FireBaseOpenNotificationService extends Service {

    private static final String logTag = "FireBaseOpenNotificationService";
    /**
     * Set in onCreate, so it is ready before any onStartCommand call uses it.
     */
    private Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.info(logTag, "onCreate()");
        context = this;
    }

    @Override
    public IBinder onBind(Intent intent) {
        LogUtil.info(logTag, "onBind()");
        // Returning null means the service cannot be bound and only runs when started with an
        // intent.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.info(logTag, "onStartCommand()");
        // Expects the extra that MyFirebaseMessagingService puts under "uMessage" on both its
        // click and delete intents.
        RemoteMessage remoteMessage = intent.getParcelableExtra("uMessage");
        Map<String, String> data = remoteMessage.getData();
        // Only the arrive branch is guarded; if starting PushActivity fails, the trace is printed
        // and the action code is handled below.
        try {
            String arrive = data.get("arrive");
            // A missing key or an empty string skips this branch.
            if (arrive != null && !arrive.equals("")) {
                Intent intent1 = new Intent(context, PushActivity.class);
                // Starting an activity from a Service context requires NEW_TASK.
                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent1.putExtra("pushValue", arrive);
                startActivity(intent1);
                return START_NOT_STICKY;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A missing extra defaults to 0 and is counted as a dismissal.
        int actionType = intent.getIntExtra("uActionType", 0);
        switch (actionType) {
            case 0:
                MobclickAgent.onEvent(context, "NEWPUSH_FCM_MSG_IGNORE", "前台");
                break;
            case 1:
                MobclickAgent.onEvent(context, "NEWPUSH_FCM_MSG_CLICK", "前台");
                // Both keys must be present; any clickType other than "1" still counts the click
                // but opens nothing.
                if (data.containsKey("clickType") && data.containsKey("clickValue")) {
                    String clickType = data.get("clickType");
                    String clickValue = data.get("clickValue");
                    if (clickType != null && clickType.equals("1")) {
                        PushClickHandler.openTarget(this, clickValue);
                    }
                }
                break;
            default:
                break;
        }
        // 自己停止自己
        stopService(intent);
        // NOT_STICKY keeps the system from recreating this service after it is killed unless new
        // start intents are pending.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        LogUtil.info(logTag, "onDestroy()");
        super.onDestroy();
    }
}
