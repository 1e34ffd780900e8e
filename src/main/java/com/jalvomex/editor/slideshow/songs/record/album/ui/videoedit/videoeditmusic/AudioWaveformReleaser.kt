package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Releases AmWaveForm resources on a background scope.
 *
 * Routing all release calls through a dispatcher limited to a parallelism of 1
 * ensures they never run concurrently.
 */
internal object AudioWaveformReleaser {

    /**
     * SupervisorJob keeps one failed release from cancelling the scope for later ones.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO.limitedParallelism(1))

    /**
     * Schedules [release] on the background queue and returns immediately.
     * Errors thrown by [release] are ignored.
     */
    fun releaseAsync(release: () -> Unit) {
        scope.launch {
            try {
                // Every Throwable is swallowed, so a failing release never reaches the caller or
                // the scope.
                release()
            } catch (_: Throwable) {
            }
        }
    }
}
