/*
 * Starts the Facebook SDK on the application context and records an app activation. It then stores
 * a logger in AppEventUtil, and calls made later through that utility send their events with it.
 */
package com.jalvomex.editor.slideshow.songs.record.album.init

import android.app.Application
import android.content.Context
import com.facebook.FacebookSdk
import com.facebook.appevents.AppEventsLogger
import com.jalvomex.editor.slideshow.songs.record.album.analytic.AppEventUtil

/** Facebook App Events (ids from the manifest meta-data); gives AppEventUtil its logger. */
class SdkFacebook : Sdk {
    @Suppress("DEPRECATION")
    override fun init(context: Context) {
        val app = context.applicationContext as Application
        // sdkInitialize is deprecated, which is why the warning is suppressed. It runs before
        // activateApp and newLogger, and both of those need an initialised SDK.
        FacebookSdk.sdkInitialize(app)
        AppEventsLogger.activateApp(app)
        AppEventUtil.logger = AppEventsLogger.newLogger(app)
    }
}
