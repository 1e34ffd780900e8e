package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import android.util.SizeF
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.overlay.DrawingBoardState
import com.obsavel.libvideoeditorunity.YZPlayClipBKType
import com.obsavel.libvideoeditorunity.YZPlayerClip
import com.obsavel.libvideoeditorunity.YZPlayerClipMediaType
import com.obsavel.libvideoeditorunity.YZPlayerManager
import com.obsavel.libvideoeditorunity.YZPlayerManagerExportControlDelegate
import com.obsavel.libvideoeditorunity.YZPlayerManagerPlayerControlDelegate
import com.obsavel.libvideoeditorunity.PreviewSeekUtil
import com.obsavel.libvideoeditorunity.yzappdelegate
import com.obsavel.libvideoeditorunity.undo.YZForwardAndUndoTools
import hl.productor.aveditor.AmLiveWindow
import java.lang.ref.WeakReference
import java.util.UUID
import java.util.concurrent.Executors
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * ViewModel of the video edit screen.
 *
 * Holds the UI state and drives the player/editor engine.
 */
class VideoEditViewModel : ViewModel(), YZPlayerManagerPlayerControlDelegate, YZPlayerManagerExportControlDelegate {

    /** Player/editor engine owned by this ViewModel. */
    var playManager: YZPlayerManager = YZPlayerManager()

    init {
        // The newest ViewModel replaces any earlier one. The weak reference does not keep it
        // alive.
        _activeInstance = WeakReference(this)
    }

    /** Drawing board state for Sticker / Subtitle / Drawing */
    val drawingBoardState = DrawingBoardState(11f)

    /** Current canvas size */
    internal var canvasSizeF: SizeF = SizeF(1080f, 1920f)

    /** Original canvas size */
    internal var originalCanvasSizeF: SizeF = SizeF(1080f, 1920f)

    /** Single-thread dispatcher for SDK calls, keeps them ordered */
    internal val sdkDispatcher: ExecutorCoroutineDispatcher = Executors.newSingleThreadExecutor { r ->
        Thread(r, "filmix-sdk")
    }.asCoroutineDispatcher()

    internal val scope: CoroutineScope
        get() = viewModelScope

    /** Current output file path */
    internal var currentOutputPath = ""

    /** Whether SDK is initialized, prevents duplicate init calls */
    private var sdkInitialized = false

    /** Whether the cover is set from the track */
    internal var isTrackSetCover = false

    /** Draft save path */
    internal var currentDraftPath = ""

    /** Saved normal LiveWindow reference */
    internal var normalLiveWindow: AmLiveWindow? = null

    /** Saved original blend type (for restore) */
    internal var savedBlendTypeOrdinal: Int = 0

    /** Saved original blend alpha (for restore) */
    internal var savedBlendAlpha: Float = 1.0f

    /** Saved original mask type (for restore) */
    internal var savedMaskTypeOrdinal: Int = 0

    /** Saved mask showType (for restore) */
    internal var savedMaskShowType: Int = 1

    /** Whether the FX picker was opened to replace an existing effect */
    internal var fxPickerWasReplace = false

    /** Clip used for the custom watermark record */
    internal var customWaterRecordClip: YZPlayerClip? = null

    /** Music trim-out point (seconds) of each music clip, by its clipUUID */
    internal val musicTrimOut = HashMap<Long, Float>()

    companion object {
        /** Current active ViewModel instance, held weakly. */
        @Volatile
        private var _activeInstance: java.lang.ref.WeakReference<VideoEditViewModel>? = null
        /**
         * This returns null once onCleared has run or the instance has been collected.
         */
        val active: VideoEditViewModel? get() = _activeInstance?.get()

        /** Image clip default duration (seconds) */
        const val IMAGE_DEFAULT_DURATION_SEC = 3f

        /** Default sticker duration (seconds) */
        const val DEFAULT_STICKER_DURATION_SEC = 3.0f

        /** Sticker minimum duration (seconds) */
        const val STICKER_MIN_DURATION = 1.0f

        const val TAG = "VideoEdit"

        /** Image clip extensions (need SDK explicit setting of mediaType=Photo) */
        internal val IMAGE_EXTENSIONS = setOf("jpg", "jpeg", "png", "gif", "webp", "bmp", "heic", "heif")
    }

    /** Create a YZPlayerClip for the given file path, setting mediaType=Photo and a default
     *  duration for image files. */
    internal fun createClipForPath(path: String): com.obsavel.libvideoeditorunity.YZPlayerClip {
        // With no dot the extension is empty and the file is treated as video. Example: "a/B.JPG"
        // gives "jpg", so it is an image.
        val ext = path.substringAfterLast('.', "").lowercase()
        val isImage = ext in IMAGE_EXTENSIONS
        return com.obsavel.libvideoeditorunity.YZPlayerClip().apply {
            if (isImage) {
                this.mediaType = com.obsavel.libvideoeditorunity.YZPlayerClipMediaType.Photo
                this.minDuration = IMAGE_DEFAULT_DURATION_SEC
                // The trim-out equals the default duration, so a new image clip runs 3 seconds.
                this.clipTrimout = IMAGE_DEFAULT_DURATION_SEC
                timber.log.Timber.tag(TAG).d("createClipForPath: image clip | path=$path")
            } else {
                this.mediaType = com.obsavel.libvideoeditorunity.YZPlayerClipMediaType.Video
                timber.log.Timber.tag(TAG).d("createClipForPath: video clip | path=$path")
            }
            this.clipFilePath = path
        }
    }

