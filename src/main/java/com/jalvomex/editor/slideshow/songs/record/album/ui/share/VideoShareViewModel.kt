/*
 * Drives a share screen for one finished video or image: it previews the video through the editor
 * player, then saves it to the gallery or hands it to Instagram, Facebook or the system chooser.
 * Every UI-visible fact lives in one immutable state object that each method replaces through
 * update. For users whose watermark is not removed, a video action first asks the player to export
 * a copy with a watermark sticker. The export callback then runs the action that was stored before
 * the export started. Call init before initSdk, because initSdk reads the media type and path that
 * init stores.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.share

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.PointF
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Size
import android.util.SizeF
import androidx.activity.ComponentActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.facebook.share.model.ShareHashtag
import com.facebook.share.model.ShareVideo
import com.facebook.share.model.ShareVideoContent
import com.facebook.share.widget.ShareDialog
import com.jalvomex.editor.slideshow.songs.record.album.App
import com.jalvomex.editor.slideshow.songs.record.album.R
import com.jalvomex.editor.slideshow.songs.record.album.analytic.analysis
import com.jalvomex.editor.slideshow.songs.record.album.ui.subscribe.AppPurchaseMode
import com.jalvomex.editor.slideshow.songs.record.album.ui.subscribe.SubscribeActivity
import com.obsavel.libvideoeditorunity.YZBitMode
import com.obsavel.libvideoeditorunity.YZPlayerClip
import com.obsavel.libvideoeditorunity.YZPlayerClipMediaType
import com.obsavel.libvideoeditorunity.YZPlayerManager
import com.obsavel.libvideoeditorunity.YZPlayerManagerExportControlDelegate
import com.obsavel.libvideoeditorunity.YZPlayerManagerPlayerControlDelegate
import com.obsavel.libvideoeditorunity.datamodel.YZExportData
import hl.productor.aveditor.AmLiveWindow
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import timber.log.Timber

/**
 * Acts as its own player and export delegate, so the same instance that starts a watermark export
 * also receives its finish or error callback and runs the deferred action.
 */
class VideoShareViewModel : ViewModel(), YZPlayerManagerExportControlDelegate, YZPlayerManagerPlayerControlDelegate {

    companion object {
        /**
         * Passed to requestPermissions in saveToGallery and matched in onPermissionResult; a
         * result with any other code only hides the permission guide.
         */
        const val REQUEST_CODE_WRITE_STORAGE = 1001
        private const val PKG_FACEBOOK = "com.facebook.katana"
        private const val PKG_INSTAGRAM = "com.instagram.android"
    }

    /**
     * Holds the only copy of screen state; methods read the value, then replace it through update,
     * so readers never see a half-changed state.
     */
    private val _uiState = MutableStateFlow(VideoShareUiState())
    val uiState: StateFlow<VideoShareUiState> = _uiState.asStateFlow()
    /**
     * Stays null until initSdk builds the preview, and initSdk uses a non-null value to skip a
     * second build; addWatermark returns early while it is null, so a watermark export needs a
     * built preview.
     */
    private var playManager: YZPlayerManager? = null
    private var liveWindow: AmLiveWindow? = null
    /**
     * Recorded by pauseForBackground so resumeFromBackground restarts playback only when it was
     * running before.
     */
    private var wasPlayingBeforeBackground = false
    /**
     * Action to run once the watermark export finishes; it is set in addWatermark and cleared by
     * both export callbacks.
     */
    private var pendingWatermarkAction: WatermarkExportAction? = null
    /**
     * Context kept for the deferred action; both export callbacks and onCleared set it back to
     * null so it is not held after use.
     */
    private var watermarkContext: Context? = null
    /**
     * Path of the latest watermark export; the callbacks leave it as it is, so onCleared can
     * delete that file.
     */
    private var watermarkExportPath: String = ""

