/*
 * Hosts the MagicFX upload screen: it reads a MagicFxItemModel from the intent, initialises
 * MagicFxUploadViewModel and renders MagicFxUploadContent, or hands text-to-video models to
 * TextToVideoActivity. Every pick goes through checkDisclaimersAndPick, which may hold the pick
 * until the disclaimer dialog is agreed. The pick methods store the target slot, element index and
 * frame flag in pending fields before launching the album picker. The picker callback copies and
 * resets those fields, then passes the paths to pickMagicFxImages. Cropping works the same way
 * through the pendingCrop fields and the shared CropBitmapHolder, which is cleared after every
 * crop result.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.upload

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.ExifInterface
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.lifecycleScope
import coil3.SingletonImageLoader
import coil3.request.ImageRequest
import coil3.request.SuccessResult
import coil3.request.allowHardware
import coil3.toBitmap
import com.jalvomex.editor.slideshow.songs.record.album.analytic.analysis
import com.jalvomex.editor.slideshow.songs.record.album.ui.ailab.TextToVideoActivity
import com.jalvomex.editor.slideshow.songs.record.album.ui.common.AiDisclaimersCardController
import com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.component.UploadItemType
import com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.crop.CropBitmapHolder
import com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.crop.MagicFxCropActivity
import com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.export.MagicFxExportActivity
import com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.model.AiFunctionType
import com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.model.MagicFxItemModel
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.FilmixTheme
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.albumview.AlbumViewActivity
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.albumview.FrameType
import kotlinx.coroutines.launch
import timber.log.Timber
import java.io.File

/**
 * MagicFX 上传图片页入口 Activity。
 * 传入 [MagicFxItemModel] 和触发入口标识。
 */
class MagicFxUploadActivity : ComponentActivity() {

    /**
     * Intent keys shared by startActivity and onCreate. PREFS_COURSE names the preferences file
     * that records which tutorials have already been shown.
     */
    companion object {
        const val KEY_MODEL = "key_model"
        const val KEY_COME_IN_HOME = "key_come_in_home"
        private const val PREFS_COURSE = "magicfx_course_prefs"

        /**
         * The model is stored as a Parcelable extra. comeInHome defaults to false here and in
         * onCreate, so callers that omit it get the same value either way.
         */
        fun startActivity(context: Context, model: MagicFxItemModel, comeInHome: Boolean = false) {
            context.startActivity(Intent(context, MagicFxUploadActivity::class.java).apply {
                putExtra(KEY_MODEL, model)
                putExtra(KEY_COME_IN_HOME, comeInHome)
            })
        }
    }

    /**
     * Scoped to this activity through viewModels(), so the launchers, collectors and Compose
     * content all share one instance.
     */
    internal val viewModel: MagicFxUploadViewModel by viewModels()

    /** 当需要显示 AI 声明时，将待执行操作暂存于此 */
    internal var pendingPickAction: (() -> Unit)? = null
    /** AI 声明弹窗是否显示 */
    internal var showDisclaimersDialog by mutableStateOf(false)

    /** 检查 AI 声明后执行图片选择 */
    private fun checkDisclaimersAndPick(action: () -> Unit) {
        // Only one deferred action is kept, so a second request before the dialog closes replaces
        // the first. Agreeing runs the stored action, and dismissing drops it.
        if (AiDisclaimersCardController.needShowDisclaimersCard()) {
            pendingPickAction = action
            showDisclaimersDialog = true
        } else {
            action()
        }
    }