    /** Marks recording as active and starts playback if it is paused */
    fun startPlayForRecording() {
        // This is set before play is started, so a finish callback already sees recording as
        // active.
        _isRecording = true
        // The recorder display starts at the playhead as it is before playback begins.
        val curSec = _uiState.value.currentTimeSec
        _uiState.update {
            it.copy(
                isDubRecording = true,
                dubRecordingStartSec = curSec,
                dubAutoStopped = false
            )
        }
        // Play is only called when paused, so a running playback is not restarted.
        if (!_uiState.value.isPlaying) {
            playManager.playerManagerPlay()
            _uiState.update { it.copy(isPlaying = true) }
        }
    }

    /** True while a dub recording is running; checked when playback finishes. */
    @Volatile
    internal var _isRecording = false

    /** Pause playback if it is running (lifecycle pause) */
    fun pauseIfPlaying() {
        if (_uiState.value.isPlaying) {
            playManager.playerManagerPause()
            // Seek to the current time and pause again so the engine is really halted.
            try { playManager.playerSeek(playManager.currentTime); playManager.playerManagerPause() } catch (e: Exception) {
                Timber.tag(TAG).w(e, "pauseIfPlaying: ensure paused after seek failed")
            }
            _uiState.update { it.copy(isPlaying = false) }
            Timber.tag(TAG).d("pauseIfPlaying: paused due to lifecycle")
        }
    }

    // ── UI State (StateFlow) ────────────────────────────────

    internal val _uiState = MutableStateFlow(VideoEditUiState())
    /**
     * Read-only view; only this class and internal callers write through _uiState.
     */
    val uiState: StateFlow<VideoEditUiState> = _uiState.asStateFlow()

    // ── One-time SDK / UI events ────────────────────────────────────

    internal val _toastEvent = MutableSharedFlow<String>(extraBufferCapacity = 1)
    val toastEvent: SharedFlow<String> = _toastEvent

    /** Emitted when playback finishes while recording is active. */
    private val _dubAutoStopEvent = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val dubAutoStopEvent: SharedFlow<Unit> = _dubAutoStopEvent

    // ── Initialize SDK ──────────────────────────────────────────

    /**
     * Initialize Filmix-SDK.
     *
     * @param liveWindow LiveWindow widget for video preview.
     * @param videoPaths List of selected video file paths.
     * @param outputPath Output file path.
     */
    fun initSdk(liveWindow: AmLiveWindow, videoPaths: List<String>, outputPath: String) {
        if (sdkInitialized) {
            Timber.tag(TAG).w("initSdk: already initialized, skip duplicate call")
            return
        }
        // This is set before the async work starts, so a second call while init is still running
        // is also rejected.
        sdkInitialized = true
        currentOutputPath = outputPath

        // Undo/redo status listener — keeps canUndo/canForward in the UI state.
        YZForwardAndUndoTools.setOnStatusChangedListener { canUndo, canForward ->
            _uiState.update {
                it.copy(
                    canUndo = canUndo,
                    canRedo = canForward
                )
            }
        }

        // All engine work runs on the single SDK thread, so it stays ordered with later clip edits
        // and refreshes.
        viewModelScope.launch(sdkDispatcher) {
            try {
                normalLiveWindow = liveWindow

                yzappdelegate.setTempWaterMarkStatus(true)
                yzappdelegate.setAudioCodecOpt(false)

                // Add the selected media to the engine
                initSdkCoroutine(videoPaths, liveWindow)

                // Drawing board spans the whole timeline
                drawingBoardState.timelineDuration = Float.MAX_VALUE
                drawingBoardState.nowTime = 0f

                // Register this ViewModel as player/export delegate
                YZPlayerManager.setDelegate(this@VideoEditViewModel, false, 1.0f, false)

                // A failure here is ignored and init continues.
                try { PreviewSeekUtil.paused(true) } catch (_: Throwable) {}

                // 720x1280 has the same 9:16 ratio as the 1080x1920 canvas (0.5625).
                playManager.setViewportSize(720, 1280)

                // Build the timeline rows (no undo snapshot)
                refreshTimelineInternal()
            } catch (e: Exception) {
                Timber.tag(TAG).e(e, "initSdk error")
                // Init failed — allow a retry.
                sdkInitialized = false
            }
        }
    }

