/*
 * Drives a two-screen photo picker. loadAlbums fills albums from a MediaStore image query grouped
 * by bucket. openAlbum switches pickerState to that album and fills photoSections with its photos
 * grouped by the day they were added. backToAlbumList returns to the list and clears those
 * sections. Each query runs on Dispatchers.IO inside viewModelScope, with isLoading true while it
 * runs.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.sticker

import android.content.ContentUris
import android.content.Context
import android.provider.MediaStore
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Photo picker of the custom sticker: the device's image albums (MediaStore buckets, newest first),
 * then the photos of one album grouped by the day they were added.
 */
class StickerPhotoPickerViewModel : ViewModel() {

    /**
     * Starts on the album list.
     */
    private val _pickerState = MutableStateFlow<StickerPhotoPickerState>(StickerPhotoPickerState.AlbumList)
    val pickerState: StateFlow<StickerPhotoPickerState> = _pickerState.asStateFlow()

    private val _albums = MutableStateFlow<List<AlbumItem>>(emptyList())
    val albums: StateFlow<List<AlbumItem>> = _albums.asStateFlow()

    private val _photoSections = MutableStateFlow<List<PhotoSection>>(emptyList())
    val photoSections: StateFlow<List<PhotoSection>> = _photoSections.asStateFlow()

    /**
     * Shared by both loads.
     */
    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    fun loadAlbums(context: Context) {
        viewModelScope.launch {
            _isLoading.value = true
            _albums.value = withContext(Dispatchers.IO) {
                // Groups by the (bucket id, bucket name) pair. Because rows arrive newest first,
                // each album's cover is its newest photo, and albums are ordered by their newest
                // photo.
                queryPhotos(context, null).groupBy { it.second }.map { (bucket, photos) ->
                    AlbumItem(id = bucket.first, name = bucket.second, count = photos.size, coverUri = photos.first().first.uri)
                }
            }
            _isLoading.value = false
        }
    }

    fun openAlbum(context: Context, album: AlbumItem) {
        // The screen switches at once, before the photos load.
        _pickerState.value = StickerPhotoPickerState.AlbumPhotos(album)
        viewModelScope.launch {
            _isLoading.value = true
            // Day keys use the default locale and time zone. dateAdded is in seconds, hence the ×
            // 1000.
            val day = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            _photoSections.value = withContext(Dispatchers.IO) {
                // Drops the bucket info and groups photos by day. Sections keep the newest-first
                // order of the query.
                queryPhotos(context, album.id).map { it.first }
                    .groupBy { day.format(Date(it.dateAdded * 1000)) }
                    .map { (title, photos) -> PhotoSection(title, photos) }
            }
            _isLoading.value = false
        }
    }

    fun backToAlbumList() {
        _pickerState.value = StickerPhotoPickerState.AlbumList
        // Clearing the sections keeps the next album from showing the previous album's photos
        // while it loads.
        _photoSections.value = emptyList()
    }

    /** Images of bucket [bucketId] (all when null), newest first, each with its (bucket id, bucket name). */
    private fun queryPhotos(context: Context, bucketId: String?): List<Pair<PhotoItem, Pair<String, String>>> {
        val uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val projection = arrayOf(
            MediaStore.Images.Media._ID, MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.DATE_ADDED,
            MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
        )
        // With an id, the query filters on BUCKET_ID. With null, both selection and args are null
        // and every image is returned.
        val selection = bucketId?.let { "${MediaStore.Images.Media.BUCKET_ID} = ?" }
        val args = bucketId?.let { arrayOf(it) }
        val out = mutableListOf<Pair<PhotoItem, Pair<String, String>>>()
        // Sorted by DATE_ADDED, newest first. A null cursor yields an empty list.
        context.contentResolver.query(uri, projection, selection, args, "${MediaStore.Images.Media.DATE_ADDED} DESC")?.use { c ->
            while (c.moveToNext()) {
                // Columns are read by their index in the projection: 0 is the id, 1 the MIME type,
                // 2 the date added, 3 the bucket id and 4 the bucket name.
                val id = c.getLong(0)
                out += PhotoItem(id, ContentUris.withAppendedId(uri, id), c.getString(1) ?: "image/*", c.getLong(2)) to
                    ((c.getString(3) ?: "") to (c.getString(4) ?: ""))
            }
        }
        return out
    }
}
