/*
 * Draws one row of a lazy list from templates already grouped into rows, picking the group by
 * index. Each template becomes an equally weighted card with two remembered actions built from the
 * view model and the template, and the optimize action also gets the shared optimizing state.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.ailab

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

class TextToVideoItemRow(
    private val items: List<List<InspirationTemplate>>,
    private val viewModel: TextToVideoViewModel,
    private val isOptimizingDelegate: State<Boolean>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, idx: Int) {
        // idx must be a valid index into items, or the lookup throws.
        val rowItems = items[idx]
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 19.dp)
                .padding(top = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top
        ) {
            rowItems.forEach { item ->
                val onClick = remember(viewModel, item) {
                    TemplateClickAction(viewModel, item)
                }
                // The key is the State object itself, not its Boolean value, so a flip in
                // optimizing does not rebuild this action.
                val onOptimizeClick = remember(isOptimizingDelegate, viewModel, item) {
                    UseTemplateAction(viewModel, item, isOptimizingDelegate)
                }

                // With weight 1, cards split the width left after the 12dp gaps; two cards get
                // half each.
                InspirationCard(
                    template = item,
                    onClick = onClick,
                    onOptimizeClick = onOptimizeClick,
                    modifier = Modifier.weight(1f)
                )
            }

            // A row with a single card keeps an empty slot so the card does not stretch to full width
            if (rowItems.size < 2) {
                // An empty group also reaches here, and the spacer then fills the whole row.
                Spacer(modifier = Modifier.weight(1f))
            }
        }
    }

}
