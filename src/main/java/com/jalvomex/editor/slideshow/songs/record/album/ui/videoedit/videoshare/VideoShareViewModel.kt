/*
 * Holds the exported video's state for the share page and runs its two side effects. init records
 * the file path and aspect ratio. autoSaveToGallery copies the file into the shared Movies
 * collection once, on an IO thread, and reflects the outcome through isSaving and isSaved.
 * buildShareIntent and share turn the same file into an ACTION_SEND through the app's
 * FileProvider, falling back from a named app to the chooser when launching fails. init must come
 * first: with an empty path the save does nothing, and sharing finds no file.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoshare

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber
import java.io.File

/**
 * After-export page: keeps the exported file's path, copies it once into the gallery
 * (MediaStore, Movies/Filmix) and builds share intents for it through the app's FileProvider.
 */
class VideoShareViewModel : ViewModel() {

    private val _uiState = MutableStateFlow(VideoShareUiState())
    val uiState: StateFlow<VideoShareUiState> = _uiState

    /**
     * Only the path and ratio are replaced; any save flags already set are kept.
     */
    fun init(videoPath: String, videoWHRate: Float = 0f) {
        _uiState.update { it.copy(videoPath = videoPath, videoWHRate = videoWHRate) }
    }

    /** Saves the video once; a repeat call (e.g. after rotation) while saving or saved does nothing. */
    fun autoSaveToGallery(context: Context) {
        val state = _uiState.value
        // The guard reads a single snapshot, and isSaving is set right afterwards on the same
        // thread, so quick repeated taps start only one copy.
        if (state.videoPath.isEmpty() || state.isSaving || state.isSaved) return
        _uiState.update { it.copy(isSaving = true) }
        viewModelScope.launch {
            // The path comes from the snapshot taken before launch, so a later init does not
            // change which file this copy reads.
            val ok = withContext(Dispatchers.IO) { saveVideoToGallery(context, state.videoPath) }
            // A failed save leaves isSaved false and clears isSaving, so the label becomes
            // tappable again and the user can retry.
            _uiState.update { it.copy(isSaving = false, isSaved = ok) }
        }
    }

    /** ACTION_SEND for the video; [targetPackage] (e.g. Instagram) or null for the system chooser. */
    fun buildShareIntent(context: Context, targetPackage: String? = null): Intent? {
        val file = File(_uiState.value.videoPath)
        // A missing file yields null, and share then returns without starting anything.
        if (!file.exists()) return null
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
        val send = Intent(Intent.ACTION_SEND).apply {
            type = "video/mp4"
            putExtra(Intent.EXTRA_STREAM, uri)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            if (targetPackage != null) setPackage(targetPackage)
        }
        // A named package gets the plain intent; with no package it is wrapped in a chooser with
        // no title.
        return if (targetPackage == null) Intent.createChooser(send, null) else send
    }

    fun share(context: Context, targetPackage: String? = null) {
        val intent = buildShareIntent(context, targetPackage) ?: return
        // Starting an activity from a non-Activity context needs a new task, while an Activity
        // context launches normally.
        if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: Exception) {
            // The target app is not installed: fall back to the chooser.
            Timber.w(e, "share: $targetPackage unavailable")
            // The retry always passes null, so the recursion goes at most one level deep; if the
            // chooser also fails, the error is only logged.
            if (targetPackage != null) share(context, null)
        }
    }

    private fun saveVideoToGallery(context: Context, filePath: String): Boolean {
        val source = File(filePath)
        if (!source.exists()) return false
        val resolver = context.contentResolver
        val values = ContentValues().apply {
            put(MediaStore.Video.Media.DISPLAY_NAME, source.name)
            put(MediaStore.Video.Media.MIME_TYPE, "video/mp4")
            // RELATIVE_PATH and IS_PENDING exist only from Android Q; on older versions the row is
            // inserted with just name and type.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_MOVIES + "/Filmix")
                // While IS_PENDING is 1, other apps do not see the entry, so a half-copied file
                // never shows in galleries.
                put(MediaStore.Video.Media.IS_PENDING, 1)
            }
        }
        val uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values) ?: return false
        return try {
            // A null output stream throws through error(), which sends control to the catch so the
            // empty row gets deleted.
            resolver.openOutputStream(uri)?.use { out -> source.inputStream().use { it.copyTo(out) } }
                ?: error("no output stream for $uri")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Clearing IS_PENDING after the copy completes is what makes the video visible in
                // the gallery.
                resolver.update(uri, ContentValues().apply { put(MediaStore.Video.Media.IS_PENDING, 0) }, null, null)
            }
            true
        } catch (e: Exception) {
            Timber.e(e, "saveVideoToGallery failed: $filePath")
            // Removes the row inserted above, so a failed copy leaves no empty or pending entry in
            // MediaStore.
            resolver.delete(uri, null, null)
            false
        }
    }
}
