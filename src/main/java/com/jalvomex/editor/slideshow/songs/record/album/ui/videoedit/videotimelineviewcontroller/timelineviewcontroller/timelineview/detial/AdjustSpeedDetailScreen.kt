/*
 * Builds the speed-adjustment detail screen in Compose. A square live preview sits on top, with
 * back and Done, undo/redo, play/pause and guide controls laid over it. Below are a time readout,
 * a scrollable speed timeline, add and delete speed-point buttons, and a speed panel pinned to the
 * bottom. All editing state comes from the viewModel's uiState flow, and every edit, playback or
 * selection action is passed to a viewModel method. Only the timeline center second, the
 * back-confirm dialog flag and the guide overlay flag are held in the composable. The viewModel
 * gets the clip, the start position and the remembered preview window through a single initClip
 * call, and it is paused on back, on opening the guide and when the screen is disposed.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.detial

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.jalvomex.editor.slideshow.songs.record.album.R
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.FilmixTheme
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.SpeedThemeColor
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc.SpeedPanel
import com.obsavel.libvideoeditorunity.YZPlayerClip
import hl.productor.aveditor.AmLiveWindow

// 秒数格式化为 m:ss（负数按 0 处理）
private fun formatTimeSec(seconds: Float): String {
    // toInt truncates toward zero before clamping, so fractions are dropped. For example, 125.9
    // gives 125, shown as "2:05", and -3.2 gives -3, clamped to 0, shown as "0:00". Minutes are
    // not capped, so 3600 seconds shows as "60:00".
    val total = seconds.toInt().coerceAtLeast(0)
    return "${total / 60}:${(total % 60).toString().padStart(2, '0')}"
}

/**
 * 变速详情页：上方为预览区（返回 / Done / 撤销重做 / 播放 / 操作引导），下方为时间轴、添加/删除变速点与调速面板。
 * - 返回：未改动时直接 [onBack]；有改动时弹窗确认。
 * - Done：仅有改动时可点，把 [AdjustSpeedDetailViewModel.buildConfirmResult] 交给 [onConfirm]。
 */
