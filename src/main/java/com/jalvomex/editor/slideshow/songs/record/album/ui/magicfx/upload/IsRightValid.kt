package com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.upload

import android.graphics.Bitmap

/**
 * Accepts null, so an unloaded right bitmap is passed straight to isValidImage.
 */
internal fun MagicFxUploadActivity.isRightValid(bitmapRight: Bitmap?): Boolean {
    return isValidImage(bitmapRight)
}
