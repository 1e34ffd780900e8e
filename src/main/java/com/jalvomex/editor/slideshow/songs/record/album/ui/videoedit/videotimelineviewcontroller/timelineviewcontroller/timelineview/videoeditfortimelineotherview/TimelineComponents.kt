package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.videoeditfortimelineotherview

import android.media.MediaMetadataRetriever
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.ImageBitmap
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber
import android.graphics.Bitmap
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import com.jalvomex.editor.slideshow.songs.record.album.R
import com.jalvomex.editor.slideshow.songs.record.album.util.MediaRetrieverQueue
import com.obsavel.libvideoeditorunity.YZPlayerClip
import kotlinx.coroutines.delay
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.roundToInt

/**
 * Loads up to 20 frames starting at [visibleFrameStart] from [filePath] and patches
 * them into [frames] on the main thread.
 */
private suspend fun loadFrameBatch(
    filePath: String,
    visibleFrameStart: Int,
    frameCount: Int,
    clipTrimin: Float,
    spiSec: Float,
    speed: Float,
    frames: MutableState<List<ImageBitmap?>>
) {
    val retriever = MediaMetadataRetriever()
    try {
        retriever.setDataSource(filePath)
        val durationMs = retriever
            .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
            ?.toLongOrNull() ?: -1L
        val end = (visibleFrameStart + 20).coerceAtMost(frameCount)

        Timber.d("[Frames] load [$visibleFrameStart,$end)/$frameCount " +
                "file=${filePath.takeLast(20)} durationMs=$durationMs")

        // Collect fresh results
        val loaded = (visibleFrameStart until end).map { i ->
            val sourceTimeSec = clipTrimin + i * spiSec * speed
            // Source time in microseconds. For example, trim 2, i 3, spiSec 0.5 and speed 2 give 5
            // s, which is 5,000,000 µs. Negative times clamp to 0.
            val timeUs = (sourceTimeSec * 1_000_000f).toLong().coerceAtLeast(0L)
            extractSingleFrameBitmap(retriever, filePath, timeUs, durationMs)
        }

        // Atomic replacement — copy, patch range, assign new list
        withContext(Dispatchers.Main.immediate) {
            // A new list is assigned instead of changing the old one in place, so the state sees a
            // change.
            val updated = frames.value.toMutableList()
            // Indices beyond the current list size are dropped and never appended.
            loaded.forEachIndexed { i, bm -> val idx = visibleFrameStart + i; if (idx < updated.size) updated[idx] = bm }
            frames.value = updated
            Timber.d("[Frames] UI updated [$visibleFrameStart,$end) non-null=${loaded.count { it != null }}")
        }

    } catch (e: CancellationException) {
        // Rethrown so coroutine cancellation is not swallowed by the catch below.
        throw e
    } catch (e: Exception) {
        Timber.e(e, "[Frames] EXCEPTION visibleFrameStart=$visibleFrameStart")
    } finally {
        runCatching { retriever.release() }
    }
}

/** Number of frame slots looked up per pass. */
private const val TIMELINE_BATCH_SIZE = 20

/**
 * Time ruler above the timeline, drawn on a Canvas.
 *
 * Zoom regimes based on pxPerSecond:
 * - pxPerSecond ≥ 2 × 60dp: frame mode — each second is split into 4/6/12/20/30 ticks,
 *   "mm:ss" at whole seconds and "{n}f" on even ticks in between.
 * - pxPerSecond < 30dp: ticks several seconds apart, label on every 2nd tick.
 * - 60dp ≤ pxPerSecond: tick every 0.5s, label on every whole second.
 * - otherwise: tick every second, label on every 2nd tick.
 *
 * Ticks without a label are drawn as dots.
 */
