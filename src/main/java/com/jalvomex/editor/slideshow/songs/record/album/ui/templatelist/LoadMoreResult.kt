package com.jalvomex.editor.slideshow.songs.record.album.ui.templatelist

/**
 * Internal: built and read by TemplateListViewModel's paging.
 */
internal data class LoadMoreResult(
        val newItems: List<MaterialItem>,
        val hasMore: Boolean,
        val nextStartId: Int,
    )
