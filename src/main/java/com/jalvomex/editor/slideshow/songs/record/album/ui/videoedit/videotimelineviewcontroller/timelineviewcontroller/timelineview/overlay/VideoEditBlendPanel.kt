/*
 * Draws a blend-mode picker as a full-size overlay: a top bar with cancel and confirm, an
 * intensity slider row, and a horizontal list with one cell per OverlayBlendMode entry. The caller
 * owns the selected blend value and the intensity. The panel never changes either one itself and
 * only reports user actions through its callbacks, so the caller must feed new values back for the
 * UI to move. A cell counts as selected when its entry's blendTypeValue equals the passed value.
 * The intensity row converts between the 0.01..1.0 intensity and a 0..100 slider scale in both
 * directions.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.overlay

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.jalvomex.editor.slideshow.songs.record.album.R
import com.jalvomex.editor.slideshow.songs.record.album.ui.common.AudioSliderWithThumb
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.FilmixTheme

/* ─── Colors ──────────────────────────────────────────────────────────────── */

private val BlendLabelNormalColor  = Color(0x4DFFFFFF)  // unselected label: 30% white
private val BlendLabelSelectedColor = Color(0xFF1092E4) // selected label: blue
private val IntensityLabelColor    = Color(0x4DFFFFFF)  // "Intensity" label: 30% white
private val BlendCellBgColor       = Color(0xFF2A2A2A)  // cell background fill

/**
 * Blend mode picker panel.
 *
 * Cell layout (85dp × 104dp column):
 *   ├── Box(85dp×85dp)                  ← square image area
 *   │   ├── Image(blend preview, Crop)
 *   │   ├── Image(ic_theme_choosen)     visible only when selected
 *   │   └── Image(state badge)          42dp, bottom-end
 *   │       btn_material_normal             unselected
 *   │       btn_material_download_success   selected
 *   └── Box(fill remaining, centered)   ← label area
 *       └── Text(label, 10sp)
 *
 * Panel layout:
 *   top   : OverlayPanelTopBar (cancel / confirm)
 *   bottom: Column(fillMaxWidth, paddingTop:38, paddingBottom:28)
 *     ├── Row(height:38dp)
 *     │     [38dp] · "Intensity"(10sp) · [24dp] · slider(weight=1) · [24dp]
 *     │     · value(12sp Bold, width:38dp) · [27dp]
 *     ├── [34dp]
 *     └── LazyRow(height:104dp, paddingStart:19, paddingEnd:10)
 *           40dp gap after each cell
 */
