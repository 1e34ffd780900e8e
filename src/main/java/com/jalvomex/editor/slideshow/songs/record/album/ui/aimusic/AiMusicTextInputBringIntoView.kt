/*
 * Suspends for 300 milliseconds, then asks the given requester to scroll its target into view.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.aimusic

import androidx.compose.foundation.relocation.BringIntoViewRequester
import kotlinx.coroutines.delay

suspend fun aiMusicTextInputBringIntoView(bringIntoViewRequester: BringIntoViewRequester) {
    // If the calling coroutine is cancelled during this pause, the bring-into-view request is
    // never made.
    delay(300L)
    bringIntoViewRequester.bringIntoView()
}
