package com.jalvomex.editor.slideshow.songs.record.album.ui.aitemplate

import android.content.Context
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

class AiTemplateGroupItem(
    private val items: List<MaterialGroupModel>,
    private val viewModel: AiTemplateViewModel,
    private val context: Context,
    private val sectionTopInset: Dp,
    private val lineSpacing: Dp,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val model = items[index]
        // Also keyed on model, so a different group at this index gets a new See-all callback.
        val onSeeAll = remember(viewModel, context, model) {
            AiTemplateSeeAllClick(viewModel, context, model)
        }
        // Does not depend on model, so one callback is kept across index and group changes.
        val onMaterialClick = remember(viewModel, context) {
            AiTemplateMaterialClick(viewModel, context)
        }
        // The first group gets sectionTopInset and the rest get lineSpacing, matching the skeleton
        // rows.
        MaterialGroupSection(
            model = model,
            onSeeAll = onSeeAll,
            onMaterialClick = onMaterialClick,
            modifier = Modifier.padding(top = if (index == 0) sectionTopInset else lineSpacing)
        )
    }
}
