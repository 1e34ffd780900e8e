/*
 * Drives the watermark tool panel by moving watermark settings between the player's clip arrays
 * and the panel fields of _uiState. syncWatermarkState reads the existing watermark into the panel
 * and keeps it in customWaterRecordClip. The apply functions build a template watermark from
 * bundled assets or an image sticker, and the setters push opacity, text, gravity and transform
 * edits to the clip. confirmWatermark then records an undo step against the kept clip, or
 * cancelWatermark puts it back; either clears it and closes the panel. Rectangles travel as four
 * floats: centre x, centre y, width, height.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import android.content.Context
import android.graphics.PointF
import android.util.Log
import android.util.SizeF
import com.obsavel.libvideoeditorunity.YZPlayerClip
import com.obsavel.libvideoeditorunity.YZPlayerClipMediaType
import com.obsavel.libvideoeditorunity.YZPlayerClipStickerType
import com.obsavel.libvideoeditorunity.undo.YZForwardAndUndoTools
import com.obsavel.libvideoeditorunity.undo.YZForwardAndUndoToolsType
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

// Watermark helpers

internal fun VideoEditViewModel.setWatermarkPosition(rect: FloatArray) {
    // Needs at least four entries in that order. It changes only the panel fields; the clip itself
    // is left as it is.
    viewModelScope.launch {
        _uiState.update {
            it.copy(
                panelWatermarkCx =  rect[0],
                panelWatermarkCy =  rect[1],
                panelWatermarkW =   rect[2],
                panelWatermarkH =   rect[3]
            )
        }
    }
}

/**
 * Stored position and size are used only when both exist, the position is finite and both sides
 * are positive; e.g. a clip at (0.3, 0.4) sized 0.2 × 0.1 returns exactly those four numbers.
 */
fun VideoEditViewModel.readWatermarkRect(clip: YZPlayerClip): FloatArray {
    return try {
        val pos = clip.clipPositionToZero
        val size = clip.clipSizeToZero
        if (pos != null && size != null && !pos.x.isInfinite() && !pos.x.isNaN()
            && !pos.y.isInfinite() && !pos.y.isNaN()
            && size.width > 0f && size.height > 0f
        ) {
            floatArrayOf(pos.x, pos.y, size.width, size.height)
        } else {
            // The fallback is a 0.15 square at y 0.925, at x 0.075 for gravity 7 (read as left
            // elsewhere in this file) and at x 0.925 for any other gravity. An exception instead
            // gives a 0.15 square at (0.85, 0.85).
            val cx = if (clip.gravity == 7) 0.075f else 0.925f
            floatArrayOf(cx, 0.925f, 0.15f, 0.15f)
        }
    } catch (e: Exception) {
        floatArrayOf(0.85f, 0.85f, 0.15f, 0.15f)
    }
}

