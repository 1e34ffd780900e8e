/*
 * Turns taps on the editor's toolbars, clip panels and timeline bottom bars into changes to the
 * editor state and edits to clips. Each tap reaches a dispatcher such as selectTool,
 * selectClipTool, onVideoStickerToolClick or onClipBottomSetClick. The dispatcher pauses playback
 * where needed and records an undo snapshot through YZForwardAndUndoTools before anything changes.
 * It then writes a new copy of _uiState. Edits that move clips in time run on sdkDispatcher and
 * then call refreshTimelineInternal; UI changes that follow are pushed back on Main.
 * onBorderHandleClick must run before onMaterialAdjustClick, because it sets
 * materialAdjustIsStart, which the second call reads.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import com.jalvomex.editor.slideshow.songs.record.album.R
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.bottomsetview.BottomSetMode
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.bottomsetview.BottomSetType
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.sticker.VideoStickerProMode
import com.jalvomex.editor.slideshow.songs.record.album.util.resToString
import com.obsavel.libvideoeditorunity.YZPlayClipBKType
import com.obsavel.libvideoeditorunity.YZPlayerClip
import com.obsavel.libvideoeditorunity.YZPlayerClipMediaType
import com.obsavel.libvideoeditorunity.YZPlayerClipReverseStatus
import com.obsavel.libvideoeditorunity.undo.YZForwardAndUndoTools
import com.obsavel.libvideoeditorunity.undo.YZForwardAndUndoToolsType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

// ==================== 工具面板 ====================

fun VideoEditViewModel.isOverlayTrackEdit(): Boolean {
    // True only when the active bottom set type is one of the seven overlay-track types listed. A
    // null type, or any other type such as the main video track or SCROLL_TEXT, gives false.
    val t = _uiState.value.activeClipBottomSetType
    return t == BottomSetType.STICKER || t == BottomSetType.MOSAIC ||
        t == BottomSetType.OVERLAY_IMAGE ||
        t == BottomSetType.OVERLAY_VIDEO ||
        t == BottomSetType.FX ||
        t == BottomSetType.DRAWING || t == BottomSetType.LIVE_MODE
}

/**
 * 点击边框手柄 → 弹出素材调整面板。
 * isLeft=true  调整起点（clipInTrackIn）
 * isLeft=false 调整终点（clipInTrackOut）
 */
fun VideoEditViewModel.onBorderHandleClick(isLeft: Boolean) {
    // The in/out handles only react during overlay-track edits; otherwise the click is ignored and
    // no panel opens.
    if (!isOverlayTrackEdit()) return
    // A selected sticker clip takes precedence over a selected overlay clip; with neither
    // selected, nothing happens.
    val clip = _uiState.value.currentStickerClip ?: _uiState.value.currentOverlayClip ?: return
    val curTime = _uiState.value.currentTimeSec

    // Example with in=2, out=10 and playhead 9.5: left gives 10-9.5=0.5, which is under 1, so
    // false; right gives 9.5-2=7.5, so true. The panel still opens when the result is false; only
    // the execute flag is off.
    val canExecute = if (isLeft) {
        // 拖 in 手柄：当前位置必须比 out 早至少 1 秒
        (clip.clipInTrackOut - curTime) >= 1f
    } else {
        // 拖 out 手柄：当前位置必须比 in 晚至少 1 秒
        (curTime - clip.clipInTrackIn) >= 1f
    }

    // All three fields are written in one update so the panel never shows a side with a stale
    // flag; onMaterialAdjustClick later reads materialAdjustIsStart from here.
    _uiState.update {
        it.copy(
            showMaterialAdjust = true,
            materialAdjustIsStart = isLeft,
            materialAdjustCanExecute = canExecute
        )
    }
}

/**
 * 素材调整 → 把目标的起点或终点贴到目标时间。
 * 单击(useCurrentTime=true)：用当前播放头时间
 * 长按(useCurrentTime=false)：吸附到该端点所在视频片段的对应边界
 */
