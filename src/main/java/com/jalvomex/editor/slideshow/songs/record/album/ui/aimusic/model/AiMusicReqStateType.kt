/*
 * Models a request's outcome: a finished model on success, otherwise in progress, network failure
 * or other failure.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.aimusic.model

sealed class AiMusicReqStateType {
    data class Success(val model: AiMusicGenerateReqModel): AiMusicReqStateType()
    object Process : AiMusicReqStateType() //生成中
    object NetworkError: AiMusicReqStateType()
    object OtherError: AiMusicReqStateType()
}
