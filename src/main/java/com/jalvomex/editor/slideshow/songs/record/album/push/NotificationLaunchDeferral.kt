/*
 * Routes only when the activity is neither finishing nor destroyed.
 */
package com.jalvomex.editor.slideshow.songs.record.album.push

object NotificationLaunchDeferral {

    fun shouldRoute(isFinishing: Boolean, isDestroyed: Boolean): Boolean {
        return !isFinishing && !isDestroyed
    }
}
