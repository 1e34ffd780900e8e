/*
 * Clears the isPlaying flag in the UI state; the copy keeps all other fields unchanged.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import kotlinx.coroutines.flow.update

internal fun VideoEditViewModel.resetUiAfterAddClips() {
    _uiState.update {
        it.copy(
            isPlaying = false,
        )
    }
}
