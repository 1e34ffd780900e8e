/*
 * Each emitted Unit animates the list back to its first item, and emit suspends until that scroll
 * ends.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.ailab

import androidx.compose.foundation.lazy.LazyListState
import kotlinx.coroutines.flow.FlowCollector

internal class ScrollToTopCollector(
    private val listState: LazyListState,
) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        listState.animateScrollToItem(0)
    }
}
