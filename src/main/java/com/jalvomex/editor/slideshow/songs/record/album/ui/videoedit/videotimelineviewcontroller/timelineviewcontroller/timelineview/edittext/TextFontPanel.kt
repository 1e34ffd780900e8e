/*
 * Builds a bottom panel for picking a text font, shown as one horizontal row of square cells.
 * TextFontPanel puts a store entry and a built-in Acme-Regular entry in front of the caller's
 * items. It keeps the selected position in that combined list, highlights the matching cell, and
 * reports taps through callbacks. FontStoreButton draws the store entry and FontItemCell draws
 * every font entry. The shared colour constants keep the selection border and the selected text in
 * the same blue.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.edittext

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.jalvomex.editor.slideshow.songs.record.album.R
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.FilmixTheme

// ─────────────────────────────────────────────────────────────────────────────
// 颜色常量
// ─────────────────────────────────────────────────────────────────────────────

private val PanelBgColor            = Color(0xFF161719)   // 字体面板背景色

/**
 * Used for the 2dp border of the selected cell and matches FontNameSelectedColor, so the border
 * and the selected label share one hue.
 */
private val SelectedBorderColor     = Color(0xFF1092E4)   // 选中 item 描边色
/**
 * Label colour for cells that are not selected, used both for the "Aa" text and for truncated font
 * names.
 */
private val FontNameColor           = Color(0xFFD5D5D5)   // 字体名称普通色
private val FontNameSelectedColor   = Color(0xFF1092E4)   // 字体名称选中色

// ─────────────────────────────────────────────────────────────────────────────
// TextFontPanel
// ─────────────────────────────────────────────────────────────────────────────

/**
 * TextFontPanel
 *
 * 底部字体选择面板。
 * 布局顺序：商店按钮 → 默认字体（Acme-Regular）→ items
 *
 * 高度：83dp
 *
 * item cell 尺寸：58dp
 * item 间距：8dp
 * 字体名称字体大小：10sp
 * 字体名称颜色：#D5D5D5（普通）/ #1092E4（选中）
 * 选中描边：2dp，颜色 #1092E4
 *
 * @param visible       是否显示面板（动画控制）
 * @param items         字体列表，默认使用 LocalFontItems
 * @param fontName      当前选中字体名称，用于初始化选中态
 * @param onFontSelected 选中字体回调
 * @param onStoreBtnClick 字体商店按钮点击回调
 */
@Composable
fun TextFontPanel(
    visible: Boolean,

    items: List<TextFontItem> = LocalFontItems,

    // 当前选中字体名称，用于初始化选中态
    fontName: String? = null,
    onFontSelected: (TextFontItem) -> Unit,
    onStoreBtnClick: () -> Unit,
) {
    // ── 包含商店按钮在内的完整列表（商店按钮固定在首位）──
    val allItems =
        // 商店按钮作为特殊 item，单独渲染为 FontStoreButton
        listOf(
            TextFontItem(-1,
                "",
                isStore  = true),
            TextFontItem(0,
                "Acme-Regular",
                R.drawable.bg_font_0,
                isDefault = true)
        ) + items

    // 当前选中 item 的下标，未匹配到字体时默认选中下标 1（默认字体）
    val initSelectedIndex =
        if (fontName != null) {
            // This is a prefix match, so fontName "Acme" matches "Acme-Regular" at index 1. When
            // several names share the prefix, the earliest one wins, and the built-in default
            // comes before any caller item. The store entry is skipped so index 0 is never chosen.
            val idx = allItems.indexOfFirst { !it.isStore && it.fontName.startsWith(fontName) }
            // A name with no match falls back to index 1, the built-in default, so a cell is
            // always highlighted.
            if (idx >= 0) idx else 1
        } else {
            // With no name given, the default font at index 1 starts selected.
            1
        }
    // The state is keyed on fontName, so a new name passed by the caller resets the highlight.
    // Between such changes, taps keep their own index. The index points into allItems, so it
    // includes the two leading entries.
    var selectedIndex by remember(fontName) { mutableIntStateOf(initSelectedIndex) }

    // Each slide's offset lambda returns the full height, so the panel enters from just below its
    // own bottom edge and leaves the same way.
    AnimatedVisibility(
        visible  = visible,
        enter    = slideInVertically { it },   // 从底部滑入
        exit     = slideOutVertically { it },  // 向底部滑出
    ) {
        // The fixed 83dp height holds one row of 58dp cells plus the row's vertical padding.
        Box(
            modifier         = Modifier
                .fillMaxWidth()
                .height(83.dp)
                .background(PanelBgColor),
            contentAlignment = Alignment.TopStart
        ) {
            // The row has its own remembered scroll state, so the scroll position is kept across
            // recompositions while the panel stays shown.
            LazyRow(
                state          = rememberLazyListState(),
                contentPadding = PaddingValues(horizontal = 18.dp, vertical = 13.dp),
            ) {
                // Every entry gets 8dp of end padding, which spaces the cells apart. Only font
                // cells receive selected and an onClick that updates selectedIndex, so the store
                // entry can never appear selected.
                itemsIndexed(allItems) { index, item ->
                    if (item.isStore) {
                        // ── 商店按钮 ──
                        FontStoreButton(
                            modifier = Modifier.padding(end = 8.dp),
                            onClick  = onStoreBtnClick
                        )
                    } else {
                        // ── 普通字体 item ──
                        // 其中有图片的字体只显示缩略图，无图片的字体显示字体名称文字
                        FontItemCell(
                            item       = item,
                            selected   = selectedIndex == index,
                            modifier   = Modifier.padding(end = 8.dp),
                            onClick    = {
                                selectedIndex = index
                                onFontSelected(item)
                            }
                        )
                    }
                }
            }
        }
    }
}

