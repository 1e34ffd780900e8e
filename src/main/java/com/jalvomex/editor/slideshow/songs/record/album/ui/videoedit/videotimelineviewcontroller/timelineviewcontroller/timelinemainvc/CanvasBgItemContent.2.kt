package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.obsavel.libvideoeditorunity.YZPlayClipBKType

internal class CanvasBgItemContent(
    private val items: List<Long>,
    private val uiState: VideoEditUiState,
    private val onBgColor: (Long) -> Unit,
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val color = items[index]
        // A matching color counts as selected only while the background type is Color.
        val isSelected =
            uiState.panelBgType == YZPlayClipBKType.Color && uiState.panelBgColorLong == color
        // The selected circle grows from 30dp to 36dp.
        val size = if (isSelected) 36.dp else 30.dp
        val canvasBgItemClick = remember { MutableInteractionSource() }
        // Keyed on callback and color, so a slot showing a new color gets a new click handler.
        val clickColorLambda = remember(onBgColor, color) {
            CanvasBgColorClick(onBgColor, color)
        }
        // With indication null, a tap shows no ripple; only the size change marks selection.
        Box(
            modifier = Modifier
                .size(size)
                .clip(CircleShape)
                .background(Color(color))
                .clickable(interactionSource = canvasBgItemClick, indication = null, onClick = clickColorLambda)
        )
    }
}
