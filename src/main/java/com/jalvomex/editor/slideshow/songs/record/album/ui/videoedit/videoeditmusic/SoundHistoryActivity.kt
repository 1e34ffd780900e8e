/*
 * Lists previously used sounds and hands the one the user picks back to the caller as an activity
 * result. Callers launch it with createIntent; onCreate sets the slide-in animation and
 * edge-to-edge bars, then hosts SoundHistoryScreen with the view model. Picking a sound packs its
 * id, name, file path and duration under the companion keys, sets RESULT_OK and finishes; back
 * only finishes, so the caller gets the default cancelled result.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import com.jalvomex.editor.slideshow.songs.record.album.R
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.FilmixTheme

class SoundHistoryActivity : ComponentActivity() {

    /**
     * Scoped to this activity, so it survives configuration changes such as rotation.
     */
    private val viewModel: SoundHistoryViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Set up slide animations
        overridePendingTransition(R.anim.slide_in_right, 0)

        // Enable edge-to-edge display with dark status bar
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.dark(android.graphics.Color.TRANSPARENT),
            navigationBarStyle = SystemBarStyle.dark(0xFF1A1A1A.toInt())
        )

        setContent {
            FilmixTheme (){
                SoundHistoryScreen(
                    viewModel = viewModel,
                    onBack = { finish() },
                    onSelectSound = { sound ->
                        val resultIntent = Intent().apply {
                            // The caller must read each extra with the same key and a matching
                            // getter type.
                            putExtra(KEY_SELECTED_SOUND_ID, sound.id)
                            putExtra(KEY_SELECTED_SOUND_NAME, sound.name)
                            putExtra(KEY_SELECTED_SOUND_PATH, sound.filePath)
                            putExtra(KEY_SELECTED_SOUND_DURATION, sound.duration)
                        }
                        setResult(RESULT_OK, resultIntent)
                        finish()
                    }
                )
            }
        }
    }

    /**
     * The exit animation is set right after super.finish() so it replaces the default on every
     * exit path, including selection and back.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(0, R.anim.slide_out_right)
    }

    companion object {
        const val KEY_SELECTED_SOUND_ID = "selected_sound_id"
        const val KEY_SELECTED_SOUND_NAME = "selected_sound_name"
        const val KEY_SELECTED_SOUND_PATH = "selected_sound_path"
        const val KEY_SELECTED_SOUND_DURATION = "selected_sound_duration"

        /**
         * The activity should be started for a result, or the selection extras are lost.
         */
        fun createIntent(context: Context): Intent {
            return Intent(context, SoundHistoryActivity::class.java)
        }
    }
}
