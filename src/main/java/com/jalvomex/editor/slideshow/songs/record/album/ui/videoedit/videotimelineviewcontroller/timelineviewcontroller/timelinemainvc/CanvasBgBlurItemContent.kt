package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.obsavel.libvideoeditorunity.YZPlayClipBKType
import kotlin.math.abs

/**
 * Lazy list cell for one background blur option; the option matching the current blur
 * background (within a small tolerance) is drawn larger.
 */
class CanvasBgBlurItemContent(
    private val items: List<CanvasBlurItem>,
    private val uiState: VideoEditUiState,
    private val onBgBlur: (CanvasBlurItem) -> Unit
) {
    @Composable
    fun LazyItemScope.Item(index: Int) {
        // The index must lie within items, or the lookup throws.
        val item = items[index]
        // Selected only when the background type is Blur and the two blur values differ by less
        // than 0.1. For example, 0.55 against 0.5 matches, but 0.65 does not.
        Box(
            modifier = Modifier
                .size(
                    if (uiState.panelBgType == YZPlayClipBKType.Blur && abs(
                            uiState.panelBgBlurValue - item.blurValue
                        ) < 0.1f
                    ) 36.dp else 30.dp
                )
                .clip(CircleShape)
                .background(CvCellBgColor)
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = { onBgBlur(item) }
                ),
            contentAlignment = Alignment.Center
        ) {
            // An Unspecified tint keeps the drawable's own colors.
            Icon(
                painter = painterResource(id = item.iconRes),
                contentDescription = null,
                modifier = Modifier.size(28.dp),
                tint = Color.Unspecified
            )
        }
    }
}
