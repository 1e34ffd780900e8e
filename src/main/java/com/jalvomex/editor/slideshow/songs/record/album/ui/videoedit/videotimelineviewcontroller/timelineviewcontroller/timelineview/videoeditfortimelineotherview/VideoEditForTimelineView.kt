/*
 * Draws the editor's scrollable timeline as one Compose tree: a time ruler with an overview of
 * every overlay clip, the main video track, and below it either music rows or one kind of overlay
 * row, picked by the mode. A needle, a section header, an add button and a time label are drawn on
 * top of the rows. Horizontal scroll position and zoom (dp per second) are state that every row
 * shares, so scrolling, pinching and playback all move the same timeline. Scroll position maps to
 * time both ways: playback time drives the scroll, and any scroll change is reported back as a
 * time. While a clip is dragged, row changes collect in a per-clip map that is read and cleared on
 * drop, and the drop is checked for overlap before a move or track-change callback runs.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.videoeditfortimelineotherview

import androidx.compose.ui.platform.testTag
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jalvomex.editor.slideshow.songs.record.album.R
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.sticker.VideoEditForStickerEditView
import com.obsavel.libvideoeditorunity.YZPlayerClip
import com.obsavel.libvideoeditorunity.YZPlayerClipMediaType
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

/**
 * 时间轴区域：标尺、主视频轨，以及按 [TimelineTrackMode] 显示的音乐轨道行或贴纸/叠加/马赛克/特效/涂鸦轨道行。
 *
 * @param clips 主轨片段
 * @param videoTracks MUSIC 模式下显示的音乐轨道行
 * @param overlayRows 叠加行，按模式筛选出对应类型的片段后显示
 * @param selectedClip 当前选中片段
 * @param currentTimeSec 当前播放时间（秒）
 * @param durationSec 总时长（秒）
 * @param showAddClipButton 是否显示添加片段按钮
 * @param mode 时间轴模式：控制显示哪些轨道
 * @param isDubbing 是否正在配音录制
 * @param dubTimeSec 配音录制时间（秒）
 * @param scrollEnabled 是否允许时间轴滚动与片段拖动
 */