    /**
     * Init from an existing draft (re-entry).
     * Steps mirror [initSdk] but load the timeline from the draft.
     */
    fun initSdkFromDraft(liveWindow: AmLiveWindow, draftPath: String, outputPath: String) {
        if (sdkInitialized) {
            Timber.tag(TAG).w("initSdkFromDraft: already initialized, skip")
            return
        }
        sdkInitialized = true
        currentOutputPath = outputPath

        YZForwardAndUndoTools.setOnStatusChangedListener { canUndo, canForward ->
            _uiState.update {
                it.copy(
                    canUndo = canUndo,
                    canRedo = canForward
                )
            }
        }

        viewModelScope.launch(sdkDispatcher) {
            try {
                normalLiveWindow = liveWindow

                yzappdelegate.setTempWaterMarkStatus(true)
                yzappdelegate.setAudioCodecOpt(false)

                // Load the full draft into the player manager
                initSdkFromDraft(draftPath, liveWindow)

                // Give every clip without an id (or with the default id) a unique one.
                val audioKind = com.obsavel.libvideoeditorunity.YZPlayerClipMediaType.Audio
                // Each array gets its own prefix, so ids from different arrays never share a
                // prefix. Existing non-default ids are kept.
                fun assignUniqueIds(list: List<YZPlayerClip>?, prefix: String) {
                    list?.forEach { c ->
                        if (c.mediaType == audioKind) return@forEach // audio doesn't need IDs
                        if (c.clipID.isNullOrEmpty()
                            || c.clipID == "7aa9cc45-46ea-4e17-892d-1d09f609ffb5") {
                            // The id is the prefix plus the first 16 hex characters of a random
                            // UUID with dashes removed. Example: "v-" + 16 chars is 18 characters,
                            // "cwm-" + 16 is 20.
                            c.clipID = "$prefix-${UUID.randomUUID().toString().replace("-", "").take(16)}"
                        }
                    }
                }
                assignUniqueIds(playManager.videoArray?.toList(), "v")
                assignUniqueIds(playManager.audioArrayNoCustom, "a")
                assignUniqueIds(playManager.stickerArray?.toList(), "st")
                assignUniqueIds(playManager.fxArray?.toList(), "fx")
                assignUniqueIds(playManager.overlayVideoArray?.toList(), "ov")
                assignUniqueIds(playManager.warterMarkArray?.toList(), "wm")
                assignUniqueIds(playManager.subTitleArray?.toList(), "st2")
                assignUniqueIds(playManager.fxSubTitleArray?.toList(), "fxs")
                assignUniqueIds(playManager.dynSubTitleArray?.toList(), "ds")
                assignUniqueIds(playManager.mosaicArray?.toList(), "ms")
                assignUniqueIds(playManager.customWarterMarkArray?.toList(), "cwm")

                drawingBoardState.timelineDuration = Float.MAX_VALUE
                drawingBoardState.nowTime = 0f

                YZPlayerManager.setDelegate(this@VideoEditViewModel, false, 1.0f, false)

                try { PreviewSeekUtil.paused(true) } catch (_: Throwable) {}

                playManager.setViewportSize(720, 1280)

                (playManager.videoArray?.toList() ?: emptyList()).forEach { c ->
                    try {
                        val type = c.clipBKType
                        Timber.tag(TAG).d("initSdkFromDraft: clip bk | type=${type} | blurValue=${c.bKBlurValue} | imgFile=${c.bKImageFilePath} | colorValue=${c.bkColor}")
                        // Back-fill minDuration for restored image clips.
                        val isImage = c.mediaType == com.obsavel.libvideoeditorunity.YZPlayerClipMediaType.Photo
                            || (c.clipFilePath?.lowercase()?.let {
                                it.endsWith(".jpg") || it.endsWith(".jpeg") ||
                                it.endsWith(".png") || it.endsWith(".webp") ||
                                it.endsWith(".gif")
                            } == true)
                        // Only a non-positive minDuration is replaced, so a value restored from
                        // the draft is kept.
                        if (isImage && c.minDuration <= 0f) {
                            c.minDuration = IMAGE_DEFAULT_DURATION_SEC
                            Timber.tag(TAG).d("initSdkFromDraft: backfilled minDuration=${IMAGE_DEFAULT_DURATION_SEC}s for ${c.clipFilePath}")
                        }
                    } catch (_: Throwable) {}
                }

                // Build timeline rows without pushing onto the undo stack.
                refreshTimelineInternal()
            } catch (e: Exception) {
                Timber.tag(TAG).e(e, "initSdkFromDraft error")
                sdkInitialized = false
            }
        }
    }

    /** In/out time snapshots of overlay clips, one list per overlay array. */
    internal data class OverlayTimeSnapshotSet(
        val stickers: List<Pair<Float, Float>> = emptyList(),
        val subtitles: List<Pair<Float, Float>> = emptyList(),
        val drawings: List<Pair<Float, Float>> = emptyList(),
        val fxSubs: List<Pair<Float, Float>> = emptyList(),
        val dynSubs: List<Pair<Float, Float>> = emptyList(),
        val mosaics: List<Pair<Float, Float>> = emptyList(),
        val fxEffects: List<Pair<Float, Float>> = emptyList(),
        val overlays: List<Pair<Float, Float>> = emptyList(),
        val watermarks: List<Pair<Float, Float>> = emptyList(),
        val customWmarks: List<Pair<Float, Float>> = emptyList()
    )

