/*
 * A key function that ignores its argument and always returns null.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic

internal object ListItemsDefaultKey : (Any?) -> Any? {
    override fun invoke(p1: Any?) = null
}
