package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import kotlinx.coroutines.flow.update

/**
 * Clears the loading flag in the ui state and then rebuilds the timeline.
 */
suspend fun VideoEditViewModel.applyAdjustSpeedResultRefresh() {
    _uiState.update {
        it.copy(
            isLoading = false
        )
    }
    // isLoading is already false, as seen by collectors, while the timeline rebuild runs.
    refreshTimelineInternal()
}
