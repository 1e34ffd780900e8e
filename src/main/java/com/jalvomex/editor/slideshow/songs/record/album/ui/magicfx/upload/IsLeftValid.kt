package com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.upload

import android.graphics.Bitmap

/**
 * Accepts null, so an unloaded left bitmap is passed straight to isValidImage.
 */
internal fun MagicFxUploadActivity.isLeftValid(bitmapLeft: Bitmap?): Boolean {
    return isValidImage(bitmapLeft)
}
