/*
 * Publishes the given clip list into the view model's UI state; all other state fields keep their
 * current values.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import com.obsavel.libvideoeditorunity.YZPlayerClip
import kotlinx.coroutines.flow.update

internal fun VideoEditViewModel.setUiClipListAfterAddBlankClip(newList: List<YZPlayerClip>) {
    _uiState.update { it.copy(clipList = newList) }
}
