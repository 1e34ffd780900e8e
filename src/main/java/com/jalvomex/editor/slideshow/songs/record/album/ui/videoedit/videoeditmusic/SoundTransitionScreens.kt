/*
 * Builds the category and item grids for the sound and transition pickers, all sharing one dark
 * background and a single private grid helper. Each screen collects a view-model state flow and
 * starts its load in a LaunchedEffect. It then passes a loading flag, an error message, and the
 * Success list (empty otherwise) to CategoryGrid, which picks spinner, message or grid. The
 * transition list also collects a per-item download-state map, which the grid tiles use for a
 * progress overlay and a download marker. Taps go back to the caller, except transition items,
 * whose click is routed through the view model together with the caller's callback.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import com.jalvomex.editor.slideshow.songs.record.album.R

/**
 * Public colors: the picker background, and the accent used here for loading spinners.
 */
val SoundPickerBgColor = Color(0xFF1A1A1A)
val SoundDurationColor = Color(0xFF1092E4)
private val TileBgColor = Color(0xFF2A2A2A)

/** Sound tab root: "history" button, then the sound categories from the server. */
@Composable
fun SoundCategoryScreen(
    viewModel: SoundPickerViewModel,
    onHistoryClick: () -> Unit,
    onCategoryClick: (SoundCategory) -> Unit
) {
    val state by viewModel.categoryState.collectAsState()
    // Keyed on Unit, so categories load once each time this screen enters composition, not on
    // every state change.
    LaunchedEffect(Unit) { viewModel.loadCategories() }
    // Any state that is neither Loading nor Error shows the grid; outside Success the list is
    // empty, so only the history header appears.
    CategoryGrid(
        loading = state is SoundCategoryUiState.Loading,
        error = (state as? SoundCategoryUiState.Error)?.message
    ) {
        // The span takes every column in the line, so the header gets a full-width row above the
        // two-column tiles.
        item(span = { GridItemSpan(maxLineSpan) }) { SoundCategoryHeader(onOpenHistory = onHistoryClick) }
        items((state as? SoundCategoryUiState.Success)?.categories.orEmpty(), key = { it.id }) {
            SoundCategoryItem(category = it, onClick = { onCategoryClick(it) })
        }
    }
}

/**
 * Modifier order matters: the first padding is outside the rounded background, while the last
 * padding (start 22, top 11) sits inside the 43 dp clickable strip and places the text within it.
 */
@Composable
fun SoundCategoryHeader(onOpenHistory: () -> Unit) {
    Text(
        stringResource(R.string.history), color = Color.White, fontSize = 15.sp,
        modifier = Modifier.padding(top = 16.dp, bottom = 16.dp).fillMaxWidth().height(43.dp)
            .clip(RoundedCornerShape(8.dp)).background(Color.White.copy(alpha = 0.05f))
            .clickable(onClick = onOpenHistory).padding(start = 22.dp, top = 11.dp)
    )
}

@Composable
fun SoundCategoryItem(category: SoundCategory, onClick: () -> Unit) =
    CategoryTile(category.name, category.iconUrl, onClick)

/** Transition categories from the server (reached from the editor's transition panel). */
@Composable
fun TransitionCategoryScreen(
    viewModel: TransitionPickerViewModel,
    onBackClick: () -> Unit,
    onCategoryClick: (TransitionCategory) -> Unit
) {
    val state by viewModel.categoryState.collectAsState()
    // Like the sound screen, categories are requested each time this screen enters composition.
    LaunchedEffect(Unit) { viewModel.loadCategories() }
    Column(Modifier.fillMaxSize().background(SoundPickerBgColor)) {
        MusicNavBar(title = stringResource(R.string.transition), onClose = onBackClick, isBack = true)
        CategoryGrid(
            loading = state is TransitionCategoryUiState.Loading,
            error = (state as? TransitionCategoryUiState.Error)?.message
        ) {
            items((state as? TransitionCategoryUiState.Success)?.categories.orEmpty(), key = { it.id }) {
                TransitionCategoryItem(category = it, onClick = { onCategoryClick(it) })
            }
        }
    }
}

