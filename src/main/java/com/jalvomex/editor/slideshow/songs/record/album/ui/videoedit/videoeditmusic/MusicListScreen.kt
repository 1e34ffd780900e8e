/*
 * Shows one music category as a scrolling list, drawing all of its data from MusicListViewModel
 * flows that are collected as Compose state. Entering composition loads the category, and leaving
 * it stops any preview playback. The list shows a spinner, an error message, or rows, depending on
 * the UI state. For each row the screen works out a download status from three sources and sends
 * taps to the view model: an undownloaded item starts a download, and a downloaded one expands.
 * Only one row can be expanded at a time, and that row shows the shared player progress, trim
 * range and waveform, which the trim slider edits.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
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
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.jalvomex.editor.slideshow.songs.record.album.R
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.FilmixTheme

/**
 * Colors used only in this file. The list background is shared by the screen, the nav bar and the
 * preview, and the download button uses the same value so it blends into the row.
 */
private val MusicListBgColor = Color(0xFF1A1A1A)
private val MusicListDurationColor = Color(0xFF1092E4)
private val MusicListItemSubTextColor = Color(0xFFD1D1D1)
private val MusicCopyrightBgColor = Color(0xFF101010)
private val MusicCopyrightTextColor = Color(0xFF666666)
private val MusicTimeLabelGrayColor = Color(0xFF7D7D7D)
private val MusicTimeLabelCurrentColor = Color(0xFFD1D1D1)
private val MusicWaveTrackColor = Color(0xFF1092E4)
private val MusicItemTextColor = Color.White
private val MusicDownloadBtnBgColor = Color(0xFF1A1A1A)

/**
 * Stateless toward its caller: every list, download and player value comes from the view model.
 * onItemClick fires only from a row's Add button, never from tapping the row itself.
 */
