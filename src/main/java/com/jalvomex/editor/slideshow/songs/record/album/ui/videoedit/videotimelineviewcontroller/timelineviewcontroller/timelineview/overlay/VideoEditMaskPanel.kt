/*
 * Shows a mask picker for a picture-in-picture or clip overlay: a cancel/confirm top bar, an
 * invert pill and a horizontal row with one cell per OverlayMaskMode entry. The panel keeps no
 * selection or invert state of its own. The caller passes currentMaskTypeValue and isInverted, and
 * must pass new values after onSelectMask or onInvertClick fire before the highlight can change. A
 * cell click first forwards the chosen entry, then logs an analytics event whose name depends on
 * isFromPip.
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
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
import com.jalvomex.editor.slideshow.songs.record.album.analytic.analysis
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.FilmixTheme

/**
 * 画中画/片段 遮罩选择面板。
 *
 * 布局：
 *  ┌──────────────────────────────────────────────────────────┐
 *  │ 顶部栏                                                   │ ← OverlayPanelTopBar
 *  ├──────────────────────────────────────────────────────────┤
 *  │                   [反转 pill]                             │
 *  │                                                          │
 *  │  ▢  ▢  ▢            ...横向列表                          │ ← LazyRow
 *  └──────────────────────────────────────────────────────────┘
 */
@Composable
fun VideoEditMaskPanel(
    currentMaskTypeValue: Int,
    isInverted: Boolean,
    isFromPip: Boolean = true,
    onSelectMask: (OverlayMaskMode) -> Unit,
    onInvertClick: () -> Unit = {},
    onCancel: () -> Unit = {},
    onConfirm: () -> Unit = {},
    modifier: Modifier = Modifier
) {
    // A Box stacks its children from the same top-left corner, so the top bar and the column are
    // drawn over one another rather than one after the other.
    Box(modifier = modifier.fillMaxWidth()) {

        // ── 顶部 取消/完成 ────────────────────────────────────
        OverlayPanelTopBar(
            onCancel = onCancel,
            onConfirm = onConfirm
        )

        // navigationBarsPadding is applied before the 20dp bottom padding, so the list ends 20dp
        // above the system navigation bar inset.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .navigationBarsPadding()
                .padding(bottom = 20.dp)
        ) {
            Spacer(Modifier.height(13.dp))

            // ── 反转 pill ────────────
            Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                // The full-width Box around the pill centres it horizontally.
                MaskInvertToggle(
                    isInverted = isInverted,
                    onClick = onInvertClick
                )
            }

            Spacer(modifier = Modifier.height(58.dp))

            // ── 遮罩列表 ─────────────────────────────────────
            LazyRow(
                modifier = Modifier.fillMaxWidth(),
                contentPadding = PaddingValues(horizontal = 23.dp)
            ) {
                // The row holds one cell per entry of OverlayMaskMode.entries, in declaration
                // order. A cell is selected when its maskTypeValue equals currentMaskTypeValue. If
                // no entry matches, no cell is highlighted, and entries that share a value would
                // all be highlighted.
                items(OverlayMaskMode.entries) { item ->
                    val selected = item.maskTypeValue == currentMaskTypeValue
                    // onSelectMask runs before the analytics call. With isFromPip true the event
                    // name ends in 画中画, otherwise in 片段.
                    MaskItemCell(
                        item = item,
                        isSelected = selected,
                        onClick = {
                            onSelectMask(item)
                            analysis("TIMELINE_MASK_SELECT_${if(isFromPip) "画中画" else "片段"}")
                            }

                    )
                    // The spacer is emitted inside every item, including the last one, so 29dp of
                    // gap plus the 23dp end padding gives 52dp after the final cell.
                    Spacer(modifier = Modifier.width(29.dp))
                }
            }
        }
    }
}

// ── 反转 pill ────────────────────────────────────────────────

