/*
 * Callable object that forwards each no-argument call to viewModel.clearLyricsSongDesc() on the
 * stored view model.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.aimusic

private class ClearLyricsSongDescRef(private val viewModel: AiMusicViewModel) :
    () -> Unit {
    override fun invoke() {
        viewModel.clearLyricsSongDesc()
    }
}
