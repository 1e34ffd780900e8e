/*
 * Applies a copied overlay clip to the view model by replacing its UI state in one step.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import com.obsavel.libvideoeditorunity.YZPlayerClip
import kotlinx.coroutines.flow.update

// 应用复制后的叠加片段
internal fun VideoEditViewModel.applyCopiedOverlayClip(newClip: YZPlayerClip) {
    // The update lambda runs atomically and is retried if another writer changes the state
    // meanwhile.
    _uiState.update {
        it.copy()
    }
}
