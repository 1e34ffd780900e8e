/*
 * Builds the tool lists for overlay, photo-clip and video-clip editing and draws one of them as a
 * horizontally scrolling toolbar. Each builder returns a new list of VideoStickerToolItem values
 * that pair a mode with an icon and a label resource. The caller passes one list to
 * VideoAndStickerToolbar together with a click callback. The toolbar places an optional back
 * button over the start of a LazyRow of cells. Each cell picks its icon, colours and alpha from
 * the item's selected and disabled flags. It then reports its mode through onToolClick, either at
 * once or, for a few modes, after a short scale animation.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.sticker

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.jalvomex.editor.slideshow.songs.record.album.R
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.FilmixTheme

import kotlinx.coroutines.delay

/**
 * Public background colour of the toolbar, so other screens can match it.
 */
val ToolbarBgColor = Color(0xFF1F1F1F)

private val ToolTextColor = Color.White
/**
 * Tint for both the icon and the label of a selected item. Unselected items use white.
 */
private val ToolSelectedColor = Color(0xFF1092E4)

// ══════════════════════════════════════════════════════════════════════════════
// Tool Items (ژنراتورز)
// ══════════════════════════════════════════════════════════════════════════════

fun buildStickerToolItems(): List<VideoStickerToolItem> = listOf(
    VideoStickerToolItem(VideoStickerProMode.SUBTITLE, R.drawable.ic_overlay_text, R.string.text),
    VideoStickerToolItem(VideoStickerProMode.STICKER, R.drawable.ic_overlay_sticker, R.string.tool_sticker),
    VideoStickerToolItem(VideoStickerProMode.EFFECT, R.drawable.ic_overlay_effects, R.string.effect),
    VideoStickerToolItem(VideoStickerProMode.MOSAIC, R.drawable.ic_overlay_mosaic, R.string.mosaic),
    VideoStickerToolItem(VideoStickerProMode.DRAWING, R.drawable.ic_overlay_graffiti, R.string.graffiti),
    VideoStickerToolItem(VideoStickerProMode.SCROLL_SUBTITLE, R.drawable.ic_overlay_scrolltext, R.string.add_scroll_text),
    VideoStickerToolItem(VideoStickerProMode.OVERLAY, R.drawable.ic_overlay_pip, R.string.overlay),
)

/**
 * picZoomEnabled changes only the PIC_ZOOM icon. The mode and label stay the same, so the caller
 * must rebuild the list when the flag changes for the icon to update.
 */
fun buildPhotoToolItems(
    picZoomEnabled: Boolean = false,
): List<VideoStickerToolItem> = listOf(
    VideoStickerToolItem(VideoStickerProMode.DURATION, R.drawable.ic_clipedit_duration, R.string.duration_tool),
    VideoStickerToolItem(VideoStickerProMode.ADJUST, R.drawable.ic_clipedit_adjust, R.string.adjust),
    VideoStickerToolItem(VideoStickerProMode.TRANSITION, R.drawable.ic_clipedit_transition, R.string.transition),
    VideoStickerToolItem(VideoStickerProMode.ROTATE, R.drawable.ic_edit_l2_rotate, R.string.rotate),
    VideoStickerToolItem(VideoStickerProMode.COPY, R.drawable.ic_edit_l2_copy, R.string.copy),
    VideoStickerToolItem(VideoStickerProMode.DELETE, R.drawable.ic_edit_l2_delete, R.string.delete),
    VideoStickerToolItem(
        VideoStickerProMode.SORTING, R.drawable.ic_clipedit_clipshot, R.string.sorting,
        selectIconRes = R.drawable.ic_clipedit_clipshot_press
    ),
    VideoStickerToolItem(
        VideoStickerProMode.PIC_ZOOM,
        if (picZoomEnabled) R.drawable.ic_clipedit_zoom else R.drawable.ic_clipedit_zoom_off,
        R.string.pic_zoom
    ),
    VideoStickerToolItem(VideoStickerProMode.IMAGE_ANIMATION, R.drawable.ic_clipedit_focus, R.string.focus_shift),
    VideoStickerToolItem(VideoStickerProMode.SWITCH_OVERLAY, R.drawable.ic_clipedit_tomain, R.string.switch_overlay),
)