@Composable
fun TimelineRuler(
    pxPerSecondDp: Float,
    scrollPx: Int,
    widthPx: Int,
    /** Tổng thời lượng video (giây). Nhãn ruler không vượt quá độ dài video thật.
     *   0f = chưa biết (không giới hạn số mốc). */
    durationSeconds: Float = 0f,
    modifier: Modifier = Modifier
) {
    val density = LocalDensity.current
    val pxPerSecond = with(density) { pxPerSecondDp.dp.toPx() }
    val tickRadius = with(density) { 1.5f.dp.toPx() }
    val textMeasurer = rememberTextMeasurer()

    Canvas(modifier = modifier) {
        // Returns early on zero width, and on zero or negative scale, which would otherwise divide
        // by zero below.
        if (pxPerSecond <= 0f || widthPx == 0) return@Canvas

        // scrollPx is the time position at the viewport centre, so the visible band runs half a
        // width either side of it.
        val widthF = widthPx / 2f   // nửa chiều rộng khung nhìn

        // Ngưỡng phân loại
        val threshold5s   = with(density) { 30.dp.toPx() }
        val threshold1s   = with(density) { 60.dp.toPx() }

        val frameMode = pxPerSecond / threshold1s >= 2f
        val pxPerTick: Float
        val secondsPerTick: Float
        val ticksPerSecond: Int

        if (frameMode) {
            // Smallest subdivision whose tick spacing drops below 60dp
            ticksPerSecond = intArrayOf(4, 6, 12, 20, 30).first { pxPerSecond / it < threshold1s }
            pxPerTick = pxPerSecond / ticksPerSecond
            secondsPerTick = 1f / ticksPerSecond
        } else if (pxPerSecond < threshold5s) {
            // Several seconds per tick, always ending in .5. Example: 10dp per second gives
            // floor(60/10/2) + 0.5 = 3.5 s per tick, 35dp apart. 25dp per second gives 1.5 s.
            secondsPerTick = floor(threshold1s / pxPerSecond / 2.0).toFloat() + 0.5f
            pxPerTick = pxPerSecond * secondsPerTick
            ticksPerSecond = 1
        } else if (pxPerSecond >= threshold1s) {
            pxPerTick = pxPerSecond / 2f
            secondsPerTick = 0.5f
            ticksPerSecond = 2
        } else {
            pxPerTick = pxPerSecond
            secondsPerTick = 1f
            ticksPerSecond = 1
        }

        // maxTickIndex: số mốc tối đa được giữ trong timeline (theo thời lượng thật).
        val maxTickIndex: Int = if (durationSeconds > 0f) {
            // Equals floor(duration / secondsPerTick). Example: 10 s at 0.5 s per tick allows 20
            // ticks, so the last label is "00:10".
            floor(durationSeconds * pxPerSecond / pxPerTick).toInt()
        } else {
            Int.MAX_VALUE  // chưa biết thời lượng — vẽ đủ dải nhìn thấy
        }

        // Tính giới hạn trái/phải của vùng nhìn thấy (đã bù vị trí scroll)
        val startPx = scrollPx - widthF
        val endPx   = scrollPx + widthF

        // Chỉ số mốc tuyệt đối; mốc âm bị bỏ qua khi vẽ
        val firstTick = floor(startPx / pxPerTick).toInt() - 1
        val lastTick  = ceil(endPx  / pxPerTick).toInt() + 1
        val lastTickClamped = lastTick.coerceAtMost(maxTickIndex)

        val labelStyle = TextStyle(color = TimelineRulerTextColor, fontSize = 10.sp)

        for (i in firstTick..lastTickClamped) {
            if (i < 0) continue
            // Vị trí pixel tuyệt đối của mốc này
            val absX = i * pxPerTick
            val x = absX - startPx

            // Quyết định nhãn & chấm dựa trên pxPerSecond
            val label: String? = if (frameMode) {
                // Timecode "mm:ss" ở mốc giây, nhãn số khung ("2f", "4f" ...) ở mốc chẵn xen kẽ
                val frameInSec = i % ticksPerSecond
                if (frameInSec == 0) {
                    val totalSeconds = i / ticksPerSecond
                    val m = totalSeconds / 60
                    val s = totalSeconds % 60
                    "%02d:%02d".format(m, s)
                } else if (i % 2 == 0) {
                    val fps = 30.0
                    // Converts the tick to a frame number at 30 fps. With 6 ticks per second each
                    // tick is 5 frames, so tick 2 reads "10f". With 4 ticks it is 7.5 frames, so
                    // tick 2 reads "15f".
                    val f = (frameInSec * (fps / ticksPerSecond)).roundToInt()
                    "${f}f"
                } else null
            } else if (pxPerSecond < threshold5s) {
                // Nhãn mỗi 2 mốc
                if (i % 2 == 0) {
                    // Fractional tick times are truncated. Example: with 3.5 s ticks, tick 2 is 7
                    // s and reads "00:07".
                    val totalSeconds = (i * secondsPerTick).toInt()
                    val m = totalSeconds / 60
                    val s = totalSeconds % 60
                    "%02d:%02d".format(m, s)
                } else null
            } else if (pxPerSecond < threshold1s) {
                // Mỗi mốc = 1 giây; nhãn mỗi 2 mốc
                if (i % 2 == 0) {
                    val totalSeconds = i
                    val m = totalSeconds / 60
                    val s = totalSeconds % 60
                    "%02d:%02d".format(m, s)
                } else null
            } else {
                // Mỗi mốc = 0.5 giây; nhãn chỉ ở mốc chẵn (1 giây nguyên = 2 tick)
                if (i % 2 == 0) {
                    // Two ticks per second, so tick 4 is second 2.
                    val totalSeconds = (i / 2f).toInt()
                    val m = totalSeconds / 60
                    val s = totalSeconds % 60
                    "%02d:%02d".format(m, s)
                } else null
            }

            if (label != null) {
                val result = textMeasurer.measure(label, labelStyle)
                // Centres the label on the tick horizontally and in the ruler vertically.
                val tx = x - result.size.width / 2f
                val ty = (size.height - result.size.height) / 2f
                drawText(result, topLeft = Offset(tx, ty))
            } else {
                drawCircle(
                    color = TimelineRulerTickColor,
                    radius = tickRadius,
                    center = Offset(x, size.height / 2f)
                )
            }
        }

    }
}

