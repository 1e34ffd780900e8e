/*
 * Sends AppsFlyer events that carry a USD price and revenue plus a content type and id, and reads
 * the device's AppsFlyer UID, using the App instance as context for both.
 */
package com.jalvomex.editor.slideshow.songs.record.album.analytic

import com.appsflyer.AppsFlyerLib
import com.jalvomex.editor.slideshow.songs.record.album.App

object AppsFlyerEventUtil {

    fun logEvent(eventName: String, revenue: Double, orderId: String = "", contentType: String = "SUBS"){
        // Revenue is stored under both af_price and af_revenue; when omitted, orderId defaults to
        // empty and contentType to SUBS.
        val eventParams = hashMapOf<String, Any>().apply {
            put("af_price", revenue)
            put("af_revenue", revenue)
            put("af_currency", "USD")
            put("af_content_type", contentType)
            put("af_content_id", orderId)
        }
        AppsFlyerLib.getInstance().logEvent(App.get(), eventName, eventParams)
    }

    /**
     * Returns an empty string when the SDK returns null.
     */
    fun getUID() = AppsFlyerLib.getInstance().getAppsFlyerUID(App.get()) ?: ""

}