@Composable
fun VideoEditBlendPanel(
    blendTypeValue: Int,
    intensity: Float,                  // 0.01..1.0
    onSelectBlend: (OverlayBlendMode) -> Unit,
    onIntensityChangeFinished: () -> Unit = {},
    onIntensityChange: (Float) -> Unit = {},
    onCancel: () -> Unit = {},
    onConfirm: () -> Unit = {},
    modifier: Modifier = Modifier,
) {
    // Start the list at the current selection (or at the first item when none matches).
    val selectedIndex = OverlayBlendMode.entries.indexOfFirst { it.blendTypeValue == blendTypeValue }
    // The list state is remembered, so the initial index is read only on first composition. Later
    // changes to blendTypeValue do not scroll the row back to the selection.
    val lazyListState = rememberLazyListState(
        initialFirstVisibleItemIndex = selectedIndex.coerceAtLeast(0)
    )

    // The Box stacks its children, so the top bar and the bottom column are placed independently
    // at opposite edges. The column's navigationBarsPadding keeps the controls above the system
    // navigation bar.
    Box(modifier = modifier.fillMaxSize()) {

        // Cancel and confirm are forwarded unchanged. The panel itself does no extra work before
        // or after them.
        OverlayPanelTopBar(
            modifier = Modifier.align(Alignment.TopStart),
            onCancel = onCancel,
            onConfirm = onConfirm,
        )

        // ── bottom panel ─────────────────────────────────────────────────────
        Column(
            modifier = Modifier
                .align(Alignment.BottomStart)
                .fillMaxWidth()
                .navigationBarsPadding()
                .padding(top = 38.dp, bottom = 28.dp),
        ) {
            // ── Intensity row: Row(h=38dp) ────────────────────────────────────
            BlendIntensityRow(
                intensity = intensity,
                onIntensityChange = onIntensityChange,
                onIntensityChangeFinished = onIntensityChangeFinished,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(38.dp),
            )

            // ── blend item list ───────────────────────────────────────────────
            // 34dp gap, then a 104dp row with 19dp start / 10dp end padding
            Spacer(Modifier.height(34.dp))
            // The row height of 104dp matches the fixed cell height, so cells are neither clipped
            // nor stretched vertically.
            LazyRow(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(104.dp),
                contentPadding = PaddingValues(start = 19.dp, end = 10.dp),
                state = lazyListState,
            ) {
                // Entries are listed in enum order, which is the same order selectedIndex was
                // computed against, so the initial scroll lands on the selected cell. If no entry
                // matches blendTypeValue, no cell is marked selected. Clicking passes the whole
                // mode up, and the highlight only moves once the caller sends back the new
                // blendTypeValue.
                items(OverlayBlendMode.entries) { item ->
                    BlendItemCell(
                        mode = item,
                        isSelected = item.blendTypeValue == blendTypeValue,
                        onClick = { onSelectBlend(item) },
                    )
                    // The gap sits inside each item, so it also follows the last cell. Together
                    // with the 10dp end padding, that leaves 50dp of trailing space after the
                    // final cell.
                    Spacer(Modifier.width(40.dp)) // CellGap
                }
            }
        }
    }
}

// ─── Intensity row ────────────────────────────────────────────────────────────

@Composable
private fun BlendIntensityRow(
    intensity: Float,
    onIntensityChange: (Float) -> Unit,
    onIntensityChangeFinished: () -> Unit = {},
    modifier: Modifier = Modifier,
) {
    // Turning off font padding drops the extra space above and below the glyphs, so the small
    // labels center tightly inside the 38dp row.
    val noPadding = TextStyle(platformStyle = PlatformTextStyle(includeFontPadding = false))
    // The fixed parts add up to 38+24+24+38+27 = 151dp plus the label's width, and the weighted
    // slider takes whatever width remains. The slider position is (intensity − 0.01) × 100 / 0.99,
    // and a slider value v is reported back as v / 100 × 0.99 + 0.01. For example, intensity 0.5
    // gives position about 49.49, and dragging to 49.49 reports 0.5 again. Position 0 reports
    // 0.01, so the reported intensity never drops below 0.01. The value label uses the same
    // forward mapping but truncates it, so 0.5 shows 49.
    Row(
        modifier = modifier,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Leading space (38dp)
        Spacer(Modifier.width(38.dp))
        // "Intensity" label (10sp, 30% white)
        Text(
            text = stringResource(R.string.intensity),
            fontSize = 10.sp,
            color = IntensityLabelColor,
            style = noPadding,
        )
        // Space(width=24dp)
        Spacer(Modifier.width(24.dp))
        // Slider over 0..100, mapped from intensity 0.01..1.0
        // thumb: ic_adjust_circle(16dp), fill: 60% white, track bg: 10% white
        AudioSliderWithThumb(
            (intensity.coerceIn(0.01f, 1f) - 0.01f) * (100f / 0.99f),
            100f,
            painterResource(R.drawable.ic_adjust_circle),
            16.dp,
            { v -> onIntensityChange(v / 100f * 0.99f + 0.01f) },
            {},
            onIntensityChangeFinished,
            Modifier.weight(1f),
            Color(0x99FFFFFF),
            Color(0x1AFFFFFF),
            4.dp,
        )
        // Space(width=24dp)
        Spacer(Modifier.width(24.dp))
        // Value label: map intensity 0.01..1.0 → 0..100 (truncated)
        Text(
            text = (((intensity.coerceIn(0.01f, 1f) - 0.01f) / 0.99f) * 100).toInt().toString(),
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
            color = Color.White,
            modifier = Modifier.width(38.dp),
            style = noPadding,
        )
        // Space(width=27dp)
        Spacer(Modifier.width(27.dp))
    }
}

