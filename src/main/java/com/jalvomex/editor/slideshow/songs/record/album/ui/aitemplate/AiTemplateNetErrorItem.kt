/*
 * Shows the network error block as a list item, 60 dp below the item above, whose retry calls
 * viewModel.retry.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.aitemplate

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun LazyItemScope.AiTemplateErrorItem(viewModel: AiTemplateViewModel) {
    // Remembered per view model, so the retry lambda keeps its identity across recompositions
    // instead of being rebuilt each time.
    val onRetry: () -> Unit = remember(viewModel) { { viewModel.retry() } }
    AiTemplateNetErrorContent(
        onRetry = onRetry,
        modifier = Modifier.padding(top = 60.dp),
    )
}
