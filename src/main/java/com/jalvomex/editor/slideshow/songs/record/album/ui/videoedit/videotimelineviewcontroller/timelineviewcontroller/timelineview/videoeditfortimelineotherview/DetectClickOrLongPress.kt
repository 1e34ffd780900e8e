package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.videoeditfortimelineotherview

import android.os.SystemClock
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.ui.input.pointer.AwaitPointerEventScope

internal suspend fun AwaitPointerEventScope.detectClickOrLongPress(
    onLongPress: () -> Unit,
    onClick: () -> Unit
) {
    val down = awaitFirstDown()
    down.consume()
    val downTime = SystemClock.elapsedRealtime()

    val up = withTimeoutOrNull(LONG_PRESS_TIMEOUT_MS.toLong()) {
        waitForUpOrCancellation()
    }
    val holdTime = SystemClock.elapsedRealtime() - downTime
    when {
        // up is null after both timeout and cancellation; a null within 1390 ms is taken as a
        // cancellation, so neither callback runs.
        up != null || holdTime < LONG_PRESS_TIMEOUT_MS - 10 -> {
            // A click needs the pointer to have been lifted before the timeout.
            if (up != null) {
                up.consume()
                onClick()
            }
        }

        else -> {
            // Fires while the finger is still down, at about 1400 ms.
            onLongPress()
            // Wait for the pointer to be lifted or the gesture to be cancelled.
            waitForUpOrCancellation()
        }
    }
}

private const val LONG_PRESS_TIMEOUT_MS = 1400
