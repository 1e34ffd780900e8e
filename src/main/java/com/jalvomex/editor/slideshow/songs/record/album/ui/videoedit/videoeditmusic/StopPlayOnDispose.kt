/*
 * Effect cleanup that stops playback when its disposable effect leaves the composition or its keys
 * change.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic

import androidx.compose.runtime.DisposableEffectResult

internal class StopPlayOnDispose(private val viewModel: LocalMusicViewModel) : DisposableEffectResult {
 override fun dispose() {
        viewModel.stopPlay()
    }
}
