/*
 * Extension functions on VideoEditViewModel that open scroll-text subtitle input and apply scroll
 * speed and direction to the selected sticker clip. The clip writes run on sdkDispatcher, while UI
 * state updates at once on the caller's thread. So state can show a value before the clip has it.
 * Both setters return early when no sticker clip is selected.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import androidx.lifecycle.viewModelScope
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.bottomsetview.EditTextScrollDirection
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import timber.log.Timber

fun VideoEditViewModel.startAddScrollText() {
    _uiState.update { s ->
        s.copy(
            showSubtitleInput = true,
            editingSubtitleClip = null,
            subtitleInputMode = SubtitleInputMode.SCROLL_TEXT,
        )
    }
}

fun VideoEditViewModel.onScrollSubtitleSpeedChanged(speed: Float) {
    val st = _uiState.value.currentStickerClip ?: return
    viewModelScope.launch(sdkDispatcher) {
        try {
            // Clamping keeps the clip speed in 0..1, so 1.5 becomes 1 and -0.2 becomes 0.
            val normalizedSpeed = speed.coerceIn(0f, 1f)
            st.motion_speed = normalizedSpeed
        } catch (e: Exception) {
            Timber.tag("VideoEdit").e(e, "onScrollSubtitleSpeedChanged error")
        }
    }
    _uiState.update { it.copy(scrollSubtitleSpeed = speed) }
}

fun VideoEditViewModel.onScrollSubtitleDirectionChanged(direction: EditTextScrollDirection) {
    val st = _uiState.value.currentStickerClip ?: return
    // Engine motion direction codes
    val directorValue = when (direction) {
        EditTextScrollDirection.RTL -> 0
        EditTextScrollDirection.LTR -> 1
        EditTextScrollDirection.DTU -> 2
        EditTextScrollDirection.UTD -> 3
    }
    viewModelScope.launch(sdkDispatcher) {
        try {
            st.motion_director = directorValue
        } catch (e: Exception) {
            Timber.tag("VideoEdit").e(e, "onScrollSubtitleDirectionChanged error")
        }
    }
    _uiState.update { it.copy(scrollSubtitleDirection = direction) }
}
