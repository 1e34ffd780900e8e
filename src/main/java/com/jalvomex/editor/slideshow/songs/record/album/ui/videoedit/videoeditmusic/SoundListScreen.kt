/*
 * Shows the sounds of one category and drives loading, paging, downloading and preview through
 * SoundListViewModel. The screen collects four view-model flows, loads the first page with refresh
 * when the category changes, and requests the next page as the list nears its end. Each row works
 * out from those flows and the MusicDownloader whether its sound is downloaded or downloading, and
 * turns taps into preview, download or add calls. Leaving the composition stops any running
 * preview.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jalvomex.editor.slideshow.songs.record.album.R
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.FilmixTheme

/**
 * Renders the nav bar above one of three states (loading spinner, sound list, error text);
 * onItemClick runs only after the add button has saved the sound to history, and onBack is wired
 * to the nav bar's close action.
 */
@Composable
fun SoundListScreen(
    categoryId: Int,
    categoryName: String,
    viewModel: SoundListViewModel,
    onBack: () -> Unit = {},
    onItemClick: (SoundItem) -> Unit = {}
) {
    // The context is needed only for the MusicDownloader cache and file lookups made per row.
    val context = LocalContext.current
    // Each collected flow triggers recomposition when it emits, so row flags and progress update
    // as downloads start, advance and finish.
    val state by viewModel.soundListState.collectAsState()
    val downloadingSoundIds by viewModel.downloadingSoundIds.collectAsState()
    val downloadedIds by viewModel.downloadedSoundIds.collectAsState()
    val downloadingProgress by viewModel.downloadingProgress.collectAsState()

    // Keyed on categoryId, so a new category reloads from the start with refresh = true, while an
    // ordinary recomposition with the same id does not reload.
    LaunchedEffect(categoryId) {
        viewModel.loadSoundList(categoryId = categoryId, refresh = true)
    }

    // The Unit key means onDispose runs once, when the screen leaves the composition, so a playing
    // preview does not outlive the list.
    DisposableEffect(Unit) {
        onDispose { viewModel.stopPreview() }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(SoundPickerBgColor),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        MusicNavBar(title = categoryName, onClose = onBack, isBack = true)

        // Binding the state to a local val lets each branch smart-cast it and read its fields.
        when (val s = state) {
            is SoundListUiState.Loading -> {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = SoundDurationColor)
                }
            }

            is SoundListUiState.Success -> {
                // Remembered inside the Success branch, so passing through Loading or Error
                // discards it and the list starts again at the top.
                val listState = rememberLazyListState()

                // Trigger load more when near the bottom
                val shouldLoadMore by remember {
                    // Example: with 20 items and the last visible index at 17, 17 >= 20 - 3 holds,
                    // so more is requested if hasMore is true; with no items, 0 >= -3 also holds.
                    derivedStateOf {
                        val lastVisible = listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
                        lastVisible >= listState.layoutInfo.totalItemsCount - 3 && s.hasMore
                    }
                }
                // The effect restarts only when the derived Boolean changes, so one loadSoundList
                // call is made each time it turns true, not one per frame.
                LaunchedEffect(shouldLoadMore) {
                    if (shouldLoadMore) {
                        viewModel.loadSoundList(categoryId = categoryId, refresh = false)
                    }
                }

                // The 48dp bottom padding leaves empty space below the last row.
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    state = listState,
                    contentPadding = PaddingValues(top = 8.dp, bottom = 48.dp)
                ) {
                    // Keys by id so rows keep their identity when pages are appended; a duplicate
                    // id in s.items makes LazyColumn throw. The downloaded check below queries the
                    // downloader cache each time a row composes.
                    items(s.items, key = { it.id }) { item ->
                        // Downloaded: by this session, by the item's flag, or already extracted on disk.
                        val isDownloaded = downloadedIds.contains(item.id) || item.isDownloaded ||
                            MusicDownloader.getInstance().isLocalCached(context, MusicDownloadTask(item.id, item.downloadUrl, "sound"))
                        // Membership in the view model's downloading set decides whether the row
                        // shows the progress ring.
                        val isDownloading = downloadingSoundIds.contains(item.id)
                        // The view model's known path first, then the downloader's location for this sound.
                        val localPath = {
                            viewModel.getLocalPath(item.id) ?: MusicDownloader.getInstance().getExtractedSoundFile(context, item.id)?.absolutePath
                                ?: MusicDownloader.getInstance().getMusicFile(context, MusicDownloadTask(item.id, item.downloadUrl, "sound")).absolutePath
                        }
                        // localPath is passed as a lambda, so the file lookups run only when Add
                        // or a preview tap actually needs the path; a missing progress entry draws
                        // as 0.
                        SoundListItem(
                            item = item,
                            isDownloaded = isDownloaded,
                            isDownloading = isDownloading,
                            downloadProgress = downloadingProgress[item.id] ?: 0f,
                            onAddClick = {
                                viewModel.saveHistoryForAdded(item, localPath())
                                onItemClick(item)
                            },
                            // A tap previews a downloaded sound and downloads any other (once).
                            onItemClick = {
                                if (isDownloaded) viewModel.togglePreview(item.id, localPath())
                                else if (!isDownloading) viewModel.startDownload(item)
                            },
                            onDownloadClick = { if (!isDownloaded && !isDownloading) viewModel.startDownload(item) }
                        )
                    }
                }
            }

            is SoundListUiState.Error -> {
                // Any load failure replaces the whole list with the message text, centred and
                // dimmed.
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Text(
                        text = s.message,
                        color = Color.White.copy(alpha = 0.5f),
                        fontSize = 14.sp
                    )
                }
            }
        }
    }
}