fun VideoEditViewModel.syncWatermarkState() {
    Timber.tag("WM_DIAG").d("syncWatermarkState | fxSub(${playManager.fxSubTitleArray?.size})=${playManager.fxSubTitleArray?.map { it.mediaType }}")
    Timber.tag("WM_DIAG").d("syncWatermarkState | customWM(${playManager.customWarterMarkArray?.size})=${playManager.customWarterMarkArray?.map { it.mediaType }}")
    Timber.tag("WM_DIAG").d("syncWatermarkState | sticker(${playManager.stickerArray?.size})=${playManager.stickerArray?.map { it.mediaType }}")
    Timber.tag("WM_DIAG").d("syncWatermarkState | warterMark(${playManager.warterMarkArray?.size})=${playManager.warterMarkArray?.map { it.mediaType }}")
    Timber.tag("WM_DIAG").d("syncWatermarkState | fx(${playManager.fxArray?.size})=${playManager.fxArray?.map { it.mediaType }}")
    // Only the custom-watermark and sticker arrays are searched here. distinct drops a clip that
    // appears in both, and a failure while reading them counts as no clips.
    val allWmClips = try {
        listOfNotNull(
            playManager.customWarterMarkArray?.toList(),
            playManager.stickerArray?.toList(),
        ).flatten().distinct()
    } catch (e: Exception) {
        Timber.tag("WM").e("syncWatermarkState: array access exception: $e")
        emptyList()
    }
    Timber.tag("WM").d("syncWatermarkState: customWM=${playManager.customWarterMarkArray?.size} sticker=${playManager.stickerArray?.size} allWmClips=${allWmClips.size}, timelineDuration=${playManager.timelineDuration}")
    // An image watermark (CustomWaterMark) wins. Otherwise the first template watermark
    // (CustomFXWaterMark) in customWarterMarkArray is used.
    val clip = allWmClips.find { it.mediaType == YZPlayerClipMediaType.CustomWaterMark }
        ?: (try { playManager.customWarterMarkArray?.find { it.mediaType == YZPlayerClipMediaType.CustomFXWaterMark } } catch (e: Exception) { null })
    // Stored even when null, so cancel and confirm later know whether a watermark existed when the
    // panel opened.
    customWaterRecordClip = clip
    if (clip != null) {
        val isCustomFX = clip.mediaType == YZPlayerClipMediaType.CustomFXWaterMark
        // Template watermarks take their index from the folder name: ".../watermark_3/" is trimmed
        // to "watermark_3", parses to 3 and gives 4, the same templateIndex + 1 that
        // applyLocalWatermark stores. A name that does not parse gives 2, and image watermarks use
        // 1.
        val watermarkDirIndex = if (isCustomFX) {
            clip.clipFilePath?.trimEnd('/')?.substringAfterLast('/')?.removePrefix("watermark_")?.toIntOrNull()?.plus(1) ?: 2
        } else 1
        Timber.tag("WM").d("syncWatermarkState: clip mediaType=${clip.mediaType} isCustomFX=$isCustomFX wmIndex=$watermarkDirIndex text=${clip.clipText} gravity=${clip.gravity} alpha=${clip.clipAlpha}")
        val rect = readWatermarkRect(clip)
        _uiState.update {
            it.copy(
                panelWatermarkIndex = watermarkDirIndex,
                panelWatermarkOpacity = clip.clipAlpha,
                panelWatermarkText = clip.clipText?.takeIf { t -> t.isNotBlank() } ?: "Filmix",
                panelWatermarkIsLeft = clip.gravity == 7,
                panelWatermarkIsCustomFX = isCustomFX,
                panelWatermarkCx = rect[0],
                panelWatermarkCy = rect[1],
                panelWatermarkW = rect[2],
                panelWatermarkH = rect[3],
                panelWatermarkRotateDeg = clip.clipRotate,
            )
        }
    } else {
        // With no clip found, the panel fields keep whatever values they already had.
        Timber.tag("WM").d("syncWatermarkState: no existing watermark clip")
    }
}

/**
 * Removal errors are ignored, and the panel is reset to no template. customWaterRecordClip is
 * kept, so a later cancel can reinsert the original.
 */
fun VideoEditViewModel.clearWatermark() {
    try { removeAllWatermarkClips() } catch (_: Exception) {}
    _uiState.update { it.copy(panelWatermarkIndex = 0, panelWatermarkIsCustomFX = false) }
}

fun VideoEditViewModel.cancelWatermark() {
    // Read before the launch because the field is set to null right after it, so the coroutine
    // must not read the field itself.
    val originalClip = customWaterRecordClip
    viewModelScope.launch(sdkDispatcher) {
        try {
            val currentClip = findCurrentWatermarkClip()
            // Both clips present means the edited clip is swapped for the original; only the
            // original means it is reinserted; only a current clip means it was new and is
            // removed. With neither, only the seek runs.
            if (currentClip != null && originalClip != null) {
                playManager.replaceClip(currentClip, originalClip)
                Timber.tag("WM").d("cancelWatermark: replaceClip done (currentClip→originalClip)")
            } else if (originalClip != null) {
                // Clip was cleared in the panel; re-insert the original at index 0.
                playManager.insertClip(originalClip, 0)
                Timber.tag("WM").d("cancelWatermark: re-inserted originalClip (was cleared in panel)")
            } else if (currentClip != null) {
                removeAllWatermarkClips()
                Timber.tag("WM").d("cancelWatermark: removed newly-added watermark clip")
            }
            playManager.playerSeek(_uiState.value.currentTimeSec)
        } catch (e: Exception) {
            Timber.tag("WM").e(e, "cancelWatermark error")
        }
    }
    customWaterRecordClip = null
    dismissToolPanel()
}

/**
 * Panel values are read on the caller's thread before any work starts. On IO, the template's asset
 * folder is copied into the cache. On sdkDispatcher, old watermarks are removed, a template
 * watermark is added from that folder, and the settings are written to it.
 */
