package com.jalvomex.editor.slideshow.songs.record.album.ui.studio

// Video grid items have no content type.
private class AiVideoGridContentType(
    private val items: List<AiVideoModel>,
) : (Int) -> Any? by { index ->
    items[index]
    /**
     * Always returns null, so every grid item shares one content type.
     */
    null
}
