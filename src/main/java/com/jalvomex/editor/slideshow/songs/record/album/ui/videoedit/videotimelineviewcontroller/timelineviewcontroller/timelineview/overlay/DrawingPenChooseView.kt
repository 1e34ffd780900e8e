/*
 * A bottom panel for a drawing overlay, built in Compose: a top bar with back, undo and confirm, a
 * stroke-width slider, and a scrolling colour palette with an eraser button pinned to its left
 * edge. The caller owns all drawing state (both widths, eraser mode, which colour is selected,
 * whether undo is possible) and passes it in. Every user action goes back out through a callback.
 * DrawingPenChooseView chooses which width the slider edits and wraps the callbacks. The only
 * local state is the slider's isSliding flag, which shows or hides the value bubble.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.overlay

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.jalvomex.editor.slideshow.songs.record.album.R
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.FilmixTheme

/**
 * Default palette order; buildDefaultDrawingColors marks only the first entry selected. With these
 * 27 entries, the palette's chunked(2) grouping gives 14 columns, and the last column holds a
 * single circle.
 */
private val DEFAULT_COLORS = listOf(
    Color(0xFFFFFFFF),
    Color(0xFF000000),
    Color(0xFF3797F2),
    Color(0xFF6AC251),
    Color(0xFFFECA5A),
    Color(0xFFFC8E31),
    Color(0xFFED4A57),
    Color(0xFFD40568),
    Color(0xFFA008B7),
    Color(0xFFEB0114),
    Color(0xFFF28390),
    Color(0xFFFFD1D4),
    Color(0xFFFFDCB4),
    Color(0xFFFFC482),
    Color(0xFFD28F47),
    Color(0xFF99643A),
    Color(0xFF442123),
    Color(0xFF1B4A28),
    Color(0xFF262626),
    Color(0xFF363636),
    Color(0xFF555555),
    Color(0xFF737373),
    Color(0xFF999999),
    Color(0xFFB2B2B2),
    Color(0xFFC7C7C7),
    Color(0xFFDADADA),
    Color(0xFFEFEFEF),
)

/**
 * Builds a new list on each call, with isSelected true only at index 0. The list parameter's
 * default is evaluated on every call where no list is passed, so each such call gets a fresh list.
 */
fun buildDefaultDrawingColors(): List<DrawingColorItem> =
    DEFAULT_COLORS.mapIndexed { index, color ->
        DrawingColorItem(color = color, isSelected = index == 0)
    }

/**
 * Stateless entry point; selection and widths change only when the caller passes new values. The
 * slider edits the eraser width when eraserSelected is true, and the pen width otherwise.
 */
@Composable
fun DrawingPenChooseView(
    modifier: Modifier = Modifier,
    list: List<DrawingColorItem> = buildDefaultDrawingColors(),
    penWidth: Float = 11f,
    eraserWidth: Float = 11f,
    eraserSelected: Boolean = false,
    backOffEnabled: Boolean = false,
    onBack: () -> Unit = {},
    onConfirm: () -> Unit = {},
    onUndo: () -> Unit = {},
    onColorSelected: (Color) -> Unit = {},
    onPenWidthChanged: (Float) -> Unit = {},
    onEraserWidthChanged: (Float) -> Unit = {},
    onEraserClick: () -> Unit = {},
    onWidthChanged: (Float) -> Unit = {},
    onSliderFinished: () -> Unit = {},
) {
    // Picks the width for the active tool. For example, with eraserSelected = true, eraserWidth =
    // 5 and penWidth = 11, the slider shows 5.
    val currentWidth = if (eraserSelected) eraserWidth else penWidth
    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(Color(0xFF282727)),
    ) {
        DrawingTopBar(
            backOffEnabled = backOffEnabled,
            onBack = onBack,
            onConfirm = onConfirm,
            onUndo = onUndo,
        )
        Spacer(Modifier.height(28.dp))
        // Each drag step first calls the tool-specific callback, then the generic onWidthChanged
        // with the same value, so a listener on both receives every step twice.
        DrawingSliderSection(
            value = currentWidth,
            onValueChange = {
                if (eraserSelected) onEraserWidthChanged(it) else onPenWidthChanged(it)
                onWidthChanged(it)
            },
            onValueChangeFinished = onSliderFinished,
        )
        // Takes any height left over in the Column, which pushes the palette to the bottom when
        // the caller gives the panel more height than its content needs.
        Spacer(Modifier.weight(1f))
        // After reporting the colour, the wrapper also passes currentWidth to onPenWidthChanged,
        // in that order.
        DrawingColorSection(
            list = list,
            eraserSelected = eraserSelected,
            onColorSelected = {
                onColorSelected(it)
                onPenWidthChanged(currentWidth)
            },
            onEraserClick = onEraserClick,
        )
        // Its height equals the navigation bar inset, so system navigation does not cover the
        // palette.
        Spacer(Modifier.navigationBarsPadding())
    }
}

