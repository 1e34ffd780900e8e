/*
 * Shows the timeline view in an empty preview, adapts a long argument list down to the clips,
 * selection and modifier it takes, and wraps reads and writes of Compose state. The zoom update
 * reads the scroll position and zoom state, then writes both back. The overlap check compares a
 * clip's proposed track span against its row.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.videoeditfortimelineotherview

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Density
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.FilmixTheme
import com.obsavel.libvideoeditorunity.YZPlayerClip

// This file holds a slice of VideoEditForTimelineView: small state helpers, the zoom update,
// a row-overlap check, a preview, and a wrapper that forwards the timeline view's arguments.
@Composable
private fun PreviewVideoEditForTimelineViewEmpty() {
    FilmixTheme {
        VideoEditForTimelineView(clips = emptyList(), selectedClip = null)
    }
}

/**
 * Passes the clip list, selected clip and modifier through to the timeline view.
 */
@Composable
private fun forwardVideoEditForTimelineView(clipList: List<*>, rowList: List<*>, trackList: List<*>, clip: YZPlayerClip, startOffset: Float, widthScale: Float, selectable: Boolean, enabled: Boolean, onClipSelect: (Any?) -> Any?, onClipMove: (Any?) -> Any?, onClipDrop: (Any?, Any?) -> Any?, selectedIds: Set<*>, clipExtras: Map<*, *>, onDragStart: () -> Any?, onDragEnd: (Any?) -> Any?, onTrim: (Any?) -> Any?, onSplit: () -> Any?, onDelete: () -> Any?, trackMode: TimelineTrackMode, isLocked: Boolean, rowHeight: Float, onRowTap: () -> Any?, onRowLongPress: () -> Any?, label: String, onHeaderTap: () -> Any?, onScaleChanged: (Any?) -> Any?, onFocus: () -> Any?, onLayout: (Any?, Any?, Any?) -> Any?, onMeasure: (Any?, Any?) -> Any?, showHints: Boolean, onScroll: (Any?) -> Any?, onReset: () -> Any?, onUpdate: (Any?, Any?) -> Any?, onInsert: (Any?, Any?) -> Any?, onRemove: (Any?, Any?) -> Any?, onReorder: (Any?, Any?, Any?) -> Any?, modifier: Modifier) {
    // Elements of clipList that are not YZPlayerClip are dropped, so a mixed list still yields a
    // typed clip list.
    VideoEditForTimelineView(clips = clipList.filterIsInstance<YZPlayerClip>(), selectedClip = clip, modifier = modifier)
}

internal fun readFloatState(state: MutableFloatState): Float {
    return state.floatValue
}

private fun readIntState(state: MutableIntState): Int {
    return state.intValue
}

private fun readOffsetIntState(state: MutableIntState): Int {
    return state.intValue
}

private fun updateTimelineZoom(scrollState: TimelineScrollState, density: Density, rowHeight: Float, pxPerSec: MutableFloatState, scrollOffsetPx: MutableIntState, scale: Float) {
    // This must run before pxPerSec is written, because it converts the current scroll pixels to
    // seconds at the old zoom: value 600, density 2 and pxPerSec 100 give 3 seconds.
    val centerSec = scrollState.value / (density.density * readFloatState(pxPerSec))
    // The floor grows as rows get shorter: a row height of 60 gives 0.5, while 600 gives 0.05,
    // which is raised to 0.1.
    val minZoom = if (rowHeight > 0f) (30f / rowHeight).coerceAtLeast(0.1f) else 0.1f
    val newZoom = (readFloatState(pxPerSec) * scale).coerceIn(minZoom, 900f)
    writeFloatState(pxPerSec, newZoom)
    // The same seconds are mapped back at the new zoom, so that time stays at the scroll position:
    // 3 × 150 × 2 gives 900 px, truncated by toInt.
    writeOffsetIntState(scrollOffsetPx, (centerSec * newZoom * density.density).toInt())
}

/**
 * The clip itself is skipped by identity, a negative length counts as zero, and an empty row gives
 * false. A clip of length 2 at 5 ends at 7, so a neighbour spanning 7 to 9 does not overlap.
 */
fun clipOverlapsInRow(clip: YZPlayerClip, newStart: Float, rowClips: List<YZPlayerClip>): Boolean {
    val trackEnd = newStart + (clip.clipInTrackOut - clip.clipInTrackIn).coerceAtLeast(0f)
    // A small tolerance lets clips that only touch at their edges sit side by side.
    return rowClips.any { other ->
        other !== clip &&
            newStart < other.clipInTrackOut - 0.0001f &&
            trackEnd > other.clipInTrackIn + 0.0001f
    }
}

private fun writeFloatState(state: MutableFloatState, value: Float) {
    state.floatValue = value
}

private fun writeIntState(state: MutableIntState, value: Int) {
    state.intValue = value
}

private fun writeOffsetIntState(state: MutableIntState, value: Int) {
    state.intValue = value
}

/**
 * Returns whichever lambda the State holds when this is called.
 */
internal fun readFloatCallback(state: State<(Float) -> Unit>): (Float) -> Unit {
    return state.value
}
