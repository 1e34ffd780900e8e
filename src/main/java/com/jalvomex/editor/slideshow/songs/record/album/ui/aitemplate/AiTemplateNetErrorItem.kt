package com.jalvomex.editor.slideshow.songs.record.album.ui.aitemplate

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class AiTemplateNetErrorItem(
    private val viewModel: AiTemplateViewModel,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        // Remembered against viewModel, so recomposition reuses one retry lambda. A different
        // viewModel gets a new lambda.
        val onRetry: () -> Unit = remember(viewModel) { { viewModel.retry() } }
        AiTemplateNetErrorContent(
            onRetry = onRetry,
            modifier = Modifier.padding(top = 60.dp),
        )
    }
}
