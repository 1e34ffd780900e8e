/*
 * Renders one cell of a staggered grid. Each instance holds a snapshot of the list, the selection
 * state and the callbacks. The grid then calls it with an index to draw that video's card.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.studio

import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridItemScope
import androidx.compose.runtime.Composable

/**
 * 交错网格条目的内容：按索引取出视频并渲染 [AiVideoItem]。
 */
internal class AiVideoGridItemContent(
    private val items: List<AiVideoModel>,
    private val isSelectionMode: Boolean,
    private val selectedIds: Set<String>,
    private val onItemClick: (AiVideoModel) -> Unit,
    private val onDeleteClick: (AiVideoModel) -> Unit,
    private val onRetryClick: (AiVideoModel) -> Unit,
) {
    @Composable
    operator fun invoke(itemScope: LazyStaggeredGridItemScope, index: Int) {
        // The index must be in range for items, or the lookup throws, so the grid's item count has
        // to match this same list.
        val video = items[index]
        // Each lambda captures this video, so the card reports which item was clicked, deleted or
        // retried. Selection is a test of the id against selectedIds.
        AiVideoItem(
            video = video,
            isSelectionMode = isSelectionMode,
            isSelected = video.id in selectedIds,
            onClick = { onItemClick(video) },
            onDelete = { onDeleteClick(video) },
            onRetry = { onRetryClick(video) },
        )
    }
}
