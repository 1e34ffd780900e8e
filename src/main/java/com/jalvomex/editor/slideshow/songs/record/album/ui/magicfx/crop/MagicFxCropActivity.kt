/*
 * Hosts the crop screens in single or frame mode, chosen by an intent extra. Callers build the
 * intent with newIntentSingle or newIntentFrame and fill CropBitmapHolder's source bitmaps before
 * launching. On confirm, the cropped bitmaps are written back to the holder and RESULT_OK is set
 * before finishing, so callers read results from the holder rather than from the intent. Going
 * back, or missing source bitmaps, finishes without setting a result, so the caller sees the
 * default canceled code.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.crop

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.remember
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.FilmixTheme

class MagicFxCropActivity : ComponentActivity() {

    companion object {
        const val KEY_CROP_MODE = "key_crop_mode"
        const val KEY_IS_FIRST_FRAME = "key_is_first_frame"
        const val KEY_COME_IN_ALBUM = "key_come_in_album"

        const val MODE_SINGLE = "single"
        const val MODE_FRAME = "frame"

        fun newIntentSingle(context: Context): Intent =
            Intent(context, MagicFxCropActivity::class.java).apply {
                putExtra(KEY_CROP_MODE, MODE_SINGLE)
            }

        /**
         * comeInAlbum defaults to false, matching the default read in onCreate; isFirstFrame has
         * no default here, though onCreate falls back to true when the extra is absent.
         */
        fun newIntentFrame(context: Context, isFirstFrame: Boolean, comeInAlbum: Boolean = false): Intent =
            Intent(context, MagicFxCropActivity::class.java).apply {
                putExtra(KEY_CROP_MODE, MODE_FRAME)
                putExtra(KEY_IS_FIRST_FRAME, isFirstFrame)
                putExtra(KEY_COME_IN_ALBUM, comeInAlbum)
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.dark(Color.TRANSPARENT),
            navigationBarStyle = SystemBarStyle.dark(Color.BLACK)
        )

        // A missing mode falls back to single, and so does any string other than MODE_FRAME.
        val mode = intent.getStringExtra(KEY_CROP_MODE) ?: MODE_SINGLE
        // Defaults to true, so a frame intent lacking this extra is passed to the screen as
        // initialIsFirst = true.
        val isFirstFrame = intent.getBooleanExtra(KEY_IS_FIRST_FRAME, true)
        val comeInAlbum = intent.getBooleanExtra(KEY_COME_IN_ALBUM, false)

        setContent {
            FilmixTheme {
                if (mode == MODE_FRAME) {
                    val bitmapFirst = CropBitmapHolder.sourceFirstBitmap
                    val bitmapLast = CropBitmapHolder.sourceLastBitmap
                    // Both frame bitmaps are required; if either is null, the activity closes with
                    // no result.
                    if (bitmapFirst == null || bitmapLast == null) {
                        finish()
                        // Returning from the theme lambda skips composing any screen while finish
                        // takes effect.
                        return@FilmixTheme
                    }

                    // Keying remember on the activity keeps the same lambda instance across
                    // recompositions, so the screen does not receive a new callback each time.
                    val screenClose = remember(this) {
                        {
                            finish()
                        }
                    }

                    // Results pass through the holder, not intent extras, so the caller must read
                    // croppedFirstBitmap and croppedLastBitmap after RESULT_OK.
                    val screenDone = remember(this) {
                        { croppedFirst: Bitmap, croppedLast: Bitmap ->
                            CropBitmapHolder.croppedFirstBitmap = croppedFirst
                            CropBitmapHolder.croppedLastBitmap = croppedLast

                            // setResult has to run before finish for the caller to receive
                            // RESULT_OK.
                            setResult(Activity.RESULT_OK)
                            finish()
                        }
                    }

                    MagicFxFrameCropScreen(
                        firstBitmap = bitmapFirst,
                        lastBitmap = bitmapLast,
                        initialIsFirst = isFirstFrame,
                        comeInAlbum = comeInAlbum,
                        onBack = screenClose,
                        onConfirm = screenDone
                    )
                } else {
                    // Single mode reads only sourceBitmap; the frame fields of the holder are
                    // ignored here.
                    val bitmap = CropBitmapHolder.sourceBitmap
                    if (bitmap == null) {
                        finish()
                        return@FilmixTheme
                    }

                    val screenClose = remember(this) {
                        {
                            finish()
                        }
                    }

                    // Stores the one cropped bitmap in croppedBitmap, which the caller reads after
                    // RESULT_OK.
                    val screenDone = remember(this) {
                        { croppedBitmap: Bitmap ->
                            CropBitmapHolder.croppedBitmap = croppedBitmap

                            setResult(Activity.RESULT_OK)
                            finish()
                        }
                    }

                    MagicFxSingleCropScreen(
                        bitmap = bitmap,
                        onBack = screenClose,
                        onCropped = screenDone
                    )
                }
            }
        }
    }
}
