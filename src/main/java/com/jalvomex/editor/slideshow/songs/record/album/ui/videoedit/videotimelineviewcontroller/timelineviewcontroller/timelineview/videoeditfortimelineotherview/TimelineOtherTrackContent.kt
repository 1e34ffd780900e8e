/*
 * Lays out one row of non-main timeline clips as positioned boxes, each wrapping a
 * TimelineOtherClipCell that handles the tap, trim and drag gestures. The trim and drag state
 * lives in Compose state holders owned by the caller and shared across rows. Trim callbacks write
 * the live track-in and track-out into the trim overrides. Drag callbacks accumulate horizontal
 * seconds, vertical pixels and a row delta in the drag overrides, so only the matching clip moves
 * or resizes before the caller commits the change. On drag end the shared drag state is cleared
 * through a reset lambda.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.videoeditfortimelineotherview

import android.util.Log
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import com.obsavel.libvideoeditorunity.YZPlayerClip
import com.obsavel.libvideoeditorunity.YZPlayerClipMediaType

/**
 * Takes the clips of row rowIndex and all rows' clips so that collision checks during a drag can
 * look at the row the clip would land in.
 */
@Composable
internal fun TimelineOtherTrackContent(
    clips: List<TimelineClipModel>,
    perSecondDp: Float,
    densityForY: Float,
    totalDuration: Float,
    perSecondPx: Float,
    density: Density,
    startPaddingPx: Float,
    viewportPx: Int,
    trimOverrideClip: MutableState<YZPlayerClip?>,
    trimOverrideTrackIn: MutableFloatState,
    trimOverrideTrackOut: MutableFloatState,
    dragOverrideClip: MutableState<YZPlayerClip?>,
    dragOverrideDeltaSec: MutableFloatState,
    dragOverrideDeltaYPx: MutableFloatState,
    scrollState: TimelineScrollState,
    onClipSelected: (YZPlayerClip) -> Unit,
    onTrimStart: () -> Unit,
    onTrimDrag: (YZPlayerClip, Float, Float) -> Unit,
    onTrimEnd: (YZPlayerClip, Boolean) -> Unit,
    onTrimHandleClick: (Boolean) -> Unit,
    onTrimCollision: () -> Unit,
    rowIndex: Int,
    allRowsClips: List<List<YZPlayerClip>>,
    onClipDragHorizontal: (YZPlayerClip, Float) -> Unit,
    onClipDragVertical: (YZPlayerClip, Int) -> Unit,
    totalRows: Int,
    onClipDragEnd: (YZPlayerClip, Float, () -> Unit) -> Unit,
    viewportWidthPx: Int,
    dragIsColliding: MutableState<Boolean>,
    dragRowDelta: MutableIntState,
) {
    // Each clip's bounds come from its neighbours in the list, so the loop assumes clips are
    // ordered by start time.
    clips.forEachIndexed { index, item ->
        val clip = item.clip
        // Despite its name, this is the previous clip's end time, for example start 4 plus
        // duration 2 gives 6, and it is passed on as prevClipEnd; it is null for the first clip.
        val prevClipStart: Float? = clips.getOrNull(index - 1)?.let { it.startSecond + it.durationSecond }
        val nextClipStart: Float? = clips.getOrNull(index + 1)?.startSecond
        // Uses reference identity, so only the exact clip object stored in the trim override is
        // affected, not an equal copy.
        val isTrimmingThisClip = clip === trimOverrideClip.value
        // While this clip is being trimmed, the live override values replace the model's start and
        // end, so the block resizes before the change is committed.
        val effectiveStart = if (isTrimmingThisClip) trimOverrideTrackIn.floatValue else item.startSecond
        val effectiveEnd = if (isTrimmingThisClip) trimOverrideTrackOut.floatValue else item.startSecond + item.durationSecond
        // Only the clip held in the drag override is offset; the accumulated seconds become dp
        // through perSecondDp.
        val dragX = if (clip === dragOverrideClip.value) (dragOverrideDeltaSec.floatValue * perSecondDp).dp else 0.dp
        // The vertical drag is kept in pixels and turned into dp by dividing by densityForY.
        val dragY = if (clip === dragOverrideClip.value) (dragOverrideDeltaYPx.floatValue / densityForY).dp else 0.dp
        // Zero or negative source durations and speeds become null, so they never enter the limit
        // below.
        val sourceDuration = clip.sourceDuration.takeIf { it > 0f }
        val speed = clip.speed.takeIf { it > 0f }
        // Example: sourceDuration 10, speed 2 and clipTrimin 3 give 10 × 2 − 3 = 17 seconds; a
        // negative trim-in counts as 0, and a missing speed counts as 1.
        val maxDurationFromSource = sourceDuration?.let { duration ->
            val sourceTrimDuration = duration * (speed ?: 1f)
            sourceTrimDuration - clip.clipTrimin.coerceAtLeast(0f)
        }
        // Sound and Dub clips get no source-based limit while being dragged.
        val dragMaxDurationFromSource =
            maxDurationFromSource.takeIf { clip.mediaType != YZPlayerClipMediaType.Sound && clip.mediaType != YZPlayerClipMediaType.Dub }
        // This runs in the composable body, so it logs once per clip on every recomposition.
        Log.e(
            "VideoEdit",
            "TIMELINE_TRIM bounds " +
                "type=${clip.mediaType} " +
                "section=${clip.indexPath?.first} " +
                "row=${clip.indexPath?.second} " +
                "trackIn=${clip.clipInTrackIn} " +
                "trackOut=${clip.clipInTrackOut} " +
                "trimIn=${clip.clipTrimin} " +
                "trimOut=${clip.clipTrimout} " +
                "sourceDuration=${clip.sourceDuration} " +
                "speed=${clip.speed} " +
                "maxDurationFromSource=$maxDurationFromSource " +
                "dragMaxDurationFromSource=$dragMaxDurationFromSource " +
                "nextClipTrackIn=$nextClipStart " +
                "totalDuration=$totalDuration"
        )
        // Example: a 0.1 s clip at 50 px/s is raised to 0.2 s, which gives 10 px, then to the 20
        // dp floor, which is 40 px at density 2.
        val blockWidth = ((effectiveEnd - effectiveStart).coerceAtLeast(0.2f) * perSecondPx).coerceAtLeast(20f * density.density)

        val rawLeft = startPaddingPx + effectiveStart * perSecondPx
        // remember is keyed on position, width and viewport. derivedStateOf reads
        // scrollState.value, so the slot is recomputed when scrolling without a new remember.
        val resolvedSlot = remember(rawLeft, blockWidth, viewportPx) {
            derivedStateOf {
                computeTimelineSlot(rawLeft, blockWidth, scrollState.value, viewportPx, viewportPx)
            }
        }.value

        // The second argument is 1 only for the dragged clip. Turning off graphicsLayer clipping
        // lets the cell draw outside its box.
        Box(
            modifier = Modifier
                .timelineItem(resolvedSlot, if (clip === dragOverrideClip.value) 1f else 0f)
                .offset(x = dragX, y = dragY)
                .graphicsLayer { this.clip = false },
            contentAlignment = Alignment.TopStart
        ) {
            // Gives the cell the effective bounds and the neighbour, source and total-duration
            // limits it uses for trimming.
            TimelineOtherClipCell(
                clip = clip,
                isDragging = clip === dragOverrideClip.value && dragIsColliding.value,
                selected = item.isSelected,
                perSecondDp = perSecondDp,
                itemSlot = resolvedSlot,
                effectiveStart = effectiveStart,
                effectiveEnd = effectiveEnd,
                onTap = { onClipSelected(clip) },
                onTrimStart = {
                    trimOverrideClip.value = clip
                    trimOverrideTrackIn.floatValue = item.startSecond
                    trimOverrideTrackOut.floatValue = item.startSecond + item.durationSecond
                    onTrimStart()
                },
                onTrimDrag = { nextStart, nextEnd ->
                    trimOverrideTrackIn.floatValue = nextStart
                    trimOverrideTrackOut.floatValue = nextEnd
                    onTrimDrag(clip, nextStart, nextEnd)
                },
                onTrimEnd = { committed ->
                    onTrimEnd(clip, committed)
                },
                onTrimHandleClick = onTrimHandleClick,
                prevClipEnd = prevClipStart,
                nextClipStart = nextClipStart,
                maxDurationFromSource = maxDurationFromSource,
                dragMaxDurationFromSource = dragMaxDurationFromSource,
                totalDuration = totalDuration,
                onCollision = onTrimCollision,
                onDragStart = {
                    dragOverrideClip.value = clip
                    dragOverrideDeltaSec.floatValue = 0f
                    dragOverrideDeltaYPx.floatValue = 0f
                    dragRowDelta.intValue = 0
                    dragIsColliding.value = false
                },
                onDragHorizontal = { deltaSec ->
                    if (clip === dragOverrideClip.value) {
                        // Horizontal deltas are summed, so the override holds the total shift
                        // since the drag started.
                        dragOverrideDeltaSec.floatValue += deltaSec
                        // The proposed start is based on the clip's current clipInTrackIn, not on
                        // the trim-adjusted start.
                        val proposedStart = clip.clipInTrackIn + dragOverrideDeltaSec.floatValue
                        // Example: rowIndex 2 with a row delta of 3 and four rows is clamped to
                        // row 3; with no rows it becomes 0.
                        val targetRowIdx = (rowIndex + dragRowDelta.intValue).coerceIn(0, (allRowsClips.size - 1).coerceAtLeast(0))
                        // If that row is missing, for instance when allRowsClips is empty, this
                        // row's clips are used instead.
                        val targetClips = allRowsClips.getOrNull(targetRowIdx) ?: clips.map { it.clip }
                        // This flag turns on the cell's isDragging look only while the dragged
                        // clip would overlap a clip in the target row.
                        dragIsColliding.value = clipOverlapsInRow(clip, proposedStart, targetClips)
                    }
                    onClipDragHorizontal(clip, deltaSec)
                },
                onDragVertical = { deltaRow ->
                    if (clip === dragOverrideClip.value) {
                        // The same collision check runs here after the row delta changes, so the
                        // flag follows moves between rows as well as along time.
                        dragRowDelta.intValue += deltaRow
                        val proposedStart = clip.clipInTrackIn + dragOverrideDeltaSec.floatValue
                        val targetRowIdx = (rowIndex + dragRowDelta.intValue).coerceIn(0, (allRowsClips.size - 1).coerceAtLeast(0))
                        val targetClips = allRowsClips.getOrNull(targetRowIdx) ?: clips.map { it.clip }
                        dragIsColliding.value = clipOverlapsInRow(clip, proposedStart, targetClips)
                    }
                    onClipDragVertical(clip, deltaRow)
                },
                onDragVerticalPx = { deltaPx ->
                    if (clip === dragOverrideClip.value) {
                        // Each row counts as 39 units scaled by densityForY.
                        val rowH = densityForY * 39f
                        // Example: rowIndex 1, totalRows 3 and densityForY 2 give rowH 78, so the
                        // offset is kept between −78 and 156 px.
                        val minDeltaPx = -(rowIndex * rowH)
                        val maxDeltaPx = (totalRows - rowIndex) * rowH  // cho phép xuống 1 row thêm trống để tạo mới
                        dragOverrideDeltaYPx.floatValue = (dragOverrideDeltaYPx.floatValue + deltaPx)
                            .coerceIn(minDeltaPx, maxDeltaPx)
                    }
                },
                onDragEnd = {
                    val finalDeltaSec = if (clip === dragOverrideClip.value) dragOverrideDeltaSec.floatValue else 0f

                    val resetState = {
                        dragOverrideClip.value = null
                        dragOverrideDeltaSec.floatValue = 0f
                        dragOverrideDeltaYPx.floatValue = 0f
                        dragRowDelta.intValue = 0
                        dragIsColliding.value = false
                    }

                    if (finalDeltaSec == 0f && dragOverrideDeltaYPx.floatValue == 0f) {
                        // A drag with no movement is reset at once. resetState is still handed to
                        // onClipDragEnd so the caller can clear the state after handling a real
                        // move.
                        resetState()
                    }
                    onClipDragEnd(clip, finalDeltaSec, resetState)
                },
                scrollState = scrollState,
                viewportWidthPx = viewportWidthPx
            )
        }
    }
}
