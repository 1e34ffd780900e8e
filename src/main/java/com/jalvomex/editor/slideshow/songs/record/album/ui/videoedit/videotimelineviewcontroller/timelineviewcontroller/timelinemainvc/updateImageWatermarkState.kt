/*
 * Copies an image watermark clip's opacity and rotation, together with a placement rect, into the
 * UI state, fixing the panel index at 1 and marking the watermark as not local.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import com.obsavel.libvideoeditorunity.YZPlayerClip
import kotlinx.coroutines.flow.update

/**
 * The rect needs at least four entries, read as centre x, centre y, width and height; a shorter
 * array throws.
 */
internal fun updateImageWatermarkState(host: VideoEditViewModel, clip: YZPlayerClip, rect: FloatArray) {
    host._uiState.update {
        it.copy(
            panelWatermarkIndex = 1,
            panelWatermarkOpacity = clip.clipAlpha,
            isLocalWatermark = false,
            panelWatermarkCx = rect[0],
            panelWatermarkCy = rect[1],
            panelWatermarkW = rect[2],
            panelWatermarkH = rect[3],
            panelWatermarkRotateDeg = clip.clipRotate,
        )
    }
}
