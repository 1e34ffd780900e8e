package com.obsavel.libvideoeditorunity

import android.graphics.PointF
import android.graphics.RectF
import android.util.SizeF

import hl.productor.aveditor.AimaAudioClip
import hl.productor.aveditor.effect.AmAdvanceMosAicEffect
import hl.productor.aveditor.effect.AmDynSubtitleSticker
import hl.productor.aveditor.effect.AmEngineEffect
import hl.productor.aveditor.effect.AmEngineSubtitleSticker
import hl.productor.aveditor.effect.AmMaskShapeEffect
import hl.productor.aveditor.effect.AmSubtitleSticker
import hl.productor.aveditor.effect.AmVideoClipSticker
import hl.productor.aveditor.effect.AmVideoMattingEffect
import hl.productor.aveditor.effect.AmVideoNormEffect
import hl.productor.aveditor.effect.AmWaterMarkRemoveEffect
import hl.productor.aveditor.ffmpeg.AmAVReverser
import hl.productor.aveditor.ffmpeg.AmJobDesc
import hl.productor.aveditor.ffmpeg.AmJobRunner
import hl.productor.aveditor.ffmpeg.AmVideoEncSetting
import hl.productor.aveditor.transition.AmEngineTransition

import java.io.File
import java.io.Serializable
import java.util.concurrent.atomic.AtomicLong

class YZPlayerClip : Serializable, Cloneable, AmJobRunner.AmJobListener {

    companion object {
        /**
         * Seeded from the clock when the class loads and only ever incremented, so each clone made
         * in this process gets a clipUUID no earlier clone got.
         */
        private val uuidCounter = AtomicLong(System.currentTimeMillis())
    }

    // runtime engine objects, never serialized or copied
    @Transient
    private var amAmAdvanceMosAicEffect: AmAdvanceMosAicEffect? = null
    @Transient
    private var audioChangeClip: AimaAudioClip? = null
    @Transient
    private var audioClip: AimaAudioClip? = null
    @Transient
    private var blendMaskerEffect: AmMaskShapeEffect? = null
    @Transient
    private var dynSubtitleClip: AmDynSubtitleSticker? = null
    @Transient
    private var engineSubtitleClip: AmEngineSubtitleSticker? = null
    @Transient
    private var fxClip: AmEngineEffect? = null
    @Transient
    private var mattingEffect: AmVideoMattingEffect? = null
    @Transient
    private var mosaicClip: AmWaterMarkRemoveEffect? = null
    @Transient
    private var musicClip: AimaAudioClip? = null
    @Transient
    private var normEffect: AmVideoNormEffect? = null
    @Transient
    private var stickerClip: AmVideoClipSticker? = null
    @Transient
    private var subtitleClip: AmSubtitleSticker? = null
    @Transient
    private var transitionClip: AmEngineTransition? = null

    // reverse video
    private var orignClipFilePath = ""
    private var videoReverseFileStr = ""
    private var videoMattingReverseFileStr = ""
    private var originVideoMattingReverseFileStr = ""

    @Transient
    private var reverser: AmAVReverser? = null
    @Transient
    private var mattingReverser: AmAVReverser? = null

    private var isReverseVideoType = false

    private var reverseStatus = YZPlayerClipReverseStatus.None
    private var reverseProgressBlock: ((Float, YZPlayerClipProgressStatus) -> Unit)? = null
    /**
     * 保存逆向进度状态
     */
    private var reverseProgressStatus = YZPlayerClipProgressStatus.Known

    private var isCopy = false

