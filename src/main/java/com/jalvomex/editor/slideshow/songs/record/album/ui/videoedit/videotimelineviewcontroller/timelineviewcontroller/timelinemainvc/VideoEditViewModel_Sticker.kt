/*
 * Extension functions on VideoEditViewModel manage the selected overlay-style clip: stickers,
 * subtitles, scrolling text, effects, overlays, mosaics and drawings. selectStickerClip copies a
 * clip's geometry, text, animation and panel settings into _uiState and stores the clip as
 * currentStickerClip. The transform, delete and copy functions return early while no clip is
 * selected. Timeline edits (delete, trim, move, row change, copy) run on sdkDispatcher, change the
 * clip through playManager, record an undo entry through YZForwardAndUndoTools and then call
 * refreshTimelineInternal. stickerParentTool and activeTool decide which tool is active again when
 * the picker or the selection is closed.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import android.content.Context
import android.util.Log

import androidx.lifecycle.viewModelScope

import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.bottomsetview.BottomSetState
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.bottomsetview.BottomSetType
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.bottomsetview.EditTextAlignmentType
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.sticker.StickerBorderType
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.sticker.StickerPickerItem
import com.obsavel.libvideoeditorunity.YZPlayerClip
import com.obsavel.libvideoeditorunity.undo.YZForwardAndUndoTools
import com.obsavel.libvideoeditorunity.undo.YZForwardAndUndoToolsType

import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import timber.log.Timber

/**
 * The checks compare by identity (===), not equality, and run in a fixed order: dynSubTitleArray
 * gives SCROLL_TEXT, then subTitleArray and fxSubTitleArray together give SUBTITLE, then fxArray
 * gives FX. A clip found in none of them, such as a mosaic or a drawing, gives OVERLAY. A null
 * array counts as no match, through `== true` or listOfNotNull.
 */
fun VideoEditViewModel.determineStickerBorderType(clip: YZPlayerClip): StickerBorderType {
    if (playManager.dynSubTitleArray?.any { it === clip } == true) return StickerBorderType.SCROLL_TEXT
    val allSubtitles = listOfNotNull(playManager.subTitleArray, playManager.fxSubTitleArray).flatten()
    if (allSubtitles.any { it === clip }) return StickerBorderType.SUBTITLE
    if (playManager.fxArray?.any { it === clip } == true) return StickerBorderType.FX
    return StickerBorderType.OVERLAY
}
/**
 * Assumes a default length of 3 seconds, and the end may equal the timeline end. With
 * timelineDuration 10, second 7 passes (7 + 3 = 10) and 7.5 fails.
 */
fun VideoEditViewModel.isCanAddStickerAtSecond(second: Float): Boolean =
    second + 3f <= playManager.timelineDuration

/**
 * Same inclusive test with a length given by the caller; copyStickerClip passes the source clip's
 * track length.
 */
fun VideoEditViewModel.isCanAddStickerAtSecond(second: Float, duration: Float): Boolean =
    second + duration <= playManager.timelineDuration

