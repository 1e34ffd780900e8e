package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.albumview

/** Default null content-type for the grid items. */
internal object DefaultNullContentType : (Any?) -> Nothing? {
    /**
     * Every item gets null, so all items share one content type.
     */
    override fun invoke(@Suppress("UNUSED_PARAMETER") item: Any?): Nothing? = null
}
