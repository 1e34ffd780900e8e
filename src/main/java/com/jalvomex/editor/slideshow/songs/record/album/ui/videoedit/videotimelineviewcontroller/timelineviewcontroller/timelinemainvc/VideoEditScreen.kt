/*
 * Builds the video editor screen in Compose as a pure view of one `VideoEditViewModel`. The screen
 * collects the model's UI state once and stacks the nav bar, preview, action bar, time label,
 * timeline and a bottom area, then draws sheets and overlays above that stack. The bottom area is
 * picked by `VideoEditBottomBar` through an ordered `when`: clip tool panels come first, then the
 * bar of the selected music, sticker or overlay item, then `VideoEditToolPanel`, which switches on
 * the active tool and falls back to the L1 tool bar. Every edit is a call on the view model. The
 * screen's callback parameters hand off to pickers and pages outside this file. The helpers take
 * the `State` object itself rather than a snapshot, so they read the latest value when a callback
 * fires.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic.TrimMusicOverlay
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.edittext.TextBorderPanel
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.edittext.TextAlphaPanel
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.edittext.TextColorPanel
import androidx.compose.material3.Slider
import androidx.compose.ui.graphics.toArgb
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.bottomsetview.BottomSetMode
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.bottomsetview.BottomSetType
import kotlin.collections.getOrNull
import android.widget.Toast
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.jalvomex.editor.slideshow.songs.record.album.R
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.bottomsetview.BottomSetState
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.bottomsetview.BottomSetView
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.overlay.DrawingPenChooseView
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.overlay.VideoEditBlendPanel
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.overlay.VideoEditMaskPanel
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.sticker.StickerBorderType
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.sticker.StickerPickerPanel
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.sticker.SubtitleInputDialog
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.sticker.SubtitlePickerPanel
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.bottomsetview.EditTextAlignmentType
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.edittext.LocalFontItems
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.edittext.PlayerColors
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.sticker.VideoAndStickerToolbar
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.sticker.VideoStickerEditType
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.sticker.VideoStickerProMode
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.sticker.buildPhotoToolItems
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.sticker.buildStickerToolItems
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.sticker.buildVideoToolItems
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.videoeditfortimelineotherview.TimelineTrackMode
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.videoeditfortimelineotherview.VideoEditForTimelineView
import com.obsavel.libvideoeditorunity.YZPlayerClipMediaType
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.detial.AdjustSpeedDetailScreen
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.detial.AdjustSpeedDetailViewModel

// ---------------------------------------------------------------------------
// Timeline helpers
// ---------------------------------------------------------------------------

/** The state value a helper reads (the screen passes its collected state). */
private fun uiStateOf(state: State<VideoEditUiState>): VideoEditUiState = state.value

/**
 * Reads the playing flag at call time through the `State`, so a callback built in an earlier
 * composition still sees the current value. Scroll positions the timeline reports while playback
 * runs are dropped instead of seeking.
 */
private fun seekWhenNotPlaying(model: VideoEditViewModel, state: State<VideoEditUiState>, progressSec: Float) {
    // Only a paused player is moved. For example, scrolling to 4.2 s while paused seeks to 4.2 s,
    // and the same scroll during playback does nothing.
    if (!uiStateOf(state).isPlaying) {
        model.seekTo(progressSec)
    }
}

/**
 * Maps a timeline index to a clip of the latest clip list and opens the sorting panel.
 */
private fun selectClipAt(model: VideoEditViewModel, state: State<VideoEditUiState>, index: Int) {
    // `getOrNull` makes an out-of-range index, such as -1 or the list size, select nothing instead
    // of throwing.
    uiStateOf(state).clipList.getOrNull(index)?.let { model.selectClip(it) }
    // Runs even when no clip matched, so the sorting panel opens for any index.
    model.openSortingPanel()
}

// ---------------------------------------------------------------------------
// Private — bottom sheet mode routing
// ---------------------------------------------------------------------------

private fun handleBottomSetMode(
    onType1: () -> Unit,
    onType2: () -> Unit,
    onType3: () -> Unit,
    model: VideoEditViewModel,
    state: State<VideoEditUiState>,
    mode: BottomSetMode
) {
    // ADD and REPLACE open a picker chosen by the current music bottom-set type. Every other mode
    // goes straight to the view model.
    when (mode) {
        // The type is read from the latest state. A null or unlisted type matches `else` and opens
        // nothing.
        BottomSetMode.ADD -> when (uiStateOf(state).musicBottomSetType) {
            // The first callback passed in is the one used for MUSIC. Callers must keep the
            // argument order music, audio, sound.
            BottomSetType.MUSIC -> onType1()
            BottomSetType.AUDIO -> onType2()
            BottomSetType.SOUND -> onType3()
            else -> Unit
        }
        // REPLACE has no SOUND branch. For a SOUND type it only sets the replacing flag and opens
        // no picker.
        BottomSetMode.REPLACE -> {
            // The flag is set before any picker callback runs, and it is set even when the type
            // matches no branch.
            model.setReplacingMusicClip(true)
            when (uiStateOf(state).musicBottomSetType) {
                BottomSetType.MUSIC -> onType1()
                BottomSetType.AUDIO -> onType2()
                else -> Unit
            }
        }
        else -> model.onMusicBottomSetClick(mode)
    }
}

// =============================================================================
// Previews
// =============================================================================

@Preview
@Composable
private fun VideoEditScreenL1Preview() {
    // Fills the screen on the editor background, the same stacking as the real screen but with
    // fixed values.
    Column(
        modifier = Modifier.fillMaxSize().background(EditBgColor),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Export is shown inactive and every action is a no-op.
        VideoEditNavBar(
            isExportActive = false,
            onBack = {},
            onExport = {},
        )
        // `weight(1f)` makes this dark block take all the height the fixed bars leave, standing in
        // for the video area.
        Spacer(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .background(Color(0xFF111111))
        )
        // Positional arguments follow the order canUndo, canRedo used by the named calls below, so
        // both are off here and the bar shows the playing state.
        VideoActionToolsBar(
            false,
            false,
            isPlaying = true,
            onUndo = {},
            onRedo = {},
            onPlayToggle = {},
        )
        // Shows the L1 tool list with no tool highlighted.
        VideoEditToolbar(
            activeToolList = l1ToolItems,
            activeTool = null,
            onToolClick = {},
        )
    }
}

// Two full-screen preview panels that stack a nav bar, a dark spacer for the video area,
// a tools bar and either the music sub-toolbar or the original sound panel.

