/*
 * Shows a full-screen album picker sheet whose media filter comes from the launch intent, and
 * hands the picked item back to the caller. onCreate fixes the orientation, draws edge to edge
 * with transparent dark system bars and hosts the Compose screen. Picking writes the URI string
 * and a video flag into the result intent under AlbumViewSheetContract's keys, then finishes.
 * startActivity and finish pair a slide-in and slide-out from the bottom.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.albumview

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import com.jalvomex.editor.slideshow.songs.record.album.R
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.FilmixTheme

class AlbumViewSheetActivity : ComponentActivity() {

    private val viewModel: AlbumViewViewModel by viewModels()
    /**
     * A missing extra or a name that is not an OverlayMediaFilter constant falls back to ALL
     * instead of throwing, so a bad caller still gets an unfiltered sheet.
     */
    private val filterType: OverlayMediaFilter by lazy {
        val raw = intent.getStringExtra(AlbumViewSheetContract.EXTRA_FILTER_TYPE) ?: OverlayMediaFilter.ALL.name
        try {
            OverlayMediaFilter.valueOf(raw)
        } catch (e: Exception) {
            OverlayMediaFilter.ALL
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Portrait is requested on every version except Android 8.0 (API 26), which keeps the
        // manifest or default orientation.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        enableEdgeToEdge(navigationBarStyle = SystemBarStyle.dark(Color.TRANSPARENT),
            statusBarStyle = SystemBarStyle.dark(
                Color.TRANSPARENT
            ))
        setContent {
            FilmixTheme(darkTheme = true, dynamicColor = false) {
                AlbumViewSheetScreen(
                    viewModel = viewModel,
                    filterType = filterType,
                    onClose = { finish() },
                    onPick = { uri, isVideo ->
                        val data = Intent().apply {
                            // The URI travels as a string and AlbumViewSheetContract.parseResult
                            // turns it back with Uri.parse, so both sides must use these same
                            // keys.
                            putExtra(AlbumViewSheetContract.EXTRA_RESULT_URI, uri.toString())
                            putExtra(AlbumViewSheetContract.EXTRA_RESULT_IS_VIDEO, isVideo)
                        }
                        setResult(Activity.RESULT_OK, data)
                        finish()
                    }
                )
            }
        }
    }

    /**
     * Every close path, including a pick, runs the slide-out-bottom exit animation with no enter
     * animation for the screen underneath.
     */
    override fun finish() {
        super.finish()
        @Suppress("DEPRECATION")
        overridePendingTransition(0, R.anim.slide_out_bottom)
    }

    companion object {
        fun startActivity(context: Context, filterType: OverlayMediaFilter = OverlayMediaFilter.ALL) {
            val intent = Intent(context, AlbumViewSheetActivity::class.java).apply {
                putExtra(AlbumViewSheetContract.EXTRA_FILTER_TYPE, filterType.name)
            }
            context.startActivity(intent)
            // The slide-in override needs an Activity, so starting from any other Context opens
            // the sheet with the default transition.
            if (context is Activity) {
                @Suppress("DEPRECATION")
                context.overridePendingTransition(R.anim.slide_in_bottom, 0)
            }
        }
    }
}