    /**
     * Re-insert all overlay clips into the engine and write back their saved
     * in/out times (the insert may recompute them). Custom watermark clips are
     * not re-inserted here.
     */
    internal fun restoreOverlayClipsToNative(snapshots: OverlayTimeSnapshotSet = OverlayTimeSnapshotSet()) {
        // 1. Pre-clear: remove custom (FX) watermark clips from the native engine.
        run {
            val native = playManager.customWarterMarkArray
            native?.toList()?.forEach { existing ->
                val mt = existing.mediaType
                if (mt == com.obsavel.libvideoeditorunity.YZPlayerClipMediaType.CustomFXWaterMark ||
                    mt == com.obsavel.libvideoeditorunity.YZPlayerClipMediaType.CustomWaterMark
                ) {
                    try {
                        playManager.removeClip(existing)
                        timber.log.Timber.tag(TAG).d("restoreOverlayClipsToNative: pre-clear removeClip ${mt} path=${existing.clipFilePath}")
                    } catch (e: Exception) {
                        timber.log.Timber.tag(TAG).w("restoreOverlayClipsToNative: pre-clear removeClip failed: $e")
                    }
                }
            }
        }

        // 2. Snapshot every overlay array, then clear it so the clips can be inserted again.
        val existingStickers = playManager.stickerArray.toList()
        playManager.stickerArray.clear()
        val existingTexts = playManager.subTitleArray.toList()
        playManager.subTitleArray.clear()
        val existingDraws = playManager.drawingStickerArray.toList()
        playManager.drawingStickerArray.clear()
        val existingFxSubs = playManager.fxSubTitleArray.toList()
        playManager.fxSubTitleArray.clear()
        val existingDynSubs = playManager.dynSubTitleArray.toList()
        playManager.dynSubTitleArray.clear()
        val existingMosaics = playManager.mosaicArray.toList()
        playManager.mosaicArray.clear()
        val existingFxEffects = playManager.fxArray.toList()
        playManager.fxArray.clear()
        val existingOverlays = playManager.overlayVideoArray.toList()
        playManager.overlayVideoArray.clear()
        val existingWatermarks = playManager.warterMarkArray.toList()
        playManager.warterMarkArray.clear()
        val existingCustomWmarks = playManager.customWarterMarkArray.toList()
        playManager.customWarterMarkArray.clear()

        /**
         * Pairs each clip list with its saved times so every group is handled by one loop.
         */
        class ArrayWithSnapshots(val clips: List<YZPlayerClip>, val times: List<Pair<Float, Float>>)

        // 3. Re-insert each clip and write back its saved (in, out) times.
        //    Clips without a saved entry keep their current times.
        var restored = 0
        for (group in listOf(
            ArrayWithSnapshots(existingStickers, snapshots.stickers),
            ArrayWithSnapshots(existingTexts, snapshots.subtitles),
            ArrayWithSnapshots(existingDraws, snapshots.drawings),
            ArrayWithSnapshots(existingFxSubs, snapshots.fxSubs),
            ArrayWithSnapshots(existingDynSubs, snapshots.dynSubs),
            ArrayWithSnapshots(existingMosaics, snapshots.mosaics),
            ArrayWithSnapshots(existingFxEffects, snapshots.fxEffects),
            ArrayWithSnapshots(existingOverlays, snapshots.overlays),
            ArrayWithSnapshots(existingWatermarks, snapshots.watermarks),
            ArrayWithSnapshots(existingCustomWmarks, snapshots.customWmarks)
        )) {
            for ((i, clip) in group.clips.withIndex()) {
                // This is a running index across all groups and is only used in logs. Example:
                // with 3 stickers, subtitle 0 logs as index 3.
                val overallIdx = restored + i

                // CustomWaterMark / CustomFXWaterMark clips are not re-inserted here.
                val isSkipType =
                    clip.mediaType == com.obsavel.libvideoeditorunity.YZPlayerClipMediaType.CustomWaterMark ||
                    clip.mediaType == com.obsavel.libvideoeditorunity.YZPlayerClipMediaType.CustomFXWaterMark

                if (isSkipType) {
                    // Only remove if a native clip is still attached
                    if (clip.stickerClip != null) {
                        try {
                            playManager.removeClip(clip)
                            timber.log.Timber.tag(TAG).d("restoreOverlay[${overallIdx}] SKIP ${clip.mediaType}: removed pre-existing native clip (alpha15 dedup)")
                        } catch (e: Exception) {
                            timber.log.Timber.tag(TAG).w("restoreOverlay[${overallIdx}] SKIP ${clip.mediaType}: removeClip failed: $e")
                        }
                    } else {
                        timber.log.Timber.tag(TAG).d("restoreOverlay[${overallIdx}] SKIP ${clip.mediaType} (no pre-existing native, handled by 4.6.1/4.6.2)")
                    }
                } else {
                    // Saved times are matched by position within the group. Example: 4 stickers
                    // but only 3 saved pairs means sticker 3 keeps its current in/out.
                    val (savedIn, savedOut) = group.times.getOrNull(i)
                        ?: (clip.clipInTrackIn to clip.clipInTrackOut)

                    // Whether the clip still carries the native clip of its type
                    val needsPreClear = when (clip.mediaType) {
                        com.obsavel.libvideoeditorunity.YZPlayerClipMediaType.Subtitle -> clip.subtitleClip != null
                        com.obsavel.libvideoeditorunity.YZPlayerClipMediaType.DynSubtitle -> clip.dynSubtitleClip != null
                        com.obsavel.libvideoeditorunity.YZPlayerClipMediaType.FxSubtitle -> clip.engineSubtitleClip != null
                        com.obsavel.libvideoeditorunity.YZPlayerClipMediaType.Mosica -> clip.mosaicClip != null
                        com.obsavel.libvideoeditorunity.YZPlayerClipMediaType.Fx -> clip.fxClip != null
                        else -> clip.stickerClip != null
                    }

                    timber.log.Timber.tag(TAG).d("restoreOverlay[${overallIdx}] BEFORE insert: mediaType=${clip.mediaType} savedIn=$savedIn savedOut=$savedOut hadNativeClip=$needsPreClear")

                    // The attached native clip is removed first so the insert below starts from a
                    // clip with no native object attached.
                    if (needsPreClear) {
                        playManager.removeClip(clip)
                        timber.log.Timber.tag(TAG).d("restoreOverlay[${overallIdx}] removed pre-existing native clip (alpha15 dedup)")
                    }

                    playManager.insertClipAtLast(clip)

                    // Read back engine values after insert, before the fix
                    val afterIn = clip.clipInTrackIn
                    val afterOut = clip.clipInTrackOut
                    timber.log.Timber.tag(TAG).d("restoreOverlay[${overallIdx}] AFTER insert: clipInTrackIn=$afterIn clipInTrackOut=$afterOut")

                    // Write back the saved in/out times.
                    clip.clipInTrackIn = savedIn
                    clip.clipInTrackOut = savedOut
                    timber.log.Timber.tag(TAG).d("restoreOverlay[${overallIdx}] AFTER fix: clipInTrackIn=${clip.clipInTrackIn} clipInTrackOut=${clip.clipInTrackOut} (expected savedIn=$savedIn savedOut=$savedOut)")
                }
            }
            // Skipped custom watermark clips are counted too, so the logged total is the number of
            // clips seen, not the number inserted.
            restored += group.clips.size
        }

        timber.log.Timber.d("restoreOverlayClipsToNative: restored $restored overlay clips (sticker=${existingStickers.size} subtitle=${existingTexts.size} mosaic=${existingMosaics.size} overlay=${existingOverlays.size} fx=${existingFxEffects.size} drawing=${existingDraws.size})")
    }

