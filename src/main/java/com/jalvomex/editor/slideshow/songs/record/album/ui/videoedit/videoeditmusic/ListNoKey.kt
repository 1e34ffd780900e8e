/*
 * A key function that ignores its argument and always returns null.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic

private object ListNoKey : (Any) -> Nothing? {
    override fun invoke(item: Any): Nothing? = null
}