@Composable
private fun VideoEditScreenMusicPreview() {
    // Same layout as the preview above, but ending in the music sub-toolbar.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(EditBgColor),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Export is inactive and back and export do nothing.
        VideoEditNavBar(isExportActive = false, onBack = {}, onExport = {})
        // Stretches to fill the space between the nav bar and the bottom bars.
        Spacer(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .background(Color(0xFF111111))
        )
        // Undo is enabled, redo is disabled and playback is paused.
        VideoActionToolsBar(
            canUndo = true,
            canRedo = false,
            isPlaying = false,
            onUndo = {},
            onRedo = {},
            onPlayToggle = {}
        )
        // Every one of the six callbacks is an empty lambda, so the buttons render but do nothing.
        MusicSubToolbar({}, {}, {}, {}, {}, {})
    }
}

@Composable
private fun VideoEditScreenOriginalSoundPreview() {
    // Stacks the same header and bars as the music preview above.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(EditBgColor),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Nav bar with export inactive.
        VideoEditNavBar(isExportActive = false, onBack = {}, onExport = {})
        // Fills the leftover height as the dark video area.
        Spacer(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .background(Color(0xFF111111))
        )
        // Undo is available and playback is paused.
        VideoActionToolsBar(
            canUndo = true,
            canRedo = false,
            isPlaying = false,
            onUndo = {},
            onRedo = {},
            onPlayToggle = {}
        )
        // Positional arguments follow the named call in `VideoEditToolPanel`: sound on, volume 1f,
        // volume not selected, then three no-op callbacks.
        OriginalSoundPanel(true, 1f, false, {}, {}, {})
    }
}

/**
 * Preview of the main-track clip toolbar under the editor header.
 */
@Composable
@Preview
private fun VideoEditScreenClipToolbarPreview() {
    // Full-screen column on the editor background.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(EditBgColor),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Export is inactive.
        VideoEditNavBar(
            isExportActive = false,
            onBack = {},
            onExport = {},
        )
        // Takes the remaining height between the nav bar and the toolbars
        Spacer(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .background(Color(0xFF111111))
        )
        // Positional values mean undo is on, redo is off and playback is paused.
        VideoActionToolsBar(
            true,
            false,
            false,
            onUndo = {},
            onRedo = {},
            onPlayToggle = {},
        )
        // With `tool = null` no clip tool is highlighted.
        VideoEditClipToolbar(
            tool = null,
            onClipToolClick = {},
            onBack = {},
        )
    }
}

// =============================================================================
// Editor root
// =============================================================================

/** Timeline track shown for the open tool. */
private fun trackModeOf(tool: VideoEditTool?): TimelineTrackMode = when (tool) {
    // All three audio tools share the music rows of the timeline.
    VideoEditTool.MUSIC, VideoEditTool.DUB, VideoEditTool.ORIGINAL_SOUND -> TimelineTrackMode.MUSIC
    // Text and stickers share one track view.
    VideoEditTool.TEXT, VideoEditTool.STICKER -> TimelineTrackMode.STICKER
    VideoEditTool.OVERLAY -> TimelineTrackMode.OVERLAY
    VideoEditTool.MOSAIC -> TimelineTrackMode.MOSAIC
    // Only EFFECT maps here. FILTER, which opens the same effect panel, falls to `else` and shows
    // the plain video rows.
    VideoEditTool.EFFECT -> TimelineTrackMode.FX_EFFECT
    // Drawing gets its own track mode.
    VideoEditTool.DRAWING -> TimelineTrackMode.DRAWING
    // The clip-edit tool maps to the track edit mode. `else` covers null and every other tool,
    // such as CANVAS, ADJUST, TRANSITION and FILTER.
    VideoEditTool.VIDEO_EDIT -> TimelineTrackMode.VIDEO_TRACK_EDIT
    else -> TimelineTrackMode.VIDEO_EDIT
}

/**
 * The editor: nav bar (back, export), preview with its gesture overlays, play/undo bar, timeline,
 * and below it the bar or panel of the open tool, clip tool or selected item; plus the export,
 * text-input, sticker, add-media and speed-curve sheets. Everything is [viewModel] state and
 * actions; the callbacks open the pickers and pages the activity owns.
 */
