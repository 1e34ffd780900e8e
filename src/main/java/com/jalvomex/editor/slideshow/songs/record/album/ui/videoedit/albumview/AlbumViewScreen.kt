/*
 * Builds a media picker from many AlbumViewViewModel flows, with the tap action, top bar and
 * bottom bar chosen by AlbumViewMode. Grid taps go through one lambda to selection methods on the
 * view model, straight back to the caller, or to an extract sheet. A long press fills a shared
 * preview state that draws an overlay until release. Thumbnails come from the view model's cache
 * through MediaThumbnail. The selected strip can be reordered by dragging, and frame selection
 * fills a first slot and a last slot held in FrameSelectionState.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.albumview

import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.onLongClick
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import coil3.compose.AsyncImage
import com.jalvomex.editor.slideshow.songs.record.album.R

/**
 * AlbumBg backs the scaffold and the album dropdown. AccentColor marks selected cells, the current
 * album, the active filter tab and the active frame slot.
 */
private val AlbumBg = Color(0xFF101010)
private val AccentColor = Color(0xFFFF4D6D)

/**
 * Media picker: album dropdown, filter tabs (video editor only), the grid, and the bottom bar of
 * the current mode. Long press previews an item. What a tap does depends on the mode (see [onGridTap]).
 */
@Composable
fun AlbumViewScreen(
    viewModel: AlbumViewViewModel,
    onClose: () -> Unit,
    onProcessAndReturn: (List<Uri>) -> Unit,
    isAiTools: Boolean = false,
    onProcessAndReturnVideoExtract: (Uri, Long, Long) -> Unit
) {
    val context = LocalContext.current
    val mode by viewModel.mode.collectAsState()
    val albums by viewModel.filteredAlbums.collectAsState()
    val currentAlbum by viewModel.currentAlbum.collectAsState()
    val videos by viewModel.videos.collectAsState()
    val selected by viewModel.selectedVideos.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()
    val filter by viewModel.mediaFilter.collectAsState()
    val frameState by viewModel.frameSelection.collectAsState()
    val permissionDenied by viewModel.permissionDenied.collectAsState()
    val snackbarHostState = remember { SnackbarHostState() }
    var dropdownOpen by remember { mutableStateOf(false) }
    // Kept as a plain MutableState, not a delegate, so the same holder can be handed to
    // ShowPreviewItem and ClearPreviewItem. A non-null value draws the preview overlay.
    val longPressPreviewItem = remember { mutableStateOf<VideoItem?>(null) }
    // A non-null value opens the extract sheet, and dismissing the sheet sets it back to null.
    var extractItem by remember { mutableStateOf<VideoItem?>(null) }

    // Keyed on the view model, so collection starts once per view model. Because showSnackbar
    // suspends until the snackbar is gone, several events are shown one after another.
    LaunchedEffect(viewModel) {
        viewModel.maxCountReachedEvent.collect { snackbarHostState.showSnackbar("You can select up to $it items") }
    }

    // mode is read when the tap happens, so a mode change on recomposition changes what the next
    // tap does.
    val onGridTap: (VideoItem) -> Unit = { item ->
        when (mode) {
            AlbumViewMode.VIDEO_EDITOR -> viewModel.addSelect(item)
            // With AI tools, one photo tap returns at once, so there is no multi-select and no
            // bottom bar in this case.
            AlbumViewMode.PHOTO_ONLY -> if (isAiTools) onProcessAndReturn(listOf(item.uri)) else viewModel.toggleSelect(item)
            AlbumViewMode.VIDEO_ONLY -> onProcessAndReturn(listOf(item.uri))
            // Extract mode only opens the sheet; the caller gets the uri and the in/out times from
            // the sheet's confirm.
            AlbumViewMode.VIDEO_EXTRACT -> extractItem = item
            AlbumViewMode.FRAME_SELECTION -> viewModel.tapForFrameSelection(item)
        }
    }

    Scaffold(
        containerColor = AlbumBg,
        snackbarHost = { SnackbarHost(snackbarHostState) },
        topBar = {
            Column(Modifier.statusBarsPadding()) {
                // "Recents" is shown while no album is set. Tapping the title toggles the
                // dropdown, and the arrow shows whether it is open.
                AlbumViewNavBar(
                    folderName = currentAlbum?.name ?: "Recents",
                    isSelecting = dropdownOpen,
                    onBackClick = onClose,
                    onSelectClick = { dropdownOpen = !dropdownOpen }
                )
                // Filter tabs appear only in VIDEO_EDITOR mode. A tap passes the context so the
                // view model can reload with the new filter.
                if (mode == AlbumViewMode.VIDEO_EDITOR) {
                    MediaFilterTabBar(initialFilter = filter, onFilterChange = { viewModel.setFilter(context, it) })
                }
            }
        },
        bottomBar = {
            Box(Modifier.navigationBarsPadding()) {
                // VIDEO_ONLY, VIDEO_EXTRACT and AI-tools PHOTO_ONLY match no branch, so they get
                // no bottom bar; their taps return or open the sheet directly.
                when {
                    mode == AlbumViewMode.VIDEO_EDITOR ->
                        AlbumViewBottomBar(selectedUris = selected, viewModel = viewModel, onDoneClick = {
                            onProcessAndReturn(selected.map { it.video.uri })
                        })
                    mode == AlbumViewMode.PHOTO_ONLY && !isAiTools ->
                        PhotoOnlyBottomBar(photoCount = selected.size, onDoneClick = {
                            onProcessAndReturn(selected.map { it.video.uri })
                        })
                    mode == AlbumViewMode.FRAME_SELECTION ->
                        FrameSelectionBottomPanel(frameState = frameState, viewModel = viewModel, onDoneClick = {
                            val first = frameState.firstItem?.uri ?: Uri.parse(frameState.firstUrl)
                            val last = frameState.lastItem?.uri ?: Uri.parse(frameState.lastUrl)
                            onProcessAndReturn(listOf(first, last))
                        })
                }
            }
        }
    ) { padding ->
        Box(Modifier.fillMaxSize().padding(padding)) {
            // Order matters here: a denied permission hides the spinner, and loading hides the
            // empty message.
            when {
                permissionDenied -> Text(
                    stringResource(R.string.permission_to_media_library_was_disabled),
                    color = Color.White, modifier = Modifier.align(Alignment.Center).padding(24.dp)
                )
                isLoading -> CircularProgressIndicator(Modifier.align(Alignment.Center))
                videos.isEmpty() -> Text(
                    stringResource(R.string.no_media_found), color = Color.Gray, modifier = Modifier.align(Alignment.Center)
                )
                else -> LazyVerticalGrid(columns = GridCells.Fixed(4), modifier = Modifier.fillMaxSize()) {
                    // The key joins isVideo and id, so a photo and a video with the same id still
                    // get distinct keys.
                    itemsIndexed(videos, key = { _, v -> "${v.isVideo}_${v.id}" }) { index, item ->
                        val frameType = when (item.id) {
                            frameState.firstItem?.id -> FrameType.FIRST
                            frameState.lastItem?.id -> FrameType.LAST
                            else -> null
                        }
                        VideoGridItem(
                            video = item,
                            label = "${if (item.isVideo) "Video" else "Photo"} ${index + 1}",
                            selectedIndex = if (mode == AlbumViewMode.FRAME_SELECTION) 0
                                else selected.indexOfFirst { it.video.id == item.id && it.video.isVideo == item.isVideo } + 1,
                            frameType = frameType,
                            viewModel = viewModel,
                            onClick = { onGridTap(item) },
                            onLongPress = remember(item) { ShowPreviewItem(item, longPressPreviewItem) },
                            onRelease = remember { ClearPreviewItem(longPressPreviewItem) }
                        )
                    }
                }
            }
            // The dropdown is drawn after the grid in the same Box, so it covers the grid. Picking
            // an album closes it first, then asks the view model to load that album.
            if (dropdownOpen) {
                LazyColumn(Modifier.fillMaxSize().background(AlbumBg)) {
                    items(albums, key = { it.id }) { album ->
                        Row(
                            Modifier.fillMaxWidth().clickable {
                                dropdownOpen = false
                                viewModel.selectAlbum(context, album)
                            }.padding(16.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            AsyncImage(model = album.coverUri, contentDescription = null,
                                modifier = Modifier.size(56.dp).background(Color.DarkGray), contentScale = ContentScale.Crop)
                            Text(album.name, color = if (album.id == currentAlbum?.id) AccentColor else Color.White,
                                modifier = Modifier.padding(start = 12.dp).weight(1f))
                            Text("${album.count}", color = Color.Gray)
                        }
                    }
                }
            }
            // Drawn last so the preview sits above both the grid and the dropdown.
            longPressPreviewItem.value?.let { MediaLongPressPreview(it) }
        }
    }
    // The sheet is placed outside the Scaffold and uses the item captured when it was opened.
    extractItem?.let { item ->
        VideoToMusicPreviewSheet(
            videoItem = item,
            onConfirm = { inMs, outMs -> onProcessAndReturnVideoExtract(item.uri, inMs, outMs) },
            onDismiss = { extractItem = null }
        )
    }
}

/**
 * The weighted spacers on both sides center the title. The trailing 48dp spacer offsets the back
 * button on the left, so the title is not pushed right.
 */
@Composable
fun AlbumViewNavBar(folderName: String, isSelecting: Boolean, onBackClick: () -> Unit, onSelectClick: () -> Unit) {
    Row(Modifier.fillMaxWidth().height(48.dp), verticalAlignment = Alignment.CenterVertically) {
        IconButton(onClick = onBackClick) {
            Icon(painterResource(R.drawable.btn_nav_back), contentDescription = "Back", tint = Color.White)
        }
        Spacer(Modifier.weight(1f))
        Text(
            folderName + if (isSelecting) " ▲" else " ▼",
            color = Color.White,
            modifier = Modifier.clickable(onClick = onSelectClick).padding(8.dp)
        )
        Spacer(Modifier.weight(1f))
        Spacer(Modifier.width(48.dp))
    }
}

/**
 * The highlighted tab follows whatever filter is passed in on each recomposition. A tap only
 * reports the choice, and the highlight moves once the caller's state changes.
 */
@Composable
fun MediaFilterTabBar(initialFilter: MediaFilter, onFilterChange: (MediaFilter) -> Unit) {
    val tabs = listOf(
        MediaFilter.ALL to stringResource(R.string.select_all),
        MediaFilter.VIDEO_ONLY to stringResource(R.string.video),
        MediaFilter.IMAGE_ONLY to stringResource(R.string.photo)
    )
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly) {
        tabs.forEach { (filter, label) ->
            Text(
                label,
                color = if (filter == initialFilter) AccentColor else Color.White,
                modifier = Modifier.clickable { onFilterChange(filter) }.padding(12.dp)
            )
        }
    }
}

