/*
 * Draws the transition picker shown with the video timeline: an apply-range bar, a row of category
 * labels and a scrolling row of transition thumbnails with download badges. TransitionPanel reads
 * two flows from TransitionPanelViewModel, uiState and downloadStates, and recomposes from them.
 * Taps on the range buttons, categories and thumbnails go back to the view model (setApplyToAll,
 * selectCategory, onItemClick) instead of changing local state. Chosen transitions reach the
 * caller through onTransitionApplied, with the path and the apply-to-all flag.
 * TransitionDetailItem draws each thumbnail, choosing its image source and badge from the item and
 * its download state.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import coil3.compose.AsyncImage
import com.jalvomex.editor.slideshow.songs.record.album.R
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.FilmixTheme
import androidx.compose.runtime.LaunchedEffect
import java.io.File

/**
 * Builds a bare LazyRow of thumbnails and resolves each item's download state before drawing it.
 * Items are keyed by materialPath, or by "null_" plus the id when there is no path.
 */
@Composable
private fun TransitionDetailRow(
    items: List<TransitionPanelItem>,
    downloadStates: Map<Int, TransitionItemDownloadState>,
    onItemClick: (TransitionPanelItem) -> Unit,
    modifier: Modifier = Modifier
) {
    LazyRow(
        modifier = modifier
    ) {
        itemsIndexed(
            items = items,
            key = { _, item ->
                item.materialPath ?: "null_${item.id}"
            }
        ) { _, item ->
            val downloadState = if (item.isNone) {
                TransitionItemDownloadState.Downloaded
            } else {
                // Prefer explicitly tracked download state; fall back to checking
                // whether the item has a local materialPath (i.e. already cached).
                downloadStates[item.id]
                    ?: if (item.materialPath != null) TransitionItemDownloadState.Downloaded
                       else TransitionItemDownloadState.None
            }
            // The click lambda is remembered per onItemClick and item, so the same instance is
            // reused until either of them changes.
            TransitionDetailItem(
                item,
                downloadState,
                remember(onItemClick, item) { { onItemClick(item) } }
            )
        }
    }
}

/**
 * Dark background behind the whole panel.
 */
private val TransitionPanelBg = Color(0xFF282727)

/**
 * This blue also colours the loading spinner in the thumbnail row.
 */
private val TransitionSelectedBorderColor = Color(0xFF1092E4)
private val TransitionSelectedLabelColor = Color(0xFF1092E4)
/**
 * White at 30 percent alpha, used for unselected labels and the "apply to" caption.
 */
private val TransitionUnselectedLabelColor = Color.White.copy(0.3f)
private val TransitionThumbBg = Color(0xFF1E1E1E)
/**
 * Light grey at 10 percent alpha, drawn behind whichever range button is selected.
 */
private val ApplyButtonSelectedBg = Color(0xFFD8D8D8).copy(0.1f)

/**
 * currentTransitionPath is the transition already on the edited clip. It seeds the first load and
 * is sent to the view model again each time it changes.
 */
@Composable
fun TransitionPanel(
    viewModel: TransitionPanelViewModel = viewModel(),
    currentTransitionPath: String? = null,
    index: Int = 0,
    onTransitionApplied: (String?, Boolean) -> Unit = { _, _ -> },
    onDismiss: () -> Unit = {},
    onClose: () -> Unit = {},
    onReset: () -> Unit = {},
) {
    // Both flows are read through delegated State, so the lambdas below see the value current when
    // they run, not when they were built.
    val state by viewModel.uiState.collectAsState()
    val downloadStates by viewModel.downloadStates.collectAsState()

    // Keyed on Unit, so loadData runs once, when the panel enters composition, with the path it
    // had then; later path changes do not reload.
    LaunchedEffect(Unit) {
        viewModel.loadData(currentTransitionPath)
    }

    // Runs on first composition too, then again each time the caller passes a different path.
    LaunchedEffect(currentTransitionPath) {
        viewModel.setCurrentTransitionPath(currentTransitionPath)
    }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(TransitionPanelBg),
    ) {
        TransitionApplyBar(
            applyToAll = state.applyToAll,
            onApplyToAll = {
                viewModel.setApplyToAll(it)
                // Switching to "all clips" re-applies the current transition, unless there is none
                if (it) {
                    // Example: with current path "x" set, tapping All clips calls
                    // onTransitionApplied("x", true). With null, "" or "none" nothing is reported
                    // and only the flag changes. Tapping All clips while it is already selected
                    // reports the same path again.
                    state.currentTransitionPath?.let { path ->
                        if (path.isNotEmpty() && path != "none") {
                            onTransitionApplied(path, true)
                        }
                    }
                }
            },
            onClose = onClose,
        )

        // The categories: downloaded, featured and the server's types.
        LazyRow(Modifier.fillMaxWidth().height(40.dp), verticalAlignment = Alignment.CenterVertically) {
            // Selection is by position in categories, not by category id, and the label at
            // selectedCategoryIndex is drawn blue.
            itemsIndexed(state.categories) { i, category ->
                Text(
                    text = category.name,
                    color = if (i == state.selectedCategoryIndex) TransitionSelectedLabelColor else TransitionUnselectedLabelColor,
                    fontSize = 12.sp,
                    modifier = Modifier.clickable { viewModel.selectCategory(i) }.padding(horizontal = 12.dp),
                )
            }
        }

        // The view model decides when to call back with a path. applyToAll is read at that moment,
        // so a range change made before the callback alters the second argument.
        TransitionDetailRow(
            list = state.items,
            map = downloadStates,
            loading = state.isLoadingItems,
            onItemClick = { item ->
                viewModel.onItemClick(item) { path ->
                    onTransitionApplied(path, state.applyToAll)
                }
            },
        )

        // Fixed gap below the thumbnails.
        Spacer(Modifier.height(28.dp))
    }
}

