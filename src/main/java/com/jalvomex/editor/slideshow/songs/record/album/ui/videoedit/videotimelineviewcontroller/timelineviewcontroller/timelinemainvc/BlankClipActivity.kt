/*
 * Hosts BlankClipScreen as a standalone Compose activity. A caller builds the launch intent with
 * createIntent, and onCreate reads the width and height back to give the screen an aspect ratio
 * and the cache directory path. On confirm, the image path goes into a result intent under
 * KEY_RESULT_IMG_PATH with RESULT_OK, and the activity finishes. Going back finishes without
 * setting a result.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.FilmixTheme

/**
 * 空白片段图片生成页面 Activity
 *
 * 作为独立的 Compose 页面。
 * 外部通过 createIntent() 启动，通过 Activity Result API 接收结果路径。
 */
class BlankClipActivity : ComponentActivity() {

    companion object {
        const val KEY_VIDEO_WIDTH = "video_width"
        const val KEY_VIDEO_HEIGHT = "video_height"
        const val KEY_RESULT_IMG_PATH = "result_img_path"

        /**
         * 创建启动 Intent
         *
         * @param context 上下文
         * @param videoWidth 视频宽度，默认 9
         * @param videoHeight 视频高度，默认 16
         * @return 配置好的 Intent
         */
        fun createIntent(context: Context, videoWidth: Int = 9, videoHeight: Int = 16): Intent {
            return Intent(context, BlankClipActivity::class.java).apply {
                putExtra(KEY_VIDEO_WIDTH, videoWidth)
                putExtra(KEY_VIDEO_HEIGHT, videoHeight)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A transparent dark status bar and a dark gray navigation bar let the Compose content
        // draw behind the system bars.
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.dark(Color.TRANSPARENT),
            navigationBarStyle = SystemBarStyle.dark(Color.parseColor("#202020"))
        )

        // These defaults match createIntent's defaults, so a missing extra still gives a 9 by 16
        // shape.
        val videoWidth = intent.getIntExtra(KEY_VIDEO_WIDTH, 9)
        val videoHeight = intent.getIntExtra(KEY_VIDEO_HEIGHT, 16)

        setContent {
            FilmixTheme {
                // Both ints are converted to Float before dividing, so 9 and 16 give 0.5625 rather
                // than integer division's 0.
                BlankClipScreen(
                    ratio = videoWidth.toFloat() / videoHeight.toFloat(),
                    cacheDir = cacheDir.absolutePath,
                    onConfirm = { imgPath ->
                        val resultIntent = Intent().apply {
                            putExtra(KEY_RESULT_IMG_PATH, imgPath)
                        }
                        setResult(RESULT_OK, resultIntent)
                        finish()
                    },
                    onBack = {
                        finish()
                    }
                )
            }
        }
    }
}
