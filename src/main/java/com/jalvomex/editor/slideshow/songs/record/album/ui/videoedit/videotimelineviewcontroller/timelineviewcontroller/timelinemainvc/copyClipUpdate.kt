package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import com.obsavel.libvideoeditorunity.YZPlayerClip
import kotlinx.coroutines.flow.update

/**
 * Publishes the copied clip and the new clip list to the ui state.
 */
suspend fun VideoEditViewModel.copyClipUpdate(newClip: YZPlayerClip?, newList: List<YZPlayerClip>) {
    _uiState.update {
        // Both fields change in one atomic update, so collectors never see the new clip with the
        // old list.
        it.copy(
            selectedClip =newClip,
            clipList =newList,
        )
    }
}
