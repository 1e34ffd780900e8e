/*
 * Updates the trim-music waveform amplitudes held in the UI state.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic.WaveformSampleData
import kotlinx.coroutines.flow.update

// 更新波形数据
internal fun VideoEditViewModel.applyTrimMusicWaveform(waveData: WaveformSampleData?) {
    _uiState.update {
        // A null trimMusicData stays null, so the new data is dropped, and a null waveData sets an
        // empty list.
        it.copy(trimMusicData = it.trimMusicData?.copy(waveformData = waveData?.amplitudes ?: emptyList()))
    }
}
