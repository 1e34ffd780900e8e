/*
 * Reopens a saved draft file as the live editing session. It reads the draft's serialized
 * YZPlayerManager and snapshots the state that must be reapplied: clip backgrounds, overlay time
 * ranges, and the image and text watermarks. It then builds the active manager and picks a canvas
 * size. That size comes from the saved proportion type, or, for drafts without one, from the
 * videos' aspect ratios. Next it initialises the native timeline and reapplies the snapshots. It
 * derives track, transition and background data from the restored manager and hands them to
 * initSdkFromDraftRestore on the main thread. Any exception goes to initSdkFromDraftError instead.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import android.graphics.PointF
import android.media.MediaMetadataRetriever
import android.util.SizeF

import com.obsavel.libvideoeditorunity.YZPlayClipBKType
import com.obsavel.libvideoeditorunity.YZPlayManagerProportionType
import com.obsavel.libvideoeditorunity.YZPlayerClip
import com.obsavel.libvideoeditorunity.YZPlayerClipMediaType
import com.obsavel.libvideoeditorunity.YZPlayerClipStickerType
import com.obsavel.libvideoeditorunity.YZPlayerClipSubTitleTextAliginType
import com.obsavel.libvideoeditorunity.YZPlayerManager

import hl.productor.aveditor.AmLiveWindow

import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import timber.log.Timber

/**
 * Suspends until the whole restore finishes. It writes playManager, normalLiveWindow, canvasSizeF,
 * originalCanvasSizeF and currentDraftPath on the receiver, and reports the result through exactly
 * one of initSdkFromDraftRestore or initSdkFromDraftError.
 */
