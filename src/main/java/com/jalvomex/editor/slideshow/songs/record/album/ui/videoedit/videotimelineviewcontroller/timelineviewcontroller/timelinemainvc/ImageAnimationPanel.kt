/*
 * A stateless Compose panel for the key frames of an image animation. The type passed in by the
 * caller decides which of the Start and End buttons is highlighted. Start, End and Done taps go
 * straight to the callbacks, and the caller decides what each one changes.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.jalvomex.editor.slideshow.songs.record.album.R

/**
 * Image animation (A→B focus shift) panel: picks which key frame ([ImageAnimationType.START] or
 * [ImageAnimationType.END]) the preview gesture edits; close ends the editing.
 */
@Composable
fun ImageAnimationPanel(
    type: ImageAnimationType,
    onStartClick: () -> Unit,
    onEndClick: () -> Unit,
    onClose: () -> Unit,
) {
    // Uses the same background and padding as the duration panel.
    Column(Modifier.fillMaxWidth().background(PanelBgColor).padding(12.dp)) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
            Text(stringResource(R.string.focus_shift), color = Color.White)
            // Done is drawn in the selected colour, so the closing action stands out.
            TextButton(onClick = onClose) { Text(stringResource(R.string.done), color = EditToolSelectedColor) }
        }
        // Start and End are spaced evenly. Only the button matching type is highlighted, and any
        // other type highlights neither.
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly) {
            TextButton(onClick = onStartClick) {
                Text(stringResource(R.string.set_start), color = if (type == ImageAnimationType.START) EditToolSelectedColor else Color.White)
            }
            TextButton(onClick = onEndClick) {
                Text("End", color = if (type == ImageAnimationType.END) EditToolSelectedColor else Color.White)
            }
        }
    }
}
