/*
 * Extension functions that give VideoEditViewModel its text and scrolling-text actions: the text
 * input, the bottom bar of a selected text clip, and the style panels. Engine clip changes run on
 * sdkDispatcher, each preceded by an undo record, and UI state updates then return to
 * Dispatchers.Main. The input flow starts with startAddText or the bottom bar's edit button
 * setting showSubtitleInput and editingSubtitleClip. confirmSubtitleInput then edits that clip or
 * creates a new one at the playhead. All style edits go through setSubtitleStyle, which acts on
 * currentStickerClip.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import androidx.lifecycle.viewModelScope
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.bottomsetview.BottomSetMode
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.bottomsetview.BottomSetType
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.bottomsetview.EditTextScrollDirection
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.edittext.SubtitleAnimationItem
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.edittext.SubtitleAnimationSegment
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.edittext.TextFontItem
import com.obsavel.libvideoeditorunity.YZPlayerClipStickerAnimationType
import com.obsavel.libvideoeditorunity.YZPlayerClipSubTitleTextAliginType
import com.obsavel.libvideoeditorunity.undo.YZForwardAndUndoTools
import com.obsavel.libvideoeditorunity.undo.YZForwardAndUndoToolsType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

/** Opens the text input for a new (non-scrolling) text clip; see [startAddScrollText]. */
fun VideoEditViewModel.startAddText() {
    // Clearing editingSubtitleClip makes the next confirm create a new clip rather than edit one.
    _uiState.update {
        it.copy(showSubtitleInput = true, editingSubtitleClip = null, subtitleInputMode = SubtitleInputMode.SUBTITLE)
    }
}

/** Closes the text input without changes. */
fun VideoEditViewModel.dismissSubtitleInput() {
    // Also clears the clip being edited, so a later input starts fresh.
    _uiState.update { it.copy(showSubtitleInput = false, editingSubtitleClip = null) }
}

/**
 * Confirms the text input: edits the text of [VideoEditUiState.editingSubtitleClip], or adds a new
 * text clip (engine `addSubTitleWithText`) at the playhead, 3 s long or up to the timeline end,
 * in a free text row; a scrolling text gets the current scroll speed and direction.
 */
fun VideoEditViewModel.confirmSubtitleInput(text: String) {
    // State is read once before launching, so a new clip uses the playhead, mode and scroll
    // settings as they were at confirm.
    val state = _uiState.value
    // The input closes even when the text is blank. Blank text then leaves the timeline untouched.
    _uiState.update { it.copy(showSubtitleInput = false) }
    if (text.isBlank()) return
    val editing = state.editingSubtitleClip
    viewModelScope.launch(sdkDispatcher) {
        try {
            if (editing != null) {
                // The undo record is taken before the text changes, so undo restores the old text.
                YZForwardAndUndoTools.recordeEveryThingChangedWithType(YZForwardAndUndoToolsType.OverlayTextChanged, editing, playManager)
                editing.clipText = text
                refreshTimelineInternal()
                withContext(Dispatchers.Main) {
                    _uiState.update { it.copy(editingSubtitleClip = null, stickerClipText = text) }
                }
                return@launch
            }
            // The default length is cut to the time left. On a 10 s timeline with the playhead at
            // 8.5 s, the clip gets 1.5 s.
            val start = state.currentTimeSec
            val duration = VideoEditViewModel.DEFAULT_STICKER_DURATION_SEC
                .coerceAtMost(playManager.timelineDuration - start)
            // When even that is below the minimum, as with the playhead at the very end, nothing
            // is added and the too-short notice is shown.
            if (duration < VideoEditViewModel.STICKER_MIN_DURATION) {
                withContext(Dispatchers.Main) { copyStickerClipDurationTooShort() }
                return@launch
            }
            val clip = playManager.addSubTitleWithText(text)
            clip.clipInTrackIn = start
            clip.clipInTrackOut = start + duration
            // The row comes from findAvailableStickerSection for this time span, so the clip lands
            // in a free row. The second index is 0.
            clip.indexPath = Pair(findAvailableStickerSection(start, duration), 0)
            if (state.subtitleInputMode == SubtitleInputMode.SCROLL_TEXT) {
                // Only scrolling text gets motion. Speed is clamped to 0..1, and the direction is
                // stored as the enum's ordinal.
                clip.motion_speed = state.scrollSubtitleSpeed.coerceIn(0f, 1f)
                clip.motion_director = state.scrollSubtitleDirection.ordinal
            }
            // The add record is taken after the clip is placed, with the clip itself stored as
            // recordeMediaObj.
            YZForwardAndUndoTools.recordeEveryThingChangedWithType(YZForwardAndUndoToolsType.OverlayAdd, clip, playManager) {
                it.recordeMediaObj = clip
            }
            refreshTimelineInternal()
            // Seeks to the clip's start so the preview shows the new text.
            playManager.playerSeek(start)
            withContext(Dispatchers.Main) {
                // The panel type follows the input mode. The clip is placed at the centre (0.5,
                // 0.5) with the stored sticker size, then its bottom bar is shown and it is
                // selected.
                val type = if (state.subtitleInputMode == SubtitleInputMode.SCROLL_TEXT) BottomSetType.SCROLL_TEXT else BottomSetType.TEXT
                applySubtitleInput(state.subtitleInputMode, clip, 0.5f, 0.5f, state.stickerClipW, state.stickerClipH, text, type)
                showSubtitleBottomSet(clip)
                selectStickerClip(clip)
            }
        } catch (e: Exception) {
            // Engine errors are only logged. The input is already closed, so no clip appears.
            Timber.tag("VideoEdit").e(e, "confirmSubtitleInput error")
        }
    }
}

