/*
 * Adds the audio of a video as a new music clip that starts at the current play time. The clip is
 * trimmed to the requested range, given fade-in and fade-out, and cut short if the timeline ends
 * sooner. It is then put on a new row numbered after every existing music, dub and sound row. The
 * addition is recorded for undo, and after a 300 ms pause the rebuilt rows are sent to the UI on
 * the main thread.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import com.obsavel.libvideoeditorunity.YZPlayerClipMediaType
import com.obsavel.libvideoeditorunity.undo.YZForwardAndUndoTools
import com.obsavel.libvideoeditorunity.undo.YZForwardAndUndoToolsType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * extractAudioFromVideo: Add the audio of a video as a new music track at the current play time.
 */
internal suspend fun extractAudioFromVideoCoroutine(
    model: VideoEditViewModel,
    videoPath: String,
    trimInMs: Long,
    trimOutMs: Long
) {
    val playManager = model.playManager
    
    // 1. 创建新的音乐 clip
    val musicClip = playManager.addSoundClipWithPath(
        videoPath,
        YZPlayerClipMediaType.Music
    )
    
    // 2. 设置音频属性
    val trimInSec = trimInMs / 1000f
    // A trimOutMs of Long.MAX_VALUE means no end was given, so the clip's whole source duration is
    // used as the trim-out.
    val trimOutSec = if (trimOutMs == Long.MAX_VALUE) {
        musicClip.sourceDuration
    } else {
        trimOutMs / 1000f
    }
    musicClip.clipTrimin = trimInSec
    musicClip.clipTrimout = trimOutSec
    Timber.tag("VideoEdit").d("extractAudioFromVideo: trimIn=${trimInSec} trimOut=${trimOutSec} sourceDuration=${musicClip.sourceDuration}")
    musicClip.audioFadein = true
    musicClip.audioFadeout = true
    musicClip.isSeperationToMusic = true

    // 3. 设置音频在轨道上的位置：从当前播放帧开始，使用 sourceDuration 与时间线剩余时间的较小值
    val currentTimeSec = model._uiState.value.currentTimeSec
    val timelineDuration = playManager.timelineDuration
    val sourceDurationSec = trimOutSec - trimInSec  // 视频提取的音频 sourceDuration
    // Example: a timeline of 10 s, a current time of 7 s and a trim of 2 to 8 s give a source
    // length of 6 s and a playDuration of 3 s. The clip goes on the track from 7 to 10 s, and its
    // trim-out shrinks to 5 s.
    val playDuration = (timelineDuration - currentTimeSec).coerceAtMost(sourceDurationSec)
    
    // When the current time is at or past the timeline's end, playDuration is zero or less and the
    // track in and out points are left as they are.
    if (playDuration > 0) {
        musicClip.clipInTrackIn = currentTimeSec
        musicClip.clipInTrackOut = currentTimeSec + playDuration
        // 若 playDuration < sourceDurationSec（时间线更短），仅播放 trimIn~trimIn+playDuration
        if (playDuration < sourceDurationSec) {
            musicClip.clipTrimout = trimInSec + playDuration
        }
    }
    
    // 4. 创建独立的音乐轨道：indexPath 第一个值 = max(existing firsts)+1，独立于现有 voice/music 轨道
    // 汇总 musicArray、dubArray、soundArray 中已存在的轨道
    val allMusicClips = buildList {
        addAll(playManager.musicArray ?: emptyList())
        addAll(playManager.dubArray ?: emptyList())
        addAll(playManager.soundArray ?: emptyList())
    }
    val existingFirsts = allMusicClips.mapNotNull { it.indexPath?.first }.toSet()
    // Example: existing firsts of {0, 2} give 3, and no existing rows give 0.
    val nextRowFirst = if (existingFirsts.isEmpty()) 0 else (existingFirsts.maxOrNull() ?: 0) + 1
    musicClip.indexPath = Pair(nextRowFirst, 0)
    
    // 5. 记录添加操作到 undo/redo 系统
    YZForwardAndUndoTools.recordeEveryThingChangedWithType(
        YZForwardAndUndoToolsType.MusicAdd,
        musicClip,
        playManager
    )
    
    // 6. 延迟 300ms 后更新 UI
    delay(300)
    
    // 7. 更新 rows，若为空则至少包含新 clip 所在的轨道
    var newRows = model.buildMusicRows()
    // If the rebuild returns no rows, the UI still gets one row that holds the new clip.
    if (newRows.isEmpty()) {
        newRows = listOf(listOf(musicClip))
    }
    // The UI update runs on Dispatchers.Main, after the background work above.
    withContext(Dispatchers.Main) {
        model.extractAudioMusicRowsUpdate(musicClip, newRows)
    }
}
