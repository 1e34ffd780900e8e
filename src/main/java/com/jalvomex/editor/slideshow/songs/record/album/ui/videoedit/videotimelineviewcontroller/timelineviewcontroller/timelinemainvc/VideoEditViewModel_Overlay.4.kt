package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import androidx.lifecycle.viewModelScope
import com.obsavel.libvideoeditorunity.YZPlayerClipStickerBlendType
import com.obsavel.libvideoeditorunity.YZPlayerClipStickerMaskType
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import timber.log.Timber

// ── Overlay Transform panel ───────────────────────────────────────────────────

fun VideoEditViewModel.resetOverlayTransform() {
    val clip = _uiState.value.currentOverlayClip ?: return
    viewModelScope.launch(sdkDispatcher) {
        try {
            // The clip's start time is read once, used both to apply the transform to the timeline
            // and as the seek target.
            val ts = clip.displayRect.timeRange.start
            clip.clipOffsetX = 0.0f;  clip.clipOffsetY = 0.0f
            clip.scaleRatio  = 1.0f
            clip.angle       = 0.0f;  clip.flipH = false;  clip.flipV = false
            clip.clipCropLeft = 0.0f; clip.clipCropTop = 0.0f
            clip.clipCropRight = 0.0f; clip.clipCropBottom = 0.0f
            clip.clipAlpha = 1.0f
            clip.overlaySpeed = 1.0f
            clip.speedRatio = 1.0f

            // Only animations already on the clip are re-applied with the default. Each has its
            // own try so an animation failure does not stop the reset.
            if (clip.enterAnimType != null) {
                try { clip.addEnterOverlayAnim(0, OVERLAY_ANIM_DEFAULT) } catch (e: Exception) { Timber.tag("VideoEdit").w(e, "resetOverlayTransform addEnterOverlayAnim error") }
            }
            if (clip.exitAnimType != null) {
                try { clip.addExitOverlayAnim(0, OVERLAY_ANIM_DEFAULT) } catch (e: Exception) { Timber.tag("VideoEdit").w(e, "resetOverlayTransform addExitOverlayAnim error") }
            }

            // Order matters: the timeline gets the new transform first, then the pipeline is
            // ensured without resuming playback, then the seek redraws the frame at the clip
            // start.
            clip.applyOverlayTransformToTimeline(timelineView, ts)
            engine.ensureTaskPipeline(resumePlayback = false)
            engine.seekTo(ts)
            _uiState.update { it.copy(
                overlayTransformTargetClip   = clip,
                overlayTransformOrigOffsetX  = 0.0f,  overlayTransformOrigOffsetY = 0.0f,
                overlayTransformOrigScale    = 1.0f,  overlayTransformOrigAngle   = 0.0f,
                overlayTransformOrigFlipH    = false,  overlayTransformOrigFlipV  = false,
                overlayTransformOrigAlpha    = 1f,
                overlayTransformOrigSpeed    = 1f,
                overlayTransformTempClip     = null,
                overlayTransformOldTimeRange = null
            ) }
        } catch (e: Exception) {
            Timber.tag("VideoEdit").e(e, "resetOverlayTransform error")
            // The panel state is reset the same way on failure, so its saved originals read as
            // defaults even if the clip was only partly reset.
            _uiState.update { it.copy(
                overlayTransformTargetClip   = clip,
                overlayTransformOrigOffsetX  = 0.0f,  overlayTransformOrigOffsetY = 0.0f,
                overlayTransformOrigScale    = 1.0f,  overlayTransformOrigAngle   = 0.0f,
                overlayTransformOrigFlipH    = false,  overlayTransformOrigFlipV  = false,
                overlayTransformOrigAlpha    = 1f,
                overlayTransformOrigSpeed    = 1f,
                overlayTransformTempClip     = null,
                overlayTransformOldTimeRange = null
            ) }
        }
    }
}

/**
 * Clears only the transform bookkeeping. Changes already applied to the clip stay.
 */
fun VideoEditViewModel.confirmOverlayTransform() {
    _uiState.update { it.copy(
        overlayTransformTargetClip   = null,
        overlayTransformTempClip     = null,
        overlayTransformOldTimeRange = null,
        overlayTransformComplete     = false,
        overlayTransformError        = false
    ) }
}