@Composable
fun MusicListScreen(
    categoryId: Int,
    categoryName: String,
    viewModel: MusicListViewModel = viewModel(),
    onBack: () -> Unit = {},
    onItemClick: (MusicItem) -> Unit = {},
) {
    // Needed by MusicDownloader both to check the local cache and to resolve a downloaded file's
    // path.
    val context = LocalContext.current
    // Each collectAsState subscribes to a view-model flow, and any emission recomposes the parts
    // of this screen that read it.
    val uiState by viewModel.musicListState.collectAsState()
    val downloadingIds by viewModel.downloadingMusicIds.collectAsState()
    val downloadedIds by viewModel.downloadedMusicIds.collectAsState()
    val progressMap by viewModel.downloadProgressMap.collectAsState()
    // A single id rather than a set, so expanding one row implicitly collapses any other; each row
    // compares its own id against it.
    val expandedId by viewModel.expandedMusicId.collectAsState()

    // Player state
    val isPlaying by viewModel.isMusicPlaying.collectAsState()
    // These player values are global rather than per item; every row receives them, but only the
    // expanded row displays them.
    val playProgress by viewModel.playProgress.collectAsState()
    val trimLeft by viewModel.trimLeft.collectAsState()
    val trimRight by viewModel.trimRight.collectAsState()
    // Waveform samples for the currently expanded track; an empty list means no waveform is drawn.
    val waveform by viewModel.waveformData.collectAsState()

    // Cleanup on dispose
    DisposableEffect(Unit) {
        onDispose {
            // Runs when the screen leaves composition, for example after back navigation, so
            // preview audio does not keep playing behind the next screen.
            viewModel.stopMusicPreview()
        }
    }

    // Load music on first composition or when categoryId changes
    LaunchedEffect(categoryId) {
        // Keyed on categoryId, so switching category restarts the effect and reloads with refresh
        // = true. Re-entering composition also reloads.
        viewModel.loadMusicList(categoryId, refresh = true)
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(MusicListBgColor),
    ) {
        Column(modifier = Modifier.fillMaxSize()) {
            // Navigation Bar (reuse from MusicPickerScreen)
            MusicNavBar(
                title = categoryName,
                onClose = onBack,
                isBack = true,
                bgColor = MusicListBgColor,
            )

            // Main content
            when (val state = uiState) {
                is MusicListUiState.Loading -> {
                    // Loading fills the remaining space with a centered spinner in the accent
                    // color.
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center,
                    ) {
                        CircularProgressIndicator(color = MusicListDurationColor)
                    }
                }
                is MusicListUiState.Error -> {
                    // Error shows the message carried by the state as-is, with no retry control.
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(
                            text = state.message,
                            color = MusicListItemSubTextColor,
                            fontSize = 14.sp,
                        )
                    }
                }
                is MusicListUiState.Success -> {
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(top = 12.dp, bottom = 40.dp),
                    ) {
                        // No key is passed here, so row identity follows list position rather than
                        // item id.
                        items(state.items) { item ->
                            val isExpanded = expandedId == item.id
                            // The same task value feeds both the cache check and the file lookup
                            // below, so both refer to the same local entry.
                            val task = MusicDownloadTask(item.id, item.downloadUrl, "music")
                            // A row counts as downloaded if the view model recorded it this
                            // session, the item itself is flagged, or the file is already in the
                            // local cache. The cache check is repeated every time this row
                            // recomposes.
                            val downloaded = item.id in downloadedIds || item.isDownloaded ||
                                MusicDownloader.getInstance().isLocalCached(context, task)
                            // Status precedence is Downloaded, then Downloading, then
                            // NotDownloaded. For example, an id present in both downloadedIds and
                            // downloadingIds shows as Downloaded.
                            MusicListItem(
                                item = item,
                                downloadStatus = when {
                                    downloaded -> MusicDownloadStatus.Downloaded
                                    item.id in downloadingIds -> MusicDownloadStatus.Downloading
                                    else -> MusicDownloadStatus.NotDownloaded
                                },
                                downloadProgress = progressMap[item.id] ?: 0f,
                                isExpanded = isExpanded,
                                isPlaying = isExpanded && isPlaying,
                                playProgress = playProgress,
                                trimLeft = trimLeft,
                                trimRight = trimRight,
                                waveformData = waveform,
                                // A downloaded item expands for preview and trim; any other
                                // item starts downloading unless it already is.
                                onItemClick = {
                                    if (downloaded) {
                                        // The file path and the item duration are handed to
                                        // toggleExpand, which uses them to expand or collapse this
                                        // row for preview.
                                        val file = MusicDownloader.getInstance().getMusicFile(context, task)
                                        viewModel.toggleExpand(item.id, file.absolutePath, item.duration)
                                    } else if (item.id !in downloadingIds) {
                                        // Guarded by the downloadingIds check above, so repeated
                                        // taps on a row that is mid-download do not start a second
                                        // download.
                                        viewModel.startDownload(item)
                                    }
                                },
                                onDownloadClick = { viewModel.startDownload(item) },
                                onAddClick = { onItemClick(item) },
                                onPlayPauseClick = { viewModel.toggleMusicPreview() },
                                onTrimLeftChange = { viewModel.updateTrimLeft(it) },
                                onTrimRightChange = { viewModel.updateTrimRight(it) },
                                onTrimRelease = { position, _ -> viewModel.seekToTrimPosition(position) },
                            )
                        }
                    }
                }
            }
        }

        // Copyright Notice Panel (anchored at bottom)
        Box(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .background(MusicCopyrightBgColor)
                .navigationBarsPadding()
                .padding(horizontal = 16.dp, vertical = 10.dp),
            contentAlignment = Alignment.Center,
        ) {
            // Fixed legal notice, shown at 9sp and centered regardless of list state.
            Text(
                text = stringResource(R.string.the_copyrights_of_music_are_purchasebut_they_could_only_be_used_for_personal_worknot_commercial_purposes),
                color = MusicCopyrightTextColor,
                fontSize = 9.sp,
                textAlign = TextAlign.Center,
            )
        }
    }
}

