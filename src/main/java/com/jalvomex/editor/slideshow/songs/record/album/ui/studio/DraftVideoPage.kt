package com.jalvomex.editor.slideshow.songs.record.album.ui.studio

import com.jalvomex.editor.slideshow.songs.record.album.data.db.DraftVideoEntity

/**
 * Loads a single page of draft videos from the database.
 *
 * @param viewModel The [StudioViewModel] which provides access to the database and page size.
 * @param offset The starting index for the page query.
 * @return A list of [DraftVideoEntity] items for the requested page.
 */
suspend fun loadDraftVideoPage(
    viewModel: StudioViewModel,
    offset: Int
): List<DraftVideoEntity> {
    // Limit comes before offset, and offset counts rows, so the next page starts at offset plus
    // timelinePageSize.
    return viewModel.db.draftVideoDao().queryWithLimit(viewModel.timelinePageSize, offset)
}
