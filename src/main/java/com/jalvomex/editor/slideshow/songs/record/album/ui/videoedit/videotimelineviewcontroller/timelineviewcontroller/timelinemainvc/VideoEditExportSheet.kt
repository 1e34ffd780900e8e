/*
 * Renders the export flow: a bottom sheet where the user picks a resolution and a frame rate, and
 * a full-screen overlay that shows export progress with a cancel button. The sheet keeps both
 * choices as remembered indices and turns them into an ExportResolution entry and an Int frame
 * rate only when the export button is tapped. StepSelectorRow draws a track on a Canvas and lays a
 * Row of equally weighted label columns over it. The dots and the tap targets stay lined up
 * because both divide the same width into equal slots.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jalvomex.editor.slideshow.songs.record.album.R
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.FilmixTheme

// ---------------------------------------------------------------------------
// Export Settings Sheet
// ---------------------------------------------------------------------------

@Composable
fun ExportSettingsSheet(
    onDismiss: () -> Unit,
    onExport: (ExportResolution, Int) -> Unit,
) {
    // Entries come in enum declaration order. The initial index of 2 requires ExportResolution to
    // declare at least three entries, because the export click reads resolutions[selectedResIndex]
    // directly.
    val resolutions = ExportResolution.entries
    var selectedResIndex by remember { mutableStateOf(2) }
    // This holds an index into fpsOptions, not a frame rate. The starting value 2 selects "30".
    var selectedFps by remember { mutableStateOf(2) }

    // At export each string goes through toInt(), so every entry must stay a plain integer. For
    // example, index 4 gives 60.
    val fpsOptions = listOf("24", "25", "30", "50", "60")
    // Because indication is null, a tap on the dimmed backdrop dismisses the sheet without a
    // ripple.
    val interactionSource = remember { MutableInteractionSource() }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xB3000000))
            .clickable(interactionSource = interactionSource, indication = null, onClick = onDismiss),
        contentAlignment = Alignment.BottomCenter,
    ) {
        // The empty clickable on the panel consumes taps inside the sheet, so they never reach the
        // backdrop's onDismiss.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp))
                .background(Color.White)
                .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null) { },
        ) {
            // Header with close button
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(44.dp),
                contentAlignment = Alignment.CenterEnd,
            ) {
                IconButton(
                    onClick = onDismiss,
                    modifier = Modifier
                        .padding(end = 4.dp)
                        .size(40.dp),
                ) {
                    Icon(
                        painter = painterResource(R.drawable.ic_close_n),
                        contentDescription = null,
                        modifier = Modifier.size(16.dp),
                        tint = Color(0xFF040406),
                    )
                }
            }

            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(1.dp)
                    .background(Color(0xFFEAEAEA)),
            )

            Column(modifier = Modifier.padding(horizontal = 20.dp)) {
                Spacer(Modifier.height(20.dp))

                // Resolution
                Text(
                    text = stringResource(R.string.vrios104),
                    fontSize = 14.sp,
                    color = Color(0xFF393939),
                )
                Spacer(Modifier.height(12.dp))

                // The selector only reports an index. Writing it to selectedResIndex triggers a
                // recomposition that redraws the track and label colours.
                StepSelectorRow(
                    options = resolutions.map { it.label },
                    selectedIndex = selectedResIndex,
                    onSelect = { selectedResIndex = it },
                )

                Spacer(Modifier.height(20.dp))

                // FPS
                Text(
                    text = "${stringResource(R.string.vrios106)}（fps）",
                    fontSize = 14.sp,
                    color = Color(0xFF393939),
                )
                Spacer(Modifier.height(12.dp))

                StepSelectorRow(
                    options = fpsOptions,
                    selectedIndex = selectedFps,
                    onSelect = { selectedFps = it },
                )

                // The button below passes the enum entry at selectedResIndex and the parsed fps
                // string. With the default indices 2 and 2, it passes the third resolution and 30.
                Spacer(Modifier.height(24.dp))

                // Export button
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(48.dp)
                        .clip(RoundedCornerShape(13.dp))
                        .background(ExportBtnColor)
                        .clickable { onExport(resolutions[selectedResIndex], fpsOptions[selectedFps].toInt()) },
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        text = stringResource(R.string.export),
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Medium,
                        color = Color.White,
                    )
                }

                Spacer(modifier = Modifier.height(16.dp))
                // An empty Spacer with navigationBarsPadding takes the height of the navigation
                // bar inset, which keeps the export button above the system bar.
                Spacer(modifier = Modifier.navigationBarsPadding())
            }
        }
    }
}


// Custom step selector: thumb circles + connecting line
@Composable
private fun StepSelectorRow(
    options: List<String>,
    selectedIndex: Int,
    onSelect: (Int) -> Unit,
) {
    // With no options nothing is drawn and there is nothing to click, so count is at least 1
    // below.
    if (options.isEmpty()) return
    val count = options.size
    val thumbSize = 50.dp
    val thumbRadius = 14.dp
    val dotRadius = 8.dp
    val lineThickness = 2.dp

    // The Canvas and the label Row fill the same Box and split its width into count equal slots.
    // Dot i sits at (i + 0.5) * width / count, which is the middle of the i-th weight(1f) label
    // column. With width 300 and count 5, the step is 60 and the centers are 30, 90, 150, 210 and
    // 270.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(thumbSize),
        contentAlignment = Alignment.TopStart,
    ) {
        // Draw line
        Canvas(modifier = Modifier.fillMaxSize().align(Alignment.Center)) {
            val totalWidth = size.width
            val lineY = size.height / 2f
            val lineThicknessPx = lineThickness.toPx()
            val thumbRadiusPx = thumbRadius.toPx()
            val dotRadiusPx = dotRadius.toPx()

            // Line endpoints match first and last thumb center (evenly spaced)
            val firstX = if (count <= 1) totalWidth / 2f else 0.5f * (totalWidth / count)
            // With width 300 and count 5, lastX is 4.5 * 60 = 270, so the gray track runs from 30
            // to 270. With a single option, both ends are the same point and the line has zero
            // length.
            val lastX = if (count <= 1) firstX else (count - 0.5f) * (totalWidth / count)

            // Gray line between the first and last thumb, butt cap
            drawLine(
                color = Color(0xFFE0E0E0),
                start = Offset(firstX, lineY),
                end = Offset(lastX, lineY),
                strokeWidth = lineThicknessPx,
                cap = StrokeCap.Butt,
            )
            // Blue line from the first thumb to the selected one
            val selectedCenterX = if (selectedIndex in options.indices) {
                // This runs only when selectedIndex is a valid index. Otherwise the else branch
                // returns firstX, so the blue segment has zero length.
                val centers = FloatArray(count) { i ->
                    if (count <= 1) totalWidth / 2f else (i + 0.5f) * (totalWidth / count)
                }
                centers.getOrNull(selectedIndex) ?: centers.first()
            } else firstX
            // The blue segment is drawn after the gray one so it paints over the track from the
            // first thumb up to the selected thumb.
            drawLine(
                color = EditToolSelectedColor,
                start = Offset(firstX, lineY),
                end = Offset(selectedCenterX, lineY),
                strokeWidth = lineThicknessPx,
                cap = StrokeCap.Butt,
            )

            // Thumb/dot for each option
            options.forEachIndexed { index, _ ->
                val centerX = if (count <= 1) totalWidth / 2f else {
                    // Evenly space; first at ~0.5 * step, last at width - 0.5 * step so line ends at first/last thumb
                    (index + 0.5f) * (totalWidth / count)
                }
                // Colours come from comparing each index with selectedIndex. An index of -1 leaves
                // every dot gray. An index past the last option makes every dot a small blue dot
                // and shows no selected thumb.
                val isLeftOfSelected = index < selectedIndex
                val isSelected = index == selectedIndex

                if (isLeftOfSelected) {
                    // Blue dot for items to the left of selected
                    drawCircle(
                        color = EditToolSelectedColor,
                        radius = dotRadiusPx / 2f,
                        center = Offset(centerX, lineY),
                    )
                } else if (isSelected) {
                    // The drawn radius is half of the named value. The selected thumb has a 7dp
                    // radius and the other dots have 4dp, taken from 14dp and 8dp.
                    drawCircle(color = EditToolSelectedColor, radius = thumbRadiusPx / 2f, center = Offset(centerX, lineY))
                } else {
                    // Gray dot for items to the right of selected
                    drawCircle(
                        color = Color(0xFFE0E0E0),
                        radius = dotRadiusPx / 2f,
                        center = Offset(centerX, lineY),
                    )
                }
            }
        }

        // Labels with click targets
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .align(Alignment.Center),
            horizontalArrangement = Arrangement.Start,
        ) {
            // Each column gets weight 1f, so tap region i covers the same slot as dot i. A tap
            // anywhere in the column, including over the dot, selects that index.
            options.forEachIndexed { index, label ->
                val interactionSource = remember { MutableInteractionSource() }
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .clickable(
                            interactionSource = interactionSource,
                            indication = null,
                        ) { onSelect(index) },
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // These spacers add up to 32dp. The Row is centered in the 50dp Box and the
                    // track lies at its 25dp midline, so the spacers push each label below the
                    // line and dots.
                    Spacer(modifier = Modifier.height(24.dp))
                    Spacer(modifier = Modifier.height(8.dp))
                    Text(
                        text = label,
                        fontSize = 12.sp,
                        fontWeight = if (index == selectedIndex) FontWeight.Medium else FontWeight.Normal,
                        color = if (index == selectedIndex) EditToolSelectedColor else Color(0xFF666666),
                        textAlign = TextAlign.Center,
                    )
                }
            }
        }
    }
}

// ---------------------------------------------------------------------------
// Exporting Overlay
// ---------------------------------------------------------------------------

@Composable
fun ExportingOverlay(
    progress: Float,
    onCancel: () -> Unit = {},
) {
    // The empty clickable consumes every tap on the full-screen scrim, so nothing behind it can be
    // touched while the overlay is shown.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xE62B2B36))
            .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null) { },
        contentAlignment = Alignment.Center,
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Text(
                text = stringResource(R.string.save_to_gallery),
                fontSize = 18.sp,
                color = Color.White,
                fontWeight = FontWeight.Bold,
            )
            Spacer(Modifier.height(24.dp))

            Box(
                modifier = Modifier.size(172.dp),
                contentAlignment = Alignment.Center,
            ) {
                // The progress lambda is read when the indicator draws. The value is expected to
                // be a fraction from 0 to 1.
                CircularProgressIndicator(
                    progress = { progress },
                    modifier = Modifier.size(172.dp),
                    color = EditToolSelectedColor,
                    strokeWidth = 16.dp,
                    trackColor = Color.White,
                )
                // toInt() truncates the percentage instead of rounding it. For example, 0.456
                // shows "45%" and 0.999 shows "99%".
                Text(
                    text = "${(progress * 100).toInt()}%",
                    fontSize = 24.sp,
                    color = Color.White,
                    fontWeight = FontWeight.Bold,
                )
            }

            Spacer(Modifier.height(32.dp))

            // Cancel: no background, 1dp white border, radius 4, width 110, height 43
            Box(
                modifier = Modifier
                    .size(width = 110.dp, height = 43.dp)
                    .clip(RoundedCornerShape(4.dp))
                    .border(1.dp, Color.White, RoundedCornerShape(4.dp))
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                        onClick = onCancel,
                    ),
                contentAlignment = Alignment.Center,
            ) {
                // Tapping this area calls onCancel. Its default is an empty lambda, so the button
                // does nothing unless the caller passes a handler.
                Text(
                    text = stringResource(R.string.cancel),
                    fontSize = 15.sp,
                    color = Color.White,
                )
            }
        }
    }
}

// ---------------------------------------------------------------------------
// Previews
// ---------------------------------------------------------------------------

@Preview
@Composable
private fun PreviewExportSettingsSheet() {
    // The preview passes empty callbacks, so tapping the close button, the backdrop or export has
    // no effect.
    FilmixTheme {
        ExportSettingsSheet(onDismiss = {}, onExport = { _, _ -> })
    }
}

@Preview
@Composable
private fun PreviewExportingOverlay() {
    // The preview shows the overlay at 0.6, which renders "60%" and a ring filled to 60 percent.
    FilmixTheme {
        ExportingOverlay(progress = 0.6f)
    }
}
