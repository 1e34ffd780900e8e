/*
 * Function object returning the activity's ViewModelStore, which it fetches on every invocation
 * rather than holding its own copy.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.upload

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

internal class MagicFxUploadActivityStoreProducer(
    private val activity: ComponentActivity
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return activity.viewModelStore
    }
}