@Composable
fun VideoEditScreen(
    videoPaths: List<String>,
    exportPath: String,
    draftPath: String?,
    onBack: () -> Unit,
    onNext: (String) -> Unit,
    onProjectChange: () -> Unit,
    onAddClipClick: () -> Unit,
    onBlankClick: () -> Unit,
    onMusicClick: () -> Unit,
    onDubClick: () -> Unit,
    onSoundClick: () -> Unit,
    onExtractSoundClick: () -> Unit,
    onChooseWatermarkImage: () -> Unit,
    onChooseCanvasBgImage: () -> Unit,
    onFullscreenClick: () -> Unit,
    onCoverClick: () -> Unit,
    onOpenOverlayPicker: () -> Unit,
    viewModel: VideoEditViewModel,
) {
    // The context is captured for toasts, effect loading, sticker adding and export, which the
    // view model takes as a parameter.
    val context = LocalContext.current
    // Recomposes on each new state. The `State` object is also passed to helpers so their
    // callbacks read the latest value, not this composition's snapshot.
    val state = viewModel.uiState.collectAsState()
    // This snapshot drives the whole layout of this composition.
    val ui = state.value

    // A finished export hands its file on once; a message is shown once.
    LaunchedEffect(ui.exportedFilePath) {
        // Clears the path before handing it on. The effect is keyed on the path, so clearing it
        // relaunches the effect with null, which then does nothing, and each path is delivered
        // once.
        ui.exportedFilePath?.let { path -> viewModel.consumeExportedPath(); onNext(path) }
    }
    // If both are set at once, only the toast message is shown, because of `?:`, yet both are
    // cleared afterwards.
    LaunchedEffect(ui.toastMessage, ui.exportError) {
        (ui.toastMessage ?: ui.exportError)?.let { Toast.makeText(context, it, Toast.LENGTH_SHORT).show() }
        // Clearing changes a key, which relaunches this effect. With both values null it shows
        // nothing.
        if (ui.toastMessage != null) viewModel.consumeToastMessage()
        if (ui.exportError != null) viewModel.consumeExportError()
    }
    // The `Unit` key runs this once per entry into composition, not on every recomposition.
    LaunchedEffect(Unit) { viewModel.loadFxEffectItems(context) }

    // The `Box` lets the sheets declared after the column draw on top of it.
    Box(Modifier.fillMaxSize().background(EditBgColor)) {
        // The main vertical stack. Only the preview takes a weight, and the timeline and bottom
        // area have bounded heights.
        Column(Modifier.fillMaxSize()) {
            // The flag is true while the export dialog is open, during an export, or when there
            // are no clips at all.
            VideoEditNavBar(
                isExportActive = ui.showExportDialog || ui.isExporting || ui.clipList.isEmpty(),
                isBusy = ui.isExporting,
                onBack = onBack,
                onExport = { viewModel.showExportDialog() },
            )
            // The preview takes all height left over after the fixed-height rows, through
            // `weight(1f)`. A ratio of 0 or less falls back to 9:16, for example 0f becomes
            // 0.5625. The live window starts the SDK from the draft when `draftPath` is given, and
            // from `videoPaths` otherwise, passing `exportPath` either way. The drawing board is
            // supplied only while DRAWING is open. A null sticker type draws the OVERLAY border. A
            // tap opens the text EDIT bar only when a sticker clip is selected in this snapshot.
            VideoPreviewArea(
                isActive = true,
                isReady = ui.clipList.isNotEmpty(),
                aspectRatio = if (ui.previewAspectRatio > 0f) ui.previewAspectRatio else 9f / 16f,
                onLiveWindowCreated = { window ->
                    if (draftPath != null) viewModel.initSdkFromDraft(window, draftPath, exportPath)
                    else viewModel.initSdk(window, videoPaths, exportPath)
                },
                onPlayToggle = { viewModel.togglePlay() },
                drawingState = if (ui.activeTool == VideoEditTool.DRAWING) viewModel.drawingBoardState else null,
                showMosaic = ui.showMosaicOverlay,
                mosaicCenterX = ui.mosaicOverlayCx,
                mosaicCenterY = ui.mosaicOverlayCy,
                mosaicWidth = ui.mosaicOverlayW,
                mosaicHeight = ui.mosaicOverlayH,
                onMosaicRectChange = { cx, cy, w, h -> viewModel.updateMosaicOverlayRect(cx, cy, w, h) },
                mainClip = ui.currentOverlayClip,
                clipCenterX = ui.overlayClipCx,
                clipCenterY = ui.overlayClipCy,
                clipWidth = ui.overlayClipW,
                clipHeight = ui.overlayClipH,
                onClipBorderChange = { cx, cy, w, h -> viewModel.updateOverlayClipRect(cx, cy, w, h) },
                onClipDelete = { viewModel.deleteOverlayClip() },
                stickerClip = ui.currentStickerClip,
                borderType = ui.stickerClipType ?: StickerBorderType.OVERLAY,
                stickerX = ui.stickerClipCx,
                stickerY = ui.stickerClipCy,
                stickerWidth = ui.stickerClipW,
                stickerHeight = ui.stickerClipH,
                stickerRotation = ui.stickerClipRot,
                stickerText = ui.stickerClipText,
                stickerAlpha = ui.stickerClipTextAlpha,
                onStickerTransform = { cx, cy, w, h, rot -> viewModel.updateStickerClipTransform(cx, cy, w, h, rot) },
                onStickerTap = { ui.currentStickerClip?.let { viewModel.onSubtitleBottomSetClick(BottomSetMode.EDIT) } },
                onStickerDrag = { viewModel.notifyStickerTransformEnd() },
                onStickerDelete = { viewModel.deleteStickerClip() },
                showMaskBorder = ui.showCustomMaskBorder,
                customMaskId = ui.overlayMaskTypeValue,
                maskX = ui.maskBorderCx,
                maskY = ui.maskBorderCy,
                maskWidth = ui.maskBorderRectW,
                maskHeight = ui.maskBorderRectH,
                maskScaleX = ui.maskBorderScale,
                maskScaleY = ui.maskBorderGradient,
                maskRotation = ui.maskBorderRotation,
                onMaskChange = { cx, cy, sc, rot -> viewModel.updateMaskBorderTransform(cx, cy, sc, rot) },
                onMaskDrag = { w, h -> viewModel.updateMaskBorderRectSize(w, h) },
                onMaskRotate = { g -> viewModel.updateMaskBorderGradient(g) },
                onMaskDone = { viewModel.onMaskGestureStart() },
                modifier = Modifier.fillMaxWidth().weight(1f),
            )
            // Undo, redo and play state all come from the view model. Fullscreen goes to the
            // screen's own callback.
            VideoActionToolsBar(
                canUndo = ui.canUndo,
                canRedo = ui.canRedo,
                isPlaying = ui.isPlaying,
                onUndo = { viewModel.undo() },
                onRedo = { viewModel.redo() },
                onPlayToggle = { viewModel.togglePlay() },
                onFullscreen = onFullscreenClick,
            )
            // Plain playhead and total time label, formatted by the view model.
            Text(
                "${ui.currentTimeStr} / ${ui.totalTimeStr}",
                color = Color.White,
                modifier = Modifier.padding(start = 12.dp),
            )
            // The timeline draws `musicRows` as its `videoTracks` and `stickerTracks` as its
            // overlay rows. A drag ends in a move or section-change call on the view model, and
            // trims go through the sticker trim calls. A scroll only seeks when paused, and a tap
            // on a main-track clip selects it and opens the clip-edit tool. The height is fixed at
            // `TimelineAreaHeight`.
            VideoEditForTimelineView(
                clips = ui.clipList,
                videoTracks = ui.musicRows,
                overlayRows = ui.stickerTracks,
                // The clip shown selected is the one of the open tool's rows (text, sticker, PiP,
                // mosaic, music), else the selected main-track clip.
                selectedClip = when (ui.activeTool) {
                    // Effect, drawing and watermark also highlight the current sticker clip. When
                    // the open tool's clip is null, the `?:` falls back to the selected main-track
                    // clip.
                    VideoEditTool.TEXT, VideoEditTool.STICKER, VideoEditTool.EFFECT, VideoEditTool.DRAWING,
                    VideoEditTool.CUSTOM_WATERMARK -> ui.currentStickerClip
                    // The PiP tool highlights the overlay clip.
                    VideoEditTool.OVERLAY -> ui.currentOverlayClip
                    // The mosaic tool highlights the mosaic clip.
                    VideoEditTool.MOSAIC -> ui.currentMosaicClip
                    // The three audio tools highlight the selected music clip.
                    VideoEditTool.MUSIC, VideoEditTool.DUB, VideoEditTool.ORIGINAL_SOUND -> ui.currentMusicClip
                    else -> null
                } ?: ui.selectedClip,
                currentTimeSec = ui.currentTimeSec,
                durationSec = ui.totalDurationSec,
                showAddClipButton = true,
                isSoundOn = ui.isOriginalSoundOn,
                onClipClick = { clip -> viewModel.selectClip(clip); viewModel.selectTool(VideoEditTool.VIDEO_EDIT) },
                onMusicClipClick = { viewModel.selectMusicClip(it) },
                onOverlayClipClick = { clip ->
                    when (clip.mediaType) {
                        // Overlay-row clips are routed by media type, and mosaic clips have their
                        // own selection path.
                        YZPlayerClipMediaType.Mosica -> viewModel.selectMosaicClipFromTimeline(clip)
                        // Both video and image overlays use the PiP selection. Every other media
                        // type in these rows is treated as a sticker.
                        YZPlayerClipMediaType.VideoOverlay, YZPlayerClipMediaType.ImageOverlay -> viewModel.selectOverlayClip(clip)
                        else -> viewModel.selectStickerClip(clip)
                    }
                },
                selectedIndices = ui.transitionIndexSet,
                onAddClip = onProjectChange,
                onVideoClipSelected = { index -> selectClipAt(viewModel, state, index) },
                onVideoClipAction = { index -> viewModel.openTransitionPanel(index - 1) },   // the junction before clip [index]
                onScrollToTime = { sec -> seekWhenNotPlaying(viewModel, state, sec) },
                mode = if (ui.musicBottomSetType != null) TimelineTrackMode.MUSIC else trackModeOf(ui.activeTool),   // a selected music clip keeps its rows
                onSoundClick = { viewModel.muteOriginalSound() },
                onHeaderClick = onCoverClick,
                subtitle = ui.customCoverPath,   // the cover cell shows the chosen cover
                onOverlayClipMove = { clip, start -> viewModel.moveStickerClipPosition(clip, start) },
                onOverlayClipTrackChange = { clip, section, start -> viewModel.moveStickerToSection(clip, section, start) },
                onMusicClipMove = { clip, start -> viewModel.moveMusicClipPosition(clip, start) },
                onMusicClipTrackChange = { clip, section, start -> viewModel.moveMusicClipToSection(clip, section, start) },
                onClipTrim = { clip, trackIn, trackOut -> viewModel.updateStickerClipTrimTime(clip, trackIn, trackOut) },
                onClipTrimEnd = { clip, isLeft -> viewModel.onStickerTrimEnd(clip, isLeft) },
                onTrimCollision = { viewModel.showTrimCollisionToast() },
                modifier = Modifier.fillMaxWidth().height(TimelineAreaHeight),
            )
            // Panels that fill their space get the timeline-and-toolbar height, not the preview's.
            Box(Modifier.heightIn(max = TimelineAreaHeight + L1ToolbarHeight)) {
                VideoEditBottomBar(
                    ui = ui,
                    state = state,
                    viewModel = viewModel,
                    onProjectChange = onProjectChange,
                    onMusicClick = onMusicClick,
                    onDubClick = onDubClick,
                    onSoundClick = onSoundClick,
                    onExtractSoundClick = onExtractSoundClick,
                    onChooseWatermarkImage = onChooseWatermarkImage,
                    onChooseCanvasBgImage = onChooseCanvasBgImage,
                    onOpenOverlayPicker = onOpenOverlayPicker,
                )
            }
        }

        // The input is aligned to the bottom with `imePadding`, so it sits above the soft
        // keyboard. A new text starts with an empty string.
        if (ui.showSubtitleInput) Column(Modifier.align(Alignment.BottomStart).imePadding()) {
            // Confirming passes the typed text to the view model, and dismissing closes the input.
            SubtitleInputDialog(
                initialText = ui.editingSubtitleClip?.clipText ?: "",
                onDismiss = { viewModel.dismissSubtitleInput() },
                onConfirm = { viewModel.confirmSubtitleInput(it) },
            )
            val editing = ui.editingSubtitleClip                               // editing a text: its picker
            // The style picker appears only when an existing clip is being edited in SUBTITLE
            // mode. Alignment always shows the first enum entry, and bold, italic, shade and align
            // are toggled through `onSubtitleBottomSetClick` modes. A border change keeps the
            // other half, colour or width, from the `editing` snapshot.
            if (editing != null && ui.subtitleInputMode == SubtitleInputMode.SUBTITLE) SubtitlePickerPanel(
                show = true, isEditingSticker = false, isEditingText = false,
                showIsBold = editing.textBold, showIsItalic = editing.textItalic, showIsShadow = editing.textShadow,
                isShowAlignText = EditTextAlignmentType.entries.first(),
                alphaText = editing.clipAlpha, borderWidthText = editing.textStrokeWidth,
                effectList = emptyList(), effectId = null, fontList = LocalFontItems, fontId = ui.selectedSubtitleFontId,
                onClickTypeKeyboard = {},
                onChangeBold = { viewModel.onSubtitleBottomSetClick(BottomSetMode.TEXT_BOLD) },
                onChangeItalic = { viewModel.onSubtitleBottomSetClick(BottomSetMode.TEXT_INCLINE) },
                onChangeShadown = { viewModel.onSubtitleBottomSetClick(BottomSetMode.TEXT_SHADE) },
                onChangeAlignText = { viewModel.onSubtitleBottomSetClick(BottomSetMode.TEXT_ALIGN) },
                onChangeAlphaText = { viewModel.setSubtitleTextAlpha(it) },
                onChangeBorderText = { viewModel.setSubtitleTextBorder(editing.textStrokeColor, it) },
                onChangeTextColorText = { viewModel.setSubtitleTextColor(it.color.toArgb()) },
                textColorList = PlayerColors,
                onChangeBorderColorText = { viewModel.setSubtitleTextBorder(it.color.toArgb(), editing.textStrokeWidth) },
                clickFont = { viewModel.setSubtitleFont(it) }, clickTextEffectTab = {},
                closeShowTextColorAnimation = {}, clickDismissSetting = { viewModel.dismissSubtitleInput() },
                animationInId = ui.subtitleAnimationInId, animationOutId = ui.subtitleAnimationOutId,
                animationLoopId = ui.subtitleAnimationLoopId, animationInDuration = ui.subtitleAnimationInDuration,
                animationOutDuration = ui.subtitleAnimationOutDuration, animationLoopDuration = ui.subtitleAnimationLoopDuration,
                clipDuration = ui.subtitleClipDuration,
                onAnimationSelected = { item, segment -> viewModel.setSubtitleAnimation(item, segment) },
            )
        }
        // Picking a sticker adds it to the timeline with the context and then closes the picker.
        // Close only dismisses.
        if (ui.showStickerPicker) {
            // The picker is aligned to the bottom of the box, over the timeline and bars.
            StickerPickerPanel(
                onItemSelected = { item -> viewModel.addStickerToTimeline(context, item); viewModel.dismissStickerPicker() },
                onClose = { viewModel.dismissStickerPicker() },
                modifier = Modifier.align(Alignment.BottomCenter),
            )
        }
        // Style panels of the selected text, opened from its bottom bar (colour, opacity, border, scroll speed).
        val textClip = ui.currentStickerClip
        if (textClip != null && (ui.showTextColorPanel || ui.showTextAlphaPanel || ui.showTextBorderPanel || ui.showTextSpeedPanel)) {
            // One bottom column holds every style panel. Each panel gets its own visible flag, so
            // several can be composed together.
            Column(Modifier.align(Alignment.BottomCenter).fillMaxWidth().background(EditBgColor)) {
                // The border panel brings its own back action, so the shared Done button is hidden
                // while it shows.
                if (!ui.showTextBorderPanel) {
                    // Done closes all the style panels at once.
                    TextButton(onClick = { viewModel.dismissSubtitleStylePanels() }, modifier = Modifier.align(Alignment.End)) {
                        Text(stringResource(R.string.done), color = Color.White)
                    }
                }
                // The clip's stored ARGB int is turned into a Compose `Color`, and the pick is
                // turned back with `toArgb`.
                TextColorPanel(visible = ui.showTextColorPanel, color = Color(textClip.textColor),
                    onColorSelected = { viewModel.setSubtitleTextColor(it.toArgb()) })
                // Opacity is read from and written to the clip's alpha.
                TextAlphaPanel(visible = ui.showTextAlphaPanel, alpha = textClip.clipAlpha,
                    onAlphaChanged = { viewModel.setSubtitleTextAlpha(it) })
                // A stroke width of 0 or less is shown as 1.5. Picking a colour on a text with no
                // border applies that same 1.5 width, for example 0f becomes 1.5f, so the colour
                // change also makes the border visible.
                TextBorderPanel(
                    visible = ui.showTextBorderPanel,
                    borderColor = Color(textClip.textStrokeColor),
                    borderWeight = textClip.textStrokeWidth.takeIf { it > 0f } ?: 1.5f,
                    onColorSelected = { viewModel.setSubtitleTextBorder(it.toArgb(), textClip.textStrokeWidth.takeIf { w -> w > 0f } ?: 1.5f) },
                    onWidthChanged = { viewModel.setSubtitleTextBorder(textClip.textStrokeColor, it) },
                    onBack = { viewModel.dismissSubtitleStylePanels() },
                )
                // The scroll-speed slider appears only for its own flag.
                if (ui.showTextSpeedPanel) {
                    // The stored speed is clamped only for display. For example 1.3 shows as 1.0,
                    // and a move writes the slider's value back.
                    Slider(value = ui.scrollSubtitleSpeed.coerceIn(0f, 1f), onValueChange = { viewModel.onScrollSubtitleSpeedChanged(it) },
                        modifier = Modifier.padding(horizontal = 16.dp))
                }
            }
        }
        // PiP adjust reuses the shared adjust panel without per-type values, apply-to-all or
        // toggles. Close cancels and confirm applies.
        if (ui.showOverlayAdjustPanel && ui.currentOverlayClip != null) {               // PiP adjust
            // Aligned to the bottom above the main column.
            AdjustPanel(
                adjustType = ui.panelOverlayAdjustType, value = ui.panelOverlayAdjustValue,
                adjustValues = emptyMap(), applyToAll = false, showToggles = false,
                onTypeSelect = { viewModel.selectOverlayAdjustType(it) }, onValueChange = { viewModel.setOverlayAdjustValue(it) },
                onApplyToggle = {}, onClose = { viewModel.cancelOverlayAdjust() }, onConfirm = { viewModel.confirmOverlayAdjust() },
                modifier = Modifier.align(Alignment.BottomCenter),
            )
        }
        // Copied to a local so the null check smart-casts it for the overlay below.
        val trimMusic = ui.trimMusicData
        // Needs both the show flag and loaded data. With the flag set but no data, nothing is
        // drawn.
        if (ui.showTrimMusicOverlay && trimMusic != null) {                               // music trim page
            // Cancel drops the trim, and confirm passes the left and right handle values.
            TrimMusicOverlay(
                data = trimMusic,
                onCancel = { viewModel.dismissTrimMusic() },
                onConfirm = { left, right -> viewModel.confirmTrimMusic(left, right) },   // it closes the page once applied
            )
        }
        // Both choices close the panel before calling the screen's own gallery or blank-clip
        // callback.
        if (ui.showAddMediaClipPanel) {
            // The overlay drawn while the add-media panel flag is set.
            AddMediaClipOverlay(
                onGallery = { viewModel.dismissAddMediaClipPanel(); onAddClipClick() },
                onBlankClip = { viewModel.dismissAddMediaClipPanel(); onBlankClick() },
                onDismiss = { viewModel.dismissAddMediaClipPanel() },
            )
        }
        // The sheet reports resolution and fps, and the export writes to the `exportPath` given to
        // this screen.
        if (ui.showExportDialog) {
            // Dismiss only closes the sheet.
            ExportSettingsSheet(
                onDismiss = { viewModel.dismissExportDialog() },
                onExport = { resolution, fps -> viewModel.startExport(context, resolution, fps, exportPath) },
            )
        }
        // Drawn last but one, so it covers the editor while exporting. Cancel goes to the view
        // model.
        if (ui.isExporting) {
            // Progress comes straight from state.
            ExportingOverlay(progress = ui.exportProgress, onCancel = { viewModel.cancelExport() })
        }
        // Copied to a local so the null check smart-casts it.
        val speedClip = ui.selectedClip
        // Opens only with a selected main-track clip. Without one, the flag alone shows nothing.
        if (ui.showAdjustSpeedDetail && speedClip != null) {
            // The playhead is converted to milliseconds inside the clip. For example, a playhead
            // at 12.5 s on a clip starting at 10 s gives 2500 ms, and a playhead before the start
            // gives 0. `viewModel()` returns the instance held by the nearest ViewModelStoreOwner,
            // so it lives beyond this screen's composition. Confirm applies the result and then
            // closes.
            AdjustSpeedDetailScreen(
                viewModel = androidx.lifecycle.viewmodel.compose.viewModel<AdjustSpeedDetailViewModel>(),
                clip = speedClip,
                currentTimeMs = (ui.currentTimeSec - speedClip.clipInTrackIn).coerceAtLeast(0f) * 1000f,
                onBack = { viewModel.closeAdjustSpeedDetail() },
                onConfirm = { edited -> viewModel.applyAdjustSpeedResult(edited); viewModel.closeAdjustSpeedDetail() },
            )
        }
    }
}

