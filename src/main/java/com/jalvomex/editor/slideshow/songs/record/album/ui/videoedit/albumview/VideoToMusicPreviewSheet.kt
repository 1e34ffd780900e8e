/*
 * Shows a bottom sheet that plays a video's audio on a loop and lets the user pick an in/out range
 * by dragging two handles. The range is reported through onConfirm. VideoToMusicPreviewSheet owns
 * the trim state, the ExoPlayer and the loop flag. AudioRangeSlider draws the handles and masks,
 * and reports each drag step and the drag end through callbacks. When a drag ends, the parent
 * enforces a one-second minimum and resumes playback. A coroutine polls the player every 20 ms,
 * keeps the middle time label and indicator current, and jumps back to trim-in when playback nears
 * trim-out.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.albumview

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import com.jalvomex.editor.slideshow.songs.record.album.R
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.FilmixTheme
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import timber.log.Timber
import kotlin.math.abs

// ================== 常量 & 工具 ==================
private val PreviewSheetMainColor = Color(0xFF1092E4)
/**
 * Also used at 75% alpha for the masks that dim the waveform outside the selected range.
 */
private val PanelBgColor = Color(0xFF282727)
private val TimeLabelGrayColor = Color(0xFFA7A7A7)

/**
 * 视频转音乐预览面板
 * 音频选区裁剪功能
 */
