/*
 * A key function that ignores its argument and always returns null.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.albumview

private object AlbumDropdownDefaultKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
