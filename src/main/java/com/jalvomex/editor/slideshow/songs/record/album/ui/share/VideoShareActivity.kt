/*
 * Hosts the share screen. startActivity writes the file path, width-to-height ratio and the media
 * and entry types into intent extras, with both types stored by enum name. onCreate reads the
 * extras back, substituting a default for anything missing or unrecognised, passes them to the
 * view model's init and then sets the Compose content. The bottom slide-in on launch pairs with
 * the slide-out in finish. Permission results are handed to the view model together with this
 * activity.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.share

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
import androidx.compose.runtime.remember
import com.jalvomex.editor.slideshow.songs.record.album.R
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.FilmixTheme

/**
 * 通用分享页面 Activity。
 *
 * 设计说明：
 * - 不依赖特定业务类型，只接收媒体文件 URL 和媒体类型
 * - 从结果页进入：[comeInType]=RESULT_PAGE
 * - 从工作区导出进入：[comeInType]=STUDIO
 * - 动画：从底部滑入，关闭时从底部滑出
 */
class VideoShareActivity : ComponentActivity() {

    private val viewModel: VideoShareViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Portrait is forced on every release except Android 8.0 (API 26), where the requested
        // orientation is left as it is.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        // Both system bars are transparent, with the dark style so the content draws behind them.
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.dark(Color.TRANSPARENT),
            navigationBarStyle = SystemBarStyle.dark(Color.TRANSPARENT)
        )

        // A missing path becomes an empty string and is passed to init unchecked.
        val fileUrl = intent.getStringExtra(KEY_FILE_URL) ?: ""
        val videoWHRate = intent.getFloatExtra(KEY_VIDEO_WH_RATE, 0f)
        val mediaTypeStr = intent.getStringExtra(KEY_MEDIA_TYPE) ?: ShareMediaType.VIDEO.name
        // Any value other than IMAGE, including an unknown name, maps to VIDEO, so this parse
        // cannot throw.
        val mediaType = if (mediaTypeStr == ShareMediaType.IMAGE.name) ShareMediaType.IMAGE else ShareMediaType.VIDEO
        val comeInTypeStr = intent.getStringExtra(KEY_COME_IN_TYPE) ?: ShareComeInType.RESULT_PAGE.name
        // valueOf throws on a name that is not an enum constant; the catch falls back to
        // RESULT_PAGE.
        val comeInType = try {
            ShareComeInType.valueOf(comeInTypeStr)
        } catch (e: Exception) {
            ShareComeInType.RESULT_PAGE
        }

        viewModel.init(fileUrl, mediaType, videoWHRate, comeInType)

        setContent {
            FilmixTheme {
                // Keyed on the activity, so recomposition hands VideoShareScreen the same onBack
                // instance.
                val onBack = remember(this@VideoShareActivity) {
                    {
                        finish()
                    }
                }
                VideoShareScreen(viewModel = viewModel, onBack = onBack)
            }
        }
    }

    /**
     * Every close, including the one from onBack, slides out to the bottom, with no animation for
     * the screen revealed underneath.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(0, R.anim.slide_out_bottom)
    }

    /** 权限结果回调 */
    @Deprecated("Deprecated in Java")
    @Suppress("OVERRIDE_DEPRECATION")
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The view model matches requestCode itself and receives this activity for any follow-up
        // work.
        viewModel.onPermissionResult(requestCode, grantResults, this)
    }

    companion object {
        private const val KEY_FILE_URL = "key_file_url"
        private const val KEY_VIDEO_WH_RATE = "key_video_wh_rate"
        private const val KEY_MEDIA_TYPE = "key_media_type"
        private const val KEY_COME_IN_TYPE = "key_come_in_type"

        /**
         * 启动分享页面。
         *
         * @param context 上下文
         * @param fileUrl 媒体文件路径
         * @param videoWHRate 视频宽高比，默认 0
         * @param mediaType 媒体类型，默认 VIDEO
         * @param comeInType 入口类型，默认 RESULT_PAGE
         */
        fun startActivity(
            context: Context,
            fileUrl: String,
            videoWHRate: Float = 0f,
            mediaType: ShareMediaType = ShareMediaType.VIDEO,
            comeInType: ShareComeInType = ShareComeInType.RESULT_PAGE
        ) {
            val intent = Intent(context, VideoShareActivity::class.java).apply {
                putExtra(KEY_FILE_URL, fileUrl)
                putExtra(KEY_VIDEO_WH_RATE, videoWHRate)
                putExtra(KEY_MEDIA_TYPE, mediaType.name)
                putExtra(KEY_COME_IN_TYPE, comeInType.name)
            }
            context.startActivity(intent)
            // The enter animation is set only when the caller is an Activity; any other context
            // starts the screen without it.
            if (context is Activity) {
                context.overridePendingTransition(R.anim.slide_in_bottom, 0)
            }
        }
    }
}
