/*
 * Extension functions on VideoEditViewModel that manage picture-in-picture overlay clips: adding
 * one from a picked URI, moving a clip between the main track and the overlay layer, and editing
 * an overlay's transform, blend, mask, speed, adjustments and reverse. Each function reads its
 * target from _uiState (mostly currentOverlayClip or selectedClip), changes the YZPlayerClip
 * directly or through playManager, and writes the result back with _uiState.update. Most clip
 * edits run in viewModelScope.launch(sdkDispatcher), record a YZForwardAndUndoTools step before
 * the change, and end with refreshTimelineInternal, refreshTimeline or a playerSeek. Open-panel
 * functions snapshot the clip's values (saved* fields or original* state) so the matching cancel
 * function can write them back; confirm and dismiss functions only close the panel.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import android.content.Context
import android.graphics.PointF
import android.net.Uri
import android.util.SizeF
import androidx.lifecycle.viewModelScope
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.bottomsetview.BottomSetType
import com.obsavel.libvideoeditorunity.undo.YZForwardAndUndoTools
import com.obsavel.libvideoeditorunity.undo.YZForwardAndUndoToolsType
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber
import com.obsavel.libvideoeditorunity.YZPlayerClip
import com.obsavel.libvideoeditorunity.YZPlayerClipMediaType
import com.obsavel.libvideoeditorunity.YZPlayerClipReverseStatus
import com.jalvomex.editor.slideshow.songs.record.album.R
import com.jalvomex.editor.slideshow.songs.record.album.util.resToString
import com.obsavel.libvideoeditorunity.YZPlayerClipStickerBlendType
import com.obsavel.libvideoeditorunity.YZPlayerClipStickerMaskType
import kotlin.math.abs

// This part holds the overlay helpers of the view model: dismissing and showing
// the overlay picker, and adding an overlay clip from a picked URI.

internal fun VideoEditViewModel.dismissOverlayPicker() {
    _uiState.update {
        it.copy(showOverlayPicker = false)
    }
}

/**
 * Pausing before the picker shows clears isPlaying in the same step, so the UI state matches the
 * paused player.
 */
internal fun VideoEditViewModel.showOverlayPicker() {
    if (_uiState.value.isPlaying) {
        playManager.playerManagerPause()
        _uiState.update {
            it.copy(isPlaying = false)
        }
    }

    _uiState.update {
        it.copy(showOverlayPicker = true)
    }
}

/**
 * Copies the picked media to app cache and adds it as a PIP (overlay) clip at the current position.
 * Image duration = up to 3s, video duration = actual video length; both capped at the end of the timeline.
 */
internal fun VideoEditViewModel.addOverlayClip(uri: Uri, isVideo: Boolean, context: Context) {
    // The picker is hidden synchronously, before any async work, so it closes even when the copy
    // below fails.
    _uiState.update { it.copy(showOverlayPicker = false) }

    // The playhead can move while the file copy runs, so this value fixes the start of the new
    // clip at the moment the user picked.
    val emitPosition = _uiState.value.currentTimeSec  // capture before async block

    viewModelScope.launch(sdkDispatcher) {
        try {
            // Copy URI to cache file
            val ext = if (isVideo) "mp4" else "jpg"
            // The timestamped name gives each pick its own cache file; the extension comes only
            // from isVideo, not from the URI's content type.
            val cacheFile = File(context.cacheDir, "overlay_${System.currentTimeMillis()}.$ext")
            // runCatching turns any I/O exception into false; when openInputStream returns null
            // nothing is written, and the exists/length check then fails, as it also does for an
            // empty source.
            val copyOk = withContext(Dispatchers.IO) {
                runCatching {
                    context.contentResolver.openInputStream(uri)?.use { inp ->
                        cacheFile.outputStream().use { out -> inp.copyTo(out) }
                    }
                    cacheFile.exists() && cacheFile.length() > 0
                }.getOrDefault(false)
            }
            if (!copyOk) {
                // On a failed copy the coroutine ends with only a log line: no clip is added and
                // the picker is already closed.
                Timber.tag("VideoEdit").e("addOverlayClip: failed to copy URI=$uri"); return@launch
            }

            // addPIPWithFilePath returns the new clip; its geometry and track times are all set
            // below before the undo record.
            val newClip = playManager.addPIPWithFilePath(cacheFile.absolutePath, isVideo)
            Timber.d("addOverlayClip: path=${cacheFile.absolutePath}, isVideo=$isVideo, clip=$newClip")

            // Centre the overlay on the main video; scale so the image/video keeps its aspect ratio.
            val mediaW = newClip.clipInfoWidth
            val mediaH = newClip.clipInfoHeight
            // When the clip reports no media size, the clip's size is left as the SDK set it.
            // Example: 1920x1080 gives width 1920/1080*0.25 ≈ 0.444 at height 0.25; portrait
            // 1080x1920 gives about 0.141 x 0.25.
            if (mediaW > 0f && mediaH > 0f) {
                val displayH = 0.25f
                val displayW = mediaW / mediaH * displayH   // fixed height, width follows the media's aspect
                newClip.clipPositionToZero = PointF(0.5f, 0.5f)
                newClip.clipSizeToZero     = SizeF(displayW, displayH)
                Timber.d("addOverlayClip: displayRect | pos=(0.5,0.5) | size=($displayW,$displayH) | media=${mediaW}x${mediaH}")
            }

            // Timeline placement: start at current position, duration capped to the remaining timeline.
            val cameraStart   = emitPosition
            // Use totalDurationSec as cap, falling back to the player's timeline duration.
            val totalDuration = _uiState.value.totalDurationSec.takeIf { it > 0f }
                ?: playManager.timelineDuration
            // Example: timeline 20s with the playhead at 18s gives maxDur 2; a playhead at or past
            // the end gives 0, which both branches below treat as no limit.
            val maxDur        = (totalDuration - cameraStart).coerceAtLeast(0f)

            val desiredDur = if (isVideo) {
                // Use the video's full length, limited to the remaining timeline space.
                newClip.clipTrimin = 0f
                // naturalDur prefers the trimmed length and falls back to the clip's duration when
                // the trim length is zero or negative.
                val naturalDur = newClip.clipTrimDuration
                    .takeIf { it > 0f } ?: newClip.duration
                // Example: a 10s video with maxDur 4 gets duration 4 and trimOut 4; with maxDur 12
                // or 0 it keeps all 10s.
                val vd = if (maxDur > 0f && maxDur < naturalDur) maxDur else naturalDur
                if (maxDur > 0f && maxDur < naturalDur) {
                    newClip.clipTrimout = maxDur
                    Timber.d("addOverlayClip: video trimOut limited to $maxDur")
                }
                vd
            } else {
                // Example: maxDur 2 gives 2s, maxDur 5 gives 3s.
                val fixedDur = 3f
                // With maxDur 0, the image keeps its fixed duration instead of becoming zero-length.
                val imageDur = if (maxDur > 0f) minOf(fixedDur, maxDur) else fixedDur
                Timber.d("addOverlayClip: image duration=$imageDur (avail=$maxDur)")
                imageDur
            }

            // Track selection + section search among the non-live overlay clips.
            val overlayParts = playManager.overlayVideoArray?.filter { !it.isLiveMode }
            // Live-mode overlays are left out of the section search; the returned section index
            // becomes the first element of indexPath, with 0 as the second.
            val part = findAvailableSectionIn(overlayParts, cameraStart, desiredDur)
            newClip.indexPath = Pair(part, 0)
            // Track in/out use the same start and desiredDur computed above, so the out point
            // matches any trimOut limit set for videos.
            newClip.clipInTrackIn  = cameraStart
            newClip.clipInTrackOut = cameraStart + desiredDur

            Timber.tag("VideoEdit").d("[UndoRedo] recordAdd: clip=$newClip overlayCount=${playManager.overlayVideoArray?.size}")
            // Recording happens once the clip is fully positioned and before the timeline refresh;
            // the lambda stores newClip as the record's media object.
            YZForwardAndUndoTools.recordeEveryThingChangedWithType(YZForwardAndUndoToolsType.OverlayVideoImageAdd,newClip, playManager) { model ->
                model.recordeMediaObj = newClip
            }
            refreshTimelineInternal()

            // Capture clip position/size for the UI state, with defaults if the SDK fails.
            val clipPosX: Float = try { val p: PointF? = newClip.clipPositionToZero; p?.x ?: 0.5f } catch (_: Exception) { 0.5f }
            val clipPosY: Float = try { val p: PointF? = newClip.clipPositionToZero; p?.y ?: 0.5f } catch (_: Exception) { 0.5f }
            val clipScaW: Float = try { val s: SizeF? = newClip.clipSizeToZero;     s?.width ?: 0.25f } catch (_: Exception) { 0.25f }
            val clipScaH: Float = try { val s: SizeF? = newClip.clipSizeToZero;     s?.height ?: 0.25f } catch (_: Exception) { 0.25f }

            // The new clip becomes the selection with the overlay tool and tool panel open; the
            // bottom set follows isVideo.
            _uiState.update {
                it.copy(
                    activeTool = VideoEditTool.OVERLAY,
                    showToolPanel = true,
                    currentOverlayClip = newClip,
                    activeClipBottomSetType = if (isVideo) BottomSetType.OVERLAY_VIDEO else BottomSetType.OVERLAY_IMAGE,
                    overlayClipCx = clipPosX,
                    overlayClipCy = clipPosY,
                    overlayClipW = clipScaW,
                    overlayClipH = clipScaH
                )
            }
        } catch (e: Exception) {
            // Errors from any step are only logged and the UI state is left as it was after the
            // picker closed.
            Timber.tag("VideoEdit").e(e, "addOverlayClip error")
        }
    }
}

