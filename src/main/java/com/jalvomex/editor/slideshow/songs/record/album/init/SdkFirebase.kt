/*
 * Starts Firebase work on a background coroutine: the app, then remote config, then an analytics
 * user id taken from the app uuid, then push registration. The steps run in sequence, so
 * FirebaseApp is initialized before the later Firebase calls; the instance-id lookup is
 * asynchronous and may finish after push registration.
 */
package com.jalvomex.editor.slideshow.songs.record.album.init

import android.content.Context
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.jalvomex.editor.slideshow.songs.record.album.push.PushNotificationManager
import com.jalvomex.editor.slideshow.songs.record.album.ui.common.sp.SPUtil
import com.jalvomex.editor.slideshow.songs.record.album.util.AppUtil
import com.jalvomex.editor.slideshow.songs.record.album.util.firebase.FirebaseRemoteConfigs
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class SdkFirebase : Sdk {
    companion object {
        /**
         * Shared-preferences key under which the analytics instance id is stored.
         */
        const val ID = "firebase_id"
    }

    override fun init(context: Context) {
        GlobalScope.launch {
            // 初始化FirebaseApp
            FirebaseApp.initializeApp(context)

            // 初始化Firebase RemoteConfig
            FirebaseRemoteConfigs.getInstance().initialize()

            //设置uid
            val uid: String = AppUtil.getUuid()
            val firebaseAnalytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(context)
            firebaseAnalytics.setUserId(uid)

            FirebaseAnalytics.getInstance(context).appInstanceId.addOnCompleteListener { task ->
                try {
                    // The id is saved only when the task succeeded with a non-null result;
                    // anything thrown while reading it is printed, not rethrown.
                    if (task.isSuccessful) {
                        val firebaseId = task.result
                        if (null != firebaseId) {
                            SPUtil.setSP(ID, firebaseId)
                        }
                    }
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }

            PushNotificationManager.registerPushSDK(context)
        }
    }
}
