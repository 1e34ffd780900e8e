/*
 * Acts as the cleanup result of a Compose disposable effect: when the effect leaves composition,
 * it removes the given observer from the owner's lifecycle.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.share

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
