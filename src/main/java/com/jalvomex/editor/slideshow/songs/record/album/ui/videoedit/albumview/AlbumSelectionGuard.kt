package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.albumview

import java.util.concurrent.atomic.AtomicBoolean

// Lets only one album selection be processed at a time.
class AlbumSelectionGuard {
    private val processing = AtomicBoolean(false)

    /**
     * Returns false while another selection is in progress. Each successful call needs a matching
     * end().
     */
    fun tryBegin(): Boolean = processing.compareAndSet(false, true)

    fun end() {
        processing.set(false)
    }
}
