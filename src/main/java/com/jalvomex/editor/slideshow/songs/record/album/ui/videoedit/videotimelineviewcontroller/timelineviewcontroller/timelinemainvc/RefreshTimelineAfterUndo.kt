/*
 * Does the same for undo, calling applyUndoRedoAction with isUndo true and applying the returned
 * millisecond total to the view model's timeline state.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import com.obsavel.libvideoeditorunity.undo.YZForwardAndUndoToolsModel

import timber.log.Timber

internal suspend fun refreshTimelineAfterUndo(
    viewModel: VideoEditViewModel,
    undoRedoModel: YZForwardAndUndoToolsModel?,
) {
    try {
        val totalMs = applyUndoRedoAction(
            viewModel = viewModel,
            undoRedoModel = undoRedoModel,
            isUndo = true
        )

        // Reached only if the action completes without throwing.
        viewModel.applyTimelineStateAfterUndoRedo(totalMs)
    } catch (e: Exception) {
        Timber.tag("VideoEdit").e(e, "undo refresh error")
    }
}