fun VideoEditViewModel.onMaterialAdjustClick(useCurrentTime: Boolean) {
    // The state is captured before launching, so the coroutine uses the clip, side and playhead
    // time from the moment of the click, not a later playhead.
    val snapshot = _uiState.value
    val clip = snapshot.currentStickerClip ?: snapshot.currentOverlayClip ?: return
    val isStart = snapshot.materialAdjustIsStart
    // Clip fields are changed and the timeline refreshed on sdkDispatcher; the UI state follows
    // only afterwards, on Main.
    scope.launch(sdkDispatcher) {
        val targetTime = if (useCurrentTime) {
            snapshot.currentTimeSec
        } else {
            // 长按：没有视频片段时沿用端点自身时间
            val startSeek = if (isStart) clip.clipInTrackIn else clip.clipInTrackOut
            // Takes the matching edge of the video clip found at the endpoint's own time. For
            // example, a sticker start at 5.2 inside a video clip spanning 4..9 snaps to 4, and an
            // end at 7.5 in that clip snaps to 9.
            findVideoClipAtTime(startSeek)?.let { vc ->
                if (isStart) vc.clipInTrackIn else vc.clipInTrackOut
            } ?: startSeek
        }
        if (isStart) {
            // Clamped first to at most out-1, then to at least 0. With out=3 and target 2.5 the
            // result is 2. With out=0.5 and target 0.2 the result is max(-0.5, 0)=0, so the start
            // is never negative even if the one-second gap cannot be kept.
            clip.clipInTrackIn = targetTime.coerceAtMost(clip.clipInTrackOut - 1f).coerceAtLeast(0f)
        } else {
            // Clamped first to at least in+1, then to at most the timeline length, so the cap
            // wins. With in=8, target 8.3 and duration 20 the result is 9. With in=19.5 the result
            // is 20.5, which is capped to 20.
            clip.clipInTrackOut = targetTime.coerceAtLeast(clip.clipInTrackIn + 1f)
                .coerceAtMost(playManager.timelineDuration)
        }
        // The timeline must be rebuilt after the new bounds are set and before the UI update, so
        // the tracks show the moved clip.
        refreshTimelineInternal()
        withContext(Dispatchers.Main) { onMaterialAdjustClickUiState() }
    }
}

fun VideoEditViewModel.dismissMaterialAdjust() {
    // Only hides the panel; materialAdjustIsStart and materialAdjustCanExecute stay as they are
    // until the next handle click overwrites them.
    _uiState.update { it.copy(showMaterialAdjust = false) }
}

/**
 * 选择工具并打开对应面板
 */
