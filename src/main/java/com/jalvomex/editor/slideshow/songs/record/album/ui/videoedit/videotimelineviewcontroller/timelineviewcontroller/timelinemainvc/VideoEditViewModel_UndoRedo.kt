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
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.bottomsetview.EditTextAlignmentType
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.bottomsetview.EditTextScrollDirection
import com.obsavel.libvideoeditorunity.YZPlayerClipSubTitleTextAliginType
import kotlin.math.abs
import kotlinx.coroutines.flow.update

// Helpers that record clip-speed changes for undo and run the undo and redo
// actions on the video edit view model, together with their debug logging.

fun VideoEditViewModel.recordClipSpeedUndoIfAttached(
    clip: YZPlayerClip,
    modelConfigurator: ((YZForwardAndUndoToolsModel) -> Unit)? = null
) {
    // Only clips that are still part of the timeline get an undo record.
    val skeletonAttached = when (clip.mediaType) {
        // Overlay media types count as attached only when they are in overlayVideoArray. A video
        // or image overlay that sits only on the main track is not recorded.
        YZPlayerClipMediaType.VideoOverlay, YZPlayerClipMediaType.ImageOverlay ->
            playManager.overlayVideoArray.contains(clip)
        // Main-track video and photo clips are checked only against mainTrackVideoArray. Any other
        // media type passes if either array holds it.
        YZPlayerClipMediaType.Video, YZPlayerClipMediaType.Photo ->
            playManager.mainTrackVideoArray.contains(clip)
        else ->
            playManager.mainTrackVideoArray.contains(clip) || playManager.overlayVideoArray.contains(clip)
    }
    if (!skeletonAttached) {
        // Skipping here leaves the undo stack without an entry for this speed change, so a later
        // undo steps back past it.
        Timber.tag("VideoEdit").w("skip ClipSpeed undo: clip is not attached to timeline")
        return
    }
    // The optional modelConfigurator is passed through unchanged, and null is allowed, so callers
    // can adjust the record model the tools build for ClipSpeed.
    YZForwardAndUndoTools.recordeEveryThingChangedWithType(
        YZForwardAndUndoToolsType.ClipSpeed,
        clip,
        playManager,
        modelConfigurator
    )
}

/**
 * Launches on sdkDispatcher. While playing, it pauses the engine and runs resetUiStateForUndo on
 * the main dispatcher. withContext suspends, so that reset finishes before
 * undoToRecordeWithCurrentTimeline is called. When nothing is playing, both steps are skipped.
 */
fun VideoEditViewModel.undo() {
    viewModelScope.launch(sdkDispatcher) {
        if (_uiState.value.isPlaying) {
            playManager.playerManagerPause()
            withContext(Dispatchers.Main) {
                resetUiStateForUndo(this@undo)
            }
        }
        // [UNDO-DBG] log skeleton state before undo
        run {
            Timber.tag("VideoEdit").d(
                "[UNDO-DBG] calling undoToRecorde: overlayCount=${playManager.overlayVideoArray?.size} videoCount=${playManager.videoArray?.size}"
            )
        }
        // The callback hands over the applied record model, which may be null; it is read with ?.
        // below. The refresh is launched as a separate coroutine on sdkDispatcher rather than run
        // inside the callback.
        YZForwardAndUndoTools.undoToRecordeWithCurrentTimeline(playManager) {
            // [UNDO-DBG] log skeleton after undo: overlay clips with hash, type and trackIn, main track clips with hash and type
            run {
                // A null array logs "empty", while an empty array joins to an empty string. Clips
                // are identified by hashCode only for matching log lines.
                val overlayDbg = playManager.overlayVideoArray?.mapIndexed { i, v -> "overlay[$i] hash=${v.hashCode()} type=${v.mediaType} trackIn=${v.clipInTrackIn}" }?.joinToString(" | ") ?: "empty"
                val videoDbg   = playManager.videoArray?.mapIndexed { i, v -> "video[$i] hash=${v.hashCode()} type=${v.mediaType}" }?.joinToString(" | ") ?: "empty"
                Timber.tag("VideoEdit").d(
                    "[UNDO-DBG] callback received: type=${it?.toolsType} recordeMediaObj=${it?.recordeMediaObj} deleteMediaObj=${it?.deleteMediaObj} overlayAfter=${playManager.overlayVideoArray?.size} videoAfter=${playManager.videoArray?.size}"
                )
                Timber.tag("VideoEdit").d("[UNDO-DBG] overlay: $overlayDbg")
                Timber.tag("VideoEdit").d("[UNDO-DBG] video: $videoDbg")
            }
            viewModelScope.launch(sdkDispatcher) {
                refreshTimelineAfterUndo(this@undo, it)
            }
        }
    }
}

