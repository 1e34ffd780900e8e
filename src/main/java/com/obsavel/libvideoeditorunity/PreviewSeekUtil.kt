/*
 * Holds one process-wide flag; only paused() writes it, and @Volatile shows the write to other
 * threads.
 */
package com.obsavel.libvideoeditorunity

/**
 * Whether preview seeking is paused (the editor pauses it while it builds the timeline).
 */
object PreviewSeekUtil {
    @Volatile
    var isPaused: Boolean = false
        private set

    fun paused(pause: Boolean) {
        isPaused = pause
    }
}
