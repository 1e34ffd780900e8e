/*
 * A function that ignores its argument and always returns null.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic

private object MusicListNoKey : (Any?) -> Any? {
    override fun invoke(p1: Any?): Nothing? = null
}
