package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import com.obsavel.libvideoeditorunity.YZPlayerClip
import kotlinx.coroutines.flow.update

/**
 * rect must hold at least four values in order: offset X, offset Y, scale, scale X. Index 1 with
 * isLocalWatermark false marks the image watermark.
 */
internal fun updateImageWatermarkState(host: VideoEditViewModel, clip: YZPlayerClip, rect: FloatArray) {
    host._uiState.update {
        it.copy(
            selectedLocalWatermarkIndex = 1,
            imageWatermarkAlpha = clip.clipAlpha,
            isLocalWatermark = false,
            offsetX = rect[0],
            offsetY = rect[1],
            scaleImage = rect[2],
            scaleXImage = rect[3],
            imageWatermarkRotation = clip.clipRotate,
        )
    }
}
