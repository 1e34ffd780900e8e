/*
 * Places a new sound clip at the playhead and trims it to the time left on the timeline. It then
 * picks a music row that is free of other clips and records the add for undo. Finally it rebuilds
 * the music rows and passes them to addSoundClipDone on the main thread. Being suspend, it must
 * run inside a coroutine.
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
 * 添加音效 clip 的放置/裁剪/行分配逻辑，
 * 完成后在主线程更新音乐行。
 */
internal suspend fun VideoEditViewModel.addSoundClipPlacement(localPath: String, customName: String) {
    val soundClip = playManager.addSoundClipWithPath(localPath, YZPlayerClipMediaType.Sound)
    if (customName.isNotBlank()) soundClip.musicName = customName

    val currentPos = _uiState.value.currentTimeSec

    // 优先用播放器当前时间轴总时长
    // 如果 <= 0，回退到 UI 状态值
    val timelineDuration = playManager.timelineDuration
        .let { if (it <= 0f) _uiState.value.totalDurationSec else it }

    // For example, a 10s timeline with the playhead at 7s gives remainingDur 3; a 5s source then
    // gives availDur 3, so the clip spans 7–10 on the track and plays source 0–3.
    val remainingDur = timelineDuration - currentPos

    // 使用剩余时间，但不超过音效源文件时长
    val availDur = remainingDur.coerceAtMost(soundClip.sourceDuration)

    Timber.tag("VideoEdit").d(
        "addSoundClip: placing | startTimeSec=$currentPos timelineDuration=$timelineDuration availDuration=$availDur"
    )

    // With the playhead at or past the end, availDur is zero or less and the clip keeps the track
    // and trim values it was created with.
    if (availDur > 0f) {
        soundClip.clipInTrackIn = currentPos
        // clipInTrackOut 是音效在时间轴上的结束时间，必须包含 startTimeSec 偏移量
        val endTimeSec = currentPos + availDur
        soundClip.clipInTrackOut = endTimeSec
        soundClip.clipTrimin = 0f
        soundClip.clipTrimout = availDur
        Timber.tag("VideoEdit").d("addSoundClip: trim set | clipTrimin=0 clipTrimout=$availDur")
    } else {
        // 可用时长不足，不设置放置区间
        Timber.tag("VideoEdit").w(
            "addSoundClip: availDuration<=0, skipping placement! sourceDuration=${soundClip.sourceDuration} timelineDuration=$timelineDuration startTimeSec=$currentPos"
        )
    }

    // 复用音乐行分配逻辑（排除自身）
    val existingClips = playManager.soundArray ?: emptyList()
    // Identity check, so the new clip, if soundArray already holds it, does not block its own row.
    val otherClips = existingClips.filter { it !== soundClip }
    val lineId = findAvailableSectionIn(otherClips, currentPos, availDur)
    soundClip.indexPath = Pair(lineId, 0)

    // 记录到撤销栈
    soundClip.indexPath = Pair(soundClip.indexPath?.first ?: lineId, soundClip.indexPath?.second ?: 0)
    // Recorded only after the chosen row is stored in indexPath.
    YZForwardAndUndoTools.recordeEveryThingChangedWithType(YZForwardAndUndoToolsType.MusicAdd, soundClip, playManager)

    delay(300)

    // 重组显示行
    val musicRows = buildMusicRows()
    Timber.tag("VideoEdit").d("addSoundClip: musicRows.size=${musicRows.size}")
    val updatedRows = buildMusicRows()
    // Only this handoff is switched to the main thread.
    withContext(Dispatchers.Main) {
        addSoundClipDone(this@addSoundClipPlacement, soundClip, updatedRows)
    }
}
