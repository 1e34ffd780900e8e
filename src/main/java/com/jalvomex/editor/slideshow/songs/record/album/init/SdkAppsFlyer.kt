/*
 * Starts attribution by giving the AppsFlyer SDK the DEV_KEY value and then starting it.
 */
package com.jalvomex.editor.slideshow.songs.record.album.init

import android.content.Context
import com.appsflyer.AppsFlyerLib

/** AppsFlyer attribution (AppsFlyerEventUtil logs through it). */
class SdkAppsFlyer : Sdk {
    companion object {
        /** The app's AppsFlyer dev key is not in the tree: a placeholder. */
        const val DEV_KEY = "AF_DEV_KEY_PLACEHOLDER"
    }

    override fun init(context: Context) {
        // init has to come before start. The null listener means no conversion-data callbacks are
        // received.
        AppsFlyerLib.getInstance().init(DEV_KEY, null, context)
        AppsFlyerLib.getInstance().start(context)
    }
}