fun VideoEditViewModel.selectStickerClip(clip: YZPlayerClip) {
    // Each read is wrapped so that a throwing getter falls back to a default rather than stopping
    // the selection: centre 0.5/0.5, size 0.2, rotation 0, empty text.
    val x = try { clip.clipPositionToZero?.x ?: 0.5f } catch (_: Exception) { 0.5f }
    val y = try { clip.clipPositionToZero?.y ?: 0.5f } catch (_: Exception) { 0.5f }
    val w = try { clip.clipSizeToZero?.width  ?: 0.2f } catch (_: Exception) { 0.2f }
    val h = try { clip.clipSizeToZero?.height ?: 0.2f } catch (_: Exception) { 0.2f }
    val rot = try { clip.clipRotate } catch (_: Exception) { 0f }
    val txt = try { clip.clipText ?: "" } catch (_: Exception) { "" }

    val borderType = determineStickerBorderType(clip)
    // Text settings are built only for SUBTITLE and SCROLL_TEXT. For the other types this is null,
    // and the state update below keeps the previous subtitleBottomSetState.
    val subtitleBottomSetState: BottomSetState? = if (borderType == StickerBorderType.SUBTITLE || borderType == StickerBorderType.SCROLL_TEXT) {
        val textBold = try { clip.textBold } catch (_: Exception) { false }
        val textItalic = try { clip.textItalic } catch (_: Exception) { false }
        val textShadow = try { clip.textShadow } catch (_: Exception) { false }
        // Center maps to CENTER and Right to RIGHT. Every other value, including the Left fallback
        // used when the read throws, maps to LEFT.
        val alignmentType = when (try { clip.textAliginType } catch (_: Exception) { com.obsavel.libvideoeditorunity.YZPlayerClipSubTitleTextAliginType.Left }) {
            com.obsavel.libvideoeditorunity.YZPlayerClipSubTitleTextAliginType.Center -> EditTextAlignmentType.CENTER
            com.obsavel.libvideoeditorunity.YZPlayerClipSubTitleTextAliginType.Right  -> EditTextAlignmentType.RIGHT
            else -> EditTextAlignmentType.LEFT
        }
        val bottomSetType = if (borderType == StickerBorderType.SCROLL_TEXT) BottomSetType.SCROLL_TEXT else BottomSetType.TEXT
        BottomSetState(type = bottomSetType, textBold = textBold, textItalic = textItalic, textShadow = textShadow, textAlignment = alignmentType)
    } else null

    // The when has no else branch, so it must cover every StickerBorderType. OVERLAY is split by
    // media type: Drawing gives DRAWING and everything else gives STICKER.
    val bottomSetType = when (borderType) {
        StickerBorderType.SUBTITLE    -> BottomSetType.TEXT
        StickerBorderType.SCROLL_TEXT -> BottomSetType.SCROLL_TEXT
        StickerBorderType.FX          -> BottomSetType.FX
        StickerBorderType.OVERLAY     -> if (clip.mediaType == com.obsavel.libvideoeditorunity.YZPlayerClipMediaType.Drawing) BottomSetType.DRAWING else BottomSetType.STICKER
    }
    // Volume is read only for FX clips. A null result, from a non-FX clip or a failed read, keeps
    // prev.panelVolume.
    val panelVolume: Float? = if (borderType == StickerBorderType.FX) {
        try { clip.volume } catch (_: Exception) { null }
    } else null
    // A single update writes the whole selection and closes every sticker panel, including the
    // picker.
    _uiState.update { prev ->
        prev.copy(
            hasStickerClip = true,
            currentStickerClip = clip,
            stickerClipType = borderType,
            stickerClipCx = x, stickerClipCy = y,
            stickerClipW = w, stickerClipH = h, stickerClipRot = rot,
            stickerClipText = txt,
            stickerClipTextColor = clip.textColor,
            stickerClipTextAlpha = clip.clipAlpha,
            stickerClipTextBorderColor = clip.textStrokeColor,
            stickerClipTextBorderWidth = clip.textStrokeWidth,
            stickerClipTextNormHeight  = if (borderType == StickerBorderType.SUBTITLE || borderType == StickerBorderType.SCROLL_TEXT)
                try { clip.getAutoWarpTextSize()?.height ?: 0f } catch (_: Exception) { 0f } else 0f,
            subtitleBottomSetState = subtitleBottomSetState ?: prev.subtitleBottomSetState,
            showStickerPanels = false,
            showStickerPicker = false,
            showStickerColorPanel = false,
            showStickerFontPanel = false,
            showStickerAnimationPanel = false,
            panelVolume = panelVolume ?: prev.panelVolume,
            // A middle (looping) animation excludes begin/end animations
            subtitleAnimationInId = if (borderType == StickerBorderType.SUBTITLE) {
                // The In ID is null whenever the middle ID is positive; otherwise it is the begin
                // ID. For begin 4 and middle 0, In is 4. For middle 2, In and Out are both null.
                // Clips other than SUBTITLE get 0.
                val begID = try { clip.stickerAnimationBeginID } catch (_: Exception) { 0 }
                val midID = try { clip.stickerAnimationMiddleID } catch (_: Exception) { 0 }
                if (midID > 0) null else begID
            } else 0,
            subtitleAnimationOutId = if (borderType == StickerBorderType.SUBTITLE) {
                val endID = try { clip.stickerAnimationEndID } catch (_: Exception) { 0 }
                val midID = try { clip.stickerAnimationMiddleID } catch (_: Exception) { 0 }
                if (midID > 0) null else endID
            } else 0,
            subtitleAnimationLoopId = if (borderType == StickerBorderType.SUBTITLE) {
                // The loop ID is the middle ID when positive. It is null when begin or end is
                // positive. Otherwise it is the middle ID itself, for example 0. The durations
                // that follow use the clip's stored value when positive. Otherwise the clip length
                // is the clip's duration or its track out minus in. In and out default to the clip
                // length divided by 3, capped at 5 (a 9 s clip gives 3, a 30 s clip gives 5). The
                // loop defaults to the clip length capped at 5. A throwing read gives 3 for the
                // length and 0 for the animation durations.
                val midID = try { clip.stickerAnimationMiddleID } catch (_: Exception) { 0 }
                val begID = try { clip.stickerAnimationBeginID } catch (_: Exception) { 0 }
                val endID = try { clip.stickerAnimationEndID } catch (_: Exception) { 0 }
                if (midID > 0) midID
                else if (begID > 0 || endID > 0) null
                else midID
            } else 0,
            subtitleClipDuration = if (borderType == StickerBorderType.SUBTITLE)
                try { clip.duration?.takeIf { it > 0f } ?: (clip.clipInTrackOut - clip.clipInTrackIn) } catch (_: Exception) { 3f }
            else 3f,
            subtitleAnimationInDuration = if (borderType == StickerBorderType.SUBTITLE)
                try { clip.stickerAnimationBeginDuration?.takeIf { it > 0f } ?: kotlin.math.min((try { clip.duration?.takeIf { it > 0f } ?: (clip.clipInTrackOut - clip.clipInTrackIn) } catch (_: Exception) { 3f }) / 3f, 5f) } catch (_: Exception) { 0f }
            else 0f,
            subtitleAnimationOutDuration = if (borderType == StickerBorderType.SUBTITLE)
                try { clip.stickerAnimationEndDuration?.takeIf { it > 0f } ?: kotlin.math.min((try { clip.duration?.takeIf { it > 0f } ?: (clip.clipInTrackOut - clip.clipInTrackIn) } catch (_: Exception) { 3f }) / 3f, 5f) } catch (_: Exception) { 0f }
            else 0f,
            subtitleAnimationLoopDuration = if (borderType == StickerBorderType.SUBTITLE)
                try { clip.stickerAnimationMiddleDuration?.takeIf { it > 0f } ?: kotlin.math.min(try { clip.duration?.takeIf { it > 0f } ?: (clip.clipInTrackOut - clip.clipInTrackIn) } catch (_: Exception) { 3f }, 5f) } catch (_: Exception) { 0f }
            else 0f,

            scrollSubtitleSpeed = if (borderType == StickerBorderType.SCROLL_TEXT)
                try { clip.motion_speed.coerceIn(0f, 1f) } catch (_: Exception) { 0.5f }
            else prev.scrollSubtitleSpeed,
            scrollSubtitleDirection = if (borderType == StickerBorderType.SCROLL_TEXT)
                when (try { clip.motion_director } catch (_: Exception) { 0 }) {
                    // For scroll text the speed is clamped to 0..1, with 0.5 when the read throws.
                    // motion_director 1, 2 and 3 pick LTR, DTU and UTD; any other value, including
                    // the 0 fallback, picks RTL. Other clip types keep the previous speed and
                    // direction. Below, the font id is textFont parsed as an Int, and a null or
                    // non-numeric value gives 0.
                    1 -> com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.bottomsetview.EditTextScrollDirection.LTR
                    2 -> com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.bottomsetview.EditTextScrollDirection.DTU
                    3 -> com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.bottomsetview.EditTextScrollDirection.UTD
                    else -> com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.bottomsetview.EditTextScrollDirection.RTL
                }
            else prev.scrollSubtitleDirection,

            selectedSubtitleFontId = if (borderType == StickerBorderType.SUBTITLE || borderType == StickerBorderType.SCROLL_TEXT)
                try { clip.textFont?.toIntOrNull() ?: 0 } catch (_: Exception) { 0 }
            else prev.selectedSubtitleFontId,
            activeClipBottomSetType = bottomSetType,
        )
    }
    // The player is paused after the state update. isPlaying is cleared only after
    // playerManagerPause has been called.
    if (_uiState.value.isPlaying) {
        playManager.playerManagerPause()
        _uiState.update { it.copy(isPlaying = false) }
    }
}

