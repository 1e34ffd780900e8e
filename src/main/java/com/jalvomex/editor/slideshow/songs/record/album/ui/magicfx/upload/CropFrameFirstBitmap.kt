package com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.upload

import android.graphics.Bitmap

/** Loads the first frame bitmap from the state's first sample URL. Call from IO dispatcher. */
suspend fun cropFrameFirstBitmap(activity: MagicFxUploadActivity, state: MagicFxUploadUiState): Bitmap? {
    // A null result makes cropFrameImage clear pendingCropType and open nothing.
    return activity.loadBitmapFromUrl(state.frameFirstSampleUrl)
}