fun VideoEditViewModel.applyLocalWatermark(templateIndex: Int, context: Context) {
    val text = _uiState.value.panelWatermarkText.takeIf { it.isNotBlank() } ?: "Filmix"
    // Gravity 7 for left and 9 otherwise, the same pair syncWatermarkState reads back through
    // clip.gravity == 7.
    val gravity = if (_uiState.value.panelWatermarkIsLeft) 7 else 9
    val opacity = _uiState.value.panelWatermarkOpacity
    Log.d("WM", "applyLocalWatermark: templateIndex=$templateIndex text=$text gravity=$gravity alpha=$opacity")
    viewModelScope.launch(Dispatchers.IO) {
        try {
            val assetDirPath = "watermarks/watermark_$templateIndex"
            val targetDir = File(context.cacheDir, assetDirPath)
            targetDir.mkdirs()
            // A missing or empty asset folder yields no files, and the player is still handed the
            // empty cache folder.
            val assetFiles = context.assets.list(assetDirPath) ?: emptyArray()
            Log.d("WM", "assets copy: assetDir=$assetDirPath files=${assetFiles.toList()} targetDir=${targetDir.absolutePath}")
            assetFiles.forEach { fileName ->
                val target = File(targetDir, fileName)
                // Only missing files are copied, so repeat applications of the same template reuse
                // the cached copies.
                if (!target.exists()) {
                    context.assets.open("$assetDirPath/$fileName").use { input ->
                        FileOutputStream(target).use { output -> input.copyTo(output) }
                    }
                    Log.d("WM", "  copied: $fileName")
                } else {
                    Log.d("WM", "  exists: $fileName")
                }
            }
            Log.d("WM", "targetDir contents: ${targetDir.listFiles()?.map { it.name }}")
            withContext(sdkDispatcher) {
                removeAllWatermarkClips()
                Timber.tag("WM").d("removeOldWatermark: all old watermark clips removed")
                playManager.addCustomFxWaterMarkWithPath(targetDir.absolutePath)
                // If no watermark clip is found after adding, nothing more happens. If the found
                // clip is not a template watermark, it is removed, leaving no watermark.
                val newClip = findCurrentWatermarkClip() ?: return@withContext
                if (newClip.mediaType != YZPlayerClipMediaType.CustomFXWaterMark) {
                    playManager.removeClip(newClip)
                    return@withContext
                }
                newClip.clipText = text
                newClip.gravity = gravity
                newClip.clipAlpha = opacity
                playManager.addSort(newClip)
                playManager.changeCustomWaterMarkRect(canvasSizeF)
                playManager.playerSeek(_uiState.value.currentTimeSec)
                // The clip saved when syncing is kept, so a later cancel restores it, or removes this
                // new clip when none was saved.
                val rect = readWatermarkRect(newClip)
                _uiState.update {
                    it.copy(
                        panelWatermarkText = text,
                        panelWatermarkIsLeft = gravity == 7,
                        panelWatermarkOpacity = opacity,
                        panelWatermarkIndex = templateIndex + 1,
                        panelWatermarkIsCustomFX = true,
                        panelWatermarkCx = rect[0],
                        panelWatermarkCy = rect[1],
                        panelWatermarkW = rect[2],
                        panelWatermarkH = rect[3],
                        panelWatermarkRotateDeg = newClip.clipRotate,
                    )
                }
            }
        } catch (e: Exception) {
            Log.e("WM", "applyLocalWatermark error", e)
        }
    }
}

/**
 * Runs entirely on sdkDispatcher. It removes any old watermark, adds the image as a
 * CustomWaterMark sticker, centres and sizes it, and gives it the timeline's length.
 */
