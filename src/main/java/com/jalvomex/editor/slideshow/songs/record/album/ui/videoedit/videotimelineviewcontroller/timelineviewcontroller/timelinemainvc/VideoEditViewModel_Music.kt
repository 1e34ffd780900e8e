package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import com.obsavel.libvideoeditorunity.YZPlayerClip
import com.obsavel.libvideoeditorunity.YZPlayerClipMediaType
import com.obsavel.libvideoeditorunity.undo.YZForwardAndUndoTools
import com.obsavel.libvideoeditorunity.undo.YZForwardAndUndoToolsType

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

import timber.log.Timber

internal suspend fun addMusicClipTask(
    localPath: String,
    model: VideoEditViewModel,
    musicName: String,
    trimOut: Float,   // end in source seconds (0 = full source duration)
    trimIn: Float     // start in source seconds, only used when trimOut > 0
) {
    Timber.tag("VideoEdit").d("addMusicClip: calling addSoundClipWithPath | path=$localPath")
    val newMusicClip = model.playManager.addSoundClipWithPath(
        localPath,
        YZPlayerClipMediaType.Music,
    )
    if (musicName.isNotBlank()) newMusicClip.musicName = musicName
    Timber.tag("VideoEdit").d("addMusicClip: SDK returned | clipInTrackIn=${newMusicClip.clipInTrackIn} clipInTrackOut=${newMusicClip.clipInTrackOut} clipTrimin=${newMusicClip.clipTrimin} clipTrimout=${newMusicClip.clipTrimout} duration=${newMusicClip.duration} sourceDuration=${newMusicClip.sourceDuration} musicClip=${newMusicClip.musicClip} audioFadeInOutFlag=${newMusicClip.audioFadeInOutFlag}")

    val currentPos = model._uiState.value.currentTimeSec
    // A non-positive SDK duration falls back to the duration held in the UI state.
    val timelineDur = model.playManager.timelineDuration.let {
        if (it <= 0f) model._uiState.value.totalDurationSec else it
    }

    // A trimOut of 0 means the whole source is used, so trimIn is ignored.
    val trimStart = if (trimOut > 0f) trimIn else 0f
    val trimEnd = if (trimOut > 0f) trimOut else newMusicClip.sourceDuration
    val clipWindowDuration = trimEnd - trimStart
    // Clamps the trimmed window to the time left between the playhead and the timeline end.
    // Example: timeline 20 s, playhead 15 s, window 30 s gives 5 s available.
    val availableFromPos = (timelineDur - currentPos).coerceAtMost(clipWindowDuration)
    newMusicClip.clipTrimin = trimStart
    // Shortens the trim end only when the window would overrun the timeline. In the example above,
    // trim end becomes trimStart + 5.
    newMusicClip.clipTrimout = if (availableFromPos < clipWindowDuration) (trimStart + availableFromPos) else trimEnd
    Timber.tag("VideoEdit").d("addMusicClip: trim applied | clipTrimin=${newMusicClip.clipTrimin} clipTrimout=${newMusicClip.clipTrimout}")

    // When the playhead is at or past the timeline end, nothing is available and the track
    // position stays as the SDK returned it.
    if (availableFromPos > 0f) {
        newMusicClip.clipInTrackIn = currentPos
        newMusicClip.clipInTrackOut = availableFromPos + currentPos
        Timber.tag("VideoEdit").d("addMusicClip: position corrected | clipInTrackIn=$currentPos clipInTrackOut=${availableFromPos + currentPos}")
    }

    // Put the new clip into a fresh section after every section already used by audio clips
    val allAudio = buildList {
        addAll(model.playManager.musicArray ?: emptyList())
        addAll(model.playManager.dubArray ?: emptyList())
        addAll(model.playManager.soundArray ?: emptyList())
    }
    val occupiedSections = allAudio.mapNotNull { it.indexPath?.first }.toSet()
    // Sections already used by music, dub or sound clips are all skipped. Example: {0, 2} gives
    // section 3, and no indexed clips gives 0. Clips without an indexPath are ignored.
    val nextMusicSection = if (occupiedSections.isEmpty()) 0 else occupiedSections.max() + 1
    newMusicClip.indexPath = Pair(nextMusicSection, 0)
    Timber.tag("VideoEdit").d("addMusicClip: indexPath set | section=$nextMusicSection")

    YZForwardAndUndoTools.recordeEveryThingChangedWithType(
        YZForwardAndUndoToolsType.MusicAdd,
        newMusicClip,
        model.playManager,
    )

    delay(300)

    // An empty rebuild still shows the new clip as a single row.
    val freshMusicRows = model.buildMusicRows().let { rows ->
        if (rows.isEmpty()) listOf(listOf(newMusicClip))
        else rows
    }
    Timber.tag("VideoEdit").d("addMusicClip: musicRows.size=${freshMusicRows.size}")

    Timber.tag("VideoEdit").d("addMusicClip: final clip state | clipInTrackIn=${newMusicClip.clipInTrackIn} clipInTrackOut=${newMusicClip.clipInTrackOut} clipTrimin=${newMusicClip.clipTrimin} clipTrimout=${newMusicClip.clipTrimout} duration=${newMusicClip.duration}")
    // Fade is enabled only for clips longer than 4.5 s.
    newMusicClip.audioFadeInOutFlag = newMusicClip.duration > 4.5f
    Timber.tag("VideoEdit").d("addMusicClip: audioFadeInOutFlag=${newMusicClip.audioFadeInOutFlag} (duration=${newMusicClip.duration})")
    model.musicTrimOut = newMusicClip.clipTrimout
    Timber.tag("VideoEdit").d("addMusicClip: musicTrimOut saved=${model.musicTrimOut}")

    // The UI state update and clip selection run on the main thread.
    withContext(Dispatchers.Main) {
        addMusicClipDone(model, newMusicClip, freshMusicRows)
    }
}

internal fun addMusicClipDone(
    model: VideoEditViewModel,
    newMusicClip: YZPlayerClip,
    freshMusicRows: List<List<YZPlayerClip>>
) {
    model._uiState.update {
        it.copy(
            musicRows = freshMusicRows,
        )
    }
    model.selectMusicClip(newMusicClip)
    Timber.tag("VideoEdit").d("addMusicClip: done")
}

internal fun addMusicClipFailed(
    model: VideoEditViewModel,
    e: Exception
) {
    model._uiState.update {
        it.copy(
            musicError = "添加配乐失败：${e.message}",
        )
    }
}

internal fun addSoundClipDone(
    model: VideoEditViewModel,
    newSoundClip: YZPlayerClip,
    freshMusicRows: List<List<YZPlayerClip>>
) {
    model._uiState.update {
        it.copy(
            musicRows = freshMusicRows,
        )
    }
    model.selectMusicClip(newSoundClip)
    Timber.tag("VideoEdit").d("addSoundClip: done")
}