internal suspend fun VideoEditViewModel.initSdkFromDraft(draftPath: String, liveWindow: AmLiveWindow) {
    // File reads, deserialization, metadata probing and native timeline calls all run on the IO
    // dispatcher. Only the two final callbacks switch to Main.
    withContext(Dispatchers.IO) {
        // Image watermark state captured from the draft before the native timeline is rebuilt.
        data class ImageWmSnapshot(
            val path: String,
            val pos: PointF?,
            val size: SizeF?,
            val rotate: Float,
            val alpha: Float,
            val trackOut: Float,
        )

        // Fx (text) watermark state captured from the draft before the native timeline is rebuilt.
        data class FxWmSnapshot(
            val dirPath: String,
            val text: String,
            val gravity: Int,
            val alpha: Float,
            val trackOut: Float,
        )

        // Turns a clip list into (trackIn, trackOut) pairs in list order. A null list gives an
        // empty list, so a draft missing an overlay category still yields a complete
        // OverlayTimeSnapshotSet.
        fun List<YZPlayerClip>?.toTimeList(): List<Pair<Float, Float>> =
            this?.map { it.clipInTrackIn to it.clipInTrackOut } ?: emptyList()

        try {
            Timber.tag("VideoEdit").d("initSdkFromDraft: start | draftPath=$draftPath")
            // Closing the BufferedInputStream in the use block also closes this FileInputStream. A
            // missing file or a wrong object type (ClassCastException on the cast) ends up in the
            // outer catch.
            val fis = FileInputStream(File(draftPath))
            val draftManager =
                BufferedInputStream(fis, 8 * 1024).use { bis ->
                    ManagerInputStream(bis).use { it.readObject() as YZPlayerManager }
                }
            Timber.tag("VideoEdit").d(
                "initSdkFromDraft: deserialized draftManager | videoCount=${draftManager.videoArray?.size}",
            )

            // Backgrounds are read per video clip from the deserialized draft, in clip order.
            // restoreBgToNative later pairs them with the restored manager's videoArray after
            // initTimeline.
            val bgSnapshots =
                (draftManager.videoArray ?: emptyList()).map { clip ->
                    VideoEditViewModel.BgSnapshot(
                        clip.clipBKType,
                        clip.bkColor,
                        clip.bKBlurValue,
                        clip.bKClipBlurflag,
                        clip.bKImageFilePath,
                        clip.bKImageBlurValue,
                    )
                }
            Timber.tag("VideoEdit").d(
                "initSdkFromDraft: bgSnapshots saved | count=${bgSnapshots.size} types=${bgSnapshots.map { it.clipBKType }}",
            )

            // Argument order matters here. Each positional slot must match the
            // OverlayTimeSnapshotSet constructor, which restoreOverlayClipsToNative later reads by
            // category.
            val overlayTimeSnapshots =
                VideoEditViewModel.OverlayTimeSnapshotSet(
                    draftManager.stickerArray.toTimeList(),
                    draftManager.subTitleArray.toTimeList(),
                    draftManager.drawingStickerArray.toTimeList(),
                    draftManager.fxSubTitleArray.toTimeList(),
                    draftManager.dynSubTitleArray.toTimeList(),
                    draftManager.mosaicArray.toTimeList(),
                    draftManager.fxArray.toTimeList(),
                    draftManager.overlayVideoArray.toTimeList(),
                    draftManager.warterMarkArray.toTimeList(),
                    draftManager.customWarterMarkArray.toTimeList(),
                )
            Timber.tag("VideoEdit").d(
                "initSdkFromDraft: overlayTimeSnapshots saved | sticker=${overlayTimeSnapshots.stickers.size} " +
                    "subtitle=${overlayTimeSnapshots.subtitles.size} overlay=${overlayTimeSnapshots.overlays.size} " +
                    "mosaic=${overlayTimeSnapshots.mosaics.size}",
            )
            // Only CustomWaterMark clips with a non-blank file path are kept. Clips without a path
            // are dropped silently, and a null customWarterMarkArray gives an empty list, which
            // later skips the whole image-watermark block.
            val imageWmSnapshots =
                draftManager.customWarterMarkArray
                    ?.filter { it.mediaType == YZPlayerClipMediaType.CustomWaterMark }
                    ?.mapNotNull { clip ->
                        clip.clipFilePath?.takeIf { it.isNotBlank() }?.let { path ->
                            ImageWmSnapshot(
                                path,
                                clip.clipPositionToZero,
                                clip.clipSizeToZero,
                                clip.clipRotate,
                                clip.clipAlpha,
                                clip.clipInTrackOut,
                            )
                        }
                    }
                    ?: emptyList()
            Timber.tag("VideoEdit").d(
                "initSdkFromDraft: imageWmSnapshots saved | count=${imageWmSnapshots.size}",
            )

            // Same filter as above, but for CustomFXWaterMark clips, whose clipFilePath is a
            // directory. A blank or null clipText is replaced by a fixed default string, so the
            // re-added subtitle always has text.
            val fxWmSnapshots =
                draftManager.customWarterMarkArray
                    ?.filter { it.mediaType == YZPlayerClipMediaType.CustomFXWaterMark }
                    ?.mapNotNull { clip ->
                        clip.clipFilePath?.takeIf { it.isNotBlank() }?.let { path ->
                            FxWmSnapshot(
                                path,
                                clip.clipText?.takeIf { it.isNotBlank() } ?: "Filmix",
                                clip.gravity,
                                clip.clipAlpha,
                                clip.clipInTrackOut,
                            )
                        }
                    }
                    ?: emptyList()
            Timber.tag("VideoEdit").d(
                "initSdkFromDraft: fxWmSnapshots saved | count=${fxWmSnapshots.size}",
            )

            // The progress callback is ignored. When unarchiving yields null, the raw deserialized
            // draft manager is used as the session manager instead.
            val restoredManager =
                YZPlayerManager.unArchivePlayerManagerWith(draftManager) { _, _, _ -> }
            Timber.tag("VideoEdit").d(
                "initSdkFromDraft: unArchive done | videoCount=${restoredManager?.videoArray?.size}",
            )
            if (restoredManager != null) {
                playManager = restoredManager
            } else {
                Timber.w("initSdkFromDraft: unArchivePlayerManagerWith returned null, using draftManager")
                playManager = draftManager
            }

            // The live window is stored on the view model and attached to the manager before
            // initTimeline, so the timeline is created with a render target.
            normalLiveWindow = liveWindow
            playManager.prepareView = liveWindow

            var canvasW: Int
            var canvasH: Int
            // A saved proportion type maps straight to a fixed canvas. For example, FourFive gives
            // 1080x1350 and Nine gives 1080x1920. Any type not listed also falls back to
            // 1080x1920.
            val savedType = playManager.proportionType
            if (savedType != YZPlayManagerProportionType.None) {
                val (w, h) =
                    when (savedType) {
                        YZPlayManagerProportionType.Sixteen -> 1920 to 1080
                        YZPlayManagerProportionType.One -> 1080 to 1080
                        YZPlayManagerProportionType.FourFive -> 1080 to 1350
                        YZPlayManagerProportionType.Nine -> 1080 to 1920
                        YZPlayManagerProportionType.Four -> 1440 to 1080
                        YZPlayManagerProportionType.Three -> 1080 to 1440
                        YZPlayManagerProportionType.TwoOne -> 1920 to 960
                        YZPlayManagerProportionType.OneTwo -> 960 to 1920
                        YZPlayManagerProportionType.ThreeTwo -> 1620 to 1080
                        YZPlayManagerProportionType.TwoThree -> 1080 to 1620
                        YZPlayManagerProportionType.TwentyOneNine -> 1890 to 810
                        else -> 1080 to 1920
                    }
                canvasW = w;
                canvasH = h
            } else {
                // Old drafts carry no proportion type: derive one from the source videos' aspect ratios.
                var maxRatio = 0f;
                var minRatio = 1f
                // Ratios come from the real video files, probed with MediaMetadataRetriever. Clips
                // whose path is null, whose file no longer exists, or whose height reads as 0 or
                // unreadable contribute nothing.
                val draftVideos = draftManager.videoArray
                if (draftVideos != null) {
                    for (clip in draftVideos) {
                        val clipFilePath = clip.clipFilePath
                        if (clipFilePath == null ||
                            !File(clipFilePath).exists()
                        ) {
                            continue
                        }
                        val retriever = MediaMetadataRetriever()
                        try {
                            retriever.setDataSource(clipFilePath)
                            val w =
                                retriever.extractMetadata(
                                    MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH,
                                )?.toFloatOrNull() ?: 0f
                            val hgt =
                                retriever.extractMetadata(
                                    MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT,
                                )?.toFloatOrNull() ?: 0f
                            if (hgt <= 0f) continue
                            var r = w / hgt
                            // Each ratio is clamped to the range 0.5625 to 1.7778 before it
                            // updates maxRatio and minRatio. For example, a 2560x1080 clip (about
                            // 2.37) counts as 1.7778.
                            if (r > 1.7777778f) r = 1.7777778f
                            if (r < 0.5625f) r = 0.5625f
                            if (r > maxRatio) maxRatio = r
                            if (r < minRatio) minRatio = r
                        } catch (e: Exception) {
                        } finally {
                            // Release runs in finally, wrapped in runCatching, so each retriever
                            // is freed even when setDataSource or metadata extraction throws. Such
                            // a clip is simply skipped.
                            runCatching { retriever.release() }
                        }
                    }
                }
                // If any clip is wider than square, the widest ratio wins. Otherwise the narrowest
                // ratio wins, and with no usable clip it is 0.5625. For example, clips at 1.7778
                // and 0.5625 give 1.7778, while clips at 1.0 and 0.75 give 0.75.
                val smartRatio =
                    when {
                        maxRatio > 1.0f -> maxRatio
                        maxRatio > 0f -> minRatio
                        else -> 0.5625f
                    }
                // The ratio is bucketed by descending thresholds. For example, 1.7778 hits the
                // 1.65 bucket, giving 1920x1080 and Sixteen. 0.75 hits the 0.69 bucket, giving
                // 1080x1440 and Three. 0.5625 falls through to 1080x1920 and Nine.
                val (w, h, reconstructedType) =
                    when {
                        smartRatio >= 1.90f -> Triple(1920, 960, YZPlayManagerProportionType.TwoOne)
                        smartRatio >= 1.65f -> Triple(1920, 1080, YZPlayManagerProportionType.Sixteen)
                        smartRatio >= 1.45f -> Triple(1620, 1080, YZPlayManagerProportionType.ThreeTwo)
                        smartRatio >= 1.20f -> Triple(1440, 1080, YZPlayManagerProportionType.Four)
                        smartRatio >= 0.99f -> Triple(1080, 1080, YZPlayManagerProportionType.One)
                        smartRatio >= 0.77f -> Triple(1080, 1350, YZPlayManagerProportionType.FourFive)
                        smartRatio >= 0.69f -> Triple(1080, 1440, YZPlayManagerProportionType.Three)
                        smartRatio >= 0.60f -> Triple(1080, 1620, YZPlayManagerProportionType.TwoThree)
                        else -> Triple(1080, 1920, YZPlayManagerProportionType.Nine)
                    }
                canvasW = w;
                canvasH = h
                Timber.tag("VideoEdit").d(
                    "initSdkFromDraft: old draft proportionType=None, VideoModeSmart: " +
                        "smartRatio=$smartRatio → canvas ${canvasW}x$canvasH proportionType=$reconstructedType",
                )
                // Writing the derived type back means the manager carries a real proportion type
                // from now on, so a later save of this session takes the direct mapping branch.
                playManager.proportionType = reconstructedType
            }

            // initTimeline must run before the snapshot restores and clip additions below, because
            // they act on the native timeline it creates.
            playManager.initTimeline(canvasW, canvasH)
            canvasSizeF = SizeF(canvasW.toFloat(), canvasH.toFloat())

            // originalCanvasSizeF is computed for every draft, whatever proportion type is saved.
            // It uses the clip sizes stored in the manager (clipInfoWidth/Height) rather than
            // probing files, with the same clamping, selection and buckets as the file-based path
            // above.
            var origMaxRatio = 0f;
            var origMinRatio = 1f
            playManager.videoArray?.forEach { clip ->
                val origW = clip.clipInfoWidth;
                val origH = clip.clipInfoHeight
                if (origH > 0f) {
                    var r = origW / origH
                    if (r > 1.7777778f) r = 1.7777778f
                    if (r < 0.5625f) r = 0.5625f
                    if (r > origMaxRatio) origMaxRatio = r
                    if (r < origMinRatio) origMinRatio = r
                }
            }
            // For example, stored clips at 1920x1080 and 1080x1080 give ratios 1.7778 and 1.0. The
            // max exceeds 1, so smartOrig is 1.7778 and the size is 1920x1080. With no clip of
            // positive height, smartOrig is 0.5625 and the size is 1080x1920.
            val smartOrig = if (origMaxRatio > 1.0f) origMaxRatio else if (origMaxRatio > 0f) origMinRatio else 0.5625f
            originalCanvasSizeF =
                when {
                    smartOrig >= 1.90f -> SizeF(1920f, 960f)
                    smartOrig >= 1.65f -> SizeF(1920f, 1080f)
                    smartOrig >= 1.45f -> SizeF(1620f, 1080f)
                    smartOrig >= 1.20f -> SizeF(1440f, 1080f)
                    smartOrig >= 0.99f -> SizeF(1080f, 1080f)
                    smartOrig >= 0.77f -> SizeF(1080f, 1350f)
                    smartOrig >= 0.69f -> SizeF(1080f, 1440f)
                    smartOrig >= 0.60f -> SizeF(1080f, 1620f)
                    else -> SizeF(1080f, 1920f)
                }

            // Sets the manager's window size to the same canvas that was passed to initTimeline.
            playManager.changeWindowSize(SizeF(canvasW.toFloat(), canvasH.toFloat()))
            Timber.tag("VideoEdit").d(
                "initSdkFromDraft: initTimeline done | ${canvasW}x$canvasH",
            )

            // Backgrounds are pushed to native only after the timeline exists. The snapshot list
            // came from the draft, while the clip list comes from the active manager.
            restoreBgToNative(playManager.videoArray ?: emptyList(), bgSnapshots)

            Timber.tag("WM_DIAG").d(
                "BEFORE_RESTORE | customWM(${playManager.customWarterMarkArray?.size})=${playManager.customWarterMarkArray?.map { "type=${it.mediaType} stickerClip=${it.stickerClip != null} path=${it.clipFilePath}" }}",
            )
            // The WM_DIAG logs before and after this call record the custom watermark list, so
            // changes it makes to watermark clips show up in the log.
            restoreOverlayClipsToNative(overlayTimeSnapshots)
            Timber.tag("VideoEdit").d(
                "initSdkFromDraft: restoreOverlayClipsToNative done | overlayCount=${playManager.overlayVideoArray?.size}",
            )
            Timber.tag("WM_DIAG").d(
                "AFTER_RESTORE | customWM(${playManager.customWarterMarkArray?.size})=${playManager.customWarterMarkArray?.map { "type=${it.mediaType} stickerClip=${it.stickerClip != null} path=${it.clipFilePath}" }}",
            )

            // Stale image watermarks are removed only when the draft actually had some to re-add.
            // distinct() ensures a clip found in both lists is removed once, and a removal that
            // throws is ignored so the rest still get removed.
            if (imageWmSnapshots.isNotEmpty()) {
                listOfNotNull(
                    playManager.customWarterMarkArray?.toList(),
                    playManager.stickerArray?.toList(),
                )
                    .flatten()
                    .distinct()
                    .filter { it.mediaType == YZPlayerClipMediaType.CustomWaterMark }
                    .forEach {
                        try {
                            playManager.removeClip(it)
                        } catch (e: Exception) {
                        }
                    }
                Timber.tag("VideoEdit").d(
                    "initSdkFromDraft: cleared stale CustomWaterMark clips",
                )
            }
            // Each snapshot is re-added as a new sticker. Snapshots whose file no longer exists
            // are skipped with a warning instead of failing the restore.
            for (snap in imageWmSnapshots) {
                if (!File(snap.path).exists()) {
                    Timber.tag("VideoEdit").w(
                        "initSdkFromDraft: image watermark file missing, skip: ${snap.path}",
                    )
                    continue
                }
                // Position and size are copied only when the snapshot holds non-null values.
                // Otherwise the defaults from addStickerWithPath stay. Rotation, alpha and the
                // track-out time are always copied.
                val newWm = playManager.addStickerWithPath(snap.path, YZPlayerClipMediaType.CustomWaterMark)
                if (newWm != null) {
                    newWm.stickerType = YZPlayerClipStickerType.GIF
                    newWm.clipRotate = snap.rotate
                    snap.pos?.let { newWm.clipPositionToZero = it }
                    snap.size?.let { newWm.clipSizeToZero = it }
                    newWm.clipAlpha = snap.alpha
                    newWm.clipInTrackOut = snap.trackOut
                    Timber.tag("VideoEdit").d(
                        "initSdkFromDraft: re-added image watermark path=${snap.path} pos=${snap.pos} size=${snap.size} alpha=${snap.alpha} trackOut=${snap.trackOut}",
                    )
                } else {
                    Timber.tag("VideoEdit").e(
                        "initSdkFromDraft: addStickerWithPath returned null for ${snap.path}",
                    )
                }
            }

            // Same cleanup for text watermarks, but searched across five clip lists, so a
            // CustomFXWaterMark clip is found whichever list it sits in.
            if (fxWmSnapshots.isNotEmpty()) {
                listOfNotNull(
                    playManager.fxSubTitleArray?.toList(),
                    playManager.customWarterMarkArray?.toList(),
                    playManager.stickerArray?.toList(),
                    playManager.warterMarkArray?.toList(),
                    playManager.fxArray?.toList(),
                )
                    .flatten()
                    .distinct()
                    .filter { it.mediaType == YZPlayerClipMediaType.CustomFXWaterMark }
                    .forEach {
                        try {
                            playManager.removeClip(it)
                        } catch (e: Exception) {
                        }
                    }
                Timber.tag("VideoEdit").d(
                    "initSdkFromDraft: cleared stale CustomFXWaterMark clips",
                )
            }
            // Each fx snapshot needs its directory to still exist. A missing directory logs a
            // warning and skips only that watermark.
            for (snap in fxWmSnapshots) {
                if (!File(snap.dirPath).exists()) {
                    Timber.tag("VideoEdit").w(
                        "initSdkFromDraft: fx watermark dir missing, skip: ${snap.dirPath}",
                    )
                    continue
                }
                // The timeline duration is read before this watermark is added. It is the fallback
                // end time and the duration passed to updateCustomWaterMarkDuration.
                val totalDur = playManager.timelineDuration
                Timber.tag("WM_DIAG").d(
                    "4.6.2 BEFORE_ADD | customWM(${playManager.customWarterMarkArray?.size})=${playManager.customWarterMarkArray?.map { "type=${it.mediaType} stickerClip=${it.stickerClip != null}" }}",
                )
                val newWm =
                    playManager.addFxSubtitleWithfxPath(
                        snap.dirPath,
                        snap.text,
                        YZPlayerClipMediaType.CustomFXWaterMark,
                    )
                Timber.tag("WM_DIAG").d(
                    "4.6.2 AFTER_ADD | customWM(${playManager.customWarterMarkArray?.size})=${playManager.customWarterMarkArray?.map { "type=${it.mediaType} stickerClip=${it.stickerClip != null}" }} newWm=$newWm newWm.stickerClip=${newWm?.stickerClip != null}",
                )
                if (newWm != null) {
                    // Saved gravity, alpha and text are reapplied. Font size, color and center
                    // alignment are always set to fixed values, not read from the draft.
                    newWm.gravity = snap.gravity
                    newWm.clipAlpha = snap.alpha
                    newWm.clipText = snap.text
                    newWm.textFontSize = 24f
                    newWm.textColor = android.graphics.Color.WHITE
                    newWm.textAliginType = YZPlayerClipSubTitleTextAliginType.Center
                    // Uses canvasSizeF, set above from the chosen canvas, to size the custom
                    // watermark area.
                    playManager.changeCustomWaterMarkRect(canvasSizeF)
                    // A saved end time of 0 or less means none was recorded, so the watermark runs
                    // to the timeline end. For example, trackOut 0 with a 30-second timeline gives
                    // 30.
                    val saveTrackOut =
                        if (snap.trackOut > 0) {
                            snap.trackOut
                        } else {
                            totalDur
                        }
                    // If the new clip landed in customWarterMarkArray, its duration is set through
                    // updateCustomWaterMarkDuration with the full timeline duration. Otherwise the
                    // clip's trim-out and track-out are both set to saveTrackOut.
                    val isCwm =
                        playManager.customWarterMarkArray?.contains(newWm) ?: false
                    if (isCwm) {
                        playManager.updateCustomWaterMarkDuration(totalDur)
                    } else {
                        newWm.clipTrimout = saveTrackOut
                        newWm.clipInTrackOut = saveTrackOut
                    }
                    Timber.tag("VideoEdit").d(
                        "initSdkFromDraft: re-added fx watermark dir=${snap.dirPath} text=${snap.text} gravity=${snap.gravity} alpha=${snap.alpha} trackOut=$saveTrackOut",
                    )
                } else {
                    Timber.tag("VideoEdit").e(
                        "initSdkFromDraft: addFxSubtitleWithfxPath returned null for ${snap.dirPath}",
                    )
                }
            }

            // Reassigns videoArray with a mutable copy of itself. An empty or null array leaves
            // the property untouched.
            val videoList = playManager.videoArray?.toMutableList() ?: mutableListOf()
            if (videoList.isNotEmpty()) {
                playManager.videoArray = videoList
                Timber.tag("VideoEdit").d("initSdkFromDraft: setVideoArray done | count=${videoList.size}")
            }

            // Delegates are attached only after all native restoration is done, so the receiver
            // gets playback and export callbacks from the final manager.
            playManager.playControlDelegate = this@initSdkFromDraft
            playManager.playExportDelegate = this@initSdkFromDraft
            Timber.tag("VideoEdit").d("initSdkFromDraft: delegates attached")

            // Clips and duration are read after all additions and removals, so they reflect the
            // fully restored timeline handed to the UI.
            val clips = playManager.videoArray?.toList() ?: emptyList()
            val totalDuration = playManager.timelineDuration

            val audioClips = mutableListOf<YZPlayerClip>()
            audioClips.addAll(playManager.musicArray ?: emptyList())
            audioClips.addAll(playManager.dubArray ?: emptyList())
            audioClips.addAll(playManager.soundArray ?: emptyList())
            // Fade in/out is only enabled for audio clips longer than 4.5 seconds.
            for (clip in audioClips) {
                // The flag is rewritten only when it differs from the rule. For example, a
                // 4.5-second clip gets false and a 4.6-second clip gets true. Only actual changes
                // are logged.
                val shouldFlag = clip.duration > 4.5f
                if (clip.audioFadeInOutFlag != shouldFlag) {
                    clip.audioFadeInOutFlag = shouldFlag
                    Timber.tag("VideoEdit").d(
                        "initSdkFromDraft: fixed audioFadeInOutFlag for clip ${
                            clip.clipFilePath?.substringAfterLast(
                                '/',
                            )
                        } → ${clip.audioFadeInOutFlag}",
                    )
                }
            }
            // Music rows and sticker tracks are built after the fade flags have been corrected.
            val musicTracks = buildMusicRows()
            val stickerTracks = buildStickerTracks()

            // Recording the path marks this draft as the one currently being edited. It is set
            // only after restoration has gotten this far without throwing.
            currentDraftPath = draftPath

            val proportionType = playManager.proportionType
            val canvasRatio = canvasW.toFloat() / canvasH.toFloat()

            // Background settings for the UI are read from the first clip only. With no clips they
            // fall back to None, opaque black, 0 blur and an empty image path.
            val firstClip = clips.firstOrNull()
            val bgType = firstClip?.clipBKType ?: YZPlayClipBKType.None
            // The signed Int color is widened to an unsigned 32-bit Long. For example, an Int of
            // -1 becomes 0xFFFFFFFF.
            val rawBgColor = firstClip?.bkColor?.let { it.toLong() and 0xFFFFFFFFL } ?: 0xFF000000L
            // A color whose alpha byte is zero is made fully opaque while keeping its RGB. For
            // example, 0x00FF0000 becomes 0xFFFF0000. A color that already has alpha is kept as
            // is.
            val bgColor = if (rawBgColor and 0xFF000000L != 0L) rawBgColor else 0xFF000000L or rawBgColor
            val bgBlurValue = firstClip?.bKBlurValue ?: 0
            val bgImagePath = firstClip?.bKImageFilePath ?: ""
            val bgImageBlurValue = firstClip?.bKImageBlurValue ?: 0

            Timber.tag("VideoEdit").d(
                "initSdkFromDraft: restored canvas | proportion=$proportionType " +
                    "ratio=$canvasRatio bgType=$bgType imagePath=$bgImagePath",
            )

            // A clip index is marked when some transition's preUUID equals that clip's UUID. Only
            // the first match is used, and the map stores its duration under the same index.
            val restoredTransitions = mutableSetOf<Int>()
            val restoredTransitionDurations = mutableMapOf<Int, Float>()
            val transitionArray = playManager.transitionArray
            if (transitionArray != null) {
                clips.forEachIndexed { i, clip ->
                    val trans = transitionArray.firstOrNull { it.preUUID == clip.clipUUID }
                    if (trans != null) {
                        restoredTransitions.add(i)
                        restoredTransitionDurations[i] = trans.duration
                    }
                }
            }
            Timber.tag("VideoEdit").d(
                "initSdkFromDraft: restored transitions | count=${restoredTransitions.size} indices=$restoredTransitions",
            )

            // The results are handed back on the main thread, since initSdkFromDraftRestore
            // receives everything the UI needs in one call.
            withContext(Dispatchers.Main) {
                initSdkFromDraftRestore(
                    savedDuration = totalDuration,
                    restoredClips = clips,
                    restoredMusicRows = musicTracks,
                    restoredStickerTracks = stickerTracks,
                    restoredTransitionIndexSet = restoredTransitions,
                    restoredTransitionDurationMap = restoredTransitionDurations,
                    restoredBgType = bgType,
                    restoredBgColorLong = bgColor,
                    restoredBgBlurValue = bgBlurValue,
                    restoredBgImageBlurValue = bgImageBlurValue,
                    restoredBgImagePath = bgImagePath,
                    restoredProportionType = proportionType,
                    restoredProportionRatio = canvasRatio,
                )
            }
        } catch (e: Exception) {
            // Any exception thrown above is logged here and then reported through
            // initSdkFromDraftError on the main thread. This includes deserialization, native
            // calls or callbacks. Work done before the throw is not rolled back.
            Timber.e(e, "initSdkFromDraft: error")
            withContext(Dispatchers.Main) {
                initSdkFromDraftError(e)
            }
        }
    }
}