/** Selected strip (tap removes, long-press drag reorders) and the Next button. */
@Composable
fun AlbumViewBottomBar(selectedUris: List<SelectedVideoItem>, viewModel: AlbumViewViewModel, onDoneClick: () -> Unit) {
    val haptic = LocalHapticFeedback.current
    // Remembered once but overwritten on every recomposition, so item content reads the latest
    // selection through a stable holder.
    val localVideos = remember { mutableStateOf(selectedUris) }
    localVideos.value = selectedUris
    // -1 means no thumbnail is being dragged. dragOffsetX holds the dragged thumbnail's horizontal
    // offset in pixels.
    val draggingIndex = remember { mutableIntStateOf(-1) }
    val dragOffsetX = remember { mutableFloatStateOf(0f) }
    // 68dp is one slot: SelectedThumbnail's 60dp size plus 4dp padding on each side. This converts
    // drag distance into positions.
    val itemStepPx = with(LocalDensity.current) { 68.dp.toPx() }
    Row(Modifier.fillMaxWidth().background(Color(0xFF1C1C1C)).padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
        LazyRow(Modifier.weight(1f).height(64.dp)) {
            // Keyed by instanceId rather than media id, so each entry keeps its identity while it
            // is reordered.
            items(
                count = selectedUris.size,
                key = { selectedUris[it].instanceId },
                itemContent = AlbumViewBottomBarItem(viewModel, haptic, selectedUris, localVideos, draggingIndex, dragOffsetX, itemStepPx)
            )
        }
        Button(onClick = onDoneClick, enabled = selectedUris.isNotEmpty()) {
            // The count is added only when something is selected, and Next is disabled at zero.
            Text(stringResource(R.string.next) + if (selectedUris.isNotEmpty()) " (${selectedUris.size})" else "")
        }
    }
}

