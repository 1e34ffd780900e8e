/*
 * Outcome of text-to-video generation: a video path, or an integer network status.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.ailab

sealed class TextToVideoGenEvent {
    data class Success(val videoPath: String) : TextToVideoGenEvent()
    data class Error(val netWorkStatus: Int) : TextToVideoGenEvent()
}
