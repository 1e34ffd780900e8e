/*
 * Draws a plain rounded box at the size the caller gives, filled with the placeholder colour,
 * standing in for a group while the list loads.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.aitemplate

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.AiTemplatePlaceholderBgColor

@Composable
internal fun LazyItemScope.MaterialGroupSkeletonItem(
    cardWidth: Dp,
    cardHeight: Dp,
) {
    // Clipping comes before the background so the fill stays inside the 16 dp rounded corners; in
    // the other order the square background would show.
    Box(
        modifier = Modifier.size(cardWidth, cardHeight)
            .clip(RoundedCornerShape(16.dp))
            .background(AiTemplatePlaceholderBgColor)
    )
}
