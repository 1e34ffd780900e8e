/*
 * Draws one row of non-video clips under the video track and routes their gestures to the editor.
 * The row owns the transient overlay state of a trim or drag in progress: the clip being trimmed
 * and its live in and out points, the clip being dragged and its offsets, collision, and rows
 * crossed. TimelineOtherTrackContent reads and writes this state while placing
 * TimelineOtherClipCell blocks on the shared scroll. Each trim or drag ends the same way: the
 * override is cleared, scrolling is re-enabled, the editor is told, and then onDragEnd runs.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.videoeditfortimelineotherview

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.obsavel.libvideoeditorunity.YZPlayerClip
import com.obsavel.libvideoeditorunity.YZPlayerClipMediaType
import kotlinx.coroutines.Job

/**
 * One row of music / sticker / text / overlay clips under the video track, on the shared
 * [scrollState] ([TimelineOtherTrackContent] places the blocks). Tapping a block selects its clip;
 * a selected block shows trim handles (live [onClipTrim], then [onTrimEnd] with the handle side)
 * and moves by long-press drag ([onClipMove] per step, [onRowShift] per row crossed, [onDragRelease]
 * on release with the seconds moved). Tapping the row outside the blocks calls [onTrackTap].
 */
@Composable
fun TimelineOtherTrack(
    clips: List<TimelineClipModel>,
    perSecondDp: Float,
    startPaddingDp: Dp,
    endPaddingDp: Dp,
    scrollState: TimelineScrollState,
    onClipClick: (YZPlayerClip) -> Unit,
    totalDuration: Float,
    onTrackTap: () -> Unit,
    onClipTrim: (YZPlayerClip, Float, Float) -> Unit,
    onSelectClip: (YZPlayerClip, Boolean) -> Unit,
    onScrollEnabledChanged: (Boolean) -> Unit,
    onDragEnd: () -> Unit,
    onClipMove: (YZPlayerClip, Float) -> Unit = { _, _ -> },
    onRowShift: (YZPlayerClip, Int) -> Unit = { _, _ -> },
    onDragRelease: (YZPlayerClip, Float, () -> Unit) -> Unit = { _, _, _ -> },
    scrollEnabled: Boolean = true,
    viewportWidthPx: Int = 0,
    rowIndex: Int = 0,
    rowCount: Int = 1,
    rowClips: List<List<YZPlayerClip>> = emptyList(),
    modifier: Modifier = Modifier,
    onTrimEnd: (YZPlayerClip, Boolean) -> Unit = { _, _ -> },
    onTrimCollision: () -> Unit = {},
) {
    val density = LocalDensity.current
    // Converts the timeline scale to pixels, for example 50 dp per second at density 2 gives 100
    // px per second.
    val perSecondPx = perSecondDp * density.density
    val startPaddingPx = with(density) { startPaddingDp.toPx() }
    // The trim override holds the clip being trimmed and its live in and out points, so the block
    // can follow the finger before the editor commits. Null means no trim is in progress.
    val trimOverrideClip = remember { mutableStateOf<YZPlayerClip?>(null) }
    val trimOverrideTrackIn = remember { mutableFloatStateOf(0f) }
    val trimOverrideTrackOut = remember { mutableFloatStateOf(0f) }
    // The drag override holds the dragged clip and its horizontal offset in seconds and vertical
    // offset in pixels while it is held.
    val dragOverrideClip = remember { mutableStateOf<YZPlayerClip?>(null) }
    val dragOverrideDeltaSec = remember { mutableFloatStateOf(0f) }
    val dragOverrideDeltaYPx = remember { mutableFloatStateOf(0f) }
    // Collision and rows crossed during a drag are kept here, so they outlive any one block's
    // recomposition.
    val dragIsColliding = remember { mutableStateOf(false) }
    val dragRowDelta = remember { mutableIntStateOf(0) }

    // The row-wide tap detector is keyed on Unit, so one detector serves the row for as long as it
    // is composed.
    Box(modifier.pointerInput(Unit) { detectTapGestures { onTrackTap() } }) {
        TimelineTrackContainer(scrollState = scrollState, modifier = Modifier.fillMaxSize()) {
            // Selecting a block always reports onSelectClip(clip, true) before onClipClick. A trim
            // turns scrolling off at its start.
            TimelineOtherTrackContent(
                clips = clips,
                perSecondDp = perSecondDp,
                densityForY = density.density,
                totalDuration = totalDuration,
                perSecondPx = perSecondPx,
                density = density,
                startPaddingPx = startPaddingPx,
                viewportPx = viewportWidthPx,
                trimOverrideClip = trimOverrideClip,
                trimOverrideTrackIn = trimOverrideTrackIn,
                trimOverrideTrackOut = trimOverrideTrackOut,
                dragOverrideClip = dragOverrideClip,
                dragOverrideDeltaSec = dragOverrideDeltaSec,
                dragOverrideDeltaYPx = dragOverrideDeltaYPx,
                scrollState = scrollState,
                onClipSelected = { clip -> onSelectClip(clip, true); onClipClick(clip) },
                onTrimStart = { onScrollEnabledChanged(false) },
                onTrimDrag = onClipTrim,
                onTrimEnd = { clip, isLeft ->
                    trimOverrideClip.value = null
                    onScrollEnabledChanged(true)
                    onTrimEnd(clip, isLeft)
                    onDragEnd()
                },
                onTrimHandleClick = {},
                onTrimCollision = onTrimCollision,
                rowIndex = rowIndex,
                allRowsClips = rowClips,
                onClipDragHorizontal = onClipMove,
                onClipDragVertical = onRowShift,
                totalRows = rowCount,
                onClipDragEnd = { clip, deltaSec, reset ->
                    onDragRelease(clip, deltaSec, reset)
                    reset()
                    onScrollEnabledChanged(true)
                    onDragEnd()
                },
                viewportWidthPx = viewportWidthPx,
                dragIsColliding = dragIsColliding,
                dragRowDelta = dragRowDelta,
            )
        }
    }
}