/**
 * SWITCH_OVERLAY also appears in the photo list but with a different icon. Each mode still appears
 * only once within this list, which the LazyRow keys below require.
 */
fun buildVideoToolItems(): List<VideoStickerToolItem> = listOf(
    VideoStickerToolItem(VideoStickerProMode.SPEED, R.drawable.ic_clipedit_speed, R.string.speed),
    VideoStickerToolItem(VideoStickerProMode.TRIM, R.drawable.ic_clipedit_trim, R.string.trim),
    VideoStickerToolItem(VideoStickerProMode.SPLIT, R.drawable.ic_edit_l2_split, R.string.split),
    VideoStickerToolItem(VideoStickerProMode.SWITCH_OVERLAY, R.drawable.ic_clipedit_tooverlay, R.string.switch_overlay),
    VideoStickerToolItem(VideoStickerProMode.VOLUME, R.drawable.ic_edit_l2_volume, R.string.volume),
    VideoStickerToolItem(VideoStickerProMode.ADJUST, R.drawable.ic_clipedit_adjust, R.string.adjust),
    VideoStickerToolItem(VideoStickerProMode.TRANSITION, R.drawable.ic_clipedit_transition, R.string.transition),
    VideoStickerToolItem(VideoStickerProMode.REVERSE, R.drawable.ic_clipedit_reverse_timeline, R.string.reverse),
    VideoStickerToolItem(VideoStickerProMode.ROTATE, R.drawable.ic_edit_l2_rotate, R.string.rotate),
    VideoStickerToolItem(VideoStickerProMode.OVERTURN, R.drawable.ic_edit_l2_flip, R.string.mirror),
    VideoStickerToolItem(VideoStickerProMode.COPY, R.drawable.ic_edit_l2_copy, R.string.copy),
    VideoStickerToolItem(VideoStickerProMode.DELETE, R.drawable.ic_edit_l2_delete, R.string.delete),
    VideoStickerToolItem(
        VideoStickerProMode.SORTING, R.drawable.ic_clipedit_clipshot, R.string.sorting,
        selectIconRes = R.drawable.ic_clipedit_clipshot_press
    ),
)

// ══════════════════════════════════════════════════════════════════════════════
// Toolbar Composable — layout ثابت، فقط items عوض میشن
// ══════════════════════════════════════════════════════════════════════════════
@Composable
fun VideoAndStickerToolbar(
    editType: VideoStickerEditType,
    items: List<VideoStickerToolItem>,
    onToolClick: (VideoStickerProMode) -> Unit,
    onBack: (() -> Unit)? = null,
    modifier: Modifier = Modifier,
) {
    // A Box is used so the back button can sit on top of the row at the start edge instead of
    // taking a slot in it.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .background(ToolbarBgColor)
    ) {
        if (onBack != null) {
            // The interaction source is remembered so it survives recomposition. Passing a null
            // indication removes the press ripple.
            val backSource = remember { MutableInteractionSource() }
            Box(
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .offset(x = 20.dp, y = 6.dp)
                    .size(width = 38.dp, height = 58.dp)
                    .clickable(
                        interactionSource = backSource,
                        indication = null,
                        onClick = onBack,
                    ),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    painter = painterResource(R.drawable.btn_materialedit_back),
                    contentDescription = stringResource(R.string.back),
                    modifier = Modifier.size(width = 38.dp, height = 58.dp),
                    tint = Color.Unspecified,
                )
            }
        }
        // The 58.dp start padding equals the back button's 20.dp offset plus its 38.dp width, so
        // the first cell starts just after the button. Without a back button only 8.dp is used.
        // Both cases add the 8.dp content padding.
        LazyRow(
            modifier = Modifier
                .fillMaxHeight()
                .padding(start = if (onBack != null) 58.dp else 8.dp),
            contentPadding = PaddingValues(horizontal = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(0.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Keying by mode keeps each cell's remembered animation state tied to its tool when
            // the list changes. A mode repeated within one list would give duplicate keys, which
            // LazyRow rejects.
            items(items, key = { it.mode }) { item ->
                VideoStickerToolCell(item, onToolClick)
            }
        }
    }
}

