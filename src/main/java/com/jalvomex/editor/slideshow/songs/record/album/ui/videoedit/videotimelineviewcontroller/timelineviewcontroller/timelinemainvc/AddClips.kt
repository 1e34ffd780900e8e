/*
 * Appends clips built from file paths to the player's video list, then brings UI state in line
 * with it: it sets a default track duration, links the undo and redo flags to the undo tool, and
 * pushes the new clip list to the UI on the main thread. It then refreshes the timeline. Any
 * exception is logged and swallowed, and steps already done are not rolled back.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import com.obsavel.libvideoeditorunity.undo.YZForwardAndUndoTools
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * 向时间轴追加片段。
 * 片段创建与播放器数据写入在调用线程执行，界面刷新切换到主线程执行。
 */
internal suspend fun VideoEditViewModel.addClipsWork(paths: List<String>) {
    try {
        // Every path becomes a clip before the player list is touched, so a throw here leaves the
        // player unchanged.
        val clips = paths.map { path -> createClipForPath(path) }
        val videoList = playManager.videoArray ?: emptyList()
        // New clips go after the existing ones, and a null array counts as empty.
        playManager.setVideoArray(videoList + clips)

        withContext(Dispatchers.Main) {
            // A positive duration is kept and anything else becomes 10, so 0 gives 10 and 12.5
            // stays 12.5.
            _uiState.update {
                it.copy(
                    trackDurationSec = if (it.trackDurationSec > 0f) it.trackDurationSec else 10f
                )
            }
        }

        YZForwardAndUndoTools.setOnStatusChangedListener { isRepeal, isPunishment ->
            _uiState.update {
                it.copy(
                    canUndo = isRepeal,
                    canRedo = isPunishment
                )
            }
        }
        // Reads the current flags so the state is right without waiting for a callback.
        _uiState.update {
            it.copy(
                canUndo = YZForwardAndUndoTools.canUndo,
                canRedo = YZForwardAndUndoTools.canForward
            )
        }

        // Reads the player's list again so the UI gets it as stored.
        val clipList = playManager.videoArray?.toList() ?: emptyList()
        withContext(Dispatchers.Main) {
            setUiClipListAfterAddClips(clipList)
        }
        refreshTimelineInternal()
    } catch (e: Exception) {
        Timber.tag("VideoEdit").e(e, "addClips error")
    }
}
