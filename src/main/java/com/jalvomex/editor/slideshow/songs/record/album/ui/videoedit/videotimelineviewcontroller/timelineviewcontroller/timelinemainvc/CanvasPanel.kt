/*
 * Draws a bottom panel with two tabs for setting the video canvas: the frame proportion, and a
 * background made of blur levels and solid colours. The panel keeps no state of its own. Every
 * highlight is read from VideoEditUiState, and every tap is passed to a caller callback, so a
 * change only shows once the caller updates uiState. CanvasPanel draws the header with close, tab
 * strip and confirm, then picks CanvasRatioContent or CanvasBgContent from panelCanvasTab. The
 * fixed lists at the top set which options appear and in what order.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.jalvomex.editor.slideshow.songs.record.album.R
import com.obsavel.libvideoeditorunity.YZPlayClipBKType
import com.obsavel.libvideoeditorunity.YZPlayManagerProportionType

/**
 * These colours are private, so they style only this file. CvCellBgColor is internal, so other
 * files in the module can read it.
 */
private val CvPanelBgColor = Color(0xFF282727)
private val CvSelectedColor = Color(0xFF1092E4)
private val CvTextColor = Color(0xFFA9A7AE)
internal val CvCellBgColor = Color(0xFF3A3A3A)

/**
 * ARGB values in display order. A cell is highlighted only when PanelBgColor equals one of these
 * exactly, so any other stored colour leaves the row unselected.
 */
private val canvasBgColors: List<Long> = listOf(
    0xFFFFFFFF, 0xFF000000, 0xFF3797F2, 0xFF6AC251, 0xFFFECA5A,
    0xFFFC8E31, 0xFFED4A57, 0xFFD40568, 0xFFA008B7, 0xFFEB0114,
    0xFFF28390, 0xFFFFD1D4, 0xFFFFDCB4, 0xFFFFC482, 0xFFD28F47,
    0xFF99643A, 0xFF442123, 0xFF1B4A28, 0xFF262626, 0xFF363636,
    0xFF555555, 0xFF737373, 0xFF999999, 0xFFB2B2B2, 0xFFC7C7C7,
    0xFFDADADA, 0xFFEFEFEF
)

/**
 * Clip blur steps. This list and canvasImageBlurLevels share the same five icons in the same order
 * but send different numbers. For example, the third icon sends 8 here and 3 in image mode.
 */
private val canvasBlurLevels: List<CanvasBlurItem> = listOf(
    CanvasBlurItem(0, R.drawable.background_noalpha_icon),
    CanvasBlurItem(4, R.drawable.background_25alpha_icon),
    CanvasBlurItem(8, R.drawable.background_50alpha_icon),
    CanvasBlurItem(16, R.drawable.background_75alpha_icon),
    CanvasBlurItem(64, R.drawable.background_100alpha_icon)
)

/**
 * Blur steps used only when the background type is Image. Each value is passed to onBgImageBlur
 * and matched against panelBgImageBlurValue.
 */
private val canvasImageBlurLevels: List<CanvasBlurItem> = listOf(
    CanvasBlurItem(0, R.drawable.background_noalpha_icon),
    CanvasBlurItem(1, R.drawable.background_25alpha_icon),
    CanvasBlurItem(3, R.drawable.background_50alpha_icon),
    CanvasBlurItem(5, R.drawable.background_75alpha_icon),
    CanvasBlurItem(8, R.drawable.background_100alpha_icon)
)

/**
 * Ratio cells in display order. Each proportion type appears once, so at most one cell can be
 * selected at a time.
 */
