/*
 * Sets the loop flag in the music bottom panel state. The nested state is copied, so its other
 * fields stay unchanged.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import kotlinx.coroutines.flow.update

/**
 * onMusicBottomSetClickLoop: Update loop state.
 */
internal fun onMusicBottomSetClickLoopCoroutine(model: VideoEditViewModel, newLoop: Boolean) {
    model._uiState.update {
        it.copy(
            musicBottomSetState = it.musicBottomSetState.copy(musicRepeatOn = newLoop)
        )
    }
}