    /**
     * Stores the inputs for the screen; a videoWHRate of 0 means unknown and lets initSdk fill it
     * from the clip size.
     */
    fun init(fileUrl: String, mediaType: ShareMediaType = ShareMediaType.VIDEO, videoWHRate: Float = 0f, comeInType: ShareComeInType = ShareComeInType.RESULT_PAGE) {
        // The watermark is shown, and re-export adds it, for non-VIP users only.
        val isVip = App.get().isVip()
        // A VIP user starts with the watermark hidden and isRemovedWatermarkSuccess set, so save
        // and share use the original file and skip the export.
        _uiState.update {
            it.copy(
                mediaType = mediaType,
                fileUrl = fileUrl,
                videoWHRate = videoWHRate,
                comeInType = comeInType,
                isVip = isVip,
                showWatermark = !isVip,
                isRemovedWatermarkSuccess = isVip
            )
        }
    }

    /**
     * Builds the preview player on the given window once, starting looped playback; image media or
     * an empty path leaves the player null.
     */
    fun initSdk(window: AmLiveWindow) {
        val state = _uiState.value
        if (state.mediaType != ShareMediaType.VIDEO || state.fileUrl.isEmpty()) return
        // Guards against building a second player when the view is recreated and initSdk is called
        // again.
        if (playManager != null) {
            Timber.d("initSdk: already initialized, skip")
            return
        }

        liveWindow = window

        val manager = YZPlayerManager()
        playManager = manager
        manager.apply {
            val clip = YZPlayerClip().apply {
                mediaType = YZPlayerClipMediaType.Video
                clipFilePath = state.fileUrl
            }
            // A clip that reports a width or height of 0 or less falls back to a 1080 by 1920
            // portrait size for the timeline.
            val videoW = clip.clipInfoWidth.toInt().takeIf { it > 0 } ?: 1080
            val videoH = clip.clipInfoHeight.toInt().takeIf { it > 0 } ?: 1920
            Timber.d("initSdk: video size=${videoW}x${videoH}, window size=${window.width}x${window.height}")

            setPrepareView(window)
            Timber.d("initSdk: setPrepareView done")

            initTimeline(videoW, videoH)
            Timber.d("initSdk: initTimeline done with ${videoW}x${videoH}")

            // Delegates are set before the clip is inserted and play starts, so playback and
            // export callbacks reach this object.
            playControlDelegate = this@VideoShareViewModel
            playExportDelegate = this@VideoShareViewModel

            insertClipAtLast(clip)
            Timber.d("initSdk: clip inserted, path=${state.fileUrl}")

            // Looped playback means yzplayerDidFinishPlay needs no restart logic.
            isAutoCircle = true
            playerManagerPlay()
            Timber.d("initSdk: play started")

            // Example: a 1080 by 1920 clip gives 1080 / 1920 = 0.5625.
            val actualVideoWHRate = if (videoH > 0) videoW.toFloat() / videoH else 0f
            Timber.d("initSdk: actualVideoWHRate=$actualVideoWHRate")

            // A positive rate passed to init wins over the measured one; the measured rate is used
            // only when init received 0.
            _uiState.update { it.copy(
                isPlaying = true,
                isPlayPrepared = true,
                videoWHRate = if (it.videoWHRate > 0f) it.videoWHRate else actualVideoWHRate
            ) }
        }
    }

    /**
     * Chooses pause or play from the isPlaying flag in state, not by asking the player, so every
     * path that pauses or plays must keep that flag in step.
     */
    fun togglePlay() {
        val manager = playManager ?: return
        if (_uiState.value.isPlaying) {
            manager.playerManagerPause()
            _uiState.update { it.copy(isPlaying = false) }
        } else {
            manager.playerManagerPlay()
            _uiState.update { it.copy(isPlaying = true) }
        }
    }

