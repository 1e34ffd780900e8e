package com.obsavel.libvideoeditorunity

import android.graphics.Bitmap
import android.graphics.PointF
import android.util.Log
import com.obsavel.libvideoeditorunity.datamodel.YZExportData
import hl.productor.aveditor.AimaAudioTrack
import hl.productor.aveditor.AimaTimeline
import hl.productor.aveditor.AimaVideoTrack
import hl.productor.aveditor.AmLiveWindow
import hl.productor.aveditor.TimelineContext
import java.io.Serializable

/**
 * Keeps the project's clip lists per track, which are serialisable and cloneable, apart from the
 * transient engine objects and delegates that play, export and analyse them.
 */
class YZPlayerManager : Serializable, Cloneable {

    /**
     * 当前工程配置的 全部视频轨道（多行作为视频轨）视频资源
     */
    var videoArray = mutableListOf<YZPlayerClip>()
    /**
     * 当前工程配置的 背景音乐
     */
    private var musicArray = mutableListOf<YZPlayerClip>()
    /**
     * 当前工程配置的 配音轨
     */
    private var dubArray = mutableListOf<YZPlayerClip>()
    /**
     * 当前工程配置的 音效轨
     */
    private var soundArray = mutableListOf<YZPlayerClip>()
    /**
     * 当前工程配置的 贴纸轨
     */
    private val stickerArray = mutableListOf<YZPlayerClip>()
    /**
     * 当前工程配置的 转场轨
     */
    private val transitionArray= mutableListOf<YZPlayerClip>()
    /**
     * 当前工程配置的 字幕轨
     */
    private val subTitleArray= mutableListOf<YZPlayerClip>()

    /**
     * 当前工程配置的 花字轨
     */
    private val fxSubTitleArray= mutableListOf<YZPlayerClip>()
    /**
     * 当前工程配置的 动态字幕轨
     */
    private val dynSubTitleArray= mutableListOf<YZPlayerClip>()
    /**
     * 当前工程配置的 涂鸦轨
     */
    private val drawingStickerArray = mutableListOf<YZPlayerClip>()
    /**
     * 当前工程配置的 马赛克轨
     */
    private val mosaicArray = mutableListOf<YZPlayerClip>()
    /**
     * 当前工程配置的 特效轨
     */
    private val fxArray = mutableListOf<YZPlayerClip>()
    /**
     * 当前工程配置的 画中画轨
     */
    private val overlayVideoArray = mutableListOf<YZPlayerClip>()
    /**
     * 当前工程配置的 水印轨
     */
    private val warterMarkArray = mutableListOf<YZPlayerClip>()
    /**
     * 当前工程配置的 用户水印轨
     */
    private val customWarterMarkArray = mutableListOf<YZPlayerClip>()
    /**
     * 当前工程配置的 片头片尾轨
     */
    private val themeHeadandTailArray = mutableListOf<YZPlayerClip>()
    /**
     * 当前工程配置的 片头片尾文字轨
     */
    private val themeHTTextArray = mutableListOf<YZPlayerClip>()

    /**
     * 当前工程配置的 画中画文字
     */
    private val pipTextArray = mutableListOf<Any>()

    private var aiAutoWarpTextModelArray = mutableListOf<Any>()

    /**
     * 音频波形数据
     */
    private var audioDataArray = mutableListOf<Any>()

    private val analyserDescArray = mutableListOf<YZPlayerClip>()

    private var _exportSettings = YZExportData()

    /**
     * Returns the held instance itself, so changes a caller makes to it alter this manager's
     * export settings. clone() gives the copy its own instance.
     */
    val exportSettings: YZExportData
        get() {
            return _exportSettings
        }

    @Transient
    private var videoTrack: AimaVideoTrack? = null

    /**
     * 背景音乐轨对应的音频轨，多行作为一条音频轨
     */
    @Transient
    private var musicTrack: AimaAudioTrack? = null
    /**
     * 配音轨对应的音频轨，多行作为一条音频轨
     */
    @Transient
    private var dubTrack: AimaAudioTrack? = null


    @Transient
    private var soundTrack: AimaAudioTrack? = null

    @Transient
    private var window: AmLiveWindow? = null
    @Transient
    private var timelineContext:TimelineContext? = null
    @Transient
    private var timeline: AimaTimeline? = null

    @Transient
    private var firstImage: Bitmap? = null

    @Transient
    private var playControlDelegate: YZPlayerManagerPlayerControlDelegate? = null
    @Transient
    private var playExportDelegate: YZPlayerManagerExportControlDelegate? = null
    @Transient
    private var playVideoMattingDelegate: YZPlayerManagerVideoMattingDelegate? = null
    @Transient
    private var analyseVideoDelegate: YZPlayerManagerAnalyseDelegate? = null
    @Transient
    private var yzplayerAnalyseCompleteBlock: ((MutableList<Any>) -> Unit)? = null
    @Transient
    private var yzplayerAudioAnalyseCompleteBlock: ((MutableList<Any>) -> Unit)? = null
    @Transient
    private var audioChangeTrack: AimaAudioTrack? = null
    @Transient
    private var audioTrack: AimaAudioTrack? = null
    @Transient
    private var pipVideoTrack: AimaVideoTrack? = null
    @Transient
    private var themeOverlayClip: YZPlayerClip? = null

