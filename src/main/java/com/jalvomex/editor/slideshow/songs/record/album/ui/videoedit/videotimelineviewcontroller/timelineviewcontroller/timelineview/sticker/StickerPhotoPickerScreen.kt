package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.sticker

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import coil3.compose.AsyncImage
import coil3.request.ImageRequest
import coil3.request.crossfade
import com.jalvomex.editor.slideshow.songs.record.album.R
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.FilmixTheme

private val PhotoPickerBgColor = Color(0xFF1A1A1A)
private val PhotoPickerNavColor = Color(0xFF1A1A1A)
private val PhotoPickerTitleColor = Color.White
private val AlbumDividerColor = Color(0xFF2A2A2A)
private val AlbumNameColor = Color.White
private val AlbumCountColor = Color(0xFFAAAAAA)
private val SectionHeaderColor = Color(0xFFCCCCCC)

private val AlbumRowHeight = 88.dp
private val PhotoGridSpacing = 2.dp
private val SectionHeaderHeight = 40.dp
private val NavBarHeight = 44.dp

/**
 * Drives a two-level picker: an album list, then the date-sectioned photo grid of one album. The
 * view model owns the current level, albums, sections and loading flag, exposed as flows collected
 * here. Photo taps go straight out through onPhotoSelected. Long-press preview state stays local
 * to this composable.
 */
@Composable
fun StickerPhotoPickerScreen(
    viewModel: StickerPhotoPickerViewModel = viewModel(),
    onPhotoSelected: (PhotoItem) -> Unit,
    onClose: () -> Unit
) {
    val context = LocalContext.current
    // Each collectAsState subscribes for the lifetime of this composition, and any emission
    // recomposes the screen.
    val pickerState by viewModel.pickerState.collectAsState()
    val albums by viewModel.albums.collectAsState()
    val photoSections by viewModel.photoSections.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()
    // The previewed photo lives only in remember, not the view model. It survives recomposition
    // but is dropped when the composition is recreated. A non-null value shows the full-screen
    // overlay.
    val previewItem = remember { mutableStateOf<PhotoItem?>(null) }

    // Keyed on Unit, so the album load starts once each time the screen enters composition and is
    // not repeated on recomposition. It runs again only if the screen leaves composition and comes
    // back.
    LaunchedEffect(Unit) {
        viewModel.loadAlbums(context)
    }

    // Uses the same two-way branch as the nav bar back arrow below. At the album list it leaves
    // the picker through onClose. Inside an album it only returns to the list. Keep both branches
    // in step when adding a state.
    BackHandler {
        when (pickerState) {
            is StickerPhotoPickerState.AlbumList -> onClose()
            is StickerPhotoPickerState.AlbumPhotos -> viewModel.backToAlbumList()
        }
    }

    Box(Modifier.fillMaxSize().background(PhotoPickerBgColor)) {
        Column(Modifier.fillMaxSize()) {
            // The title is a fixed string on the album list and the open album's name inside an
            // album. It is read from the smart-cast local s, because pickerState is a delegated
            // property and cannot be smart-cast.
            PhotoPickerNavBar(
                title = when (val s = pickerState) {
                    is StickerPhotoPickerState.AlbumList -> "图片"
                    is StickerPhotoPickerState.AlbumPhotos -> s.album.name
                },
                onBack = {
                    when (pickerState) {
                        is StickerPhotoPickerState.AlbumList -> onClose()
                        is StickerPhotoPickerState.AlbumPhotos -> viewModel.backToAlbumList()
                    }
                }
            )

            // weight(1f) gives the content area all height left under the nav bar, so the grid and
            // list scroll within it and not behind the bar.
            Box(Modifier.weight(1f)) {
                // Content branches on the lambda's state rather than pickerState, so the outgoing
                // page keeps its own layout while it fades out. albums, photoSections and
                // isLoading are still read live by both pages during the fade.
                AnimatedContent(
                    targetState = pickerState,
                    transitionSpec = { fadeIn() togetherWith fadeOut() },
                    label = "PhotoPickerContentTransition"
                ) { state ->
                    when (state) {
                        is StickerPhotoPickerState.AlbumList -> AlbumListContent(
                            albums = albums,
                            isLoading = isLoading,
                            onAlbumClick = { viewModel.openAlbum(context, it) }
                        )
                        is StickerPhotoPickerState.AlbumPhotos -> PhotoGridContent(
                            sections = photoSections,
                            isLoading = isLoading,
                            onPhotoSelected = onPhotoSelected,
                            onPhotoLongPress = { previewItem.value = it },
                            onLongPressEnd = { previewItem.value = null }
                        )
                    }
                }
            }
        }

        // Declared after the Column inside the same Box, so the overlay draws above the nav bar
        // and the content. It also takes taps in its area instead of the views below.
        previewItem.value?.let { item ->
            FullScreenPreviewOverlay(item = item, onDismiss = { previewItem.value = null })
        }
    }
}