@Composable
fun SelectedThumbnail(
    video: VideoItem,
    vm: AlbumViewViewModel,
    onTap: () -> Unit,
    isDragging: Boolean,
    dragOffsetX: Float,
    onDragStart: () -> Unit,
    onDragChange: (Float) -> Unit,
    onDragEnd: () -> Unit
) {
    // graphicsLayer moves and enlarges the thumbnail without a relayout, and scaleY copies scaleX.
    // Dragging starts only after a long press, so a plain tap still reaches clickable.
    Box(
        Modifier.padding(4.dp).size(60.dp)
            .graphicsLayer { translationX = dragOffsetX; scaleX = if (isDragging) 1.1f else 1f; scaleY = scaleX }
            .pointerInput(video) {
                detectDragGesturesAfterLongPress(
                    onDragStart = { onDragStart() },
                    onDrag = { change, amount -> change.consume(); onDragChange(amount.x) },
                    onDragEnd = onDragEnd,
                    onDragCancel = onDragEnd
                )
            }
            .clickable(onClick = onTap)
    ) {
        MediaThumbnail(video, vm)
    }
}

@Composable
fun PhotoOnlyBottomBar(photoCount: Int, onDoneClick: () -> Unit) {
    Row(Modifier.fillMaxWidth().background(Color(0xFF1C1C1C)).padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
        Text("$photoCount", color = Color.White, modifier = Modifier.weight(1f))
        Button(onClick = onDoneClick, enabled = photoCount > 0) { Text(stringResource(R.string.done)) }
    }
}