// ─────────────────────────────────────────────────────────────────────────────
// 字体商店按钮
// ─────────────────────────────────────────────────────────────────────────────

/**
 * 字体商店按钮
 *
 * 尺寸 58dp
 */
@Composable
fun FontStoreButton(
    modifier: Modifier = Modifier,
    onClick: () -> Unit) {
    // The remembered source, together with indication = null, makes taps run without a ripple or
    // pressed highlight.
    val interactionSource = remember { MutableInteractionSource() }
    Box(
        modifier         = modifier
            .size(58.dp)
            .clip(RoundedCornerShape(4.dp))
            .clickable(
                interactionSource = interactionSource,
                indication        = null,
                onClick           = onClick
            ),
        contentAlignment = Alignment.Center
    ) {
        // Color.Unspecified leaves the drawable in its own colours instead of tinting it with the
        // theme's content colour.
        Icon(
            painter            = painterResource(R.drawable.ic_shop_theme_fx_unselect),
            contentDescription = "更多字体",
            modifier           = Modifier.size(40.dp),
            tint               = Color.Unspecified
        )
    }
}

// ─────────────────────────────────────────────────────────────────────────────
// 字体 item cell
// ─────────────────────────────────────────────────────────────────────────────

/**
 * 字体 item cell
 *
 * - cell 尺寸：58dp × 58dp
 * - 选中 2dp 描边，颜色 #1092E4，圆角 4dp
 * - 有图片（fontImageRes != null）：仅显示缩略图
 * - 默认字体：显示 "Aa"
 * - 其余：显示字体名称文字，普通色 #D5D5D5，选中色 #1092E4
 *
 * @param item     字体数据
 * @param selected 是否选中
 * @param onClick  点击回调
 */
@Composable
fun FontItemCell(
    item: TextFontItem,
    selected: Boolean,
    modifier: Modifier = Modifier,
    onClick: () -> Unit) {

    // Unselected cells get the plain Modifier, so they have no outline at all.
    val borderModifier = if (selected) {
        Modifier.border(2.dp, SelectedBorderColor, RoundedCornerShape(4.dp))
    } else {
        Modifier
    }

    // Clipping comes first so the border and the fill follow the 4dp corners. The border sits
    // before the background in the chain, so the border is painted over the fill rather than
    // hidden by it.
    val cellModifier = modifier
        .size(58.dp)
        .clip(RoundedCornerShape(4.dp))
        .then(borderModifier)
        .background(Color(0xFF252525))   // 统一背景色

    // As in FontStoreButton, this source with a null indication gives taps no visual feedback, so
    // the border and text colour are the only sign of selection.
    val interactionSource = remember { MutableInteractionSource() }

    Box(
        modifier         = cellModifier.clickable(
            interactionSource = interactionSource,
            indication        = null,
            onClick           = onClick
        ),
        contentAlignment = Alignment.Center
    ) {
        // An image wins over the isDefault flag, so a default entry that carries an image shows
        // its thumbnail. The "Aa" text appears only for a default entry without one.
        if (item.fontImageRes != null) {
            // ── 有图片：仅显示缩略图 ──
            Image(
                painter            = painterResource(item.fontImageRes),
                contentDescription = item.fontName,
                modifier           = Modifier.fillMaxSize(),
                contentScale       = ContentScale.Fit
            )
        } else if (item.isDefault) {
            // ── 默认字体：显示 "Aa" 文字 ──
            Text(
                text      = "Aa",
                color     = if (selected) FontNameSelectedColor else FontNameColor,
                fontSize  = 16.sp,
                textAlign = TextAlign.Center,
                style     = TextStyle(platformStyle = PlatformTextStyle(includeFontPadding = false))
            )
        } else {
            // ── 无图片：显示字体名称 ──
            // 普通色 #D5D5D5，选中色 #1092E4，字体大小 10sp
            Text(
                text      = item.fontName.take(8),   // 截断避免溢出
                modifier  = Modifier.padding(2.dp),
                color     = if (selected) FontNameSelectedColor else FontNameColor,
                fontSize  = 10.sp,
                textAlign = TextAlign.Center,
                style     = TextStyle(platformStyle = PlatformTextStyle(includeFontPadding = false))
            )
        }
    }
}

// ─────────────────────────────────────────────────────────────────────────────
// 预览
// ─────────────────────────────────────────────────────────────────────────────

@Preview(
    name                 = "TextFontPanel",
    showBackground       = true,
    backgroundColor      = 0xFF1A1A1A
)
/**
 * The preview passes no items, so it shows the store button, the Acme-Regular entry and whatever
 * LocalFontItems holds.
 */
@Composable
fun PreviewTextFontPanel() {
    // Without items, the preview renders the default LocalFontItems behind the store button and
    // Acme-Regular.
    FilmixTheme {
        // Passing fontName = null makes index 1 start highlighted. The empty callbacks let taps
        // move the highlight without doing anything else.
        TextFontPanel(
            visible = true,
            fontName = null,
            onFontSelected = {
            },
            onStoreBtnClick = {
            }
        )
    }
}
