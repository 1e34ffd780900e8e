/*
 * Shows the music list for one category and hands the picked track back to the caller as an
 * activity result. Callers start it with createIntent, which carries the category id and name into
 * MusicListScreen. A tap on an item saves it to history and selects it in the view model. The
 * collected selectedMusic state then switches the composition to the result branch, which puts the
 * track's fields and the view model's trim bounds into a RESULT_OK intent and finishes.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import com.jalvomex.editor.slideshow.songs.record.album.R
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.FilmixTheme

class MusicListActivity : ComponentActivity() {

    companion object {
        /**
         * The two category keys are input extras; the SELECTED_MUSIC keys name the extras the
         * caller reads from the result intent.
         */
        const val KEY_CATEGORY_ID = "category_id"
        const val KEY_CATEGORY_NAME = "category_name"
        const val KEY_SELECTED_MUSIC_ID = "selected_music_id"
        const val KEY_SELECTED_MUSIC_NAME = "selected_music_name"
        const val KEY_SELECTED_MUSIC_PATH = "selected_music_path"
        const val KEY_SELECTED_MUSIC_DURATION = "selected_music_duration"
        const val KEY_SELECTED_MUSIC_TRIM_IN = "selected_music_trim_in"
        const val KEY_SELECTED_MUSIC_TRIM_OUT = "selected_music_trim_out"

        fun createIntent(context: Context, categoryId: Int, categoryName: String): Intent {
            return Intent(context, MusicListActivity::class.java).apply {
                putExtra(KEY_CATEGORY_ID, categoryId)
                putExtra(KEY_CATEGORY_NAME, categoryName)
            }
        }
    }

    /**
     * Obtained through viewModels(), so the selection and trim state outlive configuration changes
     * of this activity.
     */
    private val viewModel: MusicListViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Missing extras fall back to id 0 and an empty name rather than failing.
        val categoryId = intent.getIntExtra(KEY_CATEGORY_ID, 0)
        val categoryName = intent.getStringExtra(KEY_CATEGORY_NAME) ?: ""

        // The slide-in entry animation is paired with the slide-out exit set in finish().
        overridePendingTransition(R.anim.slide_in_right, 0)

        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.dark(Color.TRANSPARENT),
            navigationBarStyle = SystemBarStyle.dark(0xFF101010.toInt())
        )

        setContent {
            FilmixTheme {
                // Collecting the flow as state makes a selection trigger recomposition, which is
                // what routes control into the result branch below.
                val selectedMusic by viewModel.selectedMusic.collectAsState()

                // Once a track has been picked, hand it back to the caller and close.
                if (selectedMusic != null) {
                    val downloader = MusicDownloader.getInstance()
                    val localFile = downloader.getMusicFile(
                        this,
                        MusicDownloadTask(selectedMusic!!.id, selectedMusic!!.downloadUrl, "music")
                    )
                    // The caller may get either a local absolute path, when the track is already
                    // downloaded, or the remote download URL, so it must handle both forms.
                    val audioPath = if (localFile.exists()) {
                        localFile.absolutePath
                    } else {
                        selectedMusic!!.downloadUrl
                    }

                    val resultIntent = Intent().apply {
                        putExtra(KEY_SELECTED_MUSIC_ID, selectedMusic!!.id)
                        putExtra(KEY_SELECTED_MUSIC_NAME, selectedMusic!!.name)
                        putExtra(KEY_SELECTED_MUSIC_PATH, audioPath)
                        putExtra(KEY_SELECTED_MUSIC_DURATION, selectedMusic!!.duration)
                        // Trim bounds are read from the view model at the moment the result is
                        // built, not passed in with the selection.
                        putExtra(KEY_SELECTED_MUSIC_TRIM_IN, viewModel.trimLeft.value)
                        putExtra(KEY_SELECTED_MUSIC_TRIM_OUT, viewModel.trimRight.value)
                    }
                    // The result has to be set before finish() so the caller receives it.
                    setResult(Activity.RESULT_OK, resultIntent)
                    finish()
                } else {
                    MusicListScreen(
                        categoryId = categoryId,
                        categoryName = categoryName,
                        viewModel = viewModel,
                        onBack = { finish() },
                        onItemClick = { music ->
                            val downloader = MusicDownloader.getInstance()
                            val localFile = downloader.getMusicFile(
                                this,
                                MusicDownloadTask(music.id, music.downloadUrl, "music")
                            )
                            val audioPath = if (localFile.exists()) {
                                localFile.absolutePath
                            } else {
                                music.downloadUrl
                            }
                            viewModel.saveHistoryMusic(music, audioPath)
                            viewModel.selectMusic(music)
                        }
                    )
                }
            }
        }
    }

    /**
     * Runs for back, for onBack and after a result is set, so every exit plays the slide-out
     * animation.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(0, R.anim.slide_out_right)
    }
}