/** Bottom bar of a selected text / scrolling-text clip. */
fun VideoEditViewModel.onSubtitleBottomSetClick(mode: BottomSetMode) {
    // Every action needs a selected clip.
    val clip = _uiState.value.currentStickerClip ?: return
    when (mode) {
        BottomSetMode.EDIT -> _uiState.update {
            // Edit reopens the input on this clip, in scroll mode when its border type is
            // SCROLL_TEXT, so the next confirm edits this clip instead of adding one.
            val scroll = it.stickerClipType == com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit
                .videotimelineviewcontroller.timelineviewcontroller.timelineview.sticker.StickerBorderType.SCROLL_TEXT
            it.copy(showSubtitleInput = true, editingSubtitleClip = clip,
                subtitleInputMode = if (scroll) SubtitleInputMode.SCROLL_TEXT else SubtitleInputMode.SUBTITLE)
        }
        BottomSetMode.DELETE -> deleteStickerClip()
        BottomSetMode.COPY -> copyStickerClip()
        // The colour, alpha and border panels exclude one another. The speed panel below opens
        // without closing them.
        BottomSetMode.TEXT_COLOR -> _uiState.update { it.copy(showTextColorPanel = true, showTextAlphaPanel = false, showTextBorderPanel = false) }
        BottomSetMode.TEXT_ALPHA -> _uiState.update { it.copy(showTextAlphaPanel = true, showTextColorPanel = false, showTextBorderPanel = false) }
        BottomSetMode.TEXT_BORDER -> _uiState.update { it.copy(showTextBorderPanel = true, showTextColorPanel = false, showTextAlphaPanel = false) }
        BottomSetMode.TEXT_SPEED -> _uiState.update { it.copy(showTextSpeedPanel = true) }
        BottomSetMode.TEXT_DIRECTION -> {
            // Moves to the next direction in declaration order, wrapping from the last back to the
            // first.
            val next = EditTextScrollDirection.entries[(_uiState.value.scrollSubtitleDirection.ordinal + 1) % EditTextScrollDirection.entries.size]
            onScrollSubtitleDirectionChanged(next)
        }
        // Each toggle is its own undoable step through setSubtitleStyle.
        BottomSetMode.TEXT_BOLD -> setSubtitleStyle(YZForwardAndUndoToolsType.OverlayEditTextBold) { clip.textBold = !clip.textBold }
        BottomSetMode.TEXT_INCLINE -> setSubtitleStyle(YZForwardAndUndoToolsType.OverlayEditTextItalic) { clip.textItalic = !clip.textItalic }
        BottomSetMode.TEXT_SHADE -> setSubtitleStyle(YZForwardAndUndoToolsType.OverlayEditTextShadow) { clip.textShadow = !clip.textShadow }
        BottomSetMode.TEXT_ALIGN -> setSubtitleStyle(YZForwardAndUndoToolsType.OverlayEditTextAlign) {
            // Alignment cycles Left → Center → Right → Left. Any other value goes to Left.
            clip.textAliginType = when (clip.textAliginType) {
                YZPlayerClipSubTitleTextAliginType.Left -> YZPlayerClipSubTitleTextAliginType.Center
                YZPlayerClipSubTitleTextAliginType.Center -> YZPlayerClipSubTitleTextAliginType.Right
                else -> YZPlayerClipSubTitleTextAliginType.Left
            }
        }
        else -> Unit
    }
}

