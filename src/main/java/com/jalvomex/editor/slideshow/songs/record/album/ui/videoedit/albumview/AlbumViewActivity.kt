/*
 * Hosts a Compose media picker whose behaviour depends on a mode name passed in the launching
 * intent. onCreate sets the content, then checkAndLoadMedia checks the read permissions for that
 * mode. It loads the view model either right away or from the permission callback. When the screen
 * hands back its selection, processAndReturn or processAndReturnVideoExtract copies the URIs into
 * the cache directory off the main thread through copyUrisToCache. It then returns the paths as
 * the activity result or opens the video editor, and finishes. Both return paths share one
 * selection guard, so a second selection cannot start while a copy is running. The companion
 * builders set the extras that each mode reads.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.albumview

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.FilmixTheme
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc.VideoEditActivity
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Entry point cho AlbumView screen.
 */
class AlbumViewActivity : ComponentActivity() {

    private val viewModel: AlbumViewViewModel by viewModels()

    // Chặn xử lý lựa chọn chồng chéo khi đang copy / trả kết quả.
    private val selectionGuard = AlbumSelectionGuard()

    /**
     * Lazy, so the intent is read on first use. A missing extra falls back to VIDEO_EDITOR. So
     * does a name that matches no enum constant, because valueOf throws and runCatching turns that
     * into null.
     */
    private val entryMode: AlbumViewMode by lazy {
        intent.getStringExtra(KEY_AlbumView_MODE)
            ?.let { runCatching { AlbumViewMode.valueOf(it) }.getOrNull() }
            ?: AlbumViewMode.VIDEO_EDITOR
    }

    private val isAiTools: Boolean by lazy {
        intent.getBooleanExtra(KEY_AI_TOOLS, false)
    }

    /**
     * Registered as a field initializer because the launcher must exist before the activity is
     * started. The frame type and max count are parsed here the same way as in checkAndLoadMedia.
     */
    private val requestPermissionsLauncher = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { results ->
        // Chỉ cần một quyền được cấp là đủ để load media.
        val anyGranted = results.values.any { it }
        // With video granted but images denied, media still loads.
        if (anyGranted) {
            val frameType = intent.getStringExtra(KEY_DEFAULT_FRAME_TYPE)
                ?.let { runCatching { FrameType.valueOf(it) }.getOrNull() }
                ?: FrameType.FIRST
            val maxCount = intent.getIntExtra(KEY_MAX_COUNT, MAX_COUNT_DEFAULT)
            loadViewModel(frameType, maxCount)
        } else {
            viewModel.onPermissionDenied()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val darkBg = Color(0xFF101010)
        window.statusBarColor = darkBg.toArgb()
        window.navigationBarColor = darkBg.toArgb()

        setContent {
            FilmixTheme {
                AlbumViewScreen(
                    viewModel          = viewModel,
                    onClose            = { finish() },
                    onProcessAndReturn = { uris -> processAndReturn(uris) },
                    isAiTools          = isAiTools,
                    onProcessAndReturnVideoExtract = { uri, trimInMs, trimOutMs ->
                        processAndReturnVideoExtract(uri, trimInMs, trimOutMs)
                    }
                )
            }
        }

        // Runs after setContent, so the screen is already showing while permissions are checked or
        // requested.
        checkAndLoadMedia()
    }

    private fun loadViewModel(defaultFrameType: FrameType, maxCount: Int) {
        // An absent preload extra becomes an empty string. The builders skip empty URLs, so both
        // sides treat "" as no preload.
        val firstUrl = intent.getStringExtra(KEY_PRELOAD_FIRST_URL) ?: ""
        val lastUrl  = intent.getStringExtra(KEY_PRELOAD_LAST_URL)  ?: ""
        viewModel.load(this, entryMode, defaultFrameType, maxCount, firstUrl, lastUrl)
    }

    private fun checkAndLoadMedia() {
        val frameType = intent.getStringExtra(KEY_DEFAULT_FRAME_TYPE)
            ?.let { runCatching { FrameType.valueOf(it) }.getOrNull() }
            ?: FrameType.FIRST
        val maxCount = intent.getIntExtra(KEY_MAX_COUNT, MAX_COUNT_DEFAULT)

        // From API 33 the permissions depend on the mode: image-only modes ask for images, and
        // video modes ask for both video and images. Older versions use the single storage
        // permission. The when covers all five modes, so adding a mode forces a choice here.
        val permissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            when (entryMode) {
                AlbumViewMode.PHOTO_ONLY,
                AlbumViewMode.FRAME_SELECTION -> arrayOf(Manifest.permission.READ_MEDIA_IMAGES)
                AlbumViewMode.VIDEO_EDITOR,
                AlbumViewMode.VIDEO_ONLY,
                AlbumViewMode.VIDEO_EXTRACT   -> arrayOf(
                    Manifest.permission.READ_MEDIA_VIDEO,
                    Manifest.permission.READ_MEDIA_IMAGES
                )
            }
        } else {
            arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
        }

        // Every permission must already be granted to skip the prompt. The callback, by contrast,
        // accepts any one being granted.
        val allGranted = permissions.all {
            ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED
        }

        if (allGranted) {
            loadViewModel(frameType, maxCount)
        } else {
            requestPermissionsLauncher.launch(permissions)
        }
    }