/** Opens the reverse panel of the selected overlay clip (the panel runs [reversePipClip]). */
internal fun VideoEditViewModel.openOverlayReversePanel() {
    // isOverlayReversed is true only for reverseStatus Done; Restore and every other status count
    // as not reversed.
    val clip = _uiState.value.currentOverlayClip ?: return
    _uiState.update {
        it.copy(
            showOverlayReversePanel = true,
            isOverlayReversed = clip.reverseStatus == com.obsavel.libvideoeditorunity.YZPlayerClipReverseStatus.Done
        )
    }
}

/** Closes the reverse panel of the overlay clip. */
internal fun VideoEditViewModel.dismissOverlayReversePanel() {
    _uiState.update { it.copy(showOverlayReversePanel = false) }
}

/** Removes the selected overlay clip from the timeline (undoable) and clears the selection. */
internal fun VideoEditViewModel.deleteOverlayClip() {
    // The undo step is recorded while the clip is still in the player, before removeClip.
    val clip = _uiState.value.currentOverlayClip ?: return
    viewModelScope.launch(sdkDispatcher) {
        try {
            YZForwardAndUndoTools.recordeEveryThingChangedWithType(YZForwardAndUndoToolsType.OverlayVideoImageDelete, clip, playManager) {
                it.recordeMediaObj = clip
            }
            playManager.removeClip(clip)
            refreshTimelineInternal()
            // The selection, bottom set and reverse panel are cleared together on Main once the
            // clip is gone.
            withContext(Dispatchers.Main) {
                _uiState.update { it.copy(currentOverlayClip = null, activeClipBottomSetType = null, showOverlayReversePanel = false) }
            }
        } catch (e: Exception) {
            Timber.tag("VideoEdit").e(e, "deleteOverlayClip error")
        }
    }
}

/** Selects an overlay clip tapped on the timeline: opens its bottom bar and preview border. */
fun VideoEditViewModel.selectOverlayClip(clip: com.obsavel.libvideoeditorunity.YZPlayerClip) {
    // Any media type other than VideoOverlay is treated as an image; geometry and volume are read
    // straight from the clip without fallbacks, and the tool panel flag is not changed.
    val isVideo = clip.mediaType == com.obsavel.libvideoeditorunity.YZPlayerClipMediaType.VideoOverlay
    _uiState.update {
        it.copy(
            activeTool = VideoEditTool.OVERLAY,
            currentOverlayClip = clip,
            activeClipBottomSetType = if (isVideo) BottomSetType.OVERLAY_VIDEO else BottomSetType.OVERLAY_IMAGE,
            overlayClipCx = clip.clipPositionToZero.x,
            overlayClipCy = clip.clipPositionToZero.y,
            overlayClipW = clip.clipSizeToZero.width,
            overlayClipH = clip.clipSizeToZero.height,
            panelVolume = clip.volume,
        )
    }
}

/**
 * Same text as the literal tag used by the other functions in this file.
 */
internal const val TAG = "VideoEdit"

/**
 * Prefix for the switchVideoFromPip log lines, to find them in the log.
 */
private const val PIP_DBG = "[PIP-DBG]"

/* ---------------------------------------------------------------------------
 *  Switch overlay video clip into the main video track: the current
 *  picture-in-picture clip is removed from the overlay layer and inserted
 *  into the main track at its original start position.
 * --------------------------------------------------------------------------- */

