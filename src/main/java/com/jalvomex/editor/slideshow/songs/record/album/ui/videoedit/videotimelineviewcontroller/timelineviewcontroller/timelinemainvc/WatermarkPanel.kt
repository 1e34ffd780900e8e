/*
 * Builds the watermark editing toolbar from a VideoEditUiState snapshot and turns taps into
 * callbacks; it keeps no state of its own. The bar stacks a 44dp header with cancel and confirm
 * buttons, a 72dp control strip whose content depends on the selected watermark, and a 96dp
 * scrolling row of cells built from a fixed item list. The selected index decides both which cell
 * gets the blue overlay and whether the strip shows the text box with position buttons, the
 * opacity slider, or nothing. Cell taps map to clear, pick-image or select-template callbacks, and
 * the selection changes on screen only once the caller updates uiState.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import com.jalvomex.editor.slideshow.songs.record.album.R
import com.jalvomex.editor.slideshow.songs.record.album.util.resToString

/**
 * Untinted 24dp close icon, so the drawable keeps its own colors; WatermarkToolbar draws its own
 * 28dp close icon instead of this one.
 */
val watermarkPanelLambda1: @Composable () -> Unit = {
    androidx.compose.material3.Icon(
        painter = painterResource(id = com.jalvomex.editor.slideshow.songs.record.album.R.drawable.ic_main_interface_close),
        contentDescription = "取消",
        modifier = Modifier.size(24.dp),
        tint = androidx.compose.ui.graphics.Color.Unspecified,
    )
}

/**
 * Untinted 24dp confirm icon, sized and tinted like the close icon above.
 */
val watermarkPanelLambda2: @Composable () -> Unit = {
    androidx.compose.material3.Icon(
        painter = painterResource(id = com.jalvomex.editor.slideshow.songs.record.album.R.drawable.ic_main_interface_ok),
        contentDescription = "确认",
        modifier = Modifier.size(24.dp),
        tint = androidx.compose.ui.graphics.Color.Unspecified,
    )
}

private val WmBarColor = Color(0xFF202020)
private val WmCellBgColor = Color(0xFF333333)
private val WmSelectedColor = Color(0xFF1092E4)
private val WmTextColor = Color.White
/**
 * White at 30% alpha, used for the small captions above the text box and the position buttons.
 */
private val WmDimTextColor = Color.White.copy(alpha = 0.3f)
private val WmSliderActive = Color(0xFF1092E4)
private val WmSliderInactive = Color(0xFF3A3A3A)

/**
 * Fixed cell list, built once: itemIndex 0 is the no-watermark cell with a text label, 1 is the
 * add-image cell with an icon, and 2..7 are the six templates, each with a preview path under
 * assets. The label's resToString call runs when this list is built, not on each recomposition.
 */
private val watermarkListItems: List<WatermarkListItem> = buildList {
    add(WatermarkListItem(0, R.string.fp587.resToString(), 0, ""))
    add(WatermarkListItem(1, "", R.drawable.watermark_ic_image_add, ""))
    // itemIndex is i + 1, so i = 1 gives itemIndex 2 with path watermarks/watermark_1/preview.png,
    // and i = 6 gives itemIndex 7.
    for (i in 1..6) {
        add(WatermarkListItem(i + 1, "", 0, "watermarks/watermark_$i/preview.png"))
    }
}