    /** Snapshot of a clip's background config. */
    internal data class BgSnapshot(
        val clipBKType: com.obsavel.libvideoeditorunity.YZPlayClipBKType,
        val bkColor: Int,
        val bKBlurValue: Int,
        val bKClipBlurflag: Boolean,
        val bKImageFilePath: String?,
        val bKImageBlurValue: Int
    )

    /** Re-apply snapshot bg config to clips. No-op for clips without a snapshot
     *  or whose snapshot has `clipBKType == None`. */
    internal fun restoreBgToNative(clips: List<YZPlayerClip>, snapshots: List<BgSnapshot>) {
        for ((i, clip) in clips.withIndex()) {
            // Snapshots are matched by index. Clips past the end of the snapshot list are left
            // untouched.
            val snap = snapshots.getOrNull(i) ?: continue
            // None keeps the clip's current background; it is not reset to None.
            if (snap.clipBKType == com.obsavel.libvideoeditorunity.YZPlayClipBKType.None) continue
            clip.clipBKType = snap.clipBKType
            when (snap.clipBKType) {
                com.obsavel.libvideoeditorunity.YZPlayClipBKType.Color ->
                    clip.bkColor = snap.bkColor
                com.obsavel.libvideoeditorunity.YZPlayClipBKType.Blur -> {
                    clip.bKBlurValue = snap.bKBlurValue
                    clip.bKClipBlurflag = snap.bKClipBlurflag
                }
                com.obsavel.libvideoeditorunity.YZPlayClipBKType.Image -> {
                    // A missing image path is written as an empty path.
                    clip.bKImageFilePath = snap.bKImageFilePath ?: ""
                    clip.bKImageBlurValue = snap.bKImageBlurValue
                }
                else -> {}
            }
            timber.log.Timber.tag(TAG).d("restoreBgToNative: clip=${clip.clipFilePath?.substringAfterLast('/')} bgType=${snap.clipBKType} bkColor=${snap.bkColor} blurValue=${snap.bKBlurValue} imagePath=${snap.bKImageFilePath}")
        }
    }

    // ── Preview size ──────────────────

    /**
     * Store the displayed video content size. Ignored when the height is not
     * positive; a non-positive width keeps the previous width.
     */
    fun onVideoContentSizeChanged(widthPx: Int, heightPx: Int) {
        if (heightPx > 0) {
            _uiState.update {
                it.copy(
                    videoContentHeightPx = heightPx.toFloat(),
                    videoContentWidthPx = if (widthPx > 0) widthPx.toFloat() else it.videoContentWidthPx
                )
            }
        }
    }

    // ── Playback time → UI ──────────────────────────────────────