/** Two slots (first / last frame): tap a slot to make it active, × clears it. */
@Composable
fun FrameSelectionBottomPanel(frameState: FrameSelectionState, viewModel: AlbumViewViewModel, onDoneClick: () -> Unit) {
    Row(Modifier.fillMaxWidth().background(Color(0xFF1C1C1C)).padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
        // Slots follow FrameType's declaration order. The active slot gets the accent border and
        // receives the next grid tap through the view model.
        FrameType.entries.forEach { type ->
            val item = if (type == FrameType.FIRST) frameState.firstItem else frameState.lastItem
            val url = if (type == FrameType.FIRST) frameState.firstUrl else frameState.lastUrl
            Box(
                Modifier.padding(4.dp).size(64.dp)
                    .border(2.dp, if (frameState.activeType == type) AccentColor else Color.Gray)
                    .clickable { viewModel.setActiveFrameType(type) }
                    .semantics { contentDescription = "Frame ${type.name}" }
            ) {
                // A slot shows the picked item's thumbnail first, else the stored url's image,
                // else an A or B placeholder.
                when {
                    item != null -> MediaThumbnail(item, viewModel)
                    url.isNotEmpty() -> AsyncImage(model = url, contentDescription = null, modifier = Modifier.fillMaxSize())
                    else -> Text(if (type == FrameType.FIRST) "A" else "B", color = Color.White, modifier = Modifier.align(Alignment.Center))
                }
                // The clear mark appears only when the slot has an item or a url.
                if (item != null || url.isNotEmpty()) {
                    Text("×", color = Color.White, modifier = Modifier.align(Alignment.TopEnd).clickable { viewModel.clearFrameItem(type) })
                }
            }
        }
        Spacer(Modifier.weight(1f))
        // Done depends only on frameState.isDone, which comes from the view model.
        Button(onClick = onDoneClick, enabled = frameState.isDone) { Text(stringResource(R.string.done)) }
    }
}

