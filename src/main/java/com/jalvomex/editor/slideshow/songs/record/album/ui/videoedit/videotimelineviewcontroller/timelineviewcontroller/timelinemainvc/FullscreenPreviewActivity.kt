/*
 * Opens a fullscreen preview of the video being edited, seeded from intent extras, and hands the
 * playback position back when it closes. createIntent packs the aspect ratio, start time and
 * playing flag, and onCreate reads them back and takes the view model from
 * VideoEditViewModel.active instead of building its own. The back button and the screen's close
 * callback both go through closeFullscreen, which reads the time, waits for exitFullscreen, then
 * sets the result and finishes.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.lifecycle.lifecycleScope

import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.FilmixTheme

import kotlinx.coroutines.launch

import timber.log.Timber

/**
 * Full screen video preview activity.
 * Shows the fullscreen preview screen with the given aspect ratio, current playback position
 * and playing state, using the active [VideoEditViewModel].
 *
 * Communicates with the caller via its activity result:
 *   - RESULT_OK with extra [KEY_RESULT_TIME_SEC] → final playback position when exiting
 *   - RESULT_CANCELED → no position info
 */
class FullscreenPreviewActivity : ComponentActivity() {

    companion object {
        private const val TAG = "FullscreenPreview"
        const val KEY_ASPECT_RATIO = "key_aspect_ratio"
        const val KEY_CURRENT_TIME_SEC = "key_current_time_sec"
        const val KEY_IS_PLAYING = "key_is_playing"
        const val KEY_RESULT_TIME_SEC = "key_result_time_sec"

        fun createIntent(
            context: Context,
            aspectRatio: Float,
            currentTimeSec: Float,
            isPlaying: Boolean
        ): Intent = Intent(context, FullscreenPreviewActivity::class.java).apply {
            putExtra(KEY_ASPECT_RATIO, aspectRatio)
            putExtra(KEY_CURRENT_TIME_SEC, currentTimeSec)
            putExtra(KEY_IS_PLAYING, isPlaying)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Each default applies only when its extra is absent; 9f / 16f is a portrait ratio of
        // 0.5625.
        val aspectRatio = intent.getFloatExtra(KEY_ASPECT_RATIO, 9f / 16f)
        val currentTimeSec = intent.getFloatExtra(KEY_CURRENT_TIME_SEC, 0f)
        val isPlaying = intent.getBooleanExtra(KEY_IS_PLAYING, false)

        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.dark(Color.Transparent.toArgb()),
            navigationBarStyle = SystemBarStyle.dark(Color.Black.toArgb())
        )

        val vm = VideoEditViewModel.active
        // With no active view model there is nothing to preview, so the activity finishes with no
        // result set, which the caller receives as RESULT_CANCELED, and the early return skips
        // registering the back callback and setting content.
        if (vm == null) {
            Timber.tag(TAG).e("FullscreenPreviewActivity: VideoEditViewModel not available, finishing")
            finish()
            return
        }

        // Tied to this activity's lifecycle and enabled from the start, so the back press is
        // routed through closeFullscreen instead of finishing directly.
        onBackPressedDispatcher.addCallback(this, object : androidx.activity.OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                closeFullscreen(vm)
            }
        })

        setContent {
            FilmixTheme {
                // The close callback's argument is ignored, and the reported time is taken from
                // the view model's state instead.
                FullscreenPreviewScreen(
                    aspectRatio = aspectRatio,
                    mainCurrentTimeSeconds = currentTimeSec,
                    isMainPlaying = isPlaying,
                    viewModel = vm,
                    onClose = { _ ->
                        closeFullscreen(vm)
                    }
                )
            }
        }
    }

    private fun closeFullscreen(vm: VideoEditViewModel) {
        lifecycleScope.launch {
            // Read before exitFullscreen runs, so any change that call makes to uiState does not
            // alter the reported time.
            val finalTime = vm.uiState.value.currentTimeSec
            // join suspends until the returned job completes, so the result is set and the
            // activity finishes only after the exit work is done.
            vm.exitFullscreen().join()
            setResult(RESULT_OK, Intent().apply {
                putExtra(KEY_RESULT_TIME_SEC, finalTime)
            })
            finish()
        }
    }
}