fun VideoEditViewModel.selectTool(tool: VideoEditTool) {
    // 再次点击当前工具（视频编辑除外）则收起面板
    if (_uiState.value.activeTool == tool && tool != VideoEditTool.VIDEO_EDIT) {
        // Tapping the active tool again closes it. VIDEO_EDIT is excluded, so re-tapping it runs
        // its branch again and re-fills the panel from the selected clip.
        dismissToolPanel()
        return
    }

    when (tool) {
        VideoEditTool.STICKER -> {
            // Each branch pauses a playing player first, so panels open on a still frame and
            // isPlaying matches the player.
            if (_uiState.value.isPlaying) {
                playManager.playerManagerPause()
                _uiState.update { it.copy(isPlaying = false) }
            }
            // 从字幕面板进入或还没有贴纸时直接打开贴纸选择器
            _uiState.update { state ->
                val parentTool = if (state.activeTool == VideoEditTool.STICKER) null else state.activeTool
                // If reading stickerArray throws, it is treated as having no stickers, which opens
                // the picker.
                val noStickerYet = try {
                    playManager.stickerArray.isEmpty()
                } catch (_: Exception) { true }
                // Example: entering from TEXT while stickers exist opens the picker; entering from
                // the main toolbar (null) with stickers present shows the panel without the
                // picker.
                val shouldOpenPicker = parentTool == VideoEditTool.TEXT || noStickerYet
                Timber.tag("VideoEdit").d("[STICKER_DEBUG] selectTool(STICKER): prev.activeTool=${state.activeTool}, parentTool=$parentTool, noStickerYet=$noStickerYet, openPicker=$shouldOpenPicker")
                state.copy(
                    activeTool = VideoEditTool.STICKER,
                    activeClipTool = null,
                    showBackgroundBar = false,
                    showStickerPicker = shouldOpenPicker,
                    stickerParentTool = parentTool
                )
            }
        }
        VideoEditTool.OVERLAY -> {
            if (_uiState.value.isPlaying) {
                playManager.playerManagerPause()
                _uiState.update { it.copy(isPlaying = false) }
            }
            // 没有非 LiveMode 的画中画片段时打开选择器
            val hasOverlayVideo = playManager.overlayVideoArray?.any { !it.isLiveMode } == true
            _uiState.update {
                it.copy(
                    activeTool = VideoEditTool.OVERLAY,
                    activeClipTool = null,
                    showBackgroundBar = false,
                    showOverlayPicker = !hasOverlayVideo
                )
            }
        }
        else -> {
            if (_uiState.value.isPlaying) {
                playManager.playerManagerPause()
                _uiState.update { it.copy(isPlaying = false) }
            }
            // VIDEO_EDIT is pre-filled only when a clip is selected; without a selection it falls
            // through to the last else branch.
            val selectedClip = _uiState.value.selectedClip
            val state = when {
                // Panel fields are copied from the selected clip. Audio counts as enabled only
                // when volume > 0, and reversed is true only when the reverse status is Done.
                tool == VideoEditTool.VIDEO_EDIT && selectedClip != null -> {
                    // 打开视频编辑面板，用选中片段预填充
                    _uiState.value.copy(
                        activeTool = tool,
                        activeClipTool = null,
                        showBackgroundBar = false,
                        isVideoEditMode = false,
                        panelSpeed = selectedClip.speed,
                        panelVolume = selectedClip.volume,
                        panelTrimIn = selectedClip.clipTrimin,
                        panelTrimOut = selectedClip.clipTrimout,
                        panelClipDuration = selectedClip.duration,
                        panelAudioEnabled = selectedClip.volume > 0f,
                        panelIsReversed = selectedClip.reverseStatus == YZPlayerClipReverseStatus.Done,
                        panelFadeIn = selectedClip.audioFadein,
                        panelFadeOut = selectedClip.audioFadeout,
                        currentMusicClip = null,
                        currentOverlayClip = null,
                        activeClipBottomSetType = null
                    )
                }
                // ADJUST falls back to the first main-track clip when nothing is selected. With an
                // empty track, every value starts at 0 and no undo record is made.
                tool == VideoEditTool.ADJUST -> {
                    // 调节面板：使用选中片段或第一个片段预填充
                    val adjustClip = selectedClip ?: playManager.videoArray?.firstOrNull()
                    // 进面板先记录该 clip 当前调色参数，供撤销使用
                    if (adjustClip != null) {
                        // The undo snapshot is taken on entry, before any slider moves, so undo
                        // restores the values the clip had when the panel opened.
                        YZForwardAndUndoTools.recordeEveryThingChangedWithType(
                            YZForwardAndUndoToolsType.ClipAdjust,
                            adjustClip,
                            playManager
                        )
                    }
                    // One value per AdjustType, read from the target clip; the slider starts on
                    // BRIGHTNESS with that type's value, or 0 if it is missing.
                    val initValues = AdjustType.entries.associateWith { type ->
                        if (adjustClip != null) type.getClipValue(adjustClip) else 0f
                    }
                    val firstType = AdjustType.BRIGHTNESS
                    // 记录全部片段原始调节值，供恢复/重置使用
                    val initAdjustPrevState = (playManager.videoArray ?: emptyList()).map { clip ->
                        AdjustType.entries.associate { type -> type to type.getClipValue(clip) }
                    }
                    _uiState.value.copy(
                        activeTool = tool,
                        activeClipTool = null,
                        showBackgroundBar = false,
                        panelAdjustType = firstType,
                        panelAdjustValue = initValues[firstType] ?: 0f,
                        panelAdjustValues = initValues,
                        adjustOriginalValues = initAdjustPrevState,
                        currentOverlayClip = null
                    )
                }
                // CANVAS opens on the RATIO tab. Background fields come from the selected clip or
                // the first clip; with no clip they default to None, black, zero blur and an empty
                // path.
                tool == VideoEditTool.CANVAS -> {
                    // Canvas 面板: 默认显示 RATIO Tab，背景参数取选中片段或第一个片段
                    val targetClip = selectedClip ?: playManager.videoArray?.firstOrNull()
                    _uiState.value.copy(
                        activeTool = tool,
                        activeClipTool = null,
                        showBackgroundBar = false,
                        panelCanvasTab = CanvasTab.RATIO,
                        panelBgType = targetClip?.clipBKType ?: YZPlayClipBKType.None,
                        panelBgColorLong = targetClip?.bkColor?.let { c -> if (c == 0) 0xFF000000L else c.toLong() and 0xFFFFFFFFL } ?: 0xFF000000L,
                        panelBgBlurValue = targetClip?.bKBlurValue ?: 0,
                        panelBgImageBlurValue = targetClip?.bKImageBlurValue ?: 0,
                        panelBgImagePath = targetClip?.bKImageFilePath ?: "",
                        currentOverlayClip = null
                    )
                }
                tool == VideoEditTool.DRAWING -> {
                    // A failure while reading the drawing array counts as no existing drawing.
                    val hasExistingStick = try {
                        val arr = playManager.drawingStickerArray
                        arr != null && arr.isNotEmpty()
                    } catch (_: Exception) { false }
                    // With drawings already present, the drawing track bottom bar is shown instead
                    // of a tool panel. State is written here directly, and the early return skips
                    // the shared assignment at the end.
                    if (hasExistingStick) {
                        // 已有画笔片段：切到画笔轨道的底部工具栏
                        _uiState.value = _uiState.value.copy(
                            activeTool = null,
                            activeClipTool = null,
                            showBackgroundBar = false,
                            isDrawingSelectMode = false,
                            currentOverlayClip = null,
                            activeClipBottomSetType = BottomSetType.DRAWING
                        )
                        return
                    }
                    // 没有画笔片段：直接激活画笔，沿用面板上的颜色和线宽
                    drawingBoardState.activatePen()
                    drawingBoardState.lineColor = _uiState.value.panelDrawingPenColor
                    drawingBoardState.lineWidth = _uiState.value.panelDrawingPenWidth
                    _uiState.value.copy(
                        activeTool = tool,
                        activeClipTool = null,
                        showBackgroundBar = false,
                        isDrawingSelectMode = false
                    )
                }
                tool == VideoEditTool.MOSAIC -> {
                    // Clears the current mosaic selection and editing flag, so the panel opens
                    // without a mosaic picked.
                    _uiState.value.copy(
                        activeTool = tool,
                        activeClipTool = null,
                        showBackgroundBar = false,
                        currentMosaicClip = null,
                        isMosaicEditing = false
                    )
                }
                tool == VideoEditTool.TEXT -> {
                    _uiState.value.copy(
                        activeTool = tool,
                        activeClipTool = null,
                        showBackgroundBar = false
                    )
                }
                tool == VideoEditTool.EFFECT -> {
                    // 还没有 FX 片段时直接显示 FX 列表
                    val fxEmpty = try {
                        // A null or empty FX list, or a failure reading it, opens the FX picker
                        // right away.
                        playManager.fxArray.isNullOrEmpty()
                    } catch (_: Exception) { true }
                    _uiState.value.copy(
                        activeTool = tool,
                        activeClipTool = null,
                        showBackgroundBar = false,
                        showFxPickerPanel = fxEmpty
                    )
                }
                else -> {
                    // Covers VIDEO_EDIT without a selection and every tool not matched above; only
                    // the overlay selection is cleared.
                    _uiState.value.copy(
                        activeTool = tool,
                        activeClipTool = null,
                        showBackgroundBar = false,
                        currentOverlayClip = null
                    )
                }
            }
            // The new state was built from _uiState.value when the branch ran and replaces it
            // whole, rather than through update.
            _uiState.value = state
        }
    }
}

