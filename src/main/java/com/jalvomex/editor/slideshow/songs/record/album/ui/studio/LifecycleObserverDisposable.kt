/*
 * Wraps a lifecycle observer as a Compose disposable-effect result, so that disposing the effect
 * removes that observer from its owner's lifecycle.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.studio

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class LifecycleObserverDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