/**
 * A fixed 48dp bar. Back and undo are both aligned to the start, and the 69dp start padding is
 * what places undo to the right of back. Confirm sits at the end.
 */
@Composable
private fun DrawingTopBar(
    backOffEnabled: Boolean,
    onBack: () -> Unit,
    onConfirm: () -> Unit,
    onUndo: () -> Unit,
) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(48.dp)
            .background(Color(0xFF282727)),
    ) {
        // Color.Unspecified tint keeps the icon's own colours instead of a single tint.
        IconButton(
            onClick = onBack,
            modifier = Modifier
                .align(Alignment.CenterStart)
                .padding(start = 12.dp)
                .size(24.dp),
        ) {
            Icon(
                imageVector = drawingBackIcon(),
                contentDescription = "返回",
                tint = Color.Unspecified,
                modifier = Modifier.size(24.dp),
            )
        }
        // When backOffEnabled is false, the button ignores clicks and its icon is tinted grey.
        // Both effects depend on the same flag.
        IconButton(
            onClick = onUndo,
            enabled = backOffEnabled,
            modifier = Modifier
                .align(Alignment.CenterStart)
                .padding(start = 69.dp)
                .size(20.dp),
        ) {
            Icon(
                painter = painterResource(R.drawable.ic_drawing_backoff),
                contentDescription = "撤销",
                tint = if (backOffEnabled) Color.Unspecified else Color(0xFF666666),
                modifier = Modifier.size(20.dp),
            )
        }
        IconButton(
            onClick = onConfirm,
            modifier = Modifier
                .align(Alignment.CenterEnd)
                .padding(end = 12.dp)
                .size(24.dp),
        ) {
            Icon(
                imageVector = drawingConfirmIcon(),
                contentDescription = "确定",
                tint = Color.Unspecified,
                modifier = Modifier.size(24.dp),
            )
        }
    }
}

/**
 * Slider row with a bubble above it. isSliding turns true on any value change and back to false
 * when the drag finishes, so the bubble fades in and out with the gesture.
 */
