/*
 * Content-type function that ignores its category and returns null for every item.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic

internal object PreviewItemsNullContentType : Function1<SoundCategory, Any?> {
    override fun invoke(
        category: SoundCategory
    ): Any? {
        return null
    }
}
