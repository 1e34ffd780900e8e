/*
 * Maps a grid index to the key that key computes for the category at that position.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic

internal class PreviewItemsKey(
    val items: List<SoundCategory>,
    val key: (SoundCategory) -> Any
) : Function1<Int, Any> {
    override fun invoke(
        index: Int
    ): Any = key.invoke(items[index])
}
