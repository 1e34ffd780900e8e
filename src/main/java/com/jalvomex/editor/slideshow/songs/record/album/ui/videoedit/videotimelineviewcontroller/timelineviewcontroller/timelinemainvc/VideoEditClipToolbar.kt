/*
 * Draws a one-row bar of clip editing tools that scrolls sideways, with a back button fixed at the
 * left edge. The caller passes the current tool, and the entry holding that tool is tinted with
 * the selected color. Tapping an entry sends its tool to onClipToolClick, and the back button
 * calls onBack. The composable keeps no selection state of its own, so the highlight changes only
 * when the caller recomposes it with a different tool.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.jalvomex.editor.slideshow.songs.record.album.R

/**
 * A null tool matches no entry, so every entry shows the unselected color. The items list is
 * rebuilt on each recomposition.
 */
@Composable
fun VideoEditClipToolbar(
    tool: VideoEditClipTool?,
    onClipToolClick: (VideoEditClipTool) -> Unit,
    onBack: () -> Unit
) {
    // 第二层工具条
    val items = listOf(
        Triple(VideoEditClipTool.TRIM, R.drawable.ic_edit_l2_trim, "剪切"),
        Triple(VideoEditClipTool.SPLIT, R.drawable.ic_edit_l2_split, "分割"),
        Triple(VideoEditClipTool.SPEED, R.drawable.ic_edit_l2_speed, "速度"),
        Triple(VideoEditClipTool.REVERSE, R.drawable.ic_edit_l2_reverse, "倒放"),
        Triple(VideoEditClipTool.ROTATE, R.drawable.ic_edit_l2_rotate, "旋转"),
        Triple(VideoEditClipTool.OVERTURN, R.drawable.ic_edit_l2_flip, "翻转"),
        Triple(VideoEditClipTool.COPY, R.drawable.ic_edit_l2_copy, "复制"),
        Triple(VideoEditClipTool.DELETE, R.drawable.ic_edit_l2_delete, "删除"),
        Triple(VideoEditClipTool.VOLUME, R.drawable.ic_edit_l2_volume, "音量"),
        Triple(VideoEditClipTool.FADE, R.drawable.ic_edit_l2_fade, "淡入淡出"),
    )

    // Children of the Box are stacked on top of each other. The row is inset 40.dp from the start,
    // the same as the back button's width, so the tools never cover the button.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(L1ToolbarHeight)
            .background(EditBarColor)
    ) {
        // 左侧返回
        IconButton(
            onClick = onBack,
            modifier = Modifier
                .align(Alignment.CenterStart)
                .size(40.dp)
        ) {
            Icon(
                painter = painterResource(R.drawable.ic_back_arrow),
                contentDescription = "返回",
                modifier = Modifier.size(ToolIconImgSize),
                tint = Color.White
            )
        }

        // Spacing of zero puts the cells edge to edge, so the gaps come only from each cell's
        // ToolIconSize and the 4.dp content padding.
        LazyRow(
            modifier = Modifier
                .fillMaxSize()
                .padding(start = 40.dp), // 给返回按钮让位
            contentPadding = PaddingValues(horizontal = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(0.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            items(items.size) { idx ->
                val (t, icon, text) = items[idx]
                // The match is made by enum equality, so at most one entry is highlighted.
                val selected = tool == t

                // The interaction source is remembered in each item's composition slot. Because
                // indication is null below, tapping shows no ripple, and the selected color is the
                // only visual feedback.
                val iconSource = remember { MutableInteractionSource() }
                Column(
                    modifier = Modifier
                        .size(ToolIconSize)
                        .clickable(
                            interactionSource = iconSource,
                            indication = null
                        ) { onClipToolClick(t) },
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Center
                ) {
                    // The icon and the label use the same selected check, so their colors always
                    // change together.
                    Icon(
                        painter = painterResource(icon),
                        contentDescription = text,
                        modifier = Modifier.size(ToolIconImgSize),
                        tint = if (selected) EditToolSelectedColor else EditToolTextColor
                    )
                    // This is the 4.dp gap between icon and label inside the fixed ToolIconSize
                    // cell.
                    Spacer(Modifier.height(4.dp))
                    Text(
                        text = text,
                        color = if (selected) EditToolSelectedColor else EditToolTextColor,
                        fontSize = 10.sp
                    )
                }
            }
        }
    }
}