fun VideoEditViewModel.selectClipTool(clipTool: VideoEditClipTool) {
    // The previous clip tool decides both whether this tap toggles the panel closed and how the
    // background bar behaves.
    val prevClipTool = _uiState.value.activeClipTool

    // 只有真正切换 tool 时才预填充面板并记录撤销
    if (prevClipTool != clipTool) {
        // Re-tapping the open clip tool skips this block, so closing a panel never adds an undo
        // record or re-fills its values.
        val isFxMode = _uiState.value.activeClipBottomSetType == BottomSetType.FX
        // 按优先级取目标片段：画中画 > FX(仅 FX 模式) > 音乐 > 主轨选中
        val targetClip = _uiState.value.currentOverlayClip
            ?: (if (isFxMode) _uiState.value.currentStickerClip else null)
            ?: _uiState.value.currentMusicClip
            ?: _uiState.value.selectedClip
        // VOLUME and FADE both reload volume and the audio-enabled flag; fade values are reloaded
        // only for FADE, while VOLUME keeps whatever fades the panel held.
        if (clipTool in listOf(VideoEditClipTool.VOLUME, VideoEditClipTool.FADE) && targetClip != null) {
            _uiState.update { s ->
                s.copy(
                    panelVolume = targetClip.volume,
                    panelAudioEnabled = targetClip.volume > 0f,
                    panelFadeIn = if (clipTool == VideoEditClipTool.FADE) targetClip.audioFadein else s.panelFadeIn,
                    panelFadeOut = if (clipTool == VideoEditClipTool.FADE) targetClip.audioFadeout else s.panelFadeOut
                )
            }
        }
        if (targetClip != null) {
            // Music, Dub and Sound clips use the music-specific undo types below.
            val isMusic = targetClip.mediaType in listOf(
                YZPlayerClipMediaType.Music,
                YZPlayerClipMediaType.Dub,
                YZPlayerClipMediaType.Sound
            )
            when (clipTool) {
                VideoEditClipTool.TRIM -> {
                    // Trim bounds are read before recording, so the undo entry holds the pre-edit
                    // trim as its track start and end.
                    val trimIn = targetClip.clipTrimin
                    val trimOut = targetClip.clipTrimout
                    YZForwardAndUndoTools.recordeEveryThingChangedWithType(
                        if (isMusic) YZForwardAndUndoToolsType.MusicTrim else YZForwardAndUndoToolsType.ClipTrim,
                        targetClip,
                        playManager
                    ) {
                        it.recordeMediaObj = targetClip
                        it.startTimeOfTrack = trimIn
                        it.endTimeOfTrack = trimOut
                    }
                }
                VideoEditClipTool.SPEED -> {
                    // The speed is captured before recordVideoSpeed may be set, and goes into the
                    // undo entry as the value to restore.
                    val speed = targetClip.speed
                    // 没有曲线变速或还没记录过速度时，记录当前常规速度
                    if (targetClip.mediaSpeedArray.isNullOrEmpty() || targetClip.recordVideoSpeed == 0f) {
                        targetClip.recordVideoSpeed = targetClip.speed
                    }
                    recordClipSpeedUndoIfAttached(targetClip) {
                        it.recordeMediaObj = targetClip
                        it.mVideoSpeed = speed
                    }
                }
                VideoEditClipTool.VOLUME -> {
                    val volume = targetClip.volume
                    val isOverlay = _uiState.value.currentOverlayClip != null
                    // The first match wins: FX mode, then music, then overlay, then the main clip.
                    // For example, a music clip reached while in FX mode is recorded as
                    // FxEffectVolume.
                    val type = when {
                        isFxMode -> YZForwardAndUndoToolsType.FxEffectVolume
                        isMusic -> YZForwardAndUndoToolsType.MusicVolume
                        isOverlay -> YZForwardAndUndoToolsType.OverlayVideoVolume
                        else -> YZForwardAndUndoToolsType.ClipVolume
                    }
                    YZForwardAndUndoTools.recordeEveryThingChangedWithType(type, targetClip, playManager) {
                        it.recordeMediaObj = targetClip
                        it.audioPercent = volume
                    }
                }
                VideoEditClipTool.FADE -> {
                    // Only music-type clips get a fade undo record; fades on other clips record
                    // nothing here.
                    if (isMusic) {
                        YZForwardAndUndoTools.recordeEveryThingChangedWithType(
                            YZForwardAndUndoToolsType.MusicFade,
                            targetClip,
                            playManager
                        )
                    }
                }
                else -> Unit
            }
        }
    }

    // 从 SPEED 面板切走时隐藏背景栏，再次点 SPEED 时保留
    val wasSpeed = prevClipTool == VideoEditClipTool.SPEED
    // Worked cases: SPEED then SPEED again gives true; SPEED then TRIM gives false; any other
    // previous tool gives true.
    val sameSpeed = prevClipTool == clipTool && clipTool == VideoEditClipTool.SPEED
    val showBar = if (wasSpeed) sameSpeed else true
    // 原声面板下切到 VOLUME 时选中原声音量
    val selectOriginalSound = clipTool == VideoEditClipTool.VOLUME &&
        prevClipTool != VideoEditClipTool.VOLUME &&
        _uiState.value.activeTool == VideoEditTool.ORIGINAL_SOUND
    // Tapping the open clip tool again sets it to null, which closes its panel.
    _uiState.update { upd ->
        upd.copy(
            activeClipTool = if (prevClipTool == clipTool) null else clipTool,
            showBackgroundBar = showBar,
            isOriginalSoundVolumeSelected = if (selectOriginalSound) true else upd.isOriginalSoundVolumeSelected
        )
    }
}

