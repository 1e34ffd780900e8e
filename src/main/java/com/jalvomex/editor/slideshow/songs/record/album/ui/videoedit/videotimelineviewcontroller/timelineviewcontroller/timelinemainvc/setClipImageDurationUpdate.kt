package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import kotlinx.coroutines.flow.update

/**
 * Publishes the new image clip duration to the ui state.
 */
suspend fun VideoEditViewModel.setClipImageDurationUpdate(durationSec: Float) {
    _uiState.update {
        // copy keeps every other field, and update retries this lambda if the state changed
        // meanwhile.
        it.copy(
            panelDuration = durationSec
        )
    }
}
