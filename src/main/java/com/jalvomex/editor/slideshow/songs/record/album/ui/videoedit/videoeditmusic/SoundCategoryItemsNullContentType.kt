/*
 * Content-type function that returns null whatever category it receives, so all items share it.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic

internal object SoundCategoryItemsNullContentType : Function1<SoundCategory, Any?> {
    override fun invoke(
        category: SoundCategory
    ): Any? {
        return null
    }
}
