package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import androidx.lifecycle.viewModelScope

import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.bottomsetview.BottomSetState
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.bottomsetview.BottomSetType
import com.obsavel.libvideoeditorunity.YZPlayerClip
import com.obsavel.libvideoeditorunity.YZPlayerClipMediaType
import com.obsavel.libvideoeditorunity.undo.YZForwardAndUndoTools
import com.obsavel.libvideoeditorunity.undo.YZForwardAndUndoToolsType

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import timber.log.Timber

/**
 * Replaces [originClip] with a sound clip loaded from [localPath], keeping its start, row, volume and fades.
 * The new clip is trimmed so it does not run past the next clip in the same section or the timeline end.
 */
fun VideoEditViewModel.replaceSoundClip(originClip: YZPlayerClip, localPath: String, soundName: String) {
    viewModelScope.launch {
        try {
            // The undo snapshot is taken before anything changes, so undo restores the original
            // clip as it was.
            YZForwardAndUndoTools.recordeEveryThingChangedWithType(
                YZForwardAndUndoToolsType.MusicReplace, originClip, playManager
            )
            val origStart = originClip.clipInTrackIn
            val section = originClip.indexPath?.first ?: 0
            val row = originClip.indexPath?.second ?: 0
            val oldVolume = originClip.volume
            val oldFadeIn = originClip.audioFadein
            val oldFadeOut = originClip.audioFadeout

            var maxEndTime  = playManager.timelineDuration
            // This is the index of originClip among its section's clips sorted by start time, or
            // null when originClip is not in soundArray.
            val nextInSame  = (playManager.soundArray ?: emptyList())
                .filter { it.indexPath?.first == section }
                .sortedBy { it.clipInTrackIn }
                .run { indexOfFirst { it == originClip }.takeIf { it >= 0 } }
            if (nextInSame != null) {
                // The clip after originClip in that order caps the end time at its own start; with
                // no later clip, the timeline end is the limit.
                playManager.soundArray?.filter { it.indexPath?.first == section }
                    ?.sortedBy { it.clipInTrackIn }
                    ?.getOrNull(nextInSame + 1)
                    ?.let { maxEndTime = minOf(maxEndTime, it.clipInTrackIn) }
            }

            Timber.tag("VideoEdit").d("replaceSoundClip: localPath=$localPath fileExists=${File(localPath).exists()} fileSize=${File(localPath).length()}")
            Timber.tag("VideoEdit").d("replaceSoundClip: origin | trackIn=$origStart trackOut=${originClip.clipInTrackOut} sourceDuration=${originClip.sourceDuration} section=$section row=$row maxEndTime=$maxEndTime")

            val newClip     = playManager.addSoundClipWithPath(localPath, YZPlayerClipMediaType.Sound)
            if (soundName.isNotBlank()) newClip.musicName = soundName
            Timber.tag("VideoEdit").d("replaceSoundClip: SDK returned | clipInTrackIn=${newClip.clipInTrackIn} clipInTrackOut=${newClip.clipInTrackOut} sourceDuration=${newClip.sourceDuration} duration=${newClip.duration} clipTrimin=${newClip.clipTrimin} clipTrimout=${newClip.clipTrimout}")

            // For example, with a 30 s timeline, origStart 20, the next clip at 26 and a 10 s
            // source, the length is min(6, 10) = 6. It is 0 when origStart is already past the
            // limit.
            val available   = (maxEndTime - origStart).coerceAtMost(newClip.sourceDuration.toFloat()).coerceAtLeast(0f)
            Timber.tag("VideoEdit").d("replaceSoundClip: calc availDuration=$available = min(${maxEndTime - origStart}, ${newClip.sourceDuration})")
            // Playback starts from the beginning of the new source and lasts `available` seconds.
            newClip.clipTrimin      = 0f
            newClip.clipTrimout     = available
            newClip.clipInTrackIn   = origStart
            newClip.clipInTrackOut  = origStart + available
            newClip.volume          = oldVolume
            newClip.audioFadein     = oldFadeIn
            newClip.audioFadeout    = oldFadeOut
            // Reusing the old section and row puts the new clip in the slot the removed clip held.
            newClip.indexPath       = Pair(section, row)

            // All original values were read above because the original clip is removed only here.
            playManager.removeClip(originClip)

            if (_uiState.value.isPlaying) playManager.playerManagerPause()
            delay(300)

            val newMusicRows    = buildMusicRows()
            // Fades are offered only for clips longer than 4.5 s, so exactly 4.5 s gives false.
            val fadeEnabled     = available > 4.5f
            val currentTime     = _uiState.value.currentTimeSec
            // Cutting needs at least one second of the clip on each side of the playhead
            val canCut          = available >= 2f &&
                    currentTime - newClip.clipInTrackIn >= 1f &&
                    newClip.clipInTrackOut - currentTime >= 1f

            withContext(Dispatchers.Main) {
                val newBottomSet = BottomSetState(
                    type                     = BottomSetType.SOUND,
                    soundVolume              = newClip.volume,
                    soundHasWaveformPoints   = fadeEnabled,
                    soundCutOverlapsPointFar = canCut
                )

                _uiState.update { state ->
                    state.copy(
                        selectedSoundClip       = newClip,
                        soundHeadCollapsed      = false,
                        musicRows               = newMusicRows,
                        bottomSetClip           = newClip,
                        bottomSetState          = newBottomSet,
                        selectedBottomTool      = BottomSetType.SOUND,
                        selectedVideoClip       = null,
                        videoThumbnailVisibleId = null
                    )
                }
            }
        } catch (e: Exception) {
            // On any exception, the sound selection and bottom tool are cleared.
            Timber.tag("VideoEdit").e(e, "replaceSoundClip failed")
            withContext(Dispatchers.Main) {
                _uiState.update { state ->
                    state.copy(selectedSoundClip = null, bottomSetClip = null, selectedBottomTool = null)
                }
            }
        }
    }
}
