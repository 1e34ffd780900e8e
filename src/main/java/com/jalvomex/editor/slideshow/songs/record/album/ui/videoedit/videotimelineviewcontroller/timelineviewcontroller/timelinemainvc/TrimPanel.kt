/*
 * Renders a bottom panel for trimming one video clip: three time labels and a range slider whose
 * two handles set the in and out points in seconds. TrimPanel lays out the panel and passes every
 * value and callback straight into VideoRangeSlider, which owns no trim state of its own. A drag
 * turns its pixel delta into seconds, clamps the result and reports it through the callbacks, and
 * the handles only move once the caller passes the new values back in. Thumbnail frames are pulled
 * from the clip file in the background and painted behind the handles, with a gray placeholder
 * until they arrive.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jalvomex.editor.slideshow.songs.record.album.R
import com.jalvomex.editor.slideshow.songs.record.album.util.BitmapUtils
import com.jalvomex.editor.slideshow.songs.record.album.util.MediaRetrieverQueue
import kotlinx.coroutines.withContext

@Composable
fun TrimPanel(
    trimIn: Float,
    trimOut: Float,
    clipDuration: Float,
    clipFilePath: String?,
    onTrimInChange: (Float) -> Unit,
    onTrimOutChange: (Float) -> Unit,
    onDismiss: () -> Unit
) {
    // Remembered so the same source survives recomposition; it backs the full-screen click below,
    // which has an empty handler and no ripple.
    val dismissSource = remember { MutableInteractionSource() }

    // The full-size box takes taps that land outside the panel so they do not reach whatever sits
    // beneath, and it pins the panel to the bottom. Only the close button calls onDismiss.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .clickable(interactionSource = dismissSource, indication = null, onClick = {}),
        contentAlignment = Alignment.BottomCenter
    ) {
        // Main panel content
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(PanelBgColor)
                .navigationBarsPadding(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Close button at the top-right corner
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(43.dp),
                contentAlignment = Alignment.TopStart
            ) {
                // Separate interaction source for the close button, also drawn without an
                // indication.
                val closeSource = remember { MutableInteractionSource() }
                Box(
                    modifier = Modifier
                        .size(24.dp)
                        .align(Alignment.TopEnd)
                        .offset(x = (-12).dp, y = 12.dp)
                        .clickable(interactionSource = closeSource, indication = null, onClick = onDismiss),
                    contentAlignment = Alignment.TopStart
                ) {
                    Image(
                        painter = painterResource(id = R.drawable.ic_main_interface_ok),
                        contentDescription = null,
                        modifier = Modifier.fillMaxSize()
                    )
                }
            }

            // Time labels above slider
            Box(modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 24.dp)
            ) {
                // Left label is the in point, the centre label the kept length (trimOut minus
                // trimIn) and the right label the out point; with 2.5 and 8.0 they read 2.5s, 5.5s
                // and 8.0s.
                Text(
                    text = formatTrimTimeSec(trimIn),
                    modifier = Modifier.align(Alignment.CenterStart),
                    color = Color(0x66FFFFFF),
                    fontSize = 10.sp
                )

                Text(
                    text = formatTrimTimeSec(trimOut - trimIn),
                    modifier = Modifier.align(Alignment.Center),
                    color = Color(0xCCFFFFFF),
                    fontSize = 10.sp
                )

                Text(
                    text = formatTrimTimeSec(trimOut),
                    modifier = Modifier.align(Alignment.CenterEnd),
                    color = Color(0x66FFFFFF),
                    fontSize = 10.sp,
                    textAlign = TextAlign.End
                )
            }
            
            Spacer(modifier = Modifier.height(6.dp))

            // Dual video range slider
            VideoRangeSlider(
                trimIn = trimIn,
                trimOut = trimOut,
                clipDuration = clipDuration,
                clipFilePath = clipFilePath,
                onTrimInChange = onTrimInChange,
                onTrimOutChange = onTrimOutChange,
                modifier = Modifier.fillMaxWidth()
                    .padding(horizontal = 24.dp)
                    .height(42.dp)
            )

            Spacer(modifier = Modifier.height(16.dp))

        }
    }
}

/**
 * Maps seconds to pixels over the slider width minus one handle width, so each handle's left edge
 * can go from 0 to the drawable width without leaving the bounds.
 */
