/*
 * Turns a flow of AI music request states into a callback that receives the generated request
 * model only when a Success state arrives.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.aimusic

import com.jalvomex.editor.slideshow.songs.record.album.ui.aimusic.model.AiMusicGenerateReqModel
import com.jalvomex.editor.slideshow.songs.record.album.ui.aimusic.model.AiMusicReqStateType
import kotlinx.coroutines.flow.FlowCollector

internal class AiMusicSuccessCollector(
    private val onSuccess: (AiMusicGenerateReqModel) -> Unit
) : FlowCollector<AiMusicReqStateType> {
    override suspend fun emit(value: AiMusicReqStateType) {
        // Every other state is ignored, so this collector never signals failures.
        if (value is AiMusicReqStateType.Success) onSuccess(value.model)
    }
}
