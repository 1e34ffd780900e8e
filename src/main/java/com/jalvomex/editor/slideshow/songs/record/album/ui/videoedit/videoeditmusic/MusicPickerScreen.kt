/*
 * Builds the top parts of the music picker in Jetpack Compose: a navigation bar, a two-segment
 * Music/Sounds toggle and a category screen. The category screen collects categoryState from a
 * MusicPickerViewModel and asks it to load categories once when it enters composition. Depending
 * on that state, it shows a spinner, an error message or a two-column grid. The grid's first cell
 * spans the whole row and holds the local and history entries, and each category tile after it
 * passes its category to onCategoryClick. Every piece takes its colors from the private constants
 * below, and the previews at the end render each piece with fixed inputs.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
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
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import coil3.compose.AsyncImage
import com.jalvomex.editor.slideshow.songs.record.album.R

/**
 * Private palette for this file; the nav bar, tab bar, header rows and category tiles all draw
 * from it.
 */
private val MusicPickerBgColor = Color(0xFF1A1A1A)
private val MusicNavBarBgColor = Color(0xFF1A1A1A)
private val MusicCopyrightBgColor = Color(0xFF101010)
private val MusicCopyrightTextColor = Color(0xFF666666)
private val MusicCategoryTextColor = Color.White
private val MusicItemTextColor = Color.White
private val MusicItemSubTextColor = Color(0xFFD1D1D1)
private val MusicTimeLabelGrayColor = Color(0xFF7D7D7D)
private val MusicTimeLabelCurrentColor = Color(0xFFD1D1D1)
private val MusicWaveTrackColor = Color(0xFF1092E4)
private val MusicDownloadBtnBgColor = Color(0xFF1A1A1A)
private val MusicHeaderBtnBgColor = Color(0xFF2A2A2A)
/**
 * Alias of the wave track blue, so the loading spinner shares that color.
 */
private val MusicDurationColor = MusicWaveTrackColor



/**
 * The left 44dp slot always calls onClose. It shows a back arrow when isBack is true and a close
 * icon otherwise. The right slot shows the OK icon only when onAction is non-null, so the confirm
 * button can be hidden by leaving onAction null.
 */
@Composable
fun MusicNavBar(
    title: String = "",
    onClose: () -> Unit,
    onAction: (() -> Unit)? = null,
    isBack: Boolean = false,
    bgColor: Color = MusicNavBarBgColor,
) {
    // Background is applied before statusBarsPadding, so the bar color also fills the area behind
    // the status bar, and the 44dp row sits below it.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(bgColor)
            .statusBarsPadding(),
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(44.dp)
                .padding(horizontal = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Left: back or close
            Box(
                modifier = Modifier
                    .size(44.dp)
                    .clickable(onClick = onClose),
                contentAlignment = Alignment.Center,
            ) {
                // The back arrow is drawn at 10 by 17dp and the close icon at 23dp square.
                // Color.Unspecified keeps each drawable's own colors instead of tinting them.
                Icon(
                    painter = painterResource(
                        if (isBack) R.drawable.ic_musicstore_back
                        else R.drawable.ic_musicstore_interface_close
                    ),
                    contentDescription = null,
                    modifier = if (isBack) Modifier.width(10.dp).height(17.dp) else Modifier.size(23.dp),
                    tint = Color.Unspecified,
                )
            }

            // Center: title
            if (title.isNotEmpty()) {
                // weight(1f) gives the title all the space between the two 44dp side slots.
                // Because both slots have the same width, centered text lands in the middle of the
                // bar.
                Text(
                    text = title,
                    modifier = Modifier.weight(1f),
                    color = Color.White,
                    fontSize = 17.sp,
                    fontWeight = FontWeight.SemiBold,
                    textAlign = TextAlign.Center,
                )
            } else {
                // With an empty title, this spacer still pushes the right slot to the end of the
                // row.
                Spacer(modifier = Modifier.weight(1f))
            }

            // Right: action (OK)
            if (onAction != null) {
                Box(
                    modifier = Modifier
                        .size(44.dp)
                        .clickable(onClick = onAction),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        painter = painterResource(R.drawable.ic_musicstore_interface_ok),
                        contentDescription = null,
                        modifier = Modifier.size(23.dp),
                        tint = Color.Unspecified,
                    )
                }
            } else {
                // Same width as the action box, so the left and right slots stay balanced and a
                // title stays centered even without an OK button.
                Spacer(modifier = Modifier.size(44.dp))
            }
        }
    }
}

