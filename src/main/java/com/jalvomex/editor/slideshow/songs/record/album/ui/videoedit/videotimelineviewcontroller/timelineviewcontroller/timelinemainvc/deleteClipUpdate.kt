package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import com.obsavel.libvideoeditorunity.YZPlayerClip
import kotlinx.coroutines.flow.update

/**
 * Publishes the newly selected clip and the remaining clip list to the ui state.
 */
suspend fun VideoEditViewModel.deleteClipUpdate(newSelected: YZPlayerClip? , newList: List<YZPlayerClip>) {
    _uiState.update {
        // A null newSelected clears cuttingClip; the selection and the list are swapped together
        // atomically.
        it.copy(
            selectedClip =newSelected,
            clipList =newList,
        )
    }
}
