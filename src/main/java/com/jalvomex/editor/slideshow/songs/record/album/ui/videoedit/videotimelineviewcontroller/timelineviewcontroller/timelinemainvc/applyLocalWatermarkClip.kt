/*
 * Adds one custom-FX watermark clip built from a directory path and text, then pushes its
 * placement into the editor's UI state. The flow runs in this order: clear existing watermarks,
 * record the timeline duration, create the clip through the player manager, style it, recompute
 * its rect, wait, set its duration, seek, read the rect back, and update state on the main thread.
 * If clip creation returns null, it stops early and leaves the UI state untouched.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import android.graphics.Color
import android.util.Log
import com.obsavel.libvideoeditorunity.YZPlayerClipMediaType
import com.obsavel.libvideoeditorunity.YZPlayerClipSubTitleTextAliginType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext
import java.io.File

internal suspend fun applyLocalWatermarkClip(
    host: VideoEditViewModel,
    dir: File,
    text: String,
    gravity: Int,
    alpha: Float,
    selectedIndex: Int
) {
    host.removeAllWatermarkClips()

    // ===== DIAG LOG 1: after removing FX =====
    Log.d("WM", "after remove: fxSub=${host.playManager.fxSubTitleArray?.size} customWM=${host.playManager.customWarterMarkArray?.size} sticker=${host.playManager.stickerArray?.size}")
    // This is read before the clip is added, and this value, not durAfter, is the end time used in
    // the duration step further down.
    val durBefore = host.playManager.timelineDuration
    Log.d("WM", "dur captured BEFORE SDK call: dur=$durBefore")
    Log.d("WM", "addFxSubtitleWithfxPath: dir=${dir.absolutePath} text=$text")

    val clip = host.playManager.addFxSubtitleWithfxPath(
        dir.absolutePath,
        text,
        YZPlayerClipMediaType.CustomFXWaterMark
    )

    // ===== DIAG LOG 2: result after SDK =====
    val durAfter = host.playManager.timelineDuration
    Log.d("WM", "addFxSubtitleWithfxPath result: clip=$clip mediaType=${clip?.mediaType} timelineDuration(after)=${durAfter}")
    Log.d("WM", "arrays: fxSubTitle=${host.playManager.fxSubTitleArray?.size} customWM=${host.playManager.customWarterMarkArray?.size} sticker=${host.playManager.stickerArray?.size} fx=${host.playManager.fxArray?.size}")

    // Returning here skips every later step, so the panel keeps whatever watermark values it held
    // before.
    if (clip == null) {
        Log.e("WM", "addFxSubtitleWithfxPath returned null")
        return
    }

    // Only gravity, alpha and text come from the caller; font size 24, white colour and centre
    // alignment are fixed for every local watermark.
    clip.gravity = gravity
    clip.clipAlpha = alpha
    clip.clipText=text
    clip.textFontSize = 24f
    clip.textColor = Color.WHITE
    clip.textAliginType = YZPlayerClipSubTitleTextAliginType.Center

    Log.d("WM", "changeCustomWaterMarkRect: canvasSizeF=${host.canvasSizeF} gravity=$gravity subtitleData=${clip.subtitleData?.scale}/${clip.subtitleData?.width}/${clip.subtitleData?.height}")
    // This runs after gravity is set on the clip, so the rect is recomputed against the canvas
    // size with the new gravity.
    host.playManager.changeCustomWaterMarkRect(host.canvasSizeF)

    // ===== DIAG LOG 3: after changeRect =====
    Log.d("WM", "after changeRect: pos=${clip.clipPositionToZero} size=${clip.clipSizeToZero}")

    Log.d("WM", "before delay: trimOut=${clip.clipTrimout} trackOut=${clip.clipInTrackOut}")
    // This is a suspending delay of 300 ms, so the coroutine pauses without blocking its thread
    // before the duration step.
    delay(300)
    Log.d("WM", "after delay(300): trimOut=${clip.clipTrimout} trackOut=${clip.clipInTrackOut} timelineDuration=${host.playManager.timelineDuration}")

    // ===== Duration: stretch the watermark over the timeline captured before the SDK call =====
    if (host.playManager.customWarterMarkArray?.contains(clip) == true) {
        Log.d("WM", "clip in customWarterMarkArray → updateCustomWaterMarkDuration($durBefore)")
        // Clips listed as custom watermarks get their duration set through the manager; any other
        // clip has both end fields set directly, so a 12.5 s timeline gives trim-out 12.5 and
        // in-track-out 12.5.
        host.playManager.updateCustomWaterMarkDuration(durBefore)
    } else {
        clip.clipTrimout = durBefore
        clip.clipInTrackOut = durBefore
        Log.d("WM", "clip NOT in customWarterMarkArray → manual set: trackOut=${clip.clipInTrackOut} trimOut=${clip.clipTrimout}")
    }

    // ===== DIAG LOG 4: after duration =====
    Log.d("WM", "after duration: trackOut=${clip.clipInTrackOut} trimOut=${clip.clipTrimout} fxSub=${host.playManager.fxSubTitleArray?.size} customWM=${host.playManager.customWarterMarkArray?.size} sticker=${host.playManager.stickerArray?.size}")

    host.playManager.playerSeek(host._uiState.value.currentTimeSec)
    val finalRect = host.readWatermarkRect(clip)
    // Panel index is stored one higher than selectedIndex, so selection 0 is recorded as 1, and
    // the rect is used in the order centre x, centre y, width, height.
    withContext(Dispatchers.Main) {
        host._uiState.update {
            it.copy(
                panelWatermarkIndex = selectedIndex + 1,
                panelWatermarkText = text,
                isLocalWatermark = true,
                panelWatermarkCx = finalRect[0],
                panelWatermarkCy = finalRect[1],
                panelWatermarkW = finalRect[2],
                panelWatermarkH = finalRect[3]
            )
        }
    }
}