    /** 导出页返回结果码 2 时关闭本页 */
    internal val exportLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == MagicFxExportActivity.RESULT_GO_BACKGROUND) {
            // Any other result code leaves this page open.
            finish()
        }
    }

    /**
     * 相册选图返回后，按当前 pending 的槽位 / 下标 / Frame 模式应用选中的路径。
     */
    private val magicFxPickerLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode != Activity.RESULT_OK) return@registerForActivityResult
        // If the data or the "key_result_paths" list is missing, the result is ignored. The
        // pending fields then stay set, but each pick method sets all three before the next
        // launch.
        val data = result.data ?: return@registerForActivityResult
        val paths = data.getStringArrayListExtra("key_result_paths") ?: return@registerForActivityResult

        // The pending values are copied before they are reset because pickMagicFxImages runs later
        // in a coroutine, and a new pick started in the meantime would overwrite the fields.
        val isFrameMode = pendingPickIsFrame
        val elementIndex = pendingElementIndex
        val slotKey = pendingPickType

        pendingPickIsFrame = false
        pendingPickType = null
        pendingElementIndex = -1
        lifecycleScope.launch {
            pickMagicFxImages(isFrameMode, paths, slotKey, elementIndex)
        }
    }

    /** 当前 pending 的槽位类型 */
    private var pendingPickType: UploadItemType? = null

    /** 当前是否为 Frame 模式 */
    private var pendingPickIsFrame = false

    /** 当前 pending 的多素材下标 */
    private var pendingElementIndex = -1

    /** 当前裁剪槽位 */
    internal var pendingCropType: UploadItemType? = null

    /** 当前裁剪下标 (-1=Frame) */
    internal var pendingCropElementIndex = -1

    /**
     * 裁剪 Activity 返回后，取出裁剪图替换。
     */
    internal val cropLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode != Activity.RESULT_OK) {
            // A cancelled crop still clears the holder, so bitmaps from this attempt cannot turn
            // up in the next crop result.
            CropBitmapHolder.clear()
            return@registerForActivityResult
        }
        // The crop target is copied and reset before the bitmaps are read. Every branch below then
        // works on the copy, and the fields are clean for the next crop.
        val cropType = pendingCropType
        val cropIndex = pendingCropElementIndex
        pendingCropType = null
        pendingCropElementIndex = -1

        // 双图裁剪模式（TWO）：取出首尾两张裁剪图
        val firstBitmap = CropBitmapHolder.croppedFirstBitmap
        val lastBitmap = CropBitmapHolder.croppedLastBitmap
        // The two-image case is checked before the single-image case. When both frames are present
        // they always go to TWO_LEFT and TWO_RIGHT, whatever pendingCropType held.
        if (firstBitmap != null && lastBitmap != null) {
            analysis("首尾帧_点击裁切")
            CropBitmapHolder.clear()
            viewModel.onImagePicked(firstBitmap, UploadItemType.TWO_LEFT)
            viewModel.onImagePicked(lastBitmap, UploadItemType.TWO_RIGHT)
            return@registerForActivityResult
        }

        // 单图裁剪模式（SINGLE）：取出 croppedBitmap
        val bitmap = CropBitmapHolder.croppedBitmap
        if (bitmap == null) {
            CropBitmapHolder.clear()
            return@registerForActivityResult
        }
        CropBitmapHolder.clear()

        // An index of 0 or more targets a multi-element slot. Otherwise the saved slot type is
        // used. If the index is -1 and the type is null, the cropped bitmap is dropped.
        if (cropIndex >= 0) {
            viewModel.onElementImagePicked(bitmap, cropIndex)
        } else if (cropType != null) {
            viewModel.onImagePicked(bitmap, cropType)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.dark(Color.TRANSPARENT),
            navigationBarStyle = SystemBarStyle.dark(Color.BLACK)
        )

        // A missing model extra falls back to a default MagicFxItemModel rather than closing the
        // page.
        val model = intent.getParcelableExtra<MagicFxItemModel>(KEY_MODEL) ?: run {
            MagicFxItemModel()
        }
        val comeInHome = intent.getBooleanExtra(KEY_COME_IN_HOME, false)

        // Text-to-video is redirected to its dedicated page.
        if (AiFunctionType.fromString(model.function) == AiFunctionType.TEXT_TO_VIDEO) {
            TextToVideoActivity.startActivityWithMaterial(this, model.materialId)
            finish()
            return
        }

        // 每种 function 的课程只展示一次
        val prefs = getSharedPreferences(PREFS_COURSE, MODE_PRIVATE)
        // There is one key per AiFunctionType name, for example "already_show_course_" plus the
        // enum name. The flag is saved as soon as it is first read as false, so the tutorial shows
        // only on the first entry for that function, even if the page closes at once.
        val prefKey = "already_show_course_${AiFunctionType.fromString(model.function).name}"
        val alreadyShownSP = prefs.getBoolean(prefKey, false)
        val showCourseOnLoad = !alreadyShownSP
        if (!alreadyShownSP) prefs.edit().putBoolean(prefKey, true).apply()

        // init runs before the event collectors and setContent, so both see a state already built
        // from the model.
        viewModel.init(model, comeInHome, showCourseOnLoad)

        // Both collectors run in lifecycleScope, so they stop when the activity is destroyed.
        lifecycleScope.launch {
            viewModel.openPointsPurchaseEvent.collect(
                PointsPurchaseCollector(this@MagicFxUploadActivity)
            )
        }
        lifecycleScope.launch {
            viewModel.openSubscribeEvent.collect(
                SubscribeCollector(this@MagicFxUploadActivity)
            )
        }

        // showDisclaimersDialog is Compose state, so changing it from checkDisclaimersAndPick or
        // from these callbacks redraws the dialog.
        setContent {
            FilmixTheme {
                MagicFxUploadContent(
                    activity = this,
                    viewModel = viewModel,
                    showDisclaimersDialog = showDisclaimersDialog,
                    onDisclaimersDismiss = {
                        showDisclaimersDialog = false
                        pendingPickAction = null
                    },
                    onDisclaimersAgree = {
                        showDisclaimersDialog = false
                        pendingPickAction?.invoke()
                        pendingPickAction = null
                    }
                )
            }
        }
    }

    /**
     * 触发单张图片选择，结果填充到 [type] 对应的槽位。
     */
    fun pickImage(type: UploadItemType) {
        // The pending fields are set inside the deferred action, so they only change when the
        // picker is really launched, not when the disclaimer is dismissed.
        checkDisclaimersAndPick {
            pendingPickType = type
            pendingPickIsFrame = false
            pendingElementIndex = -1
            magicFxPickerLauncher.launch(
                AlbumViewActivity.newIntentForPhotoOnly(this, 1, true)
            )
        }
    }

    /**
     * Frame 双图选择。
     */
    fun pickFrameImages(defaultSlot: UploadItemType) {
        analysis("首尾帧_图片选择进入")
        checkDisclaimersAndPick {
            pendingPickType = defaultSlot
            pendingPickIsFrame = true
            pendingElementIndex = -1
            // TWO_LEFT opens the picker on the first frame. Any other slot opens it on the last
            // frame.
            val defaultFrameType = if (defaultSlot == UploadItemType.TWO_LEFT) FrameType.FIRST else FrameType.LAST
            // 传已加载的裁剪图给预览，保持一致
            val s = viewModel.uiState.value
            // Each frame passes its current bitmap as a cache file, or its sample URL when no
            // bitmap is loaded, so the picker previews what the page already shows.
            val firstPath = getFramePreloadUrl(s.frameFirstImage, s.frameFirstSampleUrl)
            val lastPath = getFramePreloadUrl(s.frameLastImage, s.frameLastSampleUrl)
            magicFxPickerLauncher.launch(
                AlbumViewActivity.newIntentForFrameSelection(this, defaultFrameType, firstPath, lastPath)
            )
        }
    }
    /**
     * 将 Bitmap 保存为文件供预览加载（已裁剪的图），
     * 失败时 fallback 到原 url。
     */
    private fun getFramePreloadUrl(bmp: Bitmap?, fallbackUrl: String): String {
        if (bmp != null) {
            // The timestamp gives each call its own file in cacheDir. The bitmap is written as
            // JPEG at quality 80. Any exception falls through to fallbackUrl.
            val file = File(cacheDir, "frame_preload_${System.currentTimeMillis()}.jpg")
            try {
                java.io.FileOutputStream(file).use { fos ->
                    bmp.compress(Bitmap.CompressFormat.JPEG, 80, fos)
                }
                return file.absolutePath
            } catch (_: Exception) { }
        }
        return fallbackUrl
    }


    /**
     * Element 图片选择。
     */
    fun pickElementImage(index: Int) {
        checkDisclaimersAndPick {
            pendingElementIndex = index
            pendingPickType = null
            pendingPickIsFrame = false
            magicFxPickerLauncher.launch(
                AlbumViewActivity.newIntentForPhotoOnly(this, 1, true)
            )
        }
    }

    /** Frame 裁剪 */
    fun cropFrameImage(type: UploadItemType) {
        val state = viewModel.uiState.value
        val bitmap = state.frameFirstOriginalImage ?: state.frameFirstImage
        val bitmap2 = state.frameLastOriginalImage ?: state.frameLastImage
        // The crop is skipped when either frame has neither a bitmap nor a sample URL. The
        // original bitmap is preferred over the cropped one, so a second crop starts again from
        // the full image.
        if (bitmap == null && state.frameFirstSampleUrl.isEmpty()) return
        if (bitmap2 == null && state.frameLastSampleUrl.isEmpty()) return
        pendingCropType = type
        // An index of -1 makes cropLauncher use pendingCropType instead of an element index.
        pendingCropElementIndex = -1
        lifecycleScope.launch {
            cropFrameImage(this@MagicFxUploadActivity, bitmap, bitmap2, type, state)
        }
    }

    /** Single 裁剪 */
    fun cropSingleImage(index: Int) {
        // When no original image exists at this index, nothing happens and the pending crop fields
        // stay unchanged.
        val bmp = viewModel.uiState.value.elementOriginalImages.getOrNull(index)
            ?: return
        pendingCropElementIndex = index
        pendingCropType = null
        // The source bitmap goes to the crop activity through the shared holder rather than the
        // intent.
        CropBitmapHolder.sourceBitmap = bmp
        cropLauncher.launch(MagicFxCropActivity.newIntentSingle(this))
    }

    /**
     * 从远程 URL 加载 Bitmap。
     */
    internal suspend fun loadBitmapFromUrl(url: String): Bitmap? {
        // allowHardware(false) produces a software bitmap, so its pixels can be compressed and
        // scaled later. A non-success result returns null, and exceptions are logged and also
        // return null.
        return try {
            val request = ImageRequest.Builder(this)
                .data(url)
                .allowHardware(false)
                .build()
            val result = SingletonImageLoader.get(this).execute(request)
            (result as? SuccessResult)?.image?.toBitmap()
        } catch (e: Exception) {
            Timber.tag("MFX-Crop").w(e, "loadBitmapFromUrl failed: %s", url)
            null
        }
    }

    /**
     * 仅读取文件绝对“视觉”宽高比。
     */
    internal fun getVisualAspectRatioFromPath(filePath: String): Float? {
        return try {
            // inJustDecodeBounds reads only the header, so no pixel memory is used. Non-positive
            // sizes mean the file could not be decoded, and the method returns null.
            val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeFile(filePath, options)
            if (options.outWidth <= 0 || options.outHeight <= 0) return null
            
            var outWidth = options.outWidth.toFloat()
            var outHeight = options.outHeight.toFloat()

            try {
                val exif = ExifInterface(filePath)
                val orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL
                )
                // These four EXIF orientations swap the axes. For example, a stored 4000x3000
                // image tagged ROTATE_90 gives 3000/4000 = 0.75 instead of 1.33. If the EXIF data
                // cannot be read, the stored ratio is used.
                if (orientation == ExifInterface.ORIENTATION_ROTATE_90 ||
                    orientation == ExifInterface.ORIENTATION_ROTATE_270 ||
                    orientation == ExifInterface.ORIENTATION_TRANSPOSE ||
                    orientation == ExifInterface.ORIENTATION_TRANSVERSE
                ) {
                    val temp = outWidth
                    outWidth = outHeight
                    outHeight = temp
                }
            } catch (e: Exception) {
                // 忽略 EXIF 解析失败
            }
            if (outHeight <= 0f) return null
            outWidth / outHeight
        } catch (e: Exception) { null }
    }

    /**
     * 获取 bitmap 的“视觉”宽高比（兼顾 EXIF 物理与视觉方向矫正）。
     */
    internal fun getVisualAspectRatio(bitmap: Bitmap, filePath: String?): Float {
        // Starts from the bitmap's pixel size and applies the same EXIF axis swap as
        // getVisualAspectRatioFromPath. With a null path, no swap is applied. A zero height
        // returns 1f rather than dividing by zero.
        var w = bitmap.width.toFloat()
        var h = bitmap.height.toFloat()
        if (filePath != null) {
            try {
                val exif = ExifInterface(filePath)
                val orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL
                )
                if (orientation == ExifInterface.ORIENTATION_ROTATE_90 ||
                    orientation == ExifInterface.ORIENTATION_ROTATE_270 ||
                    orientation == ExifInterface.ORIENTATION_TRANSPOSE ||
                    orientation == ExifInterface.ORIENTATION_TRANSVERSE
                ) {
                    val temp = w
                    w = h
                    h = temp
                }
            } catch (e: Exception) { /* ignore */ }
        }
        return if (h > 0f) w / h else 1f
    }
    /**
     * 验证选中的图可用。
     */
    internal fun isValidImage(bitmap: Bitmap): Boolean {
        // 长边超过 2048 时先缩放（宽高对齐到 8 的倍数），再以 JPEG 100 质量压缩，体积需小于 10MB
        val maxSide = 2048
        // Example: for 4000x3000, the ratio is 0.512. The width becomes (2048/8)*8 = 2048 and the
        // height becomes (1536/8)*8 = 1536. Both are floored to multiples of 8, with a minimum of
        // 8. Images with a long side of 2048 or less are compressed at their own size.
        val maxDim = maxOf(bitmap.width, bitmap.height)
        val scaled = if (maxDim > maxSide) {
            val ratio = maxSide.toFloat() / maxDim
            val w = ((bitmap.width * ratio / 8).toInt() * 8).coerceAtLeast(8)
            val h = ((bitmap.height * ratio / 8).toInt() * 8).coerceAtLeast(8)
            Bitmap.createScaledBitmap(bitmap, w, h, true)
        } else bitmap
        val out = java.io.ByteArrayOutputStream()
        scaled.compress(Bitmap.CompressFormat.JPEG, 100, out)
        // out.size() is in bytes, so dividing by 1024*1024 gives MB. Only this compressed size
        // decides the result.
        val sizeMB = out.size() / (1024.0 * 1024.0)
        return sizeMB < 10.0
    }
}
