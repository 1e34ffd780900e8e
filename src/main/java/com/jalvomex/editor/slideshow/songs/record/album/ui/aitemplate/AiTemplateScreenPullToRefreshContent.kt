/*
 * Builds the scrollable body of the AI template screen as one LazyColumn, with the header and tool
 * tabs first, a middle section chosen from the current UI state, and then the footer. Loading
 * gives three placeholder boxes, Error gives one error item, and Success gives one row per group.
 * The caller passes in listState, so scrolling can be driven from outside.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.aitemplate

import android.content.Context
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun BoxScope.AiTemplateScreenPullToRefreshContent(
    uiState: State<AiTemplateUiState>,
    listState: LazyListState,
    viewModel: AiTemplateViewModel,
    context: Context,
    isPad: Boolean
) {
    LazyColumn(
        modifier = Modifier.Companion.fillMaxSize(),
        state = listState,
        contentPadding = PaddingValues(bottom = 100.dp)
    ) {
        item {
            AiTemplateHeader(isPad = isPad)
        }

        item {
            AiTemplateToolTabs(viewModel, context)
        }

        // Only one branch runs per state, so the header, tabs and footer stay put while the middle
        // swaps between placeholders, error and groups.
        when (val state = uiState.value) {
            is AiTemplateUiState.Loading -> {
                // Pad sizes are 38 by 34 dp and phone sizes 26 by 22 dp, the same values the
                // Success branch passes to real groups.
                val cardHeight = if (isPad) 34.dp else 22.dp
                val cardWidth = if (isPad) 38.dp else 26.dp

                items(3) {
                    MaterialGroupSkeletonItem(
                        cardWidth = cardWidth,
                        cardHeight = cardHeight
                    )
                }
            }

            is AiTemplateUiState.Error -> {
                item {
                    AiTemplateErrorItem(viewModel)
                }
            }

            is AiTemplateUiState.Success -> {
                val cardHeight = if (isPad) 34.dp else 22.dp
                val cardWidth = if (isPad) 38.dp else 26.dp

                // Keying by group.id keeps each group's item state across reloads and reorders,
                // but ids must be unique or LazyColumn throws.
                itemsIndexed(
                    items = state.data,
                    key = { _, group -> group.id }
                ) { _, group ->
                    AiTemplateGroupItem(
                        group = group,
                        viewModel = viewModel,
                        context = context,
                        cardWidth = cardWidth,
                        cardHeight = cardHeight
                    )
                }
            }
        }

        item {
            AiTemplateFooter()
        }
    }
}
