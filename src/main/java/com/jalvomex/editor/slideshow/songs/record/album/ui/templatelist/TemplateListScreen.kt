/*
 * Shows the items of one material type as a two-column scrolling grid, over a square cover image
 * that moves up as the grid scrolls, with a back bar pinned on top. TemplateListScreen collects
 * list data, items, a loading flag and a more-data flag from TemplateListViewModel as Compose
 * state. It can seed the view model from initialData, and it asks for the next page when the end
 * of the grid comes near. The grid's first full-width cell is the large header title, and once
 * that scrolls away the nav bar shows the same name. MaterialCard draws each item with a gradient,
 * its name and at most one badge, chosen by MaterialBadge.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.templatelist

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import coil3.compose.AsyncImage
import com.jalvomex.editor.slideshow.songs.record.album.R
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.FilmixTheme

private val TemplateListBgColor = Color(0xFF000000)
private val TitleColor = Color(0xFFFFFFFF)
private val PlaceholderBgColor = Color(0xFF2C2C2E)
private val GradientStartColor = Color(0x00000000)
/**
 * Half-transparent black, so the bottom of each card darkens enough for its white title to read.
 */
private val GradientEndColor = Color(0x80000000)
private val CardCornerRadius = 15.dp
private val ListHorizontalPadding = 19.dp
private val ListItemSpacing = 12.dp
private val BadgeWidth = 23.dp
private val BadgeHeight = 13.dp
private val BadgeOffset = 6.dp
private val NavBarHeight = 56.dp
private val HeaderTitleFontSize = 35.sp
private val CardTitleFontSize = 19.sp
private val NavTitleFontSize = 17.sp
private val BackButtonSize = 44.dp
/**
 * Translucent white circle behind the back icon, so the button stays visible over both the cover
 * image and the black background.
 */
private val BackButtonBgColor = Color(0x33FFFFFF)
private val NavLeftPadding = 20.dp

/**
 * Taps on a card call onItemClick with that card's MaterialItem, and the back button calls onBack.
 */