fun VideoEditViewModel.switchVideoFromPip() {
    val sourceClip = _uiState.value.currentOverlayClip ?: return

    viewModelScope.launch(sdkDispatcher) {
        try {
            // 1) Pause before modifying tracks.
            if (_uiState.value.isPlaying) {
                playManager.playerManagerPause()
                _uiState.update { it.copy(isPlaying = false) }
            }

            // 2) Snapshot the overlay's original (pre-edit) values.
            val origSpeedSwitch = try { sourceClip.speed } catch (_: Exception) { 1f }
            val origTimelineStart = try { sourceClip.clipInTrackIn } catch (_: Exception) { 0f }
            val origTimelineEnd = try { sourceClip.clipInTrackOut } catch (_: Exception) { 0f }
            // Example: track span 3s→8s gives 5s; when in equals out the clip's duration is used
            // instead, and 0 if that read throws.
            val origDurationSwitch = try {
                (origTimelineEnd - origTimelineStart).takeIf { it > 0f } ?: sourceClip.duration
            } catch (_: Exception) { 0f }

            Timber.tag(TAG).d(
                "$PIP_DBG switchVideoFromPip: BEFORE record SwitchOverlayVideoImageDelete, " +
                    "overlayCount=${playManager.overlayVideoArray?.size} videoCount=${playManager.videoArray?.size} " +
                    "canUndo=${YZForwardAndUndoTools.canUndo}",
            )

            // 3) Record undo step for overlay -> main switch.
            YZForwardAndUndoTools.recordeEveryThingChangedWithType(
                YZForwardAndUndoToolsType.SwitchOverlayVideoImageDelete,
                sourceClip,
                playManager,
            ) {
                it.recordeMediaObj = sourceClip
            }

            Timber.tag(TAG).d("$PIP_DBG switchVideoFromPip: AFTER record SwitchOverlayVideoImageDelete canUndo=${YZForwardAndUndoTools.canUndo}")

            // 4) Remove source clip from overlay layer.
            playManager.removeClip(sourceClip)

            // 5) Convert back to main-track types and reset geometry.
            val wasVideo = sourceClip.mediaType == YZPlayerClipMediaType.VideoOverlay
            // The type is changed after removal from the overlay layer; anything that was not
            // VideoOverlay becomes Photo.
            sourceClip.mediaType =
                if (wasVideo) YZPlayerClipMediaType.Video else YZPlayerClipMediaType.Photo
            // The PiP geometry is replaced by position (0,0) and size (1,1) before the clip goes
            // into the main track.
            sourceClip.clipPositionToZero = PointF(0f, 0f)
            sourceClip.clipSizeToZero = SizeF(1f, 1f)

            // 6) Insert into main track at original start position.
            val videoList = playManager.videoArray ?: emptyList()
            // The clip at the original start time gives the insert index, so the switched clip
            // goes in front of it; with no clip there it is appended. Example: start 12s inside
            // main clip 3 gives index 3.
            val insertIdx = playManager.findClipInVideoArrayWithTime(origTimelineStart)
                ?.let { videoList.indexOf(it) }
                ?: videoList.size

            // coerceAtLeast(0) turns an indexOf of -1 into 0.
            playManager.insertClip(sourceClip, insertIdx.coerceAtLeast(0))

            // 7) Restore original timeline position and speed.
            sourceClip.clipInTrackIn = origTimelineStart
            // Track times and speed are written after insertClip, restoring the span measured
            // before the move.
            sourceClip.clipInTrackOut = origTimelineStart + origDurationSwitch
            sourceClip.speed = origSpeedSwitch

            Timber.tag(TAG).d(
                "$PIP_DBG switchVideoFromPip: BEFORE record SwitchOverlayClipAdd, " +
                    "videoCount=${playManager.videoArray?.size} clipIndexInMain=${playManager.videoArray?.indexOf(sourceClip)} " +
                    "canUndo=${YZForwardAndUndoTools.canUndo}",
            )

            // 8) Record undo step for main-track insert.
            YZForwardAndUndoTools.recordeEveryThingChangedWithType(
                YZForwardAndUndoToolsType.SwitchOverlayClipAdd,
                sourceClip,
                playManager,
            ) {
                it.recordeMediaObj = sourceClip
            }

            Timber.tag(TAG).d("$PIP_DBG switchVideoFromPip: AFTER record SwitchOverlayClipAdd canUndo=${YZForwardAndUndoTools.canUndo}")

            // 9) Sync UI state: switch edit context to the main-track clip.
            refreshTimelineInternal()
            // The edit context moves to the main track: overlay selection and music clip cleared,
            // panel values read from the moved clip.
            _uiState.update {
                it.copy(
                    currentOverlayClip = null,
                    selectedClip = sourceClip,
                    activeTool = VideoEditTool.VIDEO_EDIT,
                    panelVolume = sourceClip.volume,
                    panelSpeed = sourceClip.speed,
                    panelTrimIn = sourceClip.clipTrimin,
                    panelTrimOut = sourceClip.clipTrimout,
                    panelClipDuration = try {
                        // The clip's duration is used when positive; otherwise, or when the read
                        // throws, the span captured before the move.
                        if ((try { sourceClip.duration } catch (_: Exception) { 0f }) > 0f) sourceClip.duration else origDurationSwitch
                    } catch (_: Exception) { origDurationSwitch },
                    panelAudioEnabled = sourceClip.volume > 0f,
                    panelFadeIn = try { sourceClip.audioFadein } catch (_: Exception) { false },
                    panelFadeOut = try { sourceClip.audioFadeout } catch (_: Exception) { false },
                    panelIsReversed = try {
                        sourceClip.reverseStatus == YZPlayerClipReverseStatus.Done
                    } catch (_: Exception) { false },
                    currentMusicClip = null,
                )
            }
            Timber.tag(TAG).d("switchVideoFromPip: clip moved to main track at index=$insertIdx wasVideo=$wasVideo speed=$origSpeedSwitch")
        } catch (e: Exception) {
            Timber.tag(TAG).e(e, "switchVideoFromPip error")
        }
    }
}

