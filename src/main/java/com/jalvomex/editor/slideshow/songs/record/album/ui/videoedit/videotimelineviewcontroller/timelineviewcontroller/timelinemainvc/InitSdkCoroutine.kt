/*
 * Sets up the video editing SDK for a fresh list of video paths as a suspend extension on
 * VideoEditViewModel. It hands the live window to playManager, registers fonts and the view model
 * as control and export delegate, and loads one clip per path. It then picks a canvas proportion
 * from the clips' aspect ratios and rebuilds the timeline when that canvas is not 1080x1920.
 * Results reach UI state on the main thread through applyInitSdkState, and any exception goes to
 * applyInitSdkError instead.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import android.graphics.Typeface
import android.util.SizeF

import com.jalvomex.editor.slideshow.songs.record.album.App
import com.obsavel.libvideoeditorunity.YZPlayManagerProportionType

import hl.productor.aveditor.AmLiveWindow

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import timber.log.Timber

/**
 * Everything before step 7 runs on the caller's dispatcher; only the final state update is moved
 * to Main.
 */
internal suspend fun VideoEditViewModel.initSdkCoroutine(
    videoPaths: List<String>,
    liveWindow: AmLiveWindow
) {
    try {
        // Step 1: 准备视图（把 LiveWindow 传给 SDK）
        Timber.tag("VideoEdit").d("initSdk: start | videoPaths=${videoPaths.size} | thread=${Thread.currentThread().name}")
        normalLiveWindow = liveWindow
        playManager.setPrepareView(liveWindow)
        Timber.tag("VideoEdit").d("initSdk: setPrepareView done")

        // Step 2: 注册字体及代理
        val assets = App.get().assets
        playManager.setFontTypeFaceMap(mutableMapOf<String, Typeface>().apply {
            put("0", Typeface.createFromAsset(assets, "fonts/Acme-Regular.ttf"))
            put("2", Typeface.createFromAsset(assets, "fonts/cyrillic_font_lobster.ttf"))
            put("3", Typeface.createFromAsset(assets, "fonts/didot.ttf"))
            put("4", Typeface.createFromAsset(assets, "fonts/TitanOne-Regular.ttf"))
            put("5", Typeface.createFromAsset(assets, "fonts/CinzelDecorative-Regular.ttf"))
            put("6", Typeface.createFromAsset(assets, "fonts/PoiretOne-Regular.ttf"))
            put("7", Typeface.createFromAsset(assets, "fonts/Playball-Regular.ttf"))
            put("8", Typeface.createFromAsset(assets, "fonts/ArchitectsDaughter-Regular.ttf"))
            put("9", Typeface.createFromAsset(assets, "fonts/AmaticSC-Bold.ttf"))
            put("10", Typeface.createFromAsset(assets, "fonts/PermanentMarker-Regular.ttf"))
        })
        // The timeline is first created at 1080x1920; step 4b replaces it only when the chosen
        // canvas differs.
        playManager.initTimeline(1080, 1920)
        playManager.apply {
            // The view model itself receives play control and export callbacks, so it has to
            // implement both delegate types.
            playControlDelegate = this@initSdkCoroutine
            playExportDelegate = this@initSdkCoroutine
        }
        Timber.tag("VideoEdit").d("initSdk: delegates registered | playControlDelegate=${playManager.playControlDelegate}")

        // Step 3: 构建 clips 并赋值
        val clips = videoPaths.map { path -> createClipForPath(path) }
        Timber.tag("VideoEdit").d("initSdk: clips prepared | count=${clips.size}")
        // With no paths, setVideoArray is skipped and whatever videoArray already holds is read
        // below.
        if (clips.isNotEmpty()) {
            playManager.setVideoArray(clips)
            Timber.tag("VideoEdit").d("initSdk: setVideoArray done | count=${clips.size}")
        }

        // Step 4: 计算画布尺寸
        val clipsCopy = playManager.videoArray?.toList() ?: emptyList()
        val totalDuration = playManager.timelineDuration

        // 各 clip 宽高比限制在 9:16 ~ 16:9；有横屏素材取最大比例，否则取最小比例
        var maxRatio = 0f
        // minRatio starts at 1, so it only drops for clips narrower than square; a lone 1080x1080
        // clip leaves both ratios at 1 and gives a 1:1 canvas.
        var minRatio = 1f
        clipsCopy.forEach { clip ->
            val w = clip.clipInfoWidth.toFloat()
            val h = clip.clipInfoHeight.toFloat()
            // Clips with zero or negative height are skipped, which keeps the division below from
            // dividing by zero.
            if (h <= 0f) return@forEach
            val rawRatio = w / h
            val clampedRatio = rawRatio.coerceIn(9f / 16f, 16f / 9f)
            if (clampedRatio > maxRatio) maxRatio = clampedRatio
            if (clampedRatio < minRatio) minRatio = clampedRatio
        }
        // With clips of 1920x1080 and 1080x1920, the clamped ratios are 1.78 and 0.5625; maxRatio
        // 1.78 is above 1, so landscape wins and the canvas is 1920x1080 Sixteen. With 720x1280
        // and 1080x1350, maxRatio is only 0.8, so minRatio 0.5625 is used and the canvas is
        // 1080x1920 Nine. When no clip is usable, maxRatio stays 0 and the code falls back to
        // 9:16.
        val smartRatio = when {
            maxRatio > 1f -> maxRatio
            maxRatio > 0f -> minRatio
            else          -> 9f / 16f
        }
        // The thresholds are checked from the top down, so each branch covers ratios from its
        // bound up to the one above; 1.5 fails 1.65 and lands on 1620x1080 ThreeTwo.
        val (canvasW, canvasH, proportionType) = when {
            smartRatio >= 1.9f  -> Triple(1920, 960,  YZPlayManagerProportionType.TwoOne)
            smartRatio >= 1.65f -> Triple(1920, 1080, YZPlayManagerProportionType.Sixteen)
            smartRatio >= 1.45f -> Triple(1620, 1080, YZPlayManagerProportionType.ThreeTwo)
            smartRatio >= 1.2f  -> Triple(1440, 1080, YZPlayManagerProportionType.Four)
            smartRatio >= 0.99f -> Triple(1080, 1080, YZPlayManagerProportionType.One)
            smartRatio >= 0.77f -> Triple(1080, 1350, YZPlayManagerProportionType.FourFive)
            smartRatio >= 0.69f -> Triple(1080, 1440, YZPlayManagerProportionType.Three)
            smartRatio >= 0.6f  -> Triple(1080, 1620, YZPlayManagerProportionType.TwoThree)
            else                -> Triple(1080, 1920, YZPlayManagerProportionType.Nine)
        }
        Timber.tag("VideoEdit").d("initSdk: smartRatio=$smartRatio → canvas ${canvasW}x${canvasH} proportionType=$proportionType")

        // Step 4b: 非 9:16 画布需重新 initTimeline（9:16 已在 Step 2 initTimeline 过）
        if (canvasW != 1080 || canvasH != 1920) {
            playManager.proportionType = proportionType
            playManager.initTimeline(canvasW, canvasH)
            Timber.tag("VideoEdit").d("initSdk: re-initTimeline done for non-9:16 canvas")
        }

        // Step 5: 设置画布尺寸并 changeWindowSize
        val canvasSize = SizeF(canvasW.toFloat(), canvasH.toFloat())
        // Both canvas fields start from the same size before the SDK window is resized to match.
        canvasSizeF = canvasSize
        originalCanvasSizeF = canvasSize
        playManager.changeWindowSize(canvasSize)

        // Step 6: 构建 music rows 和 sticker tracks
        val musicRows   = buildMusicRows()
        val stickerRows = buildStickerTracks()

        // Step 7: 切回主线程更新 UI 状态
        val savedDuration = totalDuration
        val savedW = canvasW
        val savedH = canvasH
        val savedClips = clipsCopy
        withContext(Dispatchers.Main) {
            applyInitSdkState(savedDuration, savedW, savedH, savedClips, musicRows, stickerRows)
        }

    } catch (e: Exception) {
        Timber.tag("VideoEdit").e(e, "initSdk: error")
        withContext(Dispatchers.Main) {
            applyInitSdkError(e)
        }
    }
}
