/*
 * Sets up the AI service library in one init call: its configuration, its analytics hook and its
 * VIP flag. After init, the object stays registered on EventBus, and each
 * VipPurchaseStateChangeEvent copies App.isVip() into the library again. The library and the app
 * then agree on VIP status without the caller doing anything more.
 */
package com.jalvomex.editor.slideshow.songs.record.album.init

import android.content.Context
import android.os.Bundle
import com.jalvomex.editor.slideshow.songs.record.album.App
import com.jalvomex.editor.slideshow.songs.record.album.BuildConfig
import com.jalvomex.editor.slideshow.songs.record.album.analytic.analysis as logEvent
import com.jalvomex.editor.slideshow.songs.record.album.event.VipPurchaseStateChangeEvent
import com.sysalor.aiservice.AIServiceLib
import com.sysalor.aiservice.anal.IAnalytics
import com.sysalor.aiservice.api.ServiceConfigs
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONObject

/**
 * The AI backend client: its base URL, key and channel, its analytics, and its VIP flag, which
 * follows App.isVip() on every VipPurchaseStateChangeEvent.
 */
class SdkAIService : Sdk {
    override fun init(context: Context) {
        AIServiceLib.init(
            context,
            SdkYZHttp.APP_TYPE,
            BuildConfig.AI_SERVICE_URL,
            ServiceConfigs.RELEASE_API_PUBLIC_SIGN,
            BuildConfig.channelName,
        )
        // Both analytics callbacks go to the app's analysis function. ssAnalysis flattens the JSON
        // properties into a Bundle of strings, because optString gives the string form of each
        // value; for example, {"n":3} becomes n="3".
        AIServiceLib.analytics = object : IAnalytics {
            override fun analysis(context: Context, event: String) = logEvent(event)
            override fun ssAnalysis(context: Context, event: String, property: JSONObject) =
                logEvent(event, Bundle().apply { property.keys().forEach { putString(it, property.optString(it)) } })
        }
        // Sets the flag once at startup, and onVipChanged keeps it current from then on.
        AIServiceLib.isVip(App.get().isVip())
        // Without the isRegistered check, a second init call would register the object twice, and
        // EventBus rejects that by throwing.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
    }

    /**
     * With the default thread mode, this handler runs on whichever thread posted the event.
     */
    @Subscribe
    fun onVipChanged(event: VipPurchaseStateChangeEvent) {
        AIServiceLib.isVip(App.get().isVip())
    }
}