/**
 * The tool to return to is stickerParentTool when it is set, otherwise the current activeTool.
 * Only activePanelMode is reset in subtitleBottomSetState; its other text settings stay for the
 * next text clip.
 */
fun VideoEditViewModel.dismissStickerClip() {
    _uiState.update { prev ->
        val parentTool = prev.stickerParentTool ?: prev.activeTool
        Timber.tag("VideoEdit").d("[STICKER_DEBUG] dismissStickerClip: prev.stickerParentTool=${prev.stickerParentTool}, prev.activeTool=${prev.activeTool} → newActiveTool=$parentTool")
        prev.copy(
            hasStickerClip = false,
            currentStickerClip = null,
            stickerParentTool = null,
            activeTool = parentTool,
            subtitleBottomSetState = prev.subtitleBottomSetState.copy(
                activePanelMode = null,
            ),
            showStickerPanels = false,
            showStickerPicker = false,
            showStickerColorPanel = false,
            showStickerFontPanel = false,
            showStickerAnimationPanel = false,
            activeClipBottomSetType = null,
        )
    }
}

fun VideoEditViewModel.deleteStickerClip() {
    // The clip is captured before launching, so the clip removed is the one selected at call time,
    // even if the selection changes before the coroutine runs.
    val clip = _uiState.value.currentStickerClip ?: return
    viewModelScope.launch(sdkDispatcher) {
        try {
            // Drawing, mosaic, image or video overlay and Fx clips get their own delete type.
            // Every other media type, such as stickers and subtitles, is recorded as
            // OverlayDelete.
            val recordeType = when (clip.mediaType) {
                com.obsavel.libvideoeditorunity.YZPlayerClipMediaType.Drawing -> YZForwardAndUndoToolsType.DrawingDelete
                com.obsavel.libvideoeditorunity.YZPlayerClipMediaType.Mosica  -> YZForwardAndUndoToolsType.MosaicDelete
                com.obsavel.libvideoeditorunity.YZPlayerClipMediaType.ImageOverlay,
                com.obsavel.libvideoeditorunity.YZPlayerClipMediaType.VideoOverlay -> YZForwardAndUndoToolsType.OverlayVideoImageDelete
                com.obsavel.libvideoeditorunity.YZPlayerClipMediaType.Fx      -> YZForwardAndUndoToolsType.FxEffectDelete
                else -> YZForwardAndUndoToolsType.OverlayDelete
            }
            // Recording happens before removeClip, while the clip is still on playManager. The
            // lambda stores the deleted clip itself as recordeMediaObj.
            YZForwardAndUndoTools.recordeEveryThingChangedWithType(
                changedType = recordeType,
                currentObj = clip,
                timeline = playManager
            ) { obj ->
                obj.recordeMediaObj = clip
            }
            playManager.removeClip(clip)
            refreshTimelineInternal()
        } catch (e: Exception) {
            // After a failure the error is only logged. The state update below still runs, so the
            // selection is cleared either way.
            Timber.tag("VideoEdit").e(e, "deleteStickerClip error")
        }
        _uiState.update { prev ->
            val parentTool = when {
                prev.activeClipBottomSetType == BottomSetType.DRAWING -> null
                prev.stickerParentTool != null -> prev.stickerParentTool
                prev.activeTool != null -> prev.activeTool
                else -> when (prev.activeClipBottomSetType) {
                    BottomSetType.TEXT, BottomSetType.SCROLL_TEXT -> VideoEditTool.TEXT
                    BottomSetType.FX -> VideoEditTool.EFFECT
                    else -> VideoEditTool.STICKER
                }
            }
            Timber.tag("VideoEdit").d("[STICKER_DEBUG] deleteStickerClip update: prev.stickerParentTool=${prev.stickerParentTool}, prev.activeTool=${prev.activeTool}, prev.activeClipBottomSetType=${prev.activeClipBottomSetType} → newActiveTool=$parentTool")
            prev.copy(
                hasStickerClip = false,
                currentStickerClip = null,
                activeClipBottomSetType = null,
                activeTool = parentTool,
                showStickerPicker = false,
                stickerParentTool = null,
                showStickerPanels = false,
                showStickerColorPanel = false,
                showStickerFontPanel = false,
            )
        }
    }
}
/**
 * The UI fields change even with no selection. The clip itself is written directly on the calling
 * thread, not on sdkDispatcher. No undo entry is made here.
 */
