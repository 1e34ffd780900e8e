package com.jalvomex.editor.slideshow.songs.record.album.ui.aimusic

import android.content.Context
import android.net.Uri
import java.io.File

/** Copies a local file into the output stream opened for the given Uri. */
private fun Context.copyFileToUri(uri: Uri, sourcePath: String) {
    // A null output stream skips the copy. Both streams close through use even when copying
    // throws.
    try {
        contentResolver.openOutputStream(uri)?.use { output ->
            File(sourcePath).inputStream().use { input ->
                input.copyTo(output)
            }
        }
    } catch (e: Exception) {
        // Failures while saving are ignored.
    }
}
