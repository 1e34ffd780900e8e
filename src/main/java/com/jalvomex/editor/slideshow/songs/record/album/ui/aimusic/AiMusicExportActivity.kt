/*
 * Opens a Compose export screen for a generated music track. A caller passes an
 * AiMusicGenerateReqModel to startActivity, which copies its five string fields and the entry type
 * into Intent extras. onCreate rebuilds the model from those extras and hands it to
 * AiMusicExportScreen. AiVideoNotificationManager.isOnExportPage is set true in onCreate and false
 * in onDestroy, so it marks the activity's lifetime.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.aimusic

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import com.jalvomex.editor.slideshow.songs.record.album.ui.aimusic.model.AiMusicGenerateReqModel
import com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.component.AiVideoNotificationManager
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.FilmixTheme

class AiMusicExportActivity : ComponentActivity() {

    companion object {
        private const val KEY_MUSIC_TITLE = "key_music_title"
        private const val KEY_MUSIC_IMAGE = "key_music_image"
        private const val KEY_MUSIC_LOCAL_PATH = "key_music_local_path"
        private const val KEY_MUSIC_URL = "key_music_url"
        private const val KEY_MUSIC_URL_ALT = "key_music_url_alt"
        private const val KEY_COME_IN_TYPE = "key_come_in_type"

        fun startActivity(
            context: Context,
            model: AiMusicGenerateReqModel,
            comeInType: AiMusicExportComeInType = AiMusicExportComeInType.TOOL
        ) {
            val intent = Intent(context, AiMusicExportActivity::class.java)
            intent.putExtra(KEY_MUSIC_TITLE, model.musicTitle)
            intent.putExtra(KEY_MUSIC_IMAGE, model.musicImage)
            intent.putExtra(KEY_MUSIC_LOCAL_PATH, model.musicLocalPath)
            intent.putExtra(KEY_MUSIC_URL, model.musicUrl)
            intent.putExtra(KEY_MUSIC_URL_ALT, model.musicUrlAlt)
            // The entry type travels as an Int: NOTIFICATION becomes 1 and TOOL becomes 0.
            // onCreate maps 1 back to NOTIFICATION and treats any other value, or a missing extra,
            // as TOOL.
            intent.putExtra(KEY_COME_IN_TYPE, if (comeInType == AiMusicExportComeInType.NOTIFICATION) 1 else 0)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The status bar is transparent so content can draw behind it, and the navigation bar is
        // near-black.
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.dark(Color.TRANSPARENT),
            navigationBarStyle = SystemBarStyle.dark(Color.parseColor("#0A0A0A"))
        )

        AiVideoNotificationManager.isOnExportPage = true

        // Each missing extra becomes an empty string, so the screen never receives a null field.
        val model = AiMusicGenerateReqModel(
            musicTitle = intent.getStringExtra(KEY_MUSIC_TITLE) ?: "",
            musicImage = intent.getStringExtra(KEY_MUSIC_IMAGE) ?: "",
            musicLocalPath = intent.getStringExtra(KEY_MUSIC_LOCAL_PATH) ?: "",
            musicUrl = intent.getStringExtra(KEY_MUSIC_URL) ?: "",
            musicUrlAlt = intent.getStringExtra(KEY_MUSIC_URL_ALT) ?: ""
        )
        val comeInType = if (intent.getIntExtra(KEY_COME_IN_TYPE, 0) == 1)
            AiMusicExportComeInType.NOTIFICATION else AiMusicExportComeInType.TOOL

        setContent {
            FilmixTheme {
                AiMusicExportScreen(
                    model = model,
                    type = comeInType,
                    onBack = { finish() }
                )
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Paired with the isOnExportPage = true assignment in onCreate.
        AiVideoNotificationManager.isOnExportPage = false
    }
}
