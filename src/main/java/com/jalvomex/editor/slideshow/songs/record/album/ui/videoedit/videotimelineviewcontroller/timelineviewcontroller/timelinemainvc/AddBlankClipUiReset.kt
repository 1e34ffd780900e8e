/*
 * Sets isPlaying to false in the UI state and leaves every other field as it was.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import kotlinx.coroutines.flow.update

internal fun VideoEditViewModel.resetUiAfterAddBlankClip() {
    _uiState.update {
        it.copy(
            isPlaying = false
        )
    }
}