@Composable
fun AdjustSpeedDetailScreen(
    viewModel: AdjustSpeedDetailViewModel,
    clip: YZPlayerClip,
    currentTimeMs: Float,
    onBack: () -> Unit,
    onConfirm: (YZPlayerClip) -> Unit
) {
    // Each emission of the viewModel's state triggers recomposition. Reading uiState inside click
    // lambdas reads the current value at click time, not the value from when the lambda was built.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()

    // 内嵌预览窗口：本 Screen 独占，remember 保活。
    val previewWindow = remember { AmLiveWindow(ctx) }
    // The flag is remembered together with the window, so both reset if the screen leaves
    // composition. Within one stay, initClip runs at most once even if the effect restarts.
    val initialized = remember { mutableStateOf(false) }
    // Keyed on the remembered window, so the effect runs when the screen enters composition, not
    // on recomposition. Later changes to clip or currentTimeMs are not forwarded to the viewModel.
    // For example, currentTimeMs 4500f is passed as 4.5 seconds.
    LaunchedEffect(previewWindow) {
        if (!initialized.value) {
            initialized.value = true
            // currentTimeMs 为毫秒，这里转秒。
            viewModel.initClip(clip, currentTimeMs / 1000f, previewWindow)
        }
    }
    // 离开变速页时兜底暂停
    DisposableEffect(Unit) { onDispose { viewModel.pause() } }

    // 时间轴居中点（秒），添加变速点时使用。
    var centerSec by remember { mutableFloatStateOf(0f) }
    // Set to true only by the system back handler or the back button, and only when
    // uiState.isDirty. It is cleared by both dialog buttons and by dismissing the dialog.
    val showBackDialog = remember { mutableStateOf(false) }
    // 操作引导遮罩是否显示
    val showGuide = remember { mutableStateOf(false) }
    // 系统返回：未改动→ onBack；有改动→ 弹窗确认
    BackHandler {
        // Playback is paused before the dirty check, so it stops even when the confirm dialog is
        // shown instead of leaving.
        viewModel.pause()
        if (uiState.isDirty) showBackDialog.value = true else onBack()
    }

    // The outer Box exists so the confirm dialog and the guide overlay, added after the Column,
    // draw on top of the whole layout.
    Box(modifier = Modifier.fillMaxSize()) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(Color(0xFF202020)),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // 图区（全宽 · 正方形）：真预览顶满，其上叠放顶栏与底部控制栏
            val canConfirm = uiState.isDirty
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(1f)
            ) {
                // The factory hands back the remembered window, so the same native preview view
                // the viewModel received in initClip is the one placed in the layout.
                AndroidView(
                    factory = { previewWindow },
                    modifier = Modifier.fillMaxSize()
                )

                // 顶栏：左返回，右 Done（有改动→ 主题色可点；未改动→ 灰底、白字 30%）
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 16.dp, top = 40.dp, end = 16.dp, bottom = 0.dp)
                        .align(Alignment.TopStart),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // 返回键：与系统返回同口径（pause + 未改动→返回 / 改动→确认弹窗），无点击波纹
                    Box(
                        modifier = Modifier
                            .size(32.dp)
                            .clickable(
                                interactionSource = remember { MutableInteractionSource() },
                                indication = null
                            ) {
                                // Same steps as the BackHandler above, so the on-screen and system
                                // back paths behave identically.
                                viewModel.pause()
                                if (uiState.isDirty) showBackDialog.value = true else onBack()
                            },
                        contentAlignment = Alignment.Center
                    ) {
                        Image(
                            painter = painterResource(R.drawable.ic_back_arrow),
                            contentDescription = null,
                            modifier = Modifier.size(16.dp)
                        )
                    }
                    // The weighted spacer takes all free width and pushes the Done button to the
                    // right edge.
                    Spacer(modifier = Modifier.weight(1f))
                    Box(
                        modifier = Modifier
                            .defaultMinSize(minWidth = 61.dp, minHeight = 27.dp)
                            .background(
                                if (canConfirm) SpeedThemeColor else Color(0xFF54565E),
                                RoundedCornerShape(13.5.dp)
                            )
                            .clickable(enabled = canConfirm) {
                                // A null result does nothing, so the screen stays open. onConfirm
                                // is reached only with a built clip.
                                val built = viewModel.buildConfirmResult()
                                if (built != null) onConfirm(built)
                            }
                            .padding(8.dp, 4.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        // The text is fully white when there are changes and 30% white otherwise,
                        // matching the gray background used when disabled.
                        Text(
                            text = stringResource(R.string.done),
                            color = Color.White.copy(alpha = if (canConfirm) 1f else 0.3f),
                            fontSize = 13.sp
                        )
                    }
                }

                // 底部控制栏：左撤销/重做，中播放/暂停，右操作引导
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = 7.dp)
                        .align(Alignment.BottomStart)
                ) {
                    Row(
                        modifier = Modifier
                            .align(Alignment.CenterStart)
                            .padding(start = 7.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Clicks reach undo only while canUndo is true. The icon switches to the
                        // press variant when undo is unavailable.
                        Box(
                            modifier = Modifier
                                .size(19.dp)
                                .clickable(enabled = uiState.canUndo) { viewModel.undo() }
                        ) {
                            Image(
                                painter = painterResource(
                                    if (uiState.canUndo) R.drawable.ic_videoediting_recall else R.drawable.ic_videoediting_recall_press
                                ),
                                contentDescription = null,
                                modifier = Modifier.fillMaxSize()
                            )
                        }
                        Spacer(modifier = Modifier.width(34.dp))
                        // Mirrors the undo button, gated by canRedo with the matching disabled
                        // icon.
                        Box(
                            modifier = Modifier
                                .size(19.dp)
                                .clickable(enabled = uiState.canRedo) { viewModel.redo() }
                        ) {
                            Image(
                                painter = painterResource(
                                    if (uiState.canRedo) R.drawable.ic_videoediting_moveon else R.drawable.ic_videoediting_moveon_press
                                ),
                                contentDescription = null,
                                modifier = Modifier.fillMaxSize()
                            )
                        }
                    }

                    // 播放 / 暂停
                    Box(
                        modifier = Modifier
                            .align(Alignment.Center)
                            .size(20.dp)
                            .clickable { viewModel.togglePlay() }
                    ) {
                        // The icon follows isPlaying from uiState rather than local state, so it
                        // only changes once the viewModel reports the new play state after
                        // togglePlay.
                        Image(
                            painter = painterResource(
                                if (uiState.isPlaying) R.drawable.ic_speed_pause else R.drawable.ic_videoediting_play
                            ),
                            contentDescription = null,
                            modifier = Modifier.fillMaxSize()
                        )
                    }

                    // 操作引导：暂停并显示引导遮罩
                    Box(
                        modifier = Modifier
                            .align(Alignment.CenterEnd)
                            .padding(end = 10.dp)
                            .size(19.dp)
                            .clickable {
                                // Playback is paused before the overlay appears. Closing the
                                // overlay does not resume it.
                                viewModel.pause()
                                showGuide.value = true
                            }
                    ) {
                        Image(
                            painter = painterResource(R.drawable.ic_adjust_speed_guide),
                            contentDescription = null,
                            modifier = Modifier.fillMaxSize()
                        )
                    }
                }
            }

            // 设置面板（填剩余高度）：时间 + 时间轴 + 添加/删除变速点，调速面板沉底
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .background(Color(0xFF202020))
            ) {
                Column(
                    modifier = Modifier.fillMaxWidth().align(Alignment.TopStart),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // 当前 / 总时长
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(start = 0.dp, top = 10.dp, end = 0.dp, bottom = 2.dp),
                        contentAlignment = Alignment.TopStart
                    ) {
                        // Both labels align to CenterStart and are placed by fixed start padding
                        // (28dp and 50dp). The total's position does not follow the width of the
                        // current-time text.
                        Text(
                            text = formatTimeSec(uiState.currentTimeSec),
                            modifier = Modifier
                                .align(Alignment.CenterStart)
                                .padding(start = 28.dp),
                            color = Color.White,
                            fontSize = 10.sp
                        )
                        // totalDuration is in seconds like currentTimeSec and uses the same m:ss
                        // formatting.
                        Text(
                            text = " / ${formatTimeSec(uiState.totalDuration)}",
                            modifier = Modifier
                                .align(Alignment.CenterStart)
                                .padding(start = 50.dp),
                            color = Color.White.copy(alpha = 0.7f),
                            fontSize = 10.sp
                        )
                    }

                    // The scroll callbacks update the local centerSec as well as the viewModel.
                    // centerSec stays at 0f until the timeline reports a position, so an add
                    // before any scroll targets second 0. onPinchZoom passes back whatever Float
                    // the viewModel returns.
                    AdjustSpeedTimeline(
                        speedNodes = uiState.speedNodes,
                        totalDuration = uiState.totalDuration,
                        perSecondDp = uiState.perSecondDp,
                        scrollToSec = uiState.scrollToSec,
                        leftTrimSec = uiState.leftTrimSec,
                        rightTrimSec = uiState.rightTrimSec,
                        filePath = clip.clipFilePath,
                        clipTrimIn = clip.clipTrimin,
                        onScrollStart = { viewModel.onScrollStart() },
                        onScrolled = { tsec ->
                            centerSec = tsec
                            viewModel.onTimelineScrolled(tsec)
                        },
                        onScrollEnd = { tsec ->
                            centerSec = tsec
                            viewModel.onScrollEnd(tsec)
                        },
                        onPinchZoom = { tsec, shrink -> viewModel.onPinchZoom(tsec, shrink) },
                        onNodeClick = { idx -> viewModel.selectNode(idx) },
                        onDividerDragging = { index, value -> viewModel.onDividerDragging(index, value) },
                        onDividerDragEnd = { viewModel.onDividerDragEnd() },
                        modifier = Modifier.fillMaxWidth()
                    )

                    Spacer(modifier = Modifier.height(14.dp))

                    // 添加变速点（居中）+ 删除变速点（右侧）
                    Box(modifier = Modifier.fillMaxWidth()) {
                        // The add control is centered on the full width. The delete control below
                        // is aligned to the end and shifted 32dp left, independent of it.
                        Column(
                            modifier = Modifier.align(Alignment.Center),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            // 在时间轴居中点处添加；不可添加时半透明且不可点
                            Box(
                                modifier = Modifier
                                    .size(62.dp)
                                    .alpha(if (uiState.canAdd) 1f else 0.5f)
                                    .clickable(enabled = uiState.canAdd) {
                                        // The add position comes from the locally tracked timeline
                                        // center, not from uiState.currentTimeSec.
                                        viewModel.addSpeedNode(centerSec)
                                    },
                                contentAlignment = Alignment.Center
                            ) {
                                Image(
                                    painter = painterResource(
                                        if (uiState.canAdd) R.drawable.ic_addpoint_speed else R.drawable.ic_addpoint_speed_unselect
                                    ),
                                    contentDescription = null,
                                    modifier = Modifier.fillMaxSize()
                                )
                            }
                            Spacer(modifier = Modifier.height(7.dp))
                            Text(
                                text = stringResource(R.string.add_speed_point),
                                color = Color.White.copy(alpha = 0.7f),
                                fontSize = 10.sp
                            )
                        }
                        // Delete has no enabled gate and takes no argument. The viewModel decides
                        // what to remove, using the selection set through selectNode.
                        Box(
                            modifier = Modifier
                                .size(width = 90.dp, height = 43.dp)
                                .align(Alignment.CenterEnd)
                                .offset(x = (-32).dp)
                                .clickable { viewModel.deleteSpeedNode() },
                            contentAlignment = Alignment.Center
                        ) {
                            Image(
                                painter = painterResource(R.drawable.ic_delete_speed),
                                contentDescription = null,
                                modifier = Modifier.fillMaxSize()
                            )
                        }
                    }
                }

                // 调速面板：贴底，避开导航条，底部留 15dp
                SpeedPanel(
                    speed = uiState.selectedSpeed,
                    onSpeedChange = { viewModel.updateSpeed(it, live = true) },
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .fillMaxWidth()
                        .navigationBarsPadding()
                        .padding(bottom = 15.dp)
                )
            }
        }

        // Give up closes the dialog and calls onBack without any viewModel call, so discarding
        // changes is left to the caller. Cancel and outside taps only close the dialog.
        if (showBackDialog.value) {
            AlertDialog(
                onDismissRequest = { showBackDialog.value = false },
                confirmButton = {
                    TextButton(onClick = { showBackDialog.value = false; onBack() }) { 
                        Text(stringResource(R.string.give_up)) 
                    }
                },
                dismissButton = {
                    TextButton(onClick = { showBackDialog.value = false }) { 
                        Text(stringResource(R.string.cancel)) 
                    }
                },
                title = { 
                    Text(stringResource(R.string.give_up_edits), fontSize = 16.sp) 
                },
                text = { 
                    Text(stringResource(R.string.give_up_current_edits), fontSize = 13.sp) 
                },
                containerColor = Color(0xFF2B2B36),
                titleContentColor = Color.White,
                textContentColor = Color.White.copy(alpha = 0.8f)
            )
        }

        // 操作引导遮罩，点击关闭
        if (showGuide.value) {
            // The overlay receives a callback that only hides it. Playback stays paused from when
            // the guide was opened.
            AdjustSpeedGuideOverlay { showGuide.value = false }
        }
    }
}

