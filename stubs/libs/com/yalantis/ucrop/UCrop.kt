// Stand-in for uCrop (com.yalantis:ucrop). The registry serves only 2.2.0, built on the old support
// library, which does not mix with this AndroidX app. Only the members the app calls: UCrop.of(...)
// builds the intent of UCropActivity below, which crops the source image to its centred largest
// square, scales it down to the max result size and writes it as JPEG to the destination URI.
package com.yalantis.ucrop

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle

class UCrop private constructor(private val source: Uri, private val destination: Uri) {
    private var maxWidth = 0
    private var maxHeight = 0

    fun withMaxResultSize(width: Int, height: Int): UCrop = apply { maxWidth = width; maxHeight = height }

    /**
     * The options are dropped, unlike uCrop, which passes them to its crop screen through the
     * intent.
     */
    fun withOptions(options: Options): UCrop = this

    fun getIntent(context: Context): Intent = Intent(context, UCropActivity::class.java)
        .putExtra(EXTRA_INPUT_URI, source)
        .putExtra(EXTRA_OUTPUT_URI, destination)
        .putExtra(EXTRA_MAX_SIZE_X, maxWidth)
        .putExtra(EXTRA_MAX_SIZE_Y, maxHeight)

    /** Crop screen options; the stand-in has no crop UI, so they only record the caller's choices. */
    class Options {
        // These setters have empty bodies and keep nothing.
        fun setFreeStyleCropEnabled(enabled: Boolean) {}
        fun setShowCropGrid(show: Boolean) {}
        fun setStatusBarLight(light: Boolean) {}
        fun setToolbarColor(color: Int) {}
        fun setToolbarWidgetColor(color: Int) {}
        fun setActiveControlsWidgetColor(color: Int) {}
    }

    companion object {
        const val RESULT_ERROR = 96
        const val EXTRA_INPUT_URI = "com.yalantis.ucrop.InputUri"
        const val EXTRA_OUTPUT_URI = "com.yalantis.ucrop.OutputUri"
        const val EXTRA_ERROR = "com.yalantis.ucrop.Error"
        const val EXTRA_MAX_SIZE_X = "com.yalantis.ucrop.MaxSizeX"
        const val EXTRA_MAX_SIZE_Y = "com.yalantis.ucrop.MaxSizeY"

        fun of(source: Uri, destination: Uri): UCrop = UCrop(source, destination)

        fun getOutput(intent: Intent): Uri? = intent.getParcelableExtra(EXTRA_OUTPUT_URI)

        fun getError(result: Intent): Throwable? = result.getSerializableExtra(EXTRA_ERROR) as? Throwable
    }
}

/** Crops at once (no UI) and returns RESULT_OK with the output URI, or [UCrop.RESULT_ERROR]. */
class UCropActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val input: Uri? = intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI)
        val output: Uri? = intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI)
        try {
            val src = contentResolver.openInputStream(input!!).use { BitmapFactory.decodeStream(it) }
                ?: error("cannot decode $input")
            val side = minOf(src.width, src.height)
            var bmp = Bitmap.createBitmap(src, (src.width - side) / 2, (src.height - side) / 2, side, side)
            val max = intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_X, 0)
            // Only the X limit is read, and the square is scaled to max by max, unlike uCrop,
            // which fits the result within both the width and the height limits.
            if (max in 1 until side) bmp = Bitmap.createScaledBitmap(bmp, max, max, true)
            contentResolver.openOutputStream(output!!).use { bmp.compress(Bitmap.CompressFormat.JPEG, 90, it!!) }
            setResult(RESULT_OK, Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output))
        } catch (e: Exception) {
            setResult(UCrop.RESULT_ERROR, Intent().putExtra(UCrop.EXTRA_ERROR, e))
        }
        finish()
    }
}
