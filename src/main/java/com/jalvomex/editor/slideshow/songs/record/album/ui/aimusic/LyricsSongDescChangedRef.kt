/*
 * A (String) -> Unit that passes each received string unchanged to
 * viewModel.onLyricsSongDescChanged on the stored view model.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.aimusic

private class LyricsSongDescChangedRef(private val viewModel: AiMusicViewModel) :
    (String) -> Unit {
    override fun invoke(value: String) {
        viewModel.onLyricsSongDescChanged(value)
    }
}