@Composable
private fun PhotoPickerNavBar(title: String, onBack: () -> Unit) {
    // statusBarsPadding comes before height, so the 44dp bar sits below the status-bar inset. The
    // total height is the inset plus 44dp. The background fills only the 44dp area, and the
    // parent's matching background shows through the inset.
    Box(
        Modifier
            .fillMaxWidth()
            .statusBarsPadding()
            .height(NavBarHeight)
            .background(PhotoPickerNavColor)
    ) {
        // The back arrow uses a remembered interaction source with no indication, so taps give no
        // ripple.
        Image(
            painter = painterResource(R.drawable.ic_back_arrow),
            contentDescription = "返回",
            modifier = Modifier
                .align(Alignment.CenterStart)
                .padding(start = 12.dp)
                .size(24.dp)
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = onBack
                ),
            contentScale = ContentScale.Fit
        )
        Text(
            text = title,
            modifier = Modifier.align(Alignment.Center),
            color = PhotoPickerTitleColor,
            fontSize = 17.sp,
            fontWeight = FontWeight.SemiBold,
            style = TextStyle(platformStyle = PlatformTextStyle(includeFontPadding = false))
        )
    }
}

@Composable
private fun AlbumListContent(
    albums: List<AlbumItem>,
    isLoading: Boolean,
    onAlbumClick: (AlbumItem) -> Unit
) {
    // Loading is checked before emptiness. A list that is still empty while loading shows the
    // spinner rather than the empty-state text. The early return stops the list from composing in
    // either case.
    if (isLoading) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            CircularProgressIndicator(color = Color.White)
        }
        return
    }
    if (albums.isEmpty()) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text(
                "无图片",
                color = Color(0xFF888888),
                fontSize = 14.sp,
                style = TextStyle(platformStyle = PlatformTextStyle(includeFontPadding = false))
            )
        }
        return
    }

    // The list holds one AlbumRow per album, with no header or padding, in the order the view
    // model gives.
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(0.dp)
    ) {
        items(albums) { album ->
            AlbumRow(album = album, onClick = { onAlbumClick(album) })
        }
    }
}

@Composable
private fun AlbumRow(album: AlbumItem, onClick: () -> Unit) {
    // The whole 88dp row is the tap target, with no ripple. The 12dp horizontal padding applies
    // inside the clickable area.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(AlbumRowHeight)
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = onClick
            )
            .padding(horizontal = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // Cover thumbnail
        Box(
            modifier = Modifier
                .size(64.dp)
                .background(AlbumDividerColor),
            contentAlignment = Alignment.TopStart
        ) {
            // With a null cover URI no image is requested, and the 64dp box keeps only its plain
            // background as a placeholder.
            album.coverUri?.let { uri ->
                AsyncImage(
                    model = ImageRequest.Builder(LocalContext.current)
                        .data(uri)
                        .crossfade(true)
                        .build(),
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
            }
        }

        Spacer(Modifier.width(12.dp))

        // weight(1f) lets the name column take the width between the thumbnail and the arrow, and
        // maxLines = 1 keeps long names from growing the fixed-height row.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = album.name,
                color = AlbumNameColor,
                fontSize = 15.sp,
                fontWeight = FontWeight.Medium,
                maxLines = 1,
                style = TextStyle(platformStyle = PlatformTextStyle(includeFontPadding = false))
            )
            Spacer(Modifier.height(4.dp))
            // Shows the count as a bare number, with no unit or formatting.
            Text(
                text = "${album.count}",
                color = AlbumCountColor,
                fontSize = 13.sp,
                style = TextStyle(platformStyle = PlatformTextStyle(includeFontPadding = false))
            )
        }

        // The trailing "›" glyph is drawn as text in the count color as a drill-in hint, not as a
        // separate click target.
        Text(
            text = "›",
            color = AlbumCountColor,
            fontSize = 22.sp,
            style = TextStyle(platformStyle = PlatformTextStyle(includeFontPadding = false))
        )
    }
}

