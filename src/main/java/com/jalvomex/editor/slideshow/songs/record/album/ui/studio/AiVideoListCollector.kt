/*
 * Publishes each emitted video-entity list as mapped models in _aiVideoList, then ends loading and
 * rechecks the red point.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.studio

import com.jalvomex.editor.slideshow.songs.record.album.data.db.AiVideoEntity

import kotlinx.coroutines.flow.FlowCollector

class AiVideoListCollector(private val model: StudioViewModel) : FlowCollector<List<AiVideoEntity>> {
    override suspend fun emit(value: List<AiVideoEntity>) {
        model._aiVideoList.value = value.map { video -> model.toAiVideoModel(video) }
        // Cleared on every emission, including an empty list.
        model._aiVideoIsLoading.value = false
        model.checkAndUpdateRedPoint()
    }
}
