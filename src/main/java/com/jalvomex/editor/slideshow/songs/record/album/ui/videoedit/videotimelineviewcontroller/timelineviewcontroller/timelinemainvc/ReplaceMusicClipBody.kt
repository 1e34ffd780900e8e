/*
 * Replaces a music clip on the timeline with a new clip loaded from a local path, keeping the
 * original's track start, volume, fades and logical row. It records an undo snapshot first, then
 * builds and trims the new clip, removes the original, pauses playback if playing, rebuilds the
 * music rows and publishes the new selection and music panel state on the main thread. Any
 * exception is logged and clears the selection and music panel type.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.bottomsetview.BottomSetState
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.bottomsetview.BottomSetType
import com.obsavel.libvideoeditorunity.YZPlayerClip
import com.obsavel.libvideoeditorunity.YZPlayerClipMediaType
import com.obsavel.libvideoeditorunity.undo.YZForwardAndUndoTools
import com.obsavel.libvideoeditorunity.undo.YZForwardAndUndoToolsType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext
import timber.log.Timber

internal suspend fun VideoEditViewModel.replaceMusicClipBody(
    originClip: YZPlayerClip,
    localPath: String,
    inPoint: Float,
    outPoint: Float,
    musicName: String
) {
    try {
    // The snapshot is taken before any clip is changed, so it captures the original clip's state.
    YZForwardAndUndoTools.recordeEveryThingChangedWithType(YZForwardAndUndoToolsType.MusicReplace, originClip, playManager)
    // Carry the original clip's placement, volume and fades over to the replacement
    val savedTrackIn = originClip.clipInTrackIn
    val savedVolume = originClip.volume
    val savedFadeIn = originClip.audioFadein
    val savedFadeOut = originClip.audioFadeout
    // Falls back to logical row 0 when the original clip has no indexPath.
    val savedLogical = originClip.indexPath?.first ?: 0
    val newClip = playManager.addSoundClipWithPath(localPath, YZPlayerClipMediaType.Music)
    // A non-positive outPoint means the whole source is used: the range becomes 0 to
    // sourceDuration and the clip's trims are left as they are.
    val trimIn = if (outPoint > 0f) inPoint else 0f
    val trimOut = if (outPoint > 0f) outPoint else newClip.sourceDuration
    if (outPoint > 0f) {
        newClip.clipTrimin = trimIn
        newClip.clipTrimout = trimOut
    }
    // Example: inPoint 2, outPoint 10 gives 8 s, so a clip starting at 5 ends at 13; coerceAtLeast
    // keeps the end from falling before the start if inPoint exceeds outPoint.
    val clipDuration = (trimOut - trimIn).coerceAtLeast(0f)
    newClip.clipInTrackIn = savedTrackIn
    newClip.clipInTrackOut = savedTrackIn + clipDuration
    playManager.removeClip(originClip)
    newClip.volume = savedVolume
    newClip.audioFadein = savedFadeIn
    newClip.audioFadeout = savedFadeOut
    newClip.indexPath = Pair(savedLogical, 0)
    if (musicName.isNotBlank()) newClip.musicName = musicName
    // Keyed by the new clip's UUID, so the entry follows the replacement clip.
    musicTrimOut[newClip.clipUUID] = newClip.clipTrimout
    Timber.tag("VideoEdit").d("replaceMusicClip: musicTrimOut updated to $musicTrimOut | newClip.clipTrimout=${newClip.clipTrimout} sourceDuration=${newClip.sourceDuration}")
    if (_uiState.value.isPlaying) playManager.playerManagerPause()
    delay(300)
    val musicRows = buildMusicRows()
    val effectiveDuration = newClip.clipInTrackOut - newClip.clipInTrackIn
    // Fade needs more than 4.5 s; cut needs at least 2 s and the playhead at least 1 s from both
    // ends. For a clip on 5..13, a playhead at 6 enables cut but one at 5.5 does not.
    val canFadeNow = effectiveDuration > 4.5f
    val currentTimeSec = _uiState.value.currentTimeSec
    val canCutNow = effectiveDuration >= 2f &&
        (currentTimeSec - newClip.clipInTrackIn) >= 1f &&
        (newClip.clipInTrackOut - currentTimeSec) >= 1f
    withContext(Dispatchers.Main) {
        _uiState.update { state ->
            state.copy(
                isPlaying = false,
                currentStickerClip = null,
                selectedClip = newClip,
                musicRows = musicRows,
                currentMusicClip = newClip,
                musicBottomSetType = BottomSetType.MUSIC,
                musicBottomSetState = BottomSetState(
                    type = BottomSetType.MUSIC,
                    volumeValue = newClip.volume,
                    fadeEnabled = canFadeNow,
                    musicRepeatOn = newClip.audioLoop,
                    cutEnabled = canCutNow,
                )
            )
        }
    }
    } catch (e: Exception) {
        Timber.tag("VideoEdit").e(e, "replaceMusicClip: SDK operation failed, originClip removed but newClip add failed")
        withContext(Dispatchers.Main) {
            // Leaves the music panel closed with nothing selected.
            _uiState.update { it.copy(selectedClip = null, currentMusicClip = null, musicBottomSetType = null) }
        }
    }
}
