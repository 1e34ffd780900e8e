// Stand-in for ML Kit face detection (com.google.mlkit:face-detection is not served by the registry): the
// members the app calls (FaceDetectorOptions.Builder, FaceDetection.getClient, FaceDetector.process/close,
// Face.boundingBox). Detection is done with Android's own android.media.FaceDetector on an RGB_565 copy;
// where that cannot run (no native detector, e.g. under Robolectric) the image is reported as having no faces.
package com.google.mlkit.vision.face

import android.graphics.Bitmap
import android.graphics.PointF
import android.graphics.Rect
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.common.InputImage
import java.io.Closeable

class FaceDetectorOptions private constructor(val performanceMode: Int, val minFaceSize: Float) {
    class Builder {
        private var performanceMode = PERFORMANCE_MODE_FAST
        private var minFaceSize = 0.1f
        fun setPerformanceMode(mode: Int) = apply { performanceMode = mode }
        fun setMinFaceSize(size: Float) = apply { minFaceSize = size }
        fun build() = FaceDetectorOptions(performanceMode, minFaceSize)
    }

    companion object {
        const val PERFORMANCE_MODE_FAST = 1
        const val PERFORMANCE_MODE_ACCURATE = 2
    }
}

class Face(val boundingBox: Rect)

object FaceDetection {
    @JvmStatic
    fun getClient(options: FaceDetectorOptions): FaceDetector = FaceDetector(options)
}

class FaceDetector internal constructor(private val options: FaceDetectorOptions) : Closeable {
    private var closed = false

    /**
     * Detection runs on the calling thread and the Task returned is already complete, unlike ML
     * Kit, which detects in the background; the performance mode is ignored.
     */
    fun process(image: InputImage): Task<List<Face>> {
        if (closed) return Tasks.forException(IllegalStateException("detector closed"))
        return Tasks.forResult(detect(image.bitmapInternal))
    }

    private fun detect(source: Bitmap): List<Face> {
        // android.media.FaceDetector needs an RGB_565 bitmap of even width.
        val w = source.width and 1.inv()
        if (w <= 0 || source.height <= 0) return emptyList()
        return try {
            val copy = Bitmap.createBitmap(source, 0, 0, w, source.height).copy(Bitmap.Config.RGB_565, false)
            val found = arrayOfNulls<android.media.FaceDetector.Face>(MAX_FACES)
            val n = android.media.FaceDetector(copy.width, copy.height, MAX_FACES).findFaces(copy, found)
            // Minimum face size is taken against the shorter side, unlike ML Kit, which measures
            // it against the image width.
            val minSide = options.minFaceSize * minOf(copy.width, copy.height)
            (0 until n).mapNotNull { i ->
                val f = found[i] ?: return@mapNotNull null
                val mid = PointF().also { f.getMidPoint(it) }
                // Eye distance to face box: the face is about twice the eye distance wide.
                val half = f.eyesDistance()
                if (half * 2 < minSide) null
                else Face(Rect((mid.x - half).toInt(), (mid.y - half).toInt(), (mid.x + half).toInt(), (mid.y + half * 1.3f).toInt()))
            }
        } catch (t: Throwable) {
            // No working native detector: report no faces.
            emptyList()
        }
    }

    override fun close() {
        closed = true
    }

    private companion object {
        const val MAX_FACES = 8
    }
}
