/*
 * Callable object forwarding each no-argument call to viewModel.undoLyrics() on the stored view
 * model.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.aimusic

private class UndoLyricsRef(private val viewModel: AiMusicViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.undoLyrics()
    }
}