@Composable
private fun VideoRangeSlider(
    trimIn: Float,
    trimOut: Float,
    clipDuration: Float,
    clipFilePath: String?,
    onTrimInChange: (Float) -> Unit,
    onTrimOutChange: (Float) -> Unit,
    modifier: Modifier = Modifier,
) {
    val density = LocalDensity.current
    val handleWidth = 21.dp
    // Keyed on the file path, so extraction restarts only when the path changes; the list stays
    // empty for a null or empty path, and the draw code then paints the placeholder.
    val frames by produceState(initialValue = emptyList<Bitmap>(), key1 = clipFilePath) {
        if (!clipFilePath.isNullOrEmpty()) {
            // Extraction blocks on file I/O, so it runs on the queue's dispatcher instead of the
            // composition's coroutine.
            value = withContext(MediaRetrieverQueue.dispatcher) {
                extractVideoFramesForTrimSlider(filePath = clipFilePath, frameCount = 8)
            }
        }
    }

    BoxWithConstraints(modifier = modifier) {
        // Worked geometry: a 300 px wide slider with 21 dp handles at density 2 gives
        // handleWidthPx 42, halfHandlePx 21 and drawableWidthPx 258.
        val sliderWidthPx = constraints.maxWidth.toFloat()
        val sliderHeightPx = constraints.maxHeight.toFloat()
        val handleWidthPx = with(density) { handleWidth.toPx() }
        val halfHandlePx = handleWidthPx / 2f
        val drawableWidthPx = sliderWidthPx - handleWidthPx

        // With duration 12 s and trimIn 2.5 s, inX is 2.5 / 12 * 258 = 53.75 px. A zero duration
        // puts the in handle at 0 and the out handle at the far end instead of dividing by zero.
        val inX  = if (clipDuration > 0f) (trimIn  / clipDuration) * drawableWidthPx else 0f
        val outX = if (clipDuration > 0f) (trimOut / clipDuration) * drawableWidthPx else drawableWidthPx

        Box(
            modifier = Modifier
                .fillMaxSize()
                .drawBehind {
                    if (frames.isNotEmpty()) {
                        // Slots are sized by the frames actually returned, which can be fewer than
                        // requested, so fewer frames are simply drawn wider. Each frame gets one
                        // extra pixel of width because the integer offsets truncate; with 8 frames
                        // a 32.25 px slot is drawn 33 px wide, which closes the gaps.
                        val frameSlotWidth = drawableWidthPx / frames.size
                        frames.forEachIndexed { index, frame ->
                            drawImage(
                                image = frame.asImageBitmap(),
                                dstOffset = IntOffset((halfHandlePx + index * frameSlotWidth).toInt(), 0),
                                dstSize = IntSize((frameSlotWidth + 1f).toInt(), sliderHeightPx.toInt())
                            )
                        }
                    } else {
                        drawRect(
                            color = Color(0xFF333333),
                            topLeft = Offset(halfHandlePx, 0f),
                            size = Size(drawableWidthPx, sliderHeightPx)
                        )
                    }

                    // 좌측 어두운 영역: halfHandlePx부터 시작
                    val leftDimEnd = inX + halfHandlePx
                    // No dim strip is drawn while the in point sits at 0.
                    if (leftDimEnd > halfHandlePx) {
                        drawRect(
                            color = Color(0x99000000),
                            topLeft = Offset(halfHandlePx, 0f),
                            size = Size(leftDimEnd - halfHandlePx, sliderHeightPx)
                        )
                    }
                    // 우측 어두운 영역: 끝을 sliderWidthPx - halfHandlePx 까지 clamp
                    val rightDimStart = outX + halfHandlePx
                    // The dim strip stops half a handle short of the right edge, the same margin
                    // the frames leave on the left.
                    val rightDimEnd = sliderWidthPx - halfHandlePx
                    if (rightDimStart < rightDimEnd) {
                        drawRect(
                            color = Color(0x99000000),
                            topLeft = Offset(rightDimStart, 0f),
                            size = Size(rightDimEnd - rightDimStart, sliderHeightPx)
                        )
                    }

                    // 상하단 선도 동일한 시작/끝 좌표 기준으로 그림
                    val borderStart = inX + handleWidthPx
                    // The white top and bottom lines run from the start handle's right edge to the
                    // end handle's centre, and are skipped once the handles overlap.
                    val borderEnd   = rightDimStart

                    // Converted inside the draw scope so the stroke stays 1 dp on any density.
                    val strokePx = with(density) { 1.dp.toPx() }
                    if (borderEnd > borderStart) {
                        drawLine(
                            color = Color.White,
                            start = Offset(borderStart, 0f),
                            end   = Offset(borderEnd,   0f),
                            strokeWidth = strokePx
                        )
                        drawLine(
                            color = Color.White,
                            start = Offset(borderStart, sliderHeightPx),
                            end   = Offset(borderEnd,   sliderHeightPx),
                            strokeWidth = strokePx
                        )
                    }
                }
        )

        // pointerInput below is keyed only on drawableWidthPx, so its gesture coroutine outlives
        // recompositions. Reading through these updated states gives it the latest trim values and
        // callbacks instead of the ones captured when the gesture started.
        val currentTrimIn by rememberUpdatedState(trimIn)
        val currentClipDuration by rememberUpdatedState(clipDuration)
        val currentOnTrimInChange by rememberUpdatedState(onTrimInChange)
        val currentTrimOut by rememberUpdatedState(trimOut)
        val currentOnTrimOutChange by rememberUpdatedState(onTrimOutChange)

        // Start handle; its left edge sits at inX, so it covers inX to inX plus one handle width.
        Image(
            painter = painterResource(id = R.drawable.ic_trim_timeline_right),
            contentDescription = null,
            modifier = Modifier
                .size(handleWidth, 42.dp)
                .offset { IntOffset(inX.toInt(), 0) }
                .pointerInput(drawableWidthPx) {
                    // Dragging the start handle converts the pixel delta into seconds
                    detectHorizontalDragGestures { change, dragAmount ->
                        change.consume()
                        // Example: a 43 px drag on a 258 px track of a 12 s clip gives 43 / 258 *
                        // 12 = 2.0 s. Each delta is added to the current trimIn, so the drag only
                        // builds up if the caller feeds each reported value back.
                        if (currentClipDuration > 0f && drawableWidthPx > 0f) {
                            val deltaSec = dragAmount / drawableWidthPx * currentClipDuration
                            // The in point is kept between 0 and the current out point, so the
                            // handles can meet but never cross.
                            val newTrimIn = (currentTrimIn + deltaSec).coerceIn(0f, currentTrimOut)
                            currentOnTrimInChange(newTrimIn)
                        }
                    }
                },
            contentScale = ContentScale.FillBounds
        )

        // End handle, positioned at outX.
        Image(
            painter = painterResource(id = R.drawable.ic_trim_timeline_left),
            contentDescription = null,
            modifier = Modifier
                .size(handleWidth, 42.dp)
                .offset { IntOffset(outX.toInt(), 0) }
                .pointerInput(drawableWidthPx) {
                    // Dragging the end handle converts the pixel delta into seconds
                    detectHorizontalDragGestures { change, dragAmount ->
                        change.consume()
                        if (currentClipDuration > 0f && drawableWidthPx > 0f) {
                            val deltaSec = dragAmount / drawableWidthPx * currentClipDuration
                            // The out point is kept between the current in point and the clip
                            // duration.
                            val newTrimOut = (currentTrimOut + deltaSec).coerceIn(currentTrimIn, currentClipDuration)
                            currentOnTrimOutChange(newTrimOut)
                        }
                    }
                },
            contentScale = ContentScale.FillBounds
        )
    }
}