    /**
     * Each failure is logged before dispatch. Job types other than the three below are only
     * logged. For the recode jobs, isAlpha is true only for "videoAlphaRecode".
     */
    fun onJobEvent(jobType: String, error: Boolean, value: String) {
        Log.e("YZPlayerManager", "onJobEvent [$jobType] error=$error value=$value")
        when (jobType) {
            "analyser" -> {
                analyseVideoDelegate?.yzplayerAnalyseError()
            }
            "videoAlphaRecode" -> {
                playVideoMattingDelegate?.yzplayerVideoMattingError(true)
            }
            "videoRecode" -> {
                playVideoMattingDelegate?.yzplayerVideoMattingError(false)
            }
        }
    }



    fun onJobEnd(jobType: String) {

        // The "analyser" branch runs only when a completion block is set. It clears videoClip on
        // every clip in videoArray itself, then hands over a new list that holds those same clip
        // objects.
        when (jobType) {
            "analyser" -> {
                yzplayerAnalyseCompleteBlock?.let {
                    for (video in videoArray) {
                        video.videoClip = null
                    }

                    it.invoke(videoArray.toMutableList())
                }
            }
            "videoAlphaRecode" -> {
                playVideoMattingDelegate?.yzplayerVideoMattingEnd(true)
            }
            "videoRecode" -> {
                playVideoMattingDelegate?.yzplayerVideoMattingEnd(false)
            }
        }
    }

    /**
     * rate is position/dur, e.g. 250/1000 gives 0.25. A dur of zero or less yields 0 instead of
     * dividing by zero. There is no clamp, so a position past dur gives a rate above 1.
     */
    fun onJobProgress(jobType: String, position: Long, dur: Long) {
        val rate = if (dur > 0) {
            position.toFloat() / dur.toFloat()
        } else {
            0f
        }
        when (jobType) {
            "analyser" -> {
                analyseVideoDelegate?.yzplayerAnalyseProgress(rate)
            }
            "videoAlphaRecode" -> {
                playVideoMattingDelegate?.yzplayerVideoMattingProgress(rate, true)
            }
            "videoRecode" -> {
                playVideoMattingDelegate?.yzplayerVideoMattingProgress(rate, false)
            }
        }
    }

    /**
     * Each call replaces all earlier samples. The block gets its own list, so changing it leaves
     * audioDataArray as it is.
     */
    fun onWaveInited(samplesData: List<Int>) {
        val samplesDada = samplesData.map { it }.toMutableList()
        audioDataArray.clear()
        audioDataArray.addAll(samplesDada)
        yzplayerAudioAnalyseCompleteBlock?.invoke(audioDataArray.toMutableList())
    }

    fun onWaveError(value: String) {
        Log.e("YZPlayerManager", "onWaveError: $value")
    }

