/*
 * Draws the video track of an editor timeline and the pieces placed on it. TimelineVideoTrack
 * works out each clip's width from its track in/out times and the dp-per-second scale, then
 * converts sizes to px. It hands them to timelineTrackContent inside TimelineTrackContainer, and
 * both share one TimelineScrollState that the scrollable modifier drives. TimelineVideoClipCell
 * draws one clip's visible slice: decoded frames, or Coil images for photos, plus a duration label
 * when the clip is selected and transition fade overlays. The width rule (0.5s minimum, 4dp gap
 * except after the last clip, 40dp floor) is written in both the track and the cell, so the two
 * must change together.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.videoeditfortimelineotherview

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.ScrollableDefaults
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.scrollable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex

import coil3.compose.AsyncImage

import com.jalvomex.editor.slideshow.songs.record.album.R
import com.obsavel.libvideoeditorunity.YZPlayerClip
import com.obsavel.libvideoeditorunity.YZPlayerClipMediaType

import kotlin.math.abs
import kotlin.math.ceil

import timber.log.Timber

@Composable
fun TimelineVideoTrack(
    clips: List<YZPlayerClip>,
    clip: YZPlayerClip?,
    dpPerSecond: Float,
    edgePaddingDp: Dp,
    scrollState: TimelineScrollState,
    totalDurationSec: Float = 0f,
    selectedIndices: Set<Int> = emptySet(),
    transitionFractions: Map<Int, Float> = emptyMap(),
    onPinch: (Float) -> Unit,
    onClipSelected: (YZPlayerClip) -> Unit,
    onAddTransition: (Int) -> Unit,
    onTransitionClick: (Int) -> Unit = {},
    enabled: Boolean = true,
    modifier: Modifier = Modifier,
) {
    // Each clip's rendered width in dp.
    val clipWidthsDp = clips.mapIndexed { index, clip ->
        val durSec = (clip.clipInTrackOut - clip.clipInTrackIn)
            .coerceAtLeast(0.1f)
            .coerceAtLeast(0.5f)
        // The 0.1s clamp has no effect after the 0.5s one. Every clip but the last loses 4dp for
        // the gap between cells, and the result never drops below 40dp. For example, 3s at 50 dp/s
        // gives 146dp, or 150dp if it is the last clip; a 0.2s clip becomes 0.5s, giving 21dp,
        // which is raised to 40dp.
        val gap = if (index == clips.lastIndex) 0f else 4f
        (durSec * dpPerSecond - gap).coerceAtLeast(40f)
    }
    // Falls back to totalDurationSec when there are no clips.
    val clipTrackOut = clips.lastOrNull()?.clipInTrackOut ?: totalDurationSec
    // The logged content width is the last clip's track-out times the scale plus padding on both
    // sides; for example, 10s at 50 dp/s with 16dp padding gives 532dp.
    Timber.d("TimelineVideoTrack totalDurationSec=$totalDurationSec lastClipTrackOut=$clipTrackOut totalContentWidthDp=${clipTrackOut * dpPerSecond + edgePaddingDp.value + edgePaddingDp.value}")
    // [SPLIT-DBG] diagnostic logging — fires when the clip list, scale or
    // total duration changes. Shows whether the clips list is stale or
    // if the track width miscalculated.
    LaunchedEffect(clips, dpPerSecond, totalDurationSec) {
        // These per-clip durations use only a 0.1s floor, so they can differ from the 0.5s floor
        // used for the widths.
        val clipDetails = clips.mapIndexed { idx, c ->
            val dur = (c.clipInTrackOut - c.clipInTrackIn).coerceAtLeast(0.1f)
            // The index check keeps the lookup into the captured width list in range.
            val w = if (idx in clipWidthsDp.indices) clipWidthsDp[idx] else 0f
            "  clip[$idx] hashCode=${c.hashCode()} trackIn=${c.clipInTrackIn} trackOut=${c.clipInTrackOut} dur=$dur widthDp=$w"
        }
        val allClipsStr = clipDetails.joinToString("\n")
        // The sum of rendered widths is compared with duration times scale.
        val totalWidthDp = clipWidthsDp.sum()
        val expectedWidthDp = totalDurationSec * dpPerSecond
        Timber.tag("TimelineVideoTrack").d(
            "[SPLIT-DBG] recompose: clipCount=${clips.size} perSecondDp=$dpPerSecond " +
                "totalDurationSec=$totalDurationSec totalClipWidthDp=$totalWidthDp " +
                "expectedByDuration=$expectedWidthDp\n$allClipsStr"
        )
        // Gaps and floors make the two totals drift apart, so a warning fires only when clips
        // exist and the difference exceeds one second's worth of dp. For example, five clips at 50
        // dp/s lose 16dp to gaps, which stays under the 50dp threshold.
        if (clips.isNotEmpty() && abs(totalWidthDp - expectedWidthDp) > dpPerSecond) {
            Timber.tag("TimelineVideoTrack").w(
                "[SPLIT-DBG] WIDTH MISMATCH! totalClipWidthDp=$totalWidthDp vs " +
                    "expectedByDuration=$expectedWidthDp (diff=${kotlin.math.abs(totalWidthDp - expectedWidthDp)}dp, " +
                    "threshold=${dpPerSecond}dp)"
            )
        }
    }
    val density = LocalDensity.current
    // This gives px per second; for example, 50 dp/s at density 2.75 gives 137.5 px.
    val dpPerSecPx = dpPerSecond * density.density
    // The slot frame count below is twice this padding in px, truncated and at least 1; for
    // example, 16dp at density 2 gives 32px, so the count is 64.
    val edgePaddingPx = with(density) { edgePaddingDp.toPx() }
    // Leading plus trailing edge padding in px, at least 1.
    val slotFrameCount = ((edgePaddingPx * 2).toInt()).coerceAtLeast(1)
    // pxPerFrame = frame width in px (timelineFrameWidthDp × density).
    // Used to position individual frames within each clip cell.
    val pxPerFrame = timelineFrameWidthDp * density.density

    // Read layout direction at composable scope for the scroll direction.
    val layoutDirection = LocalLayoutDirection.current
    // In right-to-left layouts this flips the horizontal scroll, so a drag moves the content the
    // same way the finger moves.
    val reverseDirection = ScrollableDefaults.reverseDirection(
        layoutDirection, Orientation.Horizontal, reverseScrolling = false
    )

    // Drags go into scrollState through scrollable, and the enabled flag turns them off; the
    // pointerInput runs the pinch handling on the same area.
    Box(
        modifier = modifier
            .fillMaxSize()
            .scrollable(
                state = scrollState,
                orientation = Orientation.Horizontal,
                enabled = enabled,
                reverseDirection = reverseDirection
            )
            .pointerInput(Unit) {
                // awaitEachGesture starts timelinePinchGesture again for every new pointer-down
                // sequence, so each pinch is handled on its own.
                awaitEachGesture {
                    timelinePinchGesture(onPinch)
                }
            },
        contentAlignment = Alignment.TopStart
    ) {
        // The container gets the same scrollState, so the drawn content follows the scroll
        // position set by the Box above.
        TimelineTrackContainer(
            scrollState = scrollState,
            modifier = Modifier.fillMaxSize()
        ) {
            // The content receives the px values computed above together with the selection and
            // transition data, and lays out the clip cells and transition buttons from them.
            timelineTrackContent(
                clips = clips,
                dpPerSecond = dpPerSecond,
                density = density,
                edgePaddingPx = edgePaddingPx,
                dpPerSecondPx = dpPerSecPx,
                slotFrameCount = slotFrameCount,
                clip = clip,
                onClipSelected = onClipSelected,
                onTransitionClick = onTransitionClick,
                transitionFractions = transitionFractions,
                scrollState = scrollState,
                pxPerFrame = pxPerFrame,
                selectedIndices = selectedIndices,
                onAddTransition = onAddTransition
            )
        }
    }
}

// ---- Clip cell ------------------------------------------------------------

/**
 * Single clip cell on the video track: the frame strip, the duration
 * label when selected and the transition fade overlays.
 */