/** 主轨转画中画：校验至少 2 个；片段移出 + section + 尺寸。 */
fun VideoEditViewModel.switchOverlayFromMain() {
    // The selected main-track clip is moved; nothing happens with no selection.
    val media = _uiState.value.selectedClip ?: return
    viewModelScope.launch(sdkDispatcher) {
        try {
            if (_uiState.value.isPlaying) { playManager.playerManagerPause(); _uiState.update { it.copy(isPlaying = false) } }
            val array = playManager.videoArray ?: emptyList()
            // With fewer than two main clips only a toast is set, before any undo record or
            // removal, so the main track never loses its only clip here.
            if (array.size < 2) { _uiState.update { it.copy(toastMessage = resToString(R.string.at_least_2_clips)) }; return@launch }

            // These are read before removal; the span and trim duration become null when zero or
            // negative, and isLastClip compares against the pre-removal list.
            val origClipInTrackIn = media.clipInTrackIn
            val origClipInTrackDur: Float? = (media.clipInTrackOut - media.clipInTrackIn).takeIf { it > 0f }
            val origClipTrimDur: Float? = try { media.clipTrimDuration.takeIf { it > 0f } } catch (_: Exception) { null }
            val isLastClip = array.indexOf(media) == array.lastIndex

            // Recorded before removeClip, while the clip is still on the main track.
            YZForwardAndUndoTools.recordeEveryThingChangedWithType(YZForwardAndUndoToolsType.SwitchOverlayClipDelete, media, playManager) { it.recordeMediaObj = media }

            playManager.removeClip(media)
            // Seeking to the current time after removal redraws the preview on the shortened
            // track.
            playManager.playerSeek(_uiState.value.currentTimeSec)

            val arrayAfterRemove = playManager.videoArray ?: emptyList()
            // Removing the last clip shortens the timeline, so the overlay then starts at the new
            // last clip's in-point. Example: clips 0-5, 5-9, 9-12 with the last moved gives start
            // 5.
            val maxSafeStartTime = if (isLastClip && arrayAfterRemove.isNotEmpty()) arrayAfterRemove.last().clipInTrackIn else origClipInTrackIn

            var startTime = maxSafeStartTime
            // Available space is measured on the timeline after removal and never goes below 0.
            val maxAllowedPipDuration = (playManager.timelineDuration - startTime).coerceAtLeast(0f)
            val isVideo = media.mediaType == YZPlayerClipMediaType.Video
            val actualDuration = if (isVideo) {
                // A speed of zero or less, or a throwing read, counts as 1.
                val speed = try { media.speed.takeIf { it > 0f } ?: 1f } catch (_: Exception) { 1f }
                // Trimmed length is preferred, then the old track span, then a fresh trim read;
                // with none positive rawDuration is 0.
                val rawDuration = origClipTrimDur ?: origClipInTrackDur ?: try { media.clipTrimDuration.takeIf { it > 0f } } catch (_: Exception) { null } ?: 0f
                (try { (if (rawDuration > 0f) rawDuration else media.clipTrimDuration) / speed } catch (_: Exception) { maxAllowedPipDuration }).let { minOf(it, maxAllowedPipDuration) }
            } else {
                // Images keep their old track span, or 3s without one, capped by the space left.
                // Example: 5s span with 2s left gives 2s.
                minOf(origClipInTrackDur ?: 3f, maxAllowedPipDuration)
            }

            // The section is chosen before the type change, among the non-live overlays already
            // present.
            val targetSection = findAvailableSectionIn(playManager.overlayVideoArray?.filter { !it.isLiveMode }, startTime, actualDuration)
            media.mediaType = if (isVideo) YZPlayerClipMediaType.VideoOverlay else YZPlayerClipMediaType.ImageOverlay

            // Media sizes of zero or less, or throwing reads, become 0, which selects the square
            // fallback below.
            val srcW = try { media.clipInfoWidth.takeIf { it > 0f } } catch (_: Exception) { null } ?: 0f
            val srcH = try { media.clipInfoHeight.takeIf { it > 0f } } catch (_: Exception) { null } ?: 0f
            val pipBaseHeight = 0.25f
            // Fixed height 0.25, width from the aspect ratio. Example: 1600x900 gives width about
            // 0.444; no size gives 0.25 x 0.25.
            val pipWidth = if (srcW > 0f && srcH > 0f) (pipBaseHeight * (srcW / srcH)) else pipBaseHeight
            media.clipPositionToZero = PointF(0.5f, 0.5f)
            media.clipSizeToZero = SizeF(pipWidth, pipBaseHeight)

            // Track times and indexPath are set after insertClipAtLast, on the clip the player now
            // holds.
            playManager.insertClipAtLast(media)
            media.clipInTrackIn = startTime
            media.clipInTrackOut = startTime + actualDuration
            media.indexPath = Pair(targetSection, 0)

            // This second record marks the add half of the move; the delete half was recorded
            // before removal.
            YZForwardAndUndoTools.recordeEveryThingChangedWithType(YZForwardAndUndoToolsType.SwitchOverlayVideoImageAdd, media, playManager) { it.recordeMediaObj = media }
            refreshTimelineInternal()
            // The playhead jumps to the overlay's start so the moved clip is visible.
            playManager.playerSeek(startTime)

            val nextBottomSet = if (isVideo) BottomSetType.OVERLAY_VIDEO else BottomSetType.OVERLAY_IMAGE
            _uiState.update { s ->
                s.copy(
                    activeTool = VideoEditTool.OVERLAY,
                    activeClipBottomSetType = nextBottomSet,
                    currentOverlayClip = media,
                    overlayClipCx = 0.5f,
                    overlayClipCy = 0.5f,
                    overlayClipW = pipWidth,
                    overlayClipH = pipBaseHeight,
                )
            }
            Timber.tag("VideoEdit").d("switchOverlayFromMain: clip moved to overlay isVideo=$isVideo startTime=$startTime dur=$actualDuration section=$targetSection")
        } catch (e: Exception) {
            Timber.tag("VideoEdit").e(e, "switchOverlayFromMain error")
        }
    }
}

/**
 * Closing writes nothing to the clip; selectOverlayBlendType and setOverlayBlendAlpha already
 * applied the values.
 */
fun VideoEditViewModel.confirmOverlayBlendPanel() {
    _uiState.update { it.copy(showPanel = false) }
}

// ── Overlay Transform panel ───────────────────────────────────────────────────

fun VideoEditViewModel.resetOverlayTransform() {
    // Resets position, scale, rotation, flip, alpha and speed of the selected overlay, keeping its
    // track start.
    val clip = _uiState.value.currentOverlayClip ?: return
    viewModelScope.launch(sdkDispatcher) {
        try {
            val ts = clip.clipInTrackIn
            YZForwardAndUndoTools.recordeEveryThingChangedWithType(YZForwardAndUndoToolsType.OverlayVideoSpeed, clip, playManager)
            // A speed of zero or less is read as 1 so the span below does not collapse.
            val oldSpeed = clip.speed.takeIf { it > 0f } ?: 1.0f
            clip.clipPositionToZero = android.graphics.PointF(0.5f, 0.5f)
            clip.clipScale = 1.0f
            clip.clipRotate = 0.0f
            clip.clipFlipType = com.obsavel.libvideoeditorunity.YZPlayerClipFlipType.None
            clip.clipAlpha = 1.0f
            clip.speed = 1.0f
            // The span is rescaled to speed 1. Example: in 10, out 14, old speed 2 gives out 10 +
            // 4*2 = 18.
            clip.clipInTrackOut = ts + (clip.clipInTrackOut - ts) * oldSpeed

            // The timeline gets the new transform first, then the seek redraws the frame at the
            // clip start.
            refreshTimelineInternal()
            playManager.playerSeek(ts)
            _uiState.update { it.copy(
                overlayTransformTargetClip   = clip,
                overlayTransformTempClip     = null,
                overlayTransformOldTimeRange = null
            ) }
        } catch (e: Exception) {
            Timber.tag("VideoEdit").e(e, "resetOverlayTransform error")
            // On error the transform state is cleared the same way as on success.
            _uiState.update { it.copy(
                overlayTransformTargetClip   = clip,
                overlayTransformTempClip     = null,
                overlayTransformOldTimeRange = null
            ) }
        }
    }
}