/** 关闭工具面板（返回工具栏） */
fun VideoEditViewModel.dismissToolPanel() {
    val stk = _uiState.value.currentStickerClip
    val panelType = _uiState.value.stickerClipType
    val curTool = _uiState.value.activeTool
    // Logs the sticker context before it is cleared, for tracing how the panel was closed.
    Timber.d("dismissToolPanel: activeTool=$curTool, stickerClipType=$panelType, currentStickerClip=$stk")

    // 从转场/调节面板退出且有选中片段时回到视频编辑面板
    val backToVideoEdit = _uiState.value.selectedClip != null &&
        _uiState.value.activeTool in setOf(VideoEditTool.TRANSITION, VideoEditTool.ADJUST)
    // Resets the picker, FX, mosaic, sticker-editing, overlay and image-animation fields together.
    // selectedClip and currentStickerClip are not touched here.
    _uiState.update {
        it.copy(
            activeTool = if (backToVideoEdit) VideoEditTool.VIDEO_EDIT else null,
            activeClipTool = null,
            showBackgroundBar = false,
            isVideoEditMode = false,
            showToolSubPanel = false,
            currentMusicClip = null,
            selectedFxCategory = null,
            selectedFxItem = null,
            showFxPickerPanel = false,
            isFxEditing = false,
            currentMosaicClip = null,
            isMosaicEditing = false,
            showStickerPicker = false,
            stickerParentTool = null,
            isStickerEditing = false,
            stickerPickerCategory = null,
            currentOverlayClip = null,
            activeClipBottomSetType = null,
            showImageAnimationPanel = false,
            imageAnimationType = ImageAnimationType.NONE
        )
    }
}