@Composable
private fun TransitionApplyBar(
    applyToAll: Boolean,
    onApplyToAll: (Boolean) -> Unit,
    onClose: () -> Unit,
) {
    // The close button is aligned over the right edge of this box, so the centred toggle stays
    // centred whatever the button's width.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(40.dp),
        contentAlignment = Alignment.Center,
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Center,
        ) {
            Text(
                text = stringResource(R.string.apply_to),
                color = TransitionUnselectedLabelColor,
                fontSize = 10.sp,
                style = TextStyle(platformStyle = PlatformTextStyle(includeFontPadding = false)),
            )
            Spacer(Modifier.width(8.dp))
            // Exactly one button shows as selected because both derive from applyToAll. Each
            // button sends a fixed value, so tapping the selected one still calls onApplyToAll.
            ApplyRangeButton(
                text = stringResource(R.string.current_clip),
                selected = !applyToAll,
                onClick = { onApplyToAll(false) },
            )
            Spacer(Modifier.width(4.dp))
            ApplyRangeButton(
                text = stringResource(R.string.all_clips),
                selected = applyToAll,
                onClick = { onApplyToAll(true) },
            )
        }
        IconButton(
            onClick = onClose,
            modifier = Modifier.align(Alignment.CenterEnd),
        ) {
            // Color.Unspecified keeps the drawable's own colours instead of tinting them.
            Icon(
                painter = painterResource(R.drawable.ic_close_n),
                contentDescription = null,
                tint = Color.Unspecified,
            )
        }
    }
}

@Composable
private fun ApplyRangeButton(text: String, selected: Boolean, onClick: () -> Unit) {
    // Remembered so the same source survives recomposition; with indication set to null, a tap
    // shows no ripple.
    val interaction = remember { MutableInteractionSource() }
    // clip comes before background so the fill takes the rounded corners.
    Box(
        modifier = Modifier
            .height(21.dp)
            .clip(RoundedCornerShape(10.dp))
            .background(if (selected) ApplyButtonSelectedBg else Color.Transparent)
            .clickable(interactionSource = interaction, indication = null, onClick = onClick)
            .padding(horizontal = 8.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = text,
            color = if (selected) Color.White else TransitionUnselectedLabelColor,
            fontSize = 10.sp,
            fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
            style = TextStyle(platformStyle = PlatformTextStyle(includeFontPadding = false)),
        )
    }
}

/**
 * Shows either a spinner or the thumbnail row, both 108 dp tall, so the panel keeps its height
 * while items load. Download state is looked up by item id, and a missing entry is passed on as
 * null, which is drawn as not downloaded.
 */
