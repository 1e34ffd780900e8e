/*
 * Wraps an ExoPlayer as a Compose disposable effect result, so leaving composition releases the
 * player.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.subscribe

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

// release ExoPlayer on dispose
class ExoPlayerDisposable(private val exoPlayer: ExoPlayer) : DisposableEffectResult {
    override fun dispose() {
        exoPlayer.release()
    }
}