    /**
     * Return the effect clip currently being edited in preview material mode
     * (sticker / FX / overlay / mosaic), or null if none.
     */
    private fun currentEffectClip(): YZPlayerClip? {
        val s = _uiState.value
        if (!s.isPreviewMaterial) return null
        // The first non-null wins, in the order sticker, FX, overlay, mosaic.
        return s.currentStickerClip
            ?: s.hadAddFxClip
            ?: s.currentOverlayClip
            ?: s.currentMosaicClip
    }

    fun togglePlay() {
        val s = _uiState.value
        if (s.isPlaying) {
            // Pause, then seek to the current time and pause again so the engine is really halted.
            playManager.playerManagerPause()
            try { playManager.playerSeek(playManager.currentTime); playManager.playerManagerPause() } catch (e: Exception) {
                Timber.tag(TAG).w(e, "togglePlay: ensure paused after seek failed")
            }
            _uiState.update { it.copy(isPlaying = false) }
            Timber.tag(TAG).d("togglePlay: paused")
        } else {
            val curSec = s.currentTimeSec
            val totalSec = s.totalDurationSec

            // With an effect clip selected, start playing from its start
            // if the playhead is outside its range.
            val effectClip = currentEffectClip()
            if (effectClip != null) {
                val clipStart = effectClip.clipInTrackIn
                val clipEnd   = effectClip.clipInTrackOut
                // The range is half-open. Example: in 2, out 5, playhead at 5 seeks back to 2
                // before playing.
                if (curSec < clipStart || curSec >= clipEnd) {
                    Timber.tag(TAG).d("togglePlay: effectClip selected, seek to clipInTrackIn=$clipStart")
                    playManager.playerSeek(clipStart)
                    _uiState.update { it.copy(currentTimeSec = clipStart, currentTimeStr = formatTime(clipStart), playerProgress = if (totalSec > 0) clipStart / totalSec else 0f) }
                }
            } else if (totalSec > 0 && curSec >= totalSec) {
                // At the end of the timeline: restart from 0.
                Timber.tag(TAG).d("togglePlay: at end, seeking to 0 first")
                playManager.playerSeek(0f)
                // "00:00" is what formatTime(0f) returns.
                _uiState.update { it.copy(currentTimeSec = 0f, currentTimeStr = "00:00", playerProgress = 0f) }
            }
            playManager.playerManagerPlay()
            _uiState.update { it.copy(isPlaying = true) }
            Timber.tag(TAG).d("togglePlay: play called | playerManagerPlay invoked")
        }
    }

    /** Seek to time (seconds) */
    fun seekTo(sec: Float) {
        val duration = _uiState.value.totalDurationSec
        // With an unknown duration only negative values are clamped.
        val clamped = if (duration > 0f) sec.coerceIn(0f, duration) else sec.coerceAtLeast(0f)
        playManager.playerSeek(clamped)
        // The guard avoids dividing by zero before the duration is known.
        val progress = if (duration > 0) clamped / duration else 0f
        _uiState.update {
            it.copy(
                currentTimeSec = clamped,
                currentTimeStr = formatTime(clamped),
                playerProgress = progress
            )
        }
        // Update the music cut state for the new time.
        updateMusicCutStateIfNeeded(clamped)
    }

    /** Find video clip at given time */
    internal fun findVideoClipAtTime(time: Float): YZPlayerClip? {
        val clipList = _uiState.value.clipList
        for ((i, clip) in clipList.withIndex()) {
            if (time >= clip.clipInTrackIn && time <= clip.clipInTrackOut) {
                // Exactly on a clip's start: the previous clip owns the boundary
                if (abs(clip.clipInTrackIn - time) <= 1e-6 && i > 0) {
                    return clipList[i - 1]
                }
                return clip
            }
        }
        // When no clip contains the time, such as past the end, the last clip is returned. Null
        // comes only from an empty list.
        return clipList.lastOrNull()
    }

    // ── Timeline operations ────────────────────────

    /** Get current playback position video index */
    fun getCurrentVideoIndex(): Int {
        val clips = _uiState.value.clipList
        if (clips.isEmpty()) return 0
        val ct = _uiState.value.currentTimeSec
        var offset = 0
        for ((idx, clip) in clips.withIndex()) {
            if (ct >= clip.clipInTrackIn && ct <= clip.clipInTrackOut) {
                return idx
            }
            offset = idx
        }
        // With no match the result is the last index. Example: 3 clips and the playhead beyond all
        // of them gives 2. An empty list gives 0.
        return offset
    }

    /** Add clips from file paths (async) */
    fun addClips(paths: List<String>) {
        if (paths.isEmpty()) return
        viewModelScope.launch(sdkDispatcher) {
            addClipsWork(paths)
        }
    }

    /** Show add media clip popup */
    fun showAddMediaClipPanel() {
        pauseIfPlaying()
        _uiState.update {
            it.copy(
                showAddMediaClipPanel = true,
            )
        }
    }

    /** Dismiss add media clip popup */
    fun dismissAddMediaClipPanel() {
        _uiState.update {
            it.copy(
                showAddMediaClipPanel = false,
            )
        }
    }

