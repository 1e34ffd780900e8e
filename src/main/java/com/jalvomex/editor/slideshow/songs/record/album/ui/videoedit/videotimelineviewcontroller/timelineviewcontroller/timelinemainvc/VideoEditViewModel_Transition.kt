/*
 * Extension functions on VideoEditViewModel drive the transition tool. openTransitionPanel pauses
 * playback, stores the index of the clip a transition follows and that transition's file path in
 * _uiState, then selects the tool. applyTransition's single-clip branch reads that stored index,
 * then adds, replaces or removes transitions through playManager, writing undo records around each
 * change. It finishes by copying playManager's clip list and the set of clip indices that have a
 * transition after them back into _uiState.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import com.obsavel.libvideoeditorunity.undo.YZForwardAndUndoTools
import com.obsavel.libvideoeditorunity.undo.YZForwardAndUndoToolsType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

fun VideoEditViewModel.openTransitionPanel(preClipIndex: Int) {
    pauseIfPlaying()
    // The preview path is the file of the transition whose preUUID matches this clip's UUID; an
    // out-of-range index or no match gives null.
    val previewPath = _uiState.value.clipList
        .getOrNull(preClipIndex)
        ?.let { clip -> playManager.transitionArray?.firstOrNull { it.preUUID == clip.clipUUID }?.clipFilePath }
    _uiState.update { it.copy(transitionTargetClipIndex = preClipIndex, transitionPreviewFilePath = previewPath) }
    selectTool(VideoEditTool.TRANSITION)
}

/**
 * 将转场应用到 transitionTargetClipIndex 所指片段与下一相邻片段之间；[applyToAll] 时作用于所有相邻片段。
 * [path] 为 "none" 表示移除转场。
 */
fun VideoEditViewModel.applyTransition(path: String?, applyToAll: Boolean = false) {
    // A null path does nothing, while the string "none" means remove.
    if (path == null) return
    val clips = _uiState.value.clipList
    val points = _uiState.value.transitionIndexSet.toMutableSet()

    if (applyToAll) {
        // One whole-state undo record is taken before any change, so removing or replacing every
        // transition undoes as a single step.
        YZForwardAndUndoTools.recordeEveryThingChangedWithType(YZForwardAndUndoToolsType.TransitionApplyToAll, null, playManager)
    }

    if (path == "none") {
        if (applyToAll) {
            // toList copies the array first, so the removals in the loop do not change the list
            // being iterated.
            val arr = playManager.transitionArray?.toList() ?: emptyList()
            arr.forEach { playManager.removeTransitionClip(it) }
            points.clear()
        } else {
            val preClipIndex = _uiState.value.transitionTargetClipIndex
            val preClip = clips.getOrNull(preClipIndex)
            val transitionClip = preClip?.let { playManager.getTransitionClip(it) }
            if (transitionClip != null && preClipIndex >= 0) {
                // The undo position passed is the clip after the transition, preClipIndex + 1.
                YZForwardAndUndoTools.recordeTransitionChangedWithType(YZForwardAndUndoToolsType.TransitionDelete, transitionClip, playManager, preClipIndex + 1)
                playManager.removeTransitionClip(transitionClip)
                points.remove(preClipIndex)
            }
        }
    } else {
        if (applyToAll) {
            val arr = playManager.transitionArray?.toList() ?: emptyList()
            arr.forEach { playManager.removeTransitionClip(it) }
            points.clear()
            // n clips have n - 1 boundaries, so 4 clips give indices 0, 1 and 2; with one or zero
            // clips the loop does not run.
            for (i in 0 until clips.size - 1) {
                playManager.addTransition(path, i)
                points.add(i)
            }
        } else {
            val preClipIndex = _uiState.value.transitionTargetClipIndex
            val preClip = clips.getOrNull(preClipIndex)
            if (preClipIndex >= 0 && preClip != null) {
                val transitionClip = playManager.getTransitionClip(preClip)
                // A replacement records the old transition before removing it, while a fresh add
                // is recorded after adding, falling back to a lookup if addTransition returned
                // null.
                val isAddStatus = transitionClip == null
                if (transitionClip != null) {
                    YZForwardAndUndoTools.recordeTransitionChangedWithType(YZForwardAndUndoToolsType.Transition, transitionClip, playManager, preClipIndex + 1)
                    playManager.removeTransitionClip(transitionClip)
                }
                val addTransitionClip = playManager.addTransition(path, preClipIndex)
                points.add(preClipIndex)
                if (isAddStatus) {
                    YZForwardAndUndoTools.recordeTransitionChangedWithType(
                        YZForwardAndUndoToolsType.TransitionAdd,
                        addTransitionClip ?: playManager.getTransitionClip(preClip),
                        playManager, preClipIndex + 1,
                    )
                }
                // themeModel duration is in milliseconds: 500 gives 0.5 s; a missing value, or any
                // result at or below 0.1 s, becomes 1 s.
                val realTransitionDuration =
                    ((addTransitionClip?.themeModel?.duration?.toFloat() ?: 1000f) / 1000f).let { if (it > 0.1f) it else 1f }
                // Preview starts at clipExcludeTrTrackOut when positive, else at clipInTrackOut
                // minus the duration, floored at 0; for example 3.0 - 0.5 gives 2.5.
                val transitionPlayTime = preClip.clipExcludeTrTrackOut.takeIf { it > 0f } ?: (preClip.clipInTrackOut - realTransitionDuration).coerceAtLeast(0f)

                _uiState.update { it.copy(transitionEditorVisible = true) }

                // 预览播放新转场，播放完转场时长后暂停
                playManager.playerSeek(transitionPlayTime)
                playManager.playerManagerPlay()
                scope.launch(Dispatchers.Main) {
                    // Waits the transition length in milliseconds, for example 0.5 s gives 500 ms,
                    // then pauses and hides the editor.
                    delay((realTransitionDuration * 1000L).toLong())
                    playManager.playerManagerPause()
                    _uiState.update { it.copy(transitionEditorVisible = false) }
                }
            }
        }
    }

    // 记录各转场位置（前一片段索引）对应的转场时长
    val tio = linkedMapOf<Int, Float>()
    playManager.transitionArray?.let { arr ->
        clips.forEachIndexed { index, clip ->
            if (points.contains(index)) {
                // Only indices in points get an entry, in clip order; a transition with no
                // matching preUUID defaults to 0.5.
                val dur = arr.firstOrNull { it.preUUID == clip.clipUUID }?.duration ?: 0.5f
                tio[index] = dur
            }
        }
    }

    // clipList is refreshed from playManager, and transitionPreviewFilePath becomes path, which is
    // "none" after a removal.
    val videoClips = playManager.videoArray?.toList() ?: emptyList()
    val lastVideoClip = videoClips.lastOrNull()
    _uiState.update {
        it.copy(
            clipList = videoClips,
            transitionPreviewFilePath = path,
            transitionIndexSet = points,
        )
    }
}
