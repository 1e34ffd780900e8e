/*
 * Renders a bottom panel for choosing a text animation effect: an optional four-column grid of
 * effect cells sits above a toolbar with back and shop buttons and a horizontally scrolling row of
 * category tabs. The panel holds no selection state of its own. The caller supplies the item list
 * and the selected category and item indices, and each tap is only reported upward through
 * onCategoryClick, onItemClick, onShopClick or onBackClick. Highlights therefore move only after
 * the caller recomposes with new indices. TextEffectPanel builds an EffectItemCell per item plus
 * EffectToolbar, which builds an EffectCategoryTab per category.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.edittext

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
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
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import com.jalvomex.editor.slideshow.songs.record.album.R
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.FilmixTheme

/**
 * The panel, toolbar row and separators share these colours; the selected blue also fills the
 * download progress ring.
 */
private val PanelBgColor = Color(0xFF161719)
private val SeparatorColor = Color(0xFF292D35) // 分割线
private val CategorySelectedColor = Color(0xFF1092E4) // 选中分类高亮
private val CategoryNormalColor = Color(0xFFD5D5D5)
private val EffectSelectedBorder = Color(0xFF1092E4) // 选中 item 边框

/**
 * 文字动画特效面板
 *
 * 布局：顶部为效果网格，底部为分类 Tab 工具栏。
 *
 * @param visible 面板是否可见
 * @param categories 分类列表
 * @param items 当前选中分类下的效果项列表
 * @param selectedCategoryIndex 当前选中的分类索引
 * @param selectedItemIndex 当前选中的效果项索引
 */
@Composable
fun TextEffectPanel(
    visible: Boolean,
    categories: List<TextEffectCategory> = emptyList(),
    items: List<TextEffectItem> = emptyList(),
    selectedCategoryIndex: Int = 0,
    selectedItemIndex: Int = -1,
    onCategoryClick: (Int, TextEffectCategory) -> Unit = { _, _ -> },
    onItemClick: (TextEffectItem) -> Unit = {},
    onDismiss: () -> Unit = {},
    onItemDownload: (TextEffectItem) -> Unit = {},
    onShopClick: () -> Unit = {},
    onBackClick: () -> Unit = {}
) {
    // Enter and exit slide by the panel's own full height, so it rises from and drops back to
    // below its bottom edge while fading. Once the exit animation ends, the content leaves
    // composition.
    AnimatedVisibility(
        visible = visible,
        enter = slideInVertically(initialOffsetY = { it }) + fadeIn(),
        exit = slideOutVertically(targetOffsetY = { it }) + fadeOut()
    ) {
        // Children stack top to bottom, so the toolbar always sits at the bottom and the grid,
        // when present, pushes it no higher than the grid's capped height.
        Column(modifier = Modifier.fillMaxWidth().background(PanelBgColor)) {
            // ═══════════ 效果网格区域 ═══════════
            if (selectedCategoryIndex > 0 && items.isNotEmpty()) {
                // The grid only appears for a category index above 0 with a non-empty item list,
                // so index 0 (or the preview's empty items) shows just the toolbar. Padding comes
                // after heightIn, so the 280dp cap includes the 14dp vertical padding. At 58dp
                // cells with 17dp gaps, four rows need 283dp against 266dp available, so a fourth
                // row starts scrolling.
                LazyVerticalGrid(
                    columns = GridCells.Fixed(4),
                    modifier = Modifier.fillMaxWidth().wrapContentHeight().heightIn(max = 280.dp)
                        .padding(horizontal = 8.dp, vertical = 7.dp),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalArrangement = Arrangement.spacedBy(17.dp),
                    userScrollEnabled = true
                ) {
                    // item.id is the lazy key and must be unique within items, because duplicate
                    // keys make the lazy grid fail. Selection compares positions, not ids: the
                    // default -1 matches no cell, and an index past the end highlights nothing.
                    itemsIndexed(items = items, key = { _, item -> item.id }) { index, item ->
                        EffectItemCell(
                            item = item,
                            isSelected = selectedItemIndex == index,
                            modifier = Modifier,
                            onClick = { onItemClick(item) }
                        )
                    }
                }
                // 紧贴 Tab 的分割线
                Box(modifier = Modifier.fillMaxWidth().height(1.dp).background(SeparatorColor))
            }

            // ═══════════ 分类 Tab 工具栏：返回 + 商店 + 分割线 + Tab 列表 ═══════════
            EffectToolbar(
                categories = categories,
                selectedCategoryIndex = selectedCategoryIndex,
                onCategoryClick = onCategoryClick,
                onShopClick = onShopClick,
                onBackClick = onBackClick
            )
        }
    }
}

