package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import android.graphics.PointF
import android.util.SizeF
import androidx.lifecycle.viewModelScope
import com.obsavel.libvideoeditorunity.YZPlayerClip
import com.obsavel.libvideoeditorunity.YZPlayerClipMediaType
import com.obsavel.libvideoeditorunity.YZPlayerClipReverseStatus
import com.obsavel.libvideoeditorunity.undo.YZForwardAndUndoTools
import com.obsavel.libvideoeditorunity.undo.YZForwardAndUndoToolsType
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import timber.log.Timber

internal const val TAG = "VideoEdit"

private const val PIP_DBG = "[PIP-DBG]"

/* ---------------------------------------------------------------------------
 *  Switch overlay video clip into the main video track: the current
 *  picture-in-picture clip is removed from the overlay layer and inserted
 *  into the main track at its original start position.
 * --------------------------------------------------------------------------- */

fun VideoEditViewModel.switchVideoFromPip() {
    // With no overlay clip selected, nothing is launched.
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
            // These values are read before the clip is removed and re-inserted, so step 7 restores
            // the pre-edit timeline values rather than whatever those calls leave.
            val origTimelineStart = try { sourceClip.clipInTrackIn } catch (_: Exception) { 0f }
            val origTimelineEnd = try { sourceClip.clipInTrackOut } catch (_: Exception) { 0f }
            // Example: in 2s and out 5s give 3s. If out is not after in, the clip's own duration
            // is used, and any exception gives 0.
            val origDurationSwitch = try {
                (origTimelineEnd - origTimelineStart).takeIf { it > 0f } ?: sourceClip.duration
            } catch (_: Exception) { 0f }

            Timber.tag(TAG).d(
                "$PIP_DBG switchVideoFromPip: BEFORE record SwitchOverlayVideoImageDelete, " +
                    "overlayCount=${playManager.overlayVideoArray?.size} videoCount=${playManager.videoArray?.size} " +
                    "canUndo=${YZForwardAndUndoTools.getCanUndo()}",
            )

            // 3) Record undo step for overlay -> main switch.
            YZForwardAndUndoTools.recordeEveryThingChangedWithType(
                YZForwardAndUndoToolsType.SwitchOverlayVideoImageDelete,
                sourceClip,
                playManager,
            ) {
                // This undo step is recorded before removal, so it captures the clip while it is
                // still on the overlay layer.
                it.recordeMediaObj = sourceClip
            }

            Timber.tag(TAG).d("$PIP_DBG switchVideoFromPip: AFTER record SwitchOverlayVideoImageDelete canUndo=${YZForwardAndUndoTools.getCanUndo()}")

            // 4) Remove source clip from overlay layer.
            playManager.removeClip(sourceClip)

            // 5) Convert back to main-track types and reset geometry.
            val wasVideo = sourceClip.mediaType == YZPlayerClipMediaType.VideoOverlay
            // Only VideoOverlay becomes Video. Any other overlay type becomes Photo.
            sourceClip.setMediaType(
                if (wasVideo) YZPlayerClipMediaType.Video else YZPlayerClipMediaType.Photo,
            )
            sourceClip.setClipPositionToZero(PointF(0f, 0f))
            sourceClip.setClipSizeToZero(SizeF(1f, 1f))

            // 6) Insert into main track at original start position.
            val videoList = playManager.videoArray ?: emptyList()
            // The clip found at the start time gives the insert index. If no clip is found, the
            // clip is appended. If the found clip is not in the list, indexOf gives -1 and the
            // clamp below makes it 0.
            val insertIdx = playManager.findClipInVideoArrayWithTime(origTimelineStart)
                ?.let { videoList.indexOf(it) }
                ?: videoList.size

            playManager.insertClip(sourceClip, insertIdx.coerceAtLeast(0))

            // 7) Restore original timeline position and speed.
            sourceClip.setClipInTrackIn(origTimelineStart)
            // The out point is rebuilt from the start and the span. Example: start 2s plus
            // duration 3s gives 5s.
            sourceClip.setClipInTrackOut(origTimelineStart + origDurationSwitch)
            sourceClip.setSpeed(origSpeedSwitch)

            Timber.tag(TAG).d(
                "$PIP_DBG switchVideoFromPip: BEFORE record SwitchOverlayClipAdd, " +
                    "videoCount=${playManager.videoArray?.size} clipIndexInMain=${playManager.videoArray?.indexOf(sourceClip)} " +
                    "canUndo=${YZForwardAndUndoTools.getCanUndo()}",
            )

            // 8) Record undo step for main-track insert.
            YZForwardAndUndoTools.recordeEveryThingChangedWithType(
                YZForwardAndUndoToolsType.SwitchOverlayClipAdd,
                sourceClip,
                playManager,
            ) {
                // A second undo step is recorded after the insert, so both halves of the switch
                // are captured.
                it.recordeMediaObj = sourceClip
            }

            Timber.tag(TAG).d("$PIP_DBG switchVideoFromPip: AFTER record SwitchOverlayClipAdd canUndo=${YZForwardAndUndoTools.getCanUndo()}")

            // 9) Sync UI state: switch edit context to the main-track clip.
            refreshTimelineInternal()
            // The overlay, music and text selections are cleared so editing continues on the
            // main-track clip.
            _uiState.update {
                it.copy(
                    currentOverlayClip = null,
                    currentClip = sourceClip,
                    currentEditTool = VideoEditTool.VIDEO_EDIT,
                    currentVolume = sourceClip.volume,
                    currentSpeed = sourceClip.speed,
                    isClipTrim = sourceClip.clipTrimin,
                    isClipTrimEnd = sourceClip.clipTrimout,
                    clipDuration = try {
                        // The clip's duration is used when positive. Otherwise the timeline span
                        // from step 2 is used.
                        if ((try { sourceClip.duration } catch (_: Exception) { 0f }) > 0f) sourceClip.duration else origDurationSwitch
                    } catch (_: Exception) { origDurationSwitch },
                    audioEnabled = sourceClip.volume > 0f,
                    audioFadeIn = try { sourceClip.audioFadein } catch (_: Exception) { false },
                    audioFadeOut = try { sourceClip.audioFadeout } catch (_: Exception) { false },
                    isClipReversed = try {
                        // The clip counts as reversed only when reversal has finished.
                        sourceClip.reverseStatus == YZPlayerClipReverseStatus.Done
                    } catch (_: Exception) { false },
                    currentMusicClip = null,
                    currentTextClip = null,
                )
            }
            Timber.tag(TAG).d("switchVideoFromPip: clip moved to main track at index=$insertIdx wasVideo=$wasVideo speed=$origSpeedSwitch")
        } catch (e: Exception) {
            Timber.tag(TAG).e(e, "switchVideoFromPip error")
        }
    }
}