fun VideoEditViewModel.updateStickerClipTransform(cx: Float, cy: Float, w: Float, h: Float, rot: Float) {
    _uiState.update { it.copy(
        stickerClipCx = cx, stickerClipCy = cy,
        stickerClipW = w, stickerClipH = h, stickerClipRot = rot,
    )}
    val clip = _uiState.value.currentStickerClip
    if (clip != null) {
        clip.clipPositionToZero = android.graphics.PointF(cx, cy)
        clip.clipSizeToZero = android.util.SizeF(w, h)
        clip.clipRotate = rot
    }
}

/**
 * Records one StickerRotateChange entry for the clip's current transform, whatever part of the
 * transform changed. It is meant to follow a series of updateStickerClipTransform calls.
 */
fun VideoEditViewModel.notifyStickerTransformEnd() {
    val clip = _uiState.value.currentStickerClip ?: return
    YZForwardAndUndoTools.recordeEveryThingChangedWithType(
        changedType = YZForwardAndUndoToolsType.StickerRotateChange,
        currentObj = clip,
        timeline = playManager
    )
}

/**
 * Same pause sequence as at the end of selectStickerClip.
 */
fun VideoEditViewModel.pauseIfPlaying() {
    if (_uiState.value.isPlaying) {
        playManager.playerManagerPause()
        _uiState.update { it.copy(isPlaying = false) }
    }
}