@Composable
private fun VideoGridItem(
    video: VideoItem,
    label: String,
    selectedIndex: Int,
    frameType: FrameType?,
    viewModel: AlbumViewViewModel,
    onClick: () -> Unit,
    onLongPress: () -> Unit,
    onRelease: () -> Unit
) {
    // The pointer handler is remembered per video and not rebuilt on recomposition, so this keeps
    // its tap calling the latest onClick.
    val tap by rememberUpdatedState(onClick)
    Box(
        Modifier.aspectRatio(1f).padding(1.dp)
            .semantics {
                contentDescription = label
                // The accessibility actions repeat the touch gestures and return true to report
                // them as handled.
                onClick { tap(); true }
                onLongClick { onLongPress(); true }
            }
            .pointerInput(video, remember(video) { VideoGridTapHandler({ tap() }, onLongPress, onRelease) })
            .then(if (selectedIndex > 0 || frameType != null) Modifier.border(2.dp, AccentColor) else Modifier)
    ) {
        MediaThumbnail(video, viewModel)
        if (video.isVideo) {
            Text(formatExtractDuration(video.durationMs), color = Color.White,
                modifier = Modifier.align(Alignment.BottomEnd).padding(4.dp))
        }
        // A frame letter takes precedence over the selection number, and a zero index gives no
        // badge.
        val badge = frameType?.let { if (it == FrameType.FIRST) "A" else "B" } ?: selectedIndex.takeIf { it > 0 }?.toString()
        badge?.let {
            Text(it, color = Color.White, modifier = Modifier.align(Alignment.TopEnd).background(AccentColor).padding(horizontal = 6.dp))
        }
    }
}

@Composable
internal fun MediaThumbnail(video: VideoItem, viewModel: AlbumViewViewModel) {
    val context = LocalContext.current
    // The initial value is the cached bitmap, read under the cache's lock, so cached thumbnails
    // appear without waiting. The producer is keyed on video.id and replaces the value with what
    // loadThumbnail returns.
    val bitmap by produceState<Bitmap?>(synchronized(viewModel.thumbnailCache) { viewModel.thumbnailCache[video.id] }, video.id) {
        value = viewModel.loadThumbnail(context, video)
    }
    Box(Modifier.fillMaxSize().background(Color.DarkGray)) {
        bitmap?.let { Image(it.asImageBitmap(), null, Modifier.fillMaxSize(), contentScale = ContentScale.Crop) }
    }
}

/** Held-down preview: plays a video (muted controls) or shows a photo, until release. */
@Composable
private fun MediaLongPressPreview(video: VideoItem) {
    Box(Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.85f)), contentAlignment = Alignment.Center) {
        // Photos show a plain image, and the early return skips creating a player.
        if (!video.isVideo) {
            AsyncImage(model = video.uri, contentDescription = null, modifier = Modifier.fillMaxSize())
            return@Box
        }
        val context = LocalContext.current
        val lifecycleOwner = LocalLifecycleOwner.current
        // One player per uri; it is prepared and starts playing as soon as it is ready.
        val player = remember(video.uri) {
            ExoPlayer.Builder(context).build().apply {
                setMediaItem(MediaItem.fromUri(video.uri))
                prepare()
                playWhenReady = true
            }
        }
        // The observer pauses playback when the lifecycle reaches ON_PAUSE. The result from
        // VideoPreviewDisposable runs when the player changes or the preview leaves composition.
        DisposableEffect(player) {
            val observer = LifecycleEventObserver { _, event -> if (event == Lifecycle.Event.ON_PAUSE) player.pause() }
            lifecycleOwner.lifecycle.addObserver(observer)
            VideoPreviewDisposable(lifecycleOwner, observer, player)
        }
        AndroidView(factory = { ctx ->
            AspectRatioFrameLayout(ctx).apply {
                // useController false hides the playback controls, so the preview only plays.
                addView(PlayerView(ctx).apply { useController = false; this.player = player })
                // Added inside the factory, which runs once per AndroidView, so each view gets one
                // listener bound to this frame layout.
                player.addListener(VideoPreviewAspectRatioListener(this))
            }
        })
    }
}
