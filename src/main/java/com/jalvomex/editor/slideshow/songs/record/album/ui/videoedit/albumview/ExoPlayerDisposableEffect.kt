/*
 * Releases the shared player when the effect leaves composition, then clears the state so later
 * readers see null rather than a released player.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.albumview

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer

internal class ExoPlayerDisposableEffect(
    private val exoPlayer: MutableState<ExoPlayer?>
) : DisposableEffectResult {
    override fun dispose() {
        exoPlayer.value?.release()
        exoPlayer.value = null
    }
}
