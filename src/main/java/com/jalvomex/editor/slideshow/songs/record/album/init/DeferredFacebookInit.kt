/*
 * Puts a startup block off until the main thread first goes idle. The block runs at most once per
 * process, whatever block is passed.
 */
package com.jalvomex.editor.slideshow.songs.record.album.init

import android.app.Application
import android.os.Looper

/** Runs the Facebook start once the main thread is first idle, so it does not delay the first screen. */
object DeferredFacebookInit {
    private var scheduled = false

    fun schedule(app: Application, block: (Application) -> Unit) {
        if (scheduled) return
        scheduled = true
        Looper.getMainLooper().queue.addIdleHandler {
            block(app)
            // Returning false removes the idle handler after its first run, so block is not called
            // again on later idle moments.
            false
        }
    }
}
