package com.obsavel.libvideoeditorunity

import android.graphics.Bitmap
import android.util.SizeF
import com.obsavel.libvideoeditorunity.datamodel.YZAudioSampleModel
import com.obsavel.libvideoeditorunity.datamodel.YZExportData
import com.obsavel.libvideoeditorunity.datamodel.YZMediaMdoel
import com.obsavel.libvideoeditorunity.datamodel.YZParserDataEffect
import hl.productor.aveditor.AimaAudioTrack
import hl.productor.aveditor.AimaTimeline
import hl.productor.aveditor.AimaVideoTrack
import hl.productor.aveditor.AmLiveWindow
import hl.productor.aveditor.TimelineContext
import hl.productor.aveditor.ffmpeg.AmWaveForm
import java.io.Serializable

class YZPlayerManager : Serializable, Cloneable {

    companion object {

        private const val TAG = "YZPlayerManager"

        // 序列化支持
        private const val serialVersionUID: Long = 1L

    }

    //------------------------------------------------ Export Setting ------------------------------------------------
    private var _exportSettings = YZExportData()
    /**
     * Read-only view of the private settings object; callers change its contents but cannot
     * replace it.
     */
    val exportSettings: YZExportData
        get() = _exportSettings
    var exportBitrate: Float = 0f
    var useBestModel: Boolean = false
    var creatByDraft: Boolean = false
    var fromeOldDraft: Boolean = false
    var isExporting: Boolean = false
    var isAiITG: Boolean = false//判断是否是ai自动生成成片

    @Transient
    var playControlDelegate: YZPlayerManagerPlayerControlDelegate? = null


    @Transient
    var playExportDelegate: YZPlayerManagerExportControlDelegate? = null //导出回调
    var playerProgress: Float = 0.0f//当前进度
    var currentTime: Float = 0f
        /**
         * Only this class can move currentTime.
         */
        private set
    var lastSeekPeriod: Int = 0

    @Transient
    var yzplayerCaptureImageBlock: ((bitmap: Bitmap?) -> Unit)? = null//当前帧截图回调
    @Transient
    var yzplayerAnalyseCompleteBlock: ((paths: MutableList<Any>) -> Unit)? = null//视频分解完成回调

    @Transient
    var yzplayerAudioAnalyseCompleteBlock: ((aiTags: MutableList<Any>) -> Unit)? = null//音频分析完成回调

    @Transient
    var yzplayerCaptureColorBlock: ((color: Int) -> Unit)? = null//当前帧颜色回调

    var viewAspect = 0f

    @Transient
    var playVideoMattingDelegate: YZPlayerManagerVideoMattingDelegate? = null//当前帧抠图回调

    //分析回调相关
    @Transient
    var analyseVideoDelegate: YZPlayerManagerAnalyseDelegate? = null

    //专业片头
    var headEffect: YZParserDataEffect? = null
    var tailEffect: YZParserDataEffect? = null
    var globalEffect: YZParserDataEffect? = null
    var proportionType: YZPlayManagerProportionType = YZPlayManagerProportionType.None
    var isAutoCircle: Boolean = true // 模板融合获得的地址是否循环播放

    @Transient
    private var timelineContext: TimelineContext? = null
    @Transient
    private var timeline: AimaTimeline? = null

    // 时间轴总时长,无时间轴时为0
    val timelineDuration: Float
        get() {
            // The field is read once, so the value used is the same for the null check and the
            // duration. With no timeline, 0L is passed to outputFL.
            val timeline = this.timeline
            return outputFL(timeline?.duration ?: 0L)
        }

    @Transient
    private var videoTrack: AimaVideoTrack? = null //主轨道
    @Transient
    private var audioTrack: AimaAudioTrack? = null //音频轨道

    @Transient
    private var soundTrack: AimaAudioTrack? = null
    @Transient
    private var musicTrack: AimaAudioTrack? = null
    @Transient
    private var dubTrack: AimaAudioTrack? = null
    @Transient
    private var audioChangeTrack: AimaAudioTrack? = null //用于调整音频

    var seekCompletePeriod: Int = 0

    @Transient
    private var pipVideoTrack: AimaVideoTrack? = null//画中画轨道

    @Transient
    private var themeOverlayClip: YZPlayerClip? = null

    @Transient
    var window: AmLiveWindow? = null //预览路径
    @Transient
    private var firstImage: Bitmap? = null//第一张预览

    private var audioSampleModel: YZAudioSampleModel? = null

    // 音频分析图形
    @Transient
    private var audioWaveForm: AmWaveForm? = null

    var trackHeader = "My Video" //片头名称
    var trackTail = "Thanks for Watching" //片尾名称

    var recordingAudioSwtich: Boolean = true
        set(newValue) {
            field = newValue
            // Music, sound and video clips are switched, but dub clips are not; the copy leaves
            // videoArray itself unchanged.
            var clips = videoArray.toMutableList()
            clips.addAll(musicArray)
            clips.addAll(soundArray)
            clips.forEach { changeAudioSwitch(it, field) }
        }

