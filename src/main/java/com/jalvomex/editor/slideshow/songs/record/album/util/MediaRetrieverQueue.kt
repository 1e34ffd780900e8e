/*
 * Holds one IO-backed dispatcher with parallelism 1, so work dispatched on it runs one at a time.
 */
package com.jalvomex.editor.slideshow.songs.record.album.util

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/**
 * Shared single-thread queue for MediaMetadataRetriever operations.
 */
object MediaRetrieverQueue {
    val dispatcher: CoroutineDispatcher = Dispatchers.IO.limitedParallelism(1)
}
