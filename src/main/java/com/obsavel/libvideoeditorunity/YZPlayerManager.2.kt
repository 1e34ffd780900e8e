package com.obsavel.libvideoeditorunity

import android.graphics.Bitmap
import android.graphics.Typeface
import android.util.Log
import android.util.SizeF
import com.obsavel.libvideoeditorunity.datamodel.YZAudioSampleModel
import com.obsavel.libvideoeditorunity.datamodel.YZExportData
import hl.productor.aveditor.AimaAudioTrack
import hl.productor.aveditor.AimaTimeline
import hl.productor.aveditor.AimaVideoTrack
import hl.productor.aveditor.AmLiveWindow
import hl.productor.aveditor.TimelineContext
import hl.productor.aveditor.effect.subtitle.TextPainterAttribute
import java.io.Serializable

@Suppress("MemberVisibilityCanBePrivate")
class YZPlayerManager : Serializable, Cloneable {

    var isAutoCircle: Boolean = true

    fun setFontTypeFaceMap(fontTypeFaceMap: LinkedHashMap<String, Typeface>) {
        TextPainterAttribute.setFontTypeFaceMap(fontTypeFaceMap)
    }

    @Transient
    var yzplayerCaptureImageBlock: ((Bitmap) -> Unit)? = null

    private var renderViewSize: SizeF = SizeF(0f, 0f)

    var audioSampleModel: YZAudioSampleModel? = null

    var currentTime: Float = 0f
        private set

    @Transient
    private var firstImage: Bitmap? = null

    var isExporting: Boolean = false

    private var exportBitrate: Float = 0f

    @Transient
    var playControlDelegate: YZPlayerManagerPlayerControlDelegate? = null

    @Transient
    var playExportDelegate: YZPlayerManagerExportControlDelegate? = null

    private var _exportSettings: YZExportData = YZExportData()

    private var videoArray: List<YZPlayerClip> = ArrayList()

    // AimaTimeline 状态
    @Transient
    private var videoTrack: AimaVideoTrack? = null

    @Transient
    private var musicTrack: AimaAudioTrack? = null

    @Transient
    private var soundTrack: AimaAudioTrack? = null

    @Transient
    private var dubTrack: AimaAudioTrack? = null

    @Transient
    private var audioTrack: AimaAudioTrack? = null

    @Transient
    private var audioChangeTrack: AimaAudioTrack? = null

    @Transient
    private var pipVideoTrack: AimaVideoTrack? = null

    @Transient
    private var window: AmLiveWindow? = null

    // MARK: - 核心生命周期

    /**
     * 设置渲染 View（必须在 initTimeline 前调用）
     */
    fun setPrepareView(liveWindow: AmLiveWindow) {
        window = liveWindow
        // This connects immediately only if a context already exists; otherwise initTimeline
        // connects the window.
        timelineContext?.connectWindow(liveWindow)
    }

    /**
     * 初始化时间线：创建所有轨道并连接窗口
     */
    fun initTimeline(glViewWidth: Int, glViewHeight: Int) {
        val context = timelineContext ?: TimelineContext().also { timelineContext = it }
        val tl = context.timeline.also { timeline = it }

        // 开启字幕模式
        context.setSubtileMode(true)

        // Each track is created only if it is missing, so a repeat call reuses them: one main
        // video track, five audio tracks and one auxiliary video track.
        videoTrack = videoTrack ?: tl?.appendVideoTrack()
        musicTrack = musicTrack ?: tl?.appendAudioTrack()
        soundTrack = soundTrack ?: tl?.appendAudioTrack()
        dubTrack = dubTrack ?: tl?.appendAudioTrack()
        audioTrack = audioTrack ?: tl?.appendAudioTrack()
        audioChangeTrack = audioChangeTrack ?: tl?.appendAudioTrack()
        pipVideoTrack = pipVideoTrack ?: tl?.appendAuxVideoTrack()

        // Tracks are built even without a window. The size, listener and initial seek wait until
        // setPrepareView has run and this is called again.
        val w = window ?: run {
            Log.e("YZPlayerManager", "initTimeline: window is null, 请先调用 setPrepareView")
            return
        }
        tl?.changeVideoSize(glViewWidth, glViewHeight)
        context.connectWindow(w)
        renderViewSize = SizeF(w.width.toFloat(), w.height.toFloat())

        val tc = context
        context.setEditorListener(object : TimelineContext.EditorListener {

            override fun onUpdateCurTlPosition(durationUs: Long, curPosUs: Long) {
                // The 0..1 fraction of the timeline. For example, 3_000_000 of 12_000_000 µs gives
                // 0.25. A zero duration or a NaN result gives 0.
                playerProgress = if (durationUs > 0)
                    (curPosUs.toFloat() / durationUs).let { if (it.isNaN()) 0f else it }
                else 0f
                currentTime = timelineDuration * playerProgress
                playControlDelegate?.yzplayerPlayProgress(playerProgress)
            }

            override fun onCapturedFrame(captureId: Int, bitmap: Bitmap?) {
                // Only a frame captured while currentTime is exactly 0 is kept as firstImage.
                if (currentTime == 0f) {
                    firstImage = bitmap
                }
                bitmap?.let { yzplayerCaptureImageBlock?.invoke(it) }
            }

            override fun onChangeTlDur(durationUs: Long) {
            }

            override fun onEndTlPlay() {
                // With isAutoCircle the timeline restarts from 0, and the delegate still receives
                // the finish callback on every pass.
                if (isAutoCircle) {
                    tc.seek(0L)
                    tc.play()
                }
                playControlDelegate?.yzplayerDidFinishPlay()
            }

        })

        context.seek(0L)

        Log.d(
            "YZPlayerManager",
            "initTimeline OK ${glViewWidth}x${glViewHeight}"
        )
    }

