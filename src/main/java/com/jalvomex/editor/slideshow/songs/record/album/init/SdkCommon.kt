/*
 * In debug builds only, plants a Timber debug tree so that log calls print.
 */
package com.jalvomex.editor.slideshow.songs.record.album.init

import android.content.Context
import com.jalvomex.editor.slideshow.songs.record.album.BuildConfig
import timber.log.Timber

/** Logging for debug builds; runs first, so the other SDKs' logs are seen. */
class SdkCommon : Sdk {
    override fun init(context: Context) {
        // The treeCount check stops a repeated init from planting a second tree, which would print
        // every log line twice.
        if (BuildConfig.DEBUG && Timber.treeCount == 0) Timber.plant(Timber.DebugTree())
    }
}
