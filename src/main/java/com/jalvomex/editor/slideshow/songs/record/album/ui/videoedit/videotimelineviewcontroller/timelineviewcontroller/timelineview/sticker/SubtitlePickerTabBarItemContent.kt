/*
 * Draws one subtitle picker tab for a lazy list index, showing its label and highlighting it when
 * it equals selectedTab.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.sticker

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class SubtitlePickerTabBarItemContent(
    private val items: List<SubtitlePickerTab>,
    private val selectedTab: SubtitlePickerTab,
    private val onTabClick: (SubtitlePickerTab) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val tab = items[index]
        val selected = tab == selectedTab || (tab == SubtitlePickerTab.KEYBOARD && selectedTab == SubtitlePickerTab.KEYBOARD)
        SubtitlePickerTabItem(
            label = tabLabel(tab),
            selected = selected,
            onClick = { onTabClick(tab) },
        )
    }
}