    private fun processAndReturn(uris: List<Uri>) {
        // A call made while the guard is already held is dropped.
        if (!selectionGuard.tryBegin()) return
        lifecycleScope.launch {
            try {
                when (entryMode) {

                    // The result is OK only when at least one copy succeeded. Failed copies are
                    // left out silently, so the list can be shorter than the selection.
                    AlbumViewMode.VIDEO_ONLY -> {
                        val resultPaths = copyUrisToCache(uris)
                        val result = Intent().apply {
                            putStringArrayListExtra(KEY_RESULT_PATHS, ArrayList(resultPaths))
                        }
                        setResult(if (resultPaths.isEmpty()) RESULT_CANCELED else RESULT_OK, result)
                        finish()
                    }

                    AlbumViewMode.VIDEO_EDITOR -> {
                        val resultPaths = copyUrisToCache(uris)
                        // With RETURN_MODE the paths go back to the caller. Without it, the editor
                        // is started with them. If no copy succeeded, the activity just finishes
                        // and no result is set.
                        if (intent.getBooleanExtra(RETURN_MODE, false)) {
                            val result = Intent().apply {
                                putStringArrayListExtra(KEY_RESULT_PATHS, ArrayList(resultPaths))
                            }
                            setResult(if (resultPaths.isEmpty()) RESULT_CANCELED else RESULT_OK, result)
                        } else {
                            if (resultPaths.isNotEmpty()) {
                                startActivity(VideoEditActivity.newIntent(this@AlbumViewActivity, resultPaths))
                            }
                        }
                        finish()
                    }
                    AlbumViewMode.VIDEO_EXTRACT -> {
                        val resultPaths = copyUrisToCache(uris)
                        val result = Intent().apply {
                            putStringArrayListExtra(KEY_RESULT_PATHS, ArrayList(resultPaths))
                        }
                        setResult(if (resultPaths.isEmpty()) RESULT_CANCELED else RESULT_OK, result)
                        finish()
                    }
                    AlbumViewMode.PHOTO_ONLY -> {
                        // Passes ".jpg" only as a fallback. An item whose MIME type starts with
                        // video/ is still copied with ".mp4".
                        val resultPaths = copyUrisToCache(uris, ".jpg")
                        val result = Intent().apply {
                            putStringArrayListExtra(KEY_RESULT_PATHS, ArrayList(resultPaths))
                        }
                        setResult(if (resultPaths.isEmpty()) RESULT_CANCELED else RESULT_OK, result)
                        finish()
                    }

                    AlbumViewMode.FRAME_SELECTION -> {
                        // URI scheme "content" được copy về cache để trả về đường dẫn file thuần.
                        val paths = ArrayList<String>()
                        // Non-content URIs, such as preloaded URLs, are passed through as strings
                        // without copying. A content URI whose copy fails adds nothing.
                        uris.forEach { uri ->
                            if (uri.scheme == "content") {
                                val copied = copyUrisToCache(listOf(uri), ".jpg")
                                if (copied.isNotEmpty()) paths.add(copied.first())
                            } else {
                                paths.add(uri.toString())
                            }
                        }
                        val result = Intent().apply {
                            putStringArrayListExtra(KEY_RESULT_PATHS, paths)
                        }
                        // At least two paths are needed. For example, two picks where one copy
                        // fails give one path and RESULT_CANCELED, but the extra is still
                        // attached.
                        setResult(if (paths.size < 2) RESULT_CANCELED else RESULT_OK, result)
                        finish()
                    }
                }
            } finally {
                // Once finish() has been called, the guard is deliberately left held, so taps
                // arriving before the activity is destroyed are ignored. If the activity is not
                // finishing, the guard is released so the user can choose again.
                if (!isFinishing) selectionGuard.end()
            }
        }
    }