private val canvasRatioItems: List<CanvasRatioItem> = listOf(
    CanvasRatioItem(YZPlayManagerProportionType.None, R.drawable.ic_proportion_none, R.drawable.ic_proportion_none_s, 354, 402),
    CanvasRatioItem(YZPlayManagerProportionType.One, R.drawable.ic_proportion_11, R.drawable.ic_proportion_11_s, 354, 402),
    CanvasRatioItem(YZPlayManagerProportionType.Sixteen, R.drawable.ic_proportion_169, R.drawable.ic_proportion_169_s, 420, 402),
    CanvasRatioItem(YZPlayManagerProportionType.Nine, R.drawable.ic_proportion_916, R.drawable.ic_proportion_916_s, 225, 402),
    CanvasRatioItem(YZPlayManagerProportionType.Three, R.drawable.ic_proportion_34, R.drawable.ic_proportion_34_s, 138, 201),
    CanvasRatioItem(YZPlayManagerProportionType.Four, R.drawable.ic_proportion_43, R.drawable.ic_proportion_43_s, 360, 402),
    CanvasRatioItem(YZPlayManagerProportionType.TwoThree, R.drawable.ic_proportion_23, R.drawable.ic_proportion_23_s, 189, 201),
    CanvasRatioItem(YZPlayManagerProportionType.ThreeTwo, R.drawable.ic_proportion_32, R.drawable.ic_proportion_32_s, 189, 201),
    CanvasRatioItem(YZPlayManagerProportionType.OneTwo, R.drawable.ic_proportion_12, R.drawable.ic_proportion_12_s, 102, 201),
    CanvasRatioItem(YZPlayManagerProportionType.TwoOne, R.drawable.ic_proportion_21, R.drawable.ic_proportion_21_s, 201, 201)
)

/**
 * Panel entry point. The caller owns all state, and the panel only reads uiState and raises
 * callbacks.
 */
@Composable
fun CanvasPanel(
    uiState: VideoEditUiState,
    onTabChange: (CanvasTab) -> Unit,
    onBgColor: (Long) -> Unit,
    onBgBlur: (Int) -> Unit,
    onBgImage: () -> Unit,
    onBgImageBlur: (Int) -> Unit,
    onRatioChange: (YZPlayManagerProportionType) -> Unit,
    onClose: () -> Unit,
    onConfirm: () -> Unit,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(CvPanelBgColor),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Header row. The two 44dp buttons are pinned to the start and end edges, while the tab
        // strip sits in the centre on its own, so its position does not depend on the buttons.
        Box(
            Modifier
                .fillMaxWidth()
                .height(44.dp),
            contentAlignment = Alignment.Center
        ) {
            IconButton(
                onClick = onClose,
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .size(44.dp)
            ) {
                // Tint Unspecified draws the drawable in its own colours. The 16dp icon sits
                // inside the 44dp touch area.
                Icon(
                    painter = painterResource(R.drawable.ic_edit_adjust_close),
                    contentDescription = null,
                    tint = Color.Unspecified,
                    modifier = Modifier.size(16.dp)
                )
            }
            Row(
                modifier = Modifier
                    .clip(RoundedCornerShape(8.dp))
                    .background(CvCellBgColor),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // Tab order here is the order on screen: RATIO first, then BACKGROUND.
                val tabs = listOf(
                    CanvasTab.RATIO to stringResource(R.string.proportion),
                    CanvasTab.BACKGROUND to stringResource(R.string.background)
                )
                for ((tab, title) in tabs) {
                    // The highlight comes only from uiState. Tapping a tab just calls onTabChange
                    // and waits for the caller to change panelCanvasTab.
                    val selected = uiState.panelCanvasTab == tab
                    // The list is fixed at two tabs in a fixed order. Because remember works by
                    // call position, each tab keeps its own interaction source across
                    // recompositions.
                    val ic = remember { MutableInteractionSource() }
                    // Passing indication null turns off the ripple. The selected background is the
                    // only visual feedback.
                    Box(
                        modifier = Modifier
                            .clip(RoundedCornerShape(8.dp))
                            .background(if (selected) CvSelectedColor else Color.Transparent)
                            .clickable(
                                interactionSource = ic,
                                indication = null,
                                onClick = { onTabChange(tab) }
                            )
                            .padding(horizontal = 20.dp, vertical = 6.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            text = title,
                            color = if (selected) Color.White else CvTextColor,
                            fontSize = 13.sp,
                            fontWeight = if (selected) FontWeight.Medium else FontWeight.Normal
                        )
                    }
                }
            }
            IconButton(
                onClick = onConfirm,
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .size(44.dp)
            ) {
                Icon(
                    painter = painterResource(R.drawable.ic_edit_adjust_ok),
                    contentDescription = null,
                    tint = Color.Unspecified,
                    modifier = Modifier.size(16.dp)
                )
            }
        }
        // weight(1f) gives this box the height left after the header and the bottom spacer.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f),
            contentAlignment = Alignment.TopStart
        ) {
            // The body is chosen only from panelCanvasTab. The ratio tab receives just the current
            // proportion type, while the background tab receives the whole state.
            when (uiState.panelCanvasTab) {
                CanvasTab.RATIO -> CanvasRatioContent(uiState.panelCanvasProportionType, onRatioChange)
                CanvasTab.BACKGROUND -> CanvasBgContent(uiState, onBgColor, onBgBlur, onBgImage, onBgImageBlur)
            }
        }
        // This spacer takes the height of the navigation bar inset, which keeps the panel content
        // above the system bar.
        Spacer(Modifier.navigationBarsPadding())
    }
}

