/*
 * A stateless Compose panel for a photo clip's display duration. The caller owns the duration and
 * the apply-to-all flag and receives every change through the callbacks, so nothing takes effect
 * until it acts on onConfirm. A top row holds cancel, the current value and confirm, with a slider
 * and a checkbox below.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.jalvomex.editor.slideshow.songs.record.album.R

/** Photo duration panel: a 0.2–10 s slider, "apply to all clips", cancel and confirm. */
@Composable
fun DurationPanel(
    duration: Float,
    applyToAll: Boolean,
    onDurationChange: (Float) -> Unit,
    onApplyToAllChange: (Boolean) -> Unit,
    onCancel: () -> Unit,
    onConfirm: () -> Unit,
) {
    // Full width on the shared panel background, with 12 dp padding.
    Column(Modifier.fillMaxWidth().background(PanelBgColor).padding(12.dp)) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = onCancel) { Text(stringResource(R.string.cancel), color = Color.White) }
            // Formats with one decimal in the default locale, so 3 shows as "3.0s". Some locales
            // use a decimal comma.
            Text("${stringResource(R.string.duration)}: ${"%.1f".format(duration)}s", color = Color.White)
            TextButton(onClick = onConfirm) { Text(stringResource(R.string.confirm), color = EditToolSelectedColor) }
        }
        // The thumb position is clamped to 0.2–10, so an out-of-range duration draws the thumb at
        // an end while the label still shows the raw value. The caller receives a value only when
        // the user drags.
        Slider(value = duration.coerceIn(0.2f, 10f), onValueChange = onDurationChange, valueRange = 0.2f..10f)
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The checked state belongs to the caller. Toggling only reports the new value.
            Checkbox(checked = applyToAll, onCheckedChange = onApplyToAllChange)
            Text(stringResource(R.string.apply_to_all_clips), color = Color.White)
        }
    }
}
