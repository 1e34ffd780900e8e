/*
 * Holds one composable lambda that draws the sticker picker panel with a hard-coded tab list and a
 * text placeholder where sticker content would go. A full-size column paints the panel background,
 * puts the tab bar at the top, and gives all remaining height to a centred detail box. The tab bar
 * is given -1 as the selected index. Its selection callback ignores its argument, so tapping a tab
 * changes nothing.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.sticker

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import com.jalvomex.editor.slideshow.songs.record.album.R

/**
 * StickerPickerPanel 的静态预览内容。
 *
 * 以静态数据渲染面板 UI：Tab 栏 + 显示 emoji 资源路径说明的详情区。
 */
object ComposableSingletonsStickerPickerPanelKt {
    /**
     * Emoji 选中态预览：
     * - 4 个 Tab：相册 / 历史 / 动图 / 默认表情（R.drawable.ic_deault_emotion_n）
     * - 选中 Tab 索引 = -1（默认表情）
     * - 详情区：显示 emoji 资源路径示例文字
     */
    @Suppress("unused")
    val lambda1: @Composable () -> Unit = @Composable {
        // 构造 Preview 用的 Tab 列表
        val tabs = listOf(
            StickerPickerTab(
                index = -9,
                iconRes = R.drawable.ic_sticker_pic_album
            ),
            StickerPickerTab(
                index = 0,
                iconRes = R.drawable.ic_sticker_history
            ),
            StickerPickerTab(
                index = -2,
                iconRes = R.drawable.sticker_animation
            ),
            StickerPickerTab(
                index = -1,
                iconRes = R.drawable.ic_deault_emotion_n,
                isDefault = true
            )
        )
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(StickerPanelBgColor),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Tab 栏
            val onSelectTab = remember { { tab: StickerPickerTab -> } }
            // -1 matches the index field of the fourth tab, the only one with isDefault set, and
            // not any list position; the other tabs carry -9, 0 and -2, so -1 appears on exactly
            // one tab.
            StickerTabBar(
                tabs = tabs,
                selectedIndex = -1,
                onSelectTab = onSelectTab
            )
            // 详情区：显示 emoji 资源路径示例
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f),
                contentAlignment = Alignment.Center
            ) {
                // The text is a fixed message that names a range of asset file names without
                // loading any of them; it is styled with StickerEmptyTextColor at 12sp and centred
                // by both the Box alignment and TextAlign.
                Text(
                    text = "Emoji stickers (25 items)\n" +
                            "file:///android_asset/sticker/emoji_face/0_01.png ~ 0_25.png",
                    color = StickerEmptyTextColor,
                    fontSize = 12.sp,
                    textAlign = TextAlign.Center
                )
            }
        }
    }
}