/**
 * Mirrors undo: pause and UI reset first, then the forward step. The refresh after redo is
 * launched on sdkDispatcher from the callback, with no debug dumps.
 */
fun VideoEditViewModel.redo() {
    viewModelScope.launch(sdkDispatcher) {
        if (_uiState.value.isPlaying) {
            playManager.playerManagerPause()
            withContext(Dispatchers.Main) {
                resetUiStateForRedo(this@redo)
            }
        }
        YZForwardAndUndoTools.forwardToRecordeWithCurrentTimeline(playManager) {
            viewModelScope.launch(sdkDispatcher) {
                refreshTimelineAfterRedo(this@redo, it)
            }
        }
    }
}

/**
 * After the engine has applied an undo ([isUndo]) or redo record, returns the time (seconds) the
 * preview shows: the start of the clip the record changed, or null to keep the playhead.
 */
internal fun applyUndoRedoAction(
    viewModel: VideoEditViewModel,
    undoRedoModel: YZForwardAndUndoToolsModel?,
    isUndo: Boolean,
): Float? {
    // Returns null when there is no model, or when the recorded object is not a YZPlayerClip. In
    // both cases the caller keeps the current playhead.
    val clip = undoRedoModel?.recordeMediaObj as? YZPlayerClip ?: return null
    // Only videoArray is searched, so a record about an overlay or audio clip also keeps the
    // playhead. For example, a main-track clip with clipInTrackIn 4.5 yields 4.5.
    val onTimeline = viewModel.playManager.videoArray.contains(clip)
    Timber.tag("VideoEdit").d("[UndoRedo] isUndo=$isUndo type=${undoRedoModel.toolsType} clipOnMainTrack=$onTimeline")
    return if (onTimeline) clip.clipInTrackIn else null
}

