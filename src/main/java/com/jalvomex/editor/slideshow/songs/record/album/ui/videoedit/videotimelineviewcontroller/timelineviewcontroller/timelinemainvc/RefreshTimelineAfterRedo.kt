/*
 * Refreshes the timeline after a redo: applyUndoRedoAction runs with isUndo false, and its
 * millisecond total is applied to the view model.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import com.obsavel.libvideoeditorunity.undo.YZForwardAndUndoToolsModel

import timber.log.Timber

internal suspend fun refreshTimelineAfterRedo(
    viewModel: VideoEditViewModel,
    undoRedoModel: YZForwardAndUndoToolsModel?,
) {
    try {
        val totalMs =
            applyUndoRedoAction(viewModel, undoRedoModel, isUndo = false)

        viewModel.applyTimelineStateAfterUndoRedo(totalMs)
    } catch (e: Exception) {
        Timber.tag("VideoEdit").e(e, "redo refresh error")
    }
}
