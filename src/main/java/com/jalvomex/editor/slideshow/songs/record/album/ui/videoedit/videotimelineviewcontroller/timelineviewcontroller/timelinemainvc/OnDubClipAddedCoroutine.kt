/*
 * Runs once a dub clip has been added. It clears the recording flag, and one state update stores
 * the new music rows, ends dub recording and enables the record button again.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import com.obsavel.libvideoeditorunity.YZPlayerClip
import kotlinx.coroutines.flow.update

/**
 * onDubClipAdded: Update musicRows and reset recording state.
 */
internal fun onDubClipAddedCoroutine(model: VideoEditViewModel, musicRows: List<List<YZPlayerClip>>) {
    model._isRecording = false
    model._uiState.update {
        it.copy(
            isDubRecording = false,
            musicRows = musicRows,
            recordButtonEnabled = true
        )
    }
}
