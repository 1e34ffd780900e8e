package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import androidx.lifecycle.viewModelScope
import com.obsavel.libvideoeditorunity.YZPlayerClip
import com.obsavel.libvideoeditorunity.YZPlayerClipMediaType
import com.obsavel.libvideoeditorunity.undo.YZForwardAndUndoTools
import com.obsavel.libvideoeditorunity.undo.YZForwardAndUndoToolsModel
import com.obsavel.libvideoeditorunity.undo.YZForwardAndUndoToolsType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

// Helpers that record clip-speed changes for undo and run the undo and redo
// actions on the video edit view model, together with their debug logging.

fun VideoEditViewModel.recordClipSpeedUndoIfAttached(
    clip: YZPlayerClip,
    modelConfigurator: ((YZForwardAndUndoToolsModel) -> Unit)? = null
) {
    // Only clips that are still part of the timeline get an undo record.
    val skeletonAttached = when (clip.mediaType) {
        // Overlay media types count as attached only in the overlay array, and main-track types
        // only in the main track array; other types may sit in either.
        YZPlayerClipMediaType.VideoOverlay, YZPlayerClipMediaType.ImageOverlay ->
            playManager.overlayVideoArray.contains(clip)
        YZPlayerClipMediaType.Video, YZPlayerClipMediaType.Photo ->
            playManager.mainTrackVideoArray.contains(clip)
        else ->
            playManager.mainTrackVideoArray.contains(clip) || playManager.overlayVideoArray.contains(clip)
    }
    // A clip in neither array gets no ClipSpeed record.
    if (!skeletonAttached) {
        Timber.tag("VideoEdit").w("skip ClipSpeed undo: clip is not attached to timeline")
        return
    }
    YZForwardAndUndoTools.recordeEveryThingChangedWithType(
        YZForwardAndUndoToolsType.ClipSpeed,
        clip,
        playManager,
        modelConfigurator
    )
}

fun VideoEditViewModel.undo() {
    viewModelScope.launch(sdkDispatcher) {
        // Playback is paused and the main-thread hook finishes before the undo is applied; when
        // nothing is playing, both are skipped.
        if (_uiState.value.isPlaying) {
            playManager.playerManagerPause()
            withContext(Dispatchers.Main) {
                undoOnMainThread(this@undo)
            }
        }
        // [UNDO-DBG] log skeleton state before undo
        run {
            Timber.tag("VideoEdit").d(
                "[UNDO-DBG] calling undoToRecorde: overlayCount=${playManager.overlayVideoArray?.size} videoCount=${playManager.videoArray?.size}"
            )
        }
        YZForwardAndUndoTools.undoToRecordeWithCurrentTimeline(playManager) {
            // [UNDO-DBG] log skeleton after undo: overlay clips with hash, type and trackIn, main track clips with hash and type
            run {
                // A null array logs "empty", but an empty array logs an empty string.
                val overlayDbg = playManager.overlayVideoArray?.mapIndexed { i, v -> "overlay[$i] hash=${v.hashCode()} type=${v.mediaType} trackIn=${v.clipInTrackIn}" }?.joinToString(" | ") ?: "empty"
                val videoDbg   = playManager.videoArray?.mapIndexed { i, v -> "video[$i] hash=${v.hashCode()} type=${v.mediaType}" }?.joinToString(" | ") ?: "empty"
                // The record passed to the callback may be null, so every field is read through a
                // safe call.
                Timber.tag("VideoEdit").d(
                    "[UNDO-DBG] callback received: type=${it?.toolsType} recordeMediaObj=${it?.recordeMediaObj} deleteMediaObj=${it?.deleteMediaObj} overlayAfter=${playManager.overlayVideoArray?.size} videoAfter=${playManager.videoArray?.size}"
                )
                Timber.tag("VideoEdit").d("[UNDO-DBG] overlay: $overlayDbg")
                Timber.tag("VideoEdit").d("[UNDO-DBG] video: $videoDbg")
            }
            // The callback's thread is not fixed here, so the follow-up is relaunched on
            // sdkDispatcher whatever thread the callback arrives on.
            viewModelScope.launch(sdkDispatcher) {
                afterUndoRecorded(this@undo, it)
            }
        }
    }
}

fun VideoEditViewModel.redo() {
    viewModelScope.launch(sdkDispatcher) {
        if (_uiState.value.isPlaying) {
            playManager.playerManagerPause()
            withContext(Dispatchers.Main) {
                redoOnMainThread(this@redo)
            }
        }
        // Redo follows the same pause-then-apply order as undo, without the debug logging.
        YZForwardAndUndoTools.forwardToRecordeWithCurrentTimeline(playManager) {
            viewModelScope.launch(sdkDispatcher) {
                afterRedoRecorded(this@redo, it)
            }
        }
    }
}