// ========== 预览 ==========

@Composable
private fun PreviewAdjustSpeedTimeline() {
    // Three sample nodes whose first two values chain 0–3, 3–6 and 6–10, matching totalDuration
    // and rightTrimSec of 10f. The middle node is the selected one.
    val mockNodes = listOf(
        SpeedNode(0f, 3f, 1f, 30f, isSelect = false),
        SpeedNode(3f, 6f, 2f, 30f, isSelect = true),
        SpeedNode(6f, 10f, 0.5f, 30f, isSelect = false)
    )
    FilmixTheme {
        // Every callback is a no-op and scrollToSec is null. The pinch stub must return a Float,
        // so it returns 30f, equal to perSecondDp.
        AdjustSpeedTimeline(
            speedNodes = mockNodes, totalDuration = 10f,
            perSecondDp = 30f, scrollToSec = null,
            leftTrimSec = 0f, rightTrimSec = 10f,
            filePath = null, clipTrimIn = 0f,
            onScrollStart = { }, onScrolled = { }, onScrollEnd = { },
            onPinchZoom = { _, _ -> 30f }, onNodeClick = { }, onDividerDragging = { _, _ -> }, onDividerDragEnd = { },
            modifier = Modifier.fillMaxWidth()
        )
    }
}

@Composable
private fun PreviewSpeedPanel() {
    FilmixTheme {
        // A fixed sample speed with an empty change callback, wrapped in the app theme like the
        // timeline sample.
        SpeedPanel(speed = 3f, onSpeedChange = {})
    }
}