// ─────────────────────────────────────────────────────────────────────────────
// Track header — VideoTrackSectionHeader.
//
// Hiển thị icon volume + thumbnail cover và báo tap qua callback lambda.
// ─────────────────────────────────────────────────────────────────────────────
@Composable
fun VideoTrackSectionHeader(
    clip: YZPlayerClip?,
    /** Đường dẫn ảnh cover; null → dùng clip.clipFilePath. */
    coverPath: String? = null,
    /** true → icon volume on, false → icon volume off. */
    volumeOn: Boolean,
    /** Tap vào icon volume. */
    onVolumeClick: () -> Unit,
    /** Tap vào thumbnail cover. */
    onCoverClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier
            .background(TimelineBgColor.copy(alpha = 0.92f)),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Cột volume — width cố định, icon đổi theo state
        Box(
            modifier = Modifier
                .size(SectionHeaderVolumeWidth)
                .pointerInput(onVolumeClick) {
                    // Keyed on the callback, so a new lambda restarts detection instead of the old
                    // one firing.
                    detectTapGestures(onTap = { onVolumeClick() })
                },
            contentAlignment = Alignment.Center,
        ) {
            // Unspecified tint keeps the drawable's own colours.
            Icon(
                painter = painterResource(if (volumeOn) R.drawable.ic_timeline_volume_on else R.drawable.ic_timeline_volume_off),
                contentDescription = if (volumeOn) "Volume On" else "Volume Off",
                modifier = Modifier.size(SectionHeaderVolumeWidth),
                tint = Color.Unspecified,
            )
        }

        Spacer(Modifier.width(14.dp))

        // Vùng Cover
        Box(
            modifier = Modifier
                .fillMaxHeight()
                .aspectRatio(1f)
                .clip(RoundedCornerShape(8.dp))
                .background(Color(0xFF1A1A1A))
                .pointerInput(onCoverClick) {
                    detectTapGestures(onTap = { onCoverClick() })
                },
            contentAlignment = Alignment.Center,
        ) {
            // coverPath wins. When both it and the clip path are null, the image gets a null
            // model.
            val model: Any? = coverPath ?: clip?.clipFilePath
            AsyncImage(
                model = model,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
            // Overlay tối nhẹ + label
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color(0xFF282727).copy(alpha = 0.6f))
            )
            // Declared after the overlay so the label draws above it.
            Text (
                text = stringResource(R.string.cover),
                textAlign = TextAlign.Center,
                style = TextStyle(color = Color.White.copy(alpha = 0.8f), fontSize = 10.sp),
            )
        }
    }
}

