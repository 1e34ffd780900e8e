/*
 * Callable object forwarding each no-argument call to viewModel.clearLyrics() on the stored view
 * model.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.aimusic

private class ClearLyricsRef(private val viewModel: AiMusicViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.clearLyrics()
    }
}
