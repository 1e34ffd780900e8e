package com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.upload

import android.graphics.Bitmap

/**
 * Accepts null: an unloaded left bitmap is not valid.
 */
internal fun MagicFxUploadActivity.isLeftValid(bitmapLeft: Bitmap?): Boolean {
    return bitmapLeft != null && isValidImage(bitmapLeft)
}
