/*
 * Extension functions on VideoEditViewModel that add, copy, delete, select and drag mosaic clips,
 * keeping the SDK clip and the overlay fields of _uiState in step. Add and copy get a clip from
 * playManager, place it at the current play time, record an undo entry, store it as
 * currentMosaicClip and refresh the timeline. Selection and dragging change only state and the
 * clip's own geometry, with no undo entry or refresh. The mosaicOverlayCx/Cy/W/H fields mirror
 * clipPositionToZero and clipSizeToZero.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import android.graphics.PointF
import android.util.SizeF

import com.obsavel.libvideoeditorunity.YZPlayerClip
import com.obsavel.libvideoeditorunity.undo.YZForwardAndUndoTools
import com.obsavel.libvideoeditorunity.undo.YZForwardAndUndoToolsType

import kotlinx.coroutines.flow.update

import timber.log.Timber

/* ===================== MOSAIC ===================== */

/**
 * Add a mosaic clip and enter edit mode.
 *   - duration = timelineDuration − currentPlayTime, at least 0.5 and at most 3.0
 *   - clipInTrackIn = playTime, clipInTrackOut = playTime + duration
 *   - default position (0.5, 0.5), size (0.4, 0.27)
 */
fun VideoEditViewModel.addMosaicClip() {
    // Playback is toggled off if it is running, so the clip is placed at a play time that stays
    // put.
    if (_uiState.value.isPlaying) {
        togglePlay()
    }
    val clip = playManager.addMosicaClipWithFilePath("") ?: run {
        Timber.w("addMosaicClip: SDK returned null"); return
    }

    val playTime = _uiState.value.currentTimeSec
    val totalDur = playManager.timelineDuration
    // Example with a 10 s timeline: playhead 2 gives 8, capped to 3.0. Playhead 8.8 gives 1.2.
    // Playhead 9.9 gives 0.1, which is raised to 0.5, so the clip runs past the end of the
    // timeline.
    val remaining = (totalDur - playTime).coerceAtLeast(0.5f)
    val duration = if (remaining > 3.0f) 3.0f else remaining

    clip.clipInTrackIn  = playTime
    clip.clipInTrackOut = playTime + duration
    clip.clipPositionToZero = PointF(0.5f, 0.5f)
    clip.clipSizeToZero = SizeF(0.4f, 0.27f)

    YZForwardAndUndoTools.recordeEveryThingChangedWithType(
        YZForwardAndUndoToolsType.MosaicAdd, clip, playManager
    )
    // These overlay values match the defaults just set on the clip, so the overlay appears where
    // the clip is.
    _uiState.update {
        it.copy(
            showToolPanel       = true,
            currentMosaicClip   = clip,
            showMosaicOverlay    = true,
            mosaicOverlayCx     = 0.5f,
            mosaicOverlayCy     = 0.5f,
            mosaicOverlayW      = 0.4f,
            mosaicOverlayH      = 0.27f
        )
    }
    refreshTimeline()
}

/** Copy current mosaic clip to the current play time. */
fun VideoEditViewModel.copyMosaicClip() {
    val source = _uiState.value.currentMosaicClip ?: return
    val copied = playManager.copyClipWith(source) ?: run {
        Timber.w("copyMosaicClip: SDK returned null"); return
    }
    val playTime = _uiState.value.currentTimeSec

    // The copy keeps the source length unless less time remains. For example, a 2 s source with
    // the playhead at 9 of 10 s gives a duration of 1. The result is never below 0.5.
    var duration = source.clipInTrackOut - source.clipInTrackIn
    val remaining = playManager.timelineDuration - playTime
    if (remaining <= duration) duration = remaining.coerceAtLeast(0.5f)

    copied.clipInTrackIn  = playTime
    copied.clipInTrackOut = playTime + duration

    val sourceClips = getSectionSourceClips(source)
    // The copy goes into whichever section findAvailableSectionIn picks for this time span, at row
    // 0.
    val sectionIdx  = findAvailableSectionIn(sourceClips, playTime, duration)
    copied.indexPath = Pair(sectionIdx, 0)

    // Position and size come from the current overlay state, not from the source clip.
    copied.clipPositionToZero = PointF(
        _uiState.value.mosaicOverlayCx,
        _uiState.value.mosaicOverlayCy
    )
    copied.clipSizeToZero = SizeF(
        _uiState.value.mosaicOverlayW,
        _uiState.value.mosaicOverlayH
    )

    YZForwardAndUndoTools.recordeEveryThingChangedWithType(
        YZForwardAndUndoToolsType.MosaicCopy, copied, playManager
    )
    _uiState.update {
        it.copy(
            showToolPanel         = true,
            currentMosaicClip     = copied
        )
    }
    refreshTimeline()
}

/** Delete current mosaic clip. */
fun VideoEditViewModel.deleteMosaicClip() {
    val clip = _uiState.value.currentMosaicClip ?: return
    // The undo entry is recorded while the clip is still in the timeline, before removeClip.
    YZForwardAndUndoTools.recordeEveryThingChangedWithType(
        YZForwardAndUndoToolsType.MosaicDelete, clip, playManager
    )
    playManager.removeClip(clip)
    _uiState.update {
        it.copy(
            currentMosaicClip     = null,
            showMosaicOverlay      = false
        )
    }
    refreshTimeline()
}

/** Select a mosaic clip from the timeline and enter edit mode. */
fun VideoEditViewModel.selectMosaicClipFromTimeline(clip: YZPlayerClip) {
    // If either getter throws, the value falls back to the same defaults that addMosaicClip uses.
    val pos = try { clip.clipPositionToZero } catch (_: Exception) { null }
    val size = try { clip.clipSizeToZero } catch (_: Exception) { null }
    _uiState.update {
        it.copy(
            activeTool = VideoEditTool.MOSAIC,
            showToolPanel       = true,
            currentMosaicClip   = clip,
            showMosaicOverlay    = true,
            mosaicOverlayCx     = pos?.x ?: 0.5f,
            mosaicOverlayCy     = pos?.y ?: 0.5f,
            mosaicOverlayW      = size?.width ?: 0.4f,
            mosaicOverlayH      = size?.height ?: 0.27f,
            selectedClip = null
        )
    }
}

/** Update mosaic overlay rect position/size while dragging. */
fun VideoEditViewModel.updateMosaicOverlayRect(cx: Float, cy: Float, w: Float, h: Float) {
    _uiState.update { it.copy(mosaicOverlayCx = cx, mosaicOverlayCy = cy, mosaicOverlayW = w, mosaicOverlayH = h) }
    // The live clip is changed directly on each drag, without an undo entry or a timeline refresh.
    _uiState.value.currentMosaicClip?.let { clip ->
        clip.clipPositionToZero = PointF(cx, cy)
        clip.clipSizeToZero = SizeF(w, h)
    }
}