    /**
     * Copy video đã chọn về cache và trả đường dẫn cùng thời điểm trim về Activity gọi.
     */
    private fun processAndReturnVideoExtract(uri: Uri, trimInMs: Long, trimOutMs: Long) {
        if (!selectionGuard.tryBegin()) return
        lifecycleScope.launch {
            try {
                val resultPaths = copyUrisToCache(listOf(uri))
                val result = Intent().apply {
                    putStringArrayListExtra(KEY_RESULT_PATHS, ArrayList(resultPaths))
                    // The trim points are passed through unchanged from the screen; this method
                    // neither checks nor clamps them.
                    putExtra(KEY_TRIM_IN_MS,  trimInMs)
                    putExtra(KEY_TRIM_OUT_MS, trimOutMs)
                }
                // RESULT_OK depends only on the single copy succeeding, not on the trim values.
                setResult(if (resultPaths.isNotEmpty()) RESULT_OK else RESULT_CANCELED, result)
                finish()
            } finally {
                if (!isFinishing) selectionGuard.end()
            }
        }
    }

    /**
     * Copy từng URI → cache dir, trả về list absolute path.
     *
     * @param defaultExt Extension dùng khi MIME type không nhận dạng được.
     */
    private suspend fun copyUrisToCache(uris: List<Uri>, defaultExt: String = ".mp4"): List<String> =
        withContext(Dispatchers.IO) {
            // Each URI is copied on its own inside runCatching. An unopenable stream (which
            // error() turns into an exception) or an I/O failure yields null and drops that item,
            // so indexes in the output no longer line up with the input.
            uris.mapIndexedNotNull { index, uri ->
                runCatching {
                    // An unknown MIME type becomes "", which matches neither prefix and so takes
                    // defaultExt.
                    val mime = contentResolver.getType(uri) ?: ""
                    val ext = when {
                        mime.startsWith("image/") -> ".jpg"
                        mime.startsWith("video/") -> ".mp4"
                        else                      -> defaultExt
                    }
                    Log.d("AlbumView", "copyUrisToCache[$index]: uri=$uri mime=$mime → ext=$ext")

                    // The index keeps names unique within one batch even when the millisecond
                    // timestamp is the same. For example, the third item with a video MIME type
                    // becomes AlbumView_<millis>_2.mp4. These files are not deleted here.
                    val tempFile = File(
                        cacheDir,
                        "AlbumView_${System.currentTimeMillis()}_$index$ext"
                    )
                    contentResolver.openInputStream(uri)?.use { input ->
                        FileOutputStream(tempFile).use { output ->
                            input.copyTo(output)
                        }
                    } ?: error("Cannot open input stream for $uri")
                    tempFile.absolutePath
                }.getOrNull()
            }
        }

    // ─── Companion  ───────────────────────────────────────────────────────────

