package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import kotlinx.coroutines.flow.update

internal fun resetUiStateForRedo(viewModel: VideoEditViewModel) {
    // Only the second state flag is cleared; every other field keeps its current value.
    viewModel._uiState.update {
        // update can rerun this lambda after a concurrent write, so keep it side-effect free.
        it.copy(
            isUndoRedoProcessing = false
        )
    }
}