/**
 * Music list item with an expandable section showing time labels, waveform and trim slider.
 */
@Composable
fun MusicListItem(
    item: MusicItem,
    downloadStatus: MusicDownloadStatus,
    downloadProgress: Float = 0f,
    isExpanded: Boolean = false,
    isPlaying: Boolean = false,
    playProgress: Float = 0f,
    trimLeft: Float = 0f,
    trimRight: Float = 0f,
    waveformData: List<Float> = emptyList(),
    onItemClick: () -> Unit = {},
    onDownloadClick: () -> Unit = {},
    onAddClick: () -> Unit = {},
    onPlayPauseClick: () -> Unit = {},
    onTrimLeftChange: (Float) -> Unit = {},
    onTrimRightChange: (Float) -> Unit = {},
    onTrimRelease: (Float, Boolean) -> Unit = { _, _ -> },
) {
    // animateContentSize animates the height change when the expanded section below appears or
    // disappears.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .animateContentSize(),
    ) {
        // Main row: cover + name + duration + download button
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(64.dp)
                .clickable(onClick = onItemClick)
                .padding(start = 20.dp, end = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Circle cover
            Box(
                modifier = Modifier.size(40.dp),
                contentAlignment = Alignment.Center,
            ) {
                // The placeholder and error painters are the same local icon, so a loading,
                // missing or failed cover all look the same.
                coil3.compose.AsyncImage(
                    model = item.coverUrl,
                    contentDescription = null,
                    modifier = Modifier
                        .fillMaxSize()
                        .clip(CircleShape),
                    placeholder = painterResource(R.drawable.ic_musicstore_local_normal),
                    error = painterResource(R.drawable.ic_musicstore_local_normal),
                )

                // Play/pause overlay on the cover while expanded
                if (isExpanded) {
                    // Shown only while expanded. Its own clickable takes taps on the cover, so
                    // they toggle playback instead of triggering the row's onItemClick.
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .clip(CircleShape)
                            .background(Color.Black.copy(alpha = 0.3f))
                            .clickable(onClick = onPlayPauseClick),
                        contentAlignment = Alignment.Center,
                    ) {
                        // Color.Unspecified keeps the drawable's own colors instead of tinting it.
                        Icon(
                            painter = painterResource(
                                if (isPlaying) R.drawable.edit_ic_pause else R.drawable.edit_ic_play
                            ),
                            contentDescription = null,
                            modifier = Modifier.size(27.dp),
                            tint = Color.Unspecified,
                        )
                    }
                }
            }

            Spacer(modifier = Modifier.width(16.dp))

            // Name, author and duration
            Column(
                modifier = Modifier.weight(1f),
            ) {
                // Row containing song name and author side by side
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Weighted children are measured after unweighted ones, so the author text
                    // keeps its width and the long song name is the part that gets ellipsized.
                    Text(
                        text = item.name,
                        modifier = Modifier.weight(1f),
                        color = MusicItemTextColor,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Medium,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                    )
                    
                    // Skipped when the author is empty, so no dangling " - " appears.
                    if (item.author.isNotEmpty()) {
                        Text(
                            text = " - ${item.author}",
                            color = Color(0xFFA7A7A7),
                            fontSize = 10.sp,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                        )
                    }
                }
                Spacer(modifier = Modifier.height(3.dp))
                // Duration in seconds, formatted as mm:ss.s; for example, 180f becomes "03:00.0".
                Text(
                    text = formatMusicTime(item.duration),
                    color = MusicListItemSubTextColor,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Medium,
                )
            }

            Spacer(modifier = Modifier.width(15.dp))

            // Download status indicator / Add button
            when {
                // Branch order matters: this case is tested before the status-only cases. A
                // downloaded row reaches either this branch or the Downloaded branch further down,
                // and both draw the same Add button.
                isExpanded && downloadStatus == MusicDownloadStatus.Downloaded -> {
                    Box(
                        modifier = Modifier
                            .height(26.dp)
                            .clip(RoundedCornerShape(12.dp))
                            .background(Color.White)
                            .clickable(onClick = onAddClick)
                            .padding(horizontal = 13.dp),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(
                            text = stringResource(R.string.add),
                            color = Color(0xFF1A1A1A),
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Bold,
                        )
                    }
                }
                // Only undownloaded rows get the download button, so a row that is already
                // downloading never shows it.
                downloadStatus == MusicDownloadStatus.NotDownloaded -> {
                    Box(
                        modifier = Modifier
                            .size(32.dp)
                            .clip(CircleShape)
                            .background(MusicDownloadBtnBgColor)
                            .clickable(onClick = onDownloadClick),
                        contentAlignment = Alignment.Center,
                    ) {
                        Icon(
                            painter = painterResource(R.drawable.btn_musicstore_download),
                            contentDescription = null,
                            modifier = Modifier.size(15.dp),
                            tint = Color.Unspecified,
                        )
                    }
                }
                // The downloading indicator is a ring drawn by hand, filled according to
                // downloadProgress.
                downloadStatus == MusicDownloadStatus.Downloading -> {
                    Box(
                        modifier = Modifier.size(32.dp),
                        contentAlignment = Alignment.Center,
                    ) {
                        Canvas(modifier = Modifier.size(18.dp)) {
                            // The radius is inset by half the stroke width so the stroke stays
                            // inside the canvas. For an 18dp canvas with a 2dp stroke, the radius
                            // is 8dp, the diameter 16dp, and the top-left corner sits at (1dp,
                            // 1dp).
                            val strokeWidth = 2.dp.toPx()
                            val radius = (size.minDimension - strokeWidth) / 2
                            // Centers the arc's square bounds within the canvas, even if the
                            // canvas were not square.
                            val topLeft = Offset(
                                (size.width - radius * 2) / 2,
                                (size.height - radius * 2) / 2,
                            )
                            val arcSize = Size(radius * 2, radius * 2)
                            // Both arcs start at -90°, which is twelve o'clock, and use round
                            // caps. The progress arc sweeps downloadProgress × 360°; for example,
                            // 0.25 gives 90°, a quarter ring clockwise.
                            val stroke = Stroke(width = strokeWidth, cap = StrokeCap.Round)
                            
                            // Background Circle
                            drawArc(
                                color = Color.White.copy(alpha = 0.2f),
                                startAngle = -90f,
                                sweepAngle = 360f,
                                useCenter = false,
                                topLeft = topLeft,
                                size = arcSize,
                                style = stroke
                            )
                            
                            // Progress Arc
                            drawArc(
                                color = Color.White,
                                startAngle = -90f,
                                sweepAngle = downloadProgress * 360f,
                                useCenter = false,
                                topLeft = topLeft,
                                size = arcSize,
                                style = stroke
                            )
                        }
                    }
                }
                // Reached for downloaded rows that are not expanded, and draws the same Add button
                // as the expanded case.
                downloadStatus == MusicDownloadStatus.Downloaded -> {
                    Box(
                        modifier = Modifier
                            .height(26.dp)
                            .clip(RoundedCornerShape(12.dp))
                            .background(Color.White)
                            .clickable(onClick = onAddClick)
                            .padding(horizontal = 13.dp),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(
                            text = stringResource(R.string.add),
                            color = Color(0xFF1A1A1A),
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Bold,
                        )
                    }
                }
                else -> {}
            }
        }

        // Expanded section: time labels, waveform and trim slider
        if (isExpanded) {
            // The expanded section has three stacked parts: time labels, then a 4dp gap, then the
            // waveform track with the trim slider over it.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 7.dp),
            ) {
                // From left to right: trim start, current play position, and trim end. All three
                // are seconds formatted by formatMusicTime.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 22.dp),
                ) {
                    Text(
                        text = formatMusicTime(trimLeft),
                        color = MusicTimeLabelGrayColor,
                        fontSize = 10.sp,
                    )
                    // Two equal weighted spacers split the free width, placing the current time
                    // between the trim labels.
                    Spacer(modifier = Modifier.weight(1f))
                    Text(
                        text = formatMusicTime(playProgress),
                        color = MusicTimeLabelCurrentColor,
                        fontSize = 10.sp,
                    )
                    Spacer(modifier = Modifier.weight(1f))
                    Text(
                        text = formatMusicTime(trimRight),
                        color = MusicTimeLabelGrayColor,
                        fontSize = 10.sp,
                    )
                }

                Spacer(modifier = Modifier.height(4.dp))

                // Fixed 42dp layer: the waveform track is drawn first and the slider, declared
                // after it, is drawn on top at the same size.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 22.dp)
                        .height(42.dp),
                ) {
                    // The blue rounded track is always drawn, even before waveform data arrives.
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .clip(RoundedCornerShape(5.dp))
                            .background(MusicWaveTrackColor),
                    ) {
                        // With empty waveform data only the plain track shows.
                        if (waveformData.isNotEmpty()) {
                            MusicWaveformView(
                                waveformData,
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .height(25.dp)
                                    .padding(horizontal = 4.dp)
                                    .align(Alignment.Center),
                            )
                        }
                    }

                    // The slider spans 0 to the item's duration in seconds and shows the current
                    // trim handles and play position. Handle drags report new values through the
                    // trim callbacks.
                    TrimRangeSlider(
                        0f,
                        item.duration,
                        trimLeft,
                        trimRight,
                        playProgress,
                        onLeftChange = onTrimLeftChange,
                        onRightChange = onTrimRightChange,
                        // Reports the position of the released handle
                        onDragEnd = { isStart ->
                            onTrimRelease(if (isStart) trimLeft else trimRight, !isStart)
                        },
                        modifier = Modifier.fillMaxSize(),
                    )
                }
            }
        }
    }
}