/**
 * Only clears the transform target, temp clip and old range; the clip keeps its current transform.
 */
fun VideoEditViewModel.confirmOverlayTransform() {
    _uiState.update { it.copy(
        overlayTransformTargetClip   = null,
        overlayTransformTempClip     = null,
        overlayTransformOldTimeRange = null) }
}

/**
 * Restores the values saved by openOverlayBlendPanel; an ordinal out of range falls back to
 * Normal. The clip write runs async while the UI state resets at once.
 */
fun VideoEditViewModel.cancelOverlayBlendPanel() {
    val clip = _uiState.value.currentOverlayClip
    if (clip != null) {
        viewModelScope.launch(sdkDispatcher) {
            try {
                clip.overlayBlendType = YZPlayerClipStickerBlendType.values().getOrNull(savedBlendTypeOrdinal)
                    ?: YZPlayerClipStickerBlendType.Normal
                clip.clipAlpha = savedBlendAlpha
            } catch (e: Exception) {
                Timber.tag("VideoEdit").e(e, "cancelOverlayBlendPanel restore error")
            }
        }
    }
    _uiState.update { it.copy(
        showOverlayBlendPanel = false,
        overlayBlendTypeValue  = savedBlendTypeOrdinal,
        overlayBlendAlpha = savedBlendAlpha
    ) }
}

fun VideoEditViewModel.confirmOverlayMaskPanel() {
    // Mask edits are already applied to the clip live; confirming only closes the panel
    _uiState.update { it.copy(showOverlayMaskPanel = false, overlayMaskEditing = false) }
}

/**
 * Restores the mask type and show type saved by openOverlayMaskPanel; an out-of-range ordinal
 * falls back to None.
 */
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
        showOverlayMaskPanel  = false,
        overlayMaskTypeValue   = savedMaskTypeOrdinal,
        overlayMaskInverted = savedMaskShowType == 0,
        overlayMaskEditing       = false
    ) }
}

/**
 * Unlike cancelOverlayBlendPanel, no saved values are written back; the clip keeps its live edits.
 */
fun VideoEditViewModel.dismissOverlayBlendPanel() {
    _uiState.update { it.copy(showOverlayBlendPanel = false) }
}

/**
 * Unlike cancelOverlayMaskPanel, the clip keeps its current mask and overlayMaskEditing is left
 * unchanged.
 */
fun VideoEditViewModel.dismissOverlayMaskPanel() {
    _uiState.update { it.copy(showOverlayMaskPanel = false) }
}

fun VideoEditViewModel.openOverlayBlendPanel() {
    val clip = _uiState.value.currentOverlayClip ?: return
    // A null or unreadable blend type is stored as ordinal 0.
    val origOrdinal = try { clip.overlayBlendType?.ordinal ?: 0 } catch (_: Exception) { 0 }
    // Alpha is clamped to 0.01..1, the range setOverlayBlendAlpha also uses, and 1 when
    // unreadable.
    val origAlpha = try { clip.clipAlpha.coerceIn(0.01f, 1.0f) } catch (_: Exception) { 1.0f }
    // These fields are the restore point for cancelOverlayBlendPanel.
    savedBlendTypeOrdinal = origOrdinal
    savedBlendAlpha      = origAlpha
    _uiState.update { it.copy(
        showOverlayBlendPanel    = true,
        overlayBlendTypeValue     = origOrdinal,
        overlayBlendAlpha    = origAlpha
    ) }
}

/**
 * VideoEditViewModel Overlay functions
 * Contains: overlay mask panel, overlay blend type/alpha, overlay rect updates, overlay copy
 */

fun VideoEditViewModel.openOverlayMaskPanel() {
    val clip = _uiState.value.currentOverlayClip ?: return
    // Defaults (no mask, normal show type) stay when the clip's getters throw.
    var type = 0
    var showType = 1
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
            showOverlayMaskPanel = true,
            overlayMaskTypeValue = type,
            overlayMaskInverted = showType == 0,
            showCustomMaskBorder = type != 0
        )
    }
    // The border state is read from the clip only when a mask type is set.
    if (type != 0) {
        initMaskBorderFromClip(clip)
    }
}

fun VideoEditViewModel.selectOverlayBlendType(blendTypeValue: Int) {
    val clip = _uiState.value.currentOverlayClip ?: return
    viewModelScope.launch(sdkDispatcher) {
        try {
            // An index outside the enum falls back to Normal; the UI state still stores the value
            // passed in.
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
            _uiState.update { it.copy(overlayBlendTypeValue = blendTypeValue) }
            Timber.tag("VideoEdit").d("selectOverlayBlendType: $blendType")
        } catch (e: Exception) {
            Timber.tag("VideoEdit").e(e, "selectOverlayBlendType error")
        }
    }
}

fun VideoEditViewModel.setOverlayBlendAlpha(alpha: Float) {
    val clip = _uiState.value.currentOverlayClip ?: return
    // Example: 0 becomes 0.01 and 1.3 becomes 1. The write happens on the caller's thread with no
    // undo record; cancel restores the value saved at open.
    val clampedAlpha = alpha.coerceIn(0.01f, 1f)
    try {
        clip.clipAlpha = clampedAlpha
    } catch (_: Exception) {}
    _uiState.update { it.copy(overlayBlendAlpha = clampedAlpha) }
}

fun VideoEditViewModel.updateOverlayClipRect(
    cx: Float, cy: Float, w: Float, h: Float
) {
    // State is written first, then the clip's geometry, on the caller's thread and with no undo
    // record.
    _uiState.update {
        it.copy(overlayClipCx = cx, overlayClipCy = cy, overlayClipW = w, overlayClipH = h)
    }
    val clip = _uiState.value.currentOverlayClip
    if (clip != null) {
        clip.clipPositionToZero = PointF(cx, cy)
        clip.clipSizeToZero = SizeF(w, h)
    }
}

