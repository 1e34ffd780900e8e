/*
 * Renders a horizontally scrolling bar of first-level editing tools, each shown as an icon over a
 * label, and reports taps back to the caller. VideoEditToolbar takes the tools to show and the
 * active tool. For each entry it builds an L1ToolItemView, marks it selected when its tool equals
 * the active one, and wraps the click so the caller receives the tool itself. Selection is not
 * stored here, so the caller must pass a new activeTool after a click for the highlight to move.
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.jalvomex.editor.slideshow.songs.record.album.R
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.FilmixTheme
import com.jalvomex.editor.slideshow.songs.record.album.util.resToString

/**
 * Ten fixed entries whose order is the left-to-right order of the bar when this list is passed in;
 * the labels are computed once, when this top-level value is first initialized.
 */
val l1ToolItems = listOf(
    L1ToolItem(VideoEditTool.OVERLAY, R.drawable.ic_edit_l1_overlay, resToString(R.string.overlay)),
    L1ToolItem(VideoEditTool.CUSTOM_WATERMARK, R.drawable.ic_edit_l1_watermark, resToString(R.string.fp642)),
    L1ToolItem(VideoEditTool.MUSIC, R.drawable.ic_edit_l1_music, resToString(R.string.sound)),
    L1ToolItem(VideoEditTool.TEXT, R.drawable.ic_edit_l1_text, resToString(R.string.text)),
    L1ToolItem(VideoEditTool.STICKER, R.drawable.ic_edit_l1_sticker, resToString(R.string.tool_sticker)),
    L1ToolItem(VideoEditTool.CANVAS, R.drawable.ic_edit_l1_canvas, resToString(R.string.canvas)),
    L1ToolItem(VideoEditTool.ADJUST, R.drawable.ic_edit_l1_adjust, resToString(R.string.adjust)),
    L1ToolItem(VideoEditTool.EFFECT, R.drawable.ic_edit_l1_effect, resToString(R.string.effect)),
    L1ToolItem(VideoEditTool.MOSAIC, R.drawable.ic_edit_l1_mosaic, resToString(R.string.mosaic)),
    L1ToolItem(VideoEditTool.DRAWING, R.drawable.ic_edit_l1_drawing, resToString(R.string.graffiti))
)

/**
 * Stateless: the visible items and the highlight come only from the arguments, so recomposing with
 * the same values gives the same bar.
 */
@Composable
fun VideoEditToolbar(
    activeToolList: List<L1ToolItem>,
    activeTool: VideoEditTool?,
    onToolClick: (VideoEditTool) -> Unit
) {
    Box(
        Modifier
            .fillMaxWidth()
            .height(L1ToolbarHeight)
            .background(EditBarColor)
    ) {
        LazyRow(
            modifier = Modifier.fillMaxSize(),
            horizontalArrangement = Arrangement.spacedBy(0.dp),
            verticalAlignment = Alignment.CenterVertically,
            contentPadding = PaddingValues(horizontal = 8.dp)
        ) {
            items(activeToolList) {
                // A null activeTool matches no entry, so nothing is highlighted; if two entries
                // share a tool, both appear selected.
                val selected = activeTool == it.tool
                // The lambda passes the entry's tool, not the item, so tapping the sound entry
                // calls onToolClick(VideoEditTool.MUSIC).
                L1ToolItemView(
                    item     = it,
                    selected = selected,
                    onClick  = { onToolClick(it.tool) },
                )
            }
        }
    }
}

@Composable
fun L1ToolItemView(item: L1ToolItem, selected: Boolean, onClick: () -> Unit) {
    // The fixed-size cell makes the whole square the tap target. indication = null removes the
    // press ripple, so the only feedback is the color change the caller drives. remember keeps one
    // interaction source across recompositions.
    Column(
        modifier = Modifier
            .size(ToolIconSize)
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = onClick
            ),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The label also serves as the icon's accessibility description.
        Icon(
            painter            = painterResource(item.iconRes),
            contentDescription = item.label,
            modifier           = Modifier.size(ToolIconImgSize),
            tint               = if (selected) EditToolSelectedColor else EditToolTextColor,
        )
        Spacer(Modifier.height(4.dp))
        Text(
            text       = item.label,
            color      = if (selected) EditToolSelectedColor else EditToolTextColor,
            fontSize   = 10.sp,
            fontWeight = if (selected) FontWeight.Medium else FontWeight.Normal,
        )
    }
}

/**
 * Shows all ten tools inside the app theme with the overlay tool highlighted, and clicks do
 * nothing.
 */
@Preview
@Composable
private fun PreviewVideoEditToolbar() {
    FilmixTheme {
        VideoEditToolbar(
            activeToolList = l1ToolItems,
            activeTool = VideoEditTool.OVERLAY,
            onToolClick = {}
        )
    }
}