@Composable
fun TemplateListScreen(
    viewModel: TemplateListViewModel = viewModel(),
    initialData: TemplateListData? = null,
    onBack: () -> Unit = {},
    onItemClick: (MaterialItem) -> Unit = {},
    onItemLongClick: (MaterialItem) -> Unit = {},
) {
    val listData by viewModel.templateListData.collectAsState()
    val items by viewModel.materialList.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()
    val hasMoreData by viewModel.hasMoreData.collectAsState()

    // Keyed on initialData, so the view model is seeded again only when a different value is
    // passed; a null value leaves whatever the view model already holds.
    LaunchedEffect(initialData) {
        initialData?.let { viewModel.initData(it) }
    }

    val gridState = rememberLazyGridState()
    // A screen 600dp or wider counts as a tablet, and MaterialCard then uses 21sp titles instead
    // of 19sp.
    val isPad = LocalConfiguration.current.screenWidthDp >= 600

    // Scroll offset (in px) past which the nav bar shows the sticky title
    val scrollY = ((100.dp - NavBarHeight).value + 44).toInt()
    val showStickyTitle by remember {
        derivedStateOf { gridState.firstVisibleItemIndex > 0 || (gridState.firstVisibleItemIndex == 0 && gridState.firstVisibleItemScrollOffset > scrollY) }
    }

    // While the header cell is first, the cover moves up by exactly the scrolled amount; after
    // that it is pushed 1000 px up, which takes it out of view.
    val parallaxOffset by remember {
        derivedStateOf { if (gridState.firstVisibleItemIndex == 0) -gridState.firstVisibleItemScrollOffset.toFloat() else -1000f }
    }

    // Grid index 0 is the header, so material item k sits at index k + 1. With 20 items the
    // threshold is 16, which the 16th card reaches. With an empty list the threshold is -4, so
    // even the header alone triggers a load.
    val shouldLoadMore by remember {
        derivedStateOf {
            val lastVisible = gridState.layoutInfo.visibleItemsInfo.lastOrNull()
            lastVisible != null && lastVisible.index >= items.size - 4
        }
    }
    // Runs again whenever shouldLoadMore, hasMoreData or isLoading changes. If the list end is
    // still visible after a page arrives, the next page is requested once loading finishes.
    LaunchedEffect(shouldLoadMore, hasMoreData, isLoading) {
        if (shouldLoadMore && hasMoreData && !isLoading) viewModel.loadNextPage()
    }

    // The cover is the first item's icon, so it changes when the first item changes. With no items
    // the URL falls back to empty, and all three cover layers are skipped.
    val coverUrl = items.firstOrNull()?.materialIconUrl ?: ""

    val density = LocalDensity.current
    val navigationBarBottom = with(density) { WindowInsets.navigationBars.getBottom(density).toDp() }

    Box(modifier = Modifier
        .fillMaxSize()
        .background(TemplateListBgColor)) {

        // Children of the Box are drawn in order: cover, gradients, grid, then nav bar. This keeps
        // the nav bar above the scrolling cards and the cover behind them.
        if (coverUrl.isNotEmpty()) {
            AsyncImage(
                model = coverUrl,
                contentDescription = null,
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(1f)
                    .graphicsLayer { translationY = parallaxOffset },
                contentScale = ContentScale.Crop,
            )
            // A fixed 105dp black-to-transparent band at the top that does not follow the
            // parallax, so the status and nav area stays dark over a bright cover.
            Box(Modifier
                .fillMaxWidth()
                .height(105.dp)
                .background(
                    Brush.verticalGradient(
                        listOf(
                            Color.Black,
                            Color.Transparent
                        )
                    )
                ))
            // A square the size of the cover that moves with it and fades to black, so the cover's
            // lower edge blends into the black background.
            Box(Modifier
                .fillMaxWidth()
                .aspectRatio(1f)
                .graphicsLayer { translationY = parallaxOffset }
                .background(
                    Brush.verticalGradient(
                        listOf(
                            Color.Transparent,
                            Color.Black
                        )
                    )
                ))
        }

        // The top padding of 56 + 56 = 112dp starts the header below the nav bar. The bottom
        // padding adds the system navigation bar inset, so the last row can scroll clear of it.
        LazyVerticalGrid(
            columns = GridCells.Fixed(2),
            modifier = Modifier.fillMaxSize(),
            state = gridState,
            contentPadding = PaddingValues(
                start = ListHorizontalPadding,
                end = ListHorizontalPadding,
                top = NavBarHeight + 56.dp,
                bottom = 32.dp + navigationBarBottom),
            verticalArrangement = Arrangement.spacedBy(ListItemSpacing),
            horizontalArrangement = Arrangement.spacedBy(ListItemSpacing),
        ) {
            item(span = { GridItemSpan(2) }) { TemplateListHeader(listData.materialType.name) }
            // Keys must be unique in a lazy grid, so two items with the same materialId make
            // Compose throw. Keys also let cards keep their state when pages are appended.
            items(
                items = items,
                key = { it.materialId },
            ) { item ->
                MaterialCard(item, isPad, onClick = { onItemClick(item) })
            }
            // The spinner is an extra full-width cell after the items, shown only while a page is
            // loading. It also counts as the last visible index in shouldLoadMore.
            if (isLoading) item(span = { GridItemSpan(2) }) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(16.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    CircularProgressIndicator(color = TitleColor)
                }
            }
        }

        TemplateListNavBar(
            title = if (showStickyTitle) listData.materialType.name else "",
            onBack = onBack,
            modifier = Modifier.align(Alignment.TopCenter),
        )
    }
}

