/*
 * Maps a list index to the content type that contentType gives the item at that index.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.studio

private class AiMusicListContentType(
    private val contentType: (AiMusicModel) -> Any?,
    private val items: List<AiMusicModel>,
) : (Int) -> Any? by { index -> contentType(items[index]) }