    //倒放
    fun reverseVideoClipWithOutputStr(
        outputStr: String,
        Complate: (Float, YZPlayerClipProgressStatus) -> Unit
    ) {
        this.reverseProgressBlock = Complate
        this.videoReverseFileStr = outputStr
        this.orignClipFilePath = clipFilePath

        val outputFile = File(videoReverseFileStr)
        if (outputFile.exists()) {
            // 复用此次倒放的文件
            val newClipTrimin = sourceDuration - clipTrimout
            val newClipTrimout = sourceDuration - clipTrimin
            clipFilePath = videoReverseFileStr
            reverseStatus = YZPlayerClipReverseStatus.Done
            clipTrimin = newClipTrimin
            clipTrimout = newClipTrimout
            Complate.invoke(1.0f, YZPlayerClipProgressStatus.End)
            return
        }

        // Stop any previous reverse job before its runner is replaced, so a stale job cannot keep
        // writing the same output.
        reverser?.stopJob()
        // Anything from the first "#" on is dropped; a path without "#" is used whole.
        val inputMedia = clipFilePath.substringBefore("#")
        val aminput = AmJobDesc.AmJobInput(inputMedia)
        val jobdesc = AmJobDesc()
        jobdesc.output = videoReverseFileStr as String
        jobdesc.inputs.add(aminput)
        // The main reverser is only set up here; it runs once startReverseVideoClip is called.
        reverser = AmAVReverser(jobdesc, null)
        reverser?.setJobListener(this)
        // 抠像资源倒放
        if (this.mattingPath.isNotEmpty() && File(this.mattingPath).exists()) {
            mattingReverser?.stopJob()
            this.originVideoMattingReverseFileStr = this.mattingPath
            val originVideoMattingFile = File(this.mattingPath)
            val originName = originVideoMattingFile.nameWithoutExtension
            val originSuffix = originVideoMattingFile.extension
            // For example "a.mp4" becomes "a_reverse.mp4", and a name with no extension gets just
            // "_reverse".
            val videoMattingReverseName =
                if (originSuffix.isNotEmpty()) originName + "_reverse." + originSuffix else originName + "_reverse"
            val videoMattingReverFile =
                File(originVideoMattingFile.parent ?: "", videoMattingReverseName)

            val finalVideoMattingReverSeFileStr =
                videoMattingReverFile.absolutePath
            this.videoMattingReverseFileStr = finalVideoMattingReverSeFileStr
            val inputMedia1 = this.mattingPath
            val aminput1 = AmJobDesc.AmJobInput(inputMedia1)
            val jobdesc1 = AmJobDesc()
            jobdesc1.output = videoMattingReverseFileStr as String
            jobdesc1.inputs.add(aminput1)
            // The matting reverse sets its own encoder options, while the main reverser passes
            // null.
            val encSetting = AmVideoEncSetting()
            encSetting.gopsec = 3.0f
            encSetting.profile = "baseline"
            encSetting.preset = "ultrafast"
            encSetting.rcmode = 0
            encSetting.crf = 22
            mattingReverser = AmAVReverser(jobdesc1, encSetting)
            mattingReverser?.setJobListener(this)
            // Unlike the main job, the matting reverse starts at once.
            mattingReverser?.startJob()
        }
    }

    fun startReverseVideoClip() {
        reverser?.startJob()
        reverseProgressBlock?.invoke(0f, YZPlayerClipProgressStatus.Start)
    }

    fun cancelReverseVideoClip() {
        reverser?.stopJob()
        reverser = null
        reverseProgressBlock?.invoke(0f, YZPlayerClipProgressStatus.Known)
    }

    /**
     * 在原始视频与倒放视频之间切换，并同步翻转裁剪区间
     */
    fun restoreReverseVideoClip() {
        when (reverseStatus) {
            YZPlayerClipReverseStatus.Done -> {
                // 切换回原始视频
                reverseStatus = YZPlayerClipReverseStatus.Restore
                clipFilePath = orignClipFilePath
                isReverseVideoType = false
                mattingVideoWithPath(originVideoMattingReverseFileStr, 0f, sourceDuration)
            }

            YZPlayerClipReverseStatus.Restore -> {
                // 切换为倒放视频
                reverseStatus = YZPlayerClipReverseStatus.Done
                clipFilePath = videoReverseFileStr
                isReverseVideoType = true
                mattingVideoWithPath(videoMattingReverseFileStr, 0f, sourceDuration)
            }

            else -> {}
        }
        // Runs after every branch, so the trims flip on each call. Calling this twice brings back
        // the original range.
        val newClipTrimin = sourceDuration - clipTrimout
        val newClipTrimout = sourceDuration - clipTrimin
        clipTrimin = newClipTrimin
        clipTrimout = newClipTrimout
    }

    fun resetReverseManagerStatus() {
        reverseStatus = YZPlayerClipReverseStatus.None
    }