fun VideoEditViewModel.applyImageWatermark(imagePath: String, cacheDir: String) {
    Log.d("WM", "applyImageWatermark: imagePath=$imagePath exists=${File(imagePath).exists()}")
    viewModelScope.launch(sdkDispatcher) {
        try {
            // 先移除旧水印（文字 FX 或自定义图片水印）
            removeAllWatermarkClips()
            Timber.tag("WM").d("removeOldWatermark: all old watermark clips removed")
            // Capture the timeline duration before the sticker is added
            val dur = playManager.timelineDuration
            Timber.tag("WM").d("dur captured BEFORE addStickerWithPath: dur=$dur")
            Timber.tag("WM").d("addStickerWithPath: path=$imagePath type=CustomWaterMark")
            val stickerClip = playManager.addStickerWithPath(imagePath, YZPlayerClipMediaType.CustomWaterMark)
            Timber.tag("WM").d("addStickerWithPath result: clip=$stickerClip clip?.mediaType=${stickerClip?.mediaType}")
            if (stickerClip == null) { Timber.tag("WM").e("addStickerWithPath returned null"); return@launch }
            stickerClip.stickerType = YZPlayerClipStickerType.GIF
            stickerClip.clipRotate = 0f
            // Centered rect: width 100/667, height scaled by the image aspect ratio
            val imgW = stickerClip.clipInfoWidth
            val imgH = stickerClip.clipInfoHeight
            // A zero height gives a ratio of 1. E.g. a 1000 × 500 image has ratio 2, so the width
            // is 100/667 ≈ 0.150 and the height 50/667 ≈ 0.075.
            val imageWHScale = if (imgH > 0f) imgW / imgH else 1f
            val VIDEO_CANVAS_WIDTH = 667f
            val dispW = 100f / VIDEO_CANVAS_WIDTH
            val dispH = 100f / imageWHScale / VIDEO_CANVAS_WIDTH
            stickerClip.clipPositionToZero = PointF(0.5f, 0.5f)
            stickerClip.clipSizeToZero = SizeF(dispW, dispH)
            Timber.tag("WM").d("stickerConfStickerDisplayRect: imgW=$imgW imgH=$imgH imageWHScale=$imageWHScale pos=${stickerClip.clipPositionToZero} size=${stickerClip.clipSizeToZero}")
            // Both out points are set to the duration read before the sticker was added.
            stickerClip.clipTrimout = dur
            stickerClip.clipInTrackOut = dur
            Timber.tag("WM").d("after duration: clipInTrackOut=${stickerClip.clipInTrackOut}")
            playManager.playerSeek(_uiState.value.currentTimeSec)
            val rect = readWatermarkRect(stickerClip)
            // Only the panel update is switched to the main thread; the clip edits above stay on
            // sdkDispatcher.
            withContext(Dispatchers.Main) {
                _uiState.update {
                    it.copy(
                        panelWatermarkIsLeft = stickerClip.gravity == 7,
                        panelWatermarkCx = rect[0],
                        panelWatermarkCy = rect[1],
                        panelWatermarkW = rect[2],
                        panelWatermarkH = rect[3],
                        panelWatermarkRotateDeg = stickerClip.clipRotate,
                    )
                }
            }
        } catch (e: Exception) {
            Timber.tag("VideoEditViewModel").e(e, "applyImageWatermark error")
        }
    }
}

/**
 * Only the first clip in customWarterMarkArray is changed, on the caller's thread. Errors are
 * ignored, and the panel still takes the new value.
 */
fun VideoEditViewModel.setWatermarkOpacity(opacity: Float) {
    try {
        playManager.customWarterMarkArray?.firstOrNull()?.clipAlpha = opacity
    } catch (_: Exception) {}
    _uiState.update { it.copy(panelWatermarkOpacity = opacity) }
}

/**
 * The panel flag changes at once. The clip's gravity and rect are updated on sdkDispatcher, and
 * the re-read rect is posted back on the main thread. With no clip or on an error, only the flag
 * changes.
 */
fun VideoEditViewModel.setWatermarkPosition(isLeft: Boolean) {
    _uiState.update { it.copy(panelWatermarkIsLeft = isLeft) }
    viewModelScope.launch(sdkDispatcher) {
        try {
            val clip = playManager.customWarterMarkArray?.firstOrNull() ?: return@launch
            clip.gravity = if (isLeft) 7 else 9
            playManager.changeCustomWaterMarkRect(canvasSizeF)
            val rect = readWatermarkRect(clip)
            withContext(Dispatchers.Main) {
                _uiState.update {
                    it.copy(
                        panelWatermarkCx = rect[0], panelWatermarkCy = rect[1], panelWatermarkW = rect[2], panelWatermarkH = rect[3],
                    )
                }
            }
        } catch (_: Exception) {}
    }
}

/**
 * Writes the text to the first custom-watermark clip and, even if that fails, stores it in the
 * panel and closes the text input dialog.
 */
fun VideoEditViewModel.setWatermarkText(text: String) {
    try {
        playManager.customWarterMarkArray?.firstOrNull()?.clipText = text
    } catch (_: Exception) {}
    _uiState.update { it.copy(panelWatermarkText = text, showWatermarkTextInput = false) }
}

fun VideoEditViewModel.showWatermarkTextInputDialog() = _uiState.update { it.copy(showWatermarkTextInput = true) }

fun VideoEditViewModel.dismissWatermarkTextInputDialog() = _uiState.update { it.copy(showWatermarkTextInput = false) }