// ─────────────────────────────────────────────────────────────────────────────
// Add-clip button — ô "+" bo góc, báo tap qua callback lambda.
// ─────────────────────────────────────────────────────────────────────────────
@Composable
fun TimelineAddClipButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Box(
        modifier = modifier
            .size(TimelineAddBtnSize)
            .clip(RoundedCornerShape(8.dp))
            .pointerInput(onClick) {
                detectTapGestures(onTap = { onClick() })
            },
        contentAlignment = Alignment.Center,
    ) {
        Image(
            painter = painterResource(R.drawable.ic_clipedit_newclip),
            contentDescription = "Add Clip",
            modifier = Modifier.size(32.dp),
        )
    }
}

// ─────────────────────────────────────────────────────────────────────────────
// Empty placeholder bar for the music track — 30dp high, tap calls onAddMusic.
// ─────────────────────────────────────────────────────────────────────────────
@Composable
fun TimelineEmptyMusicBar(
    /** Khi true, nền `0xFFF24E6E`, nhãn "sound collection" và không có icon; ngược lại nền `0x4D6D7278`. */
    hasSoundCollection: Boolean = false,
    onAddMusic: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val bgColor = if (hasSoundCollection) Color(0xFFF24E6E) else Color(0x4D6D7278)
    Row(
        modifier = modifier
            .height(30.dp)
            .background(bgColor)
            .pointerInput(onAddMusic) {
                detectTapGestures(onTap = { onAddMusic() })
            },
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        Spacer(Modifier.width(15.dp))
        // Only the icon is dropped. Both spacers remain, so the text starts 25dp in either way.
        if (!hasSoundCollection) {
            Icon(
                painter = painterResource(R.drawable.btn_cover_addphoto1),
                contentDescription = null,
                modifier = Modifier.size(8.dp),
                tint = Color.Unspecified,
            )
        }
        Spacer(Modifier.width(10.dp))
        Text(
            text = if (hasSoundCollection) {
                stringResource(R.string.sound_collection)
            } else {
                stringResource(R.string.add_music)
            },
            color = Color.White,
            fontSize = 11.sp,
            fontWeight = FontWeight.Medium,
            overflow = TextOverflow.Clip,
            maxLines = 1,
        )
    }
}

/**
 * Decodes one thumbnail frame (at most 120×120) near [requestedTimeUs], trying several seek
 * options and then slightly earlier positions. Results are stored in [TimelineFrameCache]
 * under the requested time.
 */
