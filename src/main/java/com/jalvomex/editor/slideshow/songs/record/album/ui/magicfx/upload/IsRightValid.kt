package com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.upload

import android.graphics.Bitmap

/**
 * Accepts null: an unloaded right bitmap is not valid.
 */
internal fun MagicFxUploadActivity.isRightValid(bitmapRight: Bitmap?): Boolean {
    return bitmapRight != null && isValidImage(bitmapRight)
}