// Restores the timeline and panel state after an undo or redo.
internal suspend fun VideoEditViewModel.applyTimelineStateAfterUndoRedo(seekOverrideSec: Float? = null) {
    Timber.tag("VideoEdit").d("[UndoRedo] applyState: overlayCount=${playManager.overlayVideoArray?.size} videoCount=${playManager.videoArray?.size}")
    // Engine playback is paused here, but isPlaying in the UI state is only set to false in the
    // update at the end.
    if (_uiState.value.isPlaying) playManager.playerManagerPause()

    // Copies the engine's array, so the rest of this function works on a fixed list; a null array
    // becomes an empty list.
    val clips = playManager.videoArray?.toList().orEmpty()
    val totalDur = playManager.timelineDuration
    val musicRows = buildMusicRows()
    val stickerTracks = buildStickerTracks()

    // A transition belongs to the clip whose clipUUID equals its preUUID, keyed by that clip's
    // index. For clips A, B, C with one transition whose preUUID is B's UUID, the set is {1} and
    // the map is {1: duration}. If several transitions match a clip, the first wins. The linked
    // set keeps ascending index order.
    val restoredTransitionIndexes = linkedSetOf<Int>()
    val restoredTransitionDurations = mutableMapOf<Int, Float>()
    playManager.transitionArray?.let { transitions ->
        clips.forEachIndexed { idx, clip ->
            val t = transitions.firstOrNull { it.preUUID == clip.clipUUID }
            if (t != null) {
                restoredTransitionIndexes.add(idx)
                restoredTransitionDurations[idx] = t.duration
            }
        }
    }
    Timber.tag("VideoEdit").d("[UndoRedo] applyState: transitions restored count=${restoredTransitionIndexes.size} indices=$restoredTransitionIndexes")

    run {
        val clipLines = clips.mapIndexed { i, c ->
            "  clip[$i] hashCode=${c.hashCode()} trackIn=${c.clipInTrackIn} trackOut=${c.clipInTrackOut} dur=${c.clipInTrackOut - c.clipInTrackIn}"
        }.joinToString("\n")
        Timber.tag("VideoEdit").d("[SPLIT-DBG] applyState: clipCount=${clips.size} totalDur=${totalDur} uiStatePrevDur=${_uiState.value.totalDurationSec}\n$clipLines")
        // Sums each clip's track span. Clips spanning 0–3 and 3–7.5 give 7.5; with totalDur 7.5 no
        // warning is logged. A gap over 0.1 s is only logged and changes nothing.
        val sumTrackDur = clips.sumOf { (it.clipInTrackOut - it.clipInTrackIn).toDouble() }.toFloat()
        if (clips.isNotEmpty() && abs(totalDur - sumTrackDur) > 0.1f) {
            Timber.tag("VideoEdit").w("[SPLIT-DBG] MISMATCH! totalDur=${totalDur} vs sum(trackOut-trackIn)=${sumTrackDur} (diff=${abs(totalDur - sumTrackDur)})")
        }
    }

    Timber.tag("VideoEdit").d("[UndoRedo] applyState: stickerTracks.size=${stickerTracks.size}")

    // The override from applyUndoRedoAction wins; otherwise the previous playhead is reused. It is
    // clamped to the new length: with totalDur 10 and a current time of 12, the seek goes to 10,
    // and an empty timeline of length 0 seeks to 0.
    val desiredSeek = seekOverrideSec ?: _uiState.value.currentTimeSec
    val playSec = desiredSeek.coerceIn(0f, totalDur)
    playManager.playerSeek(playSec)

    // Read before the state update, so the membership checks below test the selection made before
    // the undo or redo.
    val oldSelect = _uiState.value.selectedClip

    // Music, dub and sound clips are combined, with null arrays treated as empty, so an audio
    // selection can also survive.
    val anyClipAll = (playManager.musicArray.orEmpty() + playManager.dubArray.orEmpty() + playManager.soundArray.orEmpty())
    // Panel values are taken from the selected clip only if it is still part of the timeline.
    val stillExists = oldSelect != null && (
        (playManager.videoArray?.contains(oldSelect) == true) ||
        (anyClipAll.contains(oldSelect))
    )

    // The sticker or subtitle selection survives only if one of the five engine arrays still holds
    // that exact object. Otherwise it becomes null, and the sticker panel values below stay
    // unchanged.
    val newStickerClip = _uiState.value.currentStickerClip
        ?.takeIf { stateSticker ->
            val stillPresent = playManager.stickerArray?.contains(stateSticker) == true ||
                playManager.subTitleArray?.contains(stateSticker) == true ||
                playManager.fxSubTitleArray?.contains(stateSticker) == true ||
                playManager.dynSubTitleArray?.contains(stateSticker) == true ||
                playManager.drawingStickerArray?.contains(stateSticker) == true
            Timber.tag("VideoEdit").d(
                "[FX-DBG] currentStickerClip check: stickerClip=$stateSticker " +
                "hash=${stateSticker.hashCode()} mediaType=${stateSticker.mediaType} " +
                "isStillPresent=$stillPresent " +
                "inStickerArray=${playManager.stickerArray?.contains(stateSticker)} " +
                "inSubTitleArray=${playManager.subTitleArray?.contains(stateSticker)} " +
                "inFxSubTitleArray=${playManager.fxSubTitleArray?.contains(stateSticker)} " +
                "subTitleArray=${playManager.subTitleArray?.map { it.hashCode() }} " +
                "fxSubTitleArray=${playManager.fxSubTitleArray?.map { it.hashCode() }}"
            )
            stillPresent
        }

    // Each sticker property is read in try/catch with a fixed fallback if the getter throws. The
    // result is null only when there is no surviving sticker, and the update then keeps the
    // previous state value.
    val stickerClipMotionSpeed = newStickerClip?.let {
        try {
            it.motion_speed
        } catch (_: Exception) {
            0.5f
        }
    }

    val stickerClipTextShadow = newStickerClip?.let {
        try {
            it.textShadow
        } catch (_: Exception) {
            false
        }
    }

    val stickerClipTextDirection = newStickerClip?.let {
        try {
            // Maps the engine's direction codes 0 to 3 onto the panel's four scroll directions.
            // Any other code falls back to RTL, as does a failed read.
            when (it.motion_director) {
                0 -> EditTextScrollDirection.RTL
                1 -> EditTextScrollDirection.LTR
                2 -> EditTextScrollDirection.DTU
                3 -> EditTextScrollDirection.UTD
                else -> EditTextScrollDirection.RTL
            }
        } catch (_: Exception) {
            EditTextScrollDirection.RTL
        }
    }

    val stickerClipTextBold = newStickerClip?.let {
        try {
            it.textBold
        } catch (_: Exception) {
            false
        }
    }

    val stickerClipTextItalic = newStickerClip?.let {
        try {
            it.textItalic
        } catch (_: Exception) {
            false
        }
    }

    val stickerClipTextAlignment = newStickerClip?.let {
        try {
            // Only Left and Right map directly; every other alignment type, and a failed read,
            // shows as CENTER.
            when (it.textAliginType) {
                YZPlayerClipSubTitleTextAliginType.Left -> EditTextAlignmentType.LEFT
                YZPlayerClipSubTitleTextAliginType.Right -> EditTextAlignmentType.RIGHT
                else -> EditTextAlignmentType.CENTER
            }
        } catch (_: Exception) {
            EditTextAlignmentType.CENTER
        }
    }

    val stickerClipTextAlpha = newStickerClip?.let {
        try {
            it.clipAlpha
        } catch (_: Exception) {
            1f
        }
    }

    val stickerClipTextColor = newStickerClip?.let {
        try {
            it.textColor
        } catch (_: Exception) {
            0xFFFFFFFF.toInt()
        }
    }

    // Holds the selected clip's panel values, so they are read off the engine clip before the
    // switch to the main dispatcher.
    data class ClipPanelSnapshot(
        val speed: Float,
        val volume: Float,
        val trimIn: Float,
        val trimOut: Float,
        val fadeIn: Boolean,
        val fadeOut: Boolean,
    )
    // Built only when the selection is still on the timeline. The fade flags are read defensively,
    // while speed, volume and trim are read directly.
    val clipSnapshot = if (stillExists && oldSelect != null) {
        ClipPanelSnapshot(
            speed = oldSelect.speed,
            volume = oldSelect.volume,
            trimIn = oldSelect.clipTrimin,
            trimOut = oldSelect.clipTrimout,
            fadeIn = try { oldSelect.audioFadein } catch (_: Exception) { false },
            fadeOut = try { oldSelect.audioFadeout } catch (_: Exception) { false },
        )
    } else null

    // The UI state is written on the main dispatcher. update recomputes from the latest state s if
    // another writer changes it concurrently.
    withContext(Dispatchers.Main) {
        _uiState.update { s ->
            val currentOverlay = s.currentOverlayClip
                ?.takeIf { playManager.overlayVideoArray?.contains(it) == true }
            val totalDurationText = formatTime(totalDur)
            // Replaces the clip, music, sticker and transition data wholesale and clears
            // transition and effect selection. Sticker and panel fields fall back to the previous
            // state whenever nothing was read for them. The subtitle panel is only copied when a
            // sticker is still selected.
            s.copy(
                isPlaying = false,
                clipList = clips,
                musicRows = musicRows,
                stickerTracks = stickerTracks,
                currentTransitionPath = null,
                transitionIndexSet = restoredTransitionIndexes,
                transitionDurationMap = restoredTransitionDurations,
                totalDurationSec = totalDur,
                totalTimeStr = totalDurationText,
                selectedEffect = null,
                isEffectSelected = false,
                currentOverlayClip = currentOverlay,
                // A selection the undo/redo took off the timeline (e.g. a split's first half) is dropped.
                selectedClip = oldSelect?.takeIf { stillExists },
                currentStickerClip = newStickerClip,
                stickerClipMotionSpeed = stickerClipMotionSpeed ?: s.stickerClipMotionSpeed,
                stickerClipTextAlpha = stickerClipTextAlpha ?: s.stickerClipTextAlpha,
                stickerClipTextColor = stickerClipTextColor ?: s.stickerClipTextColor,
                subtitleBottomSetState = if (newStickerClip != null) s.subtitleBottomSetState.copy(
                    textShadow = stickerClipTextShadow ?: s.subtitleBottomSetState.textShadow,
                    textDirection = stickerClipTextDirection ?: s.subtitleBottomSetState.textDirection,
                    textBold = stickerClipTextBold ?: s.subtitleBottomSetState.textBold,
                    textItalic = stickerClipTextItalic ?: s.subtitleBottomSetState.textItalic,
                    textAlignment = stickerClipTextAlignment ?: s.subtitleBottomSetState.textAlignment,
                ) else s.subtitleBottomSetState,
                panelSpeed = clipSnapshot?.speed ?: s.panelSpeed,
                panelVolume = clipSnapshot?.volume ?: s.panelVolume,
                panelTrimIn = clipSnapshot?.trimIn ?: s.panelTrimIn,
                panelTrimOut = clipSnapshot?.trimOut ?: s.panelTrimOut,
                panelFadeIn = clipSnapshot?.fadeIn ?: s.panelFadeIn,
                panelFadeOut = clipSnapshot?.fadeOut ?: s.panelFadeOut,
            )
        }
    }
}