fun VideoEditViewModel.copyOverlayClip() {
    val clip = _uiState.value.currentOverlayClip ?: return
    viewModelScope.launch(sdkDispatcher) {
        try {
        val curTime = _uiState.value.currentTimeSec
        // The copy keeps the source's span and starts at the playhead. Example: source 2-5s with
        // the playhead at 10 gives 10-13.
        val dur = clip.clipInTrackOut - clip.clipInTrackIn
        val copy = playManager.copyClipWith(clip)
        if (copy != null) {
        copy.clipInTrackIn = curTime
        copy.clipInTrackOut = curTime + dur
        // The section search runs over getSectionSourceClips(clip) for the copy's new time span.
        val sectionList = getSectionSourceClips(clip)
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
            _uiState.update { state ->
                val overlays = state.overlayList
                    ?.toMutableList() ?: return@withContext
                // The copy is inserted at the source's index, ahead of it in overlayList; the
                // state is unchanged when the source is not in the list.
                val i = overlays.indexOf(clip)
                if (i >= 0) {
                    overlays.add(i, copy)
                    state.copy(
                        overlayList = overlays,
                                            currentOverlayClip = null,
                    hasOverlayChange = true)
                } else state
            }
            // refreshTimeline runs on Main here, and refreshTimelineInternal runs again after this
            // block, also when copyClipWith returned null.
            refreshTimeline()
        }
        }
            refreshTimelineInternal()
        } catch (e: Exception) {
            Timber.tag("VideoEdit").e(e, "copyOverlayClip error")
        }
    }
}

/**
 * 选中overlay遮罩类型
 *
 * 记录undo；如果首次使用某个maskType，初始化默认编辑参数。
 */
fun VideoEditViewModel.selectOverlayMaskType(maskTypeValue: Int) {
    val currentOverlayClip = _uiState.value.currentOverlayClip ?: return
    viewModelScope.launch(sdkDispatcher) {
        try {
            // An index outside the enum falls back to None.
            val maskType = YZPlayerClipStickerMaskType.values().getOrNull(maskTypeValue)
                ?: YZPlayerClipStickerMaskType.None

            YZForwardAndUndoTools.recordeEveryThingChangedWithType(
                YZForwardAndUndoToolsType.OverlayCustomMask,
                currentOverlayClip, playManager
            )

            currentOverlayClip.overlayMaskType = maskType

            // 如果是首次使用某个maskType，初始化默认编辑参数
            if (maskTypeValue != 0 && !currentOverlayClip.customMaskkeyHadSet) {
                currentOverlayClip.customMaskkeyHadSet = true
                currentOverlayClip.overlayMaskScale = 1.0f
                currentOverlayClip.overlayMaskRectSize = SizeF(1.0f, 1.0f)
                currentOverlayClip.overlayMaskGradient = 0.0f
                currentOverlayClip.overlayMaskCenter = PointF(0.5f, 0.5f)
                currentOverlayClip.overlayMaskShowType = 1
            }
            // Any non-zero type shows the border; type 0 hides it.
            val showReplay = maskTypeValue != 0
            withContext(Dispatchers.Main) {
                // 更新UI：显示对应的editView
                _uiState.update { it.copy(overlayMaskTypeValue = maskTypeValue, showCustomMaskBorder = showReplay) }
            }
            Timber.tag("VideoEdit").d("selectOverlayMaskType: $maskType")
        } catch (e: Exception) {
            Timber.tag("VideoEdit").e(e, "selectOverlayMaskType error")
        }
    }
}

/**
 * 切换overlay遮罩反转状态
 */
fun VideoEditViewModel.toggleOverlayMaskInvert() {
    val currentOverlayClip = _uiState.value.currentOverlayClip ?: return
    // The new value flips the UI flag, not a value read from the clip.
    val newInverted = !_uiState.value.overlayMaskInverted
    try {
        // showType 1 为正常显示，0 为反转
        currentOverlayClip.overlayMaskShowType = if (newInverted) 0 else 1
    } catch (e: Exception) {
        Timber.tag("VideoEdit").e(e, "toggleOverlayMaskInvert error")
    }
    // The flag is updated even when the clip write throws.
    _uiState.update { it.copy(overlayMaskInverted = newInverted) }
}

/**
 * 从clip读取遮罩类型并更新UI
 */
fun VideoEditViewModel.updateCustomMaskTypeChooseView(clip: YZPlayerClip) {
    val maskTypeIndex = try {
        // A null or unreadable type is read as 0, which hides the border.
        clip.overlayMaskType?.ordinal ?: 0
    } catch (e: Exception) { 0 }
    _uiState.update { it.copy(overlayMaskTypeValue = maskTypeIndex, showCustomMaskBorder = (maskTypeIndex != 0)) }
}

/**
 * 记录overlay遮罩编辑操作（undo/redo）
 */
fun VideoEditViewModel.customMaskRecordeForwardAndUndoAction() {
    val currentOverlayClip = _uiState.value.currentOverlayClip
    // An overlay selection takes priority and is recorded as OverlayCustomMask; otherwise the
    // main-track selection is recorded as VideoCustomMask, and with neither nothing is recorded.
    if (currentOverlayClip != null) {
        viewModelScope.launch(sdkDispatcher) {
            YZForwardAndUndoTools.recordeEveryThingChangedWithType(
                YZForwardAndUndoToolsType.OverlayCustomMask,
                currentOverlayClip, playManager
            )
        }
        return
    }
    val selectedClip = _uiState.value.selectedClip ?: return
    viewModelScope.launch(sdkDispatcher) {
        YZForwardAndUndoTools.recordeEveryThingChangedWithType(
            YZForwardAndUndoToolsType.VideoCustomMask,
            selectedClip, playManager
        )
    }
}

/**
 * 更新overlay遮罩边框显示状态
 *
 * 仅在当前编辑的是overlay且已设置遮罩时生效。
 *
 * @param second 当前播放时间（秒）
 */
fun VideoEditViewModel.updateCustomMaskBorderViewStatus(second: Float) {
    val currentOverlayClip = _uiState.value.currentOverlayClip ?: return
    // Skipped unless the overlay track is being edited and the clip has a mask; otherwise the
    // border flag is left as it was.
    if (!isOverlayTrackEdit()) return
    val hasMask = try {
        (currentOverlayClip.overlayMaskType?.ordinal ?: 0) != 0
    } catch (e: Exception) { false }
    if (!hasMask) return
    // Both ends are inclusive. Example: clip 4-9s shows the border at 9.0 and hides it at 9.1.
    val showBorder = second >= currentOverlayClip.clipInTrackIn
            && second <= currentOverlayClip.clipInTrackOut
    _uiState.update { it.copy(showCustomMaskBorder = showBorder) }
}

fun VideoEditViewModel.openOverlaySpeedPanel() {
    // A second call closes the panel without restoring the speed, unlike cancelOverlaySpeedPanel.
    if (_uiState.value.showOverlaySpeedPanel) {
        // Toggle off: close the panel
        _uiState.update { it.copy(showOverlaySpeedPanel = false) }
        return
    }

    val activeOverlay = _uiState.value.currentOverlayClip
    // With no overlay selected the panel still opens, showing 1.0.
    val currentRealSpeed = activeOverlay?.speed ?: 1.0f
    
    if (activeOverlay != null) {
        activeOverlay.recordVideoSpeed = activeOverlay.speed // Backup for restore
        viewModelScope.launch(sdkDispatcher) {
             // The undo step is recorded once at open; setOverlayClipSpeed records none of its
             // own.
             YZForwardAndUndoTools.recordeEveryThingChangedWithType(YZForwardAndUndoToolsType.OverlayVideoSpeed, activeOverlay, playManager)
        }
    }

    _uiState.update { 
        it.copy(
            showOverlaySpeedPanel = true, 
            originalOverlaySpeed = currentRealSpeed,
            panelOverlaySpeed = currentRealSpeed
        ) 
    }
}

