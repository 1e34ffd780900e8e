/*
 * Finds faces in a bitmap with ML Kit and returns a padded crop of each. getFaceImages makes a
 * detector per call, suspends until detection finishes, crops each bounding box via
 * cropFaceFromBitmap, and closes the detector on success, failure or cancellation. Failure yields
 * an empty list, the same as finding no faces.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.upload

import android.graphics.Bitmap
import android.graphics.Rect
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.face.FaceDetection
import com.google.mlkit.vision.face.FaceDetectorOptions
import kotlinx.coroutines.suspendCancellableCoroutine
import timber.log.Timber
import kotlin.coroutines.resume
import kotlin.math.max
import kotlin.math.min

object FaceDetectManager {

    private const val TAG = "MFX-Face"

    suspend fun getFaceImages(sourceBitmap: Bitmap): List<Bitmap> =
        suspendCancellableCoroutine { cont ->
            val options = FaceDetectorOptions.Builder()
                .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_ACCURATE)
                .setMinFaceSize(0.05f)
                .build()
            val detector = FaceDetection.getClient(options)
            val image = InputImage.fromBitmap(sourceBitmap, 0)

            detector.process(image)
                .addOnSuccessListener { faces ->
                    Timber.tag(TAG).d("ML Kit detected ${faces.size} face(s)")
                    // Faces whose crop fails are dropped, so fewer bitmaps than faces may come
                    // back.
                    val cropped = faces.mapNotNull { face ->
                        cropFaceFromBitmap(sourceBitmap, face.boundingBox)
                    }
                    detector.close()
                    cont.resume(cropped)
                }
                .addOnFailureListener { e ->
                    Timber.tag(TAG).e(e, "ML Kit face detection failed")
                    detector.close()
                    cont.resume(emptyList())
                }

            // Releases the detector when the caller is cancelled before either listener runs.
            cont.invokeOnCancellation {
                detector.close()
            }
        }

    /**
     * 裁剪人脸区域（四周加边距）
     * @param source 原图
     * @param boundingBox 人脸框
     * @return 裁剪结果，失败返回null
     */
    private fun cropFaceFromBitmap(source: Bitmap, boundingBox: Rect): Bitmap? {
        try {
            // Padding is 20% of the width on each side and 50% of the height above and below. In a
            // 1000x1000 bitmap, box (200,300)-(300,420) gives padX 20 and padY 60, so the crop is
            // (180,240)-(320,480), 140x240.
            val padX = boundingBox.width() * 0.2f
            val padY = boundingBox.height() * 0.5f

            // 计算裁剪边界
            val left = max(0, (boundingBox.left - padX).toInt())
            // Edges clamp to the bitmap: a box at left 10 with width 100 gives max(0, -10) = 0.
            val top = max(0, (boundingBox.top - padY).toInt())
            val right = min(source.width, (boundingBox.right + padX).toInt())
            val bottom = min(source.height, (boundingBox.bottom + padY).toInt())

            val cropWidth = right - left
            val cropHeight = bottom - top

            // A box wholly outside the bitmap clamps to a non-positive size and returns null.
            if (cropWidth <= 0 || cropHeight <= 0) return null

            // 裁剪出人脸区域
            val cropped = Bitmap.createBitmap(source, left, top, cropWidth, cropHeight)

            return cropped
        } catch (e: Exception) {
            Timber.tag(TAG).e(e, "cropFaceFromBitmap failed")
            return null
        }
    }
}