    /**
     * Pauses only if playing and remembers the prior state; it is meant to be paired with
     * resumeFromBackground.
     */
    fun pauseForBackground() {
        val state = _uiState.value
        wasPlayingBeforeBackground = state.isPlaying
        if (state.isPlaying) {
            playManager?.playerManagerPause()
            _uiState.update { it.copy(isPlaying = false) }
        }
    }

    /**
     * Restarts only when playback was running at the last pauseForBackground; a paused preview
     * stays paused.
     */
    fun resumeFromBackground() {
        if (wasPlayingBeforeBackground) {
            playManager?.playerManagerPlay()
            _uiState.update { it.copy(isPlaying = true) }
        }
    }

    /**
     * Logs an event whose name depends on the entry screen, then checks VIP status again at click
     * time. A VIP user gets the watermark cleared at once. A non-VIP user is sent to the subscribe
     * screen with state unchanged, so the watermark stays on until a later click finds the user is
     * VIP.
     */
    fun clickToRemoveWatermark(context: Context) {
        val comeInType = _uiState.value.comeInType
        val analyticsEvent = when (comeInType) {
            ShareComeInType.RESULT_PAGE -> "结果页_AI视频分享页_关闭水印"
            ShareComeInType.STUDIO -> "工作室页_AI视频分享页_关闭水印"
        }
        analysis(analyticsEvent)
        if (App.get().isVip()) {
            _uiState.update { it.copy(isVip = true, showWatermark = false, isRemovedWatermarkSuccess = true) }
        } else {
            SubscribeActivity.startActivity(context, AppPurchaseMode.FUNCTION)
        }
    }

