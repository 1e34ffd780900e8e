/*
 * Speech-to-text reply: status code, message and utterances.
 */
package com.jalvomex.editor.slideshow.songs.record.album.network.model

data class AudioTextResponse(
    val id: String = "",
    val code: Int = 0,
    val message: String = "",
    val utterances: List<TextResponse> = emptyList()
) {
    /**
     * Code 0 with no utterances still counts as failure.
     */
    val isSuccess: Boolean
        get() = code == 0 && utterances.isNotEmpty()
}
