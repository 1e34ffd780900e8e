/*
 * Logs Firebase Analytics events named by a string and attaches a traffic value from
 * AttributionRepository to each one. Any exception is printed and swallowed, so logging never
 * throws into callers. The top-level functions forward to the extensions and are exposed to Java
 * as logEvent.
 */
package com.jalvomex.editor.slideshow.songs.record.album.analytic

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.jalvomex.editor.slideshow.songs.record.album.App
import com.jalvomex.editor.slideshow.songs.record.album.attribution.AttributionRepository

fun String.analysis(){
    runCatching {
        FirebaseAnalytics.getInstance(App.get()).logEvent(this, trafficBundle())
    }.onFailure { it.printStackTrace() }
}

fun String.analysis(params: Bundle){
    runCatching {
        FirebaseAnalytics.getInstance(App.get()).logEvent(this,  trafficBundle(params))
    }.onFailure { it.printStackTrace() }
}

/** Call forms analysis(event) and analysis(event, params) of the screens. */
@JvmName("logEvent")
fun analysis(event: String) = event.analysis()

@JvmName("logEvent")
fun analysis(event: String, params: Bundle) = event.analysis(params)

/**
 * Copies params into a new Bundle, so the caller's bundle is left untouched, then adds the traffic
 * string; any traffic key the caller supplied is overwritten.
 */
private fun trafficBundle(params: Bundle? = null) : Bundle {
    val b = Bundle(params ?: Bundle()).also {
        it.putString("traffic", AttributionRepository.trafficJson(App.get()))
    }
    return b
}