/**
 * Below a minute it prints whole seconds and one truncated tenth (2.59 gives "2.5s"). From 60 s up
 * it prints minutes and seconds and drops the tenth (75.9 gives "1:15"). Negative input prints
 * "0.0s".
 */
private fun formatTrimTimeSec(seconds: Float): String {
    if (seconds < 0f) return "0.0s"
    val totalSec = seconds.toInt()
    val tenth = ((seconds - totalSec) * 10).toInt()
    return if (totalSec >= 60) {
        val min = totalSec / 60
        val remainSec = totalSec % 60
        String.format("%d:%02d", min, remainSec)
    } else {
        String.format("%d.%ds", totalSec, tenth)
    }
}

/**
 * Samples frameCount timestamps evenly from the start of the clip. For each one it tries every
 * retrieval option in turn, then earlier fallback times, and it drops any timestamp that still
 * yields no bitmap. Any exception makes the whole call return an empty list, and the retriever is
 * released in every case.
 */
private fun extractVideoFramesForTrimSlider(filePath: String, frameCount: Int): List<Bitmap> {
    val retriever = MediaMetadataRetriever()
    return try {
        retriever.setDataSource(filePath)
        val durationMs = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
            ?.toLongOrNull()
            ?: -1L
        // Tried in this order for each timestamp; the first option that returns a bitmap wins.
        val retrieverOptions = intArrayOf(
            MediaMetadataRetriever.OPTION_CLOSEST,
            MediaMetadataRetriever.OPTION_NEXT_SYNC,
            MediaMetadataRetriever.OPTION_CLOSEST_SYNC,
            MediaMetadataRetriever.OPTION_PREVIOUS_SYNC
        )
        val fallbackOffsetsUs = longArrayOf(100_000L, 500_000L, 1_000_000L, 3_000_000L, 5_000_000L)
        val frames = mutableListOf<Bitmap>()
        for (index in 0 until frameCount) {
            // With a 12000 ms clip and 8 frames, index 3 asks for 12000 * 1000 * 3 / 8 = 4,500,000
            // us; the last sample is at 7/8 of the duration.
            var timeUs = (durationMs * 1000L * index) / frameCount
            if (durationMs > 0L) {
                val maxTimeUs = (durationMs * 1000L) - 1L
                if (timeUs > maxTimeUs) {
                    timeUs = maxTimeUs
                }
            }
            var frame: Bitmap? = null
            for (option in retrieverOptions) {
                // A failing retrieval counts as no frame, so the next option is tried instead of
                // the exception ending the loop.
                frame = runCatching { retriever.getFrameAtTime(timeUs, option) }.getOrNull()
                if (frame != null) {
                    break
                }
            }
            if (frame == null) {
                for (offsetUs in fallbackOffsetsUs) {
                    // Steps back from the target time and clamps at zero: from 4.5 s it tries 4.4,
                    // 4.0, 3.5 and 1.5 s, then 0 s.
                    val clampedTimeUs = (timeUs - offsetUs).coerceAtLeast(0L)
                    for (option in retrieverOptions) {
                        frame = runCatching { retriever.getFrameAtTime(clampedTimeUs, option) }.getOrNull()
                        if (frame != null) {
                            break
                        }
                    }
                    if (frame != null) {
                        break
                    }
                }
            }
            // Each frame is scaled with a 160 px limit before it is kept; a null result from
            // scaling drops that frame.
            frame?.let { decodedFrame ->
                BitmapUtils.scaleToMaxEdge(decodedFrame, 160)?.let { scaled ->
                    frames += scaled
                }
            }
        }
        frames
    } catch (e: Exception) {
        emptyList()
    } finally {
        // Wrapped so that a failing release cannot hide the returned list or the empty result.
        runCatching { retriever.release() }
    }
}

/**
 * The null path leaves the frame list empty, so the preview shows the placeholder track with
 * handles at 2.5/12 and 8/12 of its width.
 */
@Preview
@Composable
private fun TrimPanelPreview() {
    TrimPanel(
        trimIn = 2.5f,
        trimOut = 8.0f,
        clipDuration = 12.0f,
        clipFilePath = null,
        onTrimInChange = {},
        onTrimOutChange = {},
        onDismiss = {}
    )
}