/** The bar or panel under the timeline: clip tool panel, item bottom bar, tool panel or the L1 tools. */
@Composable
private fun VideoEditBottomBar(
    ui: VideoEditUiState,
    state: State<VideoEditUiState>,
    viewModel: VideoEditViewModel,
    onProjectChange: () -> Unit,
    onMusicClick: () -> Unit,
    onDubClick: () -> Unit,
    onSoundClick: () -> Unit,
    onExtractSoundClick: () -> Unit,
    onChooseWatermarkImage: () -> Unit,
    onChooseCanvasBgImage: () -> Unit,
    onOpenOverlayPicker: () -> Unit,
) {
    // Used for the cache directory that PiP reverse writes into.
    val context = LocalContext.current
    // The selected main-track clip is used by the trim panel and the sorting panel.
    val clip = ui.selectedClip
    // The first true branch wins, so the order is the priority. Clip tool panels beat item bars,
    // which beat tool panels. For example, an open VOLUME clip tool hides a selected music clip's
    // bar.
    when {
        // TRIM needs a selected clip. With no clip, the check fails and later branches are tried.
        // The panel's range is the clip's source duration.
        ui.activeClipTool == VideoEditClipTool.TRIM && clip != null -> TrimPanel(
            trimIn = ui.panelTrimIn, trimOut = ui.panelTrimOut, clipDuration = clip.sourceDuration,
            clipFilePath = clip.clipFilePath,
            onTrimInChange = { viewModel.setTrimIn(it) }, onTrimOutChange = { viewModel.setTrimOut(it) },
            onDismiss = { viewModel.dismissClipPanel() },
        )
        // The segment button opens the speed-curve page, which the screen shows only when a
        // main-track clip is selected.
        ui.activeClipTool == VideoEditClipTool.SPEED -> Column {
            // Speed changes go straight to the selected clip.
            SpeedPanel(speed = ui.panelSpeed, onSpeedChange = { viewModel.setClipSpeed(it) },
                onSegmentSpeedClick = { viewModel.openAdjustSpeedDetail() })
            // Done only closes the clip panel, and the speed already applied stays.
            TextButton(onClick = { viewModel.dismissClipPanel() }) { Text(stringResource(R.string.done), color = Color.White) }
        }
        // Volume changes apply as the value moves.
        ui.activeClipTool == VideoEditClipTool.VOLUME -> VolumePanel(
            volume = ui.panelVolume, onVolumeChange = { viewModel.setClipVolume(it) }, onDismiss = { viewModel.dismissClipPanel() },
        )
        // Dismiss and confirm both call `dismissClipPanel`. Fade and volume changes have already
        // been applied as they were made.
        ui.activeClipTool == VideoEditClipTool.FADE -> FadePanel(
            fadeInEnabled = ui.panelFadeIn, fadeOutEnabled = ui.panelFadeOut, volume = ui.panelVolume,
            onFadeChanged = { fadeIn, fadeOut -> viewModel.setFade(fadeIn, fadeOut) },
            onVolumeChange = { viewModel.setClipVolume(it) },
            onDismiss = { viewModel.dismissClipPanel() }, onConfirm = { viewModel.dismissClipPanel() },
        )
        // Unlike fade, cancel and confirm are separate calls here, together with the apply-to-all
        // switch.
        ui.activeClipTool == VideoEditClipTool.DURATION -> DurationPanel(
            duration = ui.panelDuration, applyToAll = ui.durationApplyToAll,
            onDurationChange = { viewModel.setPhotoDuration(it) }, onApplyToAllChange = { viewModel.setDurationApplyToAll(it) },
            onCancel = { viewModel.cancelDurationPanel() }, onConfirm = { viewModel.confirmDurationPanel() },
        )
        // The start and end buttons set the image animation. Close leaves the panel.
        ui.activeClipTool == VideoEditClipTool.IMAGE_ANIMATION -> ImageAnimationPanel(
            type = ui.imageAnimationType,
            onStartClick = { viewModel.setImageAnimationStart() }, onEndClick = { viewModel.setImageAnimationEnd() },
            onClose = { viewModel.closeImageAnimationPanel() },
        )
        // Shown for the SORTING clip tool or the separate sorting flag. The add button triggers
        // the screen's project-change callback.
        ui.activeClipTool == VideoEditClipTool.SORTING || ui.showSortingPanel -> SortingPanel(
            clips = ui.clipList, selectedClip = clip,
            onMoveClip = { from, to -> viewModel.moveClipInSort(from, to) },
            onClose = { viewModel.closeSortingPanel() }, onAddClick = onProjectChange,
        )
        // Needs both a selected music clip and a bottom-set type. Items are routed through
        // `handleBottomSetMode` with the music, dub and sound pickers in that order.
        ui.currentMusicClip != null && ui.musicBottomSetType != null -> BottomSetView(
            state = ui.musicBottomSetState,
            onItemClick = { mode -> handleBottomSetMode(onMusicClick, onDubClick, onSoundClick, viewModel, state, mode) },
            onBack = { viewModel.dismissMusicClip() },
        )
        // TEXT and SCROLL_TEXT reuse the subtitle state with its type replaced, and other types
        // get a fresh default state. Only TEXT clicks go to `onSubtitleBottomSetClick`, so
        // SCROLL_TEXT clicks take the general clip path.
        ui.currentStickerClip != null && ui.activeClipBottomSetType != null -> BottomSetView(
            state = if (ui.activeClipBottomSetType == BottomSetType.TEXT || ui.activeClipBottomSetType == BottomSetType.SCROLL_TEXT)
                ui.subtitleBottomSetState.copy(type = ui.activeClipBottomSetType) else BottomSetState(type = ui.activeClipBottomSetType),
            onItemClick = { mode ->
                if (ui.activeClipBottomSetType == BottomSetType.TEXT) viewModel.onSubtitleBottomSetClick(mode)
                else viewModel.onClipBottomSetClick(mode)
            },
            onBack = { viewModel.dismissStickerClip() },
        )
        // Each PiP sub-panel has its own flag, checked in the order blend, mask, speed, reverse.
        // The bottom-set bar shows only when none is set.
        ui.currentOverlayClip != null && ui.activeClipBottomSetType != null -> when {
            // The blend panel: picking a blend passes its numeric type, and intensity is the
            // overlay alpha.
            ui.showOverlayBlendPanel -> VideoEditBlendPanel(
                blendTypeValue = ui.overlayBlendTypeValue, intensity = ui.overlayBlendAlpha,
                onSelectBlend = { viewModel.selectOverlayBlendType(it.blendTypeValue) },
                onIntensityChange = { viewModel.setOverlayBlendAlpha(it) },
                onCancel = { viewModel.cancelOverlayBlendPanel() }, onConfirm = { viewModel.confirmOverlayBlendPanel() },
            )
            // Picking a mask passes its numeric type. Invert toggles, and cancel and confirm are
            // separate.
            ui.showOverlayMaskPanel -> VideoEditMaskPanel(
                currentMaskTypeValue = ui.overlayMaskTypeValue, isInverted = ui.overlayMaskInverted,
                onSelectMask = { viewModel.selectOverlayMaskType(it.maskTypeValue) },
                onInvertClick = { viewModel.toggleOverlayMaskInvert() },
                onCancel = { viewModel.cancelOverlayMaskPanel() }, onConfirm = { viewModel.confirmOverlayMaskPanel() },
            )
            // The same speed panel as the main track, in its PiP variant.
            ui.showOverlaySpeedPanel -> Column {
                // `isPip = true` and no segment-speed callback.
                SpeedPanel(speed = ui.panelOverlaySpeed, onSpeedChange = { viewModel.setOverlayClipSpeed(it) }, isPip = true)
                TextButton(onClick = { viewModel.dismissOverlaySpeedPanel() }) { Text(stringResource(R.string.done), color = Color.White) }
            }
            // Reverse works in the app's cache directory.
            ui.showOverlayReversePanel -> Row(verticalAlignment = Alignment.CenterVertically) {
                // Starts a PiP reverse job.
                TextButton(onClick = { viewModel.reversePipClip(context.cacheDir.absolutePath) }) {
                    Text(stringResource(R.string.reverse), color = Color.White)
                }
                // Progress and cancel appear only while a reverse is running.
                if (ui.isOverlayReversingClip) {
                    // Progress is a 0–1 fraction shown as a whole percent. For example 0.376 gives
                    // "37%", because `toInt` truncates.
                    Text("${(ui.overlayReverseProgress * 100).toInt()}%", color = Color.White)
                    // Cancel stops the running reverse job.
                    TextButton(onClick = { viewModel.cancelPipReverse() }) { Text(stringResource(R.string.cancel), color = Color.White) }
                }
                // Done closes the reverse panel.
                TextButton(onClick = { viewModel.dismissOverlayReversePanel() }) { Text(stringResource(R.string.done), color = Color.White) }
            }
            else -> BottomSetView(
                state = BottomSetState(type = ui.activeClipBottomSetType),
                onItemClick = { mode ->
                    if (ui.activeClipBottomSetType == BottomSetType.OVERLAY_VIDEO) viewModel.onOverlayVideoToolClick(mode)
                    else viewModel.onClipBottomSetClick(mode)
                },
                onBack = { viewModel.dismissToolPanel() },
            )
        }
        else -> VideoEditToolPanel(ui, viewModel, onMusicClick, onDubClick, onSoundClick, onExtractSoundClick,
            onChooseWatermarkImage, onChooseCanvasBgImage, onOpenOverlayPicker)
    }
}

