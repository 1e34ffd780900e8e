/*
 * Callable object forwarding each no-argument call to viewModel.redoLyrics() on the stored view
 * model.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.aimusic

private class RedoLyricsRef(private val viewModel: AiMusicViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.redoLyrics()
    }
}