@Composable
fun VideoToMusicPreviewSheet(
    videoItem: VideoItem,
    onConfirm: (Long, Long) -> Unit,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current

    // Durations under one second are raised to 1000 ms, so a 0 ms or 400 ms item is treated as
    // 1000 ms. This keeps the slider's ratio divisions away from zero and lets the 1000 ms minimum
    // selection always fit.
    val durationMs = videoItem.durationMs.coerceAtLeast(1000L)

    // Keyed on durationMs, so both trim values reset to the full range whenever the duration
    // changes.
    var trimInMs by remember(durationMs) { mutableLongStateOf(0L) }
    var trimOutMs by remember(durationMs) { mutableLongStateOf(durationMs) }
    var currentPositionMs by remember { mutableLongStateOf(0L) }

    // Holding the player in state makes the polling LaunchedEffect restart when a player is
    // created and stop when it is cleared.
    val exoPlayer = remember { mutableStateOf<ExoPlayer?>(null) }

    // The polling coroutine outlives recompositions, so it reads the trim bounds through these
    // holders instead of the values captured at launch.
    val latestTrimInMs by rememberUpdatedState(trimInMs)
    val latestTrimOutMs by rememberUpdatedState(trimOutMs)

    // ========== ExoPlayer 初始化 ==========
    DisposableEffect(videoItem.uri) {
        // Video track selection is capped at SD size, and playWhenReady starts playback from 0 as
        // soon as preparation finishes.
        val player = ExoPlayer.Builder(context).build().apply {
            setMediaItem(MediaItem.fromUri(videoItem.uri))
            trackSelectionParameters = trackSelectionParameters
                .buildUpon()
                .setMaxVideoSizeSd()
                .build()
            prepare()
            playWhenReady = true
        }
        exoPlayer.value = player
        Timber.d("ExoPlayer: initialized for uri=${videoItem.uri}")
        // Releasing and nulling the player here also changes the LaunchedEffect key, which cancels
        // the polling loop.
        onDispose {
            exoPlayer.value?.release()
            exoPlayer.value = null
        }
    }

    // ========== 循环播放逻辑 ==========
    val hasRestartedAtEnd = remember { mutableStateOf(false) }

    // The loop does nothing while the player is paused, so the position label freezes during a
    // handle drag, because onDragStart pauses the player.
    LaunchedEffect(exoPlayer.value) {
        val player = exoPlayer.value ?: return@LaunchedEffect
        while (isActive) {
            try {
                if (player.isPlaying) {
                    val pos = player.currentPosition
                    // Within 100 ms of trim-out the loop seeks back once. For example, with
                    // trimOut 8000 and pos 7920 it seeks to trimIn. The flag blocks repeated seeks
                    // while currentPosition can still report about 7900 or more. It is cleared
                    // once a reading drops below 7900.
                    if (pos >= latestTrimOutMs - 100 && !hasRestartedAtEnd.value) {
                        hasRestartedAtEnd.value = true
                        currentPositionMs = latestTrimInMs
                        player.seekTo(latestTrimInMs)
                    } else {
                        currentPositionMs = pos
                        if (pos < latestTrimOutMs - 100) {
                            hasRestartedAtEnd.value = false
                        }
                    }
                }
            } catch (e: Exception) {}
            // A 20 ms delay gives roughly 50 position updates per second.
            delay(20)
        }
    }

    // ====================== 底部面板 ======================
    Box(modifier = modifier) {
        // 点击空白处关闭
        Box(
            Modifier
                .fillMaxSize()
                .background(Color.Transparent)
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null
                ) {
                    // The player is stopped before onDismiss so audio halts right away, ahead of
                    // the release in onDispose.
                    exoPlayer.value?.stop()
                    onDismiss()
                }
        )

        // 面板主体
        Column(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .height(217.dp)
                .navigationBarsPadding()
                .background(PanelBgColor)
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null
                ) {},
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Spacer(modifier = Modifier.height(45.dp))

            // ===== 时间行 =====
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 20.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // The three labels show trim-in, the live position and trim-out. All three use
                // formatExtractDuration, and Spacers with weight 1 push the middle label to the
                // center.
                Text(
                    text = formatExtractDuration(trimInMs),
                    color = TimeLabelGrayColor,
                    fontSize = 9.sp
                )
                Spacer(modifier = Modifier.weight(1f))
                Text(
                    text = formatExtractDuration(currentPositionMs),
                    color = PreviewSheetMainColor,
                    fontSize = 9.sp
                )
                Spacer(modifier = Modifier.weight(1f))
                Text(
                    text = formatExtractDuration(trimOutMs),
                    color = TimeLabelGrayColor,
                    fontSize = 9.sp
                )
            }

            Spacer(modifier = Modifier.height(2.dp))

            // ===== 波形播放条 + 滑块 =====
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 15.dp)
                    .height(41.dp),
                contentAlignment = Alignment.TopStart
            ) {
                // 波形背景
                Image(
                    painter = painterResource(R.drawable.bg_musiclist),
                    contentDescription = null,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(32.dp)
                        .padding(horizontal = 6.dp)
                        .align(Alignment.Center),
                    contentScale = ContentScale.FillBounds
                )

                // 音频选区滑块
                AudioRangeSlider(
                    durationMs = durationMs,
                    trimInMs = trimInMs,
                    trimOutMs = trimOutMs,
                    currentPositionMs = currentPositionMs,
                    onTrimInChange = { trimInMs = it },
                    onTrimOutChange = { trimOutMs = it },
                    onDragStart = { exoPlayer.value?.pause() },
                    onDragEnd = { isLeftDrag, newIn, newOut ->
                        var fixedIn = newIn
                        var fixedOut = newOut
                        var selectionChanged = false

                        if (fixedOut - fixedIn < 1000L) {
                            // The slider already clamps while dragging, but the minimum is checked
                            // again here. Only the dragged side moves. Example: a left drag ending
                            // at in 4500 with out 5000 becomes in 4000, clamped at 0.
                            selectionChanged = true
                            if (isLeftDrag) {
                                fixedIn = (fixedOut - 1000L).coerceAtLeast(0L)
                            } else {
                                fixedOut = (fixedIn + 1000L).coerceAtMost(durationMs)
                            }
                        }

                        if (selectionChanged) {
                            // State is written back only when the minimum forced a change.
                            // Otherwise the values set during onDrag already stand.
                            trimInMs = fixedIn
                            trimOutMs = fixedOut
                        }

                        val seekPos = when {
                            // A left drag plays from the new in point. A right drag plays the last
                            // 3 seconds before out, but never before in. Example: in 2000 and out
                            // 10000 seek to 7000, while in 2000 and out 4000 seek to 2000.
                            isLeftDrag -> fixedIn
                            else -> (fixedOut - 3000L).coerceAtLeast(fixedIn)
                        }
                        Timber.d("onDragEnd: isLeft=$isLeftDrag seekMs=$seekPos trimIn=$fixedIn trimOut=$fixedOut")

                        exoPlayer.value?.let { player ->
                            hasRestartedAtEnd.value = false
                            // The flag is cleared first so the loop can trigger its restart at the
                            // new trim-out.
                            player.seekTo(seekPos)
                            player.play()
                            Timber.d("onDragEnd: seekTo+play done, pos=${player.currentPosition}")
                        }
                    },
                    modifier = Modifier.fillMaxSize()
                )
            }

            Spacer(modifier = Modifier.weight(1f))

            // ===== OK 按钮 =====
            Box(
                modifier = Modifier
                    .width(97.dp)
                    .height(50.dp)
                    .clip(RoundedCornerShape(6.dp))
                    .background(PreviewSheetMainColor)
                    .clickable {
                        // Stops playback, then hands the current trim values to the caller.
                        exoPlayer.value?.stop()
                        onConfirm(trimInMs, trimOutMs)
                    },
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = "OK",
                    color = Color.White,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold
                )
            }

            Spacer(modifier = Modifier.height(27.dp))
        }
    }
}