    fun setTimelineWindowSize(size: SizeF) {
        renderViewSize = size
        timeline?.changeVideoSize(
            size.width.toInt(),
            size.height.toInt()
        )
    }

    fun changeWindowSize(size: SizeF) = setTimelineWindowSize(size)

    // MARK: - 播放控制

    @Transient
    private var timelineContext: TimelineContext? = null

    @Transient
    private var timeline: AimaTimeline? = null

    fun playerManagerPlay() {
        timelineContext?.play()
    }

    fun playerManagerPause() {
        timelineContext?.pause()
    }

    fun playerManagerStop() {
        timelineContext?.stop()
    }

    fun playerSeek(time: Float) {
        // currentTime is set at once instead of waiting for the next progress callback.
        currentTime = time
        timelineContext?.seek(time.inputFL())
    }

    // MARK: - 导出控制

    fun startExportWithSettings(setting: YZExportData) {
        _exportSettings = setting
        isExporting = true

        // The settings and the isExporting flag are stored even when there is no timeline context
        // and no export starts.
        val context = timelineContext ?: return

        // 从 YZExportData 提取参数
        val width = (setting.videoSize.width.toInt()).takeIf { it > 0 } ?: 1080
        val height = (setting.videoSize.height.toInt()).takeIf { it > 0 } ?: 1920
        val fps = setting.framerate.takeIf { it > 0 } ?: 30
        val bitrate = when (setting.bitMode) {
            YZBitMode.Low -> 2_000_000L
            YZBitMode.Middle -> 6_000_000L
            YZBitMode.High -> 12_000_000L
            else -> 6_000_000L
        }

        val settings = TimelineContext.ExportSettings(width, height, fps)
            .setPath(setting.filePath)
            .setVideoBitrate(setting.hwencoder, bitrate)
            .setHwEncoder(setting.hwencoder)

        val that = setting
        context.setExportListener(object : TimelineContext.ExporterListener {
            override fun onUpdateCurExportPosition(durationUs: Long, curPosUs: Long) {
                val progress = if (durationUs > 0) curPosUs.toFloat() / durationUs else 0f
                playExportDelegate?.yzplayerExportProgress(progress)
            }

            override fun onExportError(msg: String) {
                isExporting = false
                playExportDelegate?.yzplayerExportError()
            }

            fun onExportAbort() {
            }

            // A hardware encoder failure cancels the export and restarts it with software
            // encoding. The flag is written into the caller's YZExportData object, so later
            // exports that reuse it also stay on software encoding.
            override fun onHwVideoEncodeError() {
                cancelExportWorking()
                that.hwencoder = false
                startExportWithSettings(that)
            }

            override fun onExportEnd() {
                isExporting = false
                playExportDelegate?.yzplayerDidFinishExport()
            }
        })
        context.export(settings)
    }

    fun cancelExportWorking() {
        // Cancelling also removes any watermark clip, and this includes the cancel done before the
        // hardware-fallback retry.
        removeClipWithType(YZPlayerClipMediaType.WaterMark)
        timelineContext?.abortExport()
        isExporting = false
    }

    fun exportSpaceSize(
        resolutionMode: YZResolutionMode,
        bitMode: YZBitMode,
        frameRate: Int,
    ): Float {
        // The estimate is the per-mode rate times timelineDuration, e.g. Middle over 10 gives 4000
        // × 10 = 40000. The rate is also kept in exportBitrate.
        val bit = when (bitMode) {
            YZBitMode.Low -> 1000f
            YZBitMode.Middle -> 4000f
            YZBitMode.High -> 8000f
            YZBitMode.None -> 4000f
        }
        exportBitrate = bit
        return bit * timelineDuration
    }

    // MARK: - 主视频轨道

    fun setVideoArray(clips: List<YZPlayerClip>) {
        videoArray = clips
        val track = videoTrack ?: return
        clips.forEachIndexed { index, clip ->
            if (clip.videoClip == null) {
                // Anything after '#' is dropped from the path. A clip whose remaining path is
                // empty is skipped without being inserted.
                val path = clip.clipFilePath.substringBefore("#")
                if (path.isEmpty()) return@forEachIndexed
                val newClip = if (clip.mediaType == YZPlayerClipMediaType.Photo) {
                    track.insertClip(path, index)?.also {
                        // Seconds become microseconds, e.g. 2.5 s gives 2_500_000. Photos get a
                        // minimum duration instead of trim points.
                        it.setMinDuration((clip.minDuration * 1_000_000L).toLong())
                    }
                } else {
                    track.insertClip(
                        path,
                        index,
                        (clip.clipTrimin * 1_000_000L).toLong(),
                        (clip.clipTrimout * 1_000_000L).toLong(),
                    )
                }
                newClip?.let { this.updateSingleClipData(it, clip) }
            } else {
                // 已有片段位置变化时重新插入到新位置
                if (clip.videoClip?.let { it.index != index } == true) {
                    clip.videoClip?.removeFromParent()
                    val path = clip.clipFilePath.substringBefore("#")
                    if (path.isEmpty()) return@forEachIndexed
                    val aimaClip = track.insertClip(
                        path,
                        index,
                        (clip.clipTrimin * 1_000_000L).toLong(),
                        (clip.clipTrimout * 1_000_000L).toLong(),
                    )
                    aimaClip?.let { this.updateSingleClipData(it, clip) }
                }
            }
        }
    }

    private fun YZEngineType.toEngineInt(): Int = when (this) {
        YZEngineType.Engine1 -> 1
        YZEngineType.Engine2 -> 2
        YZEngineType.Engine3 -> 3
        YZEngineType.None -> 1
    }
}
