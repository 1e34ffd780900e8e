/*
 * Opens a cover-editing screen for a video and reports the chosen cover path back to the caller.
 * The caller goes through startForResult, which stores the player in a companion field and
 * launches an Intent carrying the playback time, aspect ratio, draft path and existing cover path.
 * onCreate reads these back, hands them to the view model and renders a Compose screen whose
 * callbacks set the activity result. Tapping the preview opens a single-photo picker, and the
 * picked image is decoded off the main thread and passed to the view model.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.editcover

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.FilmixTheme
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.albumview.AlbumViewActivity
import com.jalvomex.editor.slideshow.songs.record.album.util.BitmapUtils
import com.obsavel.libvideoeditorunity.YZPlayerManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * 封面编辑页
 *
 * 用法：Intent 无法传 Java 对象，所以此处使用 companion-object
 * 的 "静态引用" 暂存播放器；为空时直接关闭页面。
 *   startForResult(context, manager, videoAspectRatio, currentTimeSec, draftPath, existingCoverPath, launcher)
 *
 * 结果码：
 *   RESULT_OK    : [RESULT_KEY_COVER_PATH] 返回选中的 coverPath
 *   RESULT_CANCELED : 用户取消
 */
class VideoEditCoverActivity : ComponentActivity() {

    private val viewModel: VideoEditCoverViewModel by viewModels()

    // 选取新封面（复用 AlbumViewActivity 的仅图片模式），取返回的第一张图片
    private val photoPickerLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode != Activity.RESULT_OK) return@registerForActivityResult
            // Only the first returned path is used; a missing extra or an empty list ends the
            // callback without any change.
            val path = result.data?.getStringArrayListExtra("key_result_paths")
                ?.firstOrNull() ?: return@registerForActivityResult
            lifecycleScope.launch {
                // Decoding runs on the IO dispatcher, and lifecycleScope resumes on the main
                // thread, so the view model is always called from the main thread.
                val bitmap = withContext(Dispatchers.IO) {
                    BitmapUtils.decodeSampled(path, 1600)
                }
                if (bitmap != null) {
                    viewModel.onAlbumPhotoSelected(bitmap)
                } else {
                    // A failed decode is only logged, and the current cover stays as it was.
                    Timber.e("VideoEditCoverActivity: 封面图片解码失败 path=$path")
                }
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        // The player is read from the static field because it cannot travel in the Intent. If the
        // activity is started without startForResult, the field is null and the page closes at
        // once; no result is set, so the caller gets RESULT_CANCELED.
        val player = sharedPlayerManager
        if (player == null) {
            finish()
            return
        }
        // When the extras are missing, the time falls back to 0 and the aspect ratio to 9/16
        // (0.5625).
        val currentTimeSec = intent.getFloatExtra(KEY_CURRENT_TIME_SEC, 0f)
        val videoAspectRatio = intent.getFloatExtra(KEY_VIDEO_ASPECT_RATIO, 9f / 16f)
        // 草稿目录 + 已存在的封面路径透传到 VM
        val draftCoverPath = intent.getStringExtra(KEY_DRAFT_PATH).orEmpty()
        // orEmpty turns an absent extra into "", which matches the default that startForResult
        // sends when there is no existing cover.
        val existingCoverPath = intent.getStringExtra(KEY_EXISTING_COVER_PATH).orEmpty()
        Timber.d("VideoEditCoverActivity: onCreate draftPath=$draftCoverPath existingCoverPath=$existingCoverPath")

        // The view model receives the application context rather than the activity.
        viewModel.init(
            applicationContext,
            player,
            currentTimeSec,
            draftCoverPath,
            existingCoverPath,
        )

        setContent {
            FilmixTheme {
                // Closing sets RESULT_CANCELED. Saving returns RESULT_OK with the path under
                // RESULT_KEY_COVER_PATH, which callers must read with this same key.
                VideoEditCoverScreen(
                    viewModel        = viewModel,
                    aspectRatio      = videoAspectRatio,
                    onClose          = {
                        setResult(RESULT_CANCELED)
                        finish()
                    },
                    onCoverSaved     = { coverPath ->
                        val resIntent = Intent().apply {
                            putExtra(RESULT_KEY_COVER_PATH, coverPath)
                        }
                        setResult(RESULT_OK, resIntent)
                        finish()
                    },
                    onPreviewClick   = {
                        // 仅图片、单选
                        photoPickerLauncher.launch(
                            AlbumViewActivity.newIntentForPhotoOnly(
                                context = this@VideoEditCoverActivity,
                                maxCount = 1
                            )
                        )
                    }
                )
            }
        }
    }

    companion object {
        const val KEY_CURRENT_TIME_SEC       = "key_current_time_sec"
        const val KEY_VIDEO_ASPECT_RATIO     = "key_video_aspect_ratio"
        const val KEY_DRAFT_PATH             = "key_draft_path"
        const val KEY_EXISTING_COVER_PATH    = "key_existing_cover_path"
        const val RESULT_KEY_COVER_PATH      = "result_cover_path"

        /** 由 [startForResult] 在启动前赋值 */
        var sharedPlayerManager: YZPlayerManager? = null

        fun startForResult(
            context: Context,
            manager: YZPlayerManager,
            videoAspectRatio: Float,
            currentTimeSec: Float,
            draftPath: String,
            existingCoverPath: String = "",
            launcher: ActivityResultLauncher<Intent>
        ) {
            // The field must be assigned before launch so that onCreate finds the player.
            sharedPlayerManager = manager
            val intent = Intent(context, VideoEditCoverActivity::class.java).apply {
                putExtra(KEY_CURRENT_TIME_SEC,    currentTimeSec)
                putExtra(KEY_VIDEO_ASPECT_RATIO,  videoAspectRatio)
                putExtra(KEY_DRAFT_PATH,          draftPath)
                putExtra(KEY_EXISTING_COVER_PATH, existingCoverPath)
            }
            // The result is delivered to the caller's launcher, so that launcher must already be
            // registered on the caller's side.
            launcher.launch(intent)
        }
    }
}
