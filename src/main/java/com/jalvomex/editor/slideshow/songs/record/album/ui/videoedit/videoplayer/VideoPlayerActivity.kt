/*
 * Plays one video in its own activity. Callers build the launch intent with newIntent, which
 * stores the URI as a string extra, and onCreate turns that string back into a Uri before showing
 * VideoPlayerScreen inside the app theme. If the extra is missing, the activity finishes before
 * any UI is set, and the screen's close callback also finishes it.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoplayer

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.core.net.toUri
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.FilmixTheme

class VideoPlayerActivity : ComponentActivity() {
    companion object {
        const val KEY_VIDEO_URI = "key_video_uri"

        /**
         * The Uri goes in as a string, and onCreate's toUri call must read it back under the same
         * key.
         */
        fun newIntent(context: Context, videoUri: Uri): Intent {
            return Intent(context, VideoPlayerActivity::class.java).apply {
                putExtra(KEY_VIDEO_URI, videoUri.toString())
            }
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val videoUri = intent.getStringExtra(KEY_VIDEO_URI)?.toUri()
        if (videoUri == null) {
            finish()
            return
        }

        // Runs only after the URI check passes; the status bar is transparent and the navigation
        // bar black.
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.dark(Color.TRANSPARENT),
            navigationBarStyle = SystemBarStyle.dark(Color.BLACK)
        )
        setContent {
            FilmixTheme {
                VideoPlayerScreen(
                    videoUri,
                    onClose = {
                        finish()
                    }
                )
            }
        }
    }
}
