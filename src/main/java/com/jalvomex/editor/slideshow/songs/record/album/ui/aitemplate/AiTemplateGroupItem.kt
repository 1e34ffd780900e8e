package com.jalvomex.editor.slideshow.songs.record.album.ui.aitemplate

import android.content.Context
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

/**
 * One template group row of the home list; it sits cardHeight below the row above it.
 */
@Composable
internal fun LazyItemScope.AiTemplateGroupItem(
    group: MaterialGroupModel,
    viewModel: AiTemplateViewModel,
    context: Context,
    cardWidth: Dp,
    cardHeight: Dp,
) {
    // Also keyed on the group, so a different group at this position gets a new See-all callback.
    val onSeeAll = remember(viewModel, context, group) {
        AiTemplateSeeAllClick(viewModel, context, group)
    }
    // Does not depend on the group, so one callback is kept across group changes.
    val onMaterialClick = remember(viewModel, context) {
        AiTemplateMaterialClick(viewModel, context)
    }
    MaterialGroupSection(
        model = group,
        onSeeAll = onSeeAll,
        onMaterialClick = onMaterialClick,
        modifier = Modifier.padding(top = cardHeight)
    )
}
