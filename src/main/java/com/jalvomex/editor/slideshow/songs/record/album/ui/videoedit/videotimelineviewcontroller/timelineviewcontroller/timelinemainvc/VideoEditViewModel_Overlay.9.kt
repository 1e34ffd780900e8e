package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import android.graphics.PointF
import android.util.SizeF
import kotlinx.coroutines.flow.update
import timber.log.Timber

fun VideoEditViewModel.updateMaskBorderTransform(
    cx: Float, cy: Float, scale: Float, rotation: Float
) {
    val clip = _uiState.value.currentOverlayClip ?: return
    // Snapshot taken before the update below, so the type 2 branch reapplies the previous
    // maskBorderScale and the new scale reaches only the state.
    val curSt = _uiState.value

    _uiState.update { it.copy(
        maskBorderCenterX = cx,
        maskBorderCenterY = cy,
        maskBorderScale = scale,
        maskBorderRotation = rotation
    ) }

    try {
        clip.setOverlayMaskCenter(PointF(cx, cy))
        // Mask type 2 keeps its stored rectangle size and scale
        if (curSt.overlayMaskTypeValue == 2) {
            val rectW = curSt.maskBorderRectW
            val rectH = curSt.maskBorderRectH
            clip.setOverlayMaskScale(curSt.maskBorderScale)
            clip.setOverlayMaskRectSize(SizeF(rectW, rectH))
        } else {
            clip.setOverlayMaskScale(scale)
            // Other mask types get a square size equal to the scale, e.g. 0.5 gives 0.5 x 0.5.
            clip.setOverlayMaskRectSize(SizeF(scale, scale))
        }
        // Mask type 0 is not rotated
        if (curSt.overlayMaskTypeValue != 0) {
            clip.setOverlayMaskRotation(rotation)
        }
    } catch (e: Exception) {
        Timber.tag("VideoEdit").e(e, "updateMaskBorderTransform error")
    }
}

fun VideoEditViewModel.updateMaskBorderRectSize(w: Float, h: Float) {
    val clip = _uiState.value.currentOverlayClip ?: return
    // Scale is set to the width, so later type 2 transforms reapply w.
    _uiState.update { it.copy(maskBorderScale = w, maskBorderRectW = w, maskBorderRectH = h) }
    try {
        clip.setOverlayMaskRectSize(SizeF(w, h))
        clip.setOverlayMaskScale(w)
    } catch (e: Exception) {
        Timber.tag("VideoEdit").e(e, "updateMaskBorderRectSize error")
    }
}

fun VideoEditViewModel.updateMaskBorderGradient(value: Float) {
    val clip = _uiState.value.currentOverlayClip ?: return
    // Out-of-range input is clamped, e.g. 1.4 becomes 1.
    val clamped = value.coerceIn(0f, 1f)
    _uiState.update { it.copy(maskBorderGradient = clamped) }
    try {
        clip.setOverlayMaskGradient(clamped)
    } catch (e: Exception) {
        Timber.tag("VideoEdit").e(e, "updateMaskBorderGradient error")
    }
}

fun VideoEditViewModel.onMaskGestureStart() {
    pauseIfPlaying()
    customMaskRecordeForwardAndUndoAction()
}
