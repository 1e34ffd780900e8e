/*
 * Shows a Compose screen of previously used music and hands the user's choice back to the caller
 * as an activity result, then closes. The screen gets the view model and three callbacks. Back
 * closes with no result, selecting a track returns its id, name, path and duration, and the add
 * action returns a path, name and trim in and out points. Both result callbacks set RESULT_OK
 * before finishing, so the caller reads the extras with the key constants below.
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
import androidx.compose.runtime.remember
import com.jalvomex.editor.slideshow.songs.record.album.R
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.FilmixTheme

class MusicHistoryActivity : ComponentActivity() {

    /**
     * Keys for the result extras. A plain selection fills the id, name, path and duration keys,
     * while a trimmed one fills path, name, trim in and trim out, so callers must check which set
     * is present.
     */
    companion object {
        const val KEY_SELECTED_HISTORY_MUSIC_ID = "selected_history_music_id"
        const val KEY_SELECTED_HISTORY_MUSIC_NAME = "selected_history_music_name"
        const val KEY_SELECTED_HISTORY_MUSIC_PATH = "selected_history_music_path"
        const val KEY_SELECTED_HISTORY_MUSIC_DURATION = "selected_history_music_duration"
        const val KEY_SELECTED_HISTORY_MUSIC_TRIM_IN = "selected_history_music_trim_in"
        const val KEY_SELECTED_HISTORY_MUSIC_TRIM_OUT = "selected_history_music_trim_out"

        fun createIntent(context: Context): Intent {
            return Intent(context, MusicHistoryActivity::class.java)
        }
    }

    /**
     * Scoped to this activity by viewModels(), so it is kept across configuration changes while
     * the screen is recreated.
     */
    private val viewModel: MusicHistoryViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only the entering animation is set here; the exit animation is applied in finish.
        overridePendingTransition(R.anim.slide_in_right, 0)
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.dark(0xFF1A1A1A.toInt()),
            navigationBarStyle = SystemBarStyle.dark(0xFF1A1A1A.toInt())
        )

        setContent {
            FilmixTheme {
                // Keyed on the activity, so the same lambda instances are kept across
                // recompositions.
                val onBack = remember(this) { { finish() } }
                val onMusicSelected = remember(this) {
                    { music: HistoryMusicBean ->
                        val result = Intent().apply {
                            putExtra(KEY_SELECTED_HISTORY_MUSIC_ID, music.id)
                            putExtra(KEY_SELECTED_HISTORY_MUSIC_NAME, music.name)
                            putExtra(KEY_SELECTED_HISTORY_MUSIC_PATH, music.filePath)
                            putExtra(KEY_SELECTED_HISTORY_MUSIC_DURATION, music.duration)
                        }
                        setResult(RESULT_OK, result)
                        finish()
                    }
                }
                val onTrimSelected = remember(this) {
                    { path: String, importStart: Float, importEnd: Float, name: String ->
                        val result = Intent().apply {
                            putExtra(KEY_SELECTED_HISTORY_MUSIC_PATH, path)
                            putExtra(KEY_SELECTED_HISTORY_MUSIC_NAME, name)
                            // Trim points are stored as Float extras and must be read back with
                            // getFloatExtra.
                            putExtra(KEY_SELECTED_HISTORY_MUSIC_TRIM_IN, importStart)
                            putExtra(KEY_SELECTED_HISTORY_MUSIC_TRIM_OUT, importEnd)
                        }
                        setResult(RESULT_OK, result)
                        finish()
                    }
                }

                MusicHistoryScreen(
                    viewModel = viewModel,
                    onBack = onBack,
                    onSelectMusic = onMusicSelected,
                    onAddMusic = onTrimSelected
                )
            }
        }
    }

    /**
     * The back callback and both result callbacks call finish, so each of those exits slides out
     * to the right.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(0, R.anim.slide_out_right)
    }
}
