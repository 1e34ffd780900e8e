/*
 * Makes newClip the selected clip and raises the refresh-clip-info flag in a single state update.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import com.obsavel.libvideoeditorunity.YZPlayerClip
import kotlinx.coroutines.flow.update

internal fun VideoEditViewModel.copyStickerClipNewClip(newClip: YZPlayerClip) {
    _uiState.update {
        // Both fields change together, so observers never see the new selection without the
        // refresh request.
        it.copy(
            refreshVideoClipInfoEvent = true,
            selectedClip = newClip
        )
    }
}
