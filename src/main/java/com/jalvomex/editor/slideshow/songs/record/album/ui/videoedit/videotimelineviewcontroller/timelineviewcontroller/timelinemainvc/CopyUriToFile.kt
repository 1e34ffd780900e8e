/*
 * Copies a URI's content into a file and returns whether the copy succeeded instead of throwing.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import java.io.File
import java.io.FileOutputStream

// 将 URI 对应的内容拷贝到文件（适用于 content:// 等 openInputStream 支持的 scheme）
internal suspend fun android.content.Context.copyUriToFile(uri: android.net.Uri, outFile: File): Boolean = runCatching {
    // A null stream is turned into an error so the result is false, and use closes both streams.
    contentResolver.openInputStream(uri)?.use { input ->
        FileOutputStream(outFile).use { output -> input.copyTo(output) }
    } ?: error("openInputStream returned null")
}.isSuccess
