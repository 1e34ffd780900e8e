/*
 * Shows a Compose list of sounds for one category and hands the user's pick back to the caller as
 * an activity result. A caller builds the launch intent with createIntent, and onCreate reads the
 * category id and name back out. The screen's click callback packs the chosen sound into a result
 * intent before finishing. For the returned path it prefers a local path the view model reports
 * for the sound's id, and otherwise uses the download URL.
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

class SoundListActivity : ComponentActivity() {

    companion object {
        const val EXTRA_CATEGORY_ID = "category_id"
        const val EXTRA_CATEGORY_NAME = "category_name"
        /**
         * The KEY_SELECTED_* keys name the extras the caller reads from the result intent after
         * RESULT_OK.
         */
        const val KEY_SELECTED_SOUND_ID = "selected_sound_id"
        const val KEY_SELECTED_SOUND_NAME = "selected_sound_name"
        const val KEY_SELECTED_SOUND_PATH = "selected_sound_path"
        const val KEY_SELECTED_SOUND_DURATION = "selected_sound_duration"

        fun createIntent(context: Context, categoryId: Int, categoryName: String): Intent {
            return Intent(context, SoundListActivity::class.java).apply {
                putExtra(EXTRA_CATEGORY_ID, categoryId)
                putExtra(EXTRA_CATEGORY_NAME, categoryName)
            }
        }
    }

    /**
     * viewModels() scopes this instance to the activity, and the screen and the click handler
     * share the same one.
     */
    private val viewModel: SoundListViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing extra gives category 0 and an empty name instead of failing.
        val categoryId = intent.getIntExtra(EXTRA_CATEGORY_ID, 0)
        val categoryName = intent.getStringExtra(EXTRA_CATEGORY_NAME) ?: ""
        // Slides the screen in from the right, and finish() plays the matching exit.
        overridePendingTransition(R.anim.slide_in_right, 0)
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.dark(android.graphics.Color.TRANSPARENT),
            navigationBarStyle = SystemBarStyle.dark(0xFF1A1A1A.toInt())
        )

        setContent {
            FilmixTheme {
                SoundListScreen(
                    categoryId = categoryId,
                    categoryName = categoryName,
                    viewModel = viewModel,
                    onBack = { finish() },
                    onItemClick = { sound ->
                        // Prefer an already downloaded copy over the remote URL
                        val localPath = viewModel.getLocalPath(sound.id)
                        val pathToUse = localPath ?: sound.downloadUrl

                        val resultIntent = Intent().apply {
                            putExtra(KEY_SELECTED_SOUND_ID, sound.id)
                            putExtra(KEY_SELECTED_SOUND_NAME, sound.name)
                            // This may be a local path or a remote URL, so the caller must handle
                            // both forms.
                            putExtra(KEY_SELECTED_SOUND_PATH, pathToUse)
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
     * Overridden so every close, whether back or a selection, applies the slide-out animation
     * after super.finish().
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(0, R.anim.slide_out_right)
    }
}
