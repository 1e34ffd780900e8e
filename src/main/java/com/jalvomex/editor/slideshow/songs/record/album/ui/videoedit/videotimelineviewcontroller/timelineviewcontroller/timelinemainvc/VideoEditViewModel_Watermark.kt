package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

// Watermark helpers

internal fun VideoEditViewModel.setWatermarkPosition(rect: FloatArray) {
    // Expects at least four values ordered cx, cy, w, h, read inside the coroutine rather than at
    // call time.
    viewModelScope.launch {
        _uiState.update {
            it.copy(
                watermarkRectCx =  rect[0],
                watermarkRectCy =  rect[1],
                watermarkRectW =   rect[2],
                watermarkRectH =   rect[3]
            )
        }
    }
}
