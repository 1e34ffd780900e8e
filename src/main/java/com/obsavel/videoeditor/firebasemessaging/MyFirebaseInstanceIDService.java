package com.obsavel.videoeditor.firebasemessaging;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.obsavel.VsCommunity.Api.VSApiInterFace;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.subtitle.PathConfig;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.util.FileUtils;

/**
 * Saves each refreshed token to a file when Tools.isEnabled returns true. API callbacks here are
 * only logged.
 */
public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService implements VSApiInterFace {
    /**
     * Called if InstanceID token is updated. This may occur if the security of
     * the previous token had been compromised. Note that this is called when the InstanceID token
     * is initially generated so this is where you would retrieve the token.
     */
    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        // The token value never goes to logcat, only to the file below.
        Log.d("MyFirebaseIIDService", "Refreshed token received");

        if (Tools.isEnabled(VideoEditorApplication.getInstance())) {
            FileUtils.writeText(PathConfig.getBasePath() + "FireBaseMessagingToken.txt", refreshedToken, true);
        }
    }

    @Override
    public void VideoShowActionApiCallBake(String act, int result, String message) {
        // Success only for this act path with result 1; every other combination is logged as
        // failed. act must be non-null.
        if (act.equals("/imeiClient/sendImeiInfo.htm")&& result==1) {
            try {
                LogUtil.log("MyFirebaseIIDService", "msg =" + message + "success");
            } catch (Exception e) {
                LogUtil.log("MyFirebaseIIDService", "msg =" + message + "failed");
            }
        } else {
            LogUtil.log("MyFirebaseIIDService", "msg =" + message + "failed");
        }
    }
}
