/*
 * Sets the overlay mask type and border visibility in the UI state, then seeds the mask border
 * from the clip when the border is shown.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import com.obsavel.libvideoeditorunity.YZPlayerClip
import kotlinx.coroutines.flow.update

// 设置遮罩类型
internal fun VideoEditViewModel.applyOverlayMaskType(maskTypeValue: Int, showBorder: Boolean, clip: YZPlayerClip) {

    _uiState.update {
        it.copy(
            overlayMaskTypeValue = maskTypeValue,
            showCustomMaskBorder = showBorder,

        )
    }
    // This runs only after the state update has stored the new flag.
    if (showBorder){
        initMaskBorderFromClip(clip)
    }
}
