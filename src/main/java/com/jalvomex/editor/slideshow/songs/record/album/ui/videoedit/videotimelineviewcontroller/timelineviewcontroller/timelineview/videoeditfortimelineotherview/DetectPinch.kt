/*
 * Turns a two-finger gesture into scale ratios: each pointer event compares the distance between
 * the first two pressed pointers with the previous one, passes the ratio to onPinch and consumes
 * those changes; the loop ends when nothing is pressed.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.videoeditfortimelineotherview

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.ui.input.pointer.AwaitPointerEventScope

internal suspend fun AwaitPointerEventScope.detectPinch(onPinch: (Float) -> Unit) {
    awaitFirstDown(requireUnconsumed = false)
    // Negative means no earlier distance, so the first two-pointer event only records one.
    var lastDist = -1f

    while (true) {
        val event = awaitPointerEvent()
        val pointersDown = event.changes.filter { it.pressed }

        if (pointersDown.size >= 2) {
            val p0 = pointersDown[0].position
            val p1 = pointersDown[1].position
            val dist = (p0 - p1).getDistance()

            if (lastDist > 0f && dist > 0f) {
                // For example, a distance going from 100 to 120 gives 1.2.
                val scale = dist / lastDist
                if (scale != 1f && scale > 0f) {
                    onPinch(scale)
                }
            }
            for (change in pointersDown) {
                change.consume()
            }
            lastDist = dist
        } else {
            lastDist = -1f
        }

        // Stop once no pointer is pressed any more.
        if (event.changes.none { it.pressed }) {
            break
        }
    }
}
