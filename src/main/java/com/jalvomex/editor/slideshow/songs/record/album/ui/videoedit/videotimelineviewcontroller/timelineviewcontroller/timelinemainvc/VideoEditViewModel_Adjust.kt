/*
 * Adds the adjust tool panel to VideoEditViewModel. Each action targets the selected clip, or else
 * the first clip in playManager.videoArray. Values are written to the clip as soon as they change;
 * cancelAdjust rolls them back from adjustOriginalValues, and confirmAdjust keeps them.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import com.obsavel.libvideoeditorunity.YZPlayerClip
import com.obsavel.libvideoeditorunity.undo.YZForwardAndUndoTools
import com.obsavel.libvideoeditorunity.undo.YZForwardAndUndoToolsType
import kotlinx.coroutines.flow.update

fun VideoEditViewModel.selectAdjustType(type: AdjustType) {
    val clip: YZPlayerClip? = _uiState.value.selectedClip ?: playManager.videoArray?.firstOrNull()
    // The clip's own value wins, then the value cached for this type, then 0f.
    val value = clip?.let { type.getClipValue(it) } ?: _uiState.value.panelAdjustValues[type] ?: 0f
    _uiState.update { it.copy(panelAdjustType = type, panelAdjustValue = value) }
}

fun VideoEditViewModel.setAdjustValue(value: Float) {
    val type = _uiState.value.panelAdjustType
    // With no clip at all, nothing changes, not even the UI state.
    val clip = _uiState.value.selectedClip ?: playManager.videoArray?.firstOrNull() ?: return
    type.setClipValue(clip, value)
    _uiState.update {
        it.copy(
            panelAdjustValue = value,
            panelAdjustValues = it.panelAdjustValues + (type to value)
        )
    }
}

fun VideoEditViewModel.resetAdjustValue() {
    // Only the current panelAdjustType is reset.
    setAdjustValue(0f)
}

fun VideoEditViewModel.setAdjustApplyToAll(applyToAll: Boolean) {
    _uiState.update { it.copy(panelAdjustApplyToAll = applyToAll) }
}

fun VideoEditViewModel.cancelAdjust() {
    val clips = playManager.videoArray ?: return
    // Snapshots pair with clips by position, so a clip past the snapshot list's end keeps its
    // current values.
    val originalValues = _uiState.value.adjustOriginalValues
    // Restore every clip to the values captured when the panel was opened
    clips.forEachIndexed { index, clip ->
        originalValues.getOrNull(index)?.forEach { (type, value) ->
            type.setClipValue(clip, value)
        }
    }
    dismissToolPanel()
}

fun VideoEditViewModel.confirmAdjust() {
    val state = _uiState.value
    // Without apply-to-all, the edits already written to the clip simply stay.
    if (state.panelAdjustApplyToAll) {
        val clip = state.selectedClip ?: playManager.videoArray?.firstOrNull() ?: run {
            dismissToolPanel(); return
        }
        // This is recorded before the copy loop changes any clip.
        YZForwardAndUndoTools.recordeEveryThingChangedWithType(
            YZForwardAndUndoToolsType.ClipAdjustApplyToAll, clip, playManager
        )
        // Copy every adjust value of the source clip to all clips
        playManager.videoArray?.forEach { c ->
            AdjustType.entries.forEach { t -> t.setClipValue(c, t.getClipValue(clip)) }
        }
    }
    dismissToolPanel()
}
