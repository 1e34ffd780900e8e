// Stand-in for ML Kit's com.google.mlkit.vision.common.InputImage (com.google.mlkit:face-detection is not
// served by the registry). Only the members the app calls: fromBitmap.
package com.google.mlkit.vision.common

import android.graphics.Bitmap

class InputImage private constructor(val bitmapInternal: Bitmap, val rotationDegrees: Int) {
    companion object {
        /**
         * Any rotation is accepted here; ML Kit throws unless it is 0, 90, 180 or 270.
         */
        @JvmStatic
        fun fromBitmap(bitmap: Bitmap, rotationDegrees: Int): InputImage = InputImage(bitmap, rotationDegrees)
    }
}