/**
 * Background tab with two rows: blur levels first, then colours. In each row, the selected cell is
 * the one whose value equals the matching state field.
 */
@Composable
private fun CanvasBgContent(
    state: VideoEditUiState,
    onBgColor: (Long) -> Unit,
    onBgBlur: (Int) -> Unit,
    onBgImage: () -> Unit,
    onBgImageBlur: (Int) -> Unit
) {
    // This flag decides both which blur list is shown and which callback and state field it uses.
    val isImageMode = state.panelBgType == YZPlayClipBKType.Image
    Column(
        Modifier
            .fillMaxSize()
            .padding(top = 6.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = stringResource(R.string.blurred_background),
            modifier = Modifier.padding(start = 16.dp),
            color = Color(0xFF818181),
            fontSize = 11.sp
        )
        Spacer(Modifier.height(6.dp))
        LazyRow(
            modifier = Modifier
                .fillMaxWidth()
                .height(44.dp),
            contentPadding = PaddingValues(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(20.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The header item is always first in both modes. It receives onBgBlur and onBgImage
            // along with the state.
            item {
                imageBlurHeaderItem(
                    isImageMode = isImageMode,
                    onBgBlur = onBgBlur,
                    onBgImage = onBgImage,
                    state = state
                )
            }
            // In image mode the blur steps apply to the picked image, otherwise to the clip itself
            if (isImageMode) {
                // Selection matches panelBgImageBlurValue here (panelBgBlurValue in the clip row)
                // by value alone; a level missing from the shown list lights nothing.
                items(canvasImageBlurLevels) { item ->
                    CanvasBlurCell(
                        item = item,
                        selected = state.panelBgImageBlurValue == item.blurValue,
                        onClick = { onBgImageBlur(item.blurValue) }
                    )
                }
            } else {
                // Clip mode example: if panelBgBlurValue is 16, the fourth cell lights. A tap
                // sends that cell's value to onBgBlur.
                items(canvasBlurLevels) { item ->
                    CanvasBlurCell(
                        item = item,
                        selected = state.panelBgBlurValue == item.blurValue,
                        onClick = { onBgBlur(item.blurValue) }
                    )
                }
            }
        }
        Spacer(Modifier.height(16.dp))
        Text(
            text = stringResource(R.string.background_color),
            modifier = Modifier.padding(start = 16.dp),
            color = Color(0xFF818181),
            fontSize = 11.sp
        )
        Spacer(Modifier.height(12.dp))
        LazyRow(
            modifier = Modifier
                .fillMaxWidth()
                .height(44.dp),
            contentPadding = PaddingValues(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(20.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Each tap sends the listed Long unchanged to onBgColor. For example, if the state
            // holds 0xFF000000, the second cell is the one selected.
            items(canvasBgColors) { color ->
                CanvasColorCell(
                    color = color,
                    selected = state.panelBgColorLong == color,
                    onClick = { onBgColor(color) }
                )
            }
        }
    }
}

/**
 * Ratio tab: a single 65dp row centred vertically in the space the panel gives it.
 */
@Composable
private fun CanvasRatioContent(
    type: YZPlayManagerProportionType,
    onRatioChange: (YZPlayManagerProportionType) -> Unit
) {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        LazyRow(
            modifier = Modifier
                .fillMaxWidth()
                .height(65.dp),
            contentPadding = PaddingValues(horizontal = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A cell is selected when its type equals the current type. Tapping any cell,
            // including the one already selected, calls onRatioChange again with that type.
            items(canvasRatioItems) { item ->
                CanvasRatioCell(
                    item = item,
                    selected = item.type == type,
                    onClick = { onRatioChange(item.type) }
                )
            }
        }
    }
}
