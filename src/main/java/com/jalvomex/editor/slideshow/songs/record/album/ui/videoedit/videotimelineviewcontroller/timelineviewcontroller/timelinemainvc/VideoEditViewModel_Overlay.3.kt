package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import android.graphics.PointF
import android.util.SizeF
import androidx.lifecycle.viewModelScope
import com.jalvomex.editor.slideshow.songs.record.album.R
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.bottomsetview.BottomSetType
import com.jalvomex.editor.slideshow.songs.record.album.util.resToString
import com.obsavel.libvideoeditorunity.YZPlayerClip
import com.obsavel.libvideoeditorunity.YZPlayerClipMediaType
import com.obsavel.libvideoeditorunity.undo.YZForwardAndUndoTools
import com.obsavel.libvideoeditorunity.undo.YZForwardAndUndoToolsType
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import timber.log.Timber

/** 主轨转画中画：校验至少 2 个；片段移出 + section + 尺寸。 */
fun VideoEditViewModel.switchOverlayFromMain() {
    val media = _uiState.value.selectedClip ?: return
    viewModelScope.launch(sdkDispatcher) {
        try {
            if (_uiState.value.isPlaying) { playManager.playerManagerPause(); _uiState.update { it.copy(isPlaying = false) } }
            val array = playManager.videoArray ?: emptyList()
            // Keeps at least one clip on the main track after removal.
            if (array.size < 2) { _uiState.update { it.copy(errorMessage = resToString(R.string.at_least_2_clips)) }; return@launch }

            val origClipInTrackIn = media.clipInTrackIn
            val origClipInTrackDur: Float? = (media.clipInTrackOut - media.clipInTrackIn).takeIf { it > 0f }
            val origClipTrimDur: Float? = try { media.clipTrimDuration.takeIf { it > 0f } } catch (_: Exception) { null }
            // Read before removeClip, because the clip is gone from the array afterwards and
            // indexOf would return -1.
            val isLastClip = array.indexOf(media) == array.lastIndex

            // Delete and add are recorded as two separate undo steps.
            YZForwardAndUndoTools.recordeEveryThingChangedWithType(YZForwardAndUndoToolsType.SwitchOverlayClipDelete, media, playManager) { it.recordeMediaObj = media }

            playManager.removeClip(media)
            playManager.playerSeek(_uiState.value.currentTimeSec)

            val arrayAfterRemove = playManager.videoArray ?: emptyList()
            // Removing the last clip shortens the timeline, so its old start may lie past the new
            // end; the start of the new last clip is used instead.
            val maxSafeStartTime = if (isLastClip && arrayAfterRemove.isNotEmpty()) arrayAfterRemove.last().clipInTrackIn else origClipInTrackIn

            var startTime = maxSafeStartTime
            // Zero when the start is at or past the timeline end, so no duration goes negative.
            val maxAllowedPipDuration = (playManager.getTimelineDuration() - startTime).coerceAtLeast(0f)
            val isVideo = media.mediaType == YZPlayerClipMediaType.Video
            val actualDuration = if (isVideo) {
                val speed = try { media.speed.takeIf { it > 0f } ?: 1f } catch (_: Exception) { 1f }
                // Length falls back from trim length to track length, then to 0. The video length
                // on the track is trim divided by speed, e.g. 6 s at 2x gives 3 s, capped to what
                // remains of the timeline.
                val rawDuration = origClipTrimDur ?: origClipInTrackDur ?: try { media.clipTrimDuration.takeIf { it > 0f } } catch (_: Exception) { null } ?: 0f
                (try { (if (rawDuration > 0f) rawDuration else media.clipTrimDuration) / speed } catch (_: Exception) { maxAllowedPipDuration }).let { minOf(it, maxAllowedPipDuration) }
            } else {
                // Images with no track length get 3 s.
                minOf(origClipInTrackDur ?: 3f, maxAllowedPipDuration)
            }

            // Live-mode overlays are left out when picking a free section.
            val targetSection = findAvailableSectionIn(playManager.overlayVideoArray?.filter { !it.isLiveMode }, startTime, actualDuration)
            media.mediaType = if (isVideo) YZPlayerClipMediaType.VideoOverlay else YZPlayerClipMediaType.ImageOverlay

            val srcW = try { media.clipInfoWidth.takeIf { it > 0f } } catch (_: Exception) { null } ?: 0f
            val srcH = try { media.clipInfoHeight.takeIf { it > 0f } } catch (_: Exception) { null } ?: 0f
            val pipBaseHeight = 0.25f
            // Height is fixed at a quarter and width keeps the source aspect, e.g. 1920x1080 gives
            // about 0.444 by 0.25; without a known size it is square.
            val pipWidth = if (srcW > 0f && srcH > 0f) (pipBaseHeight * (srcW / srcH)) else pipBaseHeight
            media.clipPositionToZero = PointF(0.5f, 0.5f)
            media.clipSizeToZero = SizeF(pipWidth, pipBaseHeight)

            playManager.insertClipAtLast(media)
            media.clipInTrackIn = startTime
            media.clipInTrackOut = startTime + actualDuration
            media.indexPath = Pair(targetSection, 0)

            YZForwardAndUndoTools.recordeEveryThingChangedWithType(YZForwardAndUndoToolsType.SwitchOverlayVideoImageAdd, media, playManager) { it.recordeMediaObj = media }
            refreshTimelineInternal()
            playManager.playerSeek(startTime)

            val nextBottomSet = if (isVideo) BottomSetType.OVERLAY_VIDEO else BottomSetType.OVERLAY_IMAGE
            _uiState.update { s ->
                s.copy(
                    isClipSelected = true,
                    selectedTool = VideoEditTool.OVERLAY,
                    bottomSetType = nextBottomSet,
                    selectedOverlayClip = media,
                    selectedOverlayX = 0.5f,
                    selectedOverlayY = 0.5f,
                    selectedOverlayWidth = pipWidth,
                    selectedOverlayHeight = pipBaseHeight,
                )
            }
            Timber.tag("VideoEdit").d("switchOverlayFromMain: clip moved to overlay isVideo=$isVideo startTime=$startTime dur=$actualDuration section=$targetSection")
        } catch (e: Exception) {
            Timber.tag("VideoEdit").e(e, "switchOverlayFromMain error")
        }
    }
}

fun VideoEditViewModel.confirmOverlayBlendPanel() {
    _uiState.update { it.copy(showPanel = false) }
}
