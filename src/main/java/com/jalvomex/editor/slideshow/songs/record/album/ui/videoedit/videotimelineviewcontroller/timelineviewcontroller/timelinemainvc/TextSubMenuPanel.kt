/*
 * Builds the text submenu toolbar: a dark bar of fixed height that holds a horizontally scrolling
 * row of three icon-and-label buttons, with a back button drawn over its left edge. Each button
 * forwards its click to the matching callback, and the panel keeps no state beyond each label's
 * font size and each click source. Labels start at 10sp and shrink themselves after layout until
 * they fit their cell.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.jalvomex.editor.slideshow.songs.record.album.R
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.FilmixTheme

/**
 * Shared by the bar and its items; the bar height of 92dp leaves room for the 72dp item cells.
 */
private val TextBarBgColor = Color(0xFF202020)
private val TextToolTextColor = Color(0xFFFFFFFF)
private val TextToolbarHeight = 92.dp
private val TextIconImgSize = 28.dp

@Composable
fun TextSubMenuPanel(
    onAddText: () -> Unit,
    onAddScrollText: () -> Unit,
    onAddSticker: () -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The list order sets the display order, and each Triple holds a drawable, a localized label
    // and its callback.
    val items = listOf(
        Triple(R.drawable.ic_overlay_text, stringResource(R.string.add_text), onAddText),
        Triple(R.drawable.ic_overlay_scrolltext, stringResource(R.string.add_scroll_text), onAddScrollText),
        Triple(R.drawable.ic_overlay_sticker, stringResource(R.string.add_sticker), onAddSticker)
    )

    // A Box lets the back button be laid over the row instead of taking a place in it.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(TextToolbarHeight)
            .background(TextBarBgColor),
        contentAlignment = Alignment.TopStart
    ) {
        // Start padding moves the row away from the edge where the back button sits. When the
        // items need less than the row's width, CenterHorizontally centers them as a group.
        LazyRow(
            modifier = Modifier
                .fillMaxSize()
                .padding(start = 40.dp),
            horizontalArrangement = Arrangement.spacedBy(14.dp, Alignment.CenterHorizontally),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Items are keyed by their label text, so labels must differ because LazyRow requires
            // unique keys.
            items(items, key = { it.second }) { (icon, label, onClick) ->
                val textSize = remember(label) { mutableStateOf(10.sp) }
                // Combined with indication = null below, the click gives no ripple.
                val interactionSource = remember { MutableInteractionSource() }
                Column(
                    modifier = Modifier
                        .width(68.dp)
                        .height(72.dp)
                        .clickable(interactionSource = interactionSource, indication = null, onClick = onClick),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Center
                ) {
                    Icon(
                        painter = painterResource(icon),
                        contentDescription = label,
                        modifier = Modifier.size(TextIconImgSize),
                        tint = Color.Unspecified
                    )
                    Spacer(modifier = Modifier.height(4.dp))
                    // Clipping to one line without wrapping lets a label that is too long show up
                    // as hasVisualOverflow.
                    Text(
                        text = label,
                        color = TextToolTextColor,
                        fontSize = textSize.value,
                        overflow = TextOverflow.Clip,
                        softWrap = false,
                        maxLines = 1,
                        onTextLayout = { result ->
                            // Shrink the label until it fits, but not below 6sp
                            if (result.hasVisualOverflow && textSize.value.value > 6f) {
                                // Each write triggers a new layout, which calls onTextLayout
                                // again. Starting at 10sp, the sizes go 9, 8.1, 7.29, 6.56 and
                                // 5.9, and after that the check no longer passes.
                                textSize.value = (textSize.value.value * 0.9f).sp
                            }
                        }
                    )
                }
            }
        }

        // Back button fixed on left
        val backModifier = Modifier
            .align(Alignment.CenterStart)
            .offset(x = 20.dp)
        // Each clickable has its own interaction source, so the back button's press state is kept
        // apart from the items' states.
        val backInteractionSource = remember { MutableInteractionSource() }
        // It is composed after the LazyRow, so it is drawn on top, vertically centered and 20dp in
        // from the start edge.
        Box(
            modifier = backModifier
                .size(38.dp, 58.dp)
                .clickable(interactionSource = backInteractionSource, indication = null, onClick = onBack),
            contentAlignment = Alignment.Center
        ) {
            // An unspecified tint keeps the drawable's own colors.
            Icon(
                painter = painterResource(R.drawable.btn_materialedit_back),
                contentDescription = stringResource(R.string.back),
                modifier = Modifier.size(38.dp, 58.dp),
                tint = Color.Unspecified
            )
        }
    }
}

/**
 * Renders the panel inside the app theme with callbacks that do nothing.
 */
@Preview(showBackground = true)
@Composable
private fun PreviewTextSubMenuPanel() {
    FilmixTheme {
        TextSubMenuPanel({}, {}, {}, {})
    }
}
