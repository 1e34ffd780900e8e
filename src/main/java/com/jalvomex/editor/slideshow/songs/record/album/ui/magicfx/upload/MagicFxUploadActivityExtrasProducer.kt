/*
 * Function object supplying ViewModel creation extras from an optional producer or from the
 * activity.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.upload

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

internal class MagicFxUploadActivityExtrasProducer(
    private val extrasProducer: (() -> CreationExtras)?,
    private val activity: ComponentActivity
) : () -> CreationExtras {
    override fun invoke(): CreationExtras {
        // A null producer falls back to the activity's default extras.
        return extrasProducer?.invoke() ?: activity.defaultViewModelCreationExtras
    }
}
