/*
 * Shows the tools section as a list item, routing each picked tool type and the context to
 * viewModel.onToolClick.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.aitemplate

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

@Composable
internal fun LazyItemScope.AiTemplateToolTabs(viewModel: AiTemplateViewModel, context: Context) {
    // Keyed on the view model and context, so the click lambda is reused across recompositions.
    val onToolClick: (AiTemplateToolType) -> Unit = remember(viewModel, context) {
        { toolType ->
            viewModel.onToolClick(context, toolType)
        }
    }
    AiTemplateToolsSection(onToolClick = onToolClick)
}
