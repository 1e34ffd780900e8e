/*
 * Draws one round blur-option button for a lazy list index and reports taps through onBgImageBlur.
 * The cell takes its option from items by index and compares its blurValue with
 * uiState.panelBgImageBlurValue to pick a diameter. The icon sits centered inside the circle, and
 * nothing is stored here.
 */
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

/**
 * Lazy list cell for one background image blur option; the selected option is drawn larger.
 */
class CanvasBgImageItemContent(
    private val items: List<CanvasBlurItem>,
    private val uiState: VideoEditUiState,
    private val onBgImageBlur: (CanvasBlurItem) -> Unit,
) {
    /**
     * Requires index in 0 until items.size, or items[index] throws.
     */
    @Composable
    fun LazyItemScope.Item(index: Int) {
        val item = items[index]
        // With panelBgImageBlurValue 5, an option whose blurValue is 5 gets 36 dp and the others
        // get 30 dp, and every option sharing that value is enlarged. Taps show no ripple because
        // indication is null.
        Box(
            modifier = Modifier
                .size(if (uiState.panelBgImageBlurValue == item.blurValue) 36.dp else 30.dp)
                .clip(CircleShape)
                .background(CvCellBgColor)
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = { onBgImageBlur(item) }
                ),
            contentAlignment = Alignment.Center
        ) {
            // Color.Unspecified keeps the drawable's own colors, and at 28 dp the icon still fits
            // inside the 30 dp circle.
            Icon(
                painter = painterResource(id = item.iconRes),
                contentDescription = null,
                modifier = Modifier.size(28.dp),
                tint = Color.Unspecified
            )
        }
    }
}