/**
 * 音频选区滑块
 * 支持拖动左右手柄调整音频入点/出点
 */
@Composable
private fun AudioRangeSlider(
    durationMs: Long,
    trimInMs: Long,
    trimOutMs: Long,
    currentPositionMs: Long,
    onTrimInChange: (Long) -> Unit,
    onTrimOutChange: (Long) -> Unit,
    onDragStart: () -> Unit,
    onDragEnd: (isLeftDrag: Boolean, newIn: Long, newOut: Long) -> Unit,
    modifier: Modifier = Modifier
) {
    // Chosen once in onDragStart and read by every later onDrag of the same gesture.
    val isLeftHandle = remember { mutableStateOf(true) }
    val handleWidthDp = 22.dp
    val maskColor = PanelBgColor.copy(alpha = 0.75f)

    // pointerInput is keyed only on durationMs and its block is not restarted by trim changes. It
    // therefore reads the latest trims through these holders when each drag starts.
    val currentTrimIn = rememberUpdatedState(trimInMs)
    val currentTrimOut = rememberUpdatedState(trimOutMs)

    BoxWithConstraints(modifier = modifier) {
        val density = LocalDensity.current
        val totalWidthDp = maxWidth
        val totalHeightDp = maxHeight
        val totalWidthPx = with(density) { totalWidthDp.toPx() }
        val handleWidthPx = with(density) { handleWidthDp.toPx() }
        // The track excludes both handle widths. Time 0..duration maps to 0..barWidthPx. The left
        // handle spans startPx..startPx+handle and the right handle spans endPx..endPx+handle.
        // Example: total 300 px and handle 60 px give a bar of 180. Trim-in at half the duration
        // gives startPx 90. Trim-out at full gives endPx 240, so the right handle spans 240..300.
        val barWidthPx = totalWidthPx - handleWidthPx * 2f
        val startRatio = (trimInMs.toFloat() / durationMs).coerceIn(0f, 1f)
        val endRatio = (trimOutMs.toFloat() / durationMs).coerceIn(0f, 1f)
        val currentRatio = (currentPositionMs.toFloat() / durationMs).coerceIn(0f, 1f)
        val startPx = startRatio * barWidthPx
        val endPx = endRatio * barWidthPx + handleWidthPx

        val leftWidthDp = with(density) { startPx.toDp() }
        val rightWidthDp = with(density) { endPx.toDp() }
        // The line is measured from the left handle's right edge at time 0, then shifted 1 px left
        // to roughly center the 2 dp line.
        val indicatorOffsetDp = with(density) {
            (currentRatio * barWidthPx + handleWidthPx - 1f).toDp()
        }
        // The left mask runs from the edge to the middle of the left handle. The right mask runs
        // from the middle of the right handle to the far edge. Each half-handle therefore sits
        // over the dimmed area.
        val leftMaskStartCenterDp = with(density) { (startPx + handleWidthPx / 2f).toDp() }
        val rightMaskStartCenterDp = with(density) { (endPx + handleWidthPx / 2f).toDp() }

        // This matches the 1000 ms minimum re-checked in the parent's onDragEnd.
        val minDurationMs = 1000L

        Box(
            Modifier
                .fillMaxSize()
                .pointerInput(durationMs) {
                    // These per-gesture values live inside the pointerInput block and are reset in
                    // each onDragStart.
                    var dragStartTrimInMs = 0L
                    var dragStartTrimOutMs = 0L
                    var newTrimInMs = 0L
                    var newTrimOutMs = 0L
                    var totalDragPx = 0f
                    // The grabbed handle is whichever handle center is nearer the touch-down x,
                    // and a tie picks the left handle. The right handle's center is endPx plus
                    // half a handle, which is ratio × bar + 1.5 × handle.
                    detectDragGestures(
                        onDragStart = { downOffset ->
                            dragStartTrimInMs = currentTrimIn.value
                            dragStartTrimOutMs = currentTrimOut.value
                            newTrimInMs = dragStartTrimInMs
                            newTrimOutMs = dragStartTrimOutMs
                            totalDragPx = 0f
                            // 按距离判断拖动的是左把手还是右把手
                            val leftCenterPx =
                                dragStartTrimInMs.toFloat() / durationMs * barWidthPx + handleWidthPx / 2f
                            val rightCenterPx =
                                dragStartTrimOutMs.toFloat() / durationMs * barWidthPx + handleWidthPx * 1.5f
                            isLeftHandle.value =
                                abs(downOffset.x - leftCenterPx) <= abs(downOffset.x - rightCenterPx)
                            onDragStart()
                        },
                        onDrag = { change, dragAmount ->
                            change.consume()
                            totalDragPx += dragAmount.x
                            val deltaMs = (totalDragPx / barWidthPx * durationMs).toLong()
                            if (isLeftHandle.value) {
                                // The delta comes from the total drag since the start, not from
                                // per-event steps, so truncation to Long does not build up.
                                // Example: a 180 px bar, a 9000 ms duration and a 20 px drag give
                                // 1000 ms. Trim-in is clamped to 0..(startOut − 1000).
                                newTrimInMs = (dragStartTrimInMs + deltaMs)
                                    .coerceIn(0L, (dragStartTrimOutMs - minDurationMs).coerceAtLeast(0L))
                                onTrimInChange(newTrimInMs)
                            } else {
                                // Trim-out is clamped to (startIn + 1000, capped at
                                // duration)..duration. The side that is not dragged keeps its
                                // drag-start value, which is what onDragEnd receives.
                                newTrimOutMs = (dragStartTrimOutMs + deltaMs)
                                    .coerceIn((dragStartTrimInMs + minDurationMs).coerceAtMost(durationMs), durationMs)
                                onTrimOutChange(newTrimOutMs)
                            }
                        },
                        onDragEnd = { onDragEnd(isLeftHandle.value, newTrimInMs, newTrimOutMs) }
                    )
                }
        ) {
            // === 左侧遮罩 ===
            Box(
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .width(leftMaskStartCenterDp.coerceAtLeast(0.dp))
                    .height(32.dp)
                    .background(maskColor)
            )
            // === 右侧遮罩 ===
            Box(
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .width((totalWidthDp - rightMaskStartCenterDp).coerceAtLeast(0.dp))
                    .height(32.dp)
                    .background(maskColor)
            )
            // === 选中区域指示线 ===
            if (endPx - startPx > handleWidthPx) {
                // endPx − startPx equals the selected fraction of the bar plus one handle width.
                // The line therefore shows exactly when the trim-out ratio exceeds the trim-in
                // ratio.
                Box(
                    modifier = Modifier
                        .align(Alignment.CenterStart)
                        .offset(x = indicatorOffsetDp, y = 0.dp)
                        .width(2.dp)
                        .height(32.dp)
                        .background(Color(0xFFE9E0FF))
                )
            }
            // === 左把手 ===
            Image(
                painter = painterResource(R.drawable.ic_length_left),
                contentDescription = null,
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .offset(x = leftWidthDp, y = 0.dp)
                    .width(handleWidthDp)
                    .height(totalHeightDp),
                contentScale = ContentScale.FillBounds
            )
            // === 右把手 ===
            Image(
                painter = painterResource(R.drawable.ic_length_right),
                contentDescription = null,
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .offset(x = rightWidthDp, y = 0.dp)
                    .width(handleWidthDp)
                    .height(totalHeightDp),
                contentScale = ContentScale.FillBounds
            )
        }
    }
}

// ====================== 工具函数 ======================
fun formatExtractDuration(ms: Long): String {
    // Tenths are truncated, not rounded. Example: 65432 ms gives 65 s, which is 1 min 5 s with 4
    // tenths, so the result is "01:05.4".
    val totalSeconds = ms / 1000
    val minutes = totalSeconds / 60
    val seconds = totalSeconds % 60
    val decimal = (ms % 1000) / 100
    return String.format("%02d:%02d.%d", minutes, seconds, decimal)
}

// ====================== Preview ======================
@androidx.compose.ui.tooling.preview.Preview(showBackground = true)
@Composable
private fun PreviewVideoToMusicPreviewSheet() {
    FilmixTheme {
    }
}
