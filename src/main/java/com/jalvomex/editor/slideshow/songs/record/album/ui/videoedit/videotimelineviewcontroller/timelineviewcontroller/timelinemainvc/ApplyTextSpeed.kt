package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import kotlinx.coroutines.flow.update

/**
 * Applies speed changes for animated text (scroll text).
 */
internal fun VideoEditViewModel.applyTextSpeed(speedValue: Float) {
    // Speed arrives as a percentage: 100 stores 1.0 and 50 stores 0.5.
    _uiState.update { ui ->
        ui.copy(stickerClipMotionSpeed = speedValue / 100f)
    }
}
