/*
 * Key function that returns null for every item, so no item gets a key.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.ailab

internal object ModelSheetItemDefaultKey : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
