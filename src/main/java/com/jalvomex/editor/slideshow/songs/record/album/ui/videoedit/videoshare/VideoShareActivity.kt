/*
 * Receives a video path and a videoWHRate value through intent extras and passes them to the view
 * model. It starts the gallery save immediately, then shows the share screen. When the screen asks
 * to open the player, the activity wraps the file in a content URI from the app's file provider
 * and launches the player with it.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoshare

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.core.content.FileProvider
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.FilmixTheme
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoplayer.VideoPlayerActivity
import java.io.File

class VideoShareActivity : ComponentActivity() {

    companion object {
        const val KEY_VIDEO_PATH = "key_video_path"
        const val KEY_VIDEO_WH_RATE = "key_video_wh_rate"
        /**
         * Callers that omit videoWHRate pass 0f, the same fallback onCreate uses when the extra is
         * absent.
         */
        fun startActivity(context: Context, videoPath: String, videoWHRate: Float = 0f) {
            val intent = Intent(context, VideoShareActivity::class.java)
            intent.putExtra(KEY_VIDEO_PATH, videoPath)
            intent.putExtra(KEY_VIDEO_WH_RATE, videoWHRate)
            context.startActivity(intent)
        }
    }

    private val viewModel: VideoShareViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.dark(android.graphics.Color.TRANSPARENT),
            navigationBarStyle = SystemBarStyle.dark(android.graphics.Color.parseColor("#2B2B36"))
        )

        // A missing path becomes an empty string, so init always receives a non-null String.
        val videoPath = intent.getStringExtra(KEY_VIDEO_PATH) ?: ""
        val videoWHRate = intent.getFloatExtra(KEY_VIDEO_WH_RATE, 0f)
        viewModel.init(videoPath, videoWHRate)
        // This runs on every onCreate, including recreation. It receives the application context
        // rather than the activity.
        viewModel.autoSaveToGallery(applicationContext)

        setContent {
            FilmixTheme {
                VideoShareScreen(
                    viewModel = viewModel,
                    onBack = { finish() },
                    onOpenVideoPlayer = { videoPath ->
                        val file = File(videoPath)
                        val uri = FileProvider.getUriForFile(
                            this,
                            "${packageName}.fileprovider",
                            file
                        )
                        val intent = VideoPlayerActivity.newIntent(this, uri!!)
                        startActivity(intent)
                    }
                )
            }
        }
    }
}
