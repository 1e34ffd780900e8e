/*
 * Turns each emitted list of music entities into AiMusicModel entries in _aiMusicList, then ends
 * loading and rechecks the red point.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.studio

import com.jalvomex.editor.slideshow.songs.record.album.data.db.AiMusicEntity

import kotlinx.coroutines.flow.FlowCollector

class AiMusicListCollector(private val model: StudioViewModel) : FlowCollector<List<AiMusicEntity>> {
    override suspend fun emit(value: List<AiMusicEntity>) {
        // netWorkStatus 1 maps to SUCCESS, 0 to FAILED and any other value to PROCESSING; isNew
        // holds only for successful items not yet clicked.
        model._aiMusicList.value = value.map { music ->
            AiMusicModel(id = music.id.toString(), title = music.musicTitle, coverUrl = music.musicImage, status = when (music.netWorkStatus) { 1 -> AiMusicStatus.SUCCESS; 0 -> AiMusicStatus.FAILED; else -> AiMusicStatus.PROCESSING }, audioPath = music.musicLocalPath, isNew = !music.isClickSeeIt && music.netWorkStatus == 1)
        }
        model._aiMusicIsLoading.value = false
        model.checkAndUpdateRedPoint()
    }
}
