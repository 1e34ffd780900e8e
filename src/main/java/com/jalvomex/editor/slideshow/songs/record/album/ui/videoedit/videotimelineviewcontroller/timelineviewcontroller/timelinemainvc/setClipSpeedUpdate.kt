package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import kotlinx.coroutines.flow.update

/**
 * Publishes the new clip speed to the ui state.
 */
suspend fun VideoEditViewModel.setClipSpeedUpdate(speed: Float) {
    _uiState.update {
        // Only clipSpeed changes; the lambda may rerun, so it stays side-effect free.
        it.copy(
            panelSpeed =speed
        )
    }
}