/**
 * 单个效果项单元
 */
@Composable
fun EffectItemCell(item: TextEffectItem, isSelected: Boolean, modifier: Modifier = Modifier, onClick: () -> Unit) {
    // clip comes first so the background and image corners are rounded. border is placed before
    // background, so it draws after all inner content, including the status overlay, and stays
    // visible on top. The remembered interaction source with null indication removes the ripple.
    Box(
        modifier =
            modifier
                .size(58.dp)
                .clip(RoundedCornerShape(4.dp))
                .then(
                    if (isSelected) Modifier.border(2.dp, EffectSelectedBorder, RoundedCornerShape(4.dp))
                    else Modifier
                )
                .background(Color(0xFF252525))
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = onClick
                ),
        contentAlignment = Alignment.Center
    ) {
        // 效果预览 — 本地 drawable 或 URL，均无时显示标题
        if (item.iconResId != null) {
            // A local drawable takes precedence. iconUrl is only consulted when iconResId is null,
            // and the title fallback only when both are null.
            Image(
                painter = painterResource(id = item.iconResId),
                contentDescription = item.title,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
        } else if (item.iconUrl != null) {
            // Coil loads the URL asynchronously; the dark cell background shows until the image
            // arrives.
            AsyncImage(
                model = item.iconUrl,
                contentDescription = item.title,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
        } else {
            // take(4) keeps at most four characters, so a title such as "移动" shows whole, while
            // longer titles are cut without an ellipsis. Disabling font padding keeps the short
            // label vertically centred in the 58dp cell.
            Text(
                text = item.title.take(4),
                color = CategoryNormalColor,
                fontSize = 10.sp,
                textAlign = TextAlign.Center,
                style = TextStyle(platformStyle = PlatformTextStyle(includeFontPadding = false))
            )
        }

        // 状态层：未下载遮罩 + 下载图标；下载中环形进度
        when (item.status) {
            // The overlay is a later child of the Box, so its 50% black layer draws over whichever
            // preview was chosen above.
            DownloadStatus.NEED_DOWNLOAD -> {
                Box(
                    modifier = Modifier.fillMaxSize().background(Color(0x80000000)),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(
                        painter = painterResource(id = R.drawable.ic_shop_theme_fx_unselect),
                        contentDescription = "下载",
                        modifier = Modifier.size(24.dp),
                        tint = Color.White
                    )
                }
            }
            // The same translucent layer dims the preview while a download is in progress.
            // Statuses other than these two add no overlay at all.
            DownloadStatus.DOWNLOADING -> {
                Box(
                    modifier = Modifier.fillMaxSize().background(Color(0x80000000)),
                    contentAlignment = Alignment.Center
                ) {
                    // progress is passed as a lambda, so changes to item.progress are read when
                    // the ring draws. Material3 treats the value as a 0 to 1 fraction, so 0.5f
                    // fills half the ring.
                    CircularProgressIndicator(
                        progress = { item.progress },
                        modifier = Modifier.size(28.dp),
                        color = CategorySelectedColor,
                        strokeWidth = 2.dp
                    )
                }
            }
            else -> {}
        }
    }
}

/**
 * 分类工具栏 — 返回按钮 + 商店 + 分割线 + 可滚动分类 Tab
 *
 * 布局: @drawable/ic_tab_back(居左) → gap → ic_shop_theme_fx_unselect(商店) → gap →
 * 1×19dp 分割线 → LazyRow[tab slots...]
 */
@Composable
private fun EffectToolbar(
    categories: List<TextEffectCategory>,
    selectedCategoryIndex: Int,
    onCategoryClick: (Int, TextEffectCategory) -> Unit,
    onShopClick: () -> Unit,
    onBackClick: () -> Unit
) {
    // Within the 67dp row, the back button, two 18dp gaps, the shop button and the 1dp separator
    // take fixed widths. The tab row gets whatever width remains through weight(1f).
    Row(
        modifier = Modifier.fillMaxWidth().height(67.dp).background(PanelBgColor).padding(start = 4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // ── 返回按钮 (@drawable/ic_tab_back, 35dp, 居左) ──
        Box(
            modifier =
                Modifier.size(width = 35.dp, height = 64.dp)
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                        onClick = onBackClick
                    ),
            contentAlignment = Alignment.Center
        ) {
            // Color.Unspecified leaves the drawable's own colours untinted, unlike the
            // white-tinted download icon in the cells.
            Icon(
                painter = painterResource(id = R.drawable.ic_tab_back),
                contentDescription = "返回",
                modifier = Modifier.size(35.dp),
                tint = Color.Unspecified
            )
        }

        // The 18dp gaps here, and the tab row's 18dp content padding, set the spacing described in
        // the toolbar's layout comment.
        Spacer(modifier = Modifier.width(18.dp))

        // ── 商店按钮 (ic_shop_theme_fx_unselect, 38dp) ──
        Box(
            modifier =
                Modifier.size(38.dp)
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                        onClick = onShopClick
                    ),
            contentAlignment = Alignment.Center
        ) {
            Icon(
                painter = painterResource(id = R.drawable.ic_shop_theme_fx_unselect),
                contentDescription = "商店",
                modifier = Modifier.size(38.dp),
                tint = Color.Unspecified
            )
        }

        Spacer(modifier = Modifier.width(18.dp))

        // ── 分割线 (1dp×19dp, #292D35) ──
        Box(modifier = Modifier.size(width = 1.dp, height = 19.dp).background(SeparatorColor))

        // ── 分类标签 LazyRow ──
        LazyRow(
            modifier = Modifier.weight(1f),
            contentPadding = PaddingValues(horizontal = 18.dp)
        ) {
            // Tabs carry no explicit key, so they are identified by position. The index sent to
            // onCategoryClick is the list position, which is the same value the caller must pass
            // back as selectedCategoryIndex.
            itemsIndexed(categories) { index, category ->
                EffectCategoryTab(
                    category = category,
                    isSelected = selectedCategoryIndex == index,
                    onClick = { onCategoryClick(index, category) }
                )
            }
        }
    }
}