fun VideoEditViewModel.setOverlayClipSpeed(newSpeed: Float) {
    val activeOverlay = _uiState.value.currentOverlayClip ?: return
    viewModelScope.launch(sdkDispatcher) {
        // Trimmed length is used when positive, otherwise the source duration.
        val sourceDuration = activeOverlay.clipTrimDuration.takeIf { it > 0f } ?: activeOverlay.sourceDuration
        // Example: 6s source at speed 2 gives 3s, at 0.5 gives 12s.
        val newDuration = sourceDuration / newSpeed
        
        activeOverlay.recordVideoSpeed = newSpeed
        activeOverlay.speed = newSpeed
        // Keep the track start and move the track end to match the new duration
        activeOverlay.clipInTrackOut = activeOverlay.clipInTrackIn + newDuration
        
        Timber.tag("VideoEdit").d("[PIP_SPEED] setOverlayClipSpeed: newSpeed=$newSpeed | sourceDur=$sourceDuration -> newDur=$newDuration")
        
        // Update the panel speed in UI state (always on Main)
        withContext(Dispatchers.Main) {
             _uiState.update { it.copy(panelOverlaySpeed = newSpeed) }
        }
        
        refreshTimelineInternal()
    }
}

fun VideoEditViewModel.dismissOverlaySpeedPanel() {
     _uiState.update { 
        it.copy(
            showOverlaySpeedPanel = false
        ) 
    }
}

fun VideoEditViewModel.cancelOverlaySpeedPanel() {
    // Restore speed & Check if changed
    val restoreSpeed = _uiState.value.originalOverlaySpeed
    // The speed is restored only when it differs by more than 0.001, and through
    // setOverlayClipSpeed, so the track end is recomputed from the source length.
    if (abs(restoreSpeed - _uiState.value.panelOverlaySpeed) > 0.001f) {
         setOverlayClipSpeed(restoreSpeed)
    }
    
    _uiState.update { it.copy(showOverlaySpeedPanel = false) }
}

/**
 * Opens the Adjust panel and auto-selects Brightness
 */
fun VideoEditViewModel.openOverlayAdjustPanel() {
    val clip = _uiState.value.currentOverlayClip ?: return
    
    // Read initial values from the clip
    val initialValues = AdjustType.entries.associateWith { type ->
        type.getClipValue(clip).toFloat()
    }
    
    val defaultType = AdjustType.BRIGHTNESS
    // Brightness is preselected; its slider shows 0 when the map has no value for it.
    val defaultValue = initialValues[defaultType] ?: 0f
    
    // Record undo state
    viewModelScope.launch(sdkDispatcher) {
        // The undo step is recorded once at open, so slider changes are not recorded one by one.
        YZForwardAndUndoTools.recordeEveryThingChangedWithType(
            YZForwardAndUndoToolsType.OverlayVideoAdjust, 
            clip, 
            playManager
        )
    }
    
    _uiState.update { 
        it.copy(
            showOverlayAdjustPanel = true, 
            panelOverlayAdjustType = defaultType,
            panelOverlayAdjustValue = defaultValue,
            originalOverlayAdjustValues = initialValues
        ) 
    }
}

/** Adjust type shown by the PiP adjust panel; the slider takes the clip's current value of it. */
fun VideoEditViewModel.selectOverlayAdjustType(type: AdjustType) {
    val clip = _uiState.value.currentOverlayClip ?: return
    // The value comes from the clip, so it reflects edits made since the panel opened.
    _uiState.update { it.copy(panelOverlayAdjustType = type, panelOverlayAdjustValue = type.getClipValue(clip)) }
}

/** Live value of the PiP adjust panel's type, written to the selected PiP clip. */
fun VideoEditViewModel.setOverlayAdjustValue(value: Float) {
    val clip = _uiState.value.currentOverlayClip ?: return
    val type = _uiState.value.panelOverlayAdjustType
    viewModelScope.launch(sdkDispatcher) {
        // The clip is written on the SDK dispatcher and the seek redraws the preview frame; the UI
        // value updates at once.
        type.setClipValue(clip, value)
        playManager.playerSeek(_uiState.value.currentTimeSec)
    }
    _uiState.update { it.copy(panelOverlayAdjustValue = value) }
}

/** Keeps the PiP adjustments (the undo step was recorded when the panel opened). */
fun VideoEditViewModel.confirmOverlayAdjust() = _uiState.update { it.copy(showOverlayAdjustPanel = false) }

/** Puts back the values the PiP clip had when the panel opened, then closes it. */
fun VideoEditViewModel.cancelOverlayAdjust() {
    val clip = _uiState.value.currentOverlayClip
    val original = _uiState.value.originalOverlayAdjustValues
    if (clip != null) viewModelScope.launch(sdkDispatcher) {
        // Every stored type is written back before the seek redraws the frame.
        original.forEach { (type, v) -> type.setClipValue(clip, v) }
        playManager.playerSeek(_uiState.value.currentTimeSec)
    }
    _uiState.update { it.copy(showOverlayAdjustPanel = false) }
}

/**
 * 画中画视频倒放相关逻辑
 */

// ─── 画中画视频倒放 ────────────────────────────────────────────────────────────

/**
 * 画中画视频倒放
 * 开始倒放：异步生成文件，进度回调更新进度状态
 * 再次调用：在正放与倒放之间切换
 */
