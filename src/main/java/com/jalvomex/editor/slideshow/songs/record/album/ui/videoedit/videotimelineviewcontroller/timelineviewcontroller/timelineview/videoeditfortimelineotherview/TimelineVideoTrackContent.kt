package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.videoeditfortimelineotherview

import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Density
import com.obsavel.libvideoeditorunity.YZPlayerClip
import kotlin.math.ceil

/**
 * The video track row of the timeline. Lays out every clip block plus a transition button at
 * each junction between two clips.
 *
 * Each clip is its own [TimelineVideoClipCell], positioned through a [TimelineSlot] derived from
 * the clip's content start and the scroll state, so a scroll re-places the cells instead of
 * redrawing the whole track.
 */
internal class TimelineVideoTrackContent(
    private val clips: List<YZPlayerClip>,
    private val perSecondDp: Float,
    private val density: Density,
    private val halfWidthPx: Float,
    private val perSecondPx: Float,
    private val viewportPx: Int,
    private val selectedClip: YZPlayerClip?,
    private val onClipSelected: (YZPlayerClip) -> Unit,
    private val onLongPressClip: (Int) -> Unit,
    private val transitionDurationMap: Map<Int, Float>,
    private val scrollState: TimelineScrollState,
    private val framePx: Float,
    private val transitionIndexSet: Set<Int>,
    private val onAddTransition: (Int) -> Unit,
) {
    @Composable operator fun invoke() {
        clips.forEachIndexed { index, clip ->
            val clipDur = (clip.clipInTrackOut - clip.clipInTrackIn).coerceAtLeast(0.1f)
            // Clips shorter than half a second are drawn half a second wide, while clipDur passed
            // to the cell keeps its 0.1 s floor.
            val clipWidthDp = clipDur.coerceAtLeast(0.5f) * perSecondDp

            // Adjacent cells are separated by a 4 dp seam (none after the last clip); a cell is
            // never narrower than 40 dp.
            val seamDp = if (index == clips.lastIndex) 0f else 4f
            val visibleWidthDp = (clipWidthDp - seamDp).coerceAtLeast(40f)
            val clipWidthPx = density.density * visibleWidthDp
            // Position in scroll content. For example, clipInTrackIn 2 s, perSecondPx 100 and
            // halfWidthPx 540 give 740 px.
            val contentStartPx = halfWidthPx + clip.clipInTrackIn * perSecondPx
            // The slot spans the visible width only, so the seam becomes the gap to the next slot.
            val slotWidthPx = clipWidthPx
            // There is one thumbnail per frame width of the cell, at least 1 and at most 10000.
            // For example, a 130 dp cell with 50 dp frames gets 3.
            val thumbCount = ceil(visibleWidthDp / timelineFrameWidthDp)
                .toInt()
                .coerceIn(1, 10000)
            // scrollState.value is read inside derivedStateOf, so scrolling reaches this cell only
            // through the derived slot. That slot moves in window steps, not every pixel.
            val slot by remember(contentStartPx, slotWidthPx, viewportPx) {
                derivedStateOf {
                    computeTimelineSlot(
                        virtualStartPx = contentStartPx,
                        virtualWidthPx = slotWidthPx,
                        scrollValuePx = scrollState.value,
                        viewportWidthPx = viewportPx,
                        bufferPx = viewportPx,
                    )
                }
            }
            // This value moves in steps of 10 frames, so thumbnail loading is not driven by every
            // scroll pixel.
            val visibleFrameStart by remember(contentStartPx, thumbCount) {
                derivedStateOf {
                    computeVisibleFrameStart(
                        virtualStartPx = contentStartPx,
                        scrollValuePx = scrollState.value,
                        frameWidthPx = framePx,
                        frameCount = thumbCount,
                    )
                }
            }
            val isSelected = clip == selectedClip
            val isLast = index == clips.lastIndex
            // A transition entry keyed index - 1 ends at this clip and one keyed index starts from
            // it. A missing key means 0 s.
            TimelineVideoClipCell(
                clip = clip,
                clipDurationSec = clipDur,
                selected = isSelected,
                isLast = isLast,
                dpPerSecond = perSecondDp,
                slot = slot,
                frameCount = thumbCount,
                slotIndex = visibleFrameStart,
                onClick = { onClipSelected(clip) },
                onLongPress = { onLongPressClip(index) },
                transitionFadeIn = transitionDurationMap[index - 1] ?: 0f,
                transitionFadeOut = transitionDurationMap[index] ?: 0f,
                modifier = Modifier.timelineItem(
                    slot,
                    if (isSelected) 10f else 1f,
                ),
            )
        }

        // A transition button sits at every junction between two clips, centred on the start of
        // the following clip. The button at junction `index` is marked when `index - 1` is in
        // transitionIndexSet.
        clips.forEachIndexed { index, clip ->
            if (index == 0) return@forEachIndexed
            // The button starts 22 dp before the clip start and is 44 dp wide, so it is centred on
            // the junction. At density 2 it starts 44 px early and is 88 px wide.
            val boundaryContentPx =
                halfWidthPx + clip.clipInTrackIn * perSecondPx - density.density * 22f
            val buttonSlotPx = density.density * 44f
            // Culled to the same render window as the clips.
            val buttonSlot by remember(boundaryContentPx, viewportPx) {
                derivedStateOf {
                    computeTimelineSlot(
                        virtualStartPx = boundaryContentPx,
                        virtualWidthPx = buttonSlotPx,
                        scrollValuePx = scrollState.value,
                        viewportWidthPx = viewportPx,
                        bufferPx = viewportPx,
                    )
                }
            }
            // hasTransition is looked up by the previous clip's index, while onAddTransition
            // receives this clip's index.
            val boundary = index - 1
            val boundaryHasTransition = boundary in transitionIndexSet
            TimelineTransitionButton(
                index = index,
                isFinished = boundaryHasTransition,
                onClick = { onAddTransition(index) },
                modifier = Modifier.timelineItem(
                    buttonSlot,
                    20f,
                ),
            )
        }
    }
}

/** The clip cells and transition buttons of the video track (see [TimelineVideoTrackContent]). */
@Composable
internal fun timelineTrackContent(
    clips: List<YZPlayerClip>,
    dpPerSecond: Float,
    density: Density,
    edgePaddingPx: Float,
    dpPerSecondPx: Float,
    slotFrameCount: Int,
    clip: YZPlayerClip?,
    onClipSelected: (YZPlayerClip) -> Unit,
    onTransitionClick: (Int) -> Unit,
    transitionFractions: Map<Int, Float>,
    scrollState: TimelineScrollState,
    pxPerFrame: Float,
    selectedIndices: Set<Int>,
    onAddTransition: (Int) -> Unit,
) = TimelineVideoTrackContent(
    clips = clips,
    perSecondDp = dpPerSecond,
    density = density,
    halfWidthPx = edgePaddingPx,
    perSecondPx = dpPerSecondPx,
    viewportPx = slotFrameCount,
    selectedClip = clip,
    onClipSelected = onClipSelected,
    onLongPressClip = onTransitionClick,
    transitionDurationMap = transitionFractions,
    scrollState = scrollState,
    framePx = pxPerFrame,
    transitionIndexSet = selectedIndices,
    onAddTransition = onAddTransition,
)()