/** 关闭编辑面板（返回编辑工具栏） */
fun VideoEditViewModel.dismissClipPanel() {
    // Only the clip-level panel closes; activeTool stays, so the user goes back to that tool's
    // toolbar.
    _uiState.update { it.copy(activeClipTool = null, showBackgroundBar = false) }
}

fun VideoEditViewModel.exitVideoEditMode() {
    // Unlike dismissToolPanel, this also clears the main-track selection, but leaves overlay and
    // sticker fields alone.
    _uiState.update { it.copy(activeTool = null, activeClipTool = null, isVideoEditMode = false, selectedClip = null, currentMusicClip = null, activeClipBottomSetType = null) }
}

/** 识别指定 clip 是否在 overlayVideoArray 中 (PiP/画中画 clip). */
fun VideoEditViewModel.isOverlayVideoClip(clip: YZPlayerClip): Boolean {
    // Uses identity (===), so an equal copy that is not in the array gives false; a null array
    // also gives false.
    return playManager.overlayVideoArray?.any { it === clip } == true
}

/**
 * 主轨视频片段底部工具栏 — 按 VideoStickerProMode 分发
 */
fun VideoEditViewModel.onVideoStickerToolClick(mode: VideoStickerProMode) {
    // Maps each main-track bottom-bar button to a clip tool, a top-level tool or a direct action;
    // ZOOM and unlisted modes do nothing.
    when (mode) {
        VideoStickerProMode.SPEED -> selectClipTool(VideoEditClipTool.SPEED)
        VideoStickerProMode.TRIM -> selectClipTool(VideoEditClipTool.TRIM)
        VideoStickerProMode.SPLIT -> splitClip()
        VideoStickerProMode.SWITCH_OVERLAY -> switchOverlayFromMain()
        VideoStickerProMode.VOLUME -> selectClipTool(VideoEditClipTool.VOLUME)
        VideoStickerProMode.ADJUST -> selectTool(VideoEditTool.ADJUST)
        VideoStickerProMode.TRANSITION -> {
            // 模板生成的片段和最后一个片段不能设置转场
            val selClip = _uiState.value.selectedClip
            val clipList = _uiState.value.clipList
            // A theme-created clip only shows a toast; no panel opens.
            if (selClip != null && selClip.mbCreateByTheme) {
                _uiState.update { it.copy(toastMessage = R.string.vrios125.resToString()) }
            } else {
                // The last clip has nothing after it to blend into. For example, with 5 clips a
                // selection at index 4 shows a toast and returns, while index 2 opens the panel
                // for clip 2.
                if (selClip != null && clipList.indexOf(selClip) == clipList.size - 1) {
                    _uiState.update { it.copy(toastMessage = R.string.fp641.resToString()) }
                    return
                }
                openTransitionPanel(clipList.indexOf(selClip))
            }
        }
        VideoStickerProMode.REVERSE -> selectClipTool(VideoEditClipTool.REVERSE)
        VideoStickerProMode.ROTATE -> rotateClip()
        VideoStickerProMode.COPY -> selectClipTool(VideoEditClipTool.COPY)
        VideoStickerProMode.DELETE -> selectClipTool(VideoEditClipTool.DELETE)
        VideoStickerProMode.SORTING -> openSortingPanel()
        VideoStickerProMode.DURATION -> openDurationPanel()
        VideoStickerProMode.PIC_ZOOM -> togglePicZoom()
        VideoStickerProMode.IMAGE_ANIMATION -> openImageAnimationPanel()
        VideoStickerProMode.OVERTURN -> selectClipTool(VideoEditClipTool.OVERTURN)
        VideoStickerProMode.MUSIC -> selectTool(VideoEditTool.MUSIC)
        VideoStickerProMode.TEXT -> selectTool(VideoEditTool.TEXT)
        VideoStickerProMode.STICKER_VIDEO -> selectTool(VideoEditTool.STICKER)
        VideoStickerProMode.CUSTOM_WATERMARK -> selectTool(VideoEditTool.CUSTOM_WATERMARK)
        VideoStickerProMode.FILTER -> selectTool(VideoEditTool.FILTER)
        VideoStickerProMode.ZOOM -> Unit
        else -> Unit
    }
}

