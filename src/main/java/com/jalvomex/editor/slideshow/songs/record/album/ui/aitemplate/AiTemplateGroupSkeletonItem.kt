/*
 * Renders a placeholder group row as a callable object, usable wherever an item lambda taking a
 * scope and index is expected.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.aitemplate

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

internal class AiTemplateGroupSkeletonItem(
    private val sectionTopInset: Dp,
    private val lineSpacing: Dp,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // Only index 0 gets sectionTopInset; every later index, such as 3, gets lineSpacing.
        MaterialGroupSkeleton(
            modifier = Modifier.padding(top = if (index == 0) sectionTopInset else lineSpacing)
        )
    }
}
