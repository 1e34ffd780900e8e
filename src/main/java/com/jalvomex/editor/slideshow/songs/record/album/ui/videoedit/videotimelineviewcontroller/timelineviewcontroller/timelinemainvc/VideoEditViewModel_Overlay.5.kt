package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import android.graphics.PointF
import android.util.SizeF
import androidx.lifecycle.viewModelScope
import com.obsavel.libvideoeditorunity.YZPlayerClipStickerBlendType
import com.obsavel.libvideoeditorunity.undo.YZForwardAndUndoTools
import com.obsavel.libvideoeditorunity.undo.YZForwardAndUndoToolsType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * VideoEditViewModel Overlay functions
 * Contains: overlay mask panel, overlay blend type/alpha, overlay rect updates, overlay copy
 */

fun VideoEditViewModel.openOverlayMaskPanel() {
    val clip = _uiState.value.currentOverlayClip ?: return
    var type = 0
    var showType = 1
    // If reading throws, type 0 and showType 1 are kept. A showType of 0 means the mask is
    // reversed.
    try {
        type = clip.overlayMaskType?.ordinal ?: 0
    } catch (_: Exception) {}
    try {
        showType = clip.overlayMaskShowType
    } catch (_: Exception) {}
    savedMaskTypeOrdinal = type
    savedMaskShowType = showType
    _uiState.update {
        it.copy(
            isOverlayMaskOpen = true,
            selectedOverlayMaskTypeOrdinal = type,
            isOverlayMaskReversed = showType == 0,
            isOverlayBorderShown = type != 0
        )
    }
    // Type 0 shows no border, so no border geometry is read.
    if (type != 0) {
        initMaskBorderFromClip(clip)
    }
}

fun VideoEditViewModel.selectOverlayBlendType(blendTypeValue: Int) {
    val clip = _uiState.value.currentOverlayClip ?: return
    viewModelScope.launch(sdkDispatcher) {
        try {
            // An index outside the enum falls back to Normal.
            val blendType = YZPlayerClipStickerBlendType.values().getOrNull(
                blendTypeValue
            ) ?: YZPlayerClipStickerBlendType.Normal
            // Record for undo
            YZForwardAndUndoTools.recordeEveryThingChangedWithType(
                YZForwardAndUndoToolsType.OverlayBlend,
                clip,
                playManager
            )
            clip.overlayBlendType = blendType
            _uiState.update { it.copy(selectedOverlayBlendTypeValue = blendTypeValue) }
            Timber.tag("VideoEdit").d("selectOverlayBlendType: $blendType")
        } catch (e: Exception) {
            Timber.tag("VideoEdit").e(e, "selectOverlayBlendType error")
        }
    }
}

fun VideoEditViewModel.setOverlayBlendAlpha(alpha: Float) {
    val clip = _uiState.value.currentOverlayClip ?: return
    // Alpha is kept within 0.01–1, so an input of 0 becomes 0.01.
    val clampedAlpha = alpha.coerceIn(0.01f, 1f)
    try {
        clip.clipAlpha = clampedAlpha
    } catch (_: Exception) {}
    _uiState.update { it.copy(overlayBlendAlpha = clampedAlpha) }
}

fun VideoEditViewModel.updateOverlayClipRect(
    cx: Float, cy: Float, w: Float, h: Float
) {
    _uiState.update {
        it.copy(overlayBorderCx = cx, overlayBorderCy = cy, overlayBorderW = w, overlayBorderH = h)
    }
    val clip = _uiState.value.currentOverlayClip
    // With no current clip, only the border state changes.
    if (clip != null) {
        clip.setClipPositionToZero(PointF(cx, cy))
        clip.setClipSizeToZero(SizeF(w, h))
    }
}

fun VideoEditViewModel.copyOverlayClip() {
    val clip = _uiState.value.currentOverlayClip ?: return
    viewModelScope.launch(sdkDispatcher) {
        try {
        val curTime = _uiState.value.currentTimeSec
        val dur = clip.clipInTrackOut - clip.clipInTrackIn
        val copy = playManager.copyClipWith(clip)
        if (copy != null) {
        // The copy starts at the playhead and keeps the source length. A clip at 2s–5s copied at
        // 10s spans 10s–13s.
        copy.clipInTrackIn = curTime
        copy.clipInTrackOut = curTime + dur
        val sectionList = getSectionSourceClips(clip)
        // Picks a section index whose range curTime..curTime+dur is free, so the copy doesn't
        // overlap clips already on that row.
        val availableIndex = findAvailableSectionIn(sectionList, curTime, dur)
        copy.indexPath = Pair(availableIndex, 0)
        // Record for undo
        YZForwardAndUndoTools.recordeEveryThingChangedWithType(
            YZForwardAndUndoToolsType.OverlayVideoImageCopy,
            copy,
            playManager
        ) {
            it.recordeMediaObj = copy
        }
        withContext(Dispatchers.Main) {
            // A null overlayList returns from withContext, so the state stays unchanged and
            // refreshInvalid is skipped.
            _uiState.update { state ->
                val overlays = state.overlayList
                    ?.toMutableList() ?: return@withContext
                val i = overlays.indexOf(clip)
                if (i >= 0) {
                    // The copy goes in just before the source clip. If the source is no longer in
                    // the list, the state is left as it was.
                    overlays.add(i, copy)
                    state.copy(
                        overlayList = overlays,
                                            currentOverlayClip = null,
                    currentOverlayTextClip = null,
                    currentCaptionClip = null,
                    hasOverlayChange = true,
                    isDirectConfirmEnabled = true
                    )
                } else state
            }
            refreshInvalid()
        }
        }
            // This runs even when copyClipWith returned null.
            refreshTimelineInternal()
        } catch (e: Exception) {
            Timber.tag("VideoEdit").e(e, "copyOverlayClip error")
        }
    }
}