    var videoAudioSwtich: Boolean
        get() {
            // True if any video clip has audio switched on; an empty videoArray reads as false,
            // even right after setting true.
            for (clip in videoArray) {
                if (clip.audioSwtich) {
                    return true
                }
            }
            return false
        }
        set(newValue) {
            for (clip in videoArray) {
                clip.audioSwtich = newValue
            }
        }

    var renderViewSize = SizeF(0f, 0f)

    var musicArray: MutableList<YZPlayerClip> = ArrayList()//音乐
    var soundArray: MutableList<YZPlayerClip> = ArrayList()//音效
    /**
     * Java callers set this through setVideoArrayProp, not setVideoArray.
     */
    @set:JvmName("setVideoArrayProp")
    var videoArray: MutableList<YZPlayerClip> = ArrayList()//视频
    val stickerArray: MutableList<YZPlayerClip> = ArrayList()//贴纸
    val transitionArray: MutableList<YZPlayerClip> = ArrayList()//转场
    val subTitleArray: MutableList<YZPlayerClip> = ArrayList()//普通字幕
    val fxSubTitleArray: MutableList<YZPlayerClip> = ArrayList()//花字
    val dynSubTitleArray: MutableList<YZPlayerClip> = ArrayList()//动态字幕 
    val drawingStickerArray: MutableList<YZPlayerClip> = ArrayList()//涂鸦
    val mosaicArray: MutableList<YZPlayerClip> = ArrayList()//打马赛克
    val fxArray: MutableList<YZPlayerClip> = ArrayList()//混合模式
    val overlayVideoArray: MutableList<YZPlayerClip> = ArrayList() //混合视频
    val warterMarkArray: MutableList<YZPlayerClip> = ArrayList()//水印
    val customWarterMarkArray: MutableList<YZPlayerClip> = ArrayList()//自定义水印
    val themeHeadandTailArray: MutableList<YZPlayerClip> = ArrayList()//模板的开头结尾视频和图片

    val themeHTTextArray: MutableList<YZPlayerClip> = ArrayList()//模板的开头结尾文字

    val pipTextArray: MutableList<Any> = ArrayList()//画中画文字

    var dubArray: MutableList<YZPlayerClip> = ArrayList()//录音

    // 模板文件夹路径
    var themePath = ""

    // 模板渲染逻辑类型
    var themeEngineType = YZEngineType.None

    var trackHeaderFlag = true//是否支持编辑
    var trackTailFlag = true

    var timelineType: YZPlayManagerTimelineType = YZPlayManagerTimelineType.Custom//时间轴类型

    var themeClipCutMode = YZThemeClipCutMode.CutClip //替换时的对比操作 裁切还是加减速
    var themeReloadNeedUpdateMusic = true//替换时是否更换背景音 默认true

    var themeFullPath: String = "" //模板全路径

    var aiImageJson: String = "" //AI图像和视频剪画面获取的数据JsonArray
    var aiAutoWarpTextModelArray : MutableList<Any> = ArrayList() //AI图像和视频剪画面获取的文字
    var audioDataArray : MutableList<Any> = ArrayList() //音频数据
    var themeModel: YZMediaMdoel? = null //模板数据model


    private val analyserDescArray: MutableList<YZPlayerClip> = ArrayList()


    /**
     * 正常视频接口
     */
    val mainTrackVideoArray: MutableList<YZPlayerClip>
        get(){
            // Each header is inserted at index 0, so several headers come out reversed: headers
            // H1, H2 with videos V1, V2 give [H2, H1, V1, V2]. Tails keep their order at the end.
            // The result is a new list, so edits to it do not reach videoArray.
            var addVideoArray = videoArray.toMutableList()
            themeHeadandTailArray.forEach {
                if (it.isThemeHeader){
                    addVideoArray.add(0,it)
                }else{
                    addVideoArray.add(it)
                }
            }
            return addVideoArray
        }


    /**
     * 时间轴声音
     */
    val allMusicArray: MutableList<YZPlayerClip>
        get() {
            // A new list in the order music, sound, dub; adding to it changes none of the source
            // arrays.
            var addMusicArray = musicArray.toMutableList()
            addMusicArray.addAll(soundArray)
            addMusicArray.addAll(dubArray)
            return addMusicArray
        }

    /**
     * 马赛克数组,含各视频的AI马赛克
     */
    val mosaicCollectionArray: MutableList<YZPlayerClip>
        get() {
            // Manual mosaics come first, then each video's AI mosaics in video order; the result
            // is a new list.
            var list = mutableListOf<YZPlayerClip>()
            list.addAll(mosaicArray)
            videoArray.forEach {
                list.addAll(it.aiMosaicArray)
            }
            return list
        }

}
