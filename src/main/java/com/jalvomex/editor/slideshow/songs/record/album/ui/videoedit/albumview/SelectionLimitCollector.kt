/*
 * Collects selection-limit values from a flow and shows a snackbar stating each one, suspending
 * until that snackbar is dismissed.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.albumview

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.flow.FlowCollector

private class SelectionLimitCollector(
    private val snackbarHostState: SnackbarHostState
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        snackbarHostState.showSnackbar("You can select up to $value items")
    }
}