/**
 * 分类标签（轻量紧凑文本标签）
 */
@Composable
private fun EffectCategoryTab(category: TextEffectCategory, isSelected: Boolean, onClick: () -> Unit) {
    // Each tap target is 40dp high and as wide as its text plus 4dp on each side. Without a
    // ripple, the only feedback is the colour change once the caller passes the new index.
    Box(
        modifier =
            Modifier.height(40.dp)
                .padding(horizontal = 4.dp)
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = onClick
                ),
        contentAlignment = Alignment.Center
    ) {
        // Colour is the only difference between selected and unselected tabs, so size and layout
        // stay the same when the selection moves.
        Text(
            text = category.name,
            color = if (isSelected) CategorySelectedColor else CategoryNormalColor,
            fontSize = 14.sp,
            style = TextStyle(platformStyle = PlatformTextStyle(includeFontPadding = false))
        )
    }
}

/**
 * The preview passes no items and keeps selectedCategoryIndex at 0, so it shows only the toolbar,
 * with the first tab highlighted.
 */
@Preview(showSystemUi = true)
@Composable
fun PreviewTextEffectPanel() {
    FilmixTheme {
        TextEffectPanel(
            visible = true,
            categories = listOf(
                TextEffectCategory(0, "无效果"),
                TextEffectCategory(1, "移动"),
            ),
        )
    }
}
