/*
 * Undoes a preview player's setup when its DisposableEffect leaves composition or restarts. It
 * first detaches the lifecycle observer and then releases the ExoPlayer.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.ailab

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.media3.exoplayer.ExoPlayer

class PreviewPlayerDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
    private val exoPlayer: ExoPlayer,
) : DisposableEffectResult {
    public override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
        // Once released, this ExoPlayer cannot be used again.
        exoPlayer.release()
    }
}