    companion object {
        /**
         * Carries an AlbumViewMode name. It is read through valueOf, so it must match a constant
         * exactly.
         */
        const val KEY_AlbumView_MODE = "key_AlbumView_mode"
        const val KEY_MAX_COUNT           = "key_max_count"
        const val KEY_RESULT_PATHS        = "key_result_paths"

        const val KEY_DEFAULT_FRAME_TYPE  = "key_default_frame_type"

        // Key URL ảnh để pre-load trong FRAME_SELECTION
        const val KEY_PRELOAD_FIRST_URL = "key_preload_first_url"
        const val KEY_PRELOAD_LAST_URL  = "key_preload_last_url"

        // Key nhận diện AI tools mode
        const val KEY_AI_TOOLS = "key_ai_tools"

        // Key thời điểm trim (ms) trả về từ VIDEO_EXTRACT
        const val KEY_TRIM_IN_MS = "key_trim_in_ms"
        const val KEY_TRIM_OUT_MS = "key_trim_out_ms"

        /**
         * Read only in the VIDEO_EDITOR branch, where it chooses between returning paths and
         * opening the editor.
         */
        const val RETURN_MODE             = "key_return_mode"

        /**
         * Used both as the builders' default and as the fallback when the intent has no max count.
         */
        private const val MAX_COUNT_DEFAULT = 9

        fun newIntent(context: Context, maxCount: Int = MAX_COUNT_DEFAULT): Intent =
            Intent(context, AlbumViewActivity::class.java).apply {
                // Omits RETURN_MODE, so a successful selection opens the video editor instead of
                // returning a result.
                putExtra(KEY_AlbumView_MODE, AlbumViewMode.VIDEO_EDITOR.name)
                putExtra(KEY_MAX_COUNT, maxCount)
            }

        fun newIntentForAddClip(context: Context, maxCount: Int = MAX_COUNT_DEFAULT): Intent {
            return Intent(context, AlbumViewActivity::class.java).apply {
                putExtra(KEY_AlbumView_MODE, AlbumViewMode.VIDEO_EDITOR.name)
                putExtra(KEY_MAX_COUNT, maxCount)
                // Same mode as newIntent, but RETURN_MODE makes the picked clips come back to the
                // caller as paths.
                putExtra(RETURN_MODE, true)
            }
        }

        fun newIntentForPhotoOnly(
            context  : Context,
            maxCount : Int     = MAX_COUNT_DEFAULT,
            isAiTools: Boolean = false
        ): Intent =
            Intent(context, AlbumViewActivity::class.java).apply {
                putExtra(KEY_AlbumView_MODE, AlbumViewMode.PHOTO_ONLY.name)
                putExtra(KEY_MAX_COUNT, maxCount)
                putExtra(RETURN_MODE, true)
                putExtra(KEY_AI_TOOLS, isAiTools)
            }

        fun newIntentForVideoExtract(context: Context): Intent =
            Intent(context, AlbumViewActivity::class.java).apply {
                putExtra(KEY_AlbumView_MODE, AlbumViewMode.VIDEO_EXTRACT.name)
                // A limit of one, because the extract result carries a single path with its trim
                // points.
                putExtra(KEY_MAX_COUNT, 1)
            }

        /**
         * Mode FRAME_SELECTION: chọn ảnh, trả về đường dẫn qua KEY_RESULT_PATHS.
         *
         * @param defaultFrameType  Loại frame được chọn mặc định.
         * @param preloadFirstUrl   URL ảnh để pre-load vào ô A.
         * @param preloadLastUrl    URL ảnh để pre-load vào ô B.
         */
        fun newIntentForFrameSelection(
            context         : Context,
            defaultFrameType: FrameType = FrameType.FIRST,
            preloadFirstUrl : String    = "",
            preloadLastUrl  : String    = ""
        ): Intent =
            Intent(context, AlbumViewActivity::class.java).apply {
                // Sets no max count, so the reading side falls back to MAX_COUNT_DEFAULT. The
                // result is OK only with at least two paths.
                putExtra(KEY_AlbumView_MODE, AlbumViewMode.FRAME_SELECTION.name)
                putExtra(KEY_DEFAULT_FRAME_TYPE, defaultFrameType.name)
                putExtra(RETURN_MODE, true)
                if (preloadFirstUrl.isNotEmpty()) putExtra(KEY_PRELOAD_FIRST_URL, preloadFirstUrl)
                if (preloadLastUrl.isNotEmpty())  putExtra(KEY_PRELOAD_LAST_URL,  preloadLastUrl)
            }
    }
}
