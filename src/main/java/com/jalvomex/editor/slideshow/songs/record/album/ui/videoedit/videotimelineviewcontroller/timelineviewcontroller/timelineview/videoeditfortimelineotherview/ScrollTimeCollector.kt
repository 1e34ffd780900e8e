/*
 * Converts a scroll offset in pixels into seconds and passes it to the current callback. For
 * example, 50 dp per second at density 2 gives 100 px per second, so an offset of 250 px gives 2.5
 * s.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.videoeditfortimelineotherview

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.State
import androidx.compose.ui.unit.Density

import kotlinx.coroutines.flow.FlowCollector

private class ScrollTimeCollector<T>(
    private val density: Density,
    private val perSecondDp: MutableFloatState,
    private val latestOnScrollToTime: State<(Float) -> Unit>
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        val perSecondPx = perSecondDp.floatValue * density.density
        val timeSeconds = value / perSecondPx
        // The callback is read from State on each emission, so a replaced lambda takes effect
        // without restarting collection.
        latestOnScrollToTime.value(timeSeconds)
    }
}
