/*
 * Adds blank vertical space as a callable list item whose height depends only on isPad.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.aitemplate

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class AiTemplateSpacerItem(
    private val isPad: Boolean,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        // When isPad is true the height is 180 dp, and when it is false the height is 100 dp.
        Spacer(modifier = Modifier.height(if (isPad) 180.dp else 100.dp))
    }
}
