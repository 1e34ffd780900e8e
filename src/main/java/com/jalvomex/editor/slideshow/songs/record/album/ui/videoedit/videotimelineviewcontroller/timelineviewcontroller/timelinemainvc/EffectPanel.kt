/*
 * Draws the effect-editing UI of the video timeline with Jetpack Compose: a bottom panel that
 * lists effect items in a grid, and a slim submenu bar with back and add-effect buttons.
 * EffectPanel keeps no state of its own. The caller passes in the item list and the selected path,
 * and is told of taps through onFxSelect and onConfirm, so the highlight changes only when the
 * caller passes a new selectedPath. FxEffectCell draws each grid cell by stacking the cover,
 * download mask, selection frame, status icon and VIP badge in one Box. EffectSubMenuPanel stands
 * apart and only reports taps through onAddEffect and onBack.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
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
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import com.jalvomex.editor.slideshow.songs.record.album.R
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.FilmixTheme
import java.io.File

/**
 * Colors and sizes shared by the composables below: the panel background goes to EffectPanel, the
 * selected color to the cell border, and the submenu values to EffectSubMenuPanel.
 */
private val EffectPanelBgColor = Color(0xFF282727)
private val EffectSubMenuBgColor = Color(0xFF202020)
private val EffectSelectedColor = Color(0xFF1092E4)
private val EffectSubMenuHeight = 92.dp
private val EffectSubMenuTextColor = Color.White
private val EffectSubMenuIconSize = 28.dp

/**
 * 特效编辑面板。
 *
 * 布局：
 *   - 顶部导航：h=80dp，右上角确认按钮
 *   - 下方为 4 列特效网格；无素材时显示提示文字
 */
@Composable
fun EffectPanel(
    fxItems: List<FxEffectItem>,
    selectedPath: String?,
    onFxSelect: (FxEffectItem) -> Unit,
    onConfirm: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Clip comes before background so the dark fill follows the 16dp rounded top corners; the
    // weight(1f) used by the children below only works because they sit in this Column.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp))
            .background(EffectPanelBgColor),
    ) {
        // 顶部导航栏 h=80dp，确认按钮
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(80.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // Remembered so the same interaction source survives recomposition; with indication
            // set to null, a tap shows no ripple.
            val effectOkSrc = remember { MutableInteractionSource() }
            // Padding is applied before size, so the 48dp circular tap target sits 16dp below the
            // top and 24dp in from the right edge, with the 24dp icon centered inside it.
            Box(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(start = 0.dp, top = 16.dp, end = 24.dp, bottom = 0.dp)
                    .size(48.dp)
                    .clip(CircleShape)
                    .clickable(interactionSource = effectOkSrc, indication = null) { onConfirm() },
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    painter = painterResource(R.drawable.ic_main_interface_ok),
                    contentDescription = "确认",
                    modifier = Modifier.size(24.dp),
                    tint = Color.Unspecified
                )
            }
        }

        // Both branches use weight(1f), so the hint text and the grid each take whatever height is
        // left below the 80dp header.
        if (fxItems.isEmpty()) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f),
                contentAlignment = Alignment.Center
            ) {
                Text("暂无特效素材，请从素材商店下载", color = Color(0xFF666666), fontSize = 13.sp, textAlign = TextAlign.Center)
            }
        } else {
            LazyVerticalGrid(
                columns = GridCells.Fixed(4),
                modifier = Modifier.fillMaxWidth().weight(1f),
                // 列间距 26dp，行间距 16dp
                contentPadding = PaddingValues(start = 24.dp, top = 16.dp, end = 24.dp, bottom = 16.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalArrangement = Arrangement.spacedBy(26.dp),
            ) {
                // fxPath is the stable item key, so paths must be unique within fxItems, since
                // Compose rejects duplicate keys; a cell counts as selected only when its fxPath
                // equals selectedPath.
                items(fxItems, key = { it.fxPath }) { item ->
                    FxEffectCell(
                        item = item,
                        selected = item.fxPath == selectedPath,
                        onClick = { onFxSelect(item) }
                    )
                }
            }
        }
    }
}