fun VideoEditViewModel.reversePipClip(outputDir: String) {
    // With status Done or Restore the call toggles between forward and reversed playback; any
    // other status starts a new reverse.
    val clip = _uiState.value.currentOverlayClip ?: return

    // 已倒放完成或已恢复 → 切换正放与倒放
    if (clip.reverseStatus == YZPlayerClipReverseStatus.Done ||
        clip.reverseStatus == YZPlayerClipReverseStatus.Restore
    ) {
        try {
            clip.restoreReverseVideoClip()
            // The flag is read after restoreReverseVideoClip, so it reports the state after the
            // toggle.
            val reverseFlag = clip.reverseStatus == YZPlayerClipReverseStatus.Done
            _uiState.update {
                it.copy(
                    isOverlayReversed = reverseFlag,
                    toastMessage = resToString(R.string.reverse_success)
                )
            }
            refreshTimeline()
        } catch (e: Exception) {
            Timber.tag("VideoEdit").e(e, "reversePipClip restoreReverseVideoClip error")
        }
        return
    }

    // 开始倒放
    val outputFile = "$outputDir/reverse_pip_${System.currentTimeMillis()}.mp4"
    // Progress is reset before the job starts so a previous run's value is not shown.
    _uiState.update {
        it.copy(isOverlayReversingClip = true, overlayReverseProgress = 0f)
    }
    try {
        clip.reverseVideoClipWithOutputStr(
            outputFile,
            { progress, status ->
                val progressF = progress.toFloat()
                Timber.tag("VideoEdit").d("reverse->status=$status,progress=$progressF")
                // Working updates progress, End records the undo step after the file is done and
                // marks the clip reversed, Error clears the busy flag with a toast; other statuses
                // are ignored.
                when (status) {
                    com.obsavel.libvideoeditorunity.YZPlayerClipProgressStatus.Working -> {
                        _uiState.update { it.copy(overlayReverseProgress = progressF) }
                    }
                    com.obsavel.libvideoeditorunity.YZPlayerClipProgressStatus.End -> {
                        YZForwardAndUndoTools.recordeEveryThingChangedWithType(
                            YZForwardAndUndoToolsType.OverlayVideoReverse,
                            clip,
                            playManager
                        )
                        _uiState.update {
                            it.copy(
                                isOverlayReversingClip = false,
                                overlayReverseProgress = 1.0f,
                                isOverlayReversed = true
                            )
                        }
                        refreshTimeline()
                    }
                    com.obsavel.libvideoeditorunity.YZPlayerClipProgressStatus.Error -> {
                        _uiState.update {
                            it.copy(
                                isOverlayReversingClip = false,
                                toastMessage = "画中画倒放处理失败，请重试"
                            )
                        }
                    }
                    else -> {}
                }
            }
        )
        // 开始异步倒放
        clip.startReverseVideoClip()
    } catch (e: Exception) {
        // An exception from setting up or starting the job clears the busy flag and shows a toast
        // with the exception message.
        Timber.tag("VideoEdit").e(e, "reversePipClip error")
        _uiState.update {
            it.copy(
                isOverlayReversingClip = false,
                toastMessage = "画中画倒放失败：${e.message}"
            )
        }
    }
}

/**
 * 取消画中画倒放
 * 如果有正在进行的倒放，取消它
 */
fun VideoEditViewModel.cancelPipReverse() {
    val clip = _uiState.value.currentOverlayClip ?: return
    // The busy flag and progress are cleared at once; the SDK cancel is launched on scope rather
    // than viewModelScope.
    _uiState.update {
        it.copy(isOverlayReversingClip = false, overlayReverseProgress = 0f)
    }
    scope.launch(sdkDispatcher) {
        try {
            clip.cancelReverseVideoClip()
        } catch (e: Exception) {
            Timber.tag("VideoEdit").e(e, "cancelPipReverse error")
        }
    }
}

/**
 * 从片段读取蒙版参数，初始化蒙版边框状态
 */
fun VideoEditViewModel.initMaskBorderFromClip(clip: YZPlayerClip) {
    try {
        // A null centre or size falls back to (0.5,0.5) and 1x1.
        val center = clip.overlayMaskCenter ?: PointF(0.5f, 0.5f)
        val size   = clip.overlayMaskRectSize ?: SizeF(1f, 1f)
        val angle  = clip.overlayMaskRotation
        val radius = clip.overlayMaskGradient
        val gradus = size.width

        // All reads share one try, so any throwing getter leaves the border state as it was.
        _uiState.update {
            it.copy(
                maskBorderCx   = center.x,
                maskBorderCy   = center.y,
                maskBorderRectW     = size.width,
                maskBorderRectH    = size.height,
                maskBorderGradient    = radius,
                maskBorderRotation        = angle,
            )
        }
    } catch (e: Exception) {
        Timber.tag("VideoEdit").e(e, "initMaskBorderFromClip error")
    }
}

fun VideoEditViewModel.updateMaskBorderTransform(
    cx: Float, cy: Float, scale: Float, rotation: Float
) {
    val clip = _uiState.value.currentOverlayClip ?: return
    // curSt is taken before the update below, so the type-2 branch writes the scale and rect held
    // before this call.
    val curSt = _uiState.value

    _uiState.update { it.copy(
        maskBorderCx = cx,
        maskBorderCy = cy,
        maskBorderScale = scale,
        maskBorderRotation = rotation
    ) }

    try {
        clip.overlayMaskCenter = PointF(cx, cy)
        // Mask type 2 keeps its stored rectangle size and scale
        if (curSt.overlayMaskTypeValue == 2) {
            val rectW = curSt.maskBorderRectW
            val rectH = curSt.maskBorderRectH
            clip.overlayMaskScale = curSt.maskBorderScale
            clip.overlayMaskRectSize = SizeF(rectW, rectH)
        } else {
            // Other mask types use a square rect of the given scale. Example: scale 0.6 gives 0.6
            // x 0.6.
            clip.overlayMaskScale = scale
            clip.overlayMaskRectSize = SizeF(scale, scale)
        }
        // Mask type 0 is not rotated
        if (curSt.overlayMaskTypeValue != 0) {
            clip.overlayMaskRotation = rotation
        }
    } catch (e: Exception) {
        Timber.tag("VideoEdit").e(e, "updateMaskBorderTransform error")
    }
}

fun VideoEditViewModel.updateMaskBorderRectSize(w: Float, h: Float) {
    val clip = _uiState.value.currentOverlayClip ?: return
    // Width is also stored as the mask scale, in both the UI state and the clip.
    _uiState.update { it.copy(maskBorderScale = w, maskBorderRectW = w, maskBorderRectH = h) }
    try {
        clip.overlayMaskRectSize = SizeF(w, h)
        clip.overlayMaskScale = w
    } catch (e: Exception) {
        Timber.tag("VideoEdit").e(e, "updateMaskBorderRectSize error")
    }
}

fun VideoEditViewModel.updateMaskBorderGradient(value: Float) {
    val clip = _uiState.value.currentOverlayClip ?: return
    // Example: 1.4 becomes 1 and -0.2 becomes 0.
    val clamped = value.coerceIn(0f, 1f)
    _uiState.update { it.copy(maskBorderGradient = clamped) }
    try {
        clip.overlayMaskGradient = clamped
    } catch (e: Exception) {
        Timber.tag("VideoEdit").e(e, "updateMaskBorderGradient error")
    }
}

/**
 * Pausing and recording once at gesture start makes the border updates that follow, which record
 * nothing, a single undo step.
 */
fun VideoEditViewModel.onMaskGestureStart() {
    pauseIfPlaying()
    customMaskRecordeForwardAndUndoAction()
}
