package com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.upload

/** Returns the visual aspect ratio of the media at [leftPath]. */
suspend fun leftAspectRatio(activity: MagicFxUploadActivity, leftPath: String): Float? {
    // Same activity helper as rightAspectRatio; only the path differs.
    return activity.getVisualAspectRatioFromPath(leftPath)
}