/** Text colour (ARGB) of the selected text clip, from the colour panel. */
fun VideoEditViewModel.setSubtitleTextColor(argb: Int) =
    setSubtitleStyle(YZForwardAndUndoToolsType.OverlayEditTextColor) { _uiState.value.currentStickerClip?.textColor = argb }

/** Opacity 0..1 of the selected text clip, from the alpha panel. */
fun VideoEditViewModel.setSubtitleTextAlpha(alpha: Float) =
    setSubtitleStyle(YZForwardAndUndoToolsType.OverlayEditTextAlpha) { _uiState.value.currentStickerClip?.clipAlpha = alpha }

/** Border colour and width of the selected text clip, from the border panel. */
fun VideoEditViewModel.setSubtitleTextBorder(argb: Int, width: Float) =
    setSubtitleStyle(YZForwardAndUndoToolsType.OverlayEditTextBorderColor) {
        // Colour and width change together under one undo record of the border-colour type.
        _uiState.value.currentStickerClip?.let { it.textStrokeColor = argb; it.textStrokeWidth = width }
    }

/** Font of the selected text clip, from the picker's fonts tab (the engine's font map is keyed by the font id). */
fun VideoEditViewModel.setSubtitleFont(item: TextFontItem) =
    setSubtitleStyle(YZForwardAndUndoToolsType.OverlayEditFont) { _uiState.value.currentStickerClip?.textFont = item.id.toString() }

/** In / out / loop animation of the selected text clip, from the picker's animation tab, with the segment's duration. */
fun VideoEditViewModel.setSubtitleAnimation(item: SubtitleAnimationItem, segment: SubtitleAnimationSegment) {
    val s = _uiState.value
    // Each segment maps to the engine's Begin, End or Middle animation and uses its own duration
    // from state.
    val (type, duration) = when (segment) {
        SubtitleAnimationSegment.IN -> YZPlayerClipStickerAnimationType.Begin to s.subtitleAnimationInDuration
        SubtitleAnimationSegment.OUT -> YZPlayerClipStickerAnimationType.End to s.subtitleAnimationOutDuration
        SubtitleAnimationSegment.LOOP -> YZPlayerClipStickerAnimationType.Middle to s.subtitleAnimationLoopDuration
    }
    // Only OUT has its own undo type. IN and LOOP are both recorded as OverlayEditAnimationIn.
    val undo = if (segment == SubtitleAnimationSegment.OUT) YZForwardAndUndoToolsType.OverlayEditAnimationOut
        else YZForwardAndUndoToolsType.OverlayEditAnimationIn
    // s is the state read at call time, so the animation goes to the clip selected when it was
    // chosen.
    setSubtitleStyle(undo) { s.currentStickerClip?.setStickerAnimationType(type, item.animationId, duration) }
}

/** Closes the colour / alpha / border / speed panels of the text bottom bar. */
fun VideoEditViewModel.dismissSubtitleStylePanels() = _uiState.update {
    // Closes all four panels at once, whichever one was open.
    it.copy(showTextColorPanel = false, showTextAlphaPanel = false, showTextBorderPanel = false, showTextSpeedPanel = false)
}

/** Records one undo step of [type] for the selected text clip, applies [change], then reselects it. */
private fun VideoEditViewModel.setSubtitleStyle(type: YZForwardAndUndoToolsType, change: () -> Unit) {
    // With no selected clip, there is no undo record and no change.
    val clip = _uiState.value.currentStickerClip ?: return
    viewModelScope.launch(sdkDispatcher) {
        try {
            // Records first, so undo holds the values from before the change. The change then runs
            // on the same SDK dispatcher.
            YZForwardAndUndoTools.recordeEveryThingChangedWithType(type, clip, playManager)
            change()
            // Seeking to the current time redraws the frame with the new style.
            playManager.playerSeek(_uiState.value.currentTimeSec)
            // Reselects the clip on Main, where the UI state changes in this file are made.
            withContext(Dispatchers.Main) { selectStickerClip(clip) }
        } catch (e: Exception) {
            // Failures are logged and the selection stays as it was.
            Timber.tag("VideoEdit").e(e, "setSubtitleStyle error")
        }
    }
}
