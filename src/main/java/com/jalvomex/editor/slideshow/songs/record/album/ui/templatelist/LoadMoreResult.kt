package com.jalvomex.editor.slideshow.songs.record.album.ui.templatelist

/**
 * Private to this file, so no other file can build or read it.
 */
private data class LoadMoreResult(
        val newItems: List<MaterialItem>,
        val hasMore: Boolean,
        val nextStartId: Int,
    )
