/*
 * Builds a bottom sticker picker in Compose, made of a header with a confirm icon, a horizontally
 * scrolling tab bar and a body that shows a spinner, an empty hint or a sticker grid.
 * StickerPickerPanel collects the view model's flows and passes them down as plain values, while
 * taps travel back up through callbacks: tabs go to selectTab or to the photo picker activity, and
 * grid taps go to addRecentSticker and then onItemSelected. Animated PNG stickers are drawn by an
 * ImageView hosted through AndroidView, and every other sticker is drawn by Coil's AsyncImage. Tab
 * loading starts once, when the panel first enters composition.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.sticker

import android.app.Activity
import android.widget.ImageView
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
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
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.viewmodel.compose.viewModel
import coil3.compose.AsyncImage
import com.github.penfeizhou.animation.apng.APNGDrawable
import com.jalvomex.editor.slideshow.songs.record.album.R
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.FilmixTheme
import java.io.File

/**
 * Shared sizes and colors for the panel. The tab button width is reused for the square highlight
 * behind a selected tab and halved for its underline.
 */
private val StickerPanelBgColor = Color(0xFF1A1A1A)
private val StickerTabSelectedBgColor = Color(0xFF232323)
private val StickerTabBarHeight = 59.dp
private val StickerTabBtnWidth = 45.dp
private val StickerTabIconSize = 34.dp
private val StickerGridSpacing = 12.dp
private val StickerEmptyTextColor = Color(0xFF888888)

/**
 * Hosts an ImageView inside Compose so an APNGDrawable can animate. The factory builds the view
 * once, makes a drawable from whichever of the three source kinds it gets, starts it and returns
 * the view.
 */
@Composable
fun ApngImage(
    source: ApngSource,
    modifier: Modifier = Modifier,
    scaleType: ImageView.ScaleType = ImageView.ScaleType.FIT_CENTER
) {
    // The context is read from the composition because the update lambda, unlike the factory,
    // receives no context parameter.
    val context = LocalContext.current
    AndroidView(
        factory = { ctx ->
            val view = ImageView(ctx)
            view.scaleType = scaleType
            val drawable = when (source) {
                is ApngSource.Asset -> APNGDrawable.fromAsset(ctx, source.path)
                is ApngSource.File -> APNGDrawable.fromFile(source.path)
                is ApngSource.Res -> APNGDrawable.fromResource(ctx, source.resId)
            }
            view.setImageDrawable(drawable)
            drawable.start()
            view
        },
        modifier = modifier,
        // Reloads the animation so the view follows the current source
        update = { imageView ->
            val drawable = when (source) {
                is ApngSource.Asset -> APNGDrawable.fromAsset(context, source.path)
                is ApngSource.File -> APNGDrawable.fromFile(source.path)
                is ApngSource.Res -> APNGDrawable.fromResource(context, source.resId)
            }
            imageView.setImageDrawable(drawable)
            drawable.start()
        }
    )
}

/**
 * Root of the picker. It reads four flows, starts tab loading, registers the photo picker launcher
 * and lays out a header, the tab bar and a weighted body in one column.
 */
