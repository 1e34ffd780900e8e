/*
 * Raw pointer loops for the timeline. One reads a two-finger pinch as successive scale factors.
 * The other tells a tap on a clip cell from a long press by how long the finger stays down. Both
 * run inside a pointerInput block and return after one gesture, so the caller decides whether to
 * loop.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.videoeditfortimelineotherview

import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.changedToUp

/**
 * One two-finger gesture on the track: reports each change of the finger span as a scale factor
 * (span / previous span), as [TimelineGestureBlock] does; single-finger events are left to the
 * scroll.
 */
internal suspend fun AwaitPointerEventScope.timelinePinchGesture(onPinch: (Float) -> Unit) {
    // −1 means "no span yet". The first event with two fingers only records the span, and losing a
    // finger resets it, so no factor ever spans a gap. For example, spans 100 then 150 report 1.5.
    var lastSpan = -1f
    do {
        val event = awaitPointerEvent(PointerEventPass.Initial)
        val pressed = event.changes.filter { it.pressed }
        if (pressed.size >= 2) {
            val span = (pressed[0].position - pressed[1].position).getDistance()
            if (lastSpan > 0f && span > 0f && span != lastSpan) onPinch(span / lastSpan)
            lastSpan = span
            // Consumed in the Initial pass, before descendants see the event, so handlers that
            // check consumption skip two-finger moves.
            event.changes.forEach { it.consume() }
        } else {
            lastSpan = -1f
        }
    } while (event.changes.any { it.pressed })
}

/** One tap or long press on a clip cell: a finger held past the long-press timeout is a long press. */
internal suspend fun AwaitPointerEventScope.timelineClipGesture(onLongPress: () -> Unit, onTap: () -> Unit) {
    // Returns without calling anything when the first event has no pressed pointer.
    val down = awaitPointerEvent().changes.firstOrNull { it.pressed } ?: return
    val up = withTimeoutOrNull(viewConfiguration.longPressTimeoutMillis) {
        var change = down
        // Follows the first finger by id. If that finger drops out of the events while still down,
        // the block ends with a pressed change, and neither callback runs below.
        while (change.pressed) change = awaitPointerEvent().changes.firstOrNull { it.id == down.id } ?: return@withTimeoutOrNull change
        change
    }
    // A timeout, meaning the finger was still down at longPressTimeoutMillis, is a long press. A
    // lift before then is a tap.
    if (up == null) onLongPress() else if (up.changedToUp() || !up.pressed) onTap()
}
