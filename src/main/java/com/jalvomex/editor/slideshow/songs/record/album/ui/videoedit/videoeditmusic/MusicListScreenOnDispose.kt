/*
 * Stops the view model's music preview when the owning effect is disposed.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic

import androidx.compose.runtime.DisposableEffectResult

private class MusicListScreenOnDispose(
    private val viewModel: MusicListViewModel
) : DisposableEffectResult {
    override fun dispose() {
        viewModel.stopMusicPreview()
    }
}