@Composable
fun StickerPickerPanel(
    stickerViewModel: StickerPickerViewModel = viewModel(),
    onItemSelected: (StickerPickerItem) -> Unit = {},
    onClose: () -> Unit = {},
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    // With collectAsState, each new value emitted by one of these flows recomposes the panel with
    // that value.
    val tabs by stickerViewModel.tabs.collectAsState()
    val selectedTabId by stickerViewModel.selectedTabId.collectAsState()
    val items by stickerViewModel.stickerItems.collectAsState()
    val isLoading by stickerViewModel.isLoading.collectAsState()

    // Because the key is Unit, loadTabs runs once each time the panel enters composition and not
    // again on recomposition.
    LaunchedEffect(Unit) {
        stickerViewModel.loadTabs(context)
    }

    // The launcher is registered during composition so its result callback survives recomposition.
    // A result only counts when the activity returns RESULT_OK.
    val photoPickerLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // If the result carries no intent, path is null and isGif becomes false, because the
            // comparison with true turns a null into false.
            val path = result.data?.getStringExtra("sticker_photo_result_path")
            val isGif = result.data?.getBooleanExtra("sticker_photo_is_gif", false) == true
            // A missing or blank path is dropped silently, so no recent entry is stored and no
            // callback fires.
            if (!path.isNullOrBlank()) {
                // -9 is the id of the photo picker tab
                val item = StickerPickerItem(
                    id = -9,
                    imagePath = path,
                    isGif = isGif,
                    isCustom = true
                )
                // The sticker is recorded as recent before it goes to the caller, which is the
                // same order the grid uses for its taps.
                stickerViewModel.addRecentSticker(context, item)
                onItemSelected(item)
            }
        }
    }

    // A tab id of -1 gets a six-column grid, and any other id, such as 0 or 5, gets four columns.
    val columns = if (selectedTabId != -1) 4 else 6

    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(StickerPanelBgColor)
    ) {
        // A header 44dp tall with the confirm icon at its end. Because indication is null, tapping
        // the icon calls onClose with no ripple.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(44.dp)
                .background(StickerPanelBgColor)
        ) {
            Image(
                painter = painterResource(R.drawable.ic_main_interface_ok),
                contentDescription = null,
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .padding(end = 12.dp)
                    .size(28.dp)
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                        onClick = onClose
                    ),
                contentScale = ContentScale.Fit
            )
        }
        // The tab bar only reports which tab was tapped, and this lambda decides whether the tap
        // selects a tab or launches the activity.
        StickerTabBar(
            tabs = tabs,
            selectedTabId = selectedTabId,
            onTabSelected = { tab ->
                // The photo picker tab opens the picker activity instead of a sticker list
                if (tab.id == -9) {
                    photoPickerLauncher.launch(StickerPhotoPickerActivity.createIntent(context))
                } else {
                    stickerViewModel.selectTab(context, tab.id)
                }
            }
        )

        // weight(1f) gives the body whatever height is left after the header, the tab bar and the
        // bottom spacer, which needs the parent to give the column a bounded height.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
        ) {
            // Loading takes priority, so the empty hint or the grid shows only once isLoading is
            // false.
            if (isLoading) {
                CircularProgressIndicator(
                    modifier = Modifier.align(Alignment.Center),
                    color = androidx.compose.ui.graphics.Color.White
                )
            } else if (items.isEmpty()) {
                StickerEmptyHint(selectedTabId, Modifier.align(Alignment.Center))
            } else {
                StickerGrid(
                    items = items,
                    columns = columns,
                    onItemSelected = { item ->
                        stickerViewModel.addRecentSticker(context, item)
                        onItemSelected(item)
                    }
                )
            }
        }

        // Reserves the navigation bar's height at the bottom so the last grid row is not drawn
        // under it.
        Spacer(modifier = Modifier.navigationBarsPadding())
    }
}

/**
 * A horizontally scrolling row of tab buttons that keeps the selected tab in view.
 */
@Composable
private fun StickerTabBar(
    tabs: List<StickerPickerTab>,
    selectedTabId: Int,
    onTabSelected: (StickerPickerTab) -> Unit
) {
    val listState = rememberLazyListState()
    // When selectedTabId changes, the row scrolls to that tab. If no tab has the id, indexOfFirst
    // returns -1 and the row does not scroll. A new tabs list on its own does not restart this
    // effect.
    LaunchedEffect(selectedTabId) {
        val index = tabs.indexOfFirst { it.id == selectedTabId }
        if (index >= 0) {
            listState.animateScrollToItem(index)
        }
    }
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(StickerTabBarHeight)
            .background(StickerPanelBgColor)
    ) {
        LazyRow(
            modifier = Modifier.fillMaxSize(),
            state = listState,
            contentPadding = PaddingValues(horizontal = 7.dp, vertical = 7.dp),
            horizontalArrangement = Arrangement.spacedBy(0.dp)
        ) {
            itemsIndexed(tabs) { _, tab ->
                StickerTabItem(
                    tab = tab,
                    selected = tab.id == selectedTabId,
                    onClick = { onTabSelected(tab) }
                )
            }
        }
    }
}

/**
 * Layers a highlight square, the animated tray icon and an underline in that order, so the icon is
 * drawn on top of the highlight.
 */