@Composable
fun FxEffectCell(
    item: FxEffectItem,
    selected: Boolean,
    onClick: () -> Unit,
) {
    // 1:1 方格，圆角 8dp，无点击水波纹
    val cellSrc = remember { MutableInteractionSource() }
    // Children are drawn in order, with each later layer on top of the earlier ones: cover or
    // placeholder, download mask, selection frame, status icon, then the VIP badge.
    Box(
        modifier = Modifier
            .aspectRatio(1f)
            .clip(RoundedCornerShape(8.dp))
            .background(Color(0xFF3A3A3A))
            .clickable(interactionSource = cellSrc, indication = null) { onClick() },
        contentAlignment = Alignment.Center
    ) {
        // 封面：本地路径优先，其次网络地址，否则占位
        val model: Any? = when {
            // A local file wins over a URL even when both are set; Coil's AsyncImage accepts
            // either a File or a URL string as its model.
            item.localIconPath != null -> File(item.localIconPath)
            item.iconUrl != null       -> item.iconUrl
            else                       -> null
        }
        if (model != null) {
            // ContentScale.Fit keeps the whole cover visible inside the square, so a non-square
            // cover leaves bands of the cell's gray background.
            AsyncImage(
                model = model,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Fit
            )
        } else {
            // 无封面：纯色底 + 特效图标占位
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color(0xFF404040)),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    painter = painterResource(R.drawable.ic_edit_l1_effect),
                    contentDescription = null,
                    modifier = Modifier.size(24.dp),
                    tint = Color(0xFF666666)
                )
            }
        }
        // 下载中：覆盖 60% 不透明黑色遮罩 + 居中白色百分比文字
        if (item.isDownloading) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color(0x99000000)),
                contentAlignment = Alignment.Center
            ) {
                // Progress is read as a 0..1 fraction and cut down by toInt, so 0.456 shows 45%
                // and 0.999 shows 99%.
                Text(
                    text = "${(item.downloadProgress * 100).toInt()}%",
                    color = Color.White,
                    fontSize = 10.sp,
                )
            }
        }
        // 选中态：铺满的选中图 + 描边
        if (selected) {
            // FillBounds stretches the selection image over the whole square, and the border uses
            // the same 8dp corner radius as the cell clip so the outline follows the rounded edge.
            Image(
                painter = painterResource(R.drawable.ic_theme_choosen),
                contentDescription = null,
                modifier = Modifier
                    .fillMaxSize()
                    .border(2.dp, EffectSelectedColor, RoundedCornerShape(8.dp)),
                contentScale = ContentScale.FillBounds
            )
        }
        // 状态图标：右下角约 50%，下载中时不显示
        if (!item.isDownloading) {
            // One slot shows a different icon for selected and unselected cells; fillMaxSize(0.5f)
            // makes it half the cell's width and height, anchored to the bottom-right corner.
            Image(
                painter = painterResource(
                    if (selected) R.drawable.btn_material_download_success
                    else R.drawable.btn_material_normal
                ),
                contentDescription = null,
                modifier = Modifier
                    .fillMaxSize(0.5f)
                    .align(Alignment.BottomEnd),
                contentScale = ContentScale.Fit
            )
        }
        // VIP 标记：右上角，宽 22/78≈28.2%
        if (item.isPro) {
            // Only the width is set as a fraction of the cell; with Fit, the badge's height
            // follows from the image's own aspect.
            Image(
                painter = painterResource(R.drawable.ic_edit_viptips50),
                contentDescription = null,
                modifier = Modifier
                    .fillMaxWidth(0.2820513f)
                    .align(Alignment.TopEnd),
                contentScale = ContentScale.Fit
            )
        }
    }
}

@Preview(showBackground = true, widthDp = 360)
@Composable
private fun PreviewEffectPanelEmpty() {
    // Shows the empty branch: with no items only the hint text appears, so selectedPath has no
    // visible effect here.
    FilmixTheme {
        EffectPanel(
            fxItems = emptyList(),
            selectedPath = "",
            onFxSelect = {},
            onConfirm = {},
        )
    }
}

@Preview(showBackground = true, widthDp = 360)
@Composable
private fun PreviewEffectPanelWithItems() {
    // Eight sample items with paths /fx/1 to /fx/8; isSelected marks item 1, but cells take their
    // highlight from selectedPath, so the third cell is the one drawn as selected.
    val mockItems = (1..8).map { i ->
        FxEffectItem(
            title = "Effect $i",
            fxPath = "/fx/$i",
            isDownloaded = true,
            isSelected = i == 1,
        )
    }
    FilmixTheme {
        EffectPanel(
            fxItems = mockItems,
            selectedPath = "/fx/3",
            onFxSelect = {},
            onConfirm = {},
            modifier = Modifier.fillMaxSize(),
        )
    }
}

@Composable
fun EffectSubMenuPanel(
    onAddEffect: () -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // A bar with a fixed 92dp height; each child below sets its own placement through align,
    // offset or padding.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(EffectSubMenuHeight)
            .background(EffectSubMenuBgColor),
        contentAlignment = Alignment.TopStart
    ) {
        val subBackSrc = remember { MutableInteractionSource() }
        // offset moves the 38x58dp back button 20dp right of the left edge without changing
        // layout, and the same shift applies to both drawing and touch.
        Box(
            modifier = Modifier
                .align(Alignment.CenterStart)
                .offset(x = 20.dp, y = 0.dp)
                .size(38.dp, 58.dp)
                .clickable(interactionSource = subBackSrc, indication = null) { onBack() },
            contentAlignment = Alignment.Center
        ) {
            Icon(
                painter = painterResource(R.drawable.btn_materialedit_back),
                contentDescription = stringResource(R.string.back),
                modifier = Modifier.size(38.dp, 58.dp),
                tint = Color.Unspecified
            )
        }
        // The 58dp start padding equals the back button's 20dp offset plus its 38dp width, so the
        // add button is centered in the space to the right of the back button and never overlaps
        // it.
        Box(
            modifier = Modifier
                .fillMaxHeight()
                .fillMaxWidth()
                .padding(start = 58.dp),
            contentAlignment = Alignment.Center
        ) {
            val addSrc = remember { MutableInteractionSource() }
            // The whole 57dp-wide, full-height column is the tap target, not just the icon, and it
            // shows no ripple.
            Column(
                modifier = Modifier
                    .width(57.dp)
                    .fillMaxHeight()
                    .clickable(interactionSource = addSrc, indication = null) { onAddEffect() },
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Center,
            ) {
                Icon(
                    painter = painterResource(R.drawable.ic_overlay_effects),
                    contentDescription = "添加特效",
                    modifier = Modifier.size(EffectSubMenuIconSize),
                    tint = EffectSubMenuTextColor
                )
                Spacer(Modifier.height(3.dp))
                // Turning off includeFontPadding removes the extra space Android adds above and
                // below the text, so the icon, the 3dp gap and the label stay tightly stacked
                // inside the bar.
                Text(
                    text = "添加特效",
                    color = EffectSubMenuTextColor,
                    fontSize = 10.sp,
                    maxLines = 1,
                    style = TextStyle(platformStyle = PlatformTextStyle(includeFontPadding = false))
                )
            }
        }
    }
}