// ─── Music / Sound Tab Bar ──────────────────────────────

@Composable
fun MusicSoundTabBar(
    activeTab: MusicTab,
    onTabChange: (MusicTab) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The order of this list sets the order of the segments: Music on the left, Sounds on the
    // right. Labels come from string resources.
    val tabs = listOf(MusicTab.MUSIC to stringResource(R.string.music), MusicTab.SOUND to stringResource(R.string.sounds))

    Row(
        modifier = modifier
            .fillMaxWidth()
            .background(MusicNavBarBgColor)
            .padding(start = 16.dp, top = 5.dp, bottom = 5.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Fixed 169 by 33dp outline. The border comes first in the chain, and clip follows it, so
        // the background and the selected segment's white fill are cut to the same rounded
        // corners.
        Row(
            modifier = Modifier
                .width(169.dp)
                .height(33.dp)
                .border(1.5.dp, Color.White, RoundedCornerShape(5.dp))
                .clip(RoundedCornerShape(5.dp))
                .background(MusicNavBarBgColor),
            verticalAlignment = Alignment.Top,
        ) {
            // Each segment takes half the width through weight. The selected segment is filled
            // white with dark text, and the other is transparent with white text. Tapping either
            // segment, including the one already selected, calls onTabChange with that tab.
            tabs.forEach { (tab, label) ->
                val isSelected = tab == activeTab
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight()
                        .background(
                            if (isSelected) Color.White else Color.Transparent,
                        )
                        .clickable { onTabChange(tab) },
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        text = label,
                        color = if (isSelected) Color(0xFF1A1A1A) else Color.White,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Bold,
                    )
                }
            }
        }
    }
}

// ─── Music Category Screen ──────────────────────────────

@Composable
fun MusicCategoryScreen(
    model: MusicPickerViewModel = viewModel(),
    onLocalMusic: () -> Unit = {},
    onHistoryMusic: () -> Unit = {},
    onCategoryClick: (MusicCategory) -> Unit = {},
) {
    // collectAsState recomposes the screen whenever the view model publishes a new category state.
    val state by model.categoryState.collectAsState()

    // Keyed on Unit, so loadCategories runs once each time the screen enters composition, not on
    // every recomposition. Leaving and returning to the screen runs it again.
    LaunchedEffect(Unit) {
        model.loadCategories()
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MusicPickerBgColor),
    ) {
        // Binding the state to a local val lets the smart cast reach message and categories inside
        // each branch.
        when (val uiState = state) {
            is MusicCategoryUiState.Loading -> {
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center,
                ) {
                    // Spinner centered on the full screen until the state leaves Loading.
                    CircularProgressIndicator(
                        color = MusicDurationColor,
                    )
                }
            }

            is MusicCategoryUiState.Error -> {
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center,
                ) {
                    // Shows the state's message text as it is, centered on the screen.
                    Text(
                        text = uiState.message,
                        color = MusicItemSubTextColor,
                        fontSize = 14.sp,
                    )
                }
            }

            is MusicCategoryUiState.Success -> {
                // Two fixed columns, with 16dp outer padding and 16dp gaps in both directions.
                LazyVerticalGrid(
                    columns = GridCells.Fixed(2),
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                    horizontalArrangement = Arrangement.spacedBy(16.dp),
                ) {
                    // Header: Local Music + History Music (full width)
                    item(span = { GridItemSpan(maxLineSpan) }) {
                        // maxLineSpan makes the header take a whole row, both columns, above the
                        // tiles.
                        MusicCategoryHeader(
                            onLocalMusic = onLocalMusic,
                            onHistoryMusic = onHistoryMusic,
                        )
                    }

                    // Tiles are keyed by position. Each click lambda reads categories[index] from
                    // the same Success state that built it. Example: with 5 categories, the grid
                    // holds 6 cells, laid out as the header row, then three tile rows, the last
                    // holding one tile.
                    items(uiState.categories.size) { index ->
                        MusicCategoryItem(
                            category = uiState.categories[index],
                            onClick = { onCategoryClick(uiState.categories[index]) },
                        )
                    }
                }
            }
        }
    }
}