/** The panel of the open L1 tool, or the L1 tool bar. */
@Composable
private fun VideoEditToolPanel(
    ui: VideoEditUiState,
    viewModel: VideoEditViewModel,
    onMusicClick: () -> Unit,
    onDubClick: () -> Unit,
    onSoundClick: () -> Unit,
    onExtractSoundClick: () -> Unit,
    onChooseWatermarkImage: () -> Unit,
    onChooseCanvasBgImage: () -> Unit,
    onOpenOverlayPicker: () -> Unit,
) {
    // Used for the cache directory, drawing confirm and watermark templates.
    val context = LocalContext.current
    // A null tool, or any tool not listed, shows the L1 tool bar.
    when (ui.activeTool) {
        // The clip-edit bar's items depend on the selected clip's media type.
        VideoEditTool.VIDEO_EDIT -> {
            // No selected clip counts as not a photo, so the video items are shown.
            val isPhoto = ui.selectedClip?.mediaType == YZPlayerClipMediaType.Photo
            // Photo items depend on whether picture zoom is on.
            VideoAndStickerToolbar(
                editType = VideoStickerEditType.VIDEO,
                items = if (isPhoto) buildPhotoToolItems(ui.picZoomEnabled) else buildVideoToolItems(),
                onToolClick = { mode ->
                    when (mode) {
                        // Copy acts on the selected clip in the view model.
                        VideoStickerProMode.COPY -> viewModel.copyClip()
                        // Delete acts on the selected clip.
                        VideoStickerProMode.DELETE -> viewModel.deleteClip()
                        // Flips the selected clip.
                        VideoStickerProMode.OVERTURN -> viewModel.flipClip()
                        // Reverse writes its output under the app cache directory.
                        VideoStickerProMode.REVERSE -> viewModel.reverseClip(context.cacheDir.absolutePath)
                        // a main-track clip's volume opens the volume and fade-in/out panel
                        VideoStickerProMode.VOLUME -> viewModel.selectClipTool(VideoEditClipTool.FADE)
                        else -> viewModel.onVideoStickerToolClick(mode)
                    }
                },
                onBack = { viewModel.exitVideoEditMode() },
                modifier = Modifier.height(L1ToolbarHeight),    // the bar's own height, not what the preview leaves
            )
        }
        // Sets the picker state in the view model first, then opens the screen's overlay picker.
        VideoEditTool.OVERLAY -> OverlayPanel(
            onAddOverlay = { viewModel.showOverlayPicker(); onOpenOverlayPicker() },
            onBack = { viewModel.dismissToolPanel() },
        )
        // The effects button is bound to the screen's sound callback. Original sound opens its
        // panel inside the view model.
        VideoEditTool.MUSIC -> MusicSubToolbar(
            onDubClick = onDubClick, onMusicClick = onMusicClick, onEffectsClick = onSoundClick,
            onExtractClick = onExtractSoundClick, onOriginalSound = { viewModel.showOriginalSoundPanel() },
            onBack = { viewModel.dismissToolPanel() },
        )
        // The volume button opens the VOLUME clip tool, which `VideoEditBottomBar` then shows in
        // place of this panel because clip tools are checked first.
        VideoEditTool.ORIGINAL_SOUND -> OriginalSoundPanel(
            isOn = ui.isOriginalSoundOn, volume = ui.panelVolume, isSelected = ui.isOriginalSoundVolumeSelected,
            onMute = { viewModel.muteOriginalSound() }, onVolume = { viewModel.selectClipTool(VideoEditClipTool.VOLUME) },
            onDismiss = { viewModel.dismissToolPanel() },
        )
        // Text, scroll text and sticker entry points, each a view model call.
        VideoEditTool.TEXT -> TextSubMenuPanel(
            onAddText = { viewModel.startAddText() }, onAddScrollText = { viewModel.startAddScrollText() },
            onAddSticker = { viewModel.showStickerPickerPanel() }, onBack = { viewModel.dismissToolPanel() },
        )
        // Sticker tool bar with a fixed height.
        VideoEditTool.STICKER -> VideoAndStickerToolbar(
            editType = VideoStickerEditType.STICKER, items = buildStickerToolItems(),
            onToolClick = { mode ->
                when (mode) {
                    // Starts the same text entry as the TEXT menu.
                    VideoStickerProMode.SUBTITLE -> viewModel.startAddText()
                    // Starts scroll-text entry.
                    VideoStickerProMode.SCROLL_SUBTITLE -> viewModel.startAddScrollText()
                    else -> viewModel.onStickerSubToolClick(mode)
                }
            },
            onBack = { viewModel.dismissToolPanel() },
            modifier = Modifier.height(L1ToolbarHeight),
        )
        // Close and confirm both just dismiss the tool panel. Each canvas change is applied as it
        // is made, and the background image comes from the screen's picker.
        VideoEditTool.CANVAS -> CanvasPanel(
            uiState = ui,
            onTabChange = { viewModel.setCanvasTab(it) },
            onBgColor = { viewModel.setCanvasBgColor(it) },
            onBgBlur = { viewModel.setCanvasBgBlur(it) },
            onBgImage = onChooseCanvasBgImage,
            onBgImageBlur = { viewModel.setCanvasBgImageBlur(it) },
            onRatioChange = { viewModel.setCanvasRatio(it) },
            onClose = { viewModel.dismissToolPanel() },
            onConfirm = { viewModel.dismissToolPanel() },
        )
        // The main adjust panel keeps per-type values and apply-to-all. Close cancels, and confirm
        // applies.
        VideoEditTool.ADJUST -> AdjustPanel(
            adjustType = ui.panelAdjustType, value = ui.panelAdjustValue, adjustValues = ui.panelAdjustValues,
            applyToAll = ui.panelAdjustApplyToAll,
            onTypeSelect = { viewModel.selectAdjustType(it) }, onValueChange = { viewModel.setAdjustValue(it) },
            onApplyToggle = { viewModel.setAdjustApplyToAll(it) },
            onClose = { viewModel.cancelAdjust() }, onConfirm = { viewModel.confirmAdjust() },
        )
        // EFFECT and FILTER open the same panel over the FX items loaded at start. Confirm has no
        // separate cancel here.
        VideoEditTool.EFFECT, VideoEditTool.FILTER -> EffectPanel(
            fxItems = ui.fxEffectItems, selectedPath = ui.selectedFxPath,
            onFxSelect = { viewModel.selectEffect(it) }, onConfirm = { viewModel.confirmEffect() },
        )
        // Copy and delete apply to the current mosaic clip, and the panel is told whether one is
        // selected.
        VideoEditTool.MOSAIC -> MosaicPanel(
            selected = ui.currentMosaicClip != null,
            onAddMosaic = { viewModel.addMosaicClip() }, onCopyMosaic = { viewModel.copyMosaicClip() },
            onDeleteMosaic = { viewModel.deleteMosaicClip() }, onBack = { viewModel.dismissToolPanel() },
        )
        // Pen and eraser widths, eraser mode and undo availability all come from state. Confirm
        // takes the context.
        VideoEditTool.DRAWING -> DrawingPenChooseView(
            penWidth = ui.panelDrawingPenWidth, eraserWidth = ui.panelDrawingEraserWidth,
            eraserSelected = ui.panelDrawingIsEraser, backOffEnabled = ui.panelDrawingCanBackOff,
            onBack = { viewModel.dismissToolPanel() }, onConfirm = { viewModel.confirmDrawing(context) },
            onUndo = { viewModel.drawingBackOff() }, onColorSelected = { viewModel.selectDrawingColor(it) },
            onPenWidthChanged = { viewModel.setDrawingPenWidth(it) }, onEraserWidthChanged = { viewModel.setDrawingEraserWidth(it) },
            onEraserClick = { viewModel.toggleDrawingEraser() },
        )
        // Close cancels, and confirm keeps the watermark. A template is applied with the context,
        // and the image comes from the screen's picker.
        VideoEditTool.CUSTOM_WATERMARK -> WatermarkToolbar(
            uiState = ui,
            onClose = { viewModel.cancelWatermark() },
            onConfirm = { viewModel.confirmWatermark() },
            onClear = { viewModel.clearWatermark() },
            onSelectTemplate = { viewModel.applyLocalWatermark(it, context) },
            onPickImage = onChooseWatermarkImage,
            onOpacityChange = { viewModel.setWatermarkOpacity(it) },
            onPositionChange = { viewModel.setWatermarkPosition(it) },
            onTextClick = { viewModel.setWatermarkText(it) },
        )
        // Shows the transition chosen for the target junction index. Dismiss and close both just
        // dismiss the tool panel.
        VideoEditTool.TRANSITION -> TransitionPanel(
            currentTransitionPath = ui.transitionPreviewFilePath,
            index = ui.transitionTargetClipIndex,
            onTransitionApplied = { path, all -> viewModel.applyTransition(path, all) },
            onDismiss = { viewModel.dismissToolPanel() },
            onClose = { viewModel.dismissToolPanel() },
        )
        else -> VideoEditToolbar(
            activeToolList = l1ToolItems,
            activeTool = ui.activeTool,
            onToolClick = { viewModel.selectTool(it) },
        )
    }
}
