package com.jalvomex.editor.slideshow.songs.record.album.ui.aitemplate

// Default content type: every item has none.
class MaterialGroupNullContentType : Function1<Any?, Nothing?> {
    /**
     * Null for every item puts all items in one content type.
     */
    override fun invoke(item: Any?) = null
}