/**
 * Two full-width 43dp rows on 5% white. Padding comes after clickable in the chain, so the 22dp
 * left inset is part of the tap area. Spacing is 23dp above the rows, 12dp between them and 27dp
 * below.
 */
@Composable
private fun MusicCategoryHeader(
    onLocalMusic: () -> Unit,
    onHistoryMusic: () -> Unit,
) {
    // Local music row first, history row second; each calls its own callback.
    Column(modifier = Modifier.fillMaxWidth().padding(top = 23.dp)) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(43.dp)
                .clip(RoundedCornerShape(8.dp))
                .background(Color.White.copy(alpha = 0.05f))
                .clickable(onClick = onLocalMusic)
                .padding(start = 22.dp),
            contentAlignment = Alignment.CenterStart,
        ) {
            Text(
                text = stringResource(R.string.local_music),
                color = MusicCategoryTextColor,
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold,
            )
        }

        Spacer(modifier = Modifier.height(12.dp))

        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(43.dp)
                .clip(RoundedCornerShape(8.dp))
                .background(Color.White.copy(alpha = 0.05f))
                .clickable(onClick = onHistoryMusic)
                .padding(start = 22.dp),
            contentAlignment = Alignment.CenterStart,
        ) {
            Text(
                text = stringResource(R.string.history_music),
                color = MusicCategoryTextColor,
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold,
            )
        }

        Spacer(modifier = Modifier.height(27.dp))
    }
}

/**
 * fillMaxWidth together with aspectRatio(1f) makes each tile square, its height equal to the
 * column width. The image is drawn first and cropped to fill the tile, so the name text sits on
 * top of it, centered.
 */
@Composable
private fun MusicCategoryItem(
    category: MusicCategory,
    onClick: () -> Unit,
) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .aspectRatio(1f)
            .clip(RoundedCornerShape(8.dp))
            .background(MusicHeaderBtnBgColor)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // The image is loaded from category.iconUrl; the dark background stays visible until or
        // unless an image is drawn.
        AsyncImage(
            model = category.iconUrl,
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop,
        )
        Text(
            text = category.name,
            modifier = Modifier.padding(horizontal = 8.dp),
            color = MusicCategoryTextColor,
            fontSize = 20.sp,
            fontWeight = FontWeight.Black,
            textAlign = TextAlign.Center,
        )
    }
}

/**
 * Nav bar preview with a title, close icon and OK button.
 */
@Preview
@Composable
private fun MusicNavBarPreview() {
    MusicNavBar(title = "Music", onClose = {}, onAction = {})
}

@Preview
@Composable
private fun MusicNavBarBackPreview() {
    // Nav bar preview with the back arrow and no OK button, so the right spacer is shown.
    MusicNavBar(title = "Pop Music", onClose = {}, isBack = true)
}

@Preview
@Composable
private fun MusicSoundTabBarMusicPreview() {
    // Tab bar preview with Music selected.
    MusicSoundTabBar(activeTab = MusicTab.MUSIC, onTabChange = {})
}

@Preview
@Composable
private fun MusicSoundTabBarSoundPreview() {
    // Tab bar preview with Sounds selected.
    MusicSoundTabBar(activeTab = MusicTab.SOUND, onTabChange = {})
}

@Preview
@Composable
private fun MusicCategoryHeaderPreview() {
    // Preview of the two header rows alone.
    MusicCategoryHeader(onLocalMusic = {}, onHistoryMusic = {})
}

@Preview
@Composable
private fun MusicCategoryItemPreview() {
    // Wraps the tile in a 160dp box so fillMaxWidth has a bounded width, giving a 160dp square
    // tile in the preview.
    Box(modifier = Modifier.size(160.dp), contentAlignment = Alignment.TopStart) {
        MusicCategoryItem(
            category = MusicCategory(1, "Pop Music", ""),
            onClick = {},
        )
    }
}
