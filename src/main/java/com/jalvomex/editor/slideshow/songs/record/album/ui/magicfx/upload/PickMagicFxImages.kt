/*
 * Handles images the user picked on the upload screen. In frame mode it needs a left and a right
 * path. Local files are decoded and measured on the IO dispatcher, while URL images are downloaded
 * at the same time. Local bitmaps are checked and sent to the view model as previews. Next, an
 * aspect ratio is worked out for each side, and the crop screen opens only when the two ratios
 * differ. Otherwise a single image is decoded, checked and sent to an element slot or a typed
 * slot. storedRatioFor supplies the ratios that UI state keeps for sample URLs.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.upload

import android.widget.Toast

import com.jalvomex.editor.slideshow.songs.record.album.R
import com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.component.UploadItemType
import com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.crop.CropBitmapHolder
import com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.crop.MagicFxCropActivity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

import kotlin.math.abs

import timber.log.Timber

private const val TAG_FRAME = "MFX-Frame"

/**
 * Xử lý ảnh sau khi user pick.
 */
internal suspend fun MagicFxUploadActivity.pickMagicFxImages(
    isFrame: Boolean,
    paths: ArrayList<String>,
    pickType: UploadItemType?,
    elementIdx: Int
) = coroutineScope<Unit> {
    if (isFrame) {
        val pickStartMs = System.currentTimeMillis()
        // Both sides are required, so fewer than two paths ends the pick with no feedback.
        val leftPath = paths.getOrNull(0) ?: return@coroutineScope
        val rightPath = paths.getOrNull(1) ?: return@coroutineScope

        // The URL test is a plain "http" prefix, so "https" paths count as URLs too.
        val leftIsUrl = leftPath.startsWith("http")
        val rightIsUrl = rightPath.startsWith("http")

        Timber.tag(TAG_FRAME).d("start: leftIsUrl=$leftIsUrl rightIsUrl=$rightIsUrl")

        // The UI state is read once here, so later changes to the sample URLs or ratios are not
        // seen by this pick.
        val state = viewModel.uiState.value
        val storedRatioLeft = storedRatioFor(state, leftPath)
        val storedRatioRight = storedRatioFor(state, rightPath)

        Timber.tag(TAG_FRAME).d("stored ratios: left=$storedRatioLeft right=$storedRatioRight")

        // ── async: ratio + bitmap local, skip nếu là URL ───────────
        val ratioLeftDef = if (!leftIsUrl) async(Dispatchers.IO) { leftAspectRatio(this@pickMagicFxImages, leftPath) } else null
        // URL sides get no deferred ratio or decode, so their values stay null and are filled
        // later from stored state or the download.
        val ratioRightDef = if (!rightIsUrl) async(Dispatchers.IO) { rightAspectRatio(this@pickMagicFxImages, rightPath) } else null
        val bmpLeftDef =
            if (!leftIsUrl) async(Dispatchers.IO) { decodeLeftBitmap(leftPath) } else null
        val bmpRightDef =
            if (!rightIsUrl) async(Dispatchers.IO) { decodeRightBitmap(rightPath) } else null

        // Download URL bitmap cho crop khi path là URL
        val needUrlCropBmpLeft = leftIsUrl && leftPath.isNotEmpty()
        val needUrlCropBmpRight = rightIsUrl && rightPath.isNotEmpty()
        // The download starts now so it overlaps local decoding and checking. It is cancelled
        // below when the check fails or no crop is needed.
        val urlCropBmpLeftDef = if (needUrlCropBmpLeft) async(Dispatchers.IO) {
            loadLeftBitmap(leftPath)
        } else null
        val urlCropBmpRightDef = if (needUrlCropBmpRight) async(Dispatchers.IO) {
            loadRightBitmap(rightPath)
        } else null

        val ratioLeftRaw = ratioLeftDef?.await()
        val ratioRightRaw = ratioRightDef?.await()
        Timber.tag(TAG_FRAME)
            .d("[${System.currentTimeMillis() - pickStartMs}ms] local ratio done: left=$ratioLeftRaw right=$ratioRightRaw")

        // ── Chờ bitmap, validate (chỉ khi là local) ────────────────────────────
        val bitmapLeft = bmpLeftDef?.await()
        val bitmapRight = bmpRightDef?.await()
        Timber.tag(TAG_FRAME)
            .d("[${System.currentTimeMillis() - pickStartMs}ms] local bitmaps: left=${bitmapLeft?.width}x${bitmapLeft?.height} right=${bitmapRight?.width}x${bitmapRight?.height}")

        // If both paths are URLs, or both local decodes return null, processing stops here.
        // coroutineScope still waits for any started downloads before it returns.
        if (bitmapLeft == null && bitmapRight == null) return@coroutineScope

        // Validate 2 ảnh song song
        val validLeftDef =
            if (bitmapLeft != null) async(Dispatchers.IO) { isLeftValid(bitmapLeft) } else null
        val validRightDef =
            if (bitmapRight != null) async(Dispatchers.IO) { isRightValid(bitmapRight) } else null
        // A side without a bitmap counts as valid. `&&` skips awaiting the right result when the
        // left one fails.
        val valid =
            (validLeftDef == null || validLeftDef.await()) &&
                    (validRightDef == null || validRightDef.await())
        if (!valid) {
            Timber.tag(TAG_FRAME)
                .w("[${System.currentTimeMillis() - pickStartMs}ms] image validation failed")
            // The downloads are cancelled so the scope does not wait for bitmaps that will never
            // be used.
            urlCropBmpLeftDef?.cancel(); urlCropBmpRightDef?.cancel()
            Toast.makeText(
                this@pickMagicFxImages,
                getString(R.string.hp487),
                Toast.LENGTH_LONG
            ).show()
            return@coroutineScope
        }
        Timber.tag(TAG_FRAME).d("[${System.currentTimeMillis() - pickStartMs}ms] validation passed")

        // Chỉ submit preview cho ảnh local (URL chưa có bitmap ở đây)
        bitmapLeft?.let { viewModel.onFrameOriginalImagePicked(it, UploadItemType.TWO_LEFT) }
        bitmapRight?.let { viewModel.onFrameOriginalImagePicked(it, UploadItemType.TWO_RIGHT) }

        // ── Resolve ratio: local → stored → URL (await download đang chạy) ────
        val finalRatioLeft =
            ratioLeftRaw ?: storedRatioLeft ?: urlCropBmpLeftDef?.await()
                ?.let { getVisualAspectRatio(it, null) }
        // Each side takes the local measurement first, then the stored sample ratio, and only then
        // awaits the download and measures it. For example, a URL equal to frameFirstSampleUrl
        // with a stored ratio of 0.75 resolves to 0.75 without waiting for the download.
        val finalRatioRight =
            ratioRightRaw ?: storedRatioRight ?: urlCropBmpRightDef?.await()
                ?.let { getVisualAspectRatio(it, null) }
        Timber.tag(TAG_FRAME)
            .d("[${System.currentTimeMillis() - pickStartMs}ms] final ratios: left=$finalRatioLeft right=$finalRatioRight")

        // A side with no ratio ends the pick without cropping. Any previews already submitted stay
        // in place.
        if (finalRatioLeft == null || finalRatioRight == null) {
            Timber.tag(TAG_FRAME).d("[${System.currentTimeMillis() - pickStartMs}ms] done")
            return@coroutineScope
        }

        // The tolerance is 0.01. For example, 0.75 and 0.755 differ by 0.005, so they count as
        // equal and cropping is skipped; 0.75 and 1.0 go on to crop.
        val isSameRatio = abs(finalRatioLeft - finalRatioRight) < 0.01f
        Timber.tag(TAG_FRAME)
            .d("isSameRatio=$isSameRatio → ${if (isSameRatio) "skip crop" else "launch crop"}")

        if (isSameRatio) {
            // Hủy download bitmap nếu không cần crop
            urlCropBmpLeftDef?.cancel(); urlCropBmpRightDef?.cancel()
            Timber.tag(TAG_FRAME).d("[${System.currentTimeMillis() - pickStartMs}ms] done")
            return@coroutineScope
        }

        // Lấy bitmap crop: dùng local đã decode, hoặc await download
        val cropBmpLeft = bitmapLeft ?: urlCropBmpLeftDef?.await()
        val cropBmpRight = bitmapRight ?: urlCropBmpRightDef?.await()
        Timber.tag(TAG_FRAME)
            .d("[${System.currentTimeMillis() - pickStartMs}ms] crop bitmaps ready")

        // The crop screen opens only when both bitmaps exist. A download that returned null means
        // nothing is launched.
        if (cropBmpLeft != null && cropBmpRight != null) {
            // The bitmaps reach the crop screen through CropBitmapHolder, so they must be set
            // before the launch below.
            CropBitmapHolder.sourceFirstBitmap = cropBmpLeft
            CropBitmapHolder.sourceLastBitmap = cropBmpRight
            // When pickType is null the type falls back to TWO_LEFT. A negative element index
            // matches the "no element" meaning that elementIdx has in the single-image path.
            pendingCropType = pickType ?: UploadItemType.TWO_LEFT
            pendingCropElementIndex = -1
            cropLauncher.launch(
                MagicFxCropActivity.newIntentFrame(
                    context = this@pickMagicFxImages,
                    isFirstFrame = (pickType ?: UploadItemType.TWO_LEFT) == UploadItemType.TWO_LEFT,
                    comeInAlbum = true
                )
            )
        }
        Timber.tag(TAG_FRAME).d("[${System.currentTimeMillis() - pickStartMs}ms] done")
    } else {
        // Không phải frame: 1 ảnh
        val path = paths.firstOrNull() ?: return@coroutineScope
        // A failed decode returns silently. The toast appears only when a bitmap that did decode
        // fails the check.
        val bitmap = withContext(Dispatchers.IO) { decodeFirstBitmap(path) } ?: return@coroutineScope
        val valid = withContext(Dispatchers.IO) { isBitmapValid(bitmap) }
        if (!valid) {
            Toast.makeText(
                this@pickMagicFxImages,
                getString(R.string.hp487),
                Toast.LENGTH_LONG
            ).show()
            return@coroutineScope
        }
        // A non-negative element index takes priority over pickType. With a negative index and a
        // null pickType, the bitmap is dropped.
        if (elementIdx >= 0) {
            viewModel.onElementOriginalImagePicked(bitmap, elementIdx)
        } else {
            if (pickType != null) viewModel.onImagePicked(bitmap, pickType)
        }
    }
}

/**
 * Only URL paths can have a stored ratio. The first sample URL is checked before the last one, and
 * a ratio that is not positive gives null so the caller falls back to measuring the download.
 */
private fun storedRatioFor(state: MagicFxUploadUiState, path: String): Float? = when {
    !path.startsWith("http") -> null
    path == state.frameFirstSampleUrl && state.frameFirstSampleRatio > 0f -> state.frameFirstSampleRatio
    path == state.frameLastSampleUrl && state.frameLastSampleRatio > 0f -> state.frameLastSampleRatio
    else -> null
}