@Composable
fun TransitionCategoryItem(category: TransitionCategory, onClick: () -> Unit) =
    CategoryTile(category.name, category.iconUrl, onClick)

/** Transitions of one category; a tap downloads the item, a tap on a downloaded one picks it. */
@Composable
fun TransitionListScreen(
    categoryId: Int,
    categoryName: String,
    viewModel: TransitionPickerViewModel,
    onBackClick: () -> Unit,
    onTransitionClick: (TransitionItem) -> Unit
) {
    val state by viewModel.transitionListState.collectAsState()
    val downloadStates by viewModel.downloadStates.collectAsState()
    // Keyed on categoryId, so moving to another category loads its list again without leaving the
    // screen.
    LaunchedEffect(categoryId) { viewModel.loadTransitionList(categoryId) }
    Column(Modifier.fillMaxSize().background(SoundPickerBgColor)) {
        MusicNavBar(title = categoryName, onClose = onBackClick, isBack = true)
        CategoryGrid(
            loading = state is TransitionListUiState.Loading,
            error = (state as? TransitionListUiState.Error)?.message,
            columns = 4
        ) {
            // Items missing from the download map count as None; the click goes to the view model
            // along with the caller's callback instead of invoking that callback directly.
            items((state as? TransitionListUiState.Success)?.items.orEmpty(), key = { it.id }) { item ->
                TransitionGridItem(
                    item = item,
                    downloadState = downloadStates[item.id] ?: TransitionDownloadState.None,
                    onClick = { viewModel.onItemClick(item, onTransitionClick) }
                )
            }
        }
    }
}

@Composable
fun TransitionGridItem(item: TransitionItem, downloadState: TransitionDownloadState, onClick: () -> Unit) {
    Column(Modifier.clickable(onClick = onClick), horizontalAlignment = Alignment.CenterHorizontally) {
        Box(Modifier.fillMaxWidth().aspectRatio(1f).clip(RoundedCornerShape(6.dp)).background(TileBgColor)) {
            AsyncImage(item.coverUrl, null, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
            // The spinner covers the cover image only while the download is in progress.
            if (downloadState == TransitionDownloadState.Downloading) {
                CircularProgressIndicator(Modifier.align(Alignment.Center), color = SoundDurationColor)
            }
        }
        // The "↓" marker shows for every state but Downloaded, including while a download is in
        // progress.
        Text(
            item.name + if (downloadState != TransitionDownloadState.Downloaded) " ↓" else "",
            color = Color.White, fontSize = 11.sp, maxLines = 1
        )
    }
}

@Composable
private fun CategoryTile(name: String, iconUrl: String, onClick: () -> Unit) {
    Box(
        Modifier.fillMaxWidth().aspectRatio(1f).clip(RoundedCornerShape(8.dp)).background(TileBgColor).clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        AsyncImage(iconUrl, null, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        Text(name, color = Color.White, fontSize = 18.sp, textAlign = TextAlign.Center, modifier = Modifier.padding(8.dp))
    }
}

/**
 * Two columns by default; the transition list asks for four.
 */
@Composable
private fun CategoryGrid(loading: Boolean, error: String?, columns: Int = 2, content: LazyGridScope.() -> Unit) {
    Box(Modifier.fillMaxSize().background(SoundPickerBgColor)) {
        // Branch order decides precedence: loading wins over an error message, and the grid
        // appears only when neither applies.
        when {
            loading -> CircularProgressIndicator(Modifier.align(Alignment.Center), color = SoundDurationColor)
            error != null -> Text(error, color = Color.Gray, modifier = Modifier.align(Alignment.Center))
            else -> LazyVerticalGrid(
                GridCells.Fixed(columns), Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp), verticalArrangement = Arrangement.spacedBy(12.dp),
                content = content
            )
        }
    }
}