private fun extractSingleFrameBitmap(
    retriever: MediaMetadataRetriever,
    filePath: String,
    requestedTimeUs: Long,
    durationMs: Long,
): ImageBitmap? {
    // Clamp to the last microsecond of the video when its duration is known
    val timeUs = if (durationMs > 0L) {
        // Example: a 5000 ms video is clamped to 4_999_999 µs. An unknown duration (0) leaves the
        // time as requested.
        requestedTimeUs.coerceAtMost(durationMs * 1000L - 1L)
    } else {
        requestedTimeUs
    }
    // The cache is read and written under requestedTimeUs, not the clamped timeUs, so callers that
    // compute the same unclamped time get a hit. rememberVideoFrameBitmaps looks slots up that
    // way.
    val cachedFrame = TimelineFrameCache.get(filePath, requestedTimeUs)
    if (cachedFrame != null) return cachedFrame

    val options = intArrayOf(
        MediaMetadataRetriever.OPTION_CLOSEST,
        MediaMetadataRetriever.OPTION_NEXT_SYNC,
        MediaMetadataRetriever.OPTION_CLOSEST_SYNC,
        MediaMetadataRetriever.OPTION_PREVIOUS_SYNC,
    )
    var frame: Bitmap? = null
    for (option in options) {
        // A throwing seek option counts as no frame, and the next option is tried.
        frame = runCatching { retriever.getFrameAtTime(timeUs, option) }.getOrNull()
        if (frame != null) break
    }
    if (frame == null) {
        // Fall back to positions slightly before the requested time
        for (backoffUs in longArrayOf(100_000L, 500_000L, 1_000_000L, 3_000_000L, 5_000_000L)) {
            // Clamped at 0, so a frame near the start retries time 0. Example: 300_000 µs tries
            // 200_000, then 0 for every larger back-off.
            val fallbackUs = (timeUs - backoffUs).coerceAtLeast(0L)
            for (option in options) {
                frame = runCatching { retriever.getFrameAtTime(fallbackUs, option) }.getOrNull()
                if (frame != null) break
            }
            if (frame != null) break
        }
    }
    var bitmap = frame ?: return null
    if (bitmap.width > 120 || bitmap.height > 120) {
        // Oversized frames always become exactly 120×120, without keeping their aspect ratio.
        // Smaller frames are kept as they are.
        val scaled = Bitmap.createScaledBitmap(bitmap, 120, 120, true)
        // Only the scaled copy is cached and returned, so the source bitmap is recycled here.
        bitmap.recycle()
        bitmap = scaled
    }
    TimelineFrameCache.put(filePath, requestedTimeUs, bitmap)
    return bitmap.asImageBitmap()
}

/**
 * Returns frameCount slots that stay null until decoded. Each run fills at most
 * TIMELINE_BATCH_SIZE slots starting at visibleFrameStart: first from TimelineFrameCache, then by
 * decoding.
 */
@Composable
internal fun rememberVideoFrameBitmaps(
    filePath: String?,
    clipTrimIn: Float,
    frameCount: Int,
    secPerFrame: Float,
    speed: Float = 1f,
    visibleFrameStart: Int = 0,
): List<ImageBitmap?> {
    // State is recreated when filePath, trim-in, seconds-per-frame or speed change
    val bitmapsState = remember(filePath, clipTrimIn, secPerFrame, speed) {
        // frameCount is not a key here, so a size change keeps existing frames and is reconciled
        // inside the effect.
        mutableStateOf<List<ImageBitmap?>>(List(frameCount) { null })
    }
    // Any key change cancels the running decode. Cancellation during the delay below skips
    // decoding for short-lived keys.
    LaunchedEffect(filePath, clipTrimIn, frameCount, visibleFrameStart, secPerFrame, speed) {
        if (filePath == null) {
            bitmapsState.value = List(frameCount) { null }
            return@LaunchedEffect
        }
        // When the count of frames changed, sync array:
        // - expand: add null anchors to end
        // - shrink: cut frames beyond range
        if (bitmapsState.value.size != frameCount) {
            bitmapsState.value = if (frameCount > bitmapsState.value.size) {
                bitmapsState.value + List(frameCount - bitmapsState.value.size) { null }
            } else {
                bitmapsState.value.subList(0, frameCount)
            }
        }

        // Paint immediately from frames of this batch already in TimelineFrameCache
        val endId = (visibleFrameStart + TIMELINE_BATCH_SIZE).coerceAtMost(frameCount)
        val early = (visibleFrameStart until endId).map { localIndex ->
            val time = ((localIndex.toFloat() * secPerFrame * speed + clipTrimIn) * 1_000_000f).toLong()
                .coerceAtLeast(0L)
            TimelineFrameCache.get(filePath, time)
        }
        if (early.any { it != null }) {
            val merged = bitmapsState.value.toMutableList()
            early.forEachIndexed { k, bm ->
                val i = visibleFrameStart + k
                if (i < merged.size && bm != null) merged[i] = bm
            }
            bitmapsState.value = merged
        }
        // Short debounce, then decode the batch on the shared retriever dispatcher
        delay(100)
        withContext(MediaRetrieverQueue.dispatcher) {
            val batchEnd = (visibleFrameStart + TIMELINE_BATCH_SIZE).coerceAtMost(frameCount)
            val retriever = MediaMetadataRetriever()
            try {
                retriever.setDataSource(filePath)
                val durationMs = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                    ?.toLongOrNull() ?: 0L
                for (index in visibleFrameStart until batchEnd) {
                    // Slots already filled, including those taken from the cache above, are never
                    // decoded again.
                    if (bitmapsState.value.getOrNull(index) != null) continue
                    val timeUs = ((index.toFloat() * secPerFrame * speed + clipTrimIn) * 1_000_000f).toLong()
                        .coerceAtLeast(0L)
                    val bitmap = extractSingleFrameBitmap(retriever, filePath, timeUs, durationMs) ?: continue
                    // A new list per decoded frame changes the state value, so each thumbnail
                    // shows as soon as it is ready.
                    val updated = bitmapsState.value.toMutableList()
                    // The list may have shrunk while decoding, so out-of-range indices are
                    // dropped.
                    if (index < updated.size) {
                        updated[index] = bitmap
                        bitmapsState.value = updated
                    }
                }
            } catch (e: RuntimeException) {
                // Unreadable source: keep the empty slots
            } finally {
                // Runs on success, failure and cancellation alike.
                retriever.release()
            }
        }
    }

    return bitmapsState.value
}

