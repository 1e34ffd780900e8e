/*
 * Calls the view model's stopPreview when the enclosing DisposableEffect is disposed.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic

import androidx.compose.runtime.DisposableEffectResult

private class StopPreviewOnDispose(
    private val viewModel: SoundListViewModel,
) : DisposableEffectResult {
    override fun dispose() = viewModel.stopPreview()
}