fun VideoEditViewModel.showTrimCollisionToast() {
    Timber.tag("VideoEdit").d("不能继续调整了")
}

/**
 * Writes the new track times without range or overlap checks and without undo. onStickerTrimEnd
 * records the change once the drag ends. The seek uses the time held in the UI state.
 */
fun VideoEditViewModel.updateStickerClipTrimTime(clip: YZPlayerClip, newTrackIn: Float, newTrackOut: Float) {
    viewModelScope.launch(sdkDispatcher) {
        clip.clipInTrackIn = newTrackIn
        clip.clipInTrackOut = newTrackOut
        playManager.playerSeek(_uiState.value.currentTimeSec)
    }
}

/**
 * The undo type follows the trimmed side: the left edge records a start-time change, the right
 * edge an end-time change. The entry is recorded before the audio trim is adjusted below.
 */
fun VideoEditViewModel.onStickerTrimEnd(clip: YZPlayerClip, isLeft: Boolean) {
    viewModelScope.launch(sdkDispatcher) {
        YZForwardAndUndoTools.recordeEveryThingChangedWithType(
            if (isLeft) YZForwardAndUndoToolsType.StickerStartTimeChange
            else YZForwardAndUndoToolsType.StickerEndTimeChange,
            clip, playManager
        )
        val mt = clip.mediaType
        if (mt == com.obsavel.libvideoeditorunity.YZPlayerClipMediaType.Music ||
            mt == com.obsavel.libvideoeditorunity.YZPlayerClipMediaType.Dub ||
            mt == com.obsavel.libvideoeditorunity.YZPlayerClipMediaType.Sound
        ) {
            // Only for Music, Dub and Sound clips that do not loop, clipTrimout is set to follow
            // the new track length. With source 10, track length 4 and trimin 2, judgeOutTime is
            // 6, so trimout becomes 6. With track length 12 the source is shorter than the track,
            // so trimout becomes the source length, but only while sourceDuration exceeds
            // duration.
            val durTrack = clip.clipInTrackOut - clip.clipInTrackIn
            if (!clip.audioLoop) {
                val judgeOutTime = clip.sourceDuration - durTrack
                if (judgeOutTime <= 0f) {
                    val tail = clip.sourceDuration - clip.duration
                    if (tail > 0f) clip.clipTrimout = clip.sourceDuration
                } else {
                    clip.clipTrimout = clip.clipTrimin + durTrack
                }
            }
            // Fading is switched on only for track lengths above 4.5 s (4.5 gives false, 5 gives
            // true), whether or not the clip loops.
            clip.audioFadeInOutFlag = durTrack > 4.5f
        }
        playManager.playerSeek(_uiState.value.currentTimeSec)
        refreshTimelineInternal()
    }
}