@Composable
private fun StickerTabItem(
    tab: StickerPickerTab,
    selected: Boolean,
    onClick: () -> Unit
) {
    val context = LocalContext.current
    Box(
        modifier = Modifier
            .width(StickerTabBtnWidth)
            .fillMaxHeight()
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = onClick
            )
    ) {
        if (selected) {
            Box(
                modifier = Modifier
                    .align(Alignment.Center)
                    .size(StickerTabBtnWidth)
                    .background(StickerTabSelectedBgColor)
            )
        }
        // A tab with no iconResId shows no icon but can still be tapped.
        tab.iconResId?.let { trayIcon ->
            ApngImage(
                source = ApngSource.Res(trayIcon),
                modifier = Modifier
                    .align(Alignment.Center)
                    .size(StickerTabIconSize),
                scaleType = ImageView.ScaleType.FIT_CENTER
            )
        }
        if (selected) {
            Image(
                painter = painterResource(R.drawable.ic_material_tab_chosen),
                contentDescription = null,
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .width(StickerTabBtnWidth / 2)
                    .height(3.5.dp),
                contentScale = ContentScale.FillBounds
            )
        }
    }
}

/**
 * Lays out stickers in a fixed number of columns, with 12dp of padding and 12dp gaps. Each cell is
 * made square by aspectRatio in StickerGridItem.
 */
@Composable
private fun StickerGrid(
    items: List<StickerPickerItem>,
    columns: Int,
    onItemSelected: (StickerPickerItem) -> Unit
) {
    LazyVerticalGrid(
        columns = GridCells.Fixed(columns),
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(StickerGridSpacing),
        verticalArrangement = Arrangement.spacedBy(StickerGridSpacing),
        horizontalArrangement = Arrangement.spacedBy(StickerGridSpacing)
    ) {
        itemsIndexed(items) { _, item ->
            StickerGridItem(
                item = item,
                onClick = { onItemSelected(item) }
            )
        }
    }
}

@Composable
private fun StickerGridItem(
    item: StickerPickerItem,
    onClick: () -> Unit
) {
    // Asset stickers other than GIFs go through APNGDrawable. Any other item, GIFs included, is
    // loaded by Coil, assets through their android_asset URI.
    val isApng = item.isAsset && !item.isGif
    Box(
        modifier = Modifier
            .aspectRatio(1f)
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = onClick
            ),
        contentAlignment = Alignment.Center
    ) {
        if (isApng) {
            // Keyed on the path and the asset flag, so the same source object is kept while the
            // item stays the same and a new one is built when either value changes.
            val source = remember(item.imagePath, item.isAsset) {
                if (item.isAsset) {
                    ApngSource.Asset(item.imagePath)
                } else {
                    ApngSource.File(item.imagePath)
                }
            }
            ApngImage(
                source = source,
                modifier = Modifier.fillMaxSize(),
                scaleType = ImageView.ScaleType.FIT_CENTER
            )
        } else {
            AsyncImage(
                model = if (item.isAsset) "file:///android_asset/${item.imagePath}" else File(item.imagePath),
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Fit
            )
        }
    }
}

@Composable
private fun StickerEmptyHint(
    tabId: Int,
    modifier: Modifier = Modifier
) {
    // Tab id 0 gets the no_sticker_record text, and every other id gets no_sticker.
    val text = when (tabId) {
        0 -> stringResource(R.string.no_sticker_record)
        -2 -> stringResource(R.string.no_sticker)
        else -> stringResource(R.string.no_sticker)
    }
    // Turning off includeFontPadding drops the platform's extra font padding, so the text centers
    // more tightly.
    Text(
        text = text,
        modifier = modifier.padding(horizontal = 24.dp),
        color = StickerEmptyTextColor,
        fontSize = 14.sp,
        textAlign = TextAlign.Center,
        style = TextStyle(platformStyle = PlatformTextStyle(includeFontPadding = false))
    )
}

/**
 * Renders the panel with its default arguments, so the view model comes from viewModel() and both
 * callbacks do nothing.
 */
@Preview(showBackground = true)
@Composable
fun PreviewStickerPickerPanel() {
    FilmixTheme {
        StickerPickerPanel()
    }
}

@Preview(showBackground = true)
@Composable
fun PreviewStickerPickerPanelEmpty() {
    // Builds the panel the same way as the preview above, inside the app theme.
    FilmixTheme {
        StickerPickerPanel()
    }
}
