/*
 * Draws a full-width bar with a back button at the left and a horizontally scrolling row of five
 * icon-and-label buttons, each passing its tap to one of the caller's lambdas. The composable
 * builds a local list that pairs a drawable, a localized label and a callback, and a LazyRow
 * renders one column per entry in list order. Beyond remembered interaction sources it keeps no
 * state, and because indication is null, taps show no ripple.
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
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jalvomex.editor.slideshow.songs.record.album.R

/**
 * Second-level audio toolbar: a back button followed by a scrollable row
 * of audio sub-functions (record, music, effects, extractor, original sound).
 */
@Composable
fun MusicSubToolbar(
    onDubClick: () -> Unit,
    onMusicClick: () -> Unit,
    onEffectsClick: () -> Unit,
    onExtractClick: () -> Unit,
    onOriginalSound: () -> Unit,
    onBack: () -> Unit,
) {
    /** Music sub-item for the second-level music menu */
    data class MusicSubItem(
        val iconRes: Int,
        val label: String,
        val onClick: () -> Unit
    )

    // The list is rebuilt on every recomposition because stringResource has to run inside
    // composition. Its order is the on-screen order from left to right, so reordering entries
    // reorders the buttons.
    val musicItems = listOf(
        MusicSubItem(
            R.drawable.ic_music_dub,
            stringResource(R.string.tool_record),
            onClick = onDubClick
        ),
        MusicSubItem(
            R.drawable.ic_music_music,
            stringResource(R.string.tool_music),
            onClick = onMusicClick
        ),
        MusicSubItem(
            R.drawable.ic_music_effect,
            stringResource(R.string.sound_effects),
            onClick = onEffectsClick
        ),
        MusicSubItem(
            R.drawable.ic_music_videovoice,
            stringResource(R.string.extractor),
            onClick = onExtractClick
        ),
        MusicSubItem(
            R.drawable.ic_overlay_og,
            stringResource(R.string.original_sound),
            onClick = onOriginalSound
        )
    )

    // The back button and the row share this Box. The button is offset 20dp and is 38dp wide, so
    // it spans 20dp to 58dp. The row's 58dp start padding makes it begin exactly where the button
    // ends, so they do not overlap.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(L1ToolbarHeight)
            .background(EditBarColor),
        contentAlignment = androidx.compose.ui.Alignment.TopStart
    ) {
        // Back button
        Box(
            modifier = Modifier
                .align(androidx.compose.ui.Alignment.CenterStart)
                .offset(x = 20.dp)
                .size(width = 38.dp, height = 58.dp)
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = onBack
                ),
            contentAlignment = androidx.compose.ui.Alignment.Center
        ) {
            // The icon is the same 38 by 58dp as its clickable parent, so the whole tap area is
            // the image. Color.Unspecified leaves the drawable's own colors untouched.
            Icon(
                painter = painterResource(R.drawable.btn_materialedit_back),
                contentDescription = null,
                modifier = Modifier.size(width = 38.dp, height = 58.dp),
                tint = Color.Unspecified
            )
        }

        /**
         * The row starts after the 58dp padding and adds 4dp of content padding at each end, so
         * the first item begins at 62dp. Because spacedBy is 0dp, items sit edge to edge and rely
         * on their own minimum width for separation.
         */
        LazyRow(
            modifier = Modifier
                .fillMaxSize()
                .padding(start = 58.dp),
            contentPadding = PaddingValues(horizontal = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(0.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // No key is given, so items are identified by position. Each remember call is scoped
            // to its own item, and defaultMinSize keeps every tap target at least 60dp wide even
            // when the label is shorter.
            items(musicItems) { item ->
                Column(
                    modifier = Modifier
                        .defaultMinSize(minWidth = 60.dp)
                        .fillMaxWidth()
                        .clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null,
                            onClick = { item.onClick() }
                        ),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Center,
                ) {
                    // The label doubles as the content description, so each button is announced by
                    // the same text it shows.
                    Icon(
                        painter = painterResource(item.iconRes),
                        contentDescription = item.label,
                        modifier = Modifier.size(ToolIconImgSize),
                        tint = Color.Unspecified  // keep the drawable's own colors
                    )
                    // This 4dp gap separates the icon from the label below it.
                    Spacer(modifier = Modifier.height(4.dp))
                    // With maxLines set to 1, a label too long for its column is clipped instead
                    // of wrapping onto a second line.
                    Text(
                        text = item.label,
                        color = Color.White,
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Medium,
                        maxLines = 1
                    )
                }
            }
        }
    }
}

/**
 * This preview only renders the layout and does nothing on click.
 */
@Preview(showBackground = true)
@Composable
private fun MusicSubToolbarPreview() {
    // The six empty lambdas follow parameter order: dub, music, effects, extract, original sound,
    // then back.
    MusicSubToolbar({}, {}, {}, {}, {}, {})
}