fun VideoEditViewModel.moveStickerClipPosition(clip: YZPlayerClip, newStartTime: Float) {
    val clipDuration = clip.clipInTrackOut - clip.clipInTrackIn
    val rawStart = newStartTime

    // The start is clamped so the whole clip stays on the timeline. With a 20 s timeline and a 5 s
    // clip, a request of 18 becomes 15 and a request of -2 becomes 0.
    val clampedStart = rawStart.coerceIn(0f, playManager.timelineDuration - clipDuration)
    viewModelScope.launch(sdkDispatcher) {
        // The row is indexPath.first, with 0 when indexPath is null. Only clips of the same kind
        // in the same row can block the move.
        val fromSection = clip.indexPath?.first ?: 0
        val epsilon = 0.0001f
        val newStart = clampedStart
        val newEnd = newStart + clipDuration

        val allClips = getSameTypeStickerClips(clip)
        val hasOverlap = allClips.any { other ->
            if (other === clip) return@any false
            val otherSection = other.indexPath?.first ?: 0
            if (otherSection != fromSection) return@any false
            val thisIn = newStart; val thisOut = newEnd
            val otherIn = other.clipInTrackIn; val otherOut = other.clipInTrackOut
            // The epsilon lets clips touch end to start. With another clip at 5..10, a move to
            // 10..13 passes, while 9..12 overlaps and is rejected.
            thisIn < otherOut - epsilon && thisOut > otherIn + epsilon
        }

        // A rejected move leaves the clip's times untouched and records nothing.
        if (hasOverlap) {
            Timber.tag("VideoEdit").d("moveStickerClipPosition: rejected (overlap) at %.2f", newStart)
            refreshTimelineInternal()
            return@launch
        }

        // The new times are set before the undo record is taken, so the entry captures the moved
        // position.
        clip.clipInTrackIn  = newStart
        clip.clipInTrackOut = newStart + clipDuration

        YZForwardAndUndoTools.recordeEveryThingChangedWithType(
            changedType = YZForwardAndUndoToolsType.StickerStartTimeChange,
            currentObj = clip,
            timeline = playManager
        )
        playManager.playerSeek(_uiState.value.currentTimeSec)
        refreshTimelineInternal()
    }
}

fun VideoEditViewModel.moveStickerToSection(clip: YZPlayerClip, newSection: Int, newStartTime: Float) {
    // A negative row becomes row 0.
    val targetSection = newSection.coerceAtLeast(0)
    val clipDuration = clip.clipInTrackOut - clip.clipInTrackIn
    // The start is held so the whole clip fits on the timeline, as a move within the row is.
    val newStart = newStartTime.coerceAtMost(playManager.timelineDuration - clipDuration).coerceAtLeast(0f)

    viewModelScope.launch(sdkDispatcher) {
        val allClips = getSectionSourceClips(clip)
        // A sorted map groups the clips by row index in ascending order. Each row keeps the order
        // that getSectionSourceClips returned.
        val sectionMap = sortedMapOf<Int, MutableList<YZPlayerClip>>()
        allClips.forEach { c ->
            val s = c.indexPath?.first ?: 0
            sectionMap.getOrPut(s) { mutableListOf() }.add(c)
        }
        val fromSection = clip.indexPath?.first ?: 0
        Timber.tag("VideoEdit").d("[MOVE_SECTION] BEFORE: fromSection=$fromSection targetSection=$targetSection")
        sectionMap.forEach { (s, clips) ->
            clips.forEach { c ->
                Timber.tag("VideoEdit").d("[MOVE_SECTION]   s=$s ${c.mediaType} in=${c.clipInTrackIn} out=${c.clipInTrackOut}")
            }
        }
        // Dropping onto the clip's own row changes nothing, not even the start time.
        if (fromSection == targetSection) { refreshTimelineInternal(); return@launch }

        // The clip leaves its old row and gets its new times before the target row is tested for
        // overlap.
        sectionMap[fromSection]?.removeIf { it === clip }
        clip.clipInTrackIn  = newStart
        clip.clipInTrackOut = newStart + clipDuration

        val targetList = sectionMap[targetSection]
        // Overlap is tested against the clip's new track times.
        val hasOverlap = if (targetList != null) {
            targetList.any { c ->
                clip.clipInTrackIn < c.clipInTrackOut - 0.0001f && clip.clipInTrackOut > c.clipInTrackIn + 0.0001f
            }
        } else false

        // The clip joins the target row only if that row exists and has no overlap.
        if (!hasOverlap && targetList != null) {
            targetList.add(clip)
        } else {
            // Open a new section at the target index and push the later sections down
            val keysToShift = sectionMap.keys.filter { it >= targetSection }.sortedDescending()
            for (k in keysToShift) {
                val list = sectionMap.remove(k) ?: continue
                sectionMap[k + 1] = list
            }
            sectionMap[targetSection] = mutableListOf(clip)
        }

        // Rows left empty are removed, for example the old row when it held only this clip. The
        // remaining rows are renumbered 0..n-1. Every clip in the map gets a new indexPath of
        // (row, position), not just the moved clip.
        sectionMap.entries.removeIf { it.value.isEmpty() }

        sectionMap.entries.toList().forEachIndexed { newIdx, entry ->
            entry.value.forEachIndexed { localIdx, c ->
                c.indexPath = Pair(newIdx, localIdx)
            }
        }

        Timber.tag("VideoEdit").d("[MOVE_SECTION] AFTER:")
        sectionMap.entries.toList().forEachIndexed { idx, entry ->
            entry.value.forEach { c ->
                Timber.tag("VideoEdit").d("[MOVE_SECTION]   s=$idx ${c.mediaType} in=${c.clipInTrackIn}")
            }
        }

        // The move is recorded as a start-time change after the rows have been renumbered.
        YZForwardAndUndoTools.recordeEveryThingChangedWithType(
            changedType = YZForwardAndUndoToolsType.StickerStartTimeChange,
            currentObj = clip,
            timeline = playManager
        )
        refreshTimelineInternal()
    }
}

