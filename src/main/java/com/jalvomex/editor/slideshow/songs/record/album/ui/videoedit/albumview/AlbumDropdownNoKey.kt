/*
 * Album-to-key function that ignores its argument and always returns null.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.albumview

object AlbumDropdownNoKey : Function1<AlbumItem, Nothing?> {
    override fun invoke(item: AlbumItem): Nothing? {
        return null
    }
}
