package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.albumview

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Disambiguates a tap from a long-press by racing the up event against a 400ms timeout.
 * If no up occurs inside the window, long press is assumed: fires the long-press start
 * callback, waits for release, fires the long-press end callback, then re-arms.
 */
class VideoGridTapHandler(
    private val onTap: () -> Unit,
    private val onLongPressStart: () -> Unit,
    private val onLongPressEnd: () -> Unit,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // Each pass handles one gesture, then loops to wait for the next press.
        while (true) {
            awaitPointerEventScope {
                awaitFirstDown()
            }

            // Null here means either the 400ms timeout or a cancellation inside it; only the
            // timeout takes the long-press branch.
            var timedOut = true
            val up = withTimeoutOrNull(400L) {
                awaitPointerEventScope {
                    waitForUpOrCancellation()
                }.also { timedOut = false }
            }

            if (up != null) {
                onTap()
            } else if (timedOut) {
                onLongPressStart()
                awaitPointerEventScope {
                    waitForUpOrCancellation()
                }
                // Runs after a release or a cancellation alike.
                onLongPressEnd()
            }
        }
    }
}