fun VideoEditViewModel.cancelOverlayBlendPanel() {
    val clip = _uiState.value.currentOverlayClip
    if (clip != null) {
        viewModelScope.launch(sdkDispatcher) {
            try {
                // An out-of-range saved ordinal falls back to Normal. The restore runs on
                // sdkDispatcher, while the UI state below is updated at once without waiting for
                // it.
                clip.overlayBlendType = YZPlayerClipStickerBlendType.values().getOrNull(savedBlendTypeOrdinal)
                    ?: YZPlayerClipStickerBlendType.Normal
                clip.clipAlpha = savedBlendAlpha
            } catch (e: Exception) {
                Timber.tag("VideoEdit").e(e, "cancelOverlayBlendPanel restore error")
            }
        }
    }
    _uiState.update { it.copy(
        overlayBlendPanelVisible = false,
        currentOverlayBlendType  = savedBlendTypeOrdinal,
        currentOverlayBlendAlpha = savedBlendAlpha
    ) }
}

fun VideoEditViewModel.confirmOverlayMaskPanel() {
    // Mask edits are already applied to the clip live; confirming only closes the panel
    _uiState.update { it.copy(overlayMaskPanelVisible = false, overlayMaskEditing = false) }
}

fun VideoEditViewModel.cancelOverlayMaskPanel() {
    val clip = _uiState.value.currentOverlayClip
    if (clip != null) {
        viewModelScope.launch(sdkDispatcher) {
            try {
                clip.overlayMaskType = YZPlayerClipStickerMaskType.values()
                    .getOrNull(savedMaskTypeOrdinal) ?: YZPlayerClipStickerMaskType.None
                clip.overlayMaskShowType = savedMaskShowType
            } catch (e: Exception) {
                Timber.tag("VideoEdit").e(e, "cancelOverlayMaskPanel restore error")
            }
        }
    }
    _uiState.update { it.copy(
        overlayMaskPanelVisible  = false,
        currentOverlayMaskType   = savedMaskTypeOrdinal,
        currentOverlayMaskRevert = savedMaskShowType == 0,
        overlayMaskEditing       = false
    ) }
}

fun VideoEditViewModel.dismissOverlayBlendPanel() {
    // Hides the panel without restoring the saved blend values, unlike cancelOverlayBlendPanel.
    _uiState.update { it.copy(overlayBlendPanelVisible = false) }
}

fun VideoEditViewModel.dismissOverlayMaskPanel() {
    // Hides the panel without restoring the saved mask values, unlike cancelOverlayMaskPanel.
    _uiState.update { it.copy(overlayMaskPanelVisible = false) }
}

fun VideoEditViewModel.openOverlayBlendPanel() {
    val clip = _uiState.value.currentOverlayClip ?: return
    // A null blend type or a failing read counts as ordinal 0. Alpha is clamped to 0.01..1, so 0
    // reads as 0.01 and 1.4 as 1.
    val origOrdinal = try { clip.overlayBlendType?.ordinal ?: 0 } catch (_: Exception) { 0 }
    val origAlpha = try { clip.clipAlpha.coerceIn(0.01f, 1.0f) } catch (_: Exception) { 1.0f }
    // These saved values are what cancelOverlayBlendPanel restores.
    savedBlendTypeOrdinal = origOrdinal
    savedBlendAlpha      = origAlpha
    _uiState.update { it.copy(
        overlayBlendPanelVisible    = true,
        currentOverlayBlendType     = origOrdinal,
        currentOverlayBlendAlpha    = origAlpha
    ) }
}

fun VideoEditViewModel.openOverlayMaskPanel() {
    val clip = _uiState.value.currentOverlayClip ?: return
    val origOrdinal = try { clip.overlayMaskType.ordinal } catch (_: Exception) { YZPlayerClipStickerMaskType.None.ordinal }
    val origRevert  = try { clip.overlayMaskShowType != 0 } catch (_: Exception) { false }
    savedMaskTypeOrdinal = origOrdinal
    savedMaskShowType    = if (origRevert) 1 else 0
    // Mask geometry is reset to defaults on every open, not read from the clip.
    _uiState.update { it.copy(
        overlayMaskPanelVisible = true,
        currentOverlayMaskType  = origOrdinal,
        currentOverlayMaskRevert = origRevert,
        currentMaskStrokeWidth  = 0f,
        currentMaskWidthRatio   = 1.0f,
        currentMaskHeightRatio  = 1.0f,
        currentMaskCenterX      = 0f,
        currentMaskCenterY      = 0f,
        currentMaskRotation     = 0f
    ) }
}