/**
 * Sticker, both subtitle kinds, scrolling text and drawing all share stickerArray. Any other media
 * type, or a null array, gives an empty list, so no overlap can be found for it.
 */
private fun VideoEditViewModel.getSameTypeStickerClips(clip: YZPlayerClip): List<YZPlayerClip> {
    return when (clip.mediaType) {
        com.obsavel.libvideoeditorunity.YZPlayerClipMediaType.Sticker,
        com.obsavel.libvideoeditorunity.YZPlayerClipMediaType.Subtitle,
        com.obsavel.libvideoeditorunity.YZPlayerClipMediaType.FxSubtitle,
        com.obsavel.libvideoeditorunity.YZPlayerClipMediaType.DynSubtitle,
        com.obsavel.libvideoeditorunity.YZPlayerClipMediaType.Drawing -> playManager.stickerArray
        com.obsavel.libvideoeditorunity.YZPlayerClipMediaType.Mosica -> playManager.mosaicArray
        com.obsavel.libvideoeditorunity.YZPlayerClipMediaType.Fx -> playManager.fxArray
        com.obsavel.libvideoeditorunity.YZPlayerClipMediaType.VideoOverlay,
        com.obsavel.libvideoeditorunity.YZPlayerClipMediaType.ImageOverlay -> playManager.overlayVideoArray
        else -> emptyList()
    }.orEmpty()
}
/**
 * Only sets the flag; it does not set stickerParentTool, unlike
 * openStickerPickerFromStickerSubmenu.
 */
fun VideoEditViewModel.showStickerPickerPanel() {
    _uiState.update { it.copy(showStickerPicker = true) }
}

/**
 * Stores STICKER as the parent tool. dismissStickerPicker, dismissStickerClip and
 * deleteStickerClip then make it the active tool again.
 */
fun VideoEditViewModel.openStickerPickerFromStickerSubmenu() {
    if (_uiState.value.isPlaying) {
        playManager.playerManagerPause()
        _uiState.update { it.copy(isPlaying = false) }
    }
    _uiState.update { prev ->
        Timber.tag("VideoEdit").d("[STICKER_DEBUG] openStickerPickerFromStickerSubmenu: prev.activeTool=${prev.activeTool}")
        prev.copy(
            showStickerPicker = true,
            stickerParentTool = VideoEditTool.STICKER,
        )
    }
}

/**
 * Without a stored parent tool, activeTool is kept only while a clip is selected; otherwise it
 * becomes null. The picker category is cleared as well.
 */
fun VideoEditViewModel.dismissStickerPicker() {
    _uiState.update { prev ->
        val parentTool = prev.stickerParentTool
            ?: if (prev.currentStickerClip != null) prev.activeTool else null
        Timber.tag("VideoEdit").d("[STICKER_DEBUG] dismissStickerPicker: prev.stickerParentTool=${prev.stickerParentTool}, prev.activeTool=${prev.activeTool}, prev.currentStickerClip=${prev.currentStickerClip != null} → newActiveTool=$parentTool")
        prev.copy(
            showStickerPicker = false,
            activeTool = parentTool,
            stickerParentTool = null,
            stickerPickerCategory = null
        )
    }
}

