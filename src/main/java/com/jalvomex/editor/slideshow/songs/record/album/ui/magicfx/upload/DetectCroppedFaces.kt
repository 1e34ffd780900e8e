/*
 * Passes a bitmap to FaceDetectManager.getFaceImages and returns its bitmap list unchanged.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.upload

import android.graphics.Bitmap

internal suspend fun detectCroppedFaces(bitmap: Bitmap): List<Bitmap> =
    FaceDetectManager.getFaceImages(bitmap)
