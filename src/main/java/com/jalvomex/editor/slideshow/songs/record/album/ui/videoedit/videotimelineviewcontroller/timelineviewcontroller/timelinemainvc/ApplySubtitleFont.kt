/*
 * Stores a chosen subtitle font id and the new clip width and height in the shared UI state.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.edittext.TextFontItem
import kotlinx.coroutines.flow.update

/**
 * Applies subtitle font details to the view model StateFlow.
 */
internal fun VideoEditViewModel.applySubtitleFont(
    item: TextFontItem,
    newW: Float,
    newH: Float,
) {
    // update recomputes from the current value, so the revision increment (e.g. 3 to 4) is not
    // lost to a concurrent change, and the new state differs even when the font id and size
    // repeat.
    _uiState.update {
        it.copy(
            selectedSubtitleFontId = item.id,
            stickerClipW = newW,
            stickerClipH = newH,
            subtitleSizeRevision = it.subtitleSizeRevision + 1,
        )
    }
}
