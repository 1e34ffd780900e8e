package com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.upload

import android.graphics.Bitmap

import com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.component.UploadItemType
import com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.crop.CropBitmapHolder
import com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.crop.MagicFxCropActivity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Loads any frame bitmap not already available, then opens the crop screen.
 * Clears the pending crop type if either bitmap fails to load.
 */
suspend fun cropFrameImage(
    activity: MagicFxUploadActivity,
    firstBitmapImmediate: Bitmap?,
    lastBitmapImmediate: Bitmap?,
    type: UploadItemType,
    state: MagicFxUploadUiState,
) {
    // A non-null immediate bitmap skips the IO load. The last frame is fetched only after the
    // first succeeds.
    val firstBitmap = firstBitmapImmediate ?: withContext(Dispatchers.IO) {
        cropFrameFirstBitmap(activity, state)
    }
    if (firstBitmap == null) {
        // Either load failure clears pendingCropType and returns without launching the crop
        // screen.
        activity.pendingCropType = null
        return
    }
    val lastBitmap = lastBitmapImmediate ?: withContext(Dispatchers.IO) {
        cropFrameLastBitmap(activity, state)
    }
    if (lastBitmap == null) {
        activity.pendingCropType = null
        return
    }

    // Hand the source bitmaps to the crop screen through the holder
    CropBitmapHolder.sourceFirstBitmap = firstBitmap
    // Both holder fields are set before launch, so the crop screen gets a complete pair.
    CropBitmapHolder.sourceLastBitmap = lastBitmap

    // Every type other than TWO_LEFT launches with isTwoLeft false.
    val isTwoLeft = type == UploadItemType.TWO_LEFT
    activity.cropLauncher.launch(MagicFxCropActivity.newIntentFrame(activity, isTwoLeft))
}