@Composable
private fun TemplateListNavBar(
    title: String,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // statusBarsPadding comes before height, so the bar is the status bar inset plus 56dp tall,
    // and its content sits below the system icons.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .statusBarsPadding()
            .height(56.dp)
    ) {
        // The 44dp circle is pinned 20dp from the left and 6dp from the bottom of the 56dp area,
        // which leaves 6dp above it as well and centres it vertically.
        Box(
            modifier = Modifier
                .align(Alignment.BottomStart)
                .padding(start = 20.dp, bottom = 6.dp)
                .size(44.dp)
                .clip(CircleShape)
                .background(BackButtonBgColor)
                .clickable(onClick = onBack),
            contentAlignment = Alignment.Center,
        ) {
            // Color.Unspecified draws the drawable with its own colors instead of tinting it with
            // the content color.
            Icon(painterResource(R.drawable.btn_nav_back), "返回", modifier = Modifier.size(24.dp), tint = Color.Unspecified)
        }
        // An empty title draws no Text, which is how TemplateListScreen hides the sticky title
        // before the header scrolls away.
        if (title.isNotEmpty()) {
            Text(
                title,
                modifier = Modifier
                    .align(Alignment.Center)
                    .padding(horizontal = 56.dp),
                color = TitleColor,
                fontSize = NavTitleFontSize,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                softWrap = false,
                maxLines = 1,
            )
        }
    }
}

@Composable
private fun TemplateListHeader(title: String, modifier: Modifier = Modifier) {
    Text(
        title,
        modifier = modifier
            .fillMaxWidth()
            .padding(vertical = 19.dp, horizontal = 0.dp),
        color = TitleColor,
        fontSize = 35.sp,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Start,
        overflow = TextOverflow.Ellipsis,
        softWrap = false,
        maxLines = 2,
    )
}

@Composable
private fun MaterialCard(
    item: MaterialItem,
    isPad: Boolean = false,
    onClick: () -> Unit = {},
    modifier: Modifier = Modifier,
) {
    // A 2-column grid on a wide screen gives wider cards, so the larger font keeps names in
    // proportion.
    val adaptiveTitleSize = if (isPad) 21.sp else CardTitleFontSize
    Box(
        modifier = modifier
            .fillMaxWidth()
            .aspectRatio(0.75f)
            .clip(RoundedCornerShape(CardCornerRadius))
            .background(PlaceholderBgColor)
            .clickable(onClick = onClick),
    ) {
        AsyncImage(
            model = item.materialIconUrl,
            contentDescription = item.materialName,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop,
        )
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxSize(fraction = 0.4f)
                .align(Alignment.BottomCenter)
                .background(
                    Brush.verticalGradient(
                        colors = listOf(GradientStartColor, GradientEndColor)
                    )
                )
        )
        Text(
            item.materialName,
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(horizontal = 8.dp, vertical = 17.dp),
            color = TitleColor,
            fontSize = adaptiveTitleSize,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            softWrap = false,
            maxLines = 2,
        )
        MaterialBadge(
            isNew = item.isNew,
            isPro = item.isPro,
            isHot = item.isHot,
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(top = 6.dp, end = 6.dp),
        )
    }
}

@Composable
private fun MaterialBadge(isNew: Boolean, isPro: Boolean, isHot: Boolean, modifier: Modifier = Modifier) {
    // Only one badge is shown, by priority: new, then pro, then hot. An item flagged both pro and
    // hot shows the pro icon, and one with no flags shows nothing.
    val icon = when {
        isNew -> R.drawable.ic_material_new
        isPro -> R.drawable.ic_material_pro
        isHot -> R.drawable.ic_material_hot
        else -> null
    }
    if (icon != null) {
        Icon(
            painterResource(icon),
            contentDescription = null,
            modifier = modifier.size(23.dp, 13.dp),
            tint = Color.Unspecified,
        )
    }
}

@Composable
fun PreviewTemplateListScreen() {
    // The mock data goes in through initialData, so the preview runs the same initData path as a
    // real caller and uses a default view model.
    val mockData = TemplateListData(
        MaterialType(1, "Trending AI Templates"),
        "",
        listOf(
            MaterialItem(1, "Cosmic Journey", "", isNew = true),
            MaterialItem(2, "Urban Vibes", "", isPro = true),
            MaterialItem(3, "Nature's Beauty", "", isHot = true),
            MaterialItem(4, "Retro Style", "")
        )
    )
    FilmixTheme { TemplateListScreen(initialData = mockData) }
}

@Composable
fun PreviewMaterialCard() {
    // One new-flagged item, so the card shows the new badge at its top-right corner.
    FilmixTheme { MaterialCard(item = MaterialItem(1, "Cosmic Journey", "", isNew = true)) }
}