@Composable
fun VideoEditForTimelineView(
    clips: List<YZPlayerClip>,
    videoTracks: List<List<YZPlayerClip>> = emptyList(),
    overlayRows: List<List<TimelineClipModel>> = emptyList(),
    selectedClip: YZPlayerClip? = null,
    currentTimeSec: Float = 0f,
    durationSec: Float = 0f,
    showAddClipButton: Boolean = false,
    isSoundOn: Boolean = true,
    onClipClick: (YZPlayerClip) -> Unit = {},
    onMusicClipClick: (YZPlayerClip) -> Unit = {},
    onOverlayClipClick: (YZPlayerClip) -> Unit = {},
    selectedIndices: Set<Int> = emptySet(),
    overlayRowCellHeightOverrides: Map<Int, Float> = emptyMap(),
    onAddClip: () -> Unit = {},
    onVideoClipSelected: (Int) -> Unit = {},
    onScrollToTime: (Float) -> Unit = {},
    onScrollStart: () -> Unit = {},
    onScrollEnd: () -> Unit = {},
    mode: TimelineTrackMode = TimelineTrackMode.VIDEO_EDIT,
    isDubbing: Boolean = false,
    dubTimeSec: Float = 0f,
    onSoundClick: () -> Unit = {},
    onHeaderClick: () -> Unit = {},
    subtitle: String? = null,
    onTrackClick: () -> Unit = {},
    onVideoClipAction: (Int) -> Unit = {},
    onTrackTap: () -> Unit = {},
    onClipTrim: (YZPlayerClip, Float, Float) -> Unit = { _, _, _ -> },
    onSelectClip: (YZPlayerClip, Boolean) -> Unit = { _, _ -> },
    scrollEnabled: Boolean = true,
    onScrollEnabledChanged: (Boolean) -> Unit = {},
    onDragEnd: () -> Unit = {},
    onOverlayClipMove: (YZPlayerClip, Float) -> Unit = { _, _ -> },
    onOverlayClipTrackChange: (YZPlayerClip, Int, Float) -> Unit = { _, _, _ -> },
    onMusicClipMove: (YZPlayerClip, Float) -> Unit = { _, _ -> },
    onMusicClipTrackChange: (YZPlayerClip, Int, Float) -> Unit = { _, _, _ -> },
    modifier: Modifier = Modifier,
    onClipTrimEnd: (YZPlayerClip, Boolean) -> Unit = { _, _ -> },
    onTrimCollision: () -> Unit = {},
) {
    // 仅 MUSIC 模式显示音乐轨道行
    val musicRows: List<List<YZPlayerClip>> = when (mode) {
        // VIDEO_EDIT gets no music rows here, but showMusicArea is still true in that mode, so
        // only the empty music bar is drawn there.
        TimelineTrackMode.VIDEO_EDIT -> emptyList()
        TimelineTrackMode.VIDEO_TRACK_EDIT -> emptyList()
        TimelineTrackMode.MUSIC -> videoTracks
        else -> emptyList()
    }
    // 按模式筛选叠加行中对应类型的片段，并去掉空行
    val stickerRowClipsForClose: List<List<TimelineClipModel>> = when (mode) {
        // Each mode keeps only its own media types, and rows left empty are dropped. For example,
        // in OVERLAY mode a row [Sticker, VideoOverlay] becomes [VideoOverlay] and a row with only
        // stickers disappears. Indices in this list therefore need not match indices in
        // overlayRows. Because this when has no else branch, the compiler requires a branch for
        // every mode.
        TimelineTrackMode.VIDEO_EDIT -> emptyList()
        TimelineTrackMode.VIDEO_TRACK_EDIT -> emptyList()
        TimelineTrackMode.MUSIC -> emptyList()
        TimelineTrackMode.STICKER -> overlayRows
            .map { row -> row.filter { it.mediaType == YZPlayerClipMediaType.Sticker || it.mediaType == YZPlayerClipMediaType.Subtitle || it.mediaType == YZPlayerClipMediaType.FxSubtitle || it.mediaType == YZPlayerClipMediaType.DynSubtitle } }
            .filter { it.isNotEmpty() }
        TimelineTrackMode.OVERLAY -> overlayRows
            .map { row -> row.filter { it.mediaType == YZPlayerClipMediaType.VideoOverlay || it.mediaType == YZPlayerClipMediaType.ImageOverlay } }
            .filter { it.isNotEmpty() }
        TimelineTrackMode.MOSAIC -> overlayRows
            .map { row -> row.filter { it.mediaType == YZPlayerClipMediaType.Mosica } }
            .filter { it.isNotEmpty() }
        TimelineTrackMode.FX_EFFECT -> overlayRows
            .map { row -> row.filter { it.mediaType == YZPlayerClipMediaType.Fx } }
            .filter { it.isNotEmpty() }
        TimelineTrackMode.DRAWING -> overlayRows
            .map { row -> row.filter { it.mediaType == YZPlayerClipMediaType.Drawing } }
            .filter { it.isNotEmpty() }
    }
    // In this mode the music area is shown even when there are no music clips, and an empty music
    // bar is drawn.
    val isVideoEditMode = mode == TimelineTrackMode.VIDEO_EDIT
    // VIDEO_EDIT 模式、有音乐行或配音中时显示音乐轨区域
    val showMusicArea = isVideoEditMode || musicRows.any { it.isNotEmpty() } || isDubbing

    // 拖动中累计的跨行偏移，松手时取出
    val pendingRowShift = remember { mutableStateMapOf<YZPlayerClip, Int>() }
    // Zoom level: the width in dp of one second of timeline. At the starting 30 dp/s a 10 s video
    // is 300 dp wide. Only handlePinch changes it.
    var perSecondDp by remember { mutableFloatStateOf(30f) }
    // Horizontal scroll in pixels, shared by the ruler, the overview strip and every track row.
    // Scroll 0 puts time 0 under the centred needle.
    val scrollState = rememberTimelineScrollState()
    val density = LocalDensity.current
    // Measured width of the root Box. It stays 0 until the first layout, so half-viewport insets
    // start at 0 dp.
    var viewportWidthPx by remember { mutableIntStateOf(0) }
    // 缩放后需要滚动到的位置，-1 表示无
    var pinchTargetScrollPx by remember { mutableIntStateOf(-1) }
    // The scroll range is the full content width in pixels. For example, 30 dp/s × 10 s × density
    // 2 gives 600 px. A zero or negative duration clamps to 0.
    val maxScrollPx = (perSecondDp * durationSec * density.density).roundToInt().coerceAtLeast(0)
    // Runs after each successful composition, so the scroll limit follows every change of zoom or
    // duration.
    SideEffect {
        scrollState.updateMaxValue(maxScrollPx)
    }
    // The pinch handlers keep the first handlePinch for as long as they live, so it reads the
    // duration through this state rather than the value of its own composition.
    val latestDurationSec by rememberUpdatedState(durationSec)
    // 捏合缩放：按比例更新每秒宽度，并记录保持当前时间位置所需的滚动目标
    val handlePinch: (Float) -> Unit = { zoom ->
        val oldPerSecondDp = perSecondDp
        val anchorSec = (scrollState.value / (density.density * oldPerSecondDp))
            .coerceAtMost(latestDurationSec)
            .coerceAtLeast(0f)
        perSecondDp = oldPerSecondDp * zoom
        pinchTargetScrollPx = (anchorSec * perSecondDp * density.density).roundToInt()
    }
    // Restarts whenever the pinch target changes and skips the initial -1. For example, at 600 px
    // scroll, density 2 and 30 dp/s the anchor is 10 s. A 2× pinch makes 60 dp/s, so the target is
    // 10 × 60 × 2 = 1200 px and the needle stays on 10 s.
    LaunchedEffect(pinchTargetScrollPx) {
        if (pinchTargetScrollPx >= 0) {
            scrollState.scrollTo(pinchTargetScrollPx)
        }
    }
    // The collector below lives for as long as scrollState does. This lets it call the newest
    // callback without restarting.
    val latestOnScrollToTime by rememberUpdatedState(onScrollToTime)
    // 滚动位置换算为时间后回调
    LaunchedEffect(scrollState) {
        // Emits on every change of the scroll value, including scrolls set by playback, so
        // onScrollToTime also fires while playing. Time is pixels ÷ (density × dp per second):
        // 1200 px at density 2 and 60 dp/s is 10 s.
        snapshotFlow { scrollState.value }.collect { scrollPx ->
            latestOnScrollToTime(scrollPx / (density.density * perSecondDp))
        }
    }
    // 滚动开始/结束回调
    LaunchedEffect(scrollState) {
        // Tracks the previous state so that each start and each end is reported once, on the edge,
        // and not on every emission.
        var wasScrolling = false
        snapshotFlow { scrollState.isScrollInProgress }.collect { scrolling ->
            if (scrolling && !wasScrolling) {
                onScrollStart()
            } else if (!scrolling && wasScrolling) {
                onScrollEnd()
            }
            wasScrolling = scrolling
        }
    }
    // 播放时间变化且用户未在滚动时，同步滚动位置
    LaunchedEffect(currentTimeSec) {
        // Playback does not move the timeline while the user is scrolling, so the two do not
        // fight. The pixel value is rounded, so a time read back from this scroll position returns
        // to the same pixel and does not creep a pixel lower each round.
        if (!scrollState.isScrollInProgress) {
            // Time to pixels is the inverse of the collector above: 10 s × density 2 × 30 dp/s =
            // 600 px. This effect is keyed only on time, so a zoom with no time change is handled
            // by the pinch effect.
            scrollState.scrollTo((currentTimeSec * density.density * perSecondDp).roundToInt())
        }
    }
    // Children are stacked in order, so the needle, header, add button and time label drawn after
    // the Column sit on top of the tracks.
    Box(
        modifier = modifier
            .background(TimelineBgColor)
            .onSizeChanged { viewportWidthPx = it.width }
    ) {
        // Tracks are inset by half the viewport so that time 0 lines up with the centred needle
        // when scroll is 0. For example, 1080 px at density 3 gives 180 dp.
        val halfViewportDp = with(density) { (viewportWidthPx / 2).toDp() }
        // Reading the scroll value during composition makes this Box recompose on every scroll
        // step, which keeps the header offset and empty-bar sizes current.
        val scrollOffsetDp = with(density) { scrollState.value.toDp() }
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight()
        ) {
            // 时间标尺 + 叠加片段概览
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(TimelineRulerHeight + TimelineRulerToTrackSpace)
            ) {
                // The ruler gets the raw scroll pixels and viewport width, so it is drawn from the
                // same values as the tracks below it.
                TimelineRuler(
                    perSecondDp,
                    scrollState.value,
                    viewportWidthPx,
                    durationSec,
                    Modifier
                        .fillMaxWidth()
                        .height(TimelineRulerHeight)
                        .background(TimelineRulerBgColor)
                )
                // The overview strip is built from the unfiltered overlayRows, so every overlay
                // type appears in it whatever the mode, unlike the mode-filtered rows further
                // down.
                val allOverlayModels = overlayRows.flatten()
                val stickerClips = allOverlayModels
                    .filter { it.mediaType == YZPlayerClipMediaType.Sticker || it.mediaType == YZPlayerClipMediaType.Subtitle || it.mediaType == YZPlayerClipMediaType.FxSubtitle || it.mediaType == YZPlayerClipMediaType.DynSubtitle }
                    .map { it.clip }
                val fxClips = allOverlayModels
                    .filter { it.mediaType == YZPlayerClipMediaType.Fx }
                    .map { it.clip }
                val overlayClips = allOverlayModels
                    .filter { it.mediaType == YZPlayerClipMediaType.VideoOverlay || it.mediaType == YZPlayerClipMediaType.ImageOverlay }
                    .map { it.clip }
                val mosaicClips = allOverlayModels
                    .filter { it.mediaType == YZPlayerClipMediaType.Mosica }
                    .map { it.clip }
                val drawingClips = allOverlayModels
                    .filter { it.mediaType == YZPlayerClipMediaType.Drawing }
                    .map { it.clip }
                // Sits at the bottom of the ruler box and gets the same zoom, scroll state and
                // half-viewport inset, so its clips line up with the tracks.
                VideoEditForStickerEditView(
                    stickerClips,
                    fxClips,
                    overlayClips,
                    mosaicClips,
                    drawingClips,
                    perSecondDp,
                    scrollState,
                    halfViewportDp,
                    Modifier
                        .align(Alignment.BottomStart)
                        .fillMaxWidth()
                        .padding(bottom = 2.dp)
                )
            }
            // The main track receives handlePinch, so a pinch on the video track zooms the whole
            // timeline just as a pinch on the rows below does.
            TimelineVideoTrack(
                clips,
                selectedClip,
                perSecondDp,
                halfViewportDp,
                scrollState,
                durationSec,
                selectedIndices,
                overlayRowCellHeightOverrides,
                handlePinch,
                onClipClick,
                onVideoClipAction,
                onVideoClipSelected,
                scrollEnabled,
                Modifier
                    .fillMaxWidth()
                    .height(TimelineVideoCellHeight)
                    .testTag("timeline_video_track")
            )
            // The auxiliary rows scroll vertically on their own, while horizontal position still
            // comes from the shared scrollState.
            val verticalScrollState = rememberScrollState()
            // Counts the rows actually drawn: filtered overlay rows plus non-empty music rows.
            val totalAuxRows = stickerRowClipsForClose.size + musicRows.count { it.isNotEmpty() }
            // 行数变化时滚动到底部
            LaunchedEffect(totalAuxRows) {
                if (totalAuxRows > 0) {
                    verticalScrollState.animateScrollTo(verticalScrollState.maxValue)
                }
            }
            // The pointerInput key is scrollEnabled, so the gesture block restarts and adds or
            // drops horizontal dragging when that flag changes. With clip = false, content such as
            // a row being dragged can draw outside these bounds.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .graphicsLayer { clip = false }
                    .pointerInput(scrollEnabled) {
                        // Running two detectors in child coroutines lets pinch and horizontal drag
                        // listen to the same pointer stream at once.
                        coroutineScope {
                            launch {
                                // Only the zoom factor is used; pan, centroid and rotation are
                                // ignored. A factor of exactly 1 is skipped so the zoom does not
                                // change.
                                detectTransformGestures { _, _, zoom, _ ->
                                    if (zoom != 1f) {
                                        handlePinch(zoom)
                                    }
                                }
                            }
                            if (scrollEnabled) {
                                launch {
                                    // This is only installed when scrollEnabled is true, so with
                                    // scrolling off the rows area can still be pinched but not
                                    // dragged sideways.
                                    detectHorizontalDragGestures(
                                        onDragStart = { onScrollStart() },
                                        onDragEnd = { onScrollEnd() },
                                        onDragCancel = { onScrollEnd() }
                                    ) { change, dragAmount ->
                                        change.consume()
                                        // scrollTo suspends and the drag callback does not, so
                                        // each drag step starts its own coroutine. A finger moving
                                        // right (positive dragAmount) lowers the scroll toward
                                        // earlier time: 600 px with a +50 px drag becomes 550, and
                                        // the value is clamped at 0.
                                        launch {
                                            scrollState.scrollTo((scrollState.value - dragAmount).roundToInt().coerceAtLeast(0))
                                        }
                                    }
                                }
                            }
                        }
                    }
            ) {
                // Holds the music area first, then the overlay rows, then the spare drop row,
                // stacked top to bottom.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .verticalScroll(verticalScrollState)
                        .graphicsLayer { clip = false }
                ) {
                    if (showMusicArea) {
                        // hasMusicRows reads the unfiltered videoTracks, so it can be true in
                        // VIDEO_EDIT, where musicRows is empty. hasMusicClips reads the
                        // mode-filtered rows.
                        val hasMusicRows = videoTracks.any { it.isNotEmpty() }
                        val hasMusicClips = musicRows.any { it.isNotEmpty() }
                        Spacer(Modifier.height(TimelineVideoToStickerSpace))
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(TimelineStickerCellHeight)
                        ) {
                            // While dubbing with no music clips, the recording indicator takes
                            // this first slot. While dubbing with clips, the indicator is added
                            // below the music rows instead.
                            if (!isDubbing || hasMusicClips) {
                                if (isVideoEditMode) {
                                    // 空音乐条：从时间轴 0 秒处开始，宽度不超过可视区域
                                    val viewportWidthDp = with(density) { viewportWidthPx.toDp() }
                                    // Where time 0 falls on screen: half the viewport minus the
                                    // scroll. With a 180 dp half and 100 dp scroll the bar starts
                                    // 80 dp in. At 300 dp scroll the padding is 0 and 120 dp of
                                    // content has scrolled past.
                                    val startPadding = (halfViewportDp - scrollOffsetDp).coerceAtLeast(0.dp)
                                    val scrolledPast = (scrollOffsetDp - halfViewportDp).coerceAtLeast(0.dp)
                                    // NaN, infinite or non-positive widths, such as a zero
                                    // duration, turn into null and then into a 0 dp bar.
                                    val contentWidth = (perSecondDp * durationSec)
                                        .takeIf { !it.isInfinite() && !it.isNaN() && it > 0f }
                                    // The visible part of the content, capped at the viewport plus
                                    // 100 dp. For example, 30 dp/s × 20 s = 600 dp, minus 120 dp
                                    // scrolled past, is 480 dp; with a 360 dp viewport it is
                                    // capped at 460 dp.
                                    val barWidth = ((contentWidth?.dp ?: 0.dp) - scrolledPast)
                                        .coerceIn(0.dp, viewportWidthDp + 100.dp)
                                    TimelineEmptyMusicBar(
                                        hasMusicRows,
                                        onTrackClick,
                                        Modifier
                                            .padding(start = startPadding)
                                            .width(barWidth)
                                            .fillMaxHeight()
                                    )
                                }
                                // The first non-empty music row is drawn inside this fixed-height
                                // slot as row index 0. The loop below skips it and draws the rest.
                                val firstRow = musicRows.firstOrNull { it.isNotEmpty() }
                                if (firstRow != null) {
                                    val musicRowCount = musicRows.count { it.isNotEmpty() }
                                    // Models are rebuilt from the clips on each composition, using
                                    // selectedClip so the row can mark the selected one.
                                    val models = firstRow.map { TimelineClipModel.fromClip(it, selectedClip) }
                                    val rowPerSecondDp = perSecondDp
                                    val rowViewportWidthPx = viewportWidthPx
                                    // Passed as the row list for cross-row dragging. It skips
                                    // empty rows, just as the row indices 0, 1, 2… do, so the two
                                    // stay aligned.
                                    val nonEmptyMusicRows = musicRows.filter { it.isNotEmpty() }
                                    // Live moves are ignored here; the new position is applied
                                    // once, on release, through onMusicDrop.
                                    val onClipMoveIgnored: (YZPlayerClip, Float) -> Unit = { _, _ -> }
                                    // Adds up the vertical row steps for the dragged clip,
                                    // clamping each step to ±10. Steps +1, +1, -1 leave a pending
                                    // shift of 1. Because this is a state map, any entry also
                                    // makes the spare drop row appear.
                                    val onRowShift: (YZPlayerClip, Int) -> Unit = { clip, delta ->
                                        val step = delta.coerceIn(-10, 10)
                                        pendingRowShift[clip] = (pendingRowShift[clip] ?: 0) + step
                                    }
                                    // Removing the entry means the next drag starts from no shift.
                                    // The new start is clamped at 0: a clip at 4 s moved by -6 s
                                    // lands at 0 s.
                                    val onMusicDrop: (YZPlayerClip, Float, () -> Unit) -> Unit = { clip, deltaSec, onRejected ->
                                        val rowShift = pendingRowShift.remove(clip) ?: 0
                                        val newStartSec = (clip.clipInTrackIn + deltaSec).coerceAtLeast(0f)
                                        if (rowShift != 0) {
                                            // The source row is found by identity in musicRows,
                                            // empty rows included. A target beyond the last row
                                            // gives null, which checks against an empty row, so no
                                            // overlap is found.
                                            val currentRowIndex = musicRows.indexOfFirst { row -> row.any { it === clip } }
                                            val targetRow = musicRows.getOrNull((currentRowIndex + rowShift).coerceAtLeast(0))
                                            // On overlap the track is told through onRejected and
                                            // no callback to the caller is made.
                                            if (clipOverlapsInRow(clip, newStartSec, targetRow ?: emptyList())) {
                                                onRejected()
                                            } else {
                                                // The new track index comes from the clip's own
                                                // indexPath first value plus the shift, not from the
                                                // row index: track 2 with a shift of -3 is clamped
                                                // to 0.
                                                onMusicClipTrackChange(
                                                    clip,
                                                    ((clip.indexPath?.first ?: 0) + rowShift).coerceAtLeast(0),
                                                    newStartSec
                                                )
                                            }
                                        } else if (deltaSec != 0f) {
                                            // With no row change, overlap is checked only against
                                            // this first row. With no shift and no time change,
                                            // nothing is called.
                                            if (clipOverlapsInRow(clip, newStartSec, firstRow)) {
                                                onRejected()
                                            } else {
                                                onMusicClipMove(clip, newStartSec)
                                            }
                                        }
                                    }
                                    // Row index 0 and the count of non-empty rows let the track
                                    // work out how far a clip can be dragged up or down.
                                    TimelineOtherTrack(
                                        models,
                                        rowPerSecondDp,
                                        halfViewportDp,
                                        halfViewportDp,
                                        scrollState,
                                        onMusicClipClick,
                                        durationSec,
                                        onTrackTap,
                                        onClipTrim,
                                        onSelectClip,
                                        onScrollEnabledChanged,
                                        onDragEnd,
                                        onClipMoveIgnored,
                                        onRowShift,
                                        onMusicDrop,
                                        scrollEnabled,
                                        rowViewportWidthPx,
                                        0,
                                        musicRowCount,
                                        nonEmptyMusicRows,
                                        Modifier.fillMaxSize(),
                                        onTrimEnd = onClipTrimEnd,
                                        onTrimCollision = onTrimCollision,
                                    )
                                }
                            } else {
                                // Fills the whole slot and follows the same zoom, inset and scroll
                                // as the tracks.
                                DubRecordingIndicatorRow(
                                    dubTimeSec,
                                    currentTimeSec,
                                    perSecondDp,
                                    halfViewportDp,
                                    scrollState,
                                    Modifier.fillMaxSize()
                                )
                            }
                        }
                        // 其余音乐行：第一行已在上方显示
                        val musicRowCount = musicRows.count { it.isNotEmpty() }
                        // rowIndex counts only non-empty rows. For [[a], [], [b], [c]], a is
                        // skipped here (rowIndex becomes 1), the empty row is skipped without
                        // counting, b is drawn as 1 and c as 2.
                        var firstRowShown = false
                        var rowIndex = 0
                        for (row in musicRows) {
                            if (row.isEmpty()) continue
                            if (!firstRowShown) {
                                rowIndex++
                                firstRowShown = true
                                continue
                            }
                            // Gap between stacked music rows; the first row sits in the slot above
                            // after TimelineVideoToStickerSpace.
                            Spacer(Modifier.height(TimelineStickerSpace))
                            val models = row.map { TimelineClipModel.fromClip(it, selectedClip) }
                            val rowPerSecondDp = perSecondDp
                            val rowViewportWidthPx = viewportWidthPx
                            val nonEmptyMusicRows = musicRows.filter { it.isNotEmpty() }
                            val rowModifier = Modifier
                                .fillMaxWidth()
                                .height(TimelineStickerCellHeight)
                                .graphicsLayer { clip = false }
                            val onClipMoveIgnored: (YZPlayerClip, Float) -> Unit = { _, _ -> }
                            val onRowShift: (YZPlayerClip, Int) -> Unit = { clip, delta ->
                                val step = delta.coerceIn(-10, 10)
                                pendingRowShift[clip] = (pendingRowShift[clip] ?: 0) + step
                            }
                            // Same drop rules as the first row, but a same-row move is checked
                            // against this row's clips.
                            val onMusicDrop: (YZPlayerClip, Float, () -> Unit) -> Unit = { clip, deltaSec, onRejected ->
                                val rowShift = pendingRowShift.remove(clip) ?: 0
                                val newStartSec = (clip.clipInTrackIn + deltaSec).coerceAtLeast(0f)
                                if (rowShift != 0) {
                                    val currentRowIndex = musicRows.indexOfFirst { r -> r.any { it === clip } }
                                    val targetRow = musicRows.getOrNull((currentRowIndex + rowShift).coerceAtLeast(0))
                                    if (clipOverlapsInRow(clip, newStartSec, targetRow ?: emptyList())) {
                                        onRejected()
                                    } else {
                                        onMusicClipTrackChange(
                                            clip,
                                            ((clip.indexPath?.first ?: 0) + rowShift).coerceAtLeast(0),
                                            newStartSec
                                        )
                                    }
                                } else if (deltaSec != 0f) {
                                    if (clipOverlapsInRow(clip, newStartSec, row)) {
                                        onRejected()
                                    } else {
                                        onMusicClipMove(clip, newStartSec)
                                    }
                                }
                            }
                            TimelineOtherTrack(
                                models,
                                rowPerSecondDp,
                                halfViewportDp,
                                halfViewportDp,
                                scrollState,
                                onMusicClipClick,
                                durationSec,
                                onTrackTap,
                                onClipTrim,
                                onSelectClip,
                                onScrollEnabledChanged,
                                onDragEnd,
                                onClipMoveIgnored,
                                onRowShift,
                                onMusicDrop,
                                scrollEnabled,
                                rowViewportWidthPx,
                                rowIndex,
                                musicRowCount,
                                nonEmptyMusicRows,
                                rowModifier,
                                onTrimEnd = onClipTrimEnd,
                                onTrimCollision = onTrimCollision,
                            )
                            // Incremented only after a row is drawn, so indices stay matched to
                            // nonEmptyMusicRows.
                            rowIndex++
                        }
                        // This is the dubbing-with-clips case that the first slot leaves out: the
                        // indicator goes under the last music row.
                        if (isDubbing && hasMusicClips) {
                            Spacer(Modifier.height(TimelineStickerSpace))
                            DubRecordingIndicatorRow(
                                dubTimeSec,
                                currentTimeSec,
                                perSecondDp,
                                halfViewportDp,
                                scrollState,
                                Modifier
                                    .fillMaxWidth()
                                    .height(TimelineStickerCellHeight)
                            )
                        }
                    }
                    // 贴纸/叠加/马赛克/特效/涂鸦轨道行
                    stickerRowClipsForClose.forEachIndexed { rowIndex, row ->
                        if (row.isNotEmpty()) {
                            // The first drawn overlay row gets the video-to-row gap, and later
                            // rows get the between-row gap.
                            if (isVideoEditMode || rowIndex > 0) {
                                Spacer(Modifier.height(TimelineStickerSpace))
                            } else {
                                Spacer(Modifier.height(TimelineVideoToStickerSpace))
                            }
                            // Selection is by identity with selectedClip, applied to a copy of
                            // each model.
                            val models = row.map { it.copy(isSelected = it.clip === selectedClip) }
                            val rowPerSecondDp = perSecondDp
                            val rowViewportWidthPx = viewportWidthPx
                            // Count and row list come from the mode-filtered rows, so rowIndex
                            // refers to positions in that list.
                            val rowCount = stickerRowClipsForClose.size
                            val auxClipRows = stickerRowClipsForClose.map { r -> r.map { it.clip } }
                            val rowModifier = Modifier
                                .fillMaxWidth()
                                .height(TimelineStickerCellHeight)
                                .graphicsLayer { clip = false }
                            // Same per-clip accumulation as the music rows, sharing the
                            // pendingRowShift map.
                            val onRowShift: (YZPlayerClip, Int) -> Unit = { clip, delta ->
                                val step = delta.coerceIn(-10, 10)
                                pendingRowShift[clip] = (pendingRowShift[clip] ?: 0) + step
                            }
                            // The shift is removed first, so a rejected or finished drop leaves no
                            // stale entry.
                            val onDrop: (YZPlayerClip, Float, () -> Unit) -> Unit = { clip, deltaSec, onRejected ->
                                val rowShift = pendingRowShift.remove(clip) ?: 0
                                val rowClips = row.map { it.clip }
                                if (rowShift != 0) {
                                    // Found by identity within the filtered rows; shifting up past
                                    // the top clamps to row 0.
                                    val currentRowIndex = stickerRowClipsForClose.indexOfFirst { r -> r.any { it.clip === clip } }
                                    val targetRowIndex = (currentRowIndex + rowShift).coerceAtLeast(0)
                                    // Inside the list, the target is the real track index of that
                                    // row's first clip, because filtered rows skip tracks. Past
                                    // the last row, it is one more than the larger of the last
                                    // row's track and the clip's own track: last row at track 3
                                    // and clip at track 1 gives max(4, 2) = 4. With no indexPath
                                    // anywhere it gives max(0, 1) = 1.
                                    val targetTrackIndex = if (targetRowIndex < stickerRowClipsForClose.size) {
                                        stickerRowClipsForClose[targetRowIndex].firstOrNull()?.clip?.indexPath?.first
                                            ?: ((clip.indexPath?.first ?: 0) + rowShift).coerceAtLeast(0)
                                    } else {
                                        // 超出最后一行：放到最后一行之后
                                        maxOf(
                                            (stickerRowClipsForClose.lastOrNull()?.firstOrNull()?.clip?.indexPath?.first ?: -1) + 1,
                                            (clip.indexPath?.first ?: 0) + 1
                                        )
                                    }
                                    // The row-change path sends the new track index with the
                                    // new start. The receiver tests overlap in that row there.
                                    onOverlayClipTrackChange(clip, targetTrackIndex, clip.clipInTrackIn + deltaSec)
                                } else if (deltaSec != 0f) {
                                    // With no row change the start is not clamped here, and
                                    // overlap is checked only against this row's clips.
                                    val newStartSec = clip.clipInTrackIn + deltaSec
                                    if (clipOverlapsInRow(clip, newStartSec, rowClips)) {
                                        onRejected()
                                    } else {
                                        onOverlayClipMove(clip, newStartSec)
                                    }
                                }
                            }
                            // Named arguments from onRowShift onward. The overlay rows supply no
                            // live-move handler.
                            TimelineOtherTrack(
                                models,
                                rowPerSecondDp,
                                halfViewportDp,
                                halfViewportDp,
                                scrollState,
                                onOverlayClipClick,
                                durationSec,
                                onTrackTap,
                                onClipTrim,
                                onSelectClip,
                                onScrollEnabledChanged,
                                onDragEnd,
                                onRowShift = onRowShift,
                                onDragRelease = onDrop,
                                scrollEnabled = scrollEnabled,
                                viewportWidthPx = rowViewportWidthPx,
                                rowIndex = rowIndex,
                                rowCount = rowCount,
                                rowClips = auxClipRows,
                                modifier = rowModifier,
                                onTrimEnd = onClipTrimEnd,
                                onTrimCollision = onTrimCollision,
                            )
                        }
                    }
                    // 跨行拖动中，底部预留一行空间
                    if (pendingRowShift.isNotEmpty()) {
                        // While any clip has a pending row shift, an empty row-sized space below
                        // the last row gives room to drag a clip into a new row.
                        Spacer(Modifier.height(TimelineStickerSpace + TimelineStickerCellHeight))
                    }
                }
            }
        }
        // 播放指针
        Image(
            painter = painterResource(R.drawable.ic_timeline_needle),
            contentDescription = null,
            modifier = Modifier
                .align(Alignment.TopCenter)
                .fillMaxHeight()
                .width(2.dp)
                .padding(top = TimelineRulerHeight),
            contentScale = ContentScale.FillBounds
        )
        // x places the header just left of where time 0 is drawn and moves it with the scroll.
        // With a 180 dp half viewport, 40 dp width and 4 dp gap it sits at 136 dp; at 200 dp
        // scroll it is at -64 dp, off screen. y puts it level with the video track.
        VideoTrackSectionHeader(
            clips.firstOrNull(),
            subtitle,
            isSoundOn,
            onSoundClick,
            onHeaderClick,
            Modifier
                .align(Alignment.TopStart)
                .offset(
                    x = halfViewportDp - SectionHeaderWidth - SectionHeaderSpaceToTimeline - scrollOffsetDp,
                    y = TimelineRulerHeight + TimelineRulerToTrackSpace
                )
                .width(SectionHeaderWidth)
                .height(TimelineVideoCellHeight)
        )
        // Top padding centres the button vertically on the video track: ruler height plus gap,
        // plus half of (cell height − button size).
        if (showAddClipButton) {
            TimelineAddClipButton(
                onAddClip,
                Modifier
                    .align(Alignment.TopEnd)
                    .padding(
                        top = TimelineRulerHeight + TimelineRulerToTrackSpace +
                            (TimelineVideoCellHeight - TimelineAddBtnSize) / 2,
                        end = 3.dp
                    )
            )
        }
        // 当前时间/总时长
        val currentSec = currentTimeSec.toInt()
        // toInt drops the fraction, so 125.9 s shows as 02:05. Minutes do not wrap into hours:
        // 3725 s shows as 62:05.
        val totalSec = durationSec.toInt()
        // String.format uses the default locale, and each field is zero-padded to at least two
        // digits.
        Text(
            text = String.format("%02d:%02d/%02d:%02d", currentSec / 60, currentSec % 60, totalSec / 60, totalSec % 60),
            modifier = Modifier
                .align(Alignment.TopStart)
                .padding(start = 8.dp, top = 1.dp),
            color = Color.White.copy(alpha = 0.8f),
            fontSize = 10.sp,
            style = TextStyle(
                lineHeight = 10.sp,
                platformStyle = PlatformTextStyle(includeFontPadding = false)
            )
        )
    }
}