// ─── Blend item cell ──────────────────────────────────────────────────────────

@Composable
private fun BlendItemCell(
    mode: OverlayBlendMode,
    isSelected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // This is the same no-font-padding style as the intensity row, here used so the 10sp label
    // fits the short label area.
    val noPadding = TextStyle(platformStyle = PlatformTextStyle(includeFontPadding = false))
    // The interaction source is remembered per cell and passed with a null indication, so a tap
    // gives no ripple or press highlight. The selection images are the only visual feedback.
    val interactionSource = remember { MutableInteractionSource() }
    // The 104dp column minus the 85dp image square leaves 19dp for the label area, which takes it
    // through weight(1f).
    Column(
        modifier = modifier
            .width(85.dp)
            .height(104.dp)
            .clickable(interactionSource, null, onClick = onClick),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // ── Square image area (85dp×85dp) ─────────────────────────────────────
        Box(
            modifier = Modifier
                .size(85.dp)
                .background(BlendCellBgColor),
        ) {
            // Blend preview image, cropped to fill the square
            Image(
                painter = painterResource(id = mode.imageRes),
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
            // Selection overlay — visible only when selected
            if (isSelected) {
                // Box children draw in declaration order, so this overlay sits on top of the
                // preview. The state badge declared after it is drawn above both.
                Image(
                    painter = painterResource(id = R.drawable.ic_theme_choosen),
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.FillBounds,
                )
            }
            // State badge (42dp) in the bottom-end corner
            // normal : R.drawable.btn_material_normal
            // selected: R.drawable.btn_material_download_success
            Image(
                painter = painterResource(
                    id = if (isSelected) R.drawable.btn_material_download_success
                         else R.drawable.btn_material_normal
                ),
                contentDescription = null,
                modifier = Modifier
                    .size(42.dp)
                    .align(Alignment.BottomEnd),
                contentScale = ContentScale.FillBounds,
            )
        }
        // ── Label area: fills the remaining height, text centered (10sp) ──────
        Box(
            modifier = Modifier.fillMaxWidth().weight(1f),
            contentAlignment = Alignment.Center,
        ) {
            // The label stays in the layout for every cell and only its color changes with
            // selection, so cell heights are the same whether a cell is selected or not.
            Text(
                text = stringResource(mode.labelRes),
                fontSize = 10.sp,
                // selected: blue, normal: 30% white
                color = if (isSelected) BlendLabelSelectedColor else BlendLabelNormalColor,
                style = noPadding,
            )
        }
    }
}

// ─── Preview ──────────────────────────────────────────────────────────────────

@Preview(showBackground = true, backgroundColor = 0xFF000000)
@Composable
fun PreviewVideoEditBlendPanel() {
    // The preview wraps the panel in the app theme so it renders the way it would inside the app.
    FilmixTheme {
        // The preview starts with blend value 1. If no entry carries that value, no cell shows as
        // selected and the list starts at its first item.
        var blendValue by remember { mutableIntStateOf(1) }
        // An intensity of 0.5 makes the value label show 49 through the truncated mapping.
        var intensity by remember { mutableFloatStateOf(0.5f) }
        // Only selection and intensity changes are wired to local state. Cancel, confirm and
        // change-finished keep their empty defaults, so a drag in the preview round-trips through
        // the intensity conversion.
        VideoEditBlendPanel(
            blendTypeValue = blendValue,
            intensity = intensity,
            onSelectBlend = { blendValue = it.blendTypeValue },
            onIntensityChange = { intensity = it },
        )
    }
}
