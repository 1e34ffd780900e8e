/*
 * Shows a strip of text color swatches that slides up from below and reports the color the user
 * taps. TextColorPanel holds the selected index, works it out from the passed color, and passes a
 * selected flag to each ColorItemCell. Each cell draws its swatch and a marker image when
 * selected.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.edittext

import androidx.compose.ui.platform.testTag
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.jalvomex.editor.slideshow.songs.record.album.R
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.FilmixTheme

private val PanelBgColor = Color(0xFF161719)

@Composable
fun TextColorPanel(
    visible: Boolean,
    color: Color? = null,
    colors: List<TextColorItem> = PlayerColors,
    onColorSelected: (Color) -> Unit,
) {
    // -1 means no entry of the list matches the current color
    var selectedIndex by remember(color) {
        // Keyed on color, so a new color from the caller resets the selection, while taps change
        // it in between. A null color gives -1. If the color matches several entries, the first
        // one wins. For example, a color equal to entry 2 gives 2.
        mutableIntStateOf(color?.let { c -> colors.indexOfFirst { it.color == c } } ?: -1)
    }

    // Both offsets use the panel's full height, so it slides in from just below its own bottom
    // edge and leaves the same way.
    AnimatedVisibility(
        visible = visible,
        enter = slideInVertically(initialOffsetY = { it }),
        exit = slideOutVertically(targetOffsetY = { it })
    ) {
        Box(
            Modifier
                .fillMaxWidth()
                .height(58.dp)
                .background(PanelBgColor)
        ) {
            LazyRow(
                Modifier.fillMaxWidth().testTag("text_color_panel"),
                contentPadding = PaddingValues(horizontal = 10.dp, vertical = 6.dp)
            ) {
                itemsIndexed(colors) { i, c ->
                    ColorItemCell(c, i == selectedIndex, Modifier.padding(horizontal = 2.dp)) {
                        // The index is set before the callback, so the marker moves even if the
                        // caller never sends a new color. If the caller sends back the same color,
                        // the remember key does not change and the index stays i.
                        selectedIndex = i
                        onColorSelected(c.color)
                    }
                }
            }
        }
    }
}

@Composable
fun ColorItemCell(
    item: TextColorItem,
    selected: Boolean,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    val interactionSource = remember { MutableInteractionSource() }
    // A null indication shows no tap ripple. The cell is 27×46 dp and the 24×43 dp swatch sits
    // centered in it, leaving a 1.5 dp margin on each side.
    Box(modifier.size(27.dp, 46.dp).clickable(interactionSource, null, onClick = onClick), contentAlignment = Alignment.Center) {
        Box(Modifier.size(24.dp, 43.dp).clip(RoundedCornerShape(7.dp)).background(item.color))
        // The marker covers the whole cell, not just the swatch.
        if (selected) Image(painterResource(R.drawable.ic_color_choose), null, Modifier.size(27.dp, 46.dp))
    }
}

/**
 * The color is null and the callback does nothing, so no swatch starts selected.
 */
@Composable
fun PreviewTextColorPanel() = FilmixTheme { TextColorPanel(true) {} }
