/*
 * Draws the template list header as a grid cell, titled with the current material type's name and
 * followed by 19 dp of space.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.templatelist

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

private class TemplateListHeaderItem(
    private val templateListData: State<TemplateListData>,
) : @Composable LazyGridItemScope.() -> Unit {
    @Composable
    override fun invoke(p1: LazyGridItemScope) {
        // Reading templateListData.value here ties the header to that State, so a new material
        // type redraws it with the new title.
        TemplateListHeader(
            title = templateListData.value.materialType.name,
            modifier = Modifier.padding(bottom = 19.dp),
        )
    }
}