@Composable
fun WatermarkToolbar(
    uiState: VideoEditUiState,
    onClose: () -> Unit,
    onConfirm: () -> Unit,
    onClear: () -> Unit,
    onSelectTemplate: (Int) -> Unit,
    onPickImage: () -> Unit,
    onOpacityChange: (Float) -> Unit,
    onPositionChange: (isLeft: Boolean) -> Unit,
    onTextClick: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    // The two flags are never both true: index 0 (no watermark) turns both off, and any index
    // above 0 shows the text box when panelWatermarkIsCustomFX is set and the opacity slider
    // otherwise. Index 1, the add-image cell, also counts as above 0.
    val showTextInput = uiState.panelWatermarkIndex > 0 && uiState.panelWatermarkIsCustomFX
    val showOpacity = uiState.panelWatermarkIndex > 0 && !uiState.panelWatermarkIsCustomFX

    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(WmBarColor)
    ) {
        // ===== 标题栏 44dp: X(左) + ✓(右) =====
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(44.dp)
        ) {
            // Cancel and confirm sit at opposite ends of the 44dp header, with 40dp touch targets
            // and untinted 28dp icons.
            IconButton(
                onClick = onClose,
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .size(40.dp)
            ) {
                Icon(
                    painter = painterResource(R.drawable.ic_main_interface_close),
                    contentDescription = stringResource(R.string.cancel),
                    modifier = Modifier.size(28.dp),
                    tint = Color.Unspecified
                )
            }
            IconButton(
                onClick = onConfirm,
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .size(40.dp)
            ) {
                Icon(
                    painter = painterResource(R.drawable.ic_main_interface_ok),
                    contentDescription = stringResource(R.string.done),
                    modifier = Modifier.size(28.dp),
                    tint = Color.Unspecified
                )
            }
        }

        // ===== 动态控制区 72dp =====
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(72.dp)
                .padding(horizontal = 20.dp),
            contentAlignment = Alignment.CenterStart
        ) {
            // With neither flag set, the when matches nothing and the strip stays empty, but its
            // fixed 72dp height keeps the icon row from shifting when a selection appears.
            when {
                showTextInput -> {
                    // 自定义文字输入: "水印文字" 输入框 + 位置 ⊙
                    WatermarkTextInputRow(
                        text = uiState.panelWatermarkText,
                        isLeft = uiState.panelWatermarkIsLeft,
                        onTextClick = { onTextClick(uiState.panelWatermarkText) },
                        onPositionChange = onPositionChange
                    )
                }
                showOpacity -> {
                    // 模板水印: 透明度 Slider
                    WatermarkOpacityRow(
                        opacity = uiState.panelWatermarkOpacity,
                        onOpacityChange = onOpacityChange
                    )
                }
                // 无选中: 空白
            }
        }

        // ===== 图标区 96dp: 无水印 + 添加水印 + 6个样式 =====
        LazyRow(
            modifier = Modifier
                .fillMaxWidth()
                .height(96.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            contentPadding = PaddingValues(horizontal = 16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A cell is selected when its itemIndex equals uiState.panelWatermarkIndex, so at most
            // one cell is highlighted, and an index outside 0..7 highlights none.
            items(watermarkListItems) { item ->
                val isItemSelected = uiState.panelWatermarkIndex == item.itemIndex
                WatermarkItemCell(
                    itemIndex = item.itemIndex,
                    label = item.label,
                    iconRes = item.iconRes,
                    assetPath = item.assetPath,
                    selected = isItemSelected,
                    onClick = {
                        when (item.itemIndex) {
                            // Taps on cells 2..7 pass itemIndex - 1 to onSelectTemplate, which
                            // matches the template folder number: cell 4 sends 3, the cell showing
                            // watermark_3.
                            0 -> onClear()
                            1 -> onPickImage()
                            else -> onSelectTemplate(item.itemIndex - 1)
                        }
                    }
                )
            }
        }
    }
}

/**
 * Draws one 84dp rounded cell and picks its content in order: index 0 shows the label text,
 * otherwise a non-zero iconRes shows the icon, otherwise a non-empty assetPath shows the preview.
 * A cell that matches none of these shows only its background.
 */
@Composable
private fun WatermarkItemCell(
    itemIndex: Int,
    label: String,
    iconRes: Int,
    assetPath: String,
    selected: Boolean,
    onClick: () -> Unit
) {
    Box(
        modifier = Modifier
            .size(84.dp)
            .clip(RoundedCornerShape(6.dp))
            .background(WmCellBgColor)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        // 内容
        when {
            itemIndex == 0 -> {
                // 无水印
                Text(
                    text = label,
                    color = WmTextColor,
                    fontSize = 11.sp,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.padding(4.dp)
                )
            }
            iconRes != 0 -> {
                // 添加水印图标
                Icon(
                    painter = painterResource(iconRes),
                    contentDescription = null,
                    modifier = Modifier.size(40.dp),
                    tint = Color.Unspecified
                )
            }
            assetPath.isNotEmpty() -> {
                // 模板预览图
                AsyncImage(
                    model = "file:///android_asset/$assetPath",
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
            }
        }

        // 选中态: 蓝色覆盖
        if (selected) {
            // Drawn after the content, so the 35%-alpha blue layer sits over the label, icon or
            // preview image.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(WmSelectedColor.copy(alpha = 0.35f))
            )
        }
    }
}

