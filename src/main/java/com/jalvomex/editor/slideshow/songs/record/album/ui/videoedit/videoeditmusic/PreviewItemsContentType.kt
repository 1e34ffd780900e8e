/*
 * Maps a grid index to contentType's result for the category at that position in items.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic

internal class PreviewItemsContentType(
    val items: List<SoundCategory>,
    val contentType: (SoundCategory) -> Any?
) : Function1<Int, Any?> {
    override fun invoke(
        index: Int
    ): Any? = contentType.invoke(items[index])
}
