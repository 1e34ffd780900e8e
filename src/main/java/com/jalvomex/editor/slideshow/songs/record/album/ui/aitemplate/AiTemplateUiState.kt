/*
 * Holds one of three exclusive states: loading (optionally as a refresh), loaded material groups,
 * or an error with a message.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.aitemplate

sealed class AiTemplateUiState {
    data class Loading(
        val isRefreshing: Boolean = false
    ) : AiTemplateUiState()

    data class Success(
        val data: List<MaterialGroupModel>
    ) : AiTemplateUiState()

    data class Error(
        val message: String = ""
    ) : AiTemplateUiState()
}
