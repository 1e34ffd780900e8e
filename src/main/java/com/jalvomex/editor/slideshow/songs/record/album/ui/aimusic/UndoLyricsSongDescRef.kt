/*
 * Callable object that forwards each no-argument call to viewModel.undoLyricsSongDesc() on the
 * stored view model.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.aimusic

private class UndoLyricsSongDescRef(private val viewModel: AiMusicViewModel) :
    () -> Unit {
    override fun invoke() {
        viewModel.undoLyricsSongDesc()
    }
}