@Composable
private fun DrawingSliderSection(
    value: Float,
    onValueChange: (Float) -> Unit,
    onValueChangeFinished: () -> Unit,
) {
    var isSliding by remember { mutableStateOf(false) }

    // The 50dp box shares its height between the bubble at the top and the slider row at the
    // bottom. For a value of 11.5, normalized is (11.5 - 1) / 21 = 0.5. It is 0 at value 1 and 1
    // at value 22.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(50.dp),
    ) {
        // 当前值在 1..22 范围内的比例，用于定位数值气泡
        val normalized = (value - 1f) / 21f
        // Bottom-aligned with 5dp padding, which leaves the upper part of the box free for the
        // bubble.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .align(Alignment.BottomCenter)
                .padding(bottom = 5.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Spacer(Modifier.width(6.dp))

            Image(
                painter = painterResource(id = R.drawable.ic_graffiti_small),
                contentDescription = null,
                modifier = Modifier.size(36.dp),
            )

            // Takes all width left between the two 36dp icons and spacers. The background image is
            // drawn first, so it sits under the Slider.
            Box(
                modifier = Modifier.weight(1f),
                contentAlignment = Alignment.Center,
            ) {
                Image(
                    painter = painterResource(id = R.drawable.drawing_slider_bg_icon),
                    contentDescription = null,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(10.dp),
                    contentScale = ContentScale.FillBounds,
                )

                // Both track colours are transparent, so the image underneath serves as the
                // visible track. valueRange 1..22 must stay in step with the 1 and 21 used to
                // compute normalized.
                Slider(
                    value = value,
                    onValueChange = {
                        isSliding = true
                        onValueChange(it)
                    },
                    valueRange = 1f..22f,
                    onValueChangeFinished = {
                        isSliding = false
                        onValueChangeFinished()
                    },
                    modifier = Modifier.fillMaxWidth(),
                    colors = SliderDefaults.colors(
                        thumbColor = Color.White,
                        activeTrackColor = Color.Transparent,
                        inactiveTrackColor = Color.Transparent,
                    ),
                )
            }

            Spacer(Modifier.width(13.dp))

            Image(
                painter = painterResource(id = R.drawable.ic_graffiti_large),
                contentDescription = null,
                modifier = Modifier.size(36.dp),
            )

            Spacer(Modifier.width(6.dp))
        }

        // Visible only while dragging. It is aligned to the top start of the 50dp box, above the
        // slider row.
        AnimatedVisibility(
            visible = isSliding,
            enter = fadeIn(),
            exit = fadeOut(),
            modifier = Modifier.align(Alignment.TopStart),
        ) {
            // The bubble receives both the 0..1 fraction and the raw value, passed as width.
            BoxWithConstraints(modifier = Modifier.fillMaxWidth()) {
                DrawingSliderValueBubble(
                    normalized = normalized,
                    width = value,
                )
            }
        }
    }
}

/**
 * Two-row palette. Colours are paired into columns: the first item of each pair goes on top and
 * the second, which may be null, goes below. An odd-length list leaves the last pair without a
 * second item.
 */
@Composable
private fun DrawingColorSection(
    list: List<DrawingColorItem>,
    eraserSelected: Boolean,
    onColorSelected: (Color) -> Unit,
    onEraserClick: () -> Unit,
) {
    // 每两个颜色组成一列（上下两个圆）
    val items = list.chunked(2).map { Pair(it[0], it.getOrNull(1)) }

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(100.dp)
            .background(Color(0xFF201F24)),
    ) {
        // The 50dp start padding equals the width of the eraser box drawn over the row's left
        // edge. Without it, the first column would start underneath the eraser.
        LazyRow(
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight(),
            contentPadding = PaddingValues(start = 50.dp, top = 15.dp, end = 15.dp, bottom = 15.dp),
            horizontalArrangement = Arrangement.spacedBy(15.dp),
        ) {
            items(
                items = items,
            ) { pair ->
                Column(
                    modifier = Modifier.width(24.dp),
                    verticalArrangement = Arrangement.spacedBy(14.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    DrawingColorCircleItem(
                        item = pair.first,
                        size = 24.dp,
                        onClick = { onColorSelected(pair.first.color) },
                    )
                    // When a pair has no second colour, the 24dp spacer keeps the column the same
                    // height as a column with two circles.
                    if (pair.second != null) {
                        DrawingColorCircleItem(
                            item = pair.second!!,
                            size = 24.dp,
                            onClick = { onColorSelected(pair.second!!.color) },
                        )
                    } else {
                        Spacer(Modifier.height(24.dp))
                    }
                }
            }
        }

        // Declared after the LazyRow, so it draws on top of it. The stretched shadow image covers
        // colours that scroll beneath it.
        Box(
            modifier = Modifier
                .width(50.dp)
                .fillMaxHeight()
                .align(Alignment.CenterStart),
            contentAlignment = Alignment.Center,
        ) {
            Image(
                painter = painterResource(id = R.drawable.bg_subtitle_timeline_shadow),
                contentDescription = null,
                modifier = Modifier.fillMaxWidth().fillMaxHeight(),
                contentScale = ContentScale.FillBounds,
            )

            // The eraser grows from 36dp to 50dp when selected. While selected, its clickable is
            // disabled, so tapping it again does not call onEraserClick.
            val eraserSize = if (eraserSelected) 50.dp else 36.dp
            // Remembered so the same interaction source survives recomposition. With indication =
            // null, taps show no ripple.
            val eraserInteractionSource = remember { MutableInteractionSource() }
            Box(
                modifier = Modifier
                    .size(eraserSize)
                    .clip(CircleShape)
                    .clickable(
                        interactionSource = eraserInteractionSource,
                        indication = null,
                        enabled = !eraserSelected,
                        onClick = onEraserClick,
                    ),
                contentAlignment = Alignment.Center,
            ) {
                Image(
                    painter = painterResource(
                        id = if (eraserSelected) {
                            R.drawable.ic_main_scrawl_eraser_select
                        } else {
                            R.drawable.ic_graffiti_rubber
                        },
                    ),
                    contentDescription = if (eraserSelected) "橡皮擦（已选中）" else "橡皮擦",
                    modifier = Modifier.size(eraserSize),
                    contentScale = ContentScale.Fit,
                )
            }
        }
    }
}