/** Colour of a block by the kind of its clip. */
private fun otherClipColor(type: YZPlayerClipMediaType): Color = when (type) {
    // Music, sound and dub blocks share one colour, the two overlay kinds share another, and every
    // kind not listed gets the default colour.
    YZPlayerClipMediaType.Music, YZPlayerClipMediaType.Sound, YZPlayerClipMediaType.Dub -> Color(0xFF2E8B57)
    YZPlayerClipMediaType.VideoOverlay, YZPlayerClipMediaType.ImageOverlay -> Color(0xFF7B52AB)
    YZPlayerClipMediaType.Mosica -> Color(0xFF5A5A5A)
    else -> Color(0xFF3A6EA5)
}

/**
 * One clip block of [TimelineOtherTrack]: its label, a tap to select, and once [selected] the
 * left / right trim handles ([TrimHandleGestureHandler], [TrimHandlePointerHandler]) and the
 * long-press drag ([TimelineOtherClipDragHandler]). [isDragging] marks a drag onto an occupied
 * place.
 */
@Composable
internal fun TimelineOtherClipCell(
    clip: YZPlayerClip,
    isDragging: Boolean,
    selected: Boolean,
    perSecondDp: Float,
    itemSlot: TimelineSlot,
    effectiveStart: Float,
    effectiveEnd: Float,
    onTap: () -> Unit,
    onTrimStart: () -> Unit,
    onTrimDrag: (Float, Float) -> Unit,
    onTrimEnd: (Boolean) -> Unit,
    onTrimHandleClick: (Boolean) -> Unit,
    prevClipEnd: Float?,
    nextClipStart: Float?,
    maxDurationFromSource: Float?,
    dragMaxDurationFromSource: Float?,
    totalDuration: Float,
    onCollision: () -> Unit,
    onDragStart: () -> Unit,
    onDragHorizontal: (Float) -> Unit,
    onDragVertical: (Int) -> Unit,
    onDragVerticalPx: (Float) -> Unit,
    onDragEnd: () -> Unit,
    scrollState: TimelineScrollState,
    viewportWidthPx: Int,
) {
    // These wrappers let the remembered gesture handlers, which live as long as their keys, read
    // the newest callbacks and in and out points without restarting the gesture in progress.
    val densityVal = LocalDensity.current.density
    val scope = rememberCoroutineScope()
    val latestTrackIn = rememberUpdatedState(effectiveStart)
    val latestTrackOut = rememberUpdatedState(effectiveEnd)
    val latestOnDragStart = rememberUpdatedState(onDragStart)
    val latestOnDragEnd = rememberUpdatedState(onDragEnd)
    val latestOnDragHorizontal = rememberUpdatedState(onDragHorizontal)
    val latestOnDragVerticalPx = rememberUpdatedState(onDragVerticalPx)
    val latestOnDragVertical = rememberUpdatedState(onDragVertical)
    val latestOnTrimDrag = rememberUpdatedState(onTrimDrag)
    val latestOnTrimEnd = rememberUpdatedState(onTrimEnd)
    val latestOnTrimStart = rememberUpdatedState(onTrimStart)
    // Drag state shared with the drag handler: whether a drag is on and the vertical movement
    // gathered so far.
    val dragging = remember { mutableStateOf(false) }
    val accDeltaY = remember { mutableFloatStateOf(0f) }
    // Jobs of coroutines started by the handlers. The left and right trim handles share one trim
    // Job holder.
    val dragJob = remember { mutableStateOf<Job?>(null) }
    val trimJob = remember { mutableStateOf<Job?>(null) }
    // Root x positions of the body and of each handle, kept current by onGloballyPositioned for
    // the handlers to read.
    val bodyX = remember { mutableFloatStateOf(0f) }
    val leftHandleX = remember { mutableFloatStateOf(0f) }
    val rightHandleX = remember { mutableFloatStateOf(0f) }

    // The handler is rebuilt with the same keys as its pointerInput below. A change in selection,
    // scale, total duration or viewport width then restarts the drag gesture with fresh values.
    val dragHandler = remember(clip, selected, perSecondDp, totalDuration, viewportWidthPx) {
        TimelineOtherClipDragHandler(
            selected, dragging, accDeltaY, latestTrackIn, latestTrackOut, latestOnDragStart, dragJob, latestOnDragEnd,
            perSecondDp, totalDuration, scrollState, viewportWidthPx, scope,
            latestOnDragHorizontal, latestOnDragVerticalPx, latestOnDragVertical, bodyX,
        )
    }
    val shape = RoundedCornerShape(4.dp)
    Box(
        Modifier
            .fillMaxSize()
            .padding(vertical = 2.dp)
            .onGloballyPositioned { bodyX.floatValue = it.positionInRoot().x }
            .background(otherClipColor(clip.mediaType), shape)
            .border(if (selected || isDragging) 2.dp else 0.dp, if (isDragging) Color.Red else Color.White, shape)
            .testTag("timeline_other_clip")
            .pointerInput(clip) { detectTapGestures { onTap() } }
            .pointerInput(clip, selected, perSecondDp, totalDuration, viewportWidthPx, block = dragHandler),
    ) {
        // Music clips show their music name; the others fall back to the clip text. The 14dp side
        // padding keeps the label clear of the 12dp handles.
        Text(
            clip.musicName.ifEmpty { clip.clipText },
            color = Color.White, fontSize = 10.sp, maxLines = 1, overflow = TextOverflow.Ellipsis,
            modifier = Modifier.align(Alignment.CenterStart).padding(horizontal = 14.dp),
        )
        // Handles exist only while the block is selected, so an unselected block cannot be
        // trimmed.
        if (selected) {
            // The left handle is keyed on the previous clip's end, which bounds trimming to the
            // left.
            val leftHandler = remember(clip, perSecondDp, prevClipEnd, viewportWidthPx) {
                TrimHandleGestureHandler(
                    onTrimHandleClick, { latestOnTrimEnd.value(it) }, { latestOnTrimStart.value() }, densityVal, perSecondDp, prevClipEnd,
                    onCollision, { a, b -> latestOnTrimDrag.value(a, b) }, scrollState, viewportWidthPx, scope, trimJob,
                    latestTrackIn, latestTrackOut, leftHandleX,
                )
            }
            // The right handle is keyed on the next clip's start, the total duration and the
            // source-length limit, which bound trimming to the right.
            val rightHandler = remember(clip, perSecondDp, nextClipStart, totalDuration, dragMaxDurationFromSource, viewportWidthPx) {
                TrimHandlePointerHandler(
                    onTrimHandleClick, { latestOnTrimEnd.value(it) }, { latestOnTrimStart.value() }, densityVal, perSecondDp, nextClipStart,
                    totalDuration, dragMaxDurationFromSource, onCollision, { a, b -> latestOnTrimDrag.value(a, b) }, scrollState,
                    viewportWidthPx, scope, trimJob, latestTrackIn, latestTrackOut, rightHandleX,
                )
            }
            // A 12dp white strip on the block's left edge, rounded only on its outer corners.
            Box(
                Modifier.align(Alignment.CenterStart).width(12.dp).fillMaxHeight()
                    .background(Color.White, RoundedCornerShape(topStart = 4.dp, bottomStart = 4.dp))
                    .onGloballyPositioned { leftHandleX.floatValue = it.positionInRoot().x }
                    .testTag("timeline_trim_left")
                    .pointerInput(clip, perSecondDp, prevClipEnd, viewportWidthPx, block = leftHandler),
            )
            // The right strip mirrors the left one. Its pointerInput keys match rightHandler's
            // remember keys, so both are rebuilt together.
            Box(
                Modifier.align(Alignment.CenterEnd).width(12.dp).fillMaxHeight()
                    .background(Color.White, RoundedCornerShape(topEnd = 4.dp, bottomEnd = 4.dp))
                    .onGloballyPositioned { rightHandleX.floatValue = it.positionInRoot().x }
                    .testTag("timeline_trim_right")
                    .pointerInput(clip, perSecondDp, nextClipStart, totalDuration, dragMaxDurationFromSource, viewportWidthPx, block = rightHandler),
            )
        }
    }
}
