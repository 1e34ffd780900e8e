/*
 * Republishes each emitted list of video entities into _aiMagicFxList, mapping every entry through
 * toAiVideoModel and replacing the previous list wholesale.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.studio

import com.jalvomex.editor.slideshow.songs.record.album.data.db.AiVideoEntity

import kotlinx.coroutines.flow.FlowCollector

class AiMagicFxListCollector(private val model: StudioViewModel) : FlowCollector<List<AiVideoEntity>> {
    override suspend fun emit(value: List<AiVideoEntity>) {
        model._aiMagicFxList.value = value.map { video -> model.toAiVideoModel(video) }
    }
}