fun VideoEditViewModel.copyStickerClip() {
    val srcClip = _uiState.value.currentStickerClip ?: return
    viewModelScope.launch(sdkDispatcher) {
        try {
            // The time is read inside the coroutine, so it is the current time when the copy runs.
            // The copy keeps the source's track length.
            val atSecond = _uiState.value.currentTimeSec
            val srcDur = srcClip.clipInTrackOut - srcClip.clipInTrackIn

            // The copy must fit on the timeline from the current time
            val isCanAddStickerAtSecond = isCanAddStickerAtSecond(atSecond, srcDur)
            // For a 30 s timeline, a copy at 28 with length 5 would end at 33, so it is refused.
            // copyStickerClipDurationTooShort runs on the main thread, and the return skips
            // refreshTimelineInternal.
            if (!isCanAddStickerAtSecond) {
                withContext(kotlinx.coroutines.Dispatchers.Main) {
                    copyStickerClipDurationTooShort()
                }
                return@launch
            } else {
                val newClip = playManager.copyClipWith(srcClip)
                // If copyClipWith returns null, nothing is placed or recorded, but
                // refreshTimelineInternal still runs.
                if (newClip != null) {
                    newClip.clipInTrackIn  = atSecond
                    newClip.clipInTrackOut = atSecond + srcDur
                    // The copy's row comes from findAvailableSectionIn for the span the copy
                    // occupies, and it takes position 0 in that row.
                    val section = findAvailableSectionIn(getSectionSourceClips(srcClip), atSecond, srcDur)
                    newClip.indexPath = Pair(section, 0)

                    // The kinds and undo types match deleteStickerClip, with Copy in place of
                    // Delete.
                    val recordeType = when (newClip.mediaType) {
                        com.obsavel.libvideoeditorunity.YZPlayerClipMediaType.Drawing         -> YZForwardAndUndoToolsType.DrawingCopy
                        com.obsavel.libvideoeditorunity.YZPlayerClipMediaType.Mosica          -> YZForwardAndUndoToolsType.MosaicCopy
                        com.obsavel.libvideoeditorunity.YZPlayerClipMediaType.Fx              -> YZForwardAndUndoToolsType.FxEffectCopy
                        com.obsavel.libvideoeditorunity.YZPlayerClipMediaType.ImageOverlay,
                        com.obsavel.libvideoeditorunity.YZPlayerClipMediaType.VideoOverlay   -> YZForwardAndUndoToolsType.OverlayVideoImageCopy
                        else                                                                       -> YZForwardAndUndoToolsType.OverlayCopy
                    }
                    YZForwardAndUndoTools.recordeEveryThingChangedWithType(
                        changedType = recordeType,
                        currentObj = newClip,
                        timeline = playManager
                    ) { obj ->
                        obj.recordeMediaObj = newClip
                    }
                    // copyStickerClipNewClip runs on the main thread only after the undo entry has
                    // been recorded.
                    withContext(kotlinx.coroutines.Dispatchers.Main) {
                        copyStickerClipNewClip(newClip)
                    }
                }
            }
            refreshTimelineInternal()
        } catch (e: Exception) {
            Timber.tag("VideoEdit").e(e, "copyStickerClip error")
        }
    }
}

fun VideoEditViewModel.addStickerToTimeline(context: Context, item: StickerPickerItem) {
    // The coroutine starts on viewModelScope's main dispatcher. Only the insertion moves to
    // sdkDispatcher.
    viewModelScope.launch {
        try {
            var stickerClip: YZPlayerClip? = null
            withContext(sdkDispatcher) {
                // addStickerToTimelineInternal receives a Ref holder and may set its element to
                // the new clip. The element is read after the call returns.
                stickerClip = kotlin.jvm.internal.Ref.ObjectRef<YZPlayerClip?>()
                    .also { addStickerToTimelineInternal(item, context, this@addStickerToTimeline, it) }.element
            }
            // Selection happens back on the main dispatcher, and only when a clip was produced.
            // Any exception is logged, and nothing is selected.
            stickerClip?.let { clip -> selectStickerClip(clip) }
        } catch (e: Exception) {
            Log.e("VideoEdit", "addStickerToTimeline error", e)
        }
    }
}
