package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import kotlinx.coroutines.flow.update

/**
 * Clears the subtitle selection and restores overlay visibility when editing was opened from the picker.
 */
internal fun VideoEditViewModel.resetSubtitleEditingFromPicker() {
    _uiState.update {
        // Both a current sticker clip and the picker flag are required; either one missing keeps
        // overlays hidden.
        it.copy(
            selectedSubtitle = false,
            selectedSubtitleRenderMetrics = null,
            overlayViewsVisible = it.currentStickerClip != null && it.subtitleEditingFromPicker,
        )
    }
}
