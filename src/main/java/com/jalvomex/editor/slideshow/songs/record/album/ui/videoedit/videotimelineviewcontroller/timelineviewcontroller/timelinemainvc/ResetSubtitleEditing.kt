package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import kotlinx.coroutines.flow.update

/**
 * Clears the subtitle selection and restores overlay visibility after subtitle editing.
 */
internal fun VideoEditViewModel.resetSubtitleEditing() {
    _uiState.update {
        // Overlays reappear only with a current sticker clip and picker-started editing; otherwise
        // they stay hidden.
        it.copy(
            selectedSubtitle = false,
            selectedSubtitleRenderMetrics = null,
            overlayViewsVisible = it.currentStickerClip != null && it.subtitleEditingFromPicker,
        )
    }
}
