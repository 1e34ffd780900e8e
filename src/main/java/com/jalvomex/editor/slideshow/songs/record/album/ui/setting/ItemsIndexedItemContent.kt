/*
 * Draws one settings row per index, setting first/last flags and sending row clicks, social-icon
 * clicks and version long presses to the view model.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.setting

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class ItemsIndexedItemContent(private val items: List<SettingItem>, private val settingItems: List<SettingItem>, private val viewModel: SettingViewModel, private val context: Context, private val onCheckUpdate: () -> Unit) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // The index must fall inside items, or this lookup throws.
        val item = items[index]
        val isFirst = index == 0
        // isLast is checked against settingItems.lastIndex, not items; with 5 settingItems, only
        // index 4 counts as last.
        val isLast = index == settingItems.lastIndex
        SettingItemRow(
            item = item,
            isFirst = isFirst,
            isLast = isLast,
            onClick = { viewModel.onItemClick(context, item, onCheckUpdate) },
            onSocialClick = { viewModel.onSocialIconClick(context, it) },
            // Only the version row reacts to a long press
            onLongClick = if (item.type == SettingItemType.VERSION) {
                { viewModel.onVersionLongPress() }
            } else null
        )
    }
}
