/*
 * Copies a temp music file to a content Uri on the IO dispatcher, then sets a success or failure
 * toast message and clears the view model's save event.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.studio

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber
import java.io.File
import java.io.FileInputStream

/**
 * Export temp music to SAF Uri and show result toast, then clears the save-music event.
 */
internal suspend fun saveMusicAndShowResult(
    savedSuccessText: String,
    saveFailedText: String,
    viewModel: StudioViewModel,
    saveMusicPath: String,
    context: Context,
    uri: Uri,
    toastMessage: MutableState<String?>
) {
    val success = withContext(Dispatchers.IO) {
        try {
            val file = File(saveMusicPath)
            // A missing source file counts as failure before the target Uri is opened.
            if (!file.exists()) return@withContext false
            context.contentResolver.openOutputStream(uri)?.use { out ->
                FileInputStream(file).use { it.copyTo(out) }
            }
            true
        } catch (e: Exception) {
            Timber.e(e, "save music to SAF failed")
            false
        }
    }
    if (success) {
        toastMessage.value = savedSuccessText
    } else {
        toastMessage.value = saveFailedText
    }
    // Runs after either outcome, once the toast text is set.
    viewModel.clearSaveMusicEvent()
}