    /**
     * Uses the same trim mirroring as reusing an existing output file, so both paths leave the
     * clip in the same state.
     */
    override fun onJobEnd(runner: AmJobRunner?) {
        if (runner == reverser) {
            val newClipTrimin = sourceDuration - clipTrimout
            val newClipTrimout = sourceDuration - clipTrimin
            clipFilePath = videoReverseFileStr
            reverseStatus = YZPlayerClipReverseStatus.Done
            clipTrimin = newClipTrimin
            clipTrimout = newClipTrimout
            isReverseVideoType = true
            // 检查是否有抠像文件，需要倒放
            if (videoMattingReverseFileStr.isNotEmpty()) {
                reverseProgressBlock?.invoke(0.99f, YZPlayerClipProgressStatus.Working)
            } else {
                reverseProgressBlock?.invoke(1f, YZPlayerClipProgressStatus.End)
                reverseProgressStatus = YZPlayerClipProgressStatus.End
            }
        } else if (runner == mattingReverser) {
            // 抠像资源倒放完成，重置抠像video
            reverseProgressBlock?.invoke(1f, YZPlayerClipProgressStatus.End)
            reverseProgressStatus = YZPlayerClipProgressStatus.End
            mattingVideoWithPath(videoMattingReverseFileStr, 0f, sourceDuration)
        }
    }

    override fun onJobProgress(runner: AmJobRunner?, position: Long, dur: Long) {
        var p = 0f
        // Only the main reverser reports progress. A zero duration reports 0 rather than dividing
        // by zero.
        if (runner === reverser) {
            if (dur > 0) {
                p = position.toFloat() / dur
            }
            reverseProgressBlock?.invoke(p, YZPlayerClipProgressStatus.Working)
        }
    }

    override fun onJobEvent(runner: AmJobRunner?, error: Boolean, value: String?) {
        // Every event from the main reverser is reported as Error; the error flag and value are
        // not read.
        if (runner === reverser) {
            reverseProgressBlock?.invoke(0f, YZPlayerClipProgressStatus.Error)
            reverseProgressStatus = YZPlayerClipProgressStatus.Error
        }
    }

    public override fun clone(): YZPlayerClip {
        // super.clone copies fields shallowly. Each mutable value object below is replaced so the
        // copy shares none of them with this clip.
        val superObject = super.clone() as YZPlayerClip

        // 复制可变属性的深拷贝
        superObject.clipPositionToZero = PointF(this.clipPositionToZero.x, this.clipPositionToZero.y)
        superObject.clipSizeToZero = SizeF(this.clipSizeToZero.width, this.clipSizeToZero.height)
        superObject.inClipRect = RectF(this.inClipRect)
        superObject.clipAPositionToZero = PointF(this.clipAPositionToZero.x, this.clipAPositionToZero.y)
        superObject.clipBPositionToZero = PointF(this.clipBPositionToZero.x, this.clipBPositionToZero.y)
        superObject.overlayMaskCenter = PointF(this.overlayMaskCenter.x, this.overlayMaskCenter.y)
        superObject.overlayMaskRectSize = SizeF(this.overlayMaskRectSize.width, this.overlayMaskRectSize.height)
        
        // 深拷贝关键帧及变速数组
        superObject.keyFrameArray = this.keyFrameArray.map { it.clone() }.toMutableList()
        superObject.mediaSpeedArray = this.mediaSpeedArray.map { it.clone() }.toMutableList()
        superObject.mediaCurveSpeedArray = this.mediaCurveSpeedArray.map { it.clone() }.toMutableList()
        // These lists are new, but their elements are shared with the source.
        superObject.textGradientColors = this.textGradientColors.toMutableList()
        superObject.paramAdjustArray = this.paramAdjustArray.toMutableList()
        
        // 运行时对象不复制（设置为null或重新创建）
        superObject.aiMosaicArray = mutableListOf()
        superObject.videoClip = null
        superObject.overlayVideoClip = null
        superObject.stickerClip = null
        superObject.transitionClip = null
        superObject.subtitleClip = null
        superObject.dynSubtitleClip = null
        superObject.engineSubtitleClip = null
        superObject.mosaicClip = null
        superObject.fxClip = null
        superObject.audioClip = null
        superObject.musicClip = null
        superObject.audioChangeClip = null
        superObject.normEffect = null
        superObject.blendMaskerEffect = null
        superObject.mattingEffect = null
        superObject.amAmAdvanceMosAicEffect = null

        // A fresh id means a clone never equals its source, and the copy can be told apart from
        // the clip it came from.
        superObject.clipUUID = uuidCounter.incrementAndGet()
        superObject.isCopy = true
        return superObject
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is YZPlayerClip) return false
        // Identity rests only on clipUUID, so two clips with different content but the same id are
        // equal.
        return this.clipUUID == other.clipUUID
    }

    override fun hashCode(): Int {
        // Based on the same field as equals, so equal clips always hash alike.
        return clipUUID.hashCode()
    }
}
