package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

/**
 * onMusicBottomSetClickCut: Update music cut state if needed.
 */
internal fun onMusicBottomSetClickCutCoroutine(model: VideoEditViewModel, currentTime: Float) {
    // Passes the playhead time on, and the model decides whether the cut state changes.
    model.updateMusicCutStateIfNeeded(currentTime)
}
