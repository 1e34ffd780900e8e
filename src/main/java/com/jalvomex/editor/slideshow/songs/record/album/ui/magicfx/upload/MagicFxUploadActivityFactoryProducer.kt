/*
 * Function object returning the activity's default ViewModel factory, which it reads on each call
 * rather than capturing it at construction.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.upload

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

internal class MagicFxUploadActivityFactoryProducer(
    private val activity: ComponentActivity
) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        return activity.defaultViewModelProviderFactory
    }
}
