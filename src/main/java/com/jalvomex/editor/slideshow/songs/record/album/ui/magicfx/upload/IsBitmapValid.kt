/*
 * Lets the upload activity test a non-null bitmap with isValidImage.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.upload

import android.graphics.Bitmap

internal fun MagicFxUploadActivity.isBitmapValid(bitmap: Bitmap): Boolean {
    return isValidImage(bitmap)
}