/**
 * Draws one colour circle. The white border comes only from item.isSelected, and a click only
 * calls onClick. The highlight moves only when the caller supplies a list with updated isSelected
 * flags.
 */
@Composable
private fun DrawingColorCircleItem(
    item: DrawingColorItem,
    size: Dp,
    onClick: () -> Unit,
) {
    // Clip comes before background so the fill is round. The 1.5dp border is added only for the
    // selected item.
    val shape = Modifier
        .size(size)
        .clip(CircleShape)
        .background(item.color)
        .then(
            if (item.isSelected) Modifier.border(1.5.dp, Color.White, CircleShape) else Modifier,
        )
    val interactionSource = remember { MutableInteractionSource() }
    Box(
        modifier = shape.clickable(
            interactionSource = interactionSource,
            indication = null,
            onClick = onClick,
        ),
    )
}

/**
 * Preview of the full panel with default values, placed at the bottom of a 280dp box.
 */
@Composable
@Preview(showBackground = true, backgroundColor = 0xFF20265A, widthDp = 375, heightDp = 280)
fun PreviewDrawingPenChooseView() = FilmixTheme {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(280.dp)
            .background(OverlayEmptyBackgroundColor),
        contentAlignment = Alignment.BottomCenter,
    ) {
        DrawingPenChooseView(modifier = Modifier.fillMaxWidth())
    }
}

/**
 * Preview in eraser mode with undo enabled. The list is rebuilt through copy, with index 0 marked
 * selected.
 */
@Composable
@Preview(showBackground = true, backgroundColor = 0xFF20265A, widthDp = 375, heightDp = 180)
fun PreviewDrawingPenChooseViewEraser() = FilmixTheme {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(180.dp)
            .background(OverlayEmptyBackgroundColor),
        contentAlignment = Alignment.BottomCenter,
    ) {
        DrawingPenChooseView(
            modifier = Modifier.fillMaxWidth(),
            eraserSelected = true,
            backOffEnabled = true,
            list = buildDefaultDrawingColors().mapIndexed { index, item ->
                item.copy(isSelected = index == 0)
            },
        )
    }
}

/**
 * Preview of the palette section by itself, with no-op callbacks and the eraser not selected.
 */
@Composable
@Preview(showBackground = true, backgroundColor = 0xFF20265A, widthDp = 375, heightDp = 120)
fun PreviewDrawingColorSection() = FilmixTheme {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(120.dp)
            .background(OverlayHandleColor),
        contentAlignment = Alignment.BottomCenter,
    ) {
        DrawingColorSection(
            list = buildDefaultDrawingColors(),
            eraserSelected = false,
            onColorSelected = {},
            onEraserClick = {},
        )
    }
}
