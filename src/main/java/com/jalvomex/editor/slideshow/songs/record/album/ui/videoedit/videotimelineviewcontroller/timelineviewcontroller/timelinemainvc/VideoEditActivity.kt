/*
 * Hosts the video editing screen: it reads a draft path or a list of clip paths from the launching
 * intent, renders the Compose VideoEditScreen, and turns its button callbacks into launches of
 * picker and helper activities. Each launcher's result callback checks for RESULT_OK, reads the
 * extras that activity returns, and hands them to VideoEditViewModel, which holds all editing
 * state in uiState. Leaving through back or the screen's own back action starts an asynchronous
 * draft save and then finishes. onPause pauses playback.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.jalvomex.editor.slideshow.songs.record.album.data.db.AppDatabase
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.FilmixTheme
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.albumview.AlbumViewActivity
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic.MusicPickerActivity
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoshare.VideoShareActivity
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.editcover.VideoEditCoverActivity
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.videoeditmusic.VideoEditDubActivity
import hl.productor.aveditor.AVEditorEnvironment
import hl.productor.aveditor.BuildConfig
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber

class VideoEditActivity : ComponentActivity() {

    /**
     * Obtained through viewModels(), so the same instance survives configuration changes, and the
     * launcher callbacks below can be delivered after the activity is recreated.
     */
    private val viewModel: VideoEditViewModel by viewModels()

    /**
     * All launchers are registered as property initializers, so registration happens before the
     * activity is started, which the Activity Result API requires. This one is shared by the music
     * and sound tabs of MusicPickerActivity.
     */
    private val mediaPickerLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // Both extras are read, but music takes precedence: if both are non-blank, the sound
            // path is ignored.
            val musicResult = result.data?.getStringExtra("selected_music_path")
            val soundPath = result.data?.getStringExtra("selected_sound_path")
            // The replace-or-add decision comes from the view model's flag at the moment the
            // result arrives, not from anything in the result intent.
            val isSoundTabReplace = viewModel.uiState.value.isReplacingMusic
            
            // A missing duration or trim extra falls back to 0f, and a missing name falls back to
            // "". The view model receives those defaults as they are.
            if (!musicResult.isNullOrBlank()) {
                val duration = result.data?.getFloatExtra("selected_music_duration", 0f) ?: 0f
                val name = result.data?.getStringExtra("selected_music_name") ?: ""
                val trimIn = result.data?.getFloatExtra("selected_music_trim_in", 0f) ?: 0f
                val trimOut = result.data?.getFloatExtra("selected_music_trim_out", 0f) ?: 0f
                if (isSoundTabReplace) {
                    viewModel.replaceMusicClip(
                        musicResult, duration, cacheDir.absolutePath,
                        musicName = name, trimIn = trimIn, trimOut = trimOut
                    )
                } else {
                    viewModel.addMusicClip(
                        musicResult, duration, cacheDir.absolutePath,
                        musicName = name, trimIn = trimIn, trimOut = trimOut
                    )
                }
            } else if (!soundPath.isNullOrBlank()) {
                val name = result.data?.getStringExtra("selected_sound_name") ?: ""
                if (isSoundTabReplace) {
                    viewModel.replaceSoundClip(soundPath, cacheDir.absolutePath, soundName = name)
                } else {
                    viewModel.addSoundClip(soundPath, cacheDir.absolutePath, soundName = name)
                }
            }
        } else {
            // Cancelling or failing the picker clears the replacing flag, so the next pick is
            // treated as an add.
            viewModel.setReplacingMusicClip(false)
        }
    }

    /**
     * Only a non-empty list of paths reaches addClips, so a cancelled or empty selection leaves
     * the timeline unchanged.
     */
    private val addClipLauncher = registerForActivityResult(
        androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            val paths = result.data?.getStringArrayListExtra("key_result_paths")
            if (!paths.isNullOrEmpty()) {
                viewModel.addClips(paths)
            }
        }
    }

    /**
     * BlankClipActivity is launched with the pixel size computed in onBlankClick. Only a non-blank
     * image path it returns is added as a clip.
     */
    private val blankClipLauncher = registerForActivityResult(
        androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            val imgPath = result.data?.getStringExtra("result_img_path")
            if (!imgPath.isNullOrBlank()) {
                viewModel.addBlankClip(imgPath)
            }
        }
    }

    private val extractAudioLauncher = registerForActivityResult(
        androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // Only the first path of the returned list is used, even though the extra is a list.
            val videoPath = result.data
                ?.getStringArrayListExtra("key_result_paths")
                ?.firstOrNull()
            // If the trim extras are missing, the range passed on is 0 to Long.MAX_VALUE.
            val trimInMs  = result.data?.getLongExtra("key_trim_in_ms", 0L) ?: 0L
            val trimOutMs = result.data?.getLongExtra("key_trim_out_ms", Long.MAX_VALUE) ?: Long.MAX_VALUE
            if (!videoPath.isNullOrBlank()) {
                viewModel.extractAudioFromVideo(videoPath, trimInMs, trimOutMs)
            }
        }
    }

    /**
     * This launcher and canvasBgImageLauncher open the same StickerPhotoPickerActivity and read
     * the same result key. Which launcher was used decides whether the image becomes a watermark
     * or the canvas background.
     */
    private val watermarkImageLauncher = registerForActivityResult(
        androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            val path = result.data?.getStringExtra("sticker_photo_result_path")
            if (!path.isNullOrBlank()) {
                // The cache directory is passed along with the path, as with the audio clips.
                viewModel.applyImageWatermark(path, cacheDir.absolutePath)
            }
        }
    }

    private val canvasBgImageLauncher = registerForActivityResult(
        androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            val fittedPath = result.data?.getStringExtra("sticker_photo_result_path")
            if (!fittedPath.isNullOrBlank()) {
                viewModel.setCanvasBgImage(fittedPath)
            }
        }
    }

    /**
     * Uses AlbumViewSheetContract, which delivers a parsed result object, or null on cancel,
     * instead of a raw ActivityResult.
     */
    private val overlayPickerLauncher = registerForActivityResult(
        com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.albumview.AlbumViewSheetContract()
    ) { result ->
        viewModel.dismissOverlayPicker()
        if (result != null) {
            // The activity is passed as the third argument of addOverlayClip.
            viewModel.addOverlayClip(result.uri, result.isVideo, this)
        } else {
            viewModel.dismissOverlayPicker()
        }
    }

    /**
     * The dub recorder is started at the current playhead time (see onDubClick). Only a non-blank
     * recording path is added.
     */
    private val dubbingLauncher = registerForActivityResult(
        androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            val recordPath = result.data?.getStringExtra("key_result_record_path")
            if (!recordPath.isNullOrBlank()) {
                viewModel.onDubClipAdded(recordPath)
            }
        }
    }

    private val fullscreenLauncher = registerForActivityResult(
        androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // A missing time extra defaults to -1f, so the log line below runs only when the
            // preview actually returned a time of zero or more.
            val timeSec = result.data?.getFloatExtra(
                "key_result_time_sec", -1f
            ) ?: -1f
            if (timeSec >= 0f) {
                Timber.tag("VideoEditActivity").d("fullscreenLauncher: returned timeSec=$timeSec")
            }
        }
    }

    /**
     * Runs for both OK and cancel. The shared player manager on VideoEditCoverActivity is cleared
     * first, and the normal surface is reattached last, whatever the result.
     */
    private val coverLauncher = registerForActivityResult(
        androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult()
    ) { result ->
        VideoEditCoverActivity.sharedPlayerManager = null
        // A non-null cover path is applied to the view model even when it is empty. Only the
        // database write depends on the draft path.
        if (result.resultCode == Activity.RESULT_OK) {
            val coverPath = result.data?.getStringExtra("result_cover_path")
            if (coverPath != null) {
                viewModel.setCoverPath(coverPath)
                val draftPath = viewModel.currentDraftPath
                Timber.tag("VideoEditActivity").d("coverLauncher: coverPath=$coverPath draftPath='$draftPath'")
                // With no current draft path there is no row to update, so the cover is kept only
                // in view model state.
                if (draftPath.isNotEmpty()) {
                    // The DAO update runs on IO inside lifecycleScope, so it is cancelled if the
                    // activity is destroyed. Any Throwable is logged, not rethrown.
                    lifecycleScope.launch(kotlinx.coroutines.Dispatchers.IO) {
                        try {
                            val db = com.jalvomex.editor.slideshow.songs.record.album.data.db
                                .AppDatabase.getInstance(applicationContext)
                            db.draftVideoDao().updateCover(draftPath, coverPath)
                            Timber.tag("VideoEditActivity").d("coverLauncher: updateCover OK")
                        } catch (e: Throwable) {
                            Timber.tag("VideoEditActivity").e(e, "coverLauncher: updateCover failed")
                        }
                    }
                } else {
                    Timber.tag("VideoEditActivity").w("coverLauncher: draftPath 为空，跳过 DB 更新（下次通过 existingCoverPath 恢复）")
                }
            }
        }
        // Called after the cover path is set, and on cancel too.
        viewModel.reattachNormalSurface()
    }

    /**
     * Startup order matters: the back callback is registered before the early finish() check, and
     * all launchers already exist as fields.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Tied to this activity's lifecycle. When it is enabled it replaces the default back
        // behaviour, so back never simply closes the screen.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // While a tool panel is open, back is ignored here
                if (viewModel.uiState.value.activeTool != null) {
                    return
                }
                saveDraftAndFinish()
            }
        })
        // Editor log level is raised only in debug builds of the AV editor library's BuildConfig.
        if (BuildConfig.DEBUG) AVEditorEnvironment.setLogLevel(1)
        // An empty draft path is turned into null, so an empty extra and a missing one mean the
        // same thing.
        val draftPath = intent.getStringExtra(KEY_DRAFT_PATH)?.takeIf { it.isNotEmpty() }
        val videoPaths = intent.getStringArrayListExtra(KEY_VIDEO_PATHS) ?: emptyList()
        // With neither a draft nor any clip there is nothing to edit, so the activity closes
        // before setting content. Example: newIntent with an empty list finishes here.
        if (draftPath.isNullOrEmpty() && videoPaths.isEmpty()) {
            finish(); return
        }

        // The file name includes the current time in milliseconds, so each creation of the
        // activity gets a distinct export target in filesDir.
        val exportPath = File(filesDir, "export_${System.currentTimeMillis()}.mp4").absolutePath
        // Reused by onBack so that the screen's own back action also saves the draft.
        val finishActivity = { saveDraftAndFinish() }
        // The status bar is transparent over dark content, and the navigation bar gets a fixed
        // dark colour.
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.dark(Color.TRANSPARENT),
            navigationBarStyle = SystemBarStyle.dark(Color.parseColor("#202020"))
        )

        setContent {
                    FilmixTheme {
                        // In onNext, the export record is written on a separate IO coroutine while
                        // the share screen opens at once with the canvas width divided by height
                        // (1080×1920 gives 0.5625, zero height gives 0f). Then this activity
                        // finishes. In onBlankClick, the longer side is 1920: aspect 0.5 gives
                        // 960×1920, and aspect 16/9 gives 1920×1080. onFullscreenClick calls
                        // enterFullscreen before reading uiState, so the snapshot it passes
                        // reflects that call.
                        VideoEditScreen(
                            videoPaths = videoPaths,
                            exportPath = exportPath,
                            draftPath = draftPath,
                            onBack = { finishActivity() },
                            onNext = { path ->
                                CoroutineScope(Dispatchers.IO).launch {
                                    val db = AppDatabase.getInstance(applicationContext)
                                    db.exportVideoDao().insert(
                                        com.jalvomex.editor.slideshow.songs.record.album.data.db
                                            .ExportVideoEntity(assetUrl = path)
                                    )
                                }
                                val preview = viewModel.canvasSizeF.let { size ->
                                    if (size.height > 0f) size.width / size.height else 0f
                                }
                                VideoShareActivity.startActivity(
                                    context = this@VideoEditActivity,
                                    videoPath = path,
                                    videoWHRate = preview
                                )
                                finish()
                            },
                            onProjectChange = { viewModel.showAddMediaClipPanel() },
                            onAddClipClick = {
                                addClipLauncher.launch(AlbumViewActivity.newIntentForAddClip(this@VideoEditActivity))
                            },
                            onBlankClick = {
                                // The longer side of the blank clip is 1920, the other follows the aspect ratio
                                val aspect = viewModel.getPlayManagerAspectRatio()
                                val baseW = 1920
                                val baseH = 1920
                                val bw = if (aspect >= 1f) baseW else (baseW * aspect).toInt()
                                val bh = if (aspect < 1f) baseH else (baseH / aspect).toInt()
                                blankClipLauncher.launch(
                                    BlankClipActivity.createIntent(this@VideoEditActivity, bw, bh)
                                )
                            },
                            onMusicClick = {
                                mediaPickerLauncher.launch(MusicPickerActivity.createIntent(this@VideoEditActivity, "tab_music"))
                            },
                            onDubClick = {
                                dubbingLauncher.launch(
                                    VideoEditDubActivity.createIntent(this@VideoEditActivity, viewModel.uiState.value.currentTimeSec)
                                )
                            },
                            onSoundClick = {
                                mediaPickerLauncher.launch(MusicPickerActivity.createIntent(this@VideoEditActivity, "tab_sound"))
                            },
                            onExtractSoundClick = {
                                extractAudioLauncher.launch(AlbumViewActivity.newIntentForVideoExtract(this@VideoEditActivity))
                            },
                            onChooseWatermarkImage = {
                                watermarkImageLauncher.launch(
                                    com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller
                                        .timelineviewcontroller.timelineview.sticker.StickerPhotoPickerActivity.createIntent(this@VideoEditActivity)
                                )
                            },
                            onChooseCanvasBgImage = {
                                canvasBgImageLauncher.launch(
                                    com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller
                                        .timelineviewcontroller.timelineview.sticker.StickerPhotoPickerActivity.createIntent(this@VideoEditActivity)
                                )
                            },
                            onFullscreenClick = {
                                viewModel.enterFullscreen()
                                val state = viewModel.uiState.value
                                fullscreenLauncher.launch(
                                    FullscreenPreviewActivity.createIntent(
                                        context           = this@VideoEditActivity,
                                        aspectRatio       = state.previewAspectRatio,
                                        currentTimeSec    = state.currentTimeSec,
                                        isPlaying         = state.isPlaying,
                                    )
                                )
                            },
                            onCoverClick = {
                                val existingCover = viewModel.uiState.value.customCoverPath ?: ""
                                Log.d("VideoEditActivity", "onCoverClick: draftPath='${viewModel.currentDraftPath}' existingCover='$existingCover'")
                                VideoEditCoverActivity.startForResult(
                                    context           = this@VideoEditActivity,
                                    manager           = viewModel.playManager,
                                    videoAspectRatio  = viewModel.getPlayManagerAspectRatio(),
                                    currentTimeSec    = viewModel.uiState.value.currentTimeSec,
                                    draftPath         = viewModel.currentDraftPath,
                                    existingCoverPath = existingCover,
                                    launcher          = coverLauncher,
                                )
                            },
                            onOpenOverlayPicker = {
                                overlayPickerLauncher.launch(
                                    com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.albumview.OverlayMediaFilter.ALL
                                )
                            },
                            viewModel = viewModel,
                        )
                    }
        }
    }

    /**
     * The save is started with the application context and is not awaited, so finish() runs right
     * away, without waiting for the save.
     */
    private fun saveDraftAndFinish() {
        viewModel.saveDraftAsync(applicationContext)
        finish()
    }

    /**
     * Pauses playback whenever the activity leaves the foreground, including when any picker
     * launched above covers it.
     */
    override fun onPause() {
        super.onPause()
        viewModel.pauseIfPlaying()
    }

    /**
     * Intent extras shared with callers. onCreate reads KEY_DRAFT_PATH and KEY_VIDEO_PATHS.
     */
    companion object {
        const val KEY_VIDEO_PATHS = "key_video_paths"
        const val KEY_FROM_DRAFT = "key_from_draft"
        const val KEY_DRAFT_PATH = "key_draft_path"
        const val KEY_RESULT_EXPORT_PATH = "key_result_export_path"
        /**
         * The list is copied into an ArrayList because putStringArrayListExtra needs that type.
         * fromDraft is written as a boolean extra.
         */
        fun newIntent(context: Context, videoPaths: List<String>, fromDraft: Boolean = false): Intent {
            return Intent(context, VideoEditActivity::class.java).also {
                it.putStringArrayListExtra(KEY_VIDEO_PATHS, ArrayList(videoPaths))
                it.putExtra(KEY_FROM_DRAFT, fromDraft)
            }
        }

        /**
         * No clip paths are set here, so onCreate relies on a non-empty draftPath to avoid
         * finishing immediately.
         */
        fun newIntentFromDraft(context: Context, draftPath: String): Intent {
            return Intent(context, VideoEditActivity::class.java).also {
                it.putExtra(KEY_FROM_DRAFT, true)
                it.putExtra(KEY_DRAFT_PATH, draftPath)
            }
        }
    }
}