// ─────────────────────────────────────────────────────────────────────────────
// Dub recording indicator — thanh đỏ từ startSeconds tới endSeconds,
// dịch theo vị trí scroll của TimelineScrollState.
// ─────────────────────────────────────────────────────────────────────────────

@Composable
internal fun DubRecordingIndicatorRow(
    startSeconds: Float,
    endSeconds: Float,
    pxPerSecondDp: Float,
    edgeDp: Dp,
    scrollState: TimelineScrollState,
    modifier: Modifier = Modifier,
) {
    val density = LocalDensity.current
    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        val pxPerSecond = pxPerSecondDp * density.density
        val edgePx = with(density) { edgeDp.toPx() }
        val edgeVirtualWidth = edgePx * 2
        // The track starts edgePx from the left and moves left as the scroll grows. Times before
        // zero are drawn at zero.
        val startX = edgePx + (startSeconds.coerceAtLeast(0f) * pxPerSecond) - scrollState.value
        // Null when end is not after start or the difference is not finite. The width then falls
        // back to the minimum.
        val duration = (endSeconds - startSeconds).takeIf { it.isFinite() && it > 0f }
        // At least 4dp, so a recording that has just started is still visible.
        val realWidthPx = ((duration ?: 0f) * pxPerSecond).coerceAtLeast(density.density * 4f)
        val minX = startX.coerceAtLeast(-density.density * 8f)
        // The bar may overhang the 0…2·edge band by at most 8dp on each side. Example: with a
        // 180dp edge, the right end stops at 368dp.
        val maxX = (startX + realWidthPx).coerceAtMost(edgeVirtualWidth + density.density * 8f)
        val clampedX = minX
        val clampedWidthPx = (maxX - minX)
        // A width of zero or less means the bar lies wholly outside the band, and nothing is
        // drawn.
        if (clampedWidthPx > 0f) {
            Box(
                modifier = Modifier
                    .offset { IntOffset(clampedX.roundToInt(), 0) }
                    .width(with(density) { clampedWidthPx.toDp() })
                    .fillMaxHeight()
                    .background(
                        color = Color(0xFFE69820).copy(alpha = 0.85f),
                        shape = RoundedCornerShape(4.dp)
                    )
            )
        }
    }
}
