/*
 * Shows a Compose screen for picking a music file stored on the device and returns the choice to
 * the launching screen as an activity result. Callers start it with the intent from createIntent.
 * Both selection callbacks fill a fresh result intent, set RESULT_OK and close the activity;
 * backing out closes it without setting a result.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import com.jalvomex.editor.slideshow.songs.record.album.R
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.FilmixTheme

/**
 * 本地音乐选择页面 Activity
 */
class LocalMusicActivity : ComponentActivity() {

    /**
     * Obtained through viewModels, so the same instance is kept across configuration changes and
     * passed to the screen.
     */
    private val viewModel: LocalMusicViewModel by viewModels()

    companion object {
        // 返回结果的key
        const val KEY_SELECTED_LOCAL_MUSIC_PATH = "selected_local_music_path"
        const val KEY_SELECTED_LOCAL_MUSIC_NAME = "selected_local_music_name"
        // Path and name are sent by both selection callbacks, but duration is sent only by a plain
        // pick and the two trim keys only by an add with a trim range, so the caller must check
        // which keys are present.
        const val KEY_SELECTED_LOCAL_MUSIC_DURATION = "selected_local_music_duration"
        const val KEY_SELECTED_LOCAL_MUSIC_TRIM_IN = "selected_local_music_trim_in"
        const val KEY_SELECTED_LOCAL_MUSIC_TRIM_OUT = "selected_local_music_trim_out"

        fun createIntent(context: Context): Intent {
            return Intent(context, LocalMusicActivity::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 设置转场动画
        overridePendingTransition(R.anim.slide_in_right, 0)

        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.dark(Color.TRANSPARENT),
            navigationBarStyle = SystemBarStyle.dark(0xFF1A1A1A.toInt())
        )

        setContent {
            FilmixTheme {
                // onBack sets no result, so the caller receives the default cancelled result with
                // no data.
                LocalMusicScreen(
                    viewModel = viewModel,
                    onBack = {
                        finish()
                    },
                    onSelectMusic = { music ->
                        // 返回选中的音乐数据（没有裁剪范围）
                        val resultIntent = Intent().apply {
                            putExtra(KEY_SELECTED_LOCAL_MUSIC_PATH, music.filePath)
                            putExtra(KEY_SELECTED_LOCAL_MUSIC_NAME, music.title)
                            putExtra(KEY_SELECTED_LOCAL_MUSIC_DURATION, music.duration)
                        }
                        setResult(RESULT_OK, resultIntent)
                        finish()
                    },
                    onAddMusic = { filePath, trimInSeconds, trimOutSeconds, musicName ->
                        // 返回选中的音乐数据（带裁剪范围）
                        val resultIntent = Intent().apply {
                            putExtra(KEY_SELECTED_LOCAL_MUSIC_PATH, filePath)
                            putExtra(KEY_SELECTED_LOCAL_MUSIC_NAME, musicName)
                            putExtra(KEY_SELECTED_LOCAL_MUSIC_TRIM_IN, trimInSeconds)
                            putExtra(KEY_SELECTED_LOCAL_MUSIC_TRIM_OUT, trimOutSeconds)
                        }
                        setResult(RESULT_OK, resultIntent)
                        finish()
                    }
                )
            }
        }
    }

    /**
     * Back, pick and add all end in finish, so each exit gets the slide-out animation, which is
     * set here after super.finish.
     */
    override fun finish() {
        super.finish()

        // 设置转场动画
        overridePendingTransition(0, R.anim.slide_out_right)
    }
}
