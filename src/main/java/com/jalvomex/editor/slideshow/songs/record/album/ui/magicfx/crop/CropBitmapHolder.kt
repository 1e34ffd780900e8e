package com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.crop

import android.graphics.Bitmap

/**
 * Object to hold bitmaps for crop process.
 * Set before launching MagicFxCropActivity, read after crop.
 * For frame mode: use sourceFirst/sourceLast & croppedFirst/croppedLast.
 */
object CropBitmapHolder {
    var sourceBitmap: Bitmap? = null
    /**
     * Stays null if the crop screen closes without Done; the activity sets it just before
     * RESULT_OK.
     */
    var croppedBitmap: Bitmap? = null

    var sourceFirstBitmap: Bitmap? = null
    var sourceLastBitmap: Bitmap? = null
    var croppedFirstBitmap: Bitmap? = null
    var croppedLastBitmap: Bitmap? = null

    /**
     * Resets single and frame slots together.
     */
    fun clear() {
        sourceBitmap = null
        sourceFirstBitmap = null
        sourceLastBitmap = null
        croppedBitmap = null
        croppedFirstBitmap = null
        croppedLastBitmap = null
    }
}