@Composable
private fun PhotoGridContent(
    sections: List<PhotoSection>,
    isLoading: Boolean,
    onPhotoSelected: (PhotoItem) -> Unit,
    onPhotoLongPress: (PhotoItem) -> Unit,
    onLongPressEnd: () -> Unit
) {
    // Same order as the album list: spinner while loading, then the empty text when there are no
    // sections, then the grid.
    if (isLoading) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            CircularProgressIndicator(color = Color.White)
        }
        return
    }
    if (sections.isEmpty()) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text(
                "无图片",
                color = Color(0xFF888888),
                fontSize = 14.sp,
                style = TextStyle(platformStyle = PlatformTextStyle(includeFontPadding = false))
            )
        }
        return
    }

    // The grid has four fixed columns, with 2dp gaps both ways, so cells are a quarter of the
    // width minus the gaps. The grid background shows through those 2dp gaps.
    LazyVerticalGrid(
        columns = GridCells.Fixed(4),
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFFF6F6F6)),
        contentPadding = PaddingValues(0.dp),
        verticalArrangement = Arrangement.spacedBy(PhotoGridSpacing),
        horizontalArrangement = Arrangement.spacedBy(PhotoGridSpacing)
    ) {
        // Each section emits one header item spanning all 4 columns, then its photos, so every
        // date starts on a new row. For example, a section with 6 photos fills one full row and
        // then 2 cells of a second row. The next header then takes the row after.
        sections.forEach { section ->
            item(span = { GridItemSpan(4) }) {
                PhotoSectionHeader(section.dateTitle)
            }
            items(section.photos) { photo ->
                PhotoGridItem(
                    item = photo,
                    onClick = { onPhotoSelected(photo) },
                    onLongPressStart = { onPhotoLongPress(photo) },
                    onLongPressEnd = onLongPressEnd
                )
            }
        }
    }
}

@Composable
private fun PhotoSectionHeader(title: String) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(SectionHeaderHeight)
            .background(PhotoPickerBgColor),
        contentAlignment = Alignment.CenterStart
    ) {
        // The leading space in the text adds to the 10dp start padding.
        Text(
            text = " $title",
            modifier = Modifier.padding(start = 10.dp),
            color = SectionHeaderColor,
            fontSize = 14.sp,
            style = TextStyle(platformStyle = PlatformTextStyle(includeFontPadding = false))
        )
    }
}

@Composable
private fun PhotoGridItem(
    item: PhotoItem,
    onClick: () -> Unit,
    onLongPressStart: () -> Unit,
    onLongPressEnd: () -> Unit
) {
    // aspectRatio(1f) makes each cell as tall as its column width, so the grid is square cells.
    Box(
        modifier = Modifier
            .aspectRatio(1f)
            .background(AlbumDividerColor)
            .pointerInput(item.id) {
                // onPress runs on every touch-down. tryAwaitRelease suspends until the finger
                // lifts or the gesture is cancelled, and onLongPressEnd then fires whatever
                // happened. For a tap, the end call clears an already empty preview and onTap
                // selects the photo. For a long press, onLongPress sets the preview, and the
                // release clears it.
                detectTapGestures(
                    onTap = { onClick() },
                    onLongPress = { onLongPressStart() },
                    onPress = {
                        tryAwaitRelease()
                        onLongPressEnd()
                    }
                )
            },
        contentAlignment = Alignment.TopStart
    ) {
        // Crop fills the square cell and trims the photo's longer side, unlike the overlay's Fit.
        AsyncImage(
            model = ImageRequest.Builder(LocalContext.current)
                .data(item.uri)
                .crossfade(true)
                .build(),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )
    }
}

@Composable
private fun FullScreenPreviewOverlay(item: PhotoItem, onDismiss: () -> Unit) {
    // A tap anywhere on the black backdrop dismisses without a ripple. Release of a long press on
    // the grid normally clears the preview first.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = onDismiss
            ),
        contentAlignment = Alignment.Center
    ) {
        // Crossfade is off here, so the preview appears without a fade-in, unlike the thumbnails.
        // Fit shows the whole photo, letterboxed on black.
        AsyncImage(
            model = ImageRequest.Builder(LocalContext.current)
                .data(item.uri)
                .crossfade(false)
                .build(),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Fit
        )
    }
}

// region Previews

@Preview(name = "StickerPhotoPicker - Album List")
@Composable
fun PreviewStickerPhotoPickerAlbumList() {
    // Wraps the screen in the app theme with no-op callbacks and the default viewModel() argument.
    FilmixTheme {
        StickerPhotoPickerScreen(
            onPhotoSelected = {},
            onClose = {}
        )
    }
}

@Preview(name = "StickerPhotoPicker - Photo Grid")
@Composable
fun PreviewStickerPhotoPickerGrid() {
    // Uses the same call as the album-list preview. What is drawn depends entirely on the state
    // the default view model holds.
    FilmixTheme {
        StickerPhotoPickerScreen(
            onPhotoSelected = {},
            onClose = {}
        )
    }
}

// endregion
