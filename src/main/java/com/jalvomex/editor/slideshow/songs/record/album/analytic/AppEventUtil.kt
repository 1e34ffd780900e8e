/*
 * Forwards revenue events and purchases to an AppEventsLogger held in a settable field, passing
 * the bundle only when one is given.
 */
package com.jalvomex.editor.slideshow.songs.record.album.analytic

import android.os.Bundle
import com.facebook.appevents.AppEventsLogger
import java.math.BigDecimal
import java.util.Currency

object AppEventUtil {

    /**
     * Until something assigns this field, every call here does nothing because of the safe calls.
     */
    var logger: AppEventsLogger? = null

    fun logEvent(eventName: String, revenue: Double, bundle: Bundle? = null) {
        if(bundle==null){
            logger?.logEvent(eventName, revenue)
        }else{
            logger?.logEvent(eventName, revenue, bundle)
        }
    }

    fun logPurchase(revenue: Double, bundle: Bundle? = null) {
        if(bundle==null){
            // Purchases are always reported in USD. BigDecimal(Double) keeps the double's exact
            // binary expansion rather than its printed form.
            logger?.logPurchase(BigDecimal(revenue), Currency.getInstance("USD"))
        }else{
            logger?.logPurchase(BigDecimal(revenue), Currency.getInstance("USD"), bundle)
        }
    }
}
