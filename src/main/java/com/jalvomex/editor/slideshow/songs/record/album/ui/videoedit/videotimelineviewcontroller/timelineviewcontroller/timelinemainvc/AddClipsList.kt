/*
 * Writes the given list as the UI state's clipList; update reruns the copy if another writer
 * changed the state meanwhile.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import com.obsavel.libvideoeditorunity.YZPlayerClip
import kotlinx.coroutines.flow.update

internal fun VideoEditViewModel.setUiClipListAfterAddClips(newList: List<YZPlayerClip>) {
    _uiState.update { it.copy(clipList = newList) }
}