    /** Add a blank image clip at the end of the timeline */
    fun addBlankClip(imgFilePath: String) {
        viewModelScope.launch(sdkDispatcher) {
            try {
                val clip = YZPlayerClip().apply {
                    mbFromAssetLibrary = false
                    clipFilePath = imgFilePath
                    minDuration = IMAGE_DEFAULT_DURATION_SEC
                    mediaType = YZPlayerClipMediaType.Photo
                }
                playManager.insertClipAtLast(clip)
                withContext(Dispatchers.Main) {
                    dismissAddMediaClipPanel()
                }
                // The listener is registered again here, the same as in init.
                YZForwardAndUndoTools.setOnStatusChangedListener { canUndo, canForward ->
                    _uiState.update {
                        it.copy(
                            canUndo = canUndo,
                            canRedo = canForward
                        )
                    }
                }
                // The current flags are copied straight away instead of waiting for the listener.
                _uiState.update {
                    it.copy(
                        canUndo = YZForwardAndUndoTools.canUndo,
                        canRedo = YZForwardAndUndoTools.canForward
                    )
                }
                val clips = playManager.videoArray?.toList() ?: emptyList()
                // The clip list is shown at once. The refresh below then replaces the whole
                // timeline state.
                withContext(Dispatchers.Main) {
                    _uiState.update { it.copy(clipList = clips) }
                }
                refreshTimelineInternal()
            } catch (e: Exception) {
                Timber.tag(TAG).e(e, "addBlankClip error")
            }
        }
    }

    // ── formatTime ──────────────────────────────────────────────

    internal fun formatTime(sec: Float): String {
        // Fractions are truncated and negatives become 0. Example: 59.9 gives "00:59", 3725 gives
        // "1:02:05".
        val total = sec.toInt().coerceAtLeast(0)
        val hours = total / 3600
        val mins = (total % 3600) / 60
        val secs = total % 60
        return if (hours > 0) {
            String.format("%d:%02d:%02d", hours, mins, secs)
        } else {
            String.format("%02d:%02d", mins, secs)
        }
    }

    // ── Delegate callbacks (YZPlayerManagerPlayerControlDelegate) ──

    override fun yzplayerPlayProgress(progress: Float) {
        // NaN or infinite progress is dropped before it can reach the state.
        if (progress.isNaN() || progress.isInfinite()) return

        // Timeline total duration: cached state value, or the SDK value when the state has none yet.
        var totalSec = _uiState.value.totalDurationSec
        // If the state has no duration yet, the SDK value is used. If both are 0, the callback is
        // ignored and the state is left unchanged.
        if (totalSec <= 0f) {
            totalSec = playManager.timelineDuration
            if (totalSec <= 0f) return  // SDK not ready, ignore
        }

        // progress ∈ [0, 1] → currentTimeSec ∈ [0, totalSec]
        val currentSec = (progress * totalSec).coerceIn(0f, totalSec)
        Timber.tag(TAG).d("yzplayerPlayProgress: progress=$progress | currentSec=$currentSec | totalSec=$totalSec")

        // While a clip panel is open and playing, stop at the selected clip's
        // out-point and seek back to its in-point.
        val selectedClip = _uiState.value.selectedClip
        if (selectedClip != null) {
            val isPlaying = _uiState.value.isPlaying
            val inPanel = _uiState.value.showMaterialAdjust
                || _uiState.value.showSortingPanel
                || _uiState.value.activeClipTool in setOf(
                    VideoEditClipTool.SPEED,
                    VideoEditClipTool.DURATION,
                    VideoEditClipTool.IMAGE_ANIMATION,
                    VideoEditClipTool.SORTING)
                || _uiState.value.activeTool in setOf(
                    VideoEditTool.ADJUST,
                    VideoEditTool.CANVAS,
                    VideoEditTool.FILTER)
            // This applies only while playing. Progress received while paused falls through to the
            // normal update.
            if (inPanel && isPlaying) {
                // If the out-point can't be read, MAX_VALUE means playback never stops here. A
                // failed in-point read seeks to 0.
                val clipOut = try { selectedClip.clipInTrackOut } catch (_: Exception) { Float.MAX_VALUE }
                // Reaching the out-point exactly also stops. Example: out 6.0 and currentSec 6.0
                // pauses and seeks to the in-point.
                if (currentSec >= clipOut) {
                    playManager.playerManagerPause()
                    val clipIn = try { selectedClip.clipInTrackIn } catch (_: Exception) { 0f }
                    playManager.playerSeek(clipIn)
                    val seekProgress = if (totalSec > 0) clipIn / totalSec else 0f
                    _uiState.update { s ->
                        s.copy(
                            isPlaying = false,
                            playerProgress = seekProgress,
                            currentTimeSec = clipIn,
                            totalDurationSec = totalSec,
                            currentTimeStr = formatTime(clipIn),
                            totalTimeStr = formatTime(totalSec)
                        )
                    }
                    Timber.tag(TAG).d("yzplayerPlayProgress: clip panel → range end, pause+seek to $clipIn")
                    // The return keeps the general update below from overwriting the seek-back
                    // position. It also skips the effect-clip check, so the clip panel wins.
                    return
                }
            }
        }

        // When an effect clip is selected, stop at its end and seek back to its start.
        val effectClip = currentEffectClip()
        if (effectClip != null && _uiState.value.isPlaying) {
            val clipOut = effectClip.clipInTrackOut
            if (currentSec >= clipOut) {
                playManager.playerManagerPause()
                val clipStart = effectClip.clipInTrackIn
                playManager.playerSeek(clipStart)
                val seekProgress = if (totalSec > 0) clipStart / totalSec else 0f
                _uiState.update { s ->
                    s.copy(
                        isPlaying = false,
                        playerProgress = seekProgress,
                        currentTimeSec = clipStart,
                        totalDurationSec = totalSec,
                        currentTimeStr = formatTime(clipStart),
                        totalTimeStr = formatTime(totalSec)
                    )
                }
                Timber.tag(TAG).d("yzplayerPlayProgress: effectClip range end, pause+seek to $clipStart")
                return
            }
        }

        _uiState.update { s ->
            s.copy(
                playerProgress = progress,
                currentTimeSec = currentSec,
                totalDurationSec = totalSec,
                currentTimeStr = formatTime(currentSec),
                totalTimeStr = formatTime(totalSec)
            )
        }
        // Keep the music cut state in step with the playhead.
        updateMusicCutStateIfNeeded(currentSec)
    }