/**
 * Shows the current watermark text as a tappable box rather than an editable field; tapping it
 * calls onTextClick, which the toolbar binds to pass the current text on. Two buttons beside it
 * choose the corner.
 */
@Composable
private fun WatermarkTextInputRow(
    text: String,
    isLeft: Boolean,
    onTextClick: () -> Unit,
    onPositionChange: (isLeft: Boolean) -> Unit
) {
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Column(modifier = Modifier.weight(1f)) {
            Text(stringResource(R.string.watermark_text), color = WmDimTextColor, fontSize = 10.sp)
            Spacer(modifier = Modifier.height(4.dp))
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(44.dp)
                    .clip(RoundedCornerShape(6.dp))
                    .background(Color(0xFF3D3C3C))
                    .clickable(onClick = onTextClick)
                    .padding(horizontal = 10.dp),
                contentAlignment = Alignment.CenterStart
            ) {
                // Blank text, including text made only of spaces, shows a fixed fallback word, so
                // the box is never empty.
                Text(
                    text = text.ifBlank { "Filmix" },
                    color = WmTextColor,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1
                )
            }
        }
        Spacer(modifier = Modifier.width(16.dp))
        // Position selector: ⊙ left=true, ⊙ left=false
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Text(stringResource(R.string.position), color = WmDimTextColor, fontSize = 10.sp)
            Spacer(modifier = Modifier.height(4.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                // Exactly one of the two buttons uses its pressed drawable: the left one when
                // isLeft is true, the right one otherwise. Tapping either button calls
                // onPositionChange even when that side is already chosen.
                val btnLeftRes = if (isLeft) R.drawable.btn_watermark_left_press else R.drawable.btn_watermark_left
                Icon(
                    painter = painterResource(btnLeftRes),
                    contentDescription = "左下",
                    modifier = Modifier.size(24.dp).clickable { onPositionChange(true) },
                    tint = Color.Unspecified
                )
                val btnRightRes = if (!isLeft) R.drawable.btn_watermark_right_press else R.drawable.btn_watermark_right
                Icon(
                    painter = painterResource(btnRightRes),
                    contentDescription = "右下",
                    modifier = Modifier.size(24.dp).clickable { onPositionChange(false) },
                    tint = Color.Unspecified
                )
            }
        }
    }
}

/**
 * Opacity is a 0..1 fraction, shown on a slider and, to its right, as a truncated percentage: 0.42
 * shows 42 and 1.0 shows 100.
 */
@Composable
private fun WatermarkOpacityRow(
    opacity: Float,
    onOpacityChange: (Float) -> Unit
) {
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // The label and the number get fixed widths of 48dp and 32dp, so the slider keeps the same
        // width while the number grows from one digit to three.
        Text("透明度", modifier = Modifier.width(48.dp), color = WmTextColor, fontSize = 12.sp)
        Spacer(modifier = Modifier.width(8.dp))
        Slider(
            value = opacity,
            onValueChange = onOpacityChange,
            modifier = Modifier.weight(1f),
            valueRange = 0f..1f,
            colors = SliderDefaults.colors(
                thumbColor = WmSliderActive,
                activeTrackColor = WmSliderActive,
                inactiveTrackColor = WmSliderInactive
            )
        )
        Spacer(modifier = Modifier.width(8.dp))
        Text(
            text = "${(opacity * 100).toInt()}",
            modifier = Modifier.width(32.dp),
            color = WmTextColor,
            fontSize = 12.sp
        )
    }
}