// ---- Sound item row ----

@Composable
private fun SoundListItem(
    item: SoundItem,
    isDownloaded: Boolean,
    isDownloading: Boolean,
    downloadProgress: Float = 0f,
    onAddClick: () -> Unit,
    onItemClick: () -> Unit,
    onDownloadClick: () -> Unit
) {
    // The entire 64dp row is clickable and forwards to onItemClick, while the action buttons on
    // the right take their own clicks.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(64.dp)
            .clickable { onItemClick() }
            .padding(start = 21.dp, end = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // Sound name
        Text(
            text = item.name,
            modifier = Modifier.weight(1f),
            color = Color.White,
            fontSize = 15.sp,
            fontWeight = FontWeight.Normal,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2
        )

        // The name has weight 1f and fills the remaining width, so this fixed gap keeps a long
        // two-line name off the button.
        Spacer(Modifier.width(10.dp))

        // Action button on the far right
        when {
            // Branch order matters: a sound that is both downloaded and downloading shows Add, not
            // the progress ring.
            isDownloaded -> {
                // Add button — fixed-height pill
                Box(
                    modifier = Modifier
                        .defaultMinSize(minWidth = 52.dp)
                        .height(26.dp)
                        .clip(RoundedCornerShape(13.dp))
                        .background(Color.White)
                        .clickable { onAddClick() }
                        .padding(horizontal = 13.dp),
                    contentAlignment = Alignment.Center
                ) {
                    // The label comes from R.string.add, drawn dark on the white pill.
                    Text(
                        text = stringResource(R.string.add),
                        color = Color(0xFF1A1A1A),
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }

            // No clickable here, so taps on the ring fall through to the row, whose handler
            // ignores them while a download runs.
            isDownloading -> {
                // Download progress ring — at least 26dp tall
                Box(
                    modifier = Modifier.defaultMinSize(minWidth = 52.dp, minHeight = 26.dp),
                    contentAlignment = Alignment.Center
                ) {
                    // The ring sits in an 18dp canvas centred in a box of at least 52 by 26dp,
                    // matching the other buttons' footprint.
                    Canvas(modifier = Modifier.size(18.dp)) {
                        val strokeW = 2.dp.toPx()
                        // The stroke is centred on the arc path, so the stroke width is subtracted
                        // to keep it inside the canvas; at 36px with a 4px stroke, r = 16 and
                        // topLeft = (2, 2).
                        val r = (size.minDimension - strokeW) / 2f
                        val topLeft = Offset((size.width - r * 2) / 2f, (size.height - r * 2) / 2f)
                        val arcSize = Size(r * 2, r * 2)
                        val stroke = Stroke(width = strokeW, cap = StrokeCap.Round)
                        // Full faint circle drawn first as the track under the progress arc.
                        drawArc(
                            color = Color.White.copy(alpha = 0.2f),
                            startAngle = -90f,
                            sweepAngle = 360f,
                            useCenter = false,
                            topLeft = topLeft,
                            size = arcSize,
                            style = stroke
                        )
                        // Starts at twelve o'clock (-90) and sweeps clockwise by progress times
                        // 360, so 0.25 draws a quarter ring and 0 draws nothing visible.
                        drawArc(
                            color = Color.White,
                            startAngle = -90f,
                            sweepAngle = 360f * downloadProgress,
                            useCenter = false,
                            topLeft = topLeft,
                            size = arcSize,
                            style = stroke
                        )
                    }
                }
            }

            else -> {
                // Download button — at least 26dp tall
                Box(
                    modifier = Modifier
                        .defaultMinSize(minWidth = 52.dp, minHeight = 26.dp)
                        .clickable { onDownloadClick() },
                    contentAlignment = Alignment.Center
                ) {
                    // Unspecified tint keeps the drawable's own colours; a null contentDescription
                    // gives the icon no accessibility label.
                    Icon(
                        painter = painterResource(R.drawable.btn_musicstore_download),
                        contentDescription = null,
                        modifier = Modifier.size(15.dp),
                        tint = Color.Unspecified
                    )
                }
            }
        }
    }
}

// -------------------------------------------------------------------
// Previews
// -------------------------------------------------------------------

@Preview
@Composable
private fun PreviewSoundListScreen() {
    // Mock items with empty strings for the other text fields; only ids and names show in the
    // preview.
    val mockItems = listOf(
        SoundItem(1, "Cat Meow", "", "", "", 2.5f, true),
        SoundItem(2, "Dog Bark", "", "", "", 1.8f, false),
        SoundItem(3, "Bird Chirp", "", "", "", 3.2f, true),
    )
    // The preview skips the view model and renders rows directly inside the app theme.
    FilmixTheme {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(SoundPickerBgColor),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            MusicNavBar(title = "Animals", onClose = {}, isBack = true)
            // Uses plain 8dp vertical padding, unlike the 48dp bottom padding of the live list.
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(vertical = 8.dp)
            ) {
                // Every row is forced to the not-downloaded state, so each shows the download icon
                // whatever the item's own flag, and all callbacks do nothing.
                items(mockItems, key = { it.id }) { item ->
                    SoundListItem(
                        item = item,
                        isDownloaded = false,
                        isDownloading = false,
                        downloadProgress = 0f,
                        onAddClick = {},
                        onItemClick = {},
                        onDownloadClick = {}
                    )
                }
            }
        }
    }
}