    override fun yzplayerDidFinishPlay() {
        Timber.tag(TAG).d("yzplayerDidFinishPlay: isRecording=$_isRecording")
        playManager.playerManagerPause()
        // While recording, the engine is not seeked to 0. Only the UI time is reset below.
        if (_isRecording) {
            // Playback ended while recording: tell the recorder to stop.
            _dubAutoStopEvent.tryEmit(Unit)
            // This is cleared so a later finish seeks back to 0 as normal.
            _isRecording = false
            _uiState.update { it.copy(dubAutoStopped = true) }
        } else {
            playManager.playerSeek(0f)
        }
        // Reset the time display
        _uiState.update { s -> s.copy(isPlaying = false, playerProgress = 0f, currentTimeSec = 0f, currentTimeStr = "00:00") }
    }

    // ── Delegate callbacks (YZPlayerManagerExportControlDelegate) ───

    override fun yzplayerExportProgress(progress: Float) {
        _uiState.update { it.copy(exportProgress = progress) }
    }

    override fun yzplayerDidFinishExport() {
        removeExportCover()
        // The exported file path is the one passed to init.
        _uiState.update {
            it.copy(
                isExporting = false,
                exportedFilePath = currentOutputPath,
                exportProgress = 1f
            )
        }
    }

    override fun yzplayerExportError() {
        removeExportCover()
        _uiState.update {
            it.copy(
                isExporting = false,
                exportError = "导出失败，请重试"
            )
        }
    }

    // ── Internal helpers ────────────────────────────────────────

    /**
     * Read duration, clips, music rows and sticker tracks from the SDK on the
     * calling thread, then commit them to the UI state on Main.
     * Does not push an undo snapshot.
     */
    internal suspend fun refreshTimelineInternal() {
        val totalDuration = playManager.timelineDuration
        val clips = playManager.videoArray?.toList() ?: emptyList()
        val audioRows = buildMusicRows()
        val stickerTracks = buildStickerTracks()

        // Per-clip trackIn/Out/duration for the log.
        val clipDetails = clips.mapIndexed { i, c ->
            "  clip[$i] trackIn=${c.clipInTrackIn} trackOut=${c.clipInTrackOut} dur=${c.clipInTrackOut - c.clipInTrackIn} trimIn=${c.clipTrimin}"
        }.joinToString("\n")
        Timber.tag(TAG).d("[REFRESH] refreshTimelineInternal: clipCount=${clips.size} totalDur=$totalDuration\n$clipDetails")

        // State is committed on Main, while the SDK reads above stay on the calling thread.
        withContext(Dispatchers.Main) {
            _uiState.update {
                it.copy(
                    clipList = clips,
                    musicRows = audioRows,
                    totalDurationSec = totalDuration,
                    totalTimeStr = formatTime(totalDuration),
                    stickerTracks = stickerTracks,
                )
            }
        }
    }

    /** Async timeline refresh on the SDK dispatcher; errors are logged. */
    internal fun refreshTimeline() {
        viewModelScope.launch(sdkDispatcher) {
            // Errors are caught so an SDK failure is logged instead of reaching the scope's
            // exception handler.
            try {
                refreshTimelineInternal()
            } catch (e: Exception) {
                Timber.tag(TAG).e(e, "refreshTimeline error")
            }
        }
    }

    // ── Lifecycle ───────────────────────────────────────────────

    override fun onCleared() {
        super.onCleared()
        if (_activeInstance?.get() === this) _activeInstance = null
        YZForwardAndUndoTools.cleanAllDataArray()
        // Stop and release the engine on the SDK thread, then close the dispatcher
        CoroutineScope(sdkDispatcher).launch {
            try {
                playManager.playerManagerStop()
                playManager.releaseTimeline()
            } catch (e: Exception) {
                Timber.tag(TAG).e(e, "onCleared error")
            } finally {
                // Closing in finally ends the SDK thread even if stop or release throws.
                sdkDispatcher.close()
            }
        }
    }
}
