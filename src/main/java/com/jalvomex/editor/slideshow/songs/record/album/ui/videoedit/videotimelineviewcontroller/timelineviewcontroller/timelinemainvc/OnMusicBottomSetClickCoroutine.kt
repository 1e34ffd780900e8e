package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import kotlinx.coroutines.flow.update

/**
 * onMusicBottomSetClick: Clear the music selection state of the bottom set.
 */
internal fun onMusicBottomSetClickCoroutine(model: VideoEditViewModel) {
    // Clip, index path and set type are cleared together, so no partial selection is left.
    model._uiState.update {
        it.copy(
            currentMusicClip = null,
            selectedMusicIndexPath = null,
            musicBottomSetType = null
        )
    }
}
