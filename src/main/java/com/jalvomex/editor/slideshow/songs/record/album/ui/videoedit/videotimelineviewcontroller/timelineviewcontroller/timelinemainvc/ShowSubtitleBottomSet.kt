package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import com.obsavel.libvideoeditorunity.YZPlayerClip
import kotlinx.coroutines.flow.update

/**
 * Shows the subtitle bottom set in the view model StateFlow.
 */
internal fun VideoEditViewModel.showSubtitleBottomSet(newClip: YZPlayerClip) {
    _uiState.update {
        // Only the delete flag and edit clip change; selection, styling and visibility keep their
        // values.
        it.copy(
            deleteSticker = true,
            currentStickerClip = newClip,
        )
    }
}