@Composable
internal fun TimelineVideoClipCell(
    clip: YZPlayerClip,
    clipDurationSec: Float,
    selected: Boolean,
    isLast: Boolean,
    dpPerSecond: Float,
    slot: TimelineSlot,
    frameCount: Int,
    slotIndex: Int,
    onClick: () -> Unit,
    onLongPress: () -> Unit = {},
    transitionFadeIn: Float = 0f,
    transitionFadeOut: Float = 0f,
    modifier: Modifier = Modifier
) {
    // Displayed duration, at least 0.5s.
    val dur = clipDurationSec.coerceAtLeast(0.5f)
    // The width is worked out with the same rule as the track, so the cell fills exactly the space
    // the track gives it.
    val density = LocalDensity.current
    val gapDp = if (isLast) 0f else 4f
    val clipWidthDp = (dur * dpPerSecond - gapDp).coerceAtLeast(40f)
    val clipWidthPx = clipWidthDp * density.density
    // Frame width in dp divided by dp per second gives the seconds each frame covers, and that is
    // what secPerFrame receives; for example, a 50dp frame at 100 dp/s covers 0.5s.
    val pxPerSecond = timelineFrameWidthDp / dpPerSecond
    // A speed of zero or less falls back to 1.
    val debugSpeed = clip.speed.takeIf { it > 0f } ?: 1f

    // Photo clips are loaded through Coil AsyncImage instead, so frame
    // decoding is skipped for them.
    val isPhotoClip = clip.mediaType == YZPlayerClipMediaType.Photo
    val pxPerFramePx = density.density * timelineFrameWidthDp
    // Frames are decoded from the clip file starting at its trim-in, with slotIndex as the first
    // visible frame, while photos get an empty list.
    val frameBitmaps: List<ImageBitmap?> = if (isPhotoClip) {
        emptyList()
    } else {
        rememberVideoFrameBitmaps(
            clip.clipFilePath,
            clipTrimIn = clip.clipTrimin,
            frameCount = frameCount,
            secPerFrame = pxPerSecond,
            speed = debugSpeed,
            visibleFrameStart = slotIndex
        )
    }

    // The border is drawn only while the clip is selected, and the gesture handler restarts
    // whenever either callback changes.
    Box(
        modifier = modifier
            .fillMaxSize()
            .clip(RoundedCornerShape(6.dp))
            .background(TimelineClipBgColor)
            .then(
                if (selected)
                    Modifier.border(
                        TimelineSelectedBorderWidth,
                        TimelineSelectedBorderColor,
                        RoundedCornerShape(6.dp)
                    )
                else Modifier
            )
            .pointerInput(onClick, onLongPress) {
                // timelineClipGesture turns each pointer sequence into either a tap or a long
                // press.
                awaitEachGesture {
                    timelineClipGesture(
                        onLongPress = onLongPress,
                        onTap = onClick
                    )
                }
            },
        contentAlignment = Alignment.TopStart
    ) {
        // Only the frame slots inside the visible part of the clip are
        // composed.
        val firstVisibleFrame = (slot.leadingClippedPx / pxPerFramePx).toInt().coerceAtLeast(0)
        // This value is zero or negative: it is the part of the first visible frame that lies
        // before the clipped edge. For example, with 130px clipped and 100px frames, the first
        // frame is 1 and the offset is -30.
        val startOffsetPx = (firstVisibleFrame * pxPerFramePx - slot.leadingClippedPx).toInt()
        // Width still to fill after the first frame's offset.
        val remainingWidth = (slot.widthPx - startOffsetPx)
        // One extra frame covers a partial frame at the trailing end; for example, a 280px
        // remainder with 100px frames gives 3 + 1 = 4 frames, and the line below caps the end at
        // frameCount.
        val visibleFrames = if (slot.widthPx <= 0) 0
            else ceil(remainingWidth / pxPerFramePx).toInt() + 1
        val lastVisibleFrame = (firstVisibleFrame + visibleFrames).coerceAtMost(frameCount)

        // Shift the strip so the first visible frame lines up with the
        // clipped leading edge.
        Row(
            modifier = Modifier
                .fillMaxHeight()
                .offset { IntOffset(startOffsetPx, 0) },
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // i is the clip-wide frame index, so it picks the matching bitmap from frameBitmaps.
            for (i in firstVisibleFrame until lastVisibleFrame) {
                if (isPhotoClip) {
                    // Photo: every frame slot shows the same image via
                    // Coil. `Crop` fills each slot cleanly.
                    AsyncImage(
                        model = clip.clipFilePath,
                        contentDescription = null,
                        modifier = Modifier
                            .width(timelineFrameWidthDp.dp)
                            .fillMaxHeight(),
                        contentScale = androidx.compose.ui.layout.ContentScale.Crop
                    )
                } else {
                    // getOrNull returns null for a frame that is not yet decoded or lies past the
                    // list, and that frame then gets a Spacer.
                    val bmp = frameBitmaps.getOrNull(i)
                    if (bmp != null) {
                        Image(
                            bitmap = bmp,
                            contentDescription = null,
                            modifier = Modifier
                                .width(timelineFrameWidthDp.dp)
                                .fillMaxHeight(),
                            contentScale = androidx.compose.ui.layout.ContentScale.Crop
                        )
                    } else {
                        // Placeholder while decoding. Keeps the strip
                        // width right so the row doesn't jump.
                        Spacer(
                            modifier = Modifier
                                .width(timelineFrameWidthDp.dp)
                                .fillMaxHeight()
                        )
                    }
                }
            }
        }

        // Duration label at the bottom start, shifted by
        // `slot.leadingClippedPx`.
        if (selected) {
            Box(
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .offset { IntOffset(-slot.leadingClippedPx.toInt(), 0) }
                    .padding(start = 2.dp, bottom = 2.dp)
                    .height(TimelineDurationLabelHeight)
                    .clip(RoundedCornerShape(2.dp))
                    .background(Color(0x80000000))
                    .padding(horizontal = 4.dp),
                contentAlignment = Alignment.Center
            ) {
                // This shows the clamped duration, so a clip shorter than 0.5s reads as 0.5s.
                Text(
                    text = dur.toTimeString(),
                    color = Color.White,
                    fontSize = 10.sp
                )
            }
        }

        // ---- Transition fade overlays ----
        // Drawn after the thumbnail Row so they paint above the frames.
        // Values are transition durations in seconds; 0 means none.
        val rawOffset = (clipWidthPx - slot.leadingClippedPx - slot.widthPx).toInt().coerceAtLeast(0)
        // The fade width is half the transition duration at the current scale, capped at half the
        // clip width; for example, a 1s transition at 60 dp/s gives 30dp, but a 40dp clip caps it
        // at 20dp.
        if (transitionFadeIn > 0f) {
            val fadeWidthDp = ((transitionFadeIn / 2f) * dpPerSecond)
                .coerceAtMost(clipWidthPx / density.density / 2f)
            Box(
                modifier = Modifier
                    .offset { IntOffset(-slot.leadingClippedPx.toInt(), 0) }
                    .width(fadeWidthDp.dp)
                    .fillMaxHeight()
                    .align(Alignment.CenterStart)
                    .background(TimelineTransitionFadeColor)
            )
        }
        // rawOffset is the clip width minus the clipped leading px and the visible width, floored
        // at 0; for example, 500 − 100 − 300 = 100px pushes the end-aligned fade to the clip's
        // true end.
        if (transitionFadeOut > 0f) {
            val fadeWidthDp = ((transitionFadeOut / 2f) * dpPerSecond)
                .coerceAtMost(clipWidthPx / density.density / 2f)
            // Shifted by the part of the clip hidden past the trailing edge.
            Box(
                modifier = Modifier
                    .offset { IntOffset(rawOffset, 0) }
                    .width(fadeWidthDp.dp)
                    .fillMaxHeight()
                    .align(Alignment.CenterEnd)
                    .background(TimelineTransitionFadeColor)
            )
        }
    }
}

// ---- Transition placeholder (+ icon) --------------------------------------

/**
 * Button shown between adjacent clips to add a transition.
 */
@Composable
internal fun TimelineTransitionButton(
    index: Int,
    isFinished: Boolean = false,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The finished icon is used once a transition already exists at this boundary.
    val iconRes = if (isFinished) R.drawable.btn_clipedit_addtransition_finish
                  else R.drawable.btn_clipedit_addtransition
    // With zIndex 1 the icon draws above the neighbouring cells, and the tap handler restarts when
    // onClick changes.
    Icon(
        painter = painterResource(iconRes),
        contentDescription = "Add Transition",
        modifier = modifier
            .size(44.dp)
            .zIndex(1f)
            .pointerInput(onClick) {
                detectTapGestures { onClick() }
            },
        tint = Color.Unspecified
    )
}