    /**
     * The analytics event fires before the empty-path check, so a tap is logged even when nothing
     * can be saved.
     */
    fun saveToGallery(context: Context) {
        val comeInType = _uiState.value.comeInType
        val analyticsEvent = when (comeInType) {
            ShareComeInType.RESULT_PAGE -> "结果页_AI视频分享页_保存"
            ShareComeInType.STUDIO -> "工作室页_AI视频分享页_保存"
        }
        analysis(analyticsEvent)
        val state = _uiState.value
        if (state.fileUrl.isEmpty()) return

        // Only versions below Q need WRITE_EXTERNAL_STORAGE; from Q on, MediaStore inserts into
        // the app's own entries need no permission.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // Marks the save as pending so onPermissionResult can resume it after a grant.
                _uiState.update { it.copy(showPermissionGuide = true, pendingPermissionAction = PermissionAction.SAVE_TO_GALLERY) }
                // With a non-Activity context, no request can be made, so only the guide is shown
                // and the save waits.
                if (context is Activity) {
                    ActivityCompat.requestPermissions(context, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), REQUEST_CODE_WRITE_STORAGE)
                }
                return
            }
        }
        performSaveToGallery(context)
    }

    /**
     * Hides the guide for any request code, then, on a grant for the storage code, resumes a
     * pending save; a denial or an empty result array, as on a cancelled dialog, sets the error
     * message instead.
     */
    fun onPermissionResult(requestCode: Int, grantResults: IntArray, context: Context) {
        _uiState.update { it.copy(showPermissionGuide = false) }
        if (requestCode == REQUEST_CODE_WRITE_STORAGE) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                val action = _uiState.value.pendingPermissionAction
                if (action == PermissionAction.SAVE_TO_GALLERY) {
                    performSaveToGallery(context)
                }
            } else {
                _uiState.update { it.copy(error = context.getString(R.string.permission_to_media_library_was_disabled)) }
            }
        }
    }

    /**
     * Shared end of the save flow after permission; a non-VIP video goes through the watermark
     * export, and anything else is saved straight from fileUrl.
     */
    private fun performSaveToGallery(context: Context) {
        val state = _uiState.value
        if (state.fileUrl.isEmpty()) return
        // AI视频若未加水印，先导出加水印版本再保存
        if (state.mediaType == ShareMediaType.VIDEO && !state.isRemovedWatermarkSuccess) {
            addWatermark(context, WatermarkExportAction.SAVE_TO_GALLERY)
            return
        }
        doSaveToGallery(context, state.fileUrl)
    }

    /**
     * Copies filePath into MediaStore off the main thread; the media type comes from the state
     * captured before launch, and an exception counts as a failed save.
     */
    private fun doSaveToGallery(context: Context, filePath: String) {
        val state = _uiState.value
        viewModelScope.launch {
            // Clears pendingPermissionAction so a later permission result cannot start this save a
            // second time.
            _uiState.update { it.copy(isSaving = true, error = null, pendingPermissionAction = null) }
            val success = withContext(Dispatchers.IO) {
                try {
                    when (state.mediaType) {
                        ShareMediaType.VIDEO -> saveVideoViaMediaStore(context, filePath)
                        ShareMediaType.IMAGE -> saveImageViaMediaStore(context, filePath)
                    }
                } catch (e: Exception) {
                    Timber.e(e, "Save to gallery failed")
                    false
                }
            }
            // A successful save also sets isShared; on failure, error gets a fixed message and
            // saveSuccess stays false.
            _uiState.update { it.copy(isSaving = false, saveSuccess = success, error = if (!success) "Save failed" else null, isShared = success) }
        }
    }

    // ========== 水印导出机制 ==========

    private fun addWatermark(context: Context, action: WatermarkExportAction) {
        // Stores the action and context, pauses the preview, adds a bottom-centered watermark
        // sticker that spans the whole timeline, and starts an export to a new cache file. The
        // result arrives through yzplayerDidFinishExport or yzplayerExportError; nothing else is
        // returned.
        val state = _uiState.value
        val manager = playManager ?: return
        if (state.fileUrl.isEmpty()) return

        pendingWatermarkAction = action
        watermarkContext = context
        _uiState.update { it.copy(isWatermarking = true, isExporting = true, isPlaying = false) }

        // 暂停预览
        manager.playerManagerPause()

        // 从资源提取水印PNG到缓存（SDK addStickerWithPath 需要真实文件路径）
        val watermarkPath = getWatermarkImagePath(context, R.drawable.ic_watermark)

        // If the PNG cannot be extracted, the export still runs, just without a sticker.
        if (watermarkPath != null) {
            // 添加水印贴纸
            val watermark = manager.addStickerWithPath(watermarkPath, YZPlayerClipMediaType.WaterMark)
            // 设置水印时间范围
            watermark.clipInTrackOut = manager.timelineDuration
            // 设置水印位置底部居中（范围0-1）
            watermark.clipPositionToZero = PointF(0.5f, 0.92f)
            // 设置水印大小
            watermark.clipSizeToZero = SizeF(0.21333335f, 0.102400005f)
        }

        // 导出路径
        watermarkExportPath = File(context.cacheDir, "watermark_${System.currentTimeMillis()}.mp4").absolutePath

        // 按原视频宽高比导出，短边为1080
        val videoArray = manager.videoArray
        val firstClip = videoArray?.firstOrNull()
        val origW = firstClip?.clipInfoWidth?.toInt()?.takeIf { it > 0 } ?: 1080
        val origH = firstClip?.clipInfoHeight?.toInt()?.takeIf { it > 0 } ?: 1920
        // Scales the short side to 1080 and keeps the aspect ratio: a 1920 by 1080 clip gives 1920
        // by 1080, and a 720 by 1280 clip gives 1080 by (1280 / 720 × 1080) = 1920.
        val targetSize = if (origW >= origH) {
            Size((origW.toFloat() / origH * 1080).toInt(), 1080)
        } else {
            Size(1080, (origH.toFloat() / origW * 1080).toInt())
        }
        Timber.d("addWatermark: original=${origW}x${origH}, export=${targetSize.width}x${targetSize.height}")

        val exportSettings = YZExportData().apply {
            videoSize = SizeF(targetSize.width.toFloat(), targetSize.height.toFloat())
            bitMode = YZBitMode.High
            framerate = 30
            filePath = watermarkExportPath
        }
        // Export runs asynchronously; isExporting stays true until one of the two export callbacks
        // clears it.
        manager.startExportWithSettings(exportSettings)
    }

    /**
     * 从App资源提取水印PNG到缓存目录，返回文件路径。
     * YZPlayerManager.addStickerWithPath 需要真实文件路径字符串。
     */
    private fun getWatermarkImagePath(context: Context, resId: Int): String? {
        // Writes the decoded bitmap as lossless PNG into the cache once and reuses the file
        // afterwards; the file name does not depend on resId, so whichever resource is extracted
        // first is returned for every later call.
        return try {
            val cacheFile = File(context.cacheDir, "watermark_icon.png")
            if (!cacheFile.exists()) {
                val bitmap = BitmapFactory.decodeResource(context.resources, resId)
                FileOutputStream(cacheFile).use { fos ->
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)
                }
                // Frees the decoded pixels right after writing, since only the file path is
                // needed.
                bitmap.recycle()
            }
            cacheFile.absolutePath
        } catch (e: Exception) {
            Timber.e(e, "Failed to extract watermark image")
            null
        }
    }

    /**
     * Resets saveSuccess after the UI has reacted, so the success signal fires once.
     */
    fun consumeSaveSuccessEvent() {
        _uiState.update { it.copy(saveSuccess = false) }
    }

    // ========== 举报 ==========

    fun onReportClick() {
        // Logs an event for the entry screen, pauses the preview and then shows the report card;
        // dismissReportCard hides it without resuming playback.
        val comeInType = _uiState.value.comeInType
        val analyticsEvent = when (comeInType) {
            ShareComeInType.RESULT_PAGE -> "结果页_AI视频分享页举报"
            ShareComeInType.STUDIO -> "工作室页_AI视频分享页举报"
        }
        analysis(analyticsEvent)
        playManager?.playerManagerPause()
        _uiState.update { it.copy(isPlaying = false) }
        _uiState.update { it.copy(showReportCard = true) }
    }

    fun dismissReportCard() {
        _uiState.update { it.copy(showReportCard = false) }
    }

    // ========== YZPlayerManager Delegate Implementations ==========

    override fun yzplayerDidFinishExport() {
        // Work is posted to the main dispatcher. It reads the pending action and context into
        // locals and clears the fields before running the action, so another export started from
        // that action does not see stale values. Then it removes the sticker so the preview shows
        // no watermark and resumes playback.
        viewModelScope.launch(Dispatchers.Main) {
            _uiState.update { it.copy(isWatermarking = false, isExporting = false) }
            val action = pendingWatermarkAction
            val context = watermarkContext
            val exportedPath = watermarkExportPath
            pendingWatermarkAction = null
            watermarkContext = null
            // 移除临时水印贴纸
            playManager?.removeClipWithType(YZPlayerClipMediaType.WaterMark)
            // 恢复预览
            playManager?.playerManagerPlay()
            _uiState.update { it.copy(isPlaying = true) }

            // Runs the stored action on the exported file; with no context, an empty path or a
            // null action, only the preview is restored.
            if (context != null && exportedPath.isNotEmpty()) {
                when (action) {
                    WatermarkExportAction.SAVE_TO_GALLERY -> doSaveToGallery(context, exportedPath)
                    WatermarkExportAction.SHARE_TO_INSTAGRAM -> doShareToInstagram(context, exportedPath)
                    WatermarkExportAction.SHARE_TO_FACEBOOK -> doShareToFacebook(context, exportedPath)
                    null -> {}
                }
            }
        }
    }

    override fun yzplayerExportProgress(progress: Float) {
        Timber.d("Watermark export progress: $progress")
    }

    /**
     * Clears the pending action without running it, shows an error, and restores the preview the
     * same way as a successful finish.
     */
    override fun yzplayerExportError() {
        viewModelScope.launch(Dispatchers.Main) {
            Timber.e("Watermark export failed")
            _uiState.update { it.copy(isWatermarking = false, isExporting = false, error = "Export failed") }
            pendingWatermarkAction = null
            watermarkContext = null
            // 移除临时水印贴纸
            playManager?.removeClipWithType(YZPlayerClipMediaType.WaterMark)
            // 恢复预览
            playManager?.playerManagerPlay()
            _uiState.update { it.copy(isPlaying = true) }
        }
    }

    override fun yzplayerDidFinishPlay() {
        // Auto-circle enabled, restarts automatically
    }

    override fun yzplayerPlayProgress(progress: Float) {
        // Progress callback, optional for UI
    }

    // ========== 分享功能 ==========

    fun shareToInstagram(context: Context) {
        // Logs the tap, then routes a non-VIP video through the watermark export; otherwise it
        // shares fileUrl directly.
        val comeInType = _uiState.value.comeInType
        val analyticsEvent = when (comeInType) {
            ShareComeInType.RESULT_PAGE -> "结果页_AI视频分享页_ins"
            ShareComeInType.STUDIO -> "工作室页_AI视频分享页_ins"
        }
        analysis(analyticsEvent)
        val state = _uiState.value
        if (state.fileUrl.isEmpty()) return
        // AI视频若未加水印，先导出加水印版本再分享
        if (state.mediaType == ShareMediaType.VIDEO && !state.isRemovedWatermarkSuccess) {
            addWatermark(context, WatermarkExportAction.SHARE_TO_INSTAGRAM)
            return
        }
        doShareToInstagram(context, state.fileUrl)
    }

    /**
     * Sends the file to Instagram through an ACTION_SEND intent with read permission on a content
     * Uri. When Instagram cannot handle the intent, the same file goes to the system chooser. A
     * file with no Uri returns without marking the share.
     */
    private fun doShareToInstagram(context: Context, filePath: String) {
        val uri = fileToUri(context, filePath) ?: return
        val mimeType = getMimeType()
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = mimeType
            putExtra(Intent.EXTRA_STREAM, uri)
            setPackage(PKG_INSTAGRAM)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        if (intent.resolveActivity(context.packageManager) != null) {
            context.startActivity(intent)
        } else {
            shareMore(context, filePath)
        }
        // Marks the share as done once an intent has been started, whichever app was targeted.
        _uiState.update { it.copy(isShared = true) }
    }

    fun shareToFacebook(context: Context) {
        // Same flow as shareToInstagram: logs the tap, routes a non-VIP video through the
        // watermark export, and otherwise shares fileUrl.
        val comeInType = _uiState.value.comeInType
        val analyticsEvent = when (comeInType) {
            ShareComeInType.RESULT_PAGE -> "结果页_AI视频分享页_FB"
            ShareComeInType.STUDIO -> "工作室页_AI视频分享页_FB"
        }
        analysis(analyticsEvent)
        val state = _uiState.value
        if (state.fileUrl.isEmpty()) return
        // AI视频若未加水印，先导出加水印版本再分享
        if (state.mediaType == ShareMediaType.VIDEO && !state.isRemovedWatermarkSuccess) {
            addWatermark(context, WatermarkExportAction.SHARE_TO_FACEBOOK)
            return
        }
        doShareToFacebook(context, state.fileUrl)
    }

    /**
     * Without the Facebook app installed, it falls back to the chooser; otherwise videos go
     * through the Facebook SDK dialog and images through a direct intent. Either path marks the
     * share as done.
     */
    private fun doShareToFacebook(context: Context, filePath: String) {
        val state = _uiState.value
        // 检查Facebook是否安装
        if (!isFacebookInstalled(context)) {
            Timber.d("Facebook not installed, fallback to system share")
            shareMore(context, filePath)
            _uiState.update { it.copy(isShared = true) }
            return
        }
        // 视频使用Facebook SDK，图片使用Intent分享
        if (state.mediaType == ShareMediaType.VIDEO) {
            shareVideoToFacebookSdk(context, filePath)
        } else {
            shareToFacebookViaIntent(context, filePath)
        }
        _uiState.update { it.copy(isShared = true) }
    }

    /**
     * The SDK dialog needs a ComponentActivity. A missing activity, a null Uri, a dialog that
     * cannot show video, or any thrown exception each falls back to the direct intent.
     */
    private fun shareVideoToFacebookSdk(context: Context, filePath: String) {
        val activity = context as? ComponentActivity
        if (activity == null) {
            Timber.w("Context is not ComponentActivity, fallback to Intent share")
            shareToFacebookViaIntent(context, filePath)
            return
        }
        try {
            val videoUri = fileToUri(context, filePath)
            if (videoUri == null) {
                Timber.e("Failed to get video Uri")
                shareToFacebookViaIntent(context, filePath)
                return
            }

            // The video is passed as a local content Uri from fileToUri, with a fixed hashtag
            // attached.
            val shareVideo = ShareVideo.Builder()
                .setLocalUrl(videoUri)
                .build()
            val shareVideoContent = ShareVideoContent.Builder()
                .setVideo(shareVideo)
                .setShareHashtag(
                    ShareHashtag.Builder().setHashtag("#Filmix").build()
                )
                .build()

            val shareDialog = ShareDialog(activity)
            if (ShareDialog.canShow(ShareVideoContent::class.java)) {
                shareDialog.show(shareVideoContent)
                Timber.d("Facebook ShareDialog shown for video")
            } else {
                Timber.w("ShareDialog cannot show video, fallback to Intent")
                shareToFacebookViaIntent(context, filePath)
            }
        } catch (e: Exception) {
            Timber.e(e, "Facebook SDK share failed")
            shareToFacebookViaIntent(context, filePath)
        }
    }

    /**
     * Targets the Facebook package directly and falls back to the chooser when no activity in it
     * accepts the intent.
     */
    private fun shareToFacebookViaIntent(context: Context, filePath: String) {
        val uri = fileToUri(context, filePath) ?: return
        val mimeType = getMimeType()
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = mimeType
            putExtra(Intent.EXTRA_STREAM, uri)
            setPackage(PKG_FACEBOOK)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        if (intent.resolveActivity(context.packageManager) != null) {
            context.startActivity(intent)
        } else {
            shareMore(context, filePath)
        }
    }

    /**
     * Looks up the package by name; NameNotFoundException means the app is absent.
     */
    private fun isFacebookInstalled(context: Context): Boolean {
        return try {
            context.packageManager.getPackageInfo(PKG_FACEBOOK, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    /**
     * Opens the system chooser for the file; an empty path or a file without a Uri does nothing.
     */
    fun shareMore(context: Context, filePath: String = _uiState.value.fileUrl) {
        // The fallbacks of Instagram and Facebook pass the file they were given (the watermarked
        // export for non-VIP users); the More button shares the original.
        if (filePath.isEmpty()) return
        val uri = fileToUri(context, filePath) ?: return
        val mimeType = getMimeType()
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = mimeType
            putExtra(Intent.EXTRA_STREAM, uri)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        context.startActivity(Intent.createChooser(intent, null))
    }

    /**
     * Picks a wildcard type from the current media type, not from the file extension.
     */
    private fun getMimeType(): String {
        return when (_uiState.value.mediaType) {
            ShareMediaType.VIDEO -> "video/*"
            ShareMediaType.IMAGE -> "image/*"
        }
    }

    /**
     * Returns null for a missing file or when FileProvider throws, as it does for a file outside
     * its configured paths. The authority is the package name plus ".fileprovider", so a provider
     * with that authority must be declared.
     */
    private fun fileToUri(context: Context, filePath: String): Uri? {
        return try {
            val file = File(filePath)
            if (!file.exists()) return null
            FileProvider.getUriForFile(
                context,
                "${context.packageName}.fileprovider",
                file
            )
        } catch (e: Exception) {
            Timber.e(e, "fileToUri failed: $filePath")
            null
        }
    }

    // ========== 保存到相册 ==========

    private fun saveVideoViaMediaStore(context: Context, filePath: String): Boolean {
        // Copies the file into a new MediaStore video entry and returns false if the file is
        // missing, the insert gives no Uri, or the copy throws.
        val sourceFile = File(filePath)
        if (!sourceFile.exists()) return false

        val resolver = context.contentResolver
        val contentValues = ContentValues().apply {
            put(MediaStore.Video.Media.DISPLAY_NAME, sourceFile.name)
            put(MediaStore.Video.Media.MIME_TYPE, "video/mp4")
            // From Q on, the entry goes under Movies in an app subfolder and stays pending, hidden
            // from other apps, until the copy ends.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_MOVIES + "/Filmix")
                put(MediaStore.Video.Media.IS_PENDING, 1)
            }
        }

        // Q and later use the primary external volume Uri; older versions use the deprecated
        // EXTERNAL_CONTENT_URI.
        val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            resolver.insert(MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), contentValues)
        } else {
            @Suppress("DEPRECATION")
            resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues)
        } ?: return false

        return try {
            resolver.openOutputStream(uri)?.use { out ->
                sourceFile.inputStream().use { input ->
                    input.copyTo(out)
                }
            }
            // Clearing IS_PENDING publishes the finished entry; without this step on Q and later,
            // the entry would stay hidden.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                contentValues.clear()
                contentValues.put(MediaStore.Video.Media.IS_PENDING, 0)
                resolver.update(uri, contentValues, null, null)
            }
            true
        } catch (e: Exception) {
            // Deletes the half-written entry so a failed copy leaves no broken item in the
            // gallery.
            resolver.delete(uri, null, null)
            false
        }
    }

    /**
     * Same insert, copy and publish flow as saveVideoViaMediaStore, but into Pictures, with the
     * MIME type taken from the file extension.
     */
    private fun saveImageViaMediaStore(context: Context, filePath: String): Boolean {
        val sourceFile = File(filePath)
        if (!sourceFile.exists()) return false

        // The check ignores case: "a.PNG" gives image/png, while an unknown extension such as
        // ".heic" falls back to image/jpeg.
        val mimeType = when {
            filePath.lowercase().endsWith(".png") -> "image/png"
            filePath.lowercase().endsWith(".gif") -> "image/gif"
            filePath.lowercase().endsWith(".webp") -> "image/webp"
            else -> "image/jpeg"
        }

        val resolver = context.contentResolver
        val contentValues = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, sourceFile.name)
            put(MediaStore.Images.Media.MIME_TYPE, mimeType)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/Filmix")
                put(MediaStore.Images.Media.IS_PENDING, 1)
            }
        }

        val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            resolver.insert(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), contentValues)
        } else {
            @Suppress("DEPRECATION")
            resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
        } ?: return false

        return try {
            resolver.openOutputStream(uri)?.use { out ->
                sourceFile.inputStream().use { input ->
                    input.copyTo(out)
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                contentValues.clear()
                contentValues.put(MediaStore.Images.Media.IS_PENDING, 0)
                resolver.update(uri, contentValues, null, null)
            }
            true
        } catch (e: Exception) {
            resolver.delete(uri, null, null)
            false
        }
    }

    /**
     * Deletes the latest watermark export file, releases the player timeline, and drops the window
     * and context references when the view model is destroyed.
     */
    override fun onCleared() {
        super.onCleared()
        // 清理水印导出的临时视频文件
        if (watermarkExportPath.isNotEmpty()) {
            File(watermarkExportPath).takeIf { it.exists() }?.delete()
        }
        playManager?.releaseTimeline()
        playManager = null
        liveWindow = null
        watermarkContext = null
    }
}
