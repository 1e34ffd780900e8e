package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import com.obsavel.libvideoeditorunity.YZPlayerClip
import kotlinx.coroutines.flow.update

/**
 * Stores the new music rows before selecting the clip.
 */
internal fun VideoEditViewModel.onMusicBottomSetClickUpdate(clip: YZPlayerClip, musicRows: List<List<YZPlayerClip>>) {
    _uiState.update { it.copy(musicRows = musicRows) }
    selectMusicClip(clip)
}
