/*
 * Gets a finished video's thumbnail: the sandbox thumbnail for fxMaterialId if it loads, otherwise
 * the first frame of thumbnailPath.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.studio

import android.content.Context
import android.graphics.Bitmap

internal fun loadSuccessBitmap(context: Context, video: AiVideoModel): Bitmap? {
    return loadSandboxThumbnail(context, video.fxMaterialId)
        ?: extractVideoFirstFrame(video.thumbnailPath)
}
