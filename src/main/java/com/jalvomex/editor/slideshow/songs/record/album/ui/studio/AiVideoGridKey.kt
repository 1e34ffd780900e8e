/*
 * Maps a grid index to the key that key computes for that video.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.studio

private class AiVideoGridKey(
    private val key: (AiVideoModel) -> Any,
    private val items: List<AiVideoModel>,
) : (Int) -> Any by { index -> key(items[index]) }