// ══════════════════════════════════════════════════════════════════════════════
// Tool Cell
// ══════════════════════════════════════════════════════════════════════════════
@Composable
private fun VideoStickerToolCell(
    item: VideoStickerToolItem,
    onToolClick: (VideoStickerProMode) -> Unit,
) {
    // True from a tap on a delayed tool until that click is reported. It drives both the scale
    // target and the LaunchedEffect below.
    var isAnimating by remember { mutableStateOf(false) }

    // Animates between 1.0 and 1.01 over 150 ms whenever isAnimating flips, so the cell grows
    // slightly on tap and shrinks back when the flag is reset.
    val cellScale by animateFloatAsState(
        targetValue = if (isAnimating) 1.01f else 1.0f,
        animationSpec = tween(durationMillis = 150),
        label = "cellScale"
    )

    // The pressed icon replaces the normal one only when the item is selected and has one. For
    // example, a selected SORTING item shows its press icon, while a selected PIC_ZOOM item keeps
    // its normal icon and only turns blue.
    val iconRes = if (item.isSelected && item.selectIconRes != null) {
        item.selectIconRes
    } else {
        item.iconRes
    }

    val textColor = if (item.isSelected) ToolSelectedColor else ToolTextColor
    val iconTintColor = if (item.isSelected) ToolSelectedColor else ToolTextColor
    // Tools with a delay play the scale animation first and report the click afterwards
    val delayMs = when (item.mode) {
        // For example, tapping OVERTURN reports its mode 1000 ms after the tap, and SPLIT reports
        // 500 ms after. Every other mode gets 0 and is reported inside the click handler.
        VideoStickerProMode.ROTATE -> 750L
        VideoStickerProMode.COPY -> 600L
        VideoStickerProMode.DELETE -> 750L
        VideoStickerProMode.OVERTURN -> 1000L
        VideoStickerProMode.SPLIT -> 500L
        else -> 0L
    }

    // Each cell has a fixed width of 57.dp. A disabled item is drawn at 40% alpha and cannot be
    // clicked.
    Column(
        modifier = Modifier
            .width(57.dp)
            .fillMaxHeight()
            .scale(cellScale)
            .alpha(if (item.isDisable) 0.4f else 1f)
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                enabled = !item.isDisable,
                onClick = {
                    if (delayMs > 0) {

                        // Only the flag is set here, and the effect below reports the click.
                        // Further taps while the flag is true keep it true and do not start a
                        // second effect, so one delayed click is reported per animation.
                        isAnimating = true
                    } else {
                        // Modes without a delay report straight away, with no scale animation.
                        onToolClick(item.mode)
                    }
                },
            ),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Icon(
            painter = painterResource(iconRes),
            contentDescription = stringResource(item.labelRes),
            modifier = Modifier.size(28.dp),
            tint = iconTintColor,
        )
        Spacer(Modifier.height(3.dp))
        // Turning off font padding keeps the single-line label tight under the 3.dp spacer and the
        // icon.
        Text(
            text = stringResource(item.labelRes),
            color = textColor,
            fontSize = 10.sp,
            maxLines = 1,
            style = TextStyle(
                platformStyle = PlatformTextStyle(
                    includeFontPadding = false
                )
            )
        )
    }

    if (isAnimating) {
        // The effect enters composition when the flag turns true and runs once per entry, because
        // its key is Unit. If the cell leaves composition during the delay, for example when it is
        // scrolled away or the list changes, the coroutine is cancelled and the click is never
        // reported.
        LaunchedEffect(Unit) {
            delay(delayMs)
            // The flag is reset before the callback so the cell scales back. The callback then
            // runs in the same coroutine, before recomposition can remove the effect.
            isAnimating = false
            onToolClick(item.mode)
        }
    }
}

@Preview(widthDp = 360, heightDp = 64, showBackground = true)
@Composable
private fun PreviewStickerMode() {
    FilmixTheme {

    }
}

@Preview(widthDp = 400, heightDp = 64, showBackground = true)
@Composable
private fun PreviewVideoMode() {
    FilmixTheme {

    }
}
