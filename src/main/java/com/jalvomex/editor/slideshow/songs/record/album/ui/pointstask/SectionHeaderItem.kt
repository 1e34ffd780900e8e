package com.jalvomex.editor.slideshow.songs.record.album.ui.pointstask

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

// Lazy list item that shows the title of a task section
private fun sectionHeaderItem(section: PointsTaskSection): @Composable LazyItemScope.() -> Unit = {
    TaskSectionHeader(section.titleResId)
}