/** OVERLAY 视频轨道(PiP video) bottom set BottomSetView 分发 */
fun VideoEditViewModel.onOverlayVideoToolClick(mode: com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.bottomsetview.BottomSetMode) {
    when (mode) {
        com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.bottomsetview.BottomSetMode.VIDEO_BLEND -> openOverlayBlendPanel()
        com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.bottomsetview.BottomSetMode.VIDEO_COVER -> openOverlayMaskPanel()
        com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.bottomsetview.BottomSetMode.CUT -> {
            // 在当前播放位置把画中画片段一分为二，两段都至少保留 1 秒
            val oci = _uiState.value.currentOverlayClip ?: return
            scope.launch(sdkDispatcher) {
                try {
                    // The playhead is read inside the coroutine, so this is its time when the
                    // coroutine runs, not when the button was tapped.
                    val cur = _uiState.value.currentTimeSec
                    val clInT = oci.clipInTrackIn
                    val clInTOut = oci.clipInTrackOut
                    // Both halves must be at least 1 s long, so a clip shorter than 2 s can never
                    // be split.
                    if (clInTOut - clInT < 2f) {
                        Timber.tag("VideoEdit").w("overlay CUT: clip too short to split at $cur")
                        return@launch
                    }
                    // 分割点在片段内的偏移
                    val filePos = cur - clInT
                    // Example with in=3, out=8: cur=5 gives filePos=2 and 3 s on the right, so the
                    // split goes ahead; cur=3.5 gives filePos=0.5, so it is refused.
                    if (filePos < 1f || clInTOut - cur < 1f) {
                        Timber.tag("VideoEdit").w("overlay CUT: clip too short to split at $cur")
                        return@launch
                    }

                    // The undo snapshot is taken before the copy and the changes below, so undo
                    // restores the single unsplit clip.
                    com.obsavel.libvideoeditorunity.undo.YZForwardAndUndoTools
                        .recordeEveryThingChangedWithType(
                            com.obsavel.libvideoeditorunity.undo.YZForwardAndUndoToolsType.OverlayVideoSplit,
                            oci,
                            playManager
                        )

                    // 拷贝出右半段，原片段保留左半段
                    val newClip = playManager.copyClipWith(oci) ?: return@launch
                    val origTrimIn = oci.clipTrimin
                    val origTrimOut = oci.clipTrimout
                    // Example with trim 10..15, track 3..8 and cur=5: the left half keeps trim
                    // 10..12 on track 3..5, and the right half gets trim 12..15 starting at 5.
                    oci.clipTrimout = origTrimIn + filePos
                    oci.clipInTrackOut = cur
                    newClip.clipTrimin = origTrimIn + filePos
                    newClip.clipTrimout = origTrimOut
                    newClip.clipInTrackIn = cur
                    // The right half's end is its start plus the copy's clipTrimDuration after the
                    // new trims, capped at the timeline length.
                    newClip.clipInTrackOut = (newClip.clipTrimDuration + cur).coerceAtMost(playManager.timelineDuration)
                    refreshTimelineInternal()
                    Timber.tag("VideoEdit").d("overlay CUT: split at $cur | left=[${oci.clipInTrackIn},${oci.clipInTrackOut}] right=[${newClip.clipInTrackIn},${newClip.clipInTrackOut}]")
                } catch (e: Exception) {
                    Timber.tag("VideoEdit").e(e, "onOverlayVideoToolClick SPLIT error")
                }
            }
        }
        // The remaining overlay-video buttons each open one panel or run one action; DELET_ADJUST
        // opens the adjust panel.
        com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.bottomsetview.BottomSetMode.SPEED -> openOverlaySpeedPanel()
        com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.bottomsetview.BottomSetMode.VOLUME -> selectClipTool(VideoEditClipTool.VOLUME)
        com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.bottomsetview.BottomSetMode.DELET_ADJUST -> openOverlayAdjustPanel()
        com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.bottomsetview.BottomSetMode.REVERSE -> openOverlayReversePanel()
        com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.bottomsetview.BottomSetMode.DELETE -> deleteOverlayClip()
        com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.bottomsetview.BottomSetMode.SWITCH_VIDEO -> switchVideoFromPip()
        else -> Unit
    }
}

