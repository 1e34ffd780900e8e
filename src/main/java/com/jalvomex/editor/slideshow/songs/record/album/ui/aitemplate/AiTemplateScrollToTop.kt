/*
 * Suspends while animating the given list back to its first item.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.aitemplate

import androidx.compose.foundation.lazy.LazyListState

internal suspend fun scrollToTop(listState: LazyListState) {
    listState.animateScrollToItem(0)
}
