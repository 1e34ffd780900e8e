/*
 * Maps a list index to the key that key computes for that item.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.studio

private class AiMusicListKey(
    private val key: (AiMusicModel) -> Any,
    private val items: List<AiMusicModel>,
) : (Int) -> Any by { index -> key(items[index]) }
