/*
 * Shows one date section heading as a lazy-list item, drawing the section's date text in dimmed
 * white at 13sp with 16dp horizontal and 10dp vertical padding.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.ailab

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The LazyItemScope receiver limits where this can be called, but the body does not use it.
 */
@Composable
internal fun LazyItemScope.HistoryDateHeader(
    section: HistoryDateSection,
) {
    Text(
        text = section.dateString,
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 10.dp),
        color = TextWhite60,
        fontSize = 13.sp,
    )
}