@Composable
private fun TransitionDetailRow(
    list: List<TransitionPanelItem>,
    map: Map<Int, TransitionItemDownloadState>,
    loading: Boolean,
    onItemClick: (TransitionPanelItem) -> Unit,
) {
    // Called before the loading branch, so this slot keeps the same scroll state while the spinner
    // shows and the row gets it back afterwards.
    val listState = rememberLazyListState()
    if (loading) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(108.dp),
            contentAlignment = Alignment.Center,
        ) {
            CircularProgressIndicator(
                modifier = Modifier.size(24.dp),
                color = TransitionSelectedBorderColor,
                strokeWidth = 2.dp,
            )
        }
        // Returning early leaves the row out of composition while loading.
        return
    }
    // Items are 88 dp wide with 23 dp between them, after 20 dp of start padding and before 10 dp
    // of end padding.
    LazyRow(
        modifier = Modifier
            .fillMaxWidth()
            .height(108.dp),
        state = listState,
        contentPadding = PaddingValues(start = 20.dp, end = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(23.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Ids serve as lazy keys, so they must be unique within list, because Compose rejects
        // duplicate keys.
        itemsIndexed(list, key = { _, item -> item.id }) { _, item ->
            TransitionDetailItem(
                item = item,
                state = map[item.id],
                onClick = { onItemClick(item) },
            )
        }
    }
}

/**
 * Draws one 88 by 108 dp cell: an 88 dp square thumbnail with a 20 dp label below it, filling the
 * row's height exactly.
 */
@Composable
private fun TransitionDetailItem(
    item: TransitionPanelItem,
    state: TransitionItemDownloadState?,
    onClick: () -> Unit,
) {
    // Tapping anywhere in the cell triggers onClick without a ripple.
    val interaction = remember { MutableInteractionSource() }
    Column(
        modifier = Modifier
            .width(88.dp)
            .height(108.dp)
            .clickable(interactionSource = interaction, indication = null, onClick = onClick),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            modifier = Modifier
                .size(88.dp)
                .clip(RoundedCornerShape(4.dp))
                .background(TransitionThumbBg),
            contentAlignment = Alignment.TopStart,
        ) {
            // Image sources are tried in order: the "none" icon, a bundled drawable, a local file,
            // then the remote URL. If all are absent or empty, only the dark square shows.
            if (item.isNone) {
                Icon(
                    painter = painterResource(R.drawable.btn_timeline_theme_original),
                    contentDescription = null,
                    modifier = Modifier
                        .size(48.dp)
                        .align(Alignment.Center),
                    tint = Color.Unspecified,
                )
            } else if (item.iconResId != null) {
                Image(
                    painter = painterResource(item.iconResId),
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                )
            } else if (item.iconFilePath != null) {
                AsyncImage(
                    model = File(item.iconFilePath),
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                )
            } else if (item.iconUrl.isNotEmpty()) {
                AsyncImage(
                    model = item.iconUrl,
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                )
            }
            // Drawn after the thumbnail so the selection frame sits on top, stretched over the
            // whole square.
            if (item.isSelected) {
                Image(
                    painter = painterResource(R.drawable.ic_theme_choosen),
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.FillBounds,
                )
            }
            if (!item.isNone) {
                // Example: Downloaded and selected gives the success badge; Downloaded alone gives
                // the normal badge; Downloading gives no badge; null, None or any other state
                // gives the download badge.
                val icon = when {
                    state is TransitionItemDownloadState.Downloaded && item.isSelected ->
                        R.drawable.btn_material_download_success
                    state is TransitionItemDownloadState.Downloaded ->
                        R.drawable.btn_material_normal
                    state is TransitionItemDownloadState.Downloading -> null
                    else -> R.drawable.btn_material_download
                }
                if (icon != null) {
                    Image(
                        painter = painterResource(icon),
                        contentDescription = null,
                        modifier = Modifier
                            .size(44.dp)
                            .align(Alignment.BottomEnd),
                    )
                }
                // While downloading, this small ring takes the badge's corner. Progress is read
                // through a lambda as a fraction, where 1 fills the ring.
                if (state is TransitionItemDownloadState.Downloading) {
                    CircularProgressIndicator(
                        progress = { (state as TransitionItemDownloadState.Downloading).progress },
                        modifier = Modifier.size(12.dp).align(Alignment.BottomEnd).padding(end = 1.dp, bottom = 1.dp),
                        color = Color.White,
                        strokeWidth = 1.5.dp,
                    )
                }
            }
        }
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(20.dp),
            contentAlignment = Alignment.Center,
        ) {
            // Long names are cut to one line with an ellipsis; the selected item's name is drawn
            // blue.
            Text(
                text = item.name,
                color = if (item.isSelected) TransitionSelectedLabelColor else TransitionUnselectedLabelColor,
                fontSize = 10.sp,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = TextStyle(platformStyle = PlatformTextStyle(includeFontPadding = false)),
            )
        }
    }
}

@Composable
@Preview
private fun PreviewTransitionPanel() {
    FilmixTheme {
    }
}
