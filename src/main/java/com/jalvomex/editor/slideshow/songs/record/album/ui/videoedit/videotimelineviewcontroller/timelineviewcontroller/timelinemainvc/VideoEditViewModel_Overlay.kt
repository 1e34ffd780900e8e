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

// This part holds the overlay helpers of the view model: dismissing and showing
// the overlay picker, and adding an overlay clip from a picked URI.

internal fun VideoEditViewModel.dismissOverlayPicker() {
    _uiState.update {
        it.copy(showOverlayPicker = false)
    }
}

internal fun VideoEditViewModel.showOverlayPicker() {
    // Playback is paused before the picker opens, so currentTimeSec stays put while the user picks
    // and addOverlayClip places the clip where playback stopped.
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
    // The picker closes right away, even if the copy or the add fails later.
    _uiState.update { it.copy(showOverlayPicker = false) }

    val emitPosition = _uiState.value.currentTimeSec  // capture before async block

    viewModelScope.launch(sdkDispatcher) {
        try {
            // Copy URI to cache file
            val ext = if (isVideo) "mp4" else "jpg"
            // The millisecond timestamp gives each pick its own cache file name.
            val cacheFile = File(context.cacheDir, "overlay_${System.currentTimeMillis()}.$ext")
            val copyOk = withContext(Dispatchers.IO) {
                runCatching {
                    // If openInputStream returns null, no file is written and the check below
                    // yields false. Any thrown error also yields false through getOrDefault.
                    context.contentResolver.openInputStream(uri)?.use { inp ->
                        cacheFile.outputStream().use { out -> inp.copyTo(out) }
                    }
                    // An empty copy counts as a failure.
                    cacheFile.exists() && cacheFile.length() > 0
                }.getOrDefault(false)
            }
            if (!copyOk) {
                Timber.tag("VideoEdit").e("addOverlayClip: failed to copy URI=$uri"); return@launch
            }

            val newClip = playManager.addPIPWithFilePath(cacheFile.absolutePath, isVideo)
            Timber.d("addOverlayClip: path=${cacheFile.absolutePath}, isVideo=$isVideo, clip=$newClip")

            // Centre the overlay on the main video; scale so the image/video keeps its aspect ratio.
            val mediaW = newClip.clipInfoWidth
            val mediaH = newClip.clipInfoHeight
            // Sizing is skipped when the media size is unknown, which also avoids dividing by
            // zero.
            if (mediaW > 0f && mediaH > 0f) {
                val displayH = 0.25f
                // For example, 1920x1080 media gives a width of 1920 / 1080 * 0.25 ≈ 0.444 and a
                // height of 0.25.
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
            // For example, a 10s timeline with the clip starting at 8s gives maxDur = 2. At or
            // past the end, maxDur is 0.
            val maxDur        = (totalDuration - cameraStart).coerceAtLeast(0f)

            val desiredDur = if (isVideo) {
                // Use the video's full length, limited to the remaining timeline space.
                newClip.clipTrimin = 0f
                val naturalDur = newClip.clipTrimDuration
                    .takeIf { it > 0f } ?: newClip.duration
                // When maxDur is 0, the video keeps its full length instead of becoming
                // zero-length. For example, a 12s video with maxDur 4 is trimmed to 4s.
                val vd = if (maxDur > 0f && maxDur < naturalDur) maxDur else naturalDur
                if (maxDur > 0f && maxDur < naturalDur) {
                    newClip.clipTrimout = maxDur
                    Timber.d("addOverlayClip: video trimOut limited to $maxDur")
                }
                vd
            } else {
                val fixedDur = 3f
                // With maxDur 0, the image gets zero duration.
                val imageDur = minOf(fixedDur, maxDur)
                Timber.d("addOverlayClip: image duration=$imageDur (avail=$maxDur)")
                imageDur
            }

            // Track selection + section search among the non-live overlay clips.
            val overlayParts = playManager.getOverlayVideoArray()?.filter { !it.isLiveMode() }
            val part = findAvailableSectionIn(overlayParts, cameraStart, desiredDur)
            newClip.indexPath = Pair(part, 0)
            newClip.clipInTrackIn  = cameraStart
            newClip.clipInTrackOut = cameraStart + desiredDur

            Timber.tag("VideoEdit").d("[UndoRedo] recordAdd: clip=$newClip overlayCount=${playManager.getOverlayVideoArray()?.size}")
            // The undo entry is recorded only after track and times are set, so it holds the final
            // placement.
            YZForwardAndUndoTools.recordeEveryThingChangedWithType(YZForwardAndUndoToolsType.OverlayVideoImageAdd,newClip, playManager) { model ->
                model.recordeMediaObj = newClip
            }
            refreshTimelineInternal()

            // Capture clip position/size for the UI state, with defaults if the SDK fails.
            val clipPosX: Float = try { val p: PointF? = newClip.clipPositionToZero; p?.x ?: 0.5f } catch (_: Exception) { 0.5f }
            val clipPosY: Float = try { val p: PointF? = newClip.clipPositionToZero; p?.y ?: 0.5f } catch (_: Exception) { 0.5f }
            val clipScaW: Float = try { val s: SizeF? = newClip.clipSizeToZero;     s?.width ?: 0.25f } catch (_: Exception) { 0.25f }
            val clipScaH: Float = try { val s: SizeF? = newClip.clipSizeToZero;     s?.height ?: 0.25f } catch (_: Exception) { 0.25f }

            _uiState.update {
                it.copy(
                    currentTool = VideoEditTool.OVERLAY,
                    showToolPanel = true,
                    selectClip = newClip,
                    bottomToolSheet = if (isVideo) BottomSetType.OVERLAY_VIDEO else BottomSetType.OVERLAY_IMAGE,
                    overlayClipPosX = clipPosX,
                    overlayClipPosY = clipPosY,
                    overlayClipScaW = clipScaW,
                    overlayClipScaH = clipScaH
                )
            }
        } catch (e: Exception) {
            // On any failure the error is only logged, and the UI state is left unchanged.
            Timber.tag("VideoEdit").e(e, "addOverlayClip error")
        }
    }
}
