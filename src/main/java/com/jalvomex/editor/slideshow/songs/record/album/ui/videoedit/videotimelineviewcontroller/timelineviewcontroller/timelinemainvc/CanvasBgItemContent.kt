/*
 * Draws the round cells of the canvas background row: an image header, colour cells and
 * blur-option cells. Each cell only reports clicks through the callbacks it is given and keeps no
 * selection state of its own. The caller decides which cell is selected and passes that as a flag.
 * Every clickable uses a remembered MutableInteractionSource with indication null, so taps show no
 * ripple. Selected colour and blur cells grow from 30 dp to 36 dp.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import com.jalvomex.editor.slideshow.songs.record.album.R
import java.io.File
import com.obsavel.libvideoeditorunity.YZPlayClipBKType
import androidx.compose.material3.Icon
import kotlin.math.abs

/**
 * 背景面板 LazyRow 中图片背景项的内容。
 *
 * - 图片模式：显示当前背景图缩略图，叠加半透明遮罩和 ic_canvas_delete_ratio，点击将模糊值设为 0
 * - 非图片模式：显示 ic_canvas_picture_n，点击从相册选择图片
 */
@Composable
internal fun imageBlurHeaderItem(
    isImageMode: Boolean,
    onBgBlur: (Int) -> Unit,
    onBgImage: () -> Unit,
    state: VideoEditUiState
) {
    // The header reads only panelBgImagePath from the UI state.
    val uiState = state
    run {
        if (isImageMode) {
            // Each branch remembers at its own position, so switching modes drops this source and
            // creates a fresh one.
            val blur0InteractionSource = remember { MutableInteractionSource() }
            // A click reports blur value 0 through onBgBlur, not through onBgImage.
            Box(
                modifier = Modifier
                    .size(30.dp)
                    .clip(CircleShape)
                    .clickable(
                        interactionSource = blur0InteractionSource,
                        indication = null
                    ) { onBgBlur(0) },
                contentAlignment = Alignment.Center
            ) {
                // Box stacks its children in order, so the cropped thumbnail is drawn first, under
                // the overlay and the icon. The path is wrapped in a File for Coil to load from
                // disk.
                AsyncImage(
                    model = File(uiState.panelBgImagePath),
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
                // Black at 60 percent alpha darkens the thumbnail beneath the icon.
                Box(modifier = Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.6f)))
                // Cropped to fill the whole 30 dp circle, on top of both layers.
                Image(
                    painter = painterResource(R.drawable.ic_canvas_delete_ratio),
                    contentDescription = "清除图片背景",
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
            }
        } else {
            // Without an image the cell is a plain picture icon, and Fit keeps the whole drawable
            // inside 30 dp.
            val painter = painterResource(R.drawable.ic_canvas_picture_n)
            val interactionSource = remember { MutableInteractionSource() }
            Image(
                painter = painter,
                contentDescription = "从相册选择",
                modifier = Modifier
                    .size(30.dp)
                    .clickable(
                        interactionSource = interactionSource,
                        indication = null
                    ) { onBgImage() },
                contentScale = ContentScale.Fit
            )
        }
    }
}

/** Colour cell of the canvas background row; [selected] draws it larger. */
@Composable
internal fun CanvasColorCell(
    color: Long,
    selected: Boolean,
    onClick: () -> Unit,
) {
    run {
        val isSelected = selected
        // Selection changes only the size, so 30 dp becomes 36 dp, while the colour and the click
        // stay the same.
        val size = if (isSelected) 36.dp else 30.dp
        val canvasBgItemClick = remember { MutableInteractionSource() }
        val clickColorLambda = onClick
        // Color(Long) reads the value as packed ARGB, so 0xFFFF0000 is opaque red. Clip comes
        // before background so the fill is round.
        Box(
            modifier = Modifier
                .size(size)
                .clip(CircleShape)
                .background(Color(color))
                .clickable(interactionSource = canvasBgItemClick, indication = null, onClick = clickColorLambda)
        )
    }
}

/**
 * Lazy list cell for one background blur option; the option matching the current blur
 * background (within a small tolerance) is drawn larger.
 */
@Composable
internal fun CanvasBlurCell(
    item: CanvasBlurItem,
    selected: Boolean,
    onClick: () -> Unit,
) {
    run {
        // Same 30 or 36 dp sizing as the colour cell, over the CvCellBgColor fill.
        Box(
            modifier = Modifier
                .size(if (selected) 36.dp else 30.dp)
                .clip(CircleShape)
                .background(CvCellBgColor)
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = onClick
                ),
            contentAlignment = Alignment.Center
        ) {
            // Color.Unspecified turns off tinting, so the drawable keeps its own colours, centred
            // at 28 dp inside the circle.
            Icon(
                painter = painterResource(id = item.iconRes),
                contentDescription = null,
                modifier = Modifier.size(28.dp),
                tint = Color.Unspecified
            )
        }
    }
}
