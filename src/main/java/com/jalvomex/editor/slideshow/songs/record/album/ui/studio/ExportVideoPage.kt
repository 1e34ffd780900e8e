package com.jalvomex.editor.slideshow.songs.record.album.ui.studio

import com.jalvomex.editor.slideshow.songs.record.album.data.db.ExportVideoEntity

/**
 * Loads a single page of exported videos from the database.
 *
 * @param viewModel The [StudioViewModel] which provides access to the database and page size.
 * @param offset The starting index for the page query.
 * @return A list of [ExportVideoEntity] items for the requested page.
 */
suspend fun loadExportVideoPage(
    viewModel: StudioViewModel,
    offset: Int
): List<ExportVideoEntity> {
    // Arguments go limit first, then offset. Offset counts rows, not pages: with a page size of
    // 20, the third page starts at 40.
    return viewModel.db.exportVideoDao().queryWithLimit(viewModel.timelinePageSize, offset)
}