/** Bottom set BottomSetView 底部按钮点击 → 按 BottomSetType 分发 */
fun VideoEditViewModel.onClipBottomSetClick(mode: com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.bottomsetview.BottomSetMode) {
    // What a button does depends on the active bottom set type; a null or unhandled type
    // (OVERLAY_VIDEO among them) does nothing here.
    val type = _uiState.value.activeClipBottomSetType
    when (type) {
        BottomSetType.FX -> {
            when (mode) {
                com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.bottomsetview.BottomSetMode.COPY -> copyStickerClip()
                com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.bottomsetview.BottomSetMode.DELETE -> deleteStickerClip()
                com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.bottomsetview.BottomSetMode.VOLUME -> selectClipTool(VideoEditClipTool.VOLUME)
                com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.bottomsetview.BottomSetMode.REPLACE -> {
                    // 记下要被替换的 FX 片段，再打开 FX 列表
                    _uiState.update { it.copy(replacingStickerClip = it.currentStickerClip) }
                    // If EFFECT is already the active tool, selectTool toggles it closed through
                    // dismissToolPanel before openFxPicker runs.
                    selectTool(VideoEditTool.EFFECT)
                    openFxPicker()
                }
                com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.bottomsetview.BottomSetMode.ADD -> {
                    // FX 模式 ADD 按钮 → 弹出 FX 列表
                    selectTool(VideoEditTool.EFFECT)
                    openFxPicker()
                }
                else -> Unit
            }
        }
        BottomSetType.DRAWING -> {
            when (mode) {
                com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.bottomsetview.BottomSetMode.DELETE -> deleteStickerClip()
                com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.bottomsetview.BottomSetMode.COPY -> copyStickerClip()
                com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.bottomsetview.BottomSetMode.ADD -> {
                    // ADD: 暂停播放并激活画笔，开始新的绘制
                    if (_uiState.value.isPlaying) {
                        playManager.playerManagerPause()
                        _uiState.update { it.copy(isPlaying = false) }
                    }
                    drawingBoardState.activatePen()
                    drawingBoardState.lineColor = _uiState.value.panelDrawingPenColor
                    drawingBoardState.lineWidth = _uiState.value.panelDrawingPenWidth
                    // Clearing the sticker and overlay selections and the bottom set type swaps
                    // the drawing track bar for the drawing tool panel.
                    _uiState.update {
                        it.copy(
                            activeTool = VideoEditTool.DRAWING,
                            showBackgroundBar = false,
                            isDrawingSelectMode = false,
                            currentOverlayClip = null,
                            currentStickerClip = null,
                            activeClipBottomSetType = null
                        )
                    }
                }
                else -> Unit
            }
        }
        // Stickers and live-mode clips share the same buttons and actions.
        BottomSetType.STICKER, BottomSetType.LIVE_MODE -> {
            when (mode) {
                com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.bottomsetview.BottomSetMode.DELETE -> deleteStickerClip()
                com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.bottomsetview.BottomSetMode.COPY -> copyStickerClip()
                com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.bottomsetview.BottomSetMode.ADD -> showStickerPickerPanel()
                com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.bottomsetview.BottomSetMode.REPLACE -> {
                    // 记下要被替换的贴纸，再打开贴纸选择器
                    _uiState.update { it.copy(replacingStickerClip = it.currentStickerClip) }
                    showStickerPickerPanel()
                }
                else -> Unit
            }
        }
        // Image overlays get COPY, which the overlay-video bar lacks, but no cut, speed, volume or
        // reverse.
        BottomSetType.OVERLAY_IMAGE -> {
            when (mode) {
                BottomSetMode.VIDEO_BLEND -> openOverlayBlendPanel()
                BottomSetMode.VIDEO_COVER -> openOverlayMaskPanel()
                BottomSetMode.DELET_ADJUST -> openOverlayAdjustPanel()
                BottomSetMode.DELETE -> deleteOverlayClip()
                BottomSetMode.SWITCH_VIDEO -> switchVideoFromPip()
                BottomSetMode.COPY -> copyOverlayClip()
                else -> Unit
            }
        }
        BottomSetType.SCROLL_TEXT -> {
            // Scrolling text buttons are all handled by onSubtitleBottomSetClick.
            onSubtitleBottomSetClick(mode)
        }
        else -> Unit
    }
}

/* ==================== 贴纸面板 ==================== */
/**
 * StickerToolPanel 子按钮点击时的分发逻辑。
 */
fun VideoEditViewModel.onStickerSubToolClick(mode: VideoStickerProMode) {
    // Routes the sticker panel's sub-buttons to their tools. STICKER opens the picker directly
    // without going through selectTool, and EFFECT also opens the FX list after selecting the
    // tool.
    when (mode) {
        VideoStickerProMode.STICKER -> {
            showStickerPickerPanel()
        }
        VideoStickerProMode.SUBTITLE -> selectTool(VideoEditTool.TEXT)
        VideoStickerProMode.EFFECT -> {
            selectTool(VideoEditTool.EFFECT)
            openFxPicker()
        }
        VideoStickerProMode.MOSAIC -> selectTool(VideoEditTool.MOSAIC)
        VideoStickerProMode.DRAWING -> selectTool(VideoEditTool.DRAWING)
        VideoStickerProMode.OVERLAY -> selectTool(VideoEditTool.OVERLAY)
        else -> Unit
    }
}