    /**
     * super.clone() copies every field by reference, so videoArray, musicArray, dubArray and
     * soundArray are given new lists of cloned clips; edits to the copy's clips then do not reach
     * this instance.
     */
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): YZPlayerManager {
        (super.clone() as YZPlayerManager).apply {
            videoArray = this@YZPlayerManager.videoArray.map {
                it.clone()
            }.toMutableList()

            musicArray = this@YZPlayerManager.musicArray.map {
                it.clone()
            }.toMutableList()

            dubArray = this@YZPlayerManager.dubArray.map {
                it.clone()
            }.toMutableList()

            soundArray = this@YZPlayerManager.soundArray.map {
                it.clone()
            }.toMutableList()

            _exportSettings = this@YZPlayerManager._exportSettings.clone()

            analyserDescArray.clear()
            analyserDescArray.addAll(this@YZPlayerManager.analyserDescArray)

            stickerArray.clear()
            stickerArray.addAll(this@YZPlayerManager.stickerArray.map {
                it.clone()
            }.toMutableList())

            transitionArray.clear()
            transitionArray.addAll(this@YZPlayerManager.transitionArray.map {
                it.clone()
            }.toMutableList())

            subTitleArray.clear()
            subTitleArray.addAll(this@YZPlayerManager.subTitleArray.map {
                it.clone()
            }.toMutableList())

            fxSubTitleArray.clear()
            fxSubTitleArray.addAll(this@YZPlayerManager.fxSubTitleArray.map {
                it.clone()
            }.toMutableList())

            dynSubTitleArray.clear()
            dynSubTitleArray.addAll(this@YZPlayerManager.dynSubTitleArray.map {
                it.clone()
            }.toMutableList())

            drawingStickerArray.clear()
            drawingStickerArray.addAll(this@YZPlayerManager.drawingStickerArray.map {
                it.clone()
            }.toMutableList())
            mosaicArray.clear()
            mosaicArray.addAll(this@YZPlayerManager.mosaicArray.map {
                it.clone()
            }.toMutableList())
            fxArray.clear()
            fxArray.addAll(this@YZPlayerManager.fxArray.map {
                it.clone()
            }.toMutableList())
            overlayVideoArray.clear()
            overlayVideoArray.addAll(this@YZPlayerManager.overlayVideoArray.map {
                it.clone()
            }.toMutableList())

            warterMarkArray.clear()
            warterMarkArray.addAll(this@YZPlayerManager.warterMarkArray.map {
                it.clone()
            }.toMutableList())
            customWarterMarkArray.clear()
            customWarterMarkArray.addAll(this@YZPlayerManager.customWarterMarkArray.map {
                it.clone()
            }.toMutableList())

            themeHeadandTailArray.clear()
            themeHeadandTailArray.addAll(this@YZPlayerManager.themeHeadandTailArray.map {
                it.clone()
            }.toMutableList())

            themeHTTextArray.clear()
            themeHTTextArray.addAll(this@YZPlayerManager.themeHTTextArray.map {
                it.clone()
            }.toMutableList())


            pipTextArray.clear()
            pipTextArray.addAll(this@YZPlayerManager.pipTextArray)

            audioDataArray.clear()
            audioDataArray.addAll(this@YZPlayerManager.audioDataArray)

            aiAutoWarpTextModelArray.clear()
            aiAutoWarpTextModelArray.addAll(this@YZPlayerManager.aiAutoWarpTextModelArray)

            // Only the primary video clips are flagged as copies; clips on the other tracks keep
            // their isCopy value.
            videoArray.forEach {
                it.isCopy = true
            }
            // 复制出的实例不持有播放器、轨道和回调
            window = null
            timelineContext = null
            timeline = null
            videoTrack = null
            musicTrack = null
            dubTrack = null
            soundTrack = null
            audioTrack = null
            audioChangeTrack = null
            pipVideoTrack = null
            themeOverlayClip = null
            firstImage = null
            playControlDelegate = null
            playExportDelegate = null
            playVideoMattingDelegate = null
            analyseVideoDelegate = null

            // super.clone() also copied the engine, track and delegate references above, so they
            // are nulled to stop the copy from driving this instance's timeline or receiving its
            // callbacks.
            return this
        }
    }

    fun capturesColorWith(point: PointF) {
    }

    /**
     * Turns PiP rendering off once currentTime falls inside [inPoint, outPoint], with both ends
     * included. It acts only while the track is enabled and still rendering, and this method never
     * turns rendering back on.
     */
    fun onTimeChanged(currentTime: Long, isPlay: Boolean) {
        pipVideoTrack?.apply {
            if (this.isEnable && this.isRenderEnable && (currentTime <= this.outPoint) && (currentTime >= this.inPoint)) {
                this.isRenderEnable = false
            }
        }
    }

    interface YZPlayerManagerPlayerControlDelegate {
        fun yzplayerVideoMattingLoadComplete(path :String)//视频抠图加载完第一帧
        fun yzplayerVideoMattingSetPlayer()
        fun yzplayerPlayStatus(isPlay : Boolean)//视频抠图播放进度状态
        fun yzplayerCaptureExtractFrame(bitmap : Bitmap)//抽帧
        fun yzplayerCutSeekTo(pos : Int, isFromUser : Boolean)
    }
    interface YZPlayerManagerExportControlDelegate {
        fun yzplayerExportError() //导出失败
        fun yzplayerExportCancel() //取消导出
        fun yzplayerExportBegin() //开始导出
        fun yzplayerExportProgress(progress : Float )//导出中
        fun yzplayerExportComplete() //完成导出

        fun yzplayerOriginalFPSVideoAlphaExportProgress(progress : Float )//导出中
        fun yzplayerOriginalFPSVideoAlphaExportSuccess()  //导出成功
        fun yzplayerOrigianlFPSVideoAlphaExportFail()     //导出失败
    }
    /**
     * isAlpha is true for the alpha recode job and false for the plain recode job.
     */
    interface YZPlayerManagerVideoMattingDelegate {
        fun yzplayerVideoMattingError(isAlpha : Boolean) //抠图失败
        fun yzplayerVideoMattingProgress( progress : Float  , isAlpha : Boolean)//抠图导出中
        fun yzplayerVideoMattingEnd( isAlpha : Boolean) //抠图成功
    }

    /**
     * Progress values are the rate worked out in onJobProgress.
     */
    interface YZPlayerManagerAnalyseDelegate {
        fun yzplayerAnalyseProgress( progress : Float  )//分析进度
        fun yzplayerAnalyseError() //分析失败
    }

}