fun VideoEditViewModel.confirmWatermark() {
    // Captured before the launch for the same reason as in cancelWatermark. The undo record gets
    // the clip kept at sync time, which may be null, along with the player.
    val originalClip = customWaterRecordClip
    viewModelScope.launch(sdkDispatcher) {
        try {
            YZForwardAndUndoTools.recordeEveryThingChangedWithType(
                YZForwardAndUndoToolsType.CustomWatermarkConfirm,
                originalClip,
                playManager,
            )
        } catch (e: Exception) {
            Timber.tag("WM").e(e, "confirmWatermark: recordeEveryThingChangedWithType failed")
        }
    }
    customWaterRecordClip = null
    dismissToolPanel()
}

/**
 * The panel takes the new transform at once, without waiting for the clip write. The clip write
 * goes to the first custom-watermark clip on sdkDispatcher and is skipped when there is none.
 */
fun VideoEditViewModel.updateImageWatermarkTransform(
    cx: Float, cy: Float, w: Float, h: Float, rotateDeg: Float,
) {
    viewModelScope.launch(sdkDispatcher) {
        try {
            val clip = playManager.customWarterMarkArray?.firstOrNull() ?: return@launch
            clip.clipPositionToZero = PointF(cx, cy)
            clip.clipSizeToZero = SizeF(w, h)
            clip.clipRotate = rotateDeg
        } catch (e: Exception) {
            Timber.tag("WM").e(e, "updateImageWatermarkTransform error")
        }
    }
    _uiState.update {
        it.copy(
            panelWatermarkCx = cx,
            panelWatermarkCy = cy,
            panelWatermarkW = w,
            panelWatermarkH = h,
            panelWatermarkRotateDeg = rotateDeg,
        )
    }
}

// ── Shared helpers ────────────────────────────────────────────────────────────

fun VideoEditViewModel.removeAllWatermarkClips() {
    fun dumpArrays(label: String) {
        Timber.tag("WM_DIAG").d("$label | fxSub(${playManager.fxSubTitleArray?.size})=${playManager.fxSubTitleArray?.map { it.mediaType }}")
        Timber.tag("WM_DIAG").d("$label | customWM(${playManager.customWarterMarkArray?.size})=${playManager.customWarterMarkArray?.map { it.mediaType }}")
        Timber.tag("WM_DIAG").d("$label | sticker(${playManager.stickerArray?.size})=${playManager.stickerArray?.map { it.mediaType }}")
        Timber.tag("WM_DIAG").d("$label | warterMark(${playManager.warterMarkArray?.size})=${playManager.warterMarkArray?.map { it.mediaType }}")
        Timber.tag("WM_DIAG").d("$label | fx(${playManager.fxArray?.size})=${playManager.fxArray?.map { it.mediaType }}")
    }

    dumpArrays("BEFORE_REMOVE")
    // Five arrays are searched, more than sync or lookup use, so a watermark is removed whichever
    // array holds it. The lists are copies, so removing clips does not disturb this iteration.
    // distinct removes a clip found in two arrays only once.
    val allClips = listOfNotNull(
        playManager.fxSubTitleArray?.toList(),
        playManager.customWarterMarkArray?.toList(),
        playManager.stickerArray?.toList(),
        playManager.warterMarkArray?.toList(),
        playManager.fxArray?.toList(),
    ).flatten().distinct()
    // Remove every watermark clip, whichever array the player keeps it in
    allClips.filter {
        it.mediaType == YZPlayerClipMediaType.CustomFXWaterMark
        || it.mediaType == YZPlayerClipMediaType.CustomWaterMark
    }.forEach { clip ->
        Timber.tag("WM_DIAG").d("removing clip: mediaType=${clip.mediaType} path=${clip.clipFilePath}")
        // A failed removal is logged, and the loop goes on with the remaining clips.
        try { playManager.removeClip(clip) } catch (e: Exception) {
            Timber.tag("WM_DIAG").e("removeClip failed: $e")
        }
    }
    dumpArrays("AFTER_REMOVE")
}

fun VideoEditViewModel.findCurrentWatermarkClip(): YZPlayerClip? {
    return try {
        // Searches four arrays in this order and returns the first clip of either watermark type;
        // fxArray is not searched. Any exception returns null.
        val allClips = listOfNotNull(
            playManager.customWarterMarkArray?.toList(),
            playManager.stickerArray?.toList(),
            playManager.fxSubTitleArray?.toList(),
            playManager.warterMarkArray?.toList(),
        ).flatten().distinct()
        allClips.find { it.mediaType == YZPlayerClipMediaType.CustomFXWaterMark || it.mediaType == YZPlayerClipMediaType.CustomWaterMark }
    } catch (e: Exception) { null }
}
