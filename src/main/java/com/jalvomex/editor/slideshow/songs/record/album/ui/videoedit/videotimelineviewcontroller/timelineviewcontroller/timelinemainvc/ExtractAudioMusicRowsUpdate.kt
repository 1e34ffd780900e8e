/*
 * Publishes the rebuilt music rows after an audio extraction and then selects the extracted clip.
 * The rows are written to _uiState before selectMusicClip is called.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import com.obsavel.libvideoeditorunity.YZPlayerClip
import kotlinx.coroutines.flow.update

/**
 * 提取音频操作的音乐行更新逻辑。
 * 更新音乐行后选中新生成的音频 clip。
 */
internal fun VideoEditViewModel.extractAudioMusicRowsUpdate(
    clip: YZPlayerClip,
    musicRows: List<List<YZPlayerClip>>
) {
    _uiState.update {
        it.copy(musicRows = musicRows)
    }

    selectMusicClip(clip)
}
