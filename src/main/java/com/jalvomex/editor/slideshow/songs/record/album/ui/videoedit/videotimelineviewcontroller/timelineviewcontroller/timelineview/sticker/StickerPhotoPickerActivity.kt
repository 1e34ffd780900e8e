/*
 * Lets the user pick a photo to use as a sticker and returns it to the caller as a file in the
 * app's cache. A GIF is copied straight into the cache, while any other image is first cropped
 * with UCrop. The result intent carries the absolute file path and a GIF flag. Read permission is
 * requested when the activity is created, and a dialog appears if it is refused. `launchUCrop`
 * stores the crop destination in `pendingCropDestFile`, and the crop callback reads it back to
 * build the result.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.sticker

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.core.content.ContextCompat
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.FilmixTheme
import com.yalantis.ucrop.UCrop
import timber.log.Timber
import java.io.File
import java.io.FileOutputStream

class StickerPhotoPickerActivity : ComponentActivity() {

    companion object {
        /**
         * The caller reads the file path under this key and the GIF flag under `KEY_IS_GIF`; a
         * copied GIF sets the flag to true and a cropped image sets it to false.
         */
        const val KEY_RESULT_PATH = "sticker_photo_result_path"
        const val KEY_IS_GIF = "sticker_photo_is_gif"

        fun createIntent(context: Context): Intent =
            Intent(context, StickerPhotoPickerActivity::class.java)
    }

    // 当前正在进行裁剪的目标文件（在 launchUCrop 时写入）
    private var pendingCropDestFile: File? = null

    /**
     * The launcher is registered in a property initializer, so registration happens during
     * construction, before the activity starts, as `registerForActivityResult` requires.
     */
    private val cropResultLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        when {
            result.resultCode == Activity.RESULT_OK -> {
                val path = pendingCropDestFile?.absolutePath.orEmpty()
                // If no destination is pending, the path is empty, so nothing is returned and the
                // activity stays open.
                if (path.isNotBlank()) {
                    val intent = Intent().apply {
                        putExtra(KEY_RESULT_PATH, path)
                        putExtra(KEY_IS_GIF, false)
                    }
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                    // Returning here skips the reset below, since the activity is finishing
                    // anyway.
                    return@registerForActivityResult
                }
            }
            result.resultCode == UCrop.RESULT_ERROR -> {
                Timber.e(result.data?.let { UCrop.getError(it) }, "UCrop 裁剪失败")
            }
            else -> { /* 用户取消 → 回到选图界面 */ }
        }
        // After a cancel or an error the user is back on the picker; clearing the field stops a
        // later result from reusing a stale destination.
        pendingCropDestFile = null
    }

    /**
     * This is Compose state, so setting it from the permission callback recomposes `setContent`
     * and shows the dialog.
     */
    private var showPermissionDeniedDialog by mutableStateOf(false)

    private val permissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { results ->
        if (results.values.none { it }) {
            showPermissionDeniedDialog = true
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.dark(Color.TRANSPARENT),
            navigationBarStyle = SystemBarStyle.dark(Color.BLACK)
        )
        // The check runs on every `onCreate`, including recreation, but it only launches the
        // request when a permission is still missing.
        checkAndRequestPermissions()
        setContent {
            FilmixTheme {
                StickerPhotoPickerScreen(
                    onPhotoSelected = { photo ->
                        handlePhotoSelected(photo)
                    },
                    onClose = { finish() }
                )
                if (showPermissionDeniedDialog) {
                    PermissionDeniedDialog(
                        onGoToSettings = {
                            showPermissionDeniedDialog = false
                            startActivity(Intent(
                                android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                android.net.Uri.fromParts("package", packageName, null)
                            ))
                            finish()
                        },
                        onDismiss = {
                            showPermissionDeniedDialog = false
                            finish()
                        }
                    )
                }
            }
        }
    }

    /* ---------- 权限检查 ---------- */

    private fun checkAndRequestPermissions() {
        // TIRAMISU is API 33, where `READ_MEDIA_IMAGES` covers reading images; older versions use
        // `READ_EXTERNAL_STORAGE`.
        val permissions = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            arrayOf(android.Manifest.permission.READ_MEDIA_IMAGES)
        } else {
            arrayOf(android.Manifest.permission.READ_EXTERNAL_STORAGE)
        }
        val needed = permissions.any {
            ContextCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED
        }
        if (needed) permissionLauncher.launch(permissions)
    }

    private fun handlePhotoSelected(photo: PhotoItem) {
        if (photo.isGif()) {
            // GIF 直接复制，不裁剪
            val path = copyUriToStickerCache(this, photo.uri, photo.isGif())
            // When the copy fails it returns null, no result is set, and the user stays on the
            // picker.
            if (path != null) {
                val intent = Intent().apply {
                    putExtra(KEY_RESULT_PATH, path)
                    putExtra(KEY_IS_GIF, true)
                }
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        } else {
            // 图片调用 UCrop 裁剪
            launchUCrop(photo.uri)
        }
    }

    private fun launchUCrop(sourceUri: Uri) {
        // The name is stamped with the current milliseconds, for example `crop_1700000000000.jpg`,
        // in the same `sticker_photos` folder that the GIF copies use.
        val destFile = File(cacheDir, "sticker_photos/crop_${System.currentTimeMillis()}.jpg")
        destFile.parentFile?.mkdirs()
        // This is stored before launching because the crop callback only receives a result code,
        // and it needs this field to know where UCrop wrote the image.
        pendingCropDestFile = destFile

        val destUri = Uri.fromFile(destFile)

        val options = UCrop.Options().apply {
            setFreeStyleCropEnabled(true)
            setShowCropGrid(false)
            setStatusBarLight(false)         // 状态栏白色图标
            setToolbarColor(Color.BLACK)        // 顶栏黑色背景
            setToolbarWidgetColor(Color.WHITE)  // 返回/勾号图标白色
            setActiveControlsWidgetColor(Color.WHITE) // 底部控件高亮色白色
        }

        // 构造并启动
        val cropIntent = UCrop.of(sourceUri, destUri)
            .withMaxResultSize(600, 600)
            .withOptions(options)
            .getIntent(this)

        cropResultLauncher.launch(cropIntent)
    }
}

/**
 * 将系统相册的 content:// URI 复制到应用私有缓存目录。
 * @param isGif true 保存为 .gif 扩展名，false 保存为 .jpg
 * @return 文件绝对路径，失败返回 null
 */
fun copyUriToStickerCache(context: Context, uri: Uri, isGif: Boolean = false): String? {
    // Any exception from creating the folder, opening the stream or copying is printed and turned
    // into a null return.
    return try {
        val cacheDir = File(context.cacheDir, "sticker_photos")
        cacheDir.mkdirs()
        val ext = if (isGif) "gif" else "jpg"
        val destFile = File(cacheDir, "${System.currentTimeMillis()}.$ext")
        // `use` closes both streams even when the copy throws.
        context.contentResolver.openInputStream(uri)?.use { input ->
            FileOutputStream(destFile).use { output ->
                input.copyTo(output)
            }
        }
        destFile.absolutePath
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
}

@Composable
fun PermissionDeniedDialog(
    onGoToSettings: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Tapping outside the dialog and pressing the dismiss button both call `onDismiss`, which in
    // this activity clears the flag and finishes.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { },
        text = { },
        confirmButton = {
            TextButton(onClick = onGoToSettings) {
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
            }
        }
    )
}
