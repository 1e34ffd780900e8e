/*
 * Builds a media picker's state from MediaStore: an album list, the grid of items in the current
 * album, a capped multi-selection and a two-slot first/last frame pick. `load` must run first: it
 * sets the mode, max count and starting filter, queries every bucket through
 * `loadAlbumsFromMediaStore`, then fills the grid for the first album through `loadMediaByFilter`.
 * `selectAlbum` and `setFilter` rerun that grid query, cancelling the previous one through the
 * shared `mediaLoadJob`. Selection and frame-pick methods only rewrite their `StateFlow` lists or
 * copies. `loadThumbnail` runs apart from these and reads and writes a lock-guarded bitmap cache
 * keyed by media id.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.albumview

import android.content.ContentUris
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.util.Size
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn

class AlbumViewViewModel : ViewModel() {
    companion object {
        /**
         * Sentinel id for the synthetic "Recents" album; the two row queries read it as "no bucket
         * filter", so it also means the whole library.
         */
        const val ALL_VIDEOS_ID = -1L
        const val MAX_COUNT_DEFAULT = 9
    }

    /**
     * Counter that gives each added selection its own instance id, so the same item added twice
     * through `addSelect` still yields distinct entries; it is never reset, not even by a new
     * `load`.
     */
    private var nextSelectedInstanceId = 0L

    private val _albums = MutableStateFlow<List<AlbumItem>>(emptyList())
    val albums: StateFlow<List<AlbumItem>> = _albums

    private val _videos = MutableStateFlow<List<VideoItem>>(emptyList())
    val videos: StateFlow<List<VideoItem>> = _videos

    private val _selectedVideos = MutableStateFlow<List<SelectedVideoItem>>(emptyList())
    val selectedVideos: StateFlow<List<SelectedVideoItem>> = _selectedVideos

    private val _currentAlbum = MutableStateFlow<AlbumItem?>(null)
    val currentAlbum: StateFlow<AlbumItem?> = _currentAlbum

    /**
     * Starts as `true` so the UI shows loading before the first `load` coroutine has finished.
     */
    private val _isLoading = MutableStateFlow(true)
    val isLoading: StateFlow<Boolean> = _isLoading

    private val _mediaFilter = MutableStateFlow(MediaFilter.ALL)
    val mediaFilter: StateFlow<MediaFilter> = _mediaFilter

    /**
     * Albums filtered by the current [_mediaFilter].
     *
     * - VIDEO_ONLY  → keeps the [ALL_VIDEOS_ID] entry + albums that contain at least one video
     * - IMAGE_ONLY  → keeps the [ALL_VIDEOS_ID] entry + albums that contain at least one image
     * - ALL         → returns every album unchanged
     */
    val filteredAlbums: StateFlow<List<AlbumItem>> =
        combine(_albums, _mediaFilter) { albums, filter ->
            when (filter) {
                // The id check keeps "Recents" even when it lacks that media type; for example,
                // with only videos on the device, IMAGE_ONLY still keeps "Recents" although its
                // `hasImage` is false.
                MediaFilter.VIDEO_ONLY -> albums.filter { it.id == ALL_VIDEOS_ID || it.hasVideo }
                MediaFilter.IMAGE_ONLY -> albums.filter { it.id == ALL_VIDEOS_ID || it.hasImage }
                MediaFilter.ALL -> albums
            }
        }.stateIn(viewModelScope, SharingStarted.Lazily, emptyList())

    private val _mode = MutableStateFlow(AlbumViewMode.VIDEO_EDITOR)
    val mode: StateFlow<AlbumViewMode> = _mode

    /**
     * Holds the first and last items picked in [AlbumViewMode.FRAME_SELECTION] mode,
     * the slot currently edited by grid-tap, and the URLs pre-seeded through [load].
     *
     * Both items stay `null` until the user taps an item in the grid.
     */
    private val _frameSelection = MutableStateFlow(FrameSelectionState())
    val frameSelection: StateFlow<FrameSelectionState> = _frameSelection

    /** Cache for thumbnails to avoid reloading. */
    internal val thumbnailCache = HashMap<Long, Bitmap?>()

    /** The grid reload started by the latest album or filter change. */
    private var mediaLoadJob: Job? = null

    /**
     * Overwritten by every `load` call; `toggleSelect` and `addSelect` compare the list size
     * against it.
     */
    private var maxCount = MAX_COUNT_DEFAULT

    // ─── Permission denial ───────────────────────────────────────────────────

    /** Becomes `true` once media access has been reported as denied. */
    private val _permissionDenied = MutableStateFlow(false)
    val permissionDenied: StateFlow<Boolean> = _permissionDenied

    /** One-shot event fired when the user tries to select beyond the allowed max count. */
    private val _maxCountReachedEvent = MutableSharedFlow<Int>(extraBufferCapacity = 1)
    /**
     * Emissions come from `tryEmit` into a one-slot buffer with no replay, so an event sent while
     * no collector is active is dropped rather than delivered later.
     */
    val maxCountReachedEvent: SharedFlow<Int> = _maxCountReachedEvent

    /** Marks media access as denied. */
    fun onPermissionDenied() { _permissionDenied.value = true }

    /**
     * The album-load coroutine started here is not stored in `mediaLoadJob`, so a later
     * `selectAlbum` or `setFilter` does not cancel it.
     */
    fun load(
        context: Context,
        mode: AlbumViewMode = AlbumViewMode.VIDEO_EDITOR,
        defaultFrameType: FrameType = FrameType.FIRST,
        maxCount: Int = MAX_COUNT_DEFAULT,
        /** Pre-seeded URL for the starting frame selection slot ([AlbumViewMode.FRAME_SELECTION] only). */
        preloadFirstUrl: String = "",
        /** Pre-seeded URL for the ending frame selection slot ([AlbumViewMode.FRAME_SELECTION] only). */
        preloadLastUrl: String = "",
    ) {
        this.maxCount = maxCount
        _mode.value = mode

        // Each mode maps to one starting filter; for example, FRAME_SELECTION opens on images only
        // and VIDEO_EXTRACT on videos only.
        val initialFilter = when (mode) {
            AlbumViewMode.VIDEO_EDITOR                       -> MediaFilter.ALL
            AlbumViewMode.PHOTO_ONLY,
            AlbumViewMode.FRAME_SELECTION -> MediaFilter.IMAGE_ONLY
            AlbumViewMode.VIDEO_ONLY,
            AlbumViewMode.VIDEO_EXTRACT                      -> MediaFilter.VIDEO_ONLY
        }
        _mediaFilter.value = initialFilter

        // Only FRAME_SELECTION replaces the frame state. Other modes leave whatever an earlier
        // `load` put there.
        if (mode == AlbumViewMode.FRAME_SELECTION) {
            _frameSelection.value = FrameSelectionState(
                activeType = defaultFrameType,
                firstUrl = preloadFirstUrl,
                lastUrl = preloadLastUrl,
            )
        }

        viewModelScope.launch {
            _isLoading.value = true
            val albums = loadAlbumsFromMediaStore(context)
            _albums.value = albums

            // Open on the first album ("Recents" whenever any media exists)
            val defaultAlbum = albums.firstOrNull()
            _currentAlbum.value = defaultAlbum
            // When the device has no media the album list is empty, so the grid stays empty and
            // loading still ends.
            _videos.value = if (defaultAlbum != null) {
                loadMediaByFilter(context, defaultAlbum.id, initialFilter)
            } else {
                emptyList()
            }

            _isLoading.value = false
        }
    }

    /** Switch album — the "Recents" entry has [AlbumItem.id] == [ALL_VIDEOS_ID] (-1). */
    fun selectAlbum(context: Context, album: AlbumItem) {
        // Picking the album already shown does nothing, so no reload happens.
        if (_currentAlbum.value?.id == album.id) return
        _currentAlbum.value = album
        // Cancelling the previous job stops a slower, older query from writing `_videos` after a
        // newer one. `withContext` throws on cancellation, so the cancelled result is never
        // assigned.
        mediaLoadJob?.cancel()
        mediaLoadJob = viewModelScope.launch {
            _isLoading.value = true
            _videos.value = loadMediaByFilter(context, album.id, _mediaFilter.value)
            _isLoading.value = false
        }
    }

    /** Change the active media filter; reloads the grid immediately. */
    fun setFilter(context: Context, filter: MediaFilter) {
        if (_mediaFilter.value == filter) return
        _mediaFilter.value = filter
        // Falls back to the whole-library query when no album is open yet.
        val albumId = _currentAlbum.value?.id ?: ALL_VIDEOS_ID
        mediaLoadJob?.cancel()
        mediaLoadJob = viewModelScope.launch {
            _isLoading.value = true
            _videos.value = loadMediaByFilter(context, albumId, filter)
            _isLoading.value = false
        }
    }

    /** Toggle a video on/off in the selected list. */
    fun toggleSelect(video: VideoItem) {
        val current = _selectedVideos.value.toMutableList()
        // Matching on both id and `isVideo` keeps a video and an image that share an id from being
        // treated as the same item.
        val existingIdx = current.indexOfFirst {
            it.video.id == video.id && it.video.isVideo == video.isVideo
        }
        if (existingIdx >= 0) {
            // Removes only the first matching instance when `addSelect` has added duplicates.
            current.removeAt(existingIdx)
        } else if (current.size < maxCount) {
            current.add(SelectedVideoItem(nextSelectedInstanceId++, video))
        } else {
            // At the cap the list is left unchanged; for example, with `maxCount` 9 and 9 items
            // chosen, tapping a new item only emits 9 to `maxCountReachedEvent`.
            _maxCountReachedEvent.tryEmit(maxCount)
        }
        // When nothing changed, the new list equals the old one, and `StateFlow` skips equal
        // values, so collectors see no update.
        _selectedVideos.value = current
    }

    /** Append a new instance of [video] to the selected list even if it was already added
     *  (allows the same item to appear more than once). */
    fun addSelect(video: VideoItem) {
        val current = _selectedVideos.value.toMutableList()
        if (current.size < maxCount) {
            current.add(SelectedVideoItem(nextSelectedInstanceId++, video))
        } else {
            _maxCountReachedEvent.tryEmit(maxCount)
        }
        _selectedVideos.value = current
    }

    /** Remove the selected item at [index] by position. */
    fun removeSelectAt(index: Int) {
        val current = _selectedVideos.value.toMutableList()
        // An out-of-range index is ignored silently.
        if (index in current.indices) {
            current.removeAt(index)
            _selectedVideos.value = current
        }
    }

    /** Move the selected item from [from] to [to] position (drag-to-reorder). */
    fun moveSelectedItem(from: Int, to: Int) {
        val current = _selectedVideos.value.toMutableList()
        if (from == to || from !in current.indices || to !in current.indices) return
        // Removing and then inserting shifts the items in between; for example, moving 0 to 2 in
        // [A,B,C] gives [B,C] and then [B,C,A]. `to` is still valid after the removal because
        // inserting at the new size appends.
        current.add(to, current.removeAt(from))
        _selectedVideos.value = current
    }

    /** 1-based selection order for a video, or 0 if not selected. */
    fun selectedIndex(video: VideoItem): Int {
        val idx = _selectedVideos.value.indexOfFirst {
            it.video.id == video.id && it.video.isVideo == video.isVideo
        }
        // `indexOfFirst` returns -1 on no match, so this gives 0; with duplicates, the first
        // instance's position is used.
        return idx + 1
    }

    // ─── Frame-selection mode actions ────────────────────────────────────────

    /**
     * Assign [video] to the current [FrameSelectionState.activeType] slot and switch
     * the active type to the other slot while that one is still empty.
     *
     * Tapping an item that already fills a slot clears that slot and makes it active.
     */
    fun tapForFrameSelection(video: VideoItem) {
        val current = _frameSelection.value

        // Tapping an already assigned item clears its slot and activates it.
        if (current.firstItem?.id == video.id) {
            // Only the item is cleared; `firstUrl` is kept, unlike in `clearFrameItem`.
            _frameSelection.value = current.copy(firstItem = null, activeType = FrameType.FIRST)
            return
        }
        if (current.lastItem?.id == video.id) {
            _frameSelection.value = current.copy(lastItem = null, activeType = FrameType.LAST)
            return
        }

        // Trace starting on FIRST with both slots empty: tap A sets first=A and switches to LAST.
        // Tap B sets last=B and stays on LAST because first is filled. Tap C then replaces B.
        when (current.activeType) {
            FrameType.FIRST -> {
                // Stays on FIRST when LAST is already filled, so further taps keep replacing the
                // first item.
                val newType = if (current.lastItem == null) FrameType.LAST else FrameType.FIRST
                _frameSelection.value = current.copy(firstItem = video, activeType = newType)
            }
            FrameType.LAST -> {
                val newType = if (current.firstItem == null) FrameType.FIRST else FrameType.LAST
                _frameSelection.value = current.copy(lastItem = video, activeType = newType)
            }
        }
    }

    fun setActiveFrameType(type: FrameType) {
        // Only moves the slot that the next grid tap fills; the stored items are unchanged.
        _frameSelection.value = _frameSelection.value.copy(activeType = type)
    }

    fun clearFrameItem(type: FrameType) {
        _frameSelection.value = when (type) {
            // Unlike a clearing tap, this also blanks the URL seeded by `load` for that slot.
            FrameType.FIRST -> _frameSelection.value.copy(firstItem = null, activeType = FrameType.FIRST, firstUrl = "")
            FrameType.LAST  -> _frameSelection.value.copy(lastItem = null, activeType = FrameType.LAST, lastUrl = "")
        }
    }

    fun resetFrameSelection() {
        val current = _frameSelection.value
        // Drops both items and both seeded URLs but keeps the active slot.
        _frameSelection.value = FrameSelectionState(activeType = current.activeType)
    }

    // ─── Shared helpers ───────────────────────────────────────────────────────

    suspend fun loadThumbnail(context: Context, video: VideoItem): Bitmap? =
        synchronized(thumbnailCache) { thumbnailCache[video.id] } ?: withContext(Dispatchers.IO) {
            // Any exception from either thumbnail path becomes `null`.
            val bitmap = runCatching {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // From API 29 the content resolver scales the thumbnail to fit 320×320; older
                    // releases use the deprecated per-type MINI_KIND lookup chosen by `isVideo`.
                    val size = 320
                    context.contentResolver.loadThumbnail(video.uri, Size(size, size), null)
                } else {
                    @Suppress("DEPRECATION")
                    if (video.isVideo) {
                        MediaStore.Video.Thumbnails.getThumbnail(
                            context.contentResolver,
                            video.id,
                            MediaStore.Video.Thumbnails.MINI_KIND,
                            null
                        )
                    } else {
                        MediaStore.Images.Thumbnails.getThumbnail(
                            context.contentResolver,
                            video.id,
                            MediaStore.Images.Thumbnails.MINI_KIND,
                            null
                        )
                    }
                }
            }.getOrNull()
            // A failed load is cached as `null`, but the read above treats `null` as a miss, so
            // failed ids are tried again on the next call. Two calls racing on one id may both
            // load, and the last write wins.
            synchronized(thumbnailCache) { thumbnailCache[video.id] = bitmap }
            bitmap
        }

    /**
     * Load the appropriate media rows given the active [filter], always querying
     * MediaStore directly.
     */
    private suspend fun loadMediaByFilter(
        context: Context,
        albumId: Long,
        filter: MediaFilter,
    ): List<VideoItem> = when (filter) {
        MediaFilter.VIDEO_ONLY -> loadVideosFromMediaStore(context, albumId)
        MediaFilter.IMAGE_ONLY -> loadImagesFromMediaStore(context, albumId)
        // ALL runs the video and image queries one after the other and merges them by id
        // descending, not by date added; for example, video ids [12,5] and image ids [9] give
        // [12,9,5].
        MediaFilter.ALL -> {
            val videos = loadVideosFromMediaStore(context, albumId)
            val images = loadImagesFromMediaStore(context, albumId)
            (videos + images).sortedByDescending { it.id }
        }
    }

    // ─── MediaStore queries ───────────────────────────────────────────────────

    private suspend fun loadAlbumsFromMediaStore(context: Context): List<AlbumItem> =
        withContext(Dispatchers.IO) {
            // bucketId → Triple(displayName, totalCount, coverUri)
            val bucketMap = linkedMapOf<Long, Triple<String, Int, Uri?>>()
            // Collected separately from `bucketMap` so that `hasVideo`/`hasImage` and the per-type
            // counts can be set for each bucket.
            val bucketsWithVideos = mutableSetOf<Long>()
            val bucketsWithImages = mutableSetOf<Long>()
            val videoCountPerBucket = mutableMapOf<Long, Int>()
            val imageCountPerBucket = mutableMapOf<Long, Int>()
            var totalAll = 0
            var totalAllVideos = 0
            var totalAllImages = 0

            // ── Video buckets ────────────────────────────────────────────────
            val videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            // A `null` cursor skips the block, so that media type adds nothing to the albums or
            // totals.
            context.contentResolver.query(
                videoUri,
                arrayOf(
                    MediaStore.Video.Media._ID,
                    MediaStore.Video.Media.BUCKET_ID,
                    MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                ),
                null, null,
                "${MediaStore.Video.Media.DATE_ADDED} DESC",
            )?.use { c ->
                val idCol  = c.getColumnIndexOrThrow(MediaStore.Video.Media._ID)
                val bidCol = c.getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_ID)
                val nmCol  = c.getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_DISPLAY_NAME)
                while (c.moveToNext()) {
                    totalAll++
                    totalAllVideos++
                    val id = c.getLong(idCol)
                    val bucketId = c.getLong(bidCol)
                    // Falls back to "Unknown" when the provider returns no bucket name.
                    val name = c.getString(nmCol) ?: "Unknown"
                    val uri = ContentUris.withAppendedId(videoUri, id)
                    bucketsWithVideos.add(bucketId)
                    videoCountPerBucket[bucketId] = (videoCountPerBucket[bucketId] ?: 0) + 1
                    // Rows come newest first, so the first row seen for a bucket fixes its name
                    // and cover, and later rows only increase the count.
                    val existing = bucketMap[bucketId]
                    bucketMap[bucketId] = if (existing != null)
                        Triple(existing.first, existing.second + 1, existing.third)
                    else
                        Triple(name, 1, uri)
                }
            }

            // ── Image buckets ────────────────────────────────────────────────
            val imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            context.contentResolver.query(
                imageUri,
                arrayOf(
                    MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.BUCKET_ID,
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                ),
                null, null,
                "${MediaStore.Images.Media.DATE_ADDED} DESC",
            )?.use { c ->
                val idCol  = c.getColumnIndexOrThrow(MediaStore.Images.Media._ID)
                val bidCol = c.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID)
                val nmCol  = c.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)
                while (c.moveToNext()) {
                    totalAll++
                    totalAllImages++
                    val id = c.getLong(idCol)
                    val bucketId = c.getLong(bidCol)
                    val name = c.getString(nmCol) ?: "Unknown"
                    val uri = ContentUris.withAppendedId(imageUri, id)
                    bucketsWithImages.add(bucketId)
                    imageCountPerBucket[bucketId] = (imageCountPerBucket[bucketId] ?: 0) + 1
                    // A bucket already seen among the videos keeps its video name and cover; its
                    // images only add to the count.
                    val existing = bucketMap[bucketId]
                    bucketMap[bucketId] = if (existing != null)
                        Triple(existing.first, existing.second + 1, existing.third)
                    else
                        Triple(name, 1, uri)
                }
            }

            buildList {
                if (totalAll > 0) {
                    // `linkedMapOf` keeps first-seen order, so this cover is from the bucket of
                    // the newest video. Only when there are no videos is it the newest image's
                    // bucket.
                    val coverUri = bucketMap.values.firstOrNull()?.third
                    add(AlbumItem(
                        ALL_VIDEOS_ID, "Recents", coverUri, totalAll,
                        videoCount = totalAllVideos,
                        imageCount = totalAllImages,
                        hasVideo = bucketsWithVideos.isNotEmpty(),
                        hasImage = bucketsWithImages.isNotEmpty(),
                    ))
                }
                // Buckets that hold videos come first, ordered by their newest video; image-only
                // buckets follow.
                bucketMap.forEach { (bucketId, info) ->
                    add(AlbumItem(
                        id         = bucketId,
                        name       = info.first,
                        coverUri   = info.third,
                        count      = info.second,
                        videoCount = videoCountPerBucket[bucketId] ?: 0,
                        imageCount = imageCountPerBucket[bucketId] ?: 0,
                        hasVideo   = bucketId in bucketsWithVideos,
                        hasImage   = bucketId in bucketsWithImages,
                    ))
                }
            }
        }

    private suspend fun loadVideosFromMediaStore(
        context: Context,
        albumId: Long,
    ): List<VideoItem> = withContext(Dispatchers.IO) {
        val uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        // The "Recents" id drops the WHERE clause; any other id is passed as a bound string
        // argument.
        val selection = if (albumId == ALL_VIDEOS_ID) null
        else "${MediaStore.Video.Media.BUCKET_ID} = ?"
        val selectionArgs = if (albumId == ALL_VIDEOS_ID) null
        else arrayOf(albumId.toString())

        val result = mutableListOf<VideoItem>()
        context.contentResolver.query(
            uri,
            arrayOf(
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.BUCKET_ID,
                MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
            ),
            selection, selectionArgs,
            "${MediaStore.Video.Media.DATE_ADDED} DESC",
        )?.use { c ->
            val idCol  = c.getColumnIndexOrThrow(MediaStore.Video.Media._ID)
            val durCol = c.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION)
            val bidCol = c.getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_ID)
            val nmCol  = c.getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_DISPLAY_NAME)
            while (c.moveToNext()) {
                // Each row becomes a `VideoItem` whose content URI is built from the video table's
                // base URI plus its id.
                result.add(VideoItem(
                    id         = c.getLong(idCol),
                    uri        = ContentUris.withAppendedId(uri, c.getLong(idCol)),
                    durationMs = c.getLong(durCol),
                    bucketId   = c.getLong(bidCol),
                    bucketName = c.getString(nmCol) ?: "",
                    isVideo    = true,
                ))
            }
        }
        result
    }

    private suspend fun loadImagesFromMediaStore(
        context: Context,
        albumId: Long,
    ): List<VideoItem> = withContext(Dispatchers.IO) {
        val uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val selection = if (albumId == ALL_VIDEOS_ID) null
        else "${MediaStore.Images.Media.BUCKET_ID} = ?"
        val selectionArgs = if (albumId == ALL_VIDEOS_ID) null
        else arrayOf(albumId.toString())

        // Image rows reuse `VideoItem` with `durationMs` 0 and `isVideo` false, and that flag is
        // what the selection matching and thumbnail lookup use to tell them apart.
        val result = mutableListOf<VideoItem>()
        context.contentResolver.query(
            uri,
            arrayOf(
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            ),
            selection, selectionArgs,
            "${MediaStore.Images.Media.DATE_ADDED} DESC",
        )?.use { c ->
            val idCol  = c.getColumnIndexOrThrow(MediaStore.Images.Media._ID)
            val bidCol = c.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID)
            val nmCol  = c.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)
            while (c.moveToNext()) {
                result.add(VideoItem(
                    id         = c.getLong(idCol),
                    uri        = ContentUris.withAppendedId(uri, c.getLong(idCol)),
                    durationMs = 0L,
                    bucketId   = c.getLong(bidCol),
                    bucketName = c.getString(nmCol) ?: "",
                    isVideo    = false,
                ))
            }
        }
        result
    }
}
