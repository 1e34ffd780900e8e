/*
 * Item-to-key function that ignores its argument and always returns null.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.albumview

object AlbumContentNoKey : Function1<VideoItem, Nothing?> {
    override fun invoke(item: VideoItem): Nothing? = null
}
