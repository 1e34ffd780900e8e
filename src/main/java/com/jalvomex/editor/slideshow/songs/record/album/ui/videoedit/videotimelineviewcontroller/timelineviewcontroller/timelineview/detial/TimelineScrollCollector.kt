/*
 * Receives scroll positions in pixels and passes each to the callback as a dp float; e.g. 300 px
 * at density 2 gives 150.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.detial

import androidx.compose.ui.unit.Density
import kotlinx.coroutines.flow.FlowCollector

class TimelineScrollCollector(
    private val density: Density,
    private val onScrolled: (Float) -> Unit
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) = onScrolled(with(density) { value.toDp() }.value)
}