/**
 * Formats seconds as "mm:ss.s".
 */
private fun formatMusicTime(seconds: Float): String {
    // Negative input is clamped to 0, so it formats as "00:00.0".
    val totalSec = seconds.coerceAtLeast(0f)
    // The whole minutes come from integer truncation; the remainder keeps its fraction. For
    // example, 75.36 gives 1 minute and 15.36 seconds, which formats as "01:15.4".
    val minutes = (totalSec / 60).toInt()
    val secs = totalSec % 60
    // %04.1f pads the seconds to four characters, so 5.0 prints as "05.0". String.format uses the
    // default locale, so the decimal separator can be a comma.
    return String.format("%02d:%04.1f", minutes, secs)
}

// ============================================================================
// Mocked Preview
// ============================================================================

@Preview(showBackground = true)
@Composable
private fun PreviewMusicListScreen() {
    // Mock items set only id, name, author and duration; every other MusicItem field keeps its
    // default.
    val mockItems = listOf(
        MusicItem(
            id = 1,
            name = "Summer Vibes",
            author = "DJ Cool",
            duration = 180f,
        ),
        MusicItem(
            id = 2,
            name = "Night Drive",
            author = "Synth Wave",
            duration = 210f,
        ),
        MusicItem(
            id = 3,
            name = "Morning Dew",
            author = "Nature",
            duration = 150f,
        )
    )

    // The preview draws rows directly instead of MusicListScreen, so no view model or downloader
    // is needed.
    FilmixTheme {
        Column(modifier = Modifier.fillMaxSize().background(MusicListBgColor)) {
            MusicNavBar(title = "Pop", onClose = {}, isBack = true, bgColor = MusicListBgColor)

            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(vertical = 8.dp)
            ) {
                // Every row is collapsed and NotDownloaded, so the preview shows only covers,
                // names and download buttons.
                items(mockItems, key = { it.id }) { item ->
                    MusicListItem(
                        item = item,
                        downloadStatus = MusicDownloadStatus.NotDownloaded
                    )
                }
            }
        }
    }
}