@Composable
private fun MaskInvertToggle(
    isInverted: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Remembered so the same interaction source survives recomposition. It is passed explicitly
    // because indication = null turns the ripple off.
    val interactionSource = remember { MutableInteractionSource() }
    // Modifier order matters here. clip comes before background so the fill takes the rounded
    // shape, and padding comes after clickable so the 17dp side padding is part of the tap area. A
    // 12dp corner on a 23dp height rounds the ends fully.
    Row(
        modifier = modifier
            .height(23.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(InvertBgColor)
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = onClick
            )
            .padding(horizontal = 17.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // includeFontPadding = false drops the extra font padding, so the 12sp label sits centred
        // in the 23dp pill.
        Text(
            text = stringResource(R.string.invert),
            color = Color.White,
            fontSize = 12.sp,
            style = TextStyle(
                fontWeight = FontWeight.Medium,
                platformStyle = PlatformTextStyle(includeFontPadding = false)
            )
        )
    }
}

// ── 单个遮罩格子 ────────────

@Composable
private fun MaskItemCell(
    item: OverlayMaskMode,
    isSelected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val interactionSource = remember { MutableInteractionSource() }
    // The cell is 48dp wide and 88dp tall. The 48dp thumbnail box takes the top, leaving 40dp for
    // the label box below it.
    Column(
        modifier = modifier
            .width(48.dp)
            .height(88.dp)
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = onClick
            ),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Children are drawn in order: the icon at the bottom, the selection frame over it, and
        // the corner badge on top.
        Box(
            modifier = Modifier
                .size(48.dp)
                .clip(RoundedCornerShape(3.dp))
                .background(MaskCellBgColor),
            contentAlignment = Alignment.Center
        ) {
            Image(
                painter = painterResource(item.imageRes),
                contentDescription = null,
                modifier = Modifier.size(35.dp),
                contentScale = ContentScale.Fit
            )
            // Only a selected cell gets the frame, stretched with FillBounds over the whole 48dp
            // box.
            if (isSelected) {
                Image(
                    painter = painterResource(R.drawable.ic_theme_choosen),
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.FillBounds
                )
            }
            // The badge is always drawn and switches its drawable with selection. At 42dp it is
            // anchored to the bottom-right of the 48dp box.
            Image(
                painter = painterResource(
                    if (isSelected) R.drawable.btn_material_download_success
                    else R.drawable.btn_material_normal
                ),
                contentDescription = null,
                modifier = Modifier.size(42.dp).align(Alignment.BottomEnd),
                contentScale = ContentScale.FillBounds
            )
        }
        // weight(1f) gives this box all the height left in the 88dp column after the thumbnail.
        Box(
            modifier = Modifier.fillMaxWidth().weight(1f),
            contentAlignment = Alignment.Center
        ) {
            // The label is blue when the cell is selected and dim white otherwise.
            Text(
                text = stringResource(item.labelRes),
                color = if (isSelected) MaskLabelSelectedColor else MaskLabelNormalColor,
                fontSize = 10.sp,
                style = TextStyle(platformStyle = PlatformTextStyle(includeFontPadding = false))
            )
        }
    }
}

// ── 颜色常量 ─────────────────────────────────────────────────

private val MaskCellBgColor = Color(0xFF2A2A2A)
private val MaskLabelSelectedColor = Color(0xFF1092E4)
/**
 * The alpha byte 0x4D is 77 of 255, so this is about 30% opaque white.
 */
private val MaskLabelNormalColor = Color(0x4DFFFFFF)
/**
 * The alpha byte 0x1A is 26 of 255, so this is about 10% opaque white, giving a faint translucent
 * pill.
 */
private val InvertBgColor = Color(0x1AFFFFFF)

// ── Preview ──────────────────────────────────────────────────

@Preview(showBackground = true, backgroundColor = 0xFF000000)
@Composable
fun PreviewVideoEditMaskPanel() {
    FilmixTheme {

    }
}
