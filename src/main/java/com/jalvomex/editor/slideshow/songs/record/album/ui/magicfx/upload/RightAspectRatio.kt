package com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.upload

/** Returns the visual aspect ratio of the media at [rightPath]. */
suspend fun rightAspectRatio(activity: MagicFxUploadActivity, rightPath: String): Float? {
    // Same activity helper as leftAspectRatio; only the path differs.
    return activity.getVisualAspectRatioFromPath(rightPath)
}
