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
import android.graphics.Typeface
import android.util.Log
import hl.productor.aveditor.effect.subtitle.TextPainterAttribute
import hl.productor.aveditor.AimaAudioClip
import hl.productor.aveditor.AmVec2
import java.io.File
import hl.productor.aveditor.AimaVideoClip
import android.graphics.Canvas
import java.io.FileOutputStream
import android.graphics.PointF
import java.util.Locale
import android.graphics.Color
import com.obsavel.libvideoeditorunity.datamodel.YZParserDataMusic
import hl.productor.aveditor.effect.EESlotSetting
import kotlin.jvm.Transient
import android.graphics.RectF
import com.obsavel.libvideoeditorunity.datamodel.YZFxAdjustModel
import com.obsavel.libvideoeditorunity.undo.YZForwardAndUndoTools

class YZPlayerManager : Serializable, Cloneable {

    companion object {

        private const val TAG = "YZPlayerManager"

        // 序列化支持
        private const val serialVersionUID: Long = 1L

        /** The manager whose timeline was built last; the static setDelegate acts on it. */
        @Volatile
        private var current: java.lang.ref.WeakReference<YZPlayerManager>? = null

        /**
         * Makes the delegate receive the play (and, if it implements it, export) callbacks of the
         * current manager; autoCircle sets its looping. The rate and the last flag are not used.
         */
        @JvmStatic
        fun setDelegate(delegate: Any?, autoCircle: Boolean, rate: Float, flag: Boolean) {
            // Does nothing when no manager has run initTimeline yet or the last one has been
            // collected, because current holds only a weak reference. A delegate that implements
            // only one of the two interfaces leaves the other delegate null, so each call replaces
            // both delegates.
            val manager = current?.get() ?: return
            manager.isAutoCircle = autoCircle
            manager.playControlDelegate = delegate as? YZPlayerManagerPlayerControlDelegate
            manager.playExportDelegate = delegate as? YZPlayerManagerExportControlDelegate
        }


        /** PlayerManager 解归档 */
        @JvmStatic
        fun unArchivePlayerManagerWith(
            draftPlayManager: YZPlayerManager,
            block: (errorPathArray: List<Any>, needRecall: Boolean, newPlayerManagerPathArray: List<Any>) -> Unit
        ): YZPlayerManager {
            // The new manager has no window yet, so initTimeline(0, 0) creates the tracks and then
            // returns before sizing the video or installing the playback listener. The title, flag
            // and size fields are copied before any clip is replayed, so the theme applied further
            // down sees the draft's header and tail text.
            YZForwardAndUndoTools.cleanAllDataArray()
            val playerManager = YZPlayerManager()
            playerManager.initTimeline(0, 0)

            // addThemeTimeline reads this flag and then does not add theme music, so the draft's
            // own music clips stay the only music.
            playerManager.creatByDraft = true

            playerManager.trackHeader = draftPlayManager.trackHeader
            playerManager.trackTail = draftPlayManager.trackTail
            playerManager.trackHeaderFlag = draftPlayManager.trackHeaderFlag
            playerManager.trackTailFlag = draftPlayManager.trackTailFlag

            playerManager.proportionType = draftPlayManager.proportionType
            playerManager.renderViewSize = draftPlayManager.renderViewSize
            playerManager.videoAudioSwtich = draftPlayManager.videoAudioSwtich
            playerManager.isAiITG = draftPlayManager.isAiITG

            // Restored clips keep their saved settings and times: as copies, binding them to new
            // engine objects replays the stored values instead of taking the engine's defaults.
            (draftPlayManager.videoArray + draftPlayManager.allMusicArray + draftPlayManager.getOldEngineOverlayData() +
                draftPlayManager.fxArray + draftPlayManager.warterMarkArray + draftPlayManager.customWarterMarkArray).forEach { it.isCopy = true }
            // The saved clip objects themselves are re-inserted, not copies of them, so the draft
            // manager and the new manager share clip instances; insertClipAtLast binds new engine
            // objects to those instances.
            draftPlayManager.videoArray.forEach {
                playerManager.insertClipAtLast(it)
                if (it.mediaSpeedArray.isNotEmpty()) {
                    // A self-assignment only has an effect through the property's setter. It runs
                    // after insertClipAtLast, so the setter acts on the engine clip that was just
                    // bound.
                    it.mediaSpeedArray = it.mediaSpeedArray
                }
                if (it.aiMosaicArray.isNotEmpty()) {
                    // AI mosaics are rebuilt: the old list is copied and cleared, and each entry
                    // is re-created with addAiMosaicItemWithMeshFile. The in and out times are
                    // then copied back, and the old engine effect is detached so it does not stay
                    // on the timeline beside the new one.
                    val oldAiMosaicArray = it.aiMosaicArray.toMutableList()
                    it.aiMosaicArray.clear()
                    oldAiMosaicArray.forEach { oddItem ->
                        val newItem = it.addAiMosaicItemWithMeshFile(
                            oddItem.meshFilePath,
                            oddItem.clipFilePath,
                            oddItem.aiMosaicMinToClip,
                            oddItem.aiMosaicMaxToClip,
                        )
                        newItem.aiMosaicMinInTrackIn = oddItem.aiMosaicMinInTrackIn
                        newItem.aiMosaicMaxInTrackOut = oddItem.aiMosaicMaxInTrackOut
                        oddItem.amAmAdvanceMosAicEffect?.removeFromParent()
                    }
                }
            }
            // Audio and overlay lists are replayed one list after another. insertClipAtLast
            // appends to the new manager's matching list, so the order inside each list is kept.
            draftPlayManager.musicArray.forEach {
                playerManager.insertClipAtLast(it)
            }
            draftPlayManager.soundArray.forEach {
                playerManager.insertClipAtLast(it)
            }
            draftPlayManager.dubArray.forEach {
                playerManager.insertClipAtLast(it)
            }
            draftPlayManager.stickerArray.forEach {
                playerManager.insertClipAtLast(it)
            }
            draftPlayManager.subTitleArray.forEach {
                playerManager.insertClipAtLast(it)
            }
            draftPlayManager.drawingStickerArray.forEach {
                playerManager.insertClipAtLast(it)
            }
            draftPlayManager.fxSubTitleArray.forEach {
                playerManager.insertClipAtLast(it)
                // As with the speed list, these self-assignments run the font setters again once
                // the engine subtitle is attached.
                it.textFont = it.textFont
                it.textFontFilePath = it.textFontFilePath
            }
            draftPlayManager.dynSubTitleArray.forEach {
                playerManager.insertClipAtLast(it)
            }
            draftPlayManager.mosaicArray.forEach {
                playerManager.insertClipAtLast(it)
            }
            draftPlayManager.fxArray.forEach {
                // The adjust values are copied into fresh YZFxAdjustModel objects before
                // insertClipAtLast. They are then put back and replayed one by one through
                // fxAdjustParamWithParamModel onto the effect that was just connected.
                val adjustParamArray = it.paramAdjustArray.map { oldAdjust ->
                    YZFxAdjustModel().also { newAdjust ->
                        newAdjust.adjustName = oldAdjust.adjustName
                        newAdjust.adjustValue = oldAdjust.adjustValue
                        newAdjust.isVolume = oldAdjust.isVolume
                        newAdjust.index = oldAdjust.index
                    }
                }
                playerManager.insertClipAtLast(it)

                it.paramAdjustArray = adjustParamArray.toMutableList()

                it.paramAdjustArray.forEach { item ->
                    it.fxAdjustParamWithParamModel(item)
                }
            }
            draftPlayManager.overlayVideoArray.forEach {
                playerManager.insertClipAtLast(it)
            }
            draftPlayManager.warterMarkArray.forEach {
                playerManager.insertClipAtLast(it)
            }
            draftPlayManager.customWarterMarkArray.forEach {
                playerManager.insertClipAtLast(it)
            }
            // The theme is applied again only when its folder still exists on disk. Otherwise the
            // project is restored without theme head, tail, transitions or overlays.
            if (draftPlayManager.themePath.isNotEmpty()) {
                if (playerManager.fileExists(draftPlayManager.themePath)) {
                    playerManager.addThemeTimeline(
                        draftPlayManager.themePath,
                        playerManager.trackHeader,
                        playerManager.trackTail,
                        playerManager.timelineType
                    )
                    playerManager.trackTailFlag = draftPlayManager.trackTailFlag
                    playerManager.trackHeaderFlag = draftPlayManager.trackHeaderFlag
                }
            }

            // Only user transitions are replayed, and only those whose index lies within
            // videoArray (at most videoArray.size − 1); theme transitions were already re-created
            // by addThemeTimeline. initTransEngineWithClip first removes any transition at the
            // same index, so a user transition replaces a theme one placed on the same boundary.
            val tempTransitionArray: MutableList<YZPlayerClip> = draftPlayManager.transitionArray
            val transitionDraftNormalArray = tempTransitionArray.filter {
                !it.mbCreateByTheme &&
                        it.clipTransitionIndex <= draftPlayManager.videoArray.size - 1
            }

            transitionDraftNormalArray.forEach {
                playerManager.addTransition(
                    it.clipFilePath,
                    it.clipTransitionIndex
                )
            }
            // The callback always receives two empty lists and false.
            block.invoke(emptyList(), false, emptyList())
            return playerManager
        }

        @JvmStatic
        fun creatAIComposeManagerWithJsonPath(path: String): YZPlayerManager {
            // Only the JSON path and the AI flag are recorded. No timeline or tracks are created,
            // so initTimeline must still run before this manager can play.
            val playerManager = YZPlayerManager()
            playerManager.aiImageJson = path
            playerManager.isAiITG = true

            return playerManager
        }

        /**
         * Fits a preview rectangle inside viewRect to the clips' aspect ratios. Each usable clip's
         * width/height is clamped to 0.5625…1.7777778. If any clip is wider than square, the
         * widest ratio sets the height; otherwise the narrowest sets the width. Example: a
         * 1000×1000 view and one 1920×1080 clip give a ratio of 1.7778, a height of 1000/1.7778 =
         * 562.5 and a vertical offset of (1000 − 562.5)/2 = 218.75.
         */
        @JvmStatic
        fun createPreviewViewRect(viewRect: RectF, array: List<Any>): RectF {
            val result = RectF(viewRect)
            // maxSize starts at 0 so that the check below can detect "no usable clip". minSize
            // starts at 1.0, so with only square clips it stays 1 and the width is set equal to
            // the height.
            var maxSize = 0.0f
            var minSize = 1.0f
            array.forEach {
                val clip = it as? YZPlayerClip
                if (clip != null && clip.clipInfoWidth > 0f && clip.clipInfoHeight > 0f) {
                    val size =
                        (clip.clipInfoWidth / clip.clipInfoHeight).coerceIn(0.5625f, 1.7777778f)
                    if (size > maxSize) {
                        maxSize = size
                    }
                    if (size < minSize) {
                        minSize = size
                    }
                }
            }
            // With no YZPlayerClip of positive size, a copy of the input rectangle is returned
            // unchanged.
            if (maxSize == 0.0f) {
                return result
            } else {
                if (maxSize > 1.0f) {
                    val viewHeight = viewRect.height()
                    result.bottom = result.top + result.width() / maxSize
                    result.offset(0f, (viewHeight - result.height()) * 0.5f)
                } else {
                    // Portrait case: a 1080×1920 clip gives a ratio of 0.5625, so a view 1000 high
                    // becomes 562.5 wide and is moved right by (1000 − 562.5)/2 = 218.75 to stay
                    // centred.
                    if (minSize < 1.0f) {
                        maxSize = minSize
                    }
                    val viewWidth = viewRect.width()
                    result.right = result.left + result.height() * maxSize
                    result.offset((viewWidth - result.width()) * 0.5f, 0f)
                }
            }
            return result
        }

        @JvmStatic
        fun playerManagerConfigJsonModelWithDir(dirPath: String): YZMediaMdoel {
            return YZMediaMdoel()
        }

        @JvmStatic
        fun mergeVideoFxFiles(sharedimagesDir: String, videofxSrc: String, outputfile: String) {
        }
    }

    //------------------------------------------------ Export Setting ------------------------------------------------
    private var _exportSettings = YZExportData()
    /**
     * Read-only view of the settings passed to the last startExportWithSettings call. The
     * hardware-encoder retry in the export listener sets hwencoder to false on this same object.
     */
    val exportSettings: YZExportData
        get() = _exportSettings
    /**
     * Set only by exportSpaceSize, to the per-mode rate it used for its estimate.
     */
    var exportBitrate: Float = 0f
    var useBestModel: Boolean = false
    var creatByDraft: Boolean = false
    var fromeOldDraft: Boolean = false
    /**
     * Set true at the start of startExportWithSettings. It is cleared by the export error and end
     * callbacks and by cancelExportWorking.
     */
    var isExporting: Boolean = false
    var isAiITG: Boolean = false//判断是否是ai自动生成成片

    @Transient
    var playControlDelegate: YZPlayerManagerPlayerControlDelegate? = null


    @Transient
    var playExportDelegate: YZPlayerManagerExportControlDelegate? = null //导出回调
    /**
     * A fraction from 0 to 1 of the timeline, written by the playback listener that initTimeline
     * installs.
     */
    var playerProgress: Float = 0.0f//当前进度
    /**
     * Updated from playback progress and directly by playerSeek. The getCurrent…Clip lookups read
     * it, and so does the first-frame check in the capture callback.
     */
    var currentTime: Float = 0f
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

    /**
     * Width/height ratio used by updateAllOverlayPosition; a value of zero or less is treated
     * there as 1.
     */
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
    /**
     * Read by the end-of-play listener: when true, playback seeks to 0 and starts again. The
     * static setDelegate overwrites it.
     */
    var isAutoCircle: Boolean = true // 模板融合获得的地址是否循环播放

    /**
     * initTimeline creates this once and reuses it on later calls; releaseTimeline releases it on
     * a background thread. Transient fields are skipped by Java serialization, and clone resets
     * the engine-related ones to null.
     */
    @Transient
    private var timelineContext: TimelineContext? = null
    @Transient
    var timeline: AimaTimeline? = null

    // 时间轴总时长,无时间轴时为0
    val timelineDuration: Float
        get() {
            // Converts the engine duration with outputFL. The value is 0 before initTimeline and
            // after releaseTimeline, when timeline is null.
            val timeline = this.timeline
            return outputFL(timeline?.duration ?: 0L)
        }

    /**
     * initTimeline creates the tracks in this order: main video, music, sound, dub, the audio
     * track used for FX sounds, the audio-change track, and then the auxiliary video track for
     * picture-in-picture.
     */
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
    var pipVideoTrack: AimaVideoTrack? = null//画中画轨道

    /**
     * The most recent theme overlay effect, either the global overlay or the last PiP text effect.
     * removeCurrentTheme detaches it.
     */
    @Transient
    private var themeOverlayClip: YZPlayerClip? = null

    @Transient
    var window: AmLiveWindow? = null //预览路径
    @Transient
    var firstImage: Bitmap? = null//第一张预览

    var audioSampleModel: YZAudioSampleModel? = null

    // 音频分析图形
    @Transient
    private var audioWaveForm: AmWaveForm? = null

    /**
     * Default header and tail text. addThemeTimeline replaces both with locale-based defaults for
     * Custom themes.
     */
    var trackHeader = "My Video" //片头名称
    var trackTail = "Thanks for Watching" //片尾名称

    /**
     * The switch is applied to every video, music and sound clip through changeAudioSwitch. That
     * method remembers clips that were already off, so switching back on leaves them off.
     */
    var recordingAudioSwtich: Boolean = true
        set(newValue) {
            field = newValue
            var clips = videoArray.toMutableList()
            clips.addAll(musicArray)
            clips.addAll(soundArray)
            clips.forEach { changeAudioSwitch(it, field) }
        }

    /**
     * Computed, not stored. It reads true when at least one video clip has its audio on, so an
     * empty videoArray reads false. Setting it writes the same value to every video clip.
     */
    var videoAudioSwtich: Boolean
        get() {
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

    /**
     * Each clip kind lives in its own list. getArrayByType maps a media type to its list, and most
     * add, find and remove methods go through that mapping.
     */
    var musicArray: MutableList<YZPlayerClip> = ArrayList()//音乐
    var soundArray: MutableList<YZPlayerClip> = ArrayList()//音效
    /**
     * The JVM name of this setter is changed so it does not clash with the setVideoArray(List)
     * method below, which also creates engine clips.
     */
    @set:JvmName("setVideoArrayProp")
    var videoArray: MutableList<YZPlayerClip> = ArrayList()//视频
    var stickerArray: MutableList<YZPlayerClip> = ArrayList()//贴纸
        private set
    var transitionArray: MutableList<YZPlayerClip> = ArrayList()//转场
        private set
    var subTitleArray: MutableList<YZPlayerClip> = ArrayList()//普通字幕
        private set
    var fxSubTitleArray: MutableList<YZPlayerClip> = ArrayList()//花字
        private set
    var dynSubTitleArray: MutableList<YZPlayerClip> = ArrayList()//动态字幕 
        private set
    var drawingStickerArray: MutableList<YZPlayerClip> = ArrayList()//涂鸦
        private set
    var mosaicArray: MutableList<YZPlayerClip> = ArrayList()//打马赛克
        private set
    var fxArray: MutableList<YZPlayerClip> = ArrayList()//混合模式
        private set
    var overlayVideoArray: MutableList<YZPlayerClip> = ArrayList() //混合视频
        private set
    var warterMarkArray: MutableList<YZPlayerClip> = ArrayList()//水印
        private set
    var customWarterMarkArray: MutableList<YZPlayerClip> = ArrayList()//自定义水印
        private set
    /**
     * Theme-created video and photo clips (header and tail) are kept here rather than in
     * videoArray; mainTrackVideoArray merges them back in track order.
     */
    var themeHeadandTailArray: MutableList<YZPlayerClip> = ArrayList()//模板的开头结尾视频和图片
        private set

    /**
     * Theme-created text and FX clips. addThemeFXClipWithFilePath and addHTTextWithText append
     * here, and removeCurrentTheme empties the list.
     */
    var themeHTTextArray: MutableList<YZPlayerClip> = ArrayList()//模板的开头结尾文字
        private set

    var pipTextArray: MutableList<Any> = ArrayList()//画中画文字
        private set

    var dubArray: MutableList<YZPlayerClip> = ArrayList()//录音

    // 模板文件夹路径
    var themePath = ""

    // 模板渲染逻辑类型
    var themeEngineType = YZEngineType.None

    var trackHeaderFlag = true//是否支持编辑
    var trackTailFlag = true

    /**
     * Decides how addThemeTimeline treats a theme: Custom sets the header and tail text, Kadian
     * fixes clip durations and always places theme transitions, and Pip adds the theme's text
     * effects.
     */
    var timelineType: YZPlayManagerTimelineType = YZPlayManagerTimelineType.Custom//时间轴类型

    var themeClipCutMode = YZThemeClipCutMode.CutClip //替换时的对比操作 裁切还是加减速
    /**
     * reloadCurrentTheme clears this so the theme's music survives the reload. addThemeTimeline
     * sets it back to true once it has run with a timeline.
     */
    var themeReloadNeedUpdateMusic = true//替换时是否更换背景音 默认true

    var themeFullPath: String = "" //模板全路径

    var aiImageJson: String = "" //AI图像和视频剪画面获取的数据JsonArray
    var aiAutoWarpTextModelArray : MutableList<Any> = ArrayList() //AI图像和视频剪画面获取的文字
    var audioDataArray : MutableList<Any> = ArrayList() //音频数据
    var themeModel: YZMediaMdoel? = null //模板数据model


    /**
     * Filled by oneClickMovieProduction.
     */
    private var analyserDescArray: MutableList<YZPlayerClip> = ArrayList()


    /**
     * 正常视频接口
     */
    val mainTrackVideoArray: MutableList<YZPlayerClip>
        get(){
            // Builds a new list on every call: headers marked isThemeHeader go to the front and
            // every other theme clip goes to the end. Example: videos [A, B] plus header H and
            // tail T give [H, A, B, T]. Indexes in this list count the header, as the engine track
            // does once a theme header is inserted at 0; videoArray indexes do not.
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
            // Builds a new list on every call, in the order music, sound, dub. Adding or removing
            // entries here does not change the manager's own lists.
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
            // Builds a new list: the free mosaics first, then each video clip's AI mosaics in
            // video order.
            var list = mutableListOf<YZPlayerClip>()
            list.addAll(mosaicArray)
            videoArray.forEach {
                list.addAll(it.aiMosaicArray)
            }
            return list
        }

    fun setFontTypeFaceMap(fontTypeFaceMap: Map<String, Typeface>) {
        // The map is copied into a LinkedHashMap before it is handed over, so later changes to the
        // caller's map are not seen.
        TextPainterAttribute.setFontTypeFaceMap(LinkedHashMap(fontTypeFaceMap))
    }

    // MARK: - 核心生命周期

    /**
     * 设置渲染 View（必须在 initTimeline 前调用）
     */
    fun setPrepareView(liveWindow: AmLiveWindow) {
        // The window is stored even when no context exists yet. If initTimeline has already run,
        // the window is connected at once.
        window = liveWindow
        timelineContext?.connectWindow(liveWindow)
    }

    /**
     * 初始化时间线：创建所有轨道并连接窗口
     */
    fun initTimeline(glViewWidth: Int, glViewHeight: Int) {
        // Records this manager as the one the static setDelegate acts on. An existing context and
        // existing tracks are reused, so a second call adds no duplicate tracks. The size, window
        // and listener steps run only when a window was set beforehand.
        current = java.lang.ref.WeakReference(this)
        val context = timelineContext ?: TimelineContext().also { timelineContext = it }
        val tl = context.timeline.also { timeline = it }

        // 开启字幕模式
        context.setSubtileMode(true)

        videoTrack = videoTrack ?: tl?.appendVideoTrack()
        musicTrack = musicTrack ?: tl?.appendAudioTrack()
        soundTrack = soundTrack ?: tl?.appendAudioTrack()
        dubTrack = dubTrack ?: tl?.appendAudioTrack()
        audioTrack = audioTrack ?: tl?.appendAudioTrack()
        audioChangeTrack = audioChangeTrack ?: tl?.appendAudioTrack()
        pipVideoTrack = pipVideoTrack ?: tl?.appendAuxVideoTrack()

        // Without a window the method stops here, after the tracks exist but before the listener
        // is installed, so no progress or end-of-play callbacks are delivered.
        val w = window ?: run {
            Log.e("YZPlayerManager", "initTimeline: window is null, 请先调用 setPrepareView")
            return
        }
        tl?.changeVideoSize(glViewWidth, glViewHeight)
        context.connectWindow(w)
        // renderViewSize takes the window's own pixel size, not the glView size passed in.
        renderViewSize = SizeF(w.width.toFloat(), w.height.toFloat())

        val tc = context
        context.setEditorListener(object : TimelineContext.EditorListener {

            override fun onUpdateCurTlPosition(durationUs: Long, curPosUs: Long) {
                // Guards against a zero duration and a NaN ratio. Example: duration 10 000 000 and
                // position 2 500 000 give progress 0.25; with a timelineDuration of 10,
                // currentTime becomes 2.5.
                playerProgress = if (durationUs > 0)
                    (curPosUs.toFloat() / durationUs).let { if (it.isNaN()) 0f else it }
                else 0f
                currentTime = timelineDuration * playerProgress
                playControlDelegate?.yzplayerPlayProgress(playerProgress)
            }

            override fun onCapturedFrame(captureId: Int, bitmap: Bitmap?) {
                // Only a capture taken while currentTime is exactly 0 is kept as firstImage. Every
                // non-null bitmap is still passed to the capture block.
                if (currentTime == 0f) {
                    firstImage = bitmap
                }
                bitmap?.let { yzplayerCaptureImageBlock?.invoke(it) }
            }

            override fun onChangeTlDur(durationUs: Long) {
            }

            override fun onEndTlPlay() {
                // Looping restarts from 0 before the delegate is told, so the finish callback
                // fires on every loop.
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

    /**
     * Keeps renderViewSize and the engine video size in step. The float size is truncated to whole
     * pixels, so 1079.6 becomes 1079.
     */
    fun setTimelineWindowSize(size: SizeF) {
        renderViewSize = size
        timeline?.changeVideoSize(
            size.width.toInt(),
            size.height.toInt()
        )
    }

    /**
     * Both aliases pass through to setTimelineWindowSize.
     */
    fun changeWindowSize(size: SizeF) = setTimelineWindowSize(size)

    fun setViewportSize(width: Int, height: Int) = setTimelineWindowSize(SizeF(width.toFloat(), height.toFloat()))

    /** The preview window; assigning it is setPrepareView. */
    var prepareView: AmLiveWindow?
        get() = window
        @JvmName("setPrepareViewProp")
        set(value) {
            // Assigning null is ignored, and the window already stored stays in place.
            value?.let { setPrepareView(it) }
        }

    /** Music, sound and dub clips, without the custom watermarks. */
    val audioArrayNoCustom: List<YZPlayerClip>
        get() = allMusicArray

    /** A custom FX watermark from a template folder; it goes into customWarterMarkArray. */
    fun addCustomFxWaterMarkWithPath(dirPath: String): YZPlayerClip =
        addFxSubtitleWithfxPath(dirPath, "", YZPlayerClipMediaType.CustomFXWaterMark)

    /** Moves the clip to the top of its array and re-orders the engine drawing to match. */
    fun addSort(clip: YZPlayerClip) {
        // Brings the clip to the top by moving it to the end of its list. It then sets every
        // entry's z value to its list position, using the first non-null of its engine subtitle,
        // sticker, subtitle or dynamic subtitle object. A clip not found in its list is left
        // alone.
        val array = getMediaArrayWithClip(clip)
        if (!array.remove(clip)) return
        array.add(clip)
        array.forEachIndexed { index, it ->
            (it.engineSubtitleClip ?: it.stickerClip ?: it.subtitleClip ?: it.dynSubtitleClip)?.setZValue(index)
        }
    }

    fun playerManagerPlay() {
        // Play, pause and stop do nothing before initTimeline or after releaseTimeline, when the
        // context is null.
        timelineContext?.play()
    }

    fun playerManagerPause() {
        timelineContext?.pause()
    }

    fun playerManagerStop() {
        timelineContext?.stop()
    }

    fun playerSeek(time: Float) {
        // currentTime is set at once, so the time-based lookups use the new time before the engine
        // reports any progress.
        currentTime = time
        timelineContext?.seek(time.inputFL())
    }

    // MARK: - 导出控制

    fun startExportWithSettings(setting: YZExportData) {
        // The settings are stored and exporting is marked before the context is checked. A size or
        // frame rate of zero or less falls back to 1080×1920 at 30 fps. The bit mode picks a bit
        // rate that is passed divided by 1000; for example, Middle gives 6 000 000, which becomes
        // 6000.
        _exportSettings = setting
        isExporting = true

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
            .setVideoBitrate(setting.hwencoder, bitrate / 1000)
            .setHwEncoder(setting.hwencoder)

        // The same settings object is kept for the hardware-encoder retry below.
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

            // On a hardware encoder failure, the export is aborted and started again with
            // hwencoder set to false on the same settings object. cancelExportWorking also removes
            // every WaterMark clip, so the second export runs without them.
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
        // WaterMark clips are removed from both their list and the engine whenever an export is
        // cancelled.
        removeClipWithType(YZPlayerClipMediaType.WaterMark)
        timelineContext?.abortExport()
        isExporting = false
    }

    /**
     * The estimate is a per-mode rate times timelineDuration, and the rate is also stored in
     * exportBitrate. Example: High on a timeline of 12.5 gives 8000 × 12.5 = 100 000.
     */
    fun exportSpaceSize(
        resolutionMode: YZResolutionMode,
        bitMode: YZBitMode,
        frameRate: Int,
    ): Float {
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
        // Replaces videoArray with a copy of clips. If the main track exists, the engine is then
        // brought in line. Clips without an engine clip are inserted at their position, photos
        // with a minimum duration and other clips with their trim range; for example, a clipTrimin
        // of 1.25 becomes 1 250 000. Bound clips whose engine index differs from their position
        // are removed and inserted again there. Clips whose path before '#' is empty are skipped.
        videoArray = clips.toMutableList()
        val track = videoTrack ?: return
        clips.forEachIndexed { index, clip ->
            if (clip.videoClip == null) {
                val path = clip.clipFilePath.substringBefore("#")
                if (path.isEmpty()) return@forEachIndexed
                val newClip = if (clip.mediaType == YZPlayerClipMediaType.Photo) {
                    track.insertClip(path, index)?.also {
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

    @JvmName("toEngineIntOf")
    private fun toEngineInt(type: YZEngineType): Int = type.toEngineInt()

    /**
     * None uses the same engine code, 1, as Engine1.
     */
    private fun YZEngineType.toEngineInt(): Int = when (this) {
        YZEngineType.Engine1 -> 1
        YZEngineType.Engine2 -> 2
        YZEngineType.Engine3 -> 3
        YZEngineType.None -> 1
    }

    // 插入素材
    fun insertClip(clip: YZPlayerClip, atIndex: Int) {
        // Adds the clip to its list and creates its engine object. For videos and photos, the list
        // index moves down by one when a theme clip leads the main track, because that clip sits
        // in themeHeadandTailArray while atIndex counts it; the engine insert still uses atIndex.
        // Example: a header plus three videos and atIndex 2 give videoArray index 1 and engine
        // index 2.
        val arr: MutableList<YZPlayerClip> = getMediaArrayWithClip(clip)


        // 首个片段由主题生成时，视频/图片的插入位置前移一位
        val firstVideoClip = mainTrackVideoArray.firstOrNull()
        // Both branches clamp into 0…arr.size, so an out-of-range index inserts at an end instead
        // of throwing.
        arr.add(
            if (firstVideoClip != null && firstVideoClip.mbCreateByTheme && (clip.mediaType == YZPlayerClipMediaType.Video || clip.mediaType == YZPlayerClipMediaType.Photo)
            ) {
                (atIndex - 1).coerceAtLeast(0).coerceIn(0..arr.size)
            } else {
                atIndex.coerceIn(0..arr.size)
            },
            clip
        )

        val path = clip.clipFilePath.substringBefore("#")
        when (clip.mediaType) {
            YZPlayerClipMediaType.Video -> {
                clip.videoClip = videoTrack?.insertClip(
                    path,
                    atIndex,
                    inputFL(clip!!.clipTrimin),
                    inputFL(clip!!.clipTrimout)
                )
            }

            YZPlayerClipMediaType.Photo -> {
                clip.videoClip = videoTrack?.insertClip(
                    path,
                    atIndex,
                    inputFL(clip!!.clipTrimin),
                    inputFL(clip!!.clipTrimout)
                )

            }


            YZPlayerClipMediaType.Dub -> {
                clip.musicClip = dubTrack?.insertClip(
                    path,
                    atIndex,
                    inputFL(clip.clipTrimin),
                    inputFL(clip!!.clipTrimout)
                )
            }

            YZPlayerClipMediaType.Music -> {
                clip.musicClip = musicTrack?.insertClip(
                    path,
                    atIndex,
                    inputFL(clip!!.clipTrimin),
                    inputFL(clip!!.clipTrimout)
                )
            }

            YZPlayerClipMediaType.Sound -> {
                clip.musicClip = soundTrack?.insertClip(
                    path,
                    atIndex,
                    inputFL(clip!!.clipTrimin),
                    inputFL(clip!!.clipTrimout)
                )
            }

            YZPlayerClipMediaType.Sticker -> {
                // The sticker and text kinds need the timeline's sticker manager. Without a
                // timeline the method returns here, which leaves the clip in its list with no
                // engine object and skips syncData.
                val timeline = this.timeline ?: return
                val videoClipSticker =
                    timeline.videoStickerMgr.addVideoClipSticker(8)
                videoClipSticker?.setFilePath(clip.clipFilePath)
                videoClipSticker?.setLoop(true)
                clip.stickerClip = videoClipSticker
            }

            YZPlayerClipMediaType.Drawing -> {
                val timeline = this.timeline ?: return
                val videoClipSticker =
                    timeline.videoStickerMgr.addVideoClipSticker(7)
                videoClipSticker?.setFilePath(clip.clipFilePath)
                clip.stickerClip = videoClipSticker
            }

            YZPlayerClipMediaType.Subtitle -> {
                val timeline = this.timeline ?: return
                clip.subtitleClip =
                    timeline.videoStickerMgr.addSubtitleSticker(13)
            }

            YZPlayerClipMediaType.DynSubtitle -> {
                val timeline = this.timeline ?: return
                clip.dynSubtitleClip =
                    timeline.videoStickerMgr.addDynSubtitleSticker(11)
            }

            // FX subtitles and custom FX watermarks are built here the same way as in
            // addFxSubtitleWithfxPath. The folder's JSON is read first. Engine3 is then pointed at
            // config.json, and the other engines take the folder plus the JSON's size, scale and
            // duration (divided by 1000 before inputFL).
            YZPlayerClipMediaType.FxSubtitle, YZPlayerClipMediaType.CustomFXWaterMark -> {
                val timeline = this.timeline ?: return

                clip.initFXJsonWithFolderPath(clip.clipFilePath)
                val engineSubtitleClip = timeline.videoStickerMgr.addEngineSubtitleSticker(
                    12,
                    clip.themeEngineType.toEngineInt()
                )
                if (clip.themeEngineType == YZEngineType.Engine3) {
                    engineSubtitleClip?.setAETextConfigPath(clip.clipFilePath + "/config.json")
                } else {
                    engineSubtitleClip?.eng1EffectDir = clip.clipFilePath
                    clip.subtitleData?.let { data ->
                        engineSubtitleClip?.jsonAspect =
                            AmVec2(data.width, data.height)
                        engineSubtitleClip?.jsonScale = data.scale
                        engineSubtitleClip?.jsonDuration = inputFL(data.duration / 1000f)

                        // The text aspect is set only when both sizes are positive; for example,
                        // 300 × 100 gives 3.0.
                        if (data.textWidth > 0 && data.textHeight > 0) {
                            engineSubtitleClip?.eng1TextFixAspect =
                                data.textWidth / data.textHeight
                        }
                    }
                }
                clip.engineSubtitleClip = engineSubtitleClip
            }

            // A mosaic whose folder exists is built as an FX sticker from that folder. An empty or
            // missing path gets the plain remove effect instead.
            YZPlayerClipMediaType.Mosica -> {
                val timeline = this.timeline ?: return
                if (clip.clipFilePath.isNotEmpty() && File(clip.clipFilePath).exists()) {
                    clip.initFXJsonWithFolderPath(clip.clipFilePath)
                    connectFXandFXClip(clip)
                } else {
                    clip.mosaicClip =
                        timeline.videoEffectMgr.addWaterMarkRemoveEffect(0)
                }
            }

            YZPlayerClipMediaType.Fx -> {
                clip.initFXJsonWithFolderPath(clip.clipFilePath)
                connectFXandFXClip(clip)
            }

            // Overlay clips go to the picture-in-picture track with the canvas height ratio set to
            // 1.
            YZPlayerClipMediaType.VideoOverlay, YZPlayerClipMediaType.ImageOverlay -> {
                val overlayVideoClip = pipVideoTrack?.insertClip(
                    clip.clipFilePath.split("#")[0],
                    atIndex,
                    inputFL(clip.clipTrimin),
                    inputFL(clip.clipTrimout)
                )
                overlayVideoClip?.normEffect?.videoCanvasHeightRatio = 1f
                clip.overlayVideoClip = overlayVideoClip
            }

            else -> {

            }
        }
        // Runs after the engine object is attached, so the clip's stored fields are applied to it.
        // The early returns above skip this call.
        clip.syncData()
    }

    // 末尾插入素材
    fun insertClipAtLast(clip: YZPlayerClip) {
        val arr: MutableList<YZPlayerClip> = getMediaArrayWithClip(clip)
        // The list size is passed as atIndex; insertClip then applies its own shift and clamping.
        insertClip(clip, arr.size)
    }

    // 删除特定位置的素材
    fun removeClipAtIndex(index: Int, fromArray: MutableList<YZPlayerClip>) {
        // An index outside the list is ignored.
        if (index >= 0 && index < fromArray.size) {
            val clip = fromArray[index]
            removeClip(clip, fromArray)
        }
    }

    // 删除素材
    fun removeClip(clip: YZPlayerClip, fromArray: MutableList<YZPlayerClip>) {
        // Detaches every engine object the clip may own, then clears the references so a later
        // insert starts without old bindings. AI-linked mosaics are also removed from every
        // video's AI list. Finally the clip leaves fromArray, which should be the list that holds
        // it.
        clip.videoClip?.removeFromParent()
        clip.stickerClip?.removeFromParent()
        clip.subtitleClip?.removeFromParent()
        clip.engineSubtitleClip?.removeFromParent()
        clip.dynSubtitleClip?.removeFromParent()
        clip.mosaicClip?.removeFromParent()
        clip.fxClip?.removeFromParent()
        clip.audioClip?.removeFromParent()
        clip.overlayVideoClip?.removeFromParent()
        clip.musicClip?.removeFromParent()
        clip.transitionClip?.removeFromParent()
        clip.amAmAdvanceMosAicEffect?.removeFromParent()

        clip.videoClip = null
        clip.stickerClip = null
        clip.subtitleClip = null
        clip.engineSubtitleClip = null
        clip.dynSubtitleClip = null
        clip.mosaicClip = null
        clip.fxClip = null
        clip.audioClip = null
        clip.overlayVideoClip = null
        clip.musicClip = null
        clip.transitionClip = null


        clip.amAmAdvanceMosAicEffect = null

        if (clip.isRelateAi) {
            videoArray.forEach { item ->
                item.aiMosaicArray.remove(clip)
            }
        }

        fromArray.remove(clip)
    }

    /**
     * For main-track clips, transitions on the boundary after the clip (clipTransitionIndex equal
     * to its main-track index) are removed and later ones move down by one. Example: with
     * transitions at 0, 1 and 2, removing the clip at index 1 drops transition 1 and turns 2 into
     * 1, while 0 stays.
     */
    fun removeClip(clip: YZPlayerClip) {
        val arr = getMediaArrayWithClip(clip)
        if (clip.mediaType == YZPlayerClipMediaType.Video || clip.mediaType == YZPlayerClipMediaType.Photo) {
            val index = mainTrackVideoArray.indexOf(clip)
            if (index >= 0 && transitionArray.isNotEmpty()) {
                val list = mutableListOf<YZPlayerClip>()
                transitionArray.forEach {
                    if (it.clipTransitionIndex == index) {
                        list.add(it)
                    }
                }
                list.forEach {
                    removeTransitionClip(it)
                }
                // Remaining transitions after the removed clip shift down by one, so each stays
                // on the same clip boundary.
                transitionArray.forEach { item ->
                    if (item.clipTransitionIndex > index) item.clipTransitionIndex -= 1
                }
            }
        }
        removeClip(clip, arr)
    }

    fun removeClipWithType(type: YZPlayerClipMediaType) {
        // Iterates over a copy, because removeClip changes the same list.
        getArrayByType(type).toMutableList().forEach {
            removeClip(it)
        }
    }

    /**
     * The new clip goes in at the original's index first, which pushes the original one place
     * later, and then the original is removed. The index comes from the first list in which
     * findIndexClipInArray finds the clip.
     */
    fun replaceClip(originClip: YZPlayerClip, withClip: YZPlayerClip) {
        val index = findIndexClipInArray(originClip)
        insertClip(withClip, index)
        removeClip(originClip)
    }

    // 交换轨道内两个素材的位置
    fun exchangeClipAtIndex(toIndex: Int, withClipAtIndex: Int, isVideoArray: Boolean) {
        // Only the main video list or the sticker list can be reordered here. The clip at
        // withClipAtIndex moves to toIndex in single steps, shifting the clips between them.
        // Example: [A, B, C, D] with withClipAtIndex 0 and toIndex 2 gives [B, C, A, D].
        val arr =
            when {
                isVideoArray -> videoArray
                else -> stickerArray
            }

        if (toIndex >= 0 && toIndex < arr.size && withClipAtIndex >= 0 && withClipAtIndex < arr.size) {
            val clip = arr[withClipAtIndex]

            // 通过交换元素的方式实现exchange
            if (withClipAtIndex <= toIndex) {
                for (i in withClipAtIndex until toIndex) {
                    var index = arr.indexOf(clip)
                    if (index < toIndex) {
                        arr.removeAt(index)
                        arr.add(index + 1, clip)
                    }
                }
            } else {
                for (i in withClipAtIndex downTo toIndex + 1) {
                    var index = arr.indexOf(clip)
                    if (index > toIndex) {
                        arr.removeAt(index)
                        arr.add(index - 1, clip)
                    }
                }
            }

            // Only the moved clip's engine clip is taken off the track and inserted again at
            // toIndex with its trim range; the other engine clips are not touched.
            if (isVideoArray) {
                videoTrack?.let { videoTrack ->
                    clip.videoClip?.removeFromParent()
                    val path = clip.clipFilePath.split("#")[0]
                    if (path.isEmpty()) {
                        return
                    }
                    val newVideoClip = videoTrack.insertClip(
                        path, toIndex, (clip.clipTrimin * 1000000f).toLong(),
                        (clip.clipTrimout * 1000000f).toLong()
                    )
                    if (newVideoClip != null) {
                        updateSingleClipData(newVideoClip, clip)
                    }
                }
            }

        }
    }

    /**
     * The stored path keeps any '#' suffix, while the engine gets only the part before it. Types
     * other than Music, Dub and Sound go to the music list and track. The appended engine clip is
     * set to loop, and the clip is returned without calling syncData.
     */
    fun addSoundClipWithPath(filePath: String, mediaType: YZPlayerClipMediaType): YZPlayerClip {
        val clip = YZPlayerClip().also {
            it.clipFilePath = filePath
            it.mediaType = mediaType
        }

        var musicClip: AimaAudioClip? = null
        val path = filePath.split("#")[0]
        when (mediaType) {
            YZPlayerClipMediaType.Music -> {
                musicArray.add(clip)
                musicClip = musicTrack?.appendClip(path)
            }

            YZPlayerClipMediaType.Dub -> {
                dubArray.add(clip)
                musicClip = dubTrack?.appendClip(path)
            }

            YZPlayerClipMediaType.Sound -> {
                soundArray.add(clip)
                musicClip = soundTrack?.appendClip(path)
            }

            else -> {
                musicArray.add(clip)
                musicClip = musicTrack?.appendClip(path)
            }
        }
        musicClip?.isLoop = true
        clip.musicClip = musicClip
        return clip
    }

    // 按给定时长裁剪音乐轨，超出时长的音乐片段被删除
    fun reloadMusicTrack(duration: Float) {
        // Cuts music so it ends by duration. A single clip that starts at 0 is shortened when it
        // runs past. In every other case, clips starting at or after duration are removed and
        // clips ending after it are made to end at duration. Example: with duration 10, clips [2,
        // 8], [8, 12] and [11, 15] become [2, 8], [8, 10], and the last is removed.
        if (musicArray.isNotEmpty()) {
            if (musicArray.size == 1 && musicArray.first().clipInTrackIn == 0f) {
                val mClip = musicArray.first()
                if (duration < mClip.clipInTrackIn + mClip.clipInTrackOut) {
                    mClip.clipInTrackOut = duration

                }
            } else {
                val deletedArray = mutableListOf<YZPlayerClip>()
                musicArray.forEach { mClip ->
                    if (mClip.clipInTrackIn >= duration) {
                        deletedArray.add(mClip)
                    } else if (mClip.clipInTrackOut > duration) {
                        mClip.clipInTrackOut =
                            mClip.clipInTrackIn + (duration - mClip.clipInTrackIn)
                    }
                }
                // Removal waits until the scan has finished, because removeClip changes
                // musicArray.
                deletedArray.forEach {
                    removeClip(it)
                }
            }
        }
    }

    // 添加画中画
    fun addPIPWithFilePath(filepath: String, isVideo: Boolean): YZPlayerClip {
        // Appends to the picture-in-picture track; still images get a minimum duration of
        // inputFL(3f).
        val clip = YZPlayerClip().also {
            it.clipFilePath = filepath
            it.mediaType =
                if (isVideo) YZPlayerClipMediaType.VideoOverlay else YZPlayerClipMediaType.ImageOverlay
        }

        val path = filepath.split("#")[0]
        val overlayVideoClip = pipVideoTrack?.appendClip(path)
        if (!isVideo) {
            overlayVideoClip?.setMinDuration(inputFL(3f))
        }
        overlayVideoClip?.normEffect?.videoCanvasHeightRatio = 1f
        clip.overlayVideoClip = overlayVideoClip
        overlayVideoArray.add(clip)
        return clip
    }

    // 其它------------------------------------------------------------
    // Fx资源
    fun addFXClipWithFilePath(filepath: String): YZPlayerClip {
        // mediaID comes from the folder name before the last path segment, through
        // findMediaIDWithPath. The JSON must be read before connectFXandFXClip, which uses the
        // parsed data and the engine type.
        val fxClip = YZPlayerClip()
        fxClip.clipFilePath = filepath
        fxClip.mediaType = YZPlayerClipMediaType.Fx

        // 设置MediaID
        fxClip.mediaID = findMediaIDWithPath(filepath)

        // 读取本地json文件
        fxClip.initFXJsonWithFolderPath(filepath)

        // 连接videoClip
        connectFXandFXClip(fxClip)

        fxArray.add(fxClip)
        return fxClip
    }

    /**
     * 创建MosicaClip
     *
     * @param filePath
     * @return
     */
    fun addMosicaClipWithFilePath(filePath: String): YZPlayerClip {
        // An empty path gives a plain remove-effect mosaic on the timeline; any other path is
        // treated as an FX folder. The clip is added to the list even when there is no timeline.
        val mosicaClip = YZPlayerClip()
        mosicaClip.clipFilePath = filePath
        mosicaClip.mediaType = YZPlayerClipMediaType.Mosica
        if (filePath.isEmpty()) {
            // 创建马赛克Clip
            timeline?.let {
                mosicaClip.mosaicClip =
                    it.videoEffectMgr.addWaterMarkRemoveEffect(
                        0,
                    )
            }
        } else {
            // 读取本地json模板文件
            mosicaClip.initFXJsonWithFolderPath(filePath)
            // 连接videoClip
            connectFXandFXClip(mosicaClip)
        }
        mosaicArray.add(mosicaClip)
        return mosicaClip
    }

    /**
     * 字幕资源-----------------------------------------------------------------
     *
     * 创建SubtitleClip
     */
    fun addSubTitleWithText(text: String): YZPlayerClip {
        // The text is stored only on the clip; the engine call receives just the sticker kind.
        val subtitleClip = YZPlayerClip()
        subtitleClip.mediaType = YZPlayerClipMediaType.Subtitle
        subtitleClip.clipText = text
        subTitleArray.add(subtitleClip)

        // 添加字幕贴纸
        timeline?.let {
            subtitleClip.subtitleClip =
                it.videoStickerMgr.addSubtitleSticker(
                    13,
                )
        }

        return subtitleClip
    }

    /**
     * 创建字幕FxSubtitleClip
     *
     * @param filePath       字幕文件夹路径
     * @param andClipText    字幕内容
     * @param withMediaType  字幕类型
     * @return
     */
    fun addFxSubtitleWithfxPath(
        filePath: String,
        andClipText: String,
        withMediaType: YZPlayerClipMediaType,
    ): YZPlayerClip {
        // Any type other than CustomFXWaterMark is turned into FxSubtitle, and that choice also
        // decides which list receives the clip at the end.
        var mediaType = withMediaType
        if (withMediaType != YZPlayerClipMediaType.CustomFXWaterMark) {
            // 默认字幕模板
            mediaType = YZPlayerClipMediaType.FxSubtitle
        }

        val fxSubtitleClip = YZPlayerClip()
        fxSubtitleClip.clipFilePath = filePath
        fxSubtitleClip.clipText = andClipText
        fxSubtitleClip.mediaType = mediaType

        // 读取fx
        fxSubtitleClip.initFXJsonWithFolderPath(filePath)

        timeline?.let { currentTimeline ->
            // 添加FxSubtitle
            val am_t =
                currentTimeline.videoStickerMgr.addEngineSubtitleSticker(
                    12,
                    fxSubtitleClip.themeEngineType.toEngineInt(),
                )

            // 初始化FxSubtitle参数
            if (fxSubtitleClip.themeEngineType == YZEngineType.Engine3) {
                // 引擎3
                am_t?.setAETextConfigPath("$filePath/config.json")
            } else {
                // 引擎1
                am_t?.eng1EffectDir = filePath
                fxSubtitleClip.subtitleData?.let {
                    am_t?.jsonAspect = AmVec2(it.width, it.height)
                    am_t?.jsonScale = it.scale
                    am_t?.jsonDuration = inputFL(it.duration / 1000f)

                    // Set the aspect ratio while the jsonData text width and height > 0.0f
                    if (it.textWidth > 0.0f && it.textHeight > 0.0f) {
                        am_t?.eng1TextFixAspect = it.textWidth / it.textHeight
                    }
                }
            }

            // Bind subtitleSticker To subTitleClip
            fxSubtitleClip.engineSubtitleClip = am_t
        }
        if (mediaType == YZPlayerClipMediaType.CustomFXWaterMark) {
            customWarterMarkArray.add(fxSubtitleClip)
        } else {
            fxSubTitleArray.add(fxSubtitleClip)
        }

        return fxSubtitleClip
    }

    /**
     * 创建DynSubtitleClip
     *
     * @param text 动态字幕内容
     * @return
     */
    fun addDynSubtitleWithText(text: String): YZPlayerClip {
        // The dynamic sticker starts with move direction 0, looping on and speed 1.0.
        val dynSubtitleClip = YZPlayerClip()
        dynSubtitleClip.mediaType = YZPlayerClipMediaType.DynSubtitle
        dynSubtitleClip.clipText = text
        dynSubTitleArray.add(dynSubtitleClip)

        timeline?.let {
            // 创建动态字幕
            val dynamicEngineSubtitleSticker =
                it.videoStickerMgr.addDynSubtitleSticker(
                    11,
                )

            dynamicEngineSubtitleSticker?.setMoveDir(0)
            dynamicEngineSubtitleSticker?.setLoop(true)
            dynamicEngineSubtitleSticker?.setMoveSpeed(1.0f)

            dynSubtitleClip.dynSubtitleClip = dynamicEngineSubtitleSticker
        }

        return dynSubtitleClip
    }

    /**
     * 添加水印，贴纸
     *
     * @param path      图片路径
     * @param withType  Sticker
     * @return 贴纸、水印Clip
     */
    fun addStickerWithPath(
        path: String,
        withType: YZPlayerClipMediaType,
    ): YZPlayerClip {
        // The type picks the list (unknown types go to stickers) and the sticker index: 7 for
        // Drawing, 16 for every watermark kind and 8 otherwise. Each sticker loops with canvas
        // height ratio 1. A CustomFXWaterMark made here is a plain picture sticker, unlike one
        // made by addCustomFxWaterMarkWithPath.
        val stickerClip = YZPlayerClip()
        stickerClip.clipFilePath = path
        stickerClip.mediaType = withType
        when (withType) {
            YZPlayerClipMediaType.Sticker -> {
                stickerArray.add(stickerClip)
            }
            YZPlayerClipMediaType.Drawing -> {
                drawingStickerArray.add(stickerClip)
            }
            YZPlayerClipMediaType.CustomWaterMark -> {
                customWarterMarkArray.add(stickerClip)
            }
            YZPlayerClipMediaType.WaterMark -> {
                warterMarkArray.add(stickerClip)
            }

            YZPlayerClipMediaType.CustomFXWaterMark -> {
                customWarterMarkArray.add(stickerClip)
            }
            else -> {
                stickerArray.add(stickerClip)
            }
        }
        // 添加图片
        var index = 8

        if (withType == YZPlayerClipMediaType.Drawing) {
            index = 7
        }
        if (withType == YZPlayerClipMediaType.CustomWaterMark || withType == YZPlayerClipMediaType.CustomFXWaterMark) {
            index = 16
        }
        if (withType == YZPlayerClipMediaType.WaterMark) {
            index = 16
        }
        timeline?.let {
            val aep =
                it.videoStickerMgr.addVideoClipSticker(
                    index,
                )

            aep?.filePath = path
            aep?.setLoop(true)
            aep?.setVideoCanvasHeightRatio(1.0f)
            stickerClip.stickerClip = aep
        }

        return stickerClip
    }

    // 移除贴纸
    fun removeStickerWith(path: String) {
        // Only the sticker list is searched, and only the first clip with exactly that path is
        // removed.
        val stickerClip = stickerArray.firstOrNull { it.clipFilePath == path }
        stickerClip?.let {
            stickerClip.stickerClip?.removeFromParent()
            stickerClip.stickerClip = null
            stickerArray.remove(stickerClip)
        }
    }

    // 更新自定义贴纸时长
    fun updateCustomWaterMarkDuration(duration: Float) {
        // Sets the track end of every custom watermark to duration and leaves start times as they
        // are.
        customWarterMarkArray.forEach {
            it.clipInTrackOut = duration
        }
    }

    /**
     * 转场
     *
     * @param itemPath       转场文件路径
     * @param andAtIndex     转场作用的下标
     * @return
     */
    fun addTransition(
        itemPath: String,
        andAtIndex: Int,
    ): YZPlayerClip {
        // 获取preClip
        val previewClip = mainTrackVideoArray.getOrNull(andAtIndex)

        // previewClip is looked up in mainTrackVideoArray, so andAtIndex counts a theme header.
        // With no clip at that index, preUUID becomes −1. initTransEngineWithClip replaces any
        // transition already at that index.
        val mediaClip = YZPlayerClip()
        mediaClip.clipFilePath = itemPath
        mediaClip.mediaType = YZPlayerClipMediaType.Transition
        mediaClip.preUUID = previewClip?.clipUUID ?: -1

        // 读取config.json
        mediaClip.configJsonModelWithDir(itemPath)

        // 加载转场
        initTransEngineWithClip(mediaClip, andAtIndex, null)
        return mediaClip
    }

    // 移除转场
    fun removeTransitionClip(transitionClip: YZPlayerClip) {
        // The remaining transitions keep their indexes.
        transitionArray.remove(transitionClip)
        transitionClip.transitionClip?.removeFromParent()
        transitionClip.transitionClip = null
    }

    // 获取转场
    fun getTransitionClip(videoClip: YZPlayerClip): YZPlayerClip? {
        // Looks up by preUUID first. If nothing matches, it falls back to the entry in
        // transitionArray at the clip's videoArray position, which is null when the clip is not in
        // videoArray or the list is shorter.
        val transitionClip =
            transitionArray.firstOrNull {
                it.preUUID == videoClip.clipUUID
            }
        if (transitionClip == null) {
            val videoIndex = videoArray.indexOf(videoClip)
            return transitionArray.getOrNull(videoIndex)
        }

        return transitionClip
    }

    /**
     * 调节转场时长
     *
     * @param transitionDuration  转场时长
     * @param withTransitionClip  当前选中的转场Clip
     */
    fun adjustTransitionDuration(
        transitionDuration: Float,
        withTransitionClip: YZPlayerClip,
    ) {
        // duration is stored on the clip and also passed through inputFL to the engine transition
        // when one exists.
        withTransitionClip.duration = transitionDuration

        withTransitionClip.transitionClip?.let {
            it.transitionDuration = inputFL(transitionDuration)
        }
    }

    /**
     * 复制Clip
     *
     * @param clip 被复制的Clip
     * @return 复制出的Clip
     */
    fun copyClipWith(clip: YZPlayerClip): YZPlayerClip {
        // 如果该片段有叠加mask也要拷贝
        val clipType = clip.overlayMaskType
        // The clone is taken with the mask type set to None. The saved mask fields are then
        // written back onto the original and also onto the copy. The copy is placed right after
        // the original, in the overlay list for overlays and in videoArray otherwise; if the
        // original is not found there, indexOf gives −1 and the copy goes to index 0.
        val overlayShowmaskType = clip.overlayMaskShowType
        val maskCenter = clip.overlayMaskCenter
        val maskRectSize = clip.overlayMaskRectSize
        val maskRotate = clip.overlayMaskRotation
        val maskGradient = clip.overlayMaskGradient
        clip.overlayMaskType = YZPlayerClipStickerMaskType.None
        val copyClip = clip.clone()
        copyClip.isCopy = true
        clip.overlayMaskType = clipType
        clip.overlayMaskShowType = overlayShowmaskType
        clip.overlayMaskCenter = maskCenter
        clip.overlayMaskRectSize = maskRectSize
        clip.overlayMaskRotation = maskRotate
        clip.overlayMaskGradient = maskGradient
        copyClip.overlayMaskType = clipType
        copyClip.overlayMaskShowType = overlayShowmaskType
        copyClip.overlayMaskCenter = maskCenter
        copyClip.overlayMaskRectSize = maskRectSize
        copyClip.overlayMaskRotation = maskRotate
        copyClip.overlayMaskGradient = maskGradient
        when (clip.mediaType) {
            YZPlayerClipMediaType.VideoOverlay, YZPlayerClipMediaType.ImageOverlay -> {
                // insertClip
                val indexClip = overlayVideoArray.indexOf(clip)
                insertClip(copyClip, (indexClip + 1).coerceIn(0, overlayVideoArray.size))
            }
            else -> {
                val indexClip = videoArray.indexOf(clip)
                insertClip(copyClip, (indexClip + 1).coerceIn(0, videoArray.size))
            }
        }

        return copyClip
    }

    // 主轨道图片的运动效果开关，开启时为每张图片添加运动缩放效果
    fun photoMoveMode(hasAtoB: Boolean) {
        // Only switching on touches the engine; switching off changes the hasAtoB flag alone.
        videoArray.filter { it.mediaType == YZPlayerClipMediaType.Photo }.forEach {
            it.hasAtoB = hasAtoB
            if (hasAtoB) {
                it.videoClip?.videoEffectMgr?.addMoveZoomEffect(6)
            }
        }
    }

    /**
     * 分割音频轨道上的Clip
     *
     * @param currentTime
     * @param withClip
     * @return
     */
    fun splitAudioClip(
        currentTime: Float,
        withClip: YZPlayerClip,
    ): YZPlayerClip {
        // 获取Clip所在的数组
        val mediaArray = getMediaArrayWithClip(withClip)
        // 保存拷贝前的index
        val originIndex = mediaArray.indexOf(withClip)

        // 齐位操作
        val startTime = withClip.clipInTrackIn

        // 因为有copyAudio的操作，需要同时关闭originAudio Clip 和 copyAudio Clip的AtoB
        withClip.audioLoop = false

        // 拷贝音频clip
        val copyClip = withClip.clone()

        // Splits at currentTime − clipInTrackIn, the offset inside the clip; a clip starting at 2
        // split at 5 is split 3 in. The clone is taken while audioLoop is false. For Music and
        // Dub, the engine's second half at originIndex + 1 is bound to the clone, which takes its
        // trims from that engine clip and starts at the original's current clipInTrackOut. Sound
        // and other types only get the clone added to the list, with no engine split.
        when (withClip.mediaType) {
            YZPlayerClipMediaType.Music -> {
                // splitClip
                (musicTrack)?.splitClip(originIndex, inputFL(currentTime - startTime))
                // 获取AvAudio对应的EEClip
                val musicClip_ = musicTrack?.getClipByIndex(originIndex + 1)
                // insertClip
                mediaArray.add(originIndex + 1, copyClip)
                // 设置对应ClipInTrackOut
                copyClip.musicClip = musicClip_
                if (musicClip_ != null) {
                    copyClip.clipTrimin = outputFL(musicClip_.trimIn)
                    copyClip.clipTrimout = outputFL(musicClip_.trimOut)
                    copyClip.clipInTrackIn = withClip.clipInTrackOut
                    copyClip.clipInTrackOut = copyClip.clipInTrackIn + copyClip.clipTrimDuration
                }
            }
            YZPlayerClipMediaType.Dub -> {
                // splitClip
                (dubTrack)?.splitClip(originIndex, inputFL(currentTime - startTime))
                // 获取AvAudio对应的EEClip
                val musicClip_ = dubTrack?.getClipByIndex(originIndex + 1)
                // insertClip
                mediaArray.add(originIndex + 1, copyClip)
                // 设置对应ClipInTrackOut
                copyClip.musicClip = musicClip_
                if (musicClip_ != null) {
                    copyClip.clipTrimin = outputFL(musicClip_.trimIn)
                    copyClip.clipTrimout = outputFL(musicClip_.trimOut)
                    copyClip.clipInTrackIn = withClip.clipInTrackOut
                    copyClip.clipInTrackOut = copyClip.clipInTrackIn + copyClip.clipTrimDuration
                }
            }
            else -> {
                mediaArray.add(originIndex + 1, copyClip)
            }
        }
        // 设置originAudio
        withClip.clipInTrackIn = startTime
        withClip.clipInTrackOut = startTime + withClip.duration
        withClip.audioLoop = true

        copyClip.audioLoop = true

        // 设置EEClip数据
        copyClip.syncData()
        return copyClip
    }

    /**
     * Array 安全取数
     */
    fun getClipFromArray(
        index: Int,
        array: List<YZPlayerClip>,
    ): YZPlayerClip? {
        // Returns null for any index outside the list instead of throwing.
        if (index < 0 || index >= array.size) return null
        return array[index]
    }

    // 主轨道视频分割
    fun splitVideoClip(
        currentTime: Float,
        withClip: YZPlayerClip,
    ): YZPlayerClip {
        // The engine split uses the main-track index, which counts a theme header, while the copy
        // goes after the original in videoArray. A clip missing from videoArray gives a copy that
        // is returned but not added to the list.
        val index = mainTrackVideoArray.indexOf(withClip)
        val startTime = withClip.clipInTrackIn

        var videoClip_: AimaVideoClip? = null
        videoTrack?.splitClip(index, inputFL(currentTime - startTime))
        videoClip_ = videoTrack?.getClipByIndex(index + 1)
        val copyClip = withClip.clone()
        copyClip.videoClip = videoClip_

        var copyindex = videoArray.indexOf(withClip)
        if (copyindex >= 0) videoArray.add(copyindex + 1, copyClip)
        // 设置EEClip数据
        copyClip.syncData()
        return copyClip
    }

    /**
     *
     * 添加方案
     * Add Ae Theme
     *
     * @param themePath String Ae 方案文件夹的本地绝对地址
     */
    fun addThemeTimeline(
        themePath: String,
        withHeader: String,
        tail: String,
        withType: YZPlayManagerTimelineType
    ) {
        // Applies a theme folder. After config.json is read, AE custom themes (Custom with a
        // non-empty eeVersion) and AEKadian themes leave through their own handlers. For other
        // themes, effects are sorted by type and an engine is chosen, and Kadian themes fix clip
        // durations. With a timeline, each video then gets a filter, a PiP effect and a
        // transition, followed by the global overlay, header, tail, PiP texts, background, overlay
        // shift and music.
        this.themePath = themePath
        timelineType = withType
        if (withType == YZPlayManagerTimelineType.Custom) {
            // For Custom themes, the header and tail text fall back to Chinese or English defaults
            // by locale, and non-empty arguments override them.
            val currentLanguageIszhCN = currentLanguageIszhCN()
            trackHeader = if (currentLanguageIszhCN) {
                "我的视频"
            } else {
                "My Video"
            }
            trackTail = if (currentLanguageIszhCN) {
                "谢谢观看"
            } else {
                "Thanks for Watching"
            }
            if (withHeader.count() > 0) {
                trackHeader = withHeader
            }
            if (tail.count() > 0) {
                trackTail = tail
            }
        }
        configJsonModelWithDir(themePath)
        // Without a parsed model nothing more is applied, though themePath and timelineType have
        // already been set.
        val model = themeModel ?: return
        //如果是AE 方案,并且是自定义分类的模板
        //ae type
        if (withType == YZPlayManagerTimelineType.Custom &&
            model.eeVersion.count() > 0
        ) {
            addAECustomTheme(themePath)
            return
        } else if (withType == YZPlayManagerTimelineType.AEKadian) {
            addAEKadianTheme(themePath)
            return
        }
        //轨道特效
        val timelineEffectPipArray: ArrayList<YZParserDataEffect> = ArrayList()
        //转场特效
        val timelineEffectTransitionArray: ArrayList<YZParserDataEffect> = ArrayList()
        //字幕特效
        val timelineTextArray: ArrayList<YZParserDataEffect> = ArrayList()
        //解析all theme effect json
        model.effectList.forEach {
            // Effects are grouped by type. For head, tail and global overlay, only the last
            // matching entry is kept.
            if (it.type == YZEffectType.Text.value) {
                timelineTextArray.add(it)
            } else if (it.type == YZEffectType.PIP.value) {
                timelineEffectPipArray.add(it)
            } else if (it.type == YZEffectType.Transition.value) {
                timelineEffectTransitionArray.add(it)
            } else if (it.type == YZEffectType.Head.value) {
                headEffect = it
            } else if (it.type == YZEffectType.Tail.value) {
                tailEffect = it
            } else if (it.type == YZEffectType.GlobalOverlay.value) {
                globalEffect = it
            }
        }
        // Engine choice: a non-empty userDurationArray means Engine3, otherwise the EngineType
        // flag means Engine2, otherwise Engine1.
        var engintype = YZEngineType.Engine1
        if (model.userDurationArray.isNotEmpty()) {
            engintype = YZEngineType.Engine3
        } else if (model.EngineType) {
            engintype = YZEngineType.Engine2
        }
        if (withType == YZPlayManagerTimelineType.Kadian) {
            //处理卡点方案模板
            // Index into clip_duration; freeze-frame clips reuse the previous entry and do not advance it
            var durationIndex = 0
            // Each clip takes its length from clip_duration divided by 1000, as minDuration for
            // photos and as the trim end for videos. Example: clip_duration [2000, 1500] with
            // clips A, B (freeze frame) and C gives 2, 2 and 1.5. A freeze frame at the very
            // start, a missing entry or a non-Int entry gives 0.
            for (it in videoArray) {
                //解析模版默认时长
                if (model.clip_duration.isNotEmpty()) {
                    if (it.isFreezeFrame) {
                        val mediaDurationMS = (model.clip_duration.getOrNull(durationIndex - 1) as? Int) ?: 0
                        if (it.mediaType == YZPlayerClipMediaType.Photo) {
                            it.minDuration = mediaDurationMS / 1000.0f
                        } else {
                            it.clipTrimout = it.clipTrimin + mediaDurationMS / 1000.0f
                        }
                        continue
                    } else {
                        val mediaDurationMS = (model.clip_duration.getOrNull(durationIndex) as? Int) ?: 0
                        if (it.mediaType == YZPlayerClipMediaType.Photo) {
                            it.minDuration = mediaDurationMS / 1000.0f
                        } else {
                            it.clipTrimout = it.clipTrimin + mediaDurationMS / 1000.0f
                        }
                        durationIndex++
                    }
                }
            }
        }

        if (timeline != null) {
            var transitionIndex = 0
            // With random transitions the starting index is random too; otherwise it starts at the
            // first transition.
            if (model.isTransRand && timelineEffectTransitionArray.count() > 0) {
                transitionIndex = (Math.random() * timelineEffectTransitionArray.count()).toInt()
            }
            val videofxTotalDuration = model.totalDuration / 1000.0f
            var pipKey = 0
            // PiP effects are used in turn across the videos: two effects and five clips use 0, 1,
            // 0, 1, 0.
            for (it in videoArray) {
                if (model.filterId > 0) {
                    it.addClipFilterWithName(model.globalFilterName)
                }
                if (timelineEffectPipArray.size > 0) {
                    //增加多个特效，进行循环，处理每一个特效
                    val fEffect = timelineEffectPipArray[pipKey]
                    //在 engine3 项目中，特效放在方案目录中
                    val videofxFilePath = if (engintype == YZEngineType.Engine3) {
                        model.path
                    } else {
                        fEffect.path
                    }
                    // The effect is added through the video clip's own effect manager, so a clip
                    // without an engine clip gets none.
                    val timelineEffect = it.videoClip?.videoEffectMgr?.addEngineEffect(
                        4,
                        toEngineInt(engintype)
                    )
                    if (timelineEffect != null) {
                        val videofxFullFilePath = "$themePath/$videofxFilePath"
                        when (engintype) {
                            YZEngineType.Engine1 -> {
                                timelineEffect.eng1EffectDir = "$videofxFullFilePath/"
                                timelineEffect.jsonDuration =
                                    (fEffect.duration / 1000.0f).inputFL()
                            }

                            YZEngineType.Engine2 -> {
                                timelineEffect.setEng23VideoFxFile(
                                    it.checkBestVideofxFilePath(
                                        videofxFullFilePath
                                    )
                                )
                                // Kadian ZK 方案会自己赋值动画时长
                                if (withType == YZPlayManagerTimelineType.Kadian) {
                                    timelineEffect.jsonDuration = videofxTotalDuration.inputFL()
                                    timelineEffect.setEng2JsonEffectRange(
                                        (fEffect.start_time / 1000.0f).inputFL(),
                                        (fEffect.end_time / 1000.0f).inputFL()
                                    )
                                } else {
                                    timelineEffect.jsonDuration =
                                        (fEffect.duration / 1000.0f).inputFL()
                                }
                                timelineEffect.jsonPlayMode = (fEffect.play_mode ?: 0).toLong()

                                //轨转预览 webp 地址
                                val webpPath = checkWebpFilePath(videofxFullFilePath)
                                if (fileExists(webpPath)) {
                                    timelineEffect.setEng2Webp(webpPath, true)
                                }
                            }

                            YZEngineType.Engine3 -> {
                                timelineEffect.setEng23VideoFxFile("$videofxFullFilePath/1.videofx")
                                timelineEffect.jsonDuration =
                                    (fEffect.duration / 1000.0f).inputFL()
                                timelineEffect.jsonPlayMode = 1
                            }

                            else -> {
                            }
                        }
                    }
                    pipKey++
                    if (pipKey >= timelineEffectPipArray.size) {
                        pipKey = 0
                    }
                }


                // Transitions are placed only when there are at least two videos, and never after
                // the last video. The transition index still advances for every clip, whether or
                // not one was placed.
                if (timelineEffectTransitionArray.isNotEmpty() &&
                    videoArray.size > 1
                ) {
                    //有转场特效，并且视频数大于1个
                    val fEffect = timelineEffectTransitionArray[transitionIndex]
                    var videofxFilePath = "$themePath/${fEffect.path}"
                    when (engintype) {
                        YZEngineType.Engine1 -> {
                            videofxFilePath += "/"
                        }

                        YZEngineType.Engine2 -> {
                            videofxFilePath = it.checkBestVideofxFilePath(videofxFilePath)
                        }

                        YZEngineType.Engine3 -> {
                            videofxFilePath = "$themePath/${model.path}/1.videofx"
                        }

                        else -> {
                        }
                    }
                    // findIndexClipInArray searches videoArray first, so this is the clip's
                    // position in videoArray.
                    val endIndex = findIndexClipInArray(it)
                    if (endIndex != videoArray.size - 1) {
                        val hasTransition = transitionArray.any { trans ->
                            return@any (trans.clipTransitionIndex == endIndex) &&
                                    (!trans.mbCreateByTheme)
                        }
                        // An existing user transition on this boundary is kept, except for Kadian
                        // themes, where initTransEngineWithClip replaces it.
                        if (!hasTransition ||
                            withType == YZPlayManagerTimelineType.Kadian
                        ) {
                            addThemeTransitionInternal(
                                videofxFilePath,
                                it,
                                endIndex,
                                fEffect,
                                engintype
                            )
                        }
                    }
                    if (model.isTransRand) {
                        transitionIndex = (Math.random() * timelineEffectTransitionArray.count()).toInt()
                    } else {
                        transitionIndex++
                        if (transitionIndex >= timelineEffectTransitionArray.size) {
                            transitionIndex = 0
                        }
                    }
                }
            }
            //添加全局遮罩
            globalEffect?.let {
                val effectDuringMS: Long
                // An end_time of 99999999 makes the effect span the whole current timeline; any
                // other value gives end_time − start_time.
                if (it.end_time == 99999999) {
                    effectDuringMS = (timelineDuration * 1000).toLong()
                } else {
                    effectDuringMS = (it.end_time - it.start_time).toLong()
                }
                //如果有片头，是插入在片头后面
                //If header, is insterted behind header
                if (trackHeader.count() > 0 && (headEffect?.is_append_clip ?: 0) != 0) {
                    it.start_time = it.start_time + headEffect!!.duration
                }
                val fullFilpath = "$themePath/${it.path}"
                val globalClip = addThemeFXClipWithFilePath(fullFilpath, it, engintype)
                themeOverlayClip = globalClip
                globalClip.clipInTrackIn = it.start_time / 1000.0f
                globalClip.clipInTrackOut = (it.start_time) / 1000.0f + effectDuringMS / 1000.0f
            }
            //添加片头
            //Add header
            headEffect?.let {
                if (trackHeaderFlag) {
                    // is_append_clip 1 inserts a blank photo that lasts the header duration, and 3
                    // inserts the theme folder's 0.mp4. Both are inserted at index 0 and end up in
                    // themeHeadandTailArray.
                    if (it.is_append_clip == 1) {
                        //独立/照片
                        val headerClip = YZPlayerClip()
                        headerClip.mediaType = YZPlayerClipMediaType.Photo
                        headerClip.mbCreateByTheme = true
                        headerClip.isThemeHeader = true
                        headerClip.minDuration = it.duration / 1000.0f
                        insertClip(headerClip, 0)
                        Log.d("YZPlayerManager", "片头：独立/照片")
                    } else if (it.is_append_clip == 3) {
                        //独立/视频
                        val headerClip = YZPlayerClip()
                        headerClip.mediaType = YZPlayerClipMediaType.Video
                        headerClip.mbCreateByTheme = true
                        headerClip.isThemeHeader = true
                        headerClip.clipFilePath = "$themePath/${it.path}/0.mp4"
                        insertClip(headerClip, 0)
                        Log.d("YZPlayerManager", "片头：独立/视频")
                    }
                    // A non-zero text_wh_ratio makes the header a text clip, and an empty header
                    // becomes a single space. Otherwise, unless the header is a video, an FX is
                    // laid over the start and cut to the first clip when that clip is shorter.
                    // Example: a 3000 header over a first clip ending at 2 lasts for the first
                    // clip's duration.
                    if ((it.text_wh_ratio ?: 0.0f) != 0.0f) {
                        //非独立
                        if (trackHeader.count() == 0) {
                            trackHeader = " "
                        }
                        val headerClip = addHTTextWithText(
                            trackHeader,
                            "$themePath/${it.path}",
                            it,
                            engintype
                        )
                        headerClip.clipInTrackOut = it.duration / 1000.0f
                        Log.d("YZPlayerManager", "片头：非独立文字")
                    } else if (it.is_append_clip != 3) {
                        //特效
                        val fullFilpath = "$themePath/${it.path}"
                        val headerClip = addThemeFXClipWithFilePath(fullFilpath, it, engintype)
                        videoArray.firstOrNull()?.let { firstClip ->
                            headerClip.clipInTrackOut = if (firstClip.clipInTrackOut - it.duration / 1000.0f >= 0)
                                (it.duration / 1000.0f) else (firstClip.duration)
                        }
                        Log.d("YZPlayerManager", "片头：非独立特效")
                    }
                }
            }
            //添加片尾
            tailEffect?.let {
                if (trackTailFlag) {
                    // The tail index adds one when a header was inserted, because videoArray
                    // leaves out the header while the engine track holds it.
                    val headIsAppen = (trackHeaderFlag && headEffect != null)
                    if (it.is_append_clip == 1) {
                        val tailClip = YZPlayerClip()
                        tailClip.mediaType = YZPlayerClipMediaType.Photo
                        tailClip.mbCreateByTheme = true
                        tailClip.minDuration = it.duration / 1000.0f
                        insertClip(tailClip, videoArray.size + (if (headIsAppen) 1 else 0))
                    } else if (it.is_append_clip == 3) {
                        val tailClip = YZPlayerClip()
                        tailClip.mediaType = YZPlayerClipMediaType.Video
                        tailClip.mbCreateByTheme = true
                        tailClip.clipFilePath = "$themePath/${it.path}/0.mp4"
                        insertClip(tailClip, videoArray.size + (if (headIsAppen) 1 else 0))
                    }
                    if ((it.text_wh_ratio ?: 0.0f) != 0.0f) {
                        //非独立
                        val headerClip = addHTTextWithText(
                            trackTail,
                            "$themePath/${it.path}",
                            it,
                            engintype
                        )
                        headerClip.clipInTrackIn = timelineDuration - it.duration / 1000.0f
                    } else if (it.is_append_clip != 3) {
                        //特效
                        val fullFilpath = "$themePath/${it.path}"
                        val tailClip = addThemeFXClipWithFilePath(fullFilpath, it, engintype)
                        // An FX tail covers the last main-track clip when that clip ends within
                        // the header duration. Otherwise it starts its own duration before the end
                        // of the timeline.
                        val videoClip = mainTrackVideoArray.lastOrNull()
                        if (videoClip != null) {
                            if (videoClip.clipInTrackOut -
                                (headEffect?.duration ?: 0) / 1000.0f <= 0
                            ) {
                                tailClip.clipInTrackIn = videoClip.clipInTrackIn
                                tailClip.clipInTrackOut = videoClip.clipInTrackOut
                            } else {
                                tailClip.clipInTrackIn = timelineDuration - it.duration / 1000.0f
                            }
                        }
                    }
                    Log.d("YZPlayerManager", "片尾完成")
                }
            }
            // 画中画入口
            if (withType == YZPlayManagerTimelineType.Pip &&
                timelineTextArray.size > 0
            ) {
                timelineTextArray.forEach {
                    val fullFilpath = "$themePath/${it.path}"
                    themeOverlayClip = addThemeFXClipWithFilePath(fullFilpath, it, engintype)
                    val effectDuringMS: Long
                    if (it.end_time == 99999999) {
                        effectDuringMS = (timelineDuration * 1000).toLong()
                    } else {
                        effectDuringMS = (it.end_time - it.start_time).toLong()
                    }
                    themeOverlayClip!!.clipInTrackIn = it.start_time / 1000.0f
                    themeOverlayClip!!.clipInTrackOut =
                        (it.start_time) / 1000.0f + effectDuringMS / 1000.0f
                }
            }
            //更新背景颜色
            //Update background color
            updateGloabalBackground(model.backgroundColor)
            //刷新轨道渲染
            //Update Overlay track.Engine render timeline project.
            themeUpdateOverlay()
            //如果不是草稿创建，并且需要更新音乐，就使用主题音乐
            //If not created from a draft and music needs updating, use the theme's music
            if (!creatByDraft && themeReloadNeedUpdateMusic) {
                model.music?.let {
                    updateThemeMusicWith(it)
                }
            }
            // Set back here, so only the one reload that cleared it keeps the old music.
            themeReloadNeedUpdateMusic = true
        }
    }

    /**
     * Undoes a theme. Theme head and tail clips, theme transitions, theme texts and the overlay
     * are detached and removed, theme music is removed too unless a reload is keeping it, and the
     * theme fields are cleared. Lists are copied before iteration because removal changes them.
     */
    fun removeCurrentTheme() {
        themeHeadandTailArray.toList().forEach {
            removeClip(it, themeHeadandTailArray)
        }

        transitionArray.filter {
            it.mbCreateByTheme
        }.toList().forEach {
            // Theme transitions are dropped directly rather than through removeClip, so the index
            // shifting done when a main-track clip is removed does not happen here.
            it.transitionClip?.removeFromParent()
            it.transitionClip = null
            transitionArray.remove(it)
        }

        themeHTTextArray.toList().forEach {
            removeClip(it, themeHTTextArray)
        }

        themeOverlayClip?.let {
            removeClip(it, mutableListOf(it))
        }
        themeOverlayClip = null

        if (themeReloadNeedUpdateMusic) {
            musicArray.filter {
                it.mbCreateByTheme
            }.toList().forEach {
                removeClip(it, musicArray)
            }
        }

        themePath = ""
        themeModel = null
        themeFullPath = ""
        headEffect = null
        tailEffect = null
        globalEffect = null
        pipTextArray.clear()
    }

    fun reloadCurrentTheme(themeStr: String) {
        // Removes the theme and applies it again with the current header, tail and type, keeping
        // the theme's music; an empty name does nothing.
        if (themeStr.isEmpty()) return
        // Keep the theme's music while the theme is reloaded
        themeReloadNeedUpdateMusic = false
        removeCurrentTheme()
        addThemeTimeline(themeStr, trackHeader, trackTail, timelineType)
    }

    fun themeUpdateOverlay() {
        // Moves every non-theme overlay later by the header duration and resets its end to start +
        // duration. Example: a 2000 header and a clip at [1, 4] with duration 3 give [3, 6]. Each
        // call shifts again, so it should run once per theme application.
        headEffect?.let { headEffect ->
            if (headEffect.is_append_clip ?: 0 != 0) {
                val offset = headEffect.duration.times(1.0f).div(1000)
                val overlayClips =
                    listOf(
                        fxArray,
                        stickerArray,
                        drawingStickerArray,
                        subTitleArray,
                        dynSubTitleArray,
                        fxSubTitleArray,
                        overlayVideoArray,
                        mosaicArray,
                    ).flatten().filter {
                        !it.mbCreateByTheme
                    }

                overlayClips
                    .forEach { clip ->
                        clip.clipInTrackIn = clip.clipInTrackIn.plus(offset)
                        clip.clipInTrackOut = clip.clipInTrackIn.plus(clip.duration)
                    }
            }
        }
    }

    fun updatePIPText(textArray: MutableList<Any>) {
        pipTextArray.clear()
        pipTextArray.addAll(textArray)
    }

    /**
     * Syncs each video's replacement audio. A set audioChangeFile either points the existing audio
     * clip at the new file or appends a clip on the audio-change track with the video's timing and
     * mutes the video. An empty one removes the audio clip; volume is read before the removal and
     * written back after it.
     */
    fun videoAudioChange() {
        for (clip in videoArray) {
            val changeFile = clip.audioChangeFile
            if (!changeFile.isNullOrEmpty()) {
                val videoAudioClip = clip.audioClip
                if (videoAudioClip != null) {
                    clip.audioClip?.setFilePath(changeFile)
                } else {
                    val newAudioClip = audioChangeTrack?.appendClip(changeFile)
                    newAudioClip?.setTrackIn(inputFL(clip.clipInTrackIn))
                    newAudioClip?.setTrackOut(inputFL(clip.clipInTrackOut))
                    newAudioClip?.setTrimIn(inputFL(clip.clipTrimin))
                    newAudioClip?.setTrimOut(inputFL(clip.clipTrimout))
                    newAudioClip?.setLoop(false)
                    newAudioClip?.setVolume(clip.volume.toDouble())
                    clip.videoClip?.setVolume(0.0)
                    clip.audioClip = newAudioClip
                }
            } else if (clip.audioClip != null) {
                val volume = clip.volume
                clip.audioClip?.removeFromParent()
                clip.audioClip = null
                clip.volume = volume
            }
        }
    }

    fun playManagerAiNoiseReduceWithVocalFile(
        file: String,
        andNoiseFile: String,
    ) {
        // Mutes the first video and lays the vocal file and the noise file as two music clips over
        // exactly its track range. Nothing happens when there are no videos.
        val frontClip = videoArray.firstOrNull() ?: return

        frontClip.volume = 0.0F

        addSoundClipWithPath(file, YZPlayerClipMediaType.Music)
            .run {
                clipInTrackIn = frontClip.clipInTrackIn
                clipInTrackOut = frontClip.clipInTrackOut
            }
        addSoundClipWithPath(andNoiseFile, YZPlayerClipMediaType.Music)
            .run {
                clipInTrackIn = frontClip.clipInTrackIn
                clipInTrackOut = frontClip.clipInTrackOut
            }
    }

    fun addEmptyClipWithColor(
        color: Int,
        duration: Float,
        dirPath: String,
    ) {
        // A solid-colour image is written first; if that fails, nothing is inserted.
        val imagePath = createImgWithColor(color, dirPath) ?: run {
            Log.e("YZPlayerManager", "addEmptyClipWithColor: 图片创建失败")
            return
        }

        val clip = YZPlayerClip().apply {
            clipFilePath = imagePath
            mediaType = YZPlayerClipMediaType.Photo
            isEmptyClip = true
            mbFromAssetLibrary = false
            minDuration = duration
        }

        insertClipAtLast(clip)
    }

    /**
     * Writes a 100×100 PNG of the colour into dirPath, named by the current time in milliseconds,
     * and returns its absolute path. It returns null when the folder cannot be created or the
     * write throws; the bitmap is recycled in both cases.
     */
    fun createImgWithColor(color: Int, dirPath: String): String? {
        val storageDir = File(dirPath).apply {
            if (!exists() && !mkdirs()) {
                return null
            }
        }

        val width = 100
        val height = 100

        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        Canvas(bitmap).apply {
            drawColor(color)
        }

        val imageFile = File(storageDir, "${System.currentTimeMillis()}.png")

        try {
            FileOutputStream(imageFile).use { out ->
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
            }
            return imageFile.absolutePath
        } catch (e: Exception) {
            Log.e("YZPlayerManager", "createImgWithColor error: ${e.message}")
            return null
        } finally {
            bitmap.recycle()
        }
    }

    /**
     * Keeps the sample model and creates the waveform reader with a listener that holds this
     * manager.
     */
    fun analyseAudioWith(sampleModel: YZAudioSampleModel) {
        this.audioSampleModel = sampleModel
        audioWaveForm = AmWaveForm(
            sampleModel.inputPath,
            sampleModel.cachePath,
            YZPlayerManagerAnalyseAudioWithListener(sampleModel, this),
        )
    }

    /**
     * Lengthens or shortens the last video, when it is an empty colour clip, so the video ends
     * with the music. Example: music ends at 12 and the empty clip ends at 10 with minDuration 3,
     * which gives 5; if the timeline instead ends at 15 with minDuration 5, the result is 2. With
     * no music the end used is 0.
     */
    fun syncMusicTime() {
        val maxMusicTrackOut = allMusicArray
            .map { it.clipInTrackOut }
            .maxOrNull() ?: 0f

        val lastVideoClip = videoArray.lastOrNull()
        if (lastVideoClip?.isEmptyClip == true) {
            if (lastVideoClip.clipInTrackOut > maxMusicTrackOut) {
                val timelineDuration = timelineDuration
                lastVideoClip.minDuration = lastVideoClip.minDuration - (timelineDuration - maxMusicTrackOut)
            } else {
                lastVideoClip.minDuration = lastVideoClip.minDuration + maxMusicTrackOut - lastVideoClip.clipInTrackOut
            }
        }
    }

    fun capturedFrame() {
        timelineContext?.captureFrame()
    }

    fun getFirstFrameImage(): Bitmap? {
        // Requests a capture and returns firstImage as it stands when the call returns. The
        // capture callback replaces firstImage only while currentTime is 0.
        capturedFrame()
        return if (firstImage != null) {
            firstImage
        } else {
            null
        }
    }

    /**
     * Switching off remembers clips that were already off, and switching on restores only the
     * clips that were on. Example: with A on and B off, switching off and then on leaves A on and
     * B off.
     */
    private fun changeAudioSwitch(clip: YZPlayerClip, isOpen: Boolean) {
        if (!isOpen) {
            if (!clip.audioSwtich) {
                clip.recordKeepAudioSwitchOff = true
            }
            clip.audioSwtich = false
        } else {
            if (!clip.recordKeepAudioSwitchOff) {
                clip.audioSwtich = true
            }
            clip.recordKeepAudioSwitchOff = false
        }
    }

    /**
     * The previous selection is cleared, and only YZPlayerClip entries longer than 6 are kept for
     * analysis.
     */
    fun oneClickMovieProduction(clips: MutableList<Any>, useBestModel: Boolean) {
        this.useBestModel = useBestModel
        analyserDescArray.clear()

        clips.mapNotNull { it as? YZPlayerClip }
            .filter { it.duration > 6.0F }
            .forEach { analyserDescArray.add(it) }
    }

    /**
     * Syncs again only the subtitles created from audio-to-text.
     */
    fun updateAITextAutoWrap() {
        subTitleArray.filter {
            it.isAudioToText
        }.forEach {
            it.syncData()
        }
    }

    /**
     * Pauses playback and disconnects the window on the calling thread. The context is then
     * released on a new thread while every engine reference here is cleared at once.
     */
    fun releaseTimeline() {
        timelineContext?.pause()
        timelineContext?.connectWindow(null)
        val mcb = timelineContext
        val timelineContextReleaseThread = Thread { mcb?.release() }

        timelineContextReleaseThread.start()
        timelineContext = null
        timeline = null
        videoTrack = null
        musicTrack = null
        dubTrack = null
        soundTrack = null
        audioTrack = null
        audioChangeTrack = null
        pipVideoTrack = null
        Log.d("YZPlayerManager", "YZPlayManager releaseTimeline")
    }

    /**
     * isFront asks about the boundary before the clip (index − 1); otherwise it asks about the one
     * after it. A clip not on the main track has index −1, so the checks look for −2 or −1.
     */
    fun hasTransiontionAtClip(clip: YZPlayerClip, isFront: Boolean): Boolean {
        val clipIndex = mainTrackVideoArray.indexOf(clip)
        return if (isFront) {
            transitionArray.any { it.clipTransitionIndex == clipIndex - 1 }
        } else {
            transitionArray.any { it.clipTransitionIndex == clipIndex }
        }
    }

    /**
     * Returns the index inside the first list, in this order, that contains the clip; which list
     * matched is not reported. Returns −1 when the clip is in none of them.
     */
    fun findIndexClipInArray(clip: YZPlayerClip): Int {
        val mutableListOf = listOf(
            videoArray,
            themeHeadandTailArray,
            musicArray,
            dubArray,
            soundArray,
            stickerArray,
            subTitleArray,
            fxSubTitleArray,
            dynSubTitleArray,
            drawingStickerArray,
            mosaicArray,
            fxArray,
            overlayVideoArray,
            warterMarkArray,
            customWarterMarkArray,
            transitionArray,
            themeHTTextArray,
        )
        for (i in mutableListOf) {
            val index = i.indexOf(clip)

            if (index < 0) continue
            return index
        }
        return -1
    }

    /**
     * Bounds are inclusive, so at a shared boundary both clips match and the earlier one is
     * returned.
     */
    fun findClipInVideoArrayWithTime(times: Float): YZPlayerClip? {
        return mainTrackVideoArray.firstOrNull { times >= it.clipInTrackIn && times <= it.clipInTrackOut }
    }

    /**
     * Collects matches list by list in this order; the mosaics include the videos' AI mosaics.
     */
    fun findClipsInStickerAndSubtitleArrayWithTime(times: Float): List<YZPlayerClip> {
        val arrays = listOf(
            stickerArray,
            subTitleArray,
            fxSubTitleArray,
            dynSubTitleArray,
            mosaicCollectionArray
        )
        val results = mutableListOf<YZPlayerClip>()

        arrays.forEach { array ->
            results += array.filter { times >= it.clipInTrackIn && times <= it.clipInTrackOut }
        }
        return results
    }

    fun findClipsinArrayWithTime(
        times: Float,
        withType: YZPlayerClipMediaType
    ): MutableList<YZPlayerClip> {
        val results = mutableListOf<YZPlayerClip>()
        results += getArrayByType(withType).filter { times >= it.clipInTrackIn && times <= it.clipInTrackOut }
        return results
    }

    fun findClipsinArrayWithTime(
        times: Float,
        withArray: MutableList<YZPlayerClip>
    ): MutableList<YZPlayerClip> {
        val results = mutableListOf<YZPlayerClip>()
        results += withArray.filter { times >= it.clipInTrackIn && times <= it.clipInTrackOut }
        return results
    }

    /**
     * Only clips starting strictly after second count; a clip starting exactly at second is
     * skipped.
     */
    fun findNearestObjAfterTime(second: Double, withType: YZPlayerClipMediaType): YZPlayerClip? {
        return getArrayByType(withType).sortedBy { it.clipInTrackIn }
            .firstOrNull { it.clipInTrackIn > second }
    }


    /**
     * The ratio times 100 is truncated to an integer, snapped to 56, 75, 133 or 179 within small
     * bands, and mapped to a name string, with 1-1 as the default. Example: 0.5625 → 56 → 16-9;
     * 1.7778 → 177 → 179 → 9-16; 1.5 → 150 → 1-1.
     */
    fun getScaleFilesWithAspect(aspect: Float): String {
        var aspect = (aspect * 100.0f).toInt()
        if (73 <= aspect && aspect < 78) {
            aspect = 75
        }
        if (177 <= aspect && aspect < 182) {
            aspect = 179
        }
        if (131 <= aspect && aspect < 136) {
            aspect = 133
        }
        if (54 <= aspect && aspect < 59)
            aspect = 56

        var namestrings = "1-1"
        when (aspect) {
            56 -> namestrings = "16-9"
            75 -> namestrings = "4-3"
            100 -> namestrings = "1-1"
            133 -> namestrings = "3-4"
            179 -> namestrings = "9-16"
            else -> {}
        }
        return namestrings
    }

    /**
     * Converts each custom watermark's stored 0…1 size and position to pixels for videoSize and
     * pulls it back when it starts past the right or bottom edge, then stores the result as
     * fractions again. FX watermarks are resized to scale × width with the JSON aspect; gravity 7
     * places them at bottom-left and 9 at bottom-right, and their position is stored as a centre.
     * Other watermarks keep their size and store their top-left corner.
     */
    fun changeCustomWaterMarkRect(videoSize: SizeF) {
        val viewAspect = videoSize.width / videoSize.height
        customWarterMarkArray.forEach {
            // anchor基于父视图
            val startX = it.clipPositionToZero.x * videoSize.width / viewAspect
            val startY = it.clipPositionToZero.y * videoSize.height
            val width = it.clipSizeToZero.width * videoSize.width
            val height = it.clipSizeToZero.height * videoSize.height
            var x = startX
            var y = startY
            if (startX > videoSize.width) {
                x = videoSize.width - width
            }
            if (startY > videoSize.height) {
                y = videoSize.height - height
            }
            if (it.mediaType == YZPlayerClipMediaType.CustomFXWaterMark) {
                val gif_sacle = it.subtitleData?.scale ?: 0f
                val gif_width =
                    it.subtitleData?.width ?: 1f
                val gif_height =
                    it.subtitleData?.height ?: 1f
                // Example: width 1080, scale 0.2 and JSON 400×200 give 216 × 108.
                val final_width = videoSize.width * gif_sacle
                val final_height = final_width * gif_height / gif_width
                if (it.gravity == 7) {
                    x = 0f
                    y = videoSize.height - final_height
                } else if (it.gravity == 9) {
                    x = videoSize.width - final_width
                    y = videoSize.height - final_height
                }

                it.clipSizeToZero = SizeF(final_width / videoSize.width, final_height / videoSize.height)
                it.clipPositionToZero = PointF((x + final_width / 2.0f) / videoSize.width, (y + final_height / 2.0f) / videoSize.height)
            } else {
                it.clipSizeToZero = SizeF( width / videoSize.width, height / videoSize.height)
                it.clipPositionToZero = PointF(x / videoSize.width, y / videoSize.height)
            }

        }
    }

    /**
     * Reports the first clip's volume as the track volume; an empty list or any other type gives
     * 0.
     */
    fun getAudioTrackVolums(audioType: YZPlayerClipMediaType): Float {
        return when (audioType) {
            YZPlayerClipMediaType.Dub -> dubArray.firstOrNull()?.volume ?: 0.0f
            YZPlayerClipMediaType.Music -> musicArray.firstOrNull()?.volume ?: 0.0f
            YZPlayerClipMediaType.Sound -> soundArray.firstOrNull()?.volume ?: 0.0f
            else -> 0.0f
        }
    }

    fun getMediaArrayWithClipType(type: YZPlayerClipMediaType): List<YZPlayerClip> {
        return getArrayByType(type)
    }

    /// 所有的旧引擎贴纸文字数据
    fun getOldEngineOverlayData(): MutableList<YZPlayerClip> {
        // Builds a new list on every call. Mosaics come through mosaicCollectionArray, so AI
        // mosaics are included.
        val arrays = mutableListOf<YZPlayerClip>()
        arrays.addAll(stickerArray)
        arrays.addAll(subTitleArray)
        arrays.addAll(fxSubTitleArray)
        arrays.addAll(dynSubTitleArray)
        arrays.addAll(drawingStickerArray)
        arrays.addAll(mosaicCollectionArray)
        arrays.addAll(overlayVideoArray)
        return arrays
    }

    /// 所有的旧引擎+新引擎贴纸文字数据
    fun allOverlayData(): MutableList<YZPlayerClip> {
        val arrays = getOldEngineOverlayData()
        arrays.addAll(mosaicArray)
        return arrays
    }

    /// 更新所有的位置数据为基于0到1的绝对位置
    fun updateAllOverlayPosition() {
        // Converts stored positions: stickers, subtitles, drawings and overlays divide x by
        // viewAspect, while FX subtitles and custom watermarks move from top-left to centre by
        // half their size. Each call converts again. Example: x 0.9 with viewAspect 1.8 becomes
        // 0.5; an FX 0.2 wide at x 0.1 becomes 0.2.
        val viewAspect = this.viewAspect.takeIf { it > 0 } ?: 1.0f
        stickerArray.forEach {
            it.clipPositionToZero = PointF(it.clipPositionToZero.x / viewAspect, it.clipPositionToZero.y)
        }

        subTitleArray.forEach {
            it.clipPositionToZero = PointF(it.clipPositionToZero.x / viewAspect, it.clipPositionToZero.y)
        }
        drawingStickerArray.forEach {
            it.clipPositionToZero = PointF(it.clipPositionToZero.x / viewAspect, it.clipPositionToZero.y)
        }
        overlayVideoArray.forEach {
            it.clipPositionToZero = PointF(it.clipPositionToZero.x / viewAspect, it.clipPositionToZero.y)
        }
        fxSubTitleArray.forEach {
            it.clipPositionToZero = PointF(it.clipPositionToZero.x + it.clipSizeToZero.width / 2.0f, it.clipPositionToZero.y + it.clipSizeToZero.height / 2.0f)
        }
        customWarterMarkArray.forEach {
            it.clipPositionToZero = PointF(it.clipPositionToZero.x + it.clipSizeToZero.width / 2.0f, it.clipPositionToZero.y + it.clipSizeToZero.height / 2.0f)
        }
    }

    // 判断本地文件路径地址是否存在
    fun fileExists(path: String?): Boolean {
        // False for null or empty paths as well as for missing files.
        return !path.isNullOrEmpty() && File(path).exists()
    }

    //将固态地址文件转换为json文件
    fun pathTranslatetoJsonWithPath(configFile: String): String? {
        // Any read error, such as a missing file, gives null instead of throwing.
        return try {
            File(configFile).readText()
        } catch (e: Exception) {
            null
        }
    }

    fun fileTranslateToJson(filePath: String): String? {
        return pathTranslatetoJsonWithPath("$filePath/config.json")
    }

    /**
     * True for Chinese with country CN or with no country; zh with TW or HK gives false.
     */
    fun currentLanguageIszhCN(): Boolean {
        val languageID = Locale.getDefault().language
        val countryID = Locale.getDefault().country
        return (languageID == "zh" && (countryID == "CN" || countryID == ""))
    }

    /**
     * Simplified and Traditional Chinese are told apart by the locale script; other languages
     * return the bare language code.
     */
    fun getLanguageCode():String{
        val locale = Locale.getDefault()
        val language: String = locale.language ?: return ""
        return when {
            language.startsWith("zh") && locale.script == "Hans" -> "zh_Hans"
            language.startsWith("zh") && locale.script == "Hant" -> "zh-Hant"
            else -> language
        }
    }

    /**
     * Takes the second-to-last '/' segment as a number, or 0 when it is not numeric or there are
     * fewer than two segments. Example: /res/fx/123/main gives 123, and /res/fx/123/ also gives
     * 123, because the trailing slash leaves an empty last segment.
     */
    fun findMediaIDWithPath(path: String): Int {
        path.split('/').run {
            if (this.size >= 2) {
                return this[this.size - 2].toIntOrNull() ?: 0
            }else{
                return 0
            }
        }
    }

    fun updateSingleClipData(aimaClip: Any?, yzPlayerClip: YZPlayerClip) {
        // Anything that is not an AimaVideoClip leaves videoClip null before syncData runs.
        yzPlayerClip.videoClip = aimaClip as? AimaVideoClip
        yzPlayerClip.syncData()
    }

    // Builds the .webp path that sits beside the .videofx file of an fx directory
    fun checkWebpFilePath(dirPath: String): String {
        // Example: /fx/a becomes /fx/a/1.videofx and then /fx/a/1.webp; /fx/b.videofx becomes
        // /fx/b.webp. Every occurrence of '.videofx' in the path is replaced.
        var fxpath: String = dirPath
        if (!dirPath.endsWith("videofx")){
            fxpath+="/1.videofx"
        }
        return fxpath.replace(".videofx",".webp")
    }

    /**
     * 打印所有轨道的数量信息
     */
    fun printTrackInfo() {
        val sb = StringBuilder()
        sb.appendLine("=== YZPlayerManager Track Info ===")
        sb.appendLine("videoArray:        ${videoArray.size}")
        sb.appendLine("themeHeadandTail:  ${themeHeadandTailArray.size}")
        sb.appendLine("musicArray:        ${musicArray.size}")
        sb.appendLine("dubArray:          ${dubArray.size}")
        sb.appendLine("soundArray:        ${soundArray.size}")
        sb.appendLine("stickerArray:      ${stickerArray.size}")
        sb.appendLine("subTitleArray:     ${subTitleArray.size}")
        sb.appendLine("fxSubTitleArray:   ${fxSubTitleArray.size}")
        sb.appendLine("dynSubTitleArray:  ${dynSubTitleArray.size}")
        sb.appendLine("drawingSticker:    ${drawingStickerArray.size}")
        sb.appendLine("mosaicArray:       ${mosaicArray.size}")
        sb.appendLine("fxArray:           ${fxArray.size}")
        sb.appendLine("overlayVideo:      ${overlayVideoArray.size}")
        sb.appendLine("warterMark:        ${warterMarkArray.size}")
        sb.appendLine("customWarterMark:  ${customWarterMarkArray.size}")
        sb.appendLine("transitionArray:   ${transitionArray.size}")
        sb.appendLine("timelineDuration:  ${timelineDuration} s")
        Log.d("YZPlayerManager", sb.toString())
    }

    fun getCurrentVideoClip(): YZPlayerClip? {
        // Uses currentTime with inclusive bounds, so the earliest matching clip is returned at a
        // shared boundary; the music, sound and dub lookups below work the same way.
        return mainTrackVideoArray.firstOrNull { clip ->
            currentTime in clip.clipInTrackIn..clip.clipInTrackOut
        }
    }

    fun getCurrentMusicClip(): YZPlayerClip? {
        return musicArray.firstOrNull { clip ->
            currentTime in clip.clipInTrackIn..clip.clipInTrackOut
        }
    }

    fun getCurrentSoundClip(): YZPlayerClip? {
        return soundArray.firstOrNull { clip ->
            currentTime in clip.clipInTrackIn..clip.clipInTrackOut
        }
    }

    fun getCurrentDubClip(): YZPlayerClip? {
        return dubArray.firstOrNull { clip ->
            currentTime in clip.clipInTrackIn..clip.clipInTrackOut
        }
    }

    private fun connectFXandFXClip(clip: YZPlayerClip) {
        // Builds an engine FX sticker for a clip whose JSON is already parsed, and local FX data
        // takes priority over fxData. Engine1 gets the folder, aspect, scale and duration. Engine2
        // gets the best .videofx file, uses the render view size as the aspect for mosaics, and
        // gets a webp preview when one exists. With only fxData, Engine3 is handled through
        // config.json. A sound named in the JSON is looped on the FX audio track when the file
        // exists.
        timeline?.let {
            val sticker = it.videoStickerMgr.addEngineSticker(9, toEngineInt(clip.themeEngineType))
            if (sticker != null) {
                val fxLocalData = clip.fxLocalData
                val fxData = clip.fxData
                if (fxLocalData != null) {
                    when (clip.themeEngineType) {
                        YZEngineType.Engine1 -> {
                            sticker.setEng1EffectDir(clip.clipFilePath)
                            sticker.setJsonAspect(AmVec2(fxLocalData.width, fxLocalData.height))
                            sticker.setJsonScale(fxLocalData.scale)
                            sticker.setJsonDuration(inputFL(fxLocalData.duration / 1000f))
                            sticker.setEng1LocalFx(true)
                        }

                        YZEngineType.Engine2 -> {
                            sticker.setEng23VideoFxFile(clip.checkBestVideofxFilePath(clip.clipFilePath))

                            if (clip.mediaType == YZPlayerClipMediaType.Mosica) {
                                sticker.setJsonAspect(
                                    AmVec2(
                                        renderViewSize.width,
                                        renderViewSize.height
                                    )
                                )

                            } else {
                                sticker.setJsonAspect(AmVec2(fxLocalData.width, fxLocalData.height))
                                sticker.setJsonScale(fxLocalData.scale)
                            }
                            sticker.setJsonDuration(inputFL(fxLocalData.duration / 1000f))
                            val webpPath = checkWebpFilePath(clip.clipFilePath)
                            if (fileExists(webpPath)) {
                                sticker.setEng2Webp(webpPath, true)
                            }

                        }

                        else -> {
                            //其他不处理
                        }
                    }
                } else {
                    fxData?.let { fxData ->
                        when (clip.themeEngineType) {
                            YZEngineType.Engine1 -> {
                                sticker.setEng1EffectDir(clip.clipFilePath)
                                sticker.setJsonDuration(inputFL(fxData.duration / 1000f))
                                sticker.setEng1LocalFx(false)
                            }

                            YZEngineType.Engine2 -> {
                                sticker.setEng23VideoFxFile(clip.checkBestVideofxFilePath(clip.clipFilePath))
                                sticker.setJsonDuration(inputFL(fxData.duration / 1000f))
                                sticker.setEng1LocalFx(false)
                                val webpPath = checkWebpFilePath(clip.clipFilePath)
                                if (fileExists(webpPath)) {
                                    sticker.setEng2Webp(webpPath, true)

                                }
                            }

                            YZEngineType.Engine3 -> {
                                sticker.setEng3ConfigPath("${clip.clipFilePath}/config.json")
                                sticker.setJsonDuration(inputFL(fxData.duration / 1000f))
                                sticker.setEng1LocalFx(false)
                            }

                            else -> {
                                //其他不处理
                            }
                        }
                    }
                }
                // The sound path is built even when no sound is named; the checks below decide
                // whether it is used.
                val soundFilePath =
                    "${clip.clipFilePath}/${clip.fxSoundData?.file ?: ""}"
                clip.fxSoundData?.let {
                    if (!it.file.isNullOrEmpty() && fileExists(soundFilePath)) {
                        val audioclip = audioTrack?.appendClip(soundFilePath)
                        audioclip?.isLoop = true
                        clip.audioClip = audioclip
                    }
                }
                clip.fxClip = sticker

            }
        }
    }

    private fun getMediaArrayWithClip(clip: YZPlayerClip): MutableList<YZPlayerClip> {
        // Video and photo clips created by a theme live in the theme head/tail list
        if ((clip.mediaType == YZPlayerClipMediaType.Video || clip.mediaType == YZPlayerClipMediaType.Photo)
            && clip.mbCreateByTheme
        ) {
            return themeHeadandTailArray
        }
        // AI mosaics are kept in the video clip they belong to
        if (clip.mediaType == YZPlayerClipMediaType.Mosica && clip.isRelateAi) {
            for (videoClip in videoArray) {
                if (videoClip.aiMosaicArray.contains(clip)) {
                    return videoClip.aiMosaicArray
                }
            }
        }
        // Every other clip, including an AI mosaic that no video claims, uses the per-type list.
        return getArrayByType(clip.mediaType)
    }

    private fun getArrayByType(type: YZPlayerClipMediaType): MutableList<YZPlayerClip> {
        // Types without a list of their own fall back to videoArray.
        return when (type) {
            YZPlayerClipMediaType.Video -> videoArray
            YZPlayerClipMediaType.Photo -> videoArray
            YZPlayerClipMediaType.Music -> musicArray
            YZPlayerClipMediaType.Sound -> soundArray
            YZPlayerClipMediaType.Sticker -> stickerArray
            YZPlayerClipMediaType.Drawing -> drawingStickerArray
            YZPlayerClipMediaType.Subtitle -> subTitleArray
            YZPlayerClipMediaType.DynSubtitle -> dynSubTitleArray
            YZPlayerClipMediaType.FxSubtitle -> fxSubTitleArray
            YZPlayerClipMediaType.CustomFXWaterMark -> customWarterMarkArray
            YZPlayerClipMediaType.CustomWaterMark -> customWarterMarkArray
            YZPlayerClipMediaType.Mosica -> mosaicArray
            YZPlayerClipMediaType.Fx -> fxArray
            YZPlayerClipMediaType.VideoOverlay -> overlayVideoArray
            YZPlayerClipMediaType.ImageOverlay -> overlayVideoArray
            YZPlayerClipMediaType.WaterMark -> warterMarkArray
            YZPlayerClipMediaType.Dub -> dubArray
            YZPlayerClipMediaType.Transition -> transitionArray
                    else -> {
                videoArray
            }
        }
    }

    private fun reloadTimeline() {
        // Lays the main-track clips end to end from 0, then rebuilds the engine tracks on a new
        // thread. A photo lasts its minDuration, else its trim length, else its duration; other
        // clips last their trim length, else their duration. Example: a photo lasting 3 followed
        // by a video trimmed to 5 gives [0, 3] and [3, 8].
        var start = 0F
        mainTrackVideoArray.forEach {
            it.clipInTrackIn = start
            val time = when (it.mediaType) {
                YZPlayerClipMediaType.Photo -> {
                    it.minDuration?.takeIf { it > 0f } ?: it.clipTrimDuration.takeIf { it > 0f }
                    ?: it.duration
                }

                else -> {
                    it.clipTrimDuration.takeIf { it > 0f } ?: it.duration
                }
            }
            it.clipInTrackOut = start + time
            start = it.clipInTrackOut
        }
        timeline?.let { timeline ->
            timelineContext?.let { timelineContext ->
                Thread(Runnable kotlin@{
                    timelineContext.pause()
                    // Drawing is paused for the clear and the rebuild, and resumed only after all
                    // tracks have been recreated.
                    timelineContext.pauseDraw(true)
                    timeline.clear(true, true)
                    val videoTrack = timeline.appendVideoTrack()
                    this.videoTrack = videoTrack
                    mainTrackVideoArray.forEach {
                        if (it.clipFilePath.isEmpty()) {
                            return@forEach
                        }
                        val clip = videoTrack.appendClip(it.clipFilePath.substringBefore("#"))
                            ?: return@forEach
                        it.videoClip = clip
                        if (it.mediaType == YZPlayerClipMediaType.Photo) {
                            clip.setMinDuration((it.minDuration * 1000000L).toLong())
                        }

                        val trimIn = (it.clipTrimin * 1e6f).toLong()
                        val trimOut = (it.clipTrimout * 1e6f).toLong()
                        // A trim range is set only when it is non-empty.
                        if (trimOut > trimIn) {
                            clip.setTrimRange(trimIn, trimOut)
                        }
                        clip.setVolume(it.volume.toDouble())
                        clip.setSpeed(it.speed.toDouble())
                    }
                    val audioChangeTrack = timeline.appendAudioTrack()
                    this.audioChangeTrack = audioChangeTrack
                    mainTrackVideoArray.forEach {
                        it.audioChangeFile?.takeIf { it.length > 0 } ?: return@forEach
                        val clip = audioChangeTrack.appendClip(it.audioChangeFile)
                            ?: return@forEach
                        clip.setTrackIn(inputFL(it.clipInTrackIn))
                        clip.setTrackOut(inputFL(it.clipInTrackOut))
                        clip.setTrimIn(inputFL(it.clipTrimin))
                        clip.setTrimOut(inputFL(it.clipTrimout))
                        clip.isLoop = false
                        clip.setVolume(it.volume.toDouble())
                        it.audioClip = clip
                        it.videoClip?.setVolume(0.0)
                    }
                    val musicTrack = timeline.appendAudioTrack()
                    this.musicTrack = musicTrack

                    musicArray.forEach {
                        if (it.clipFilePath.isEmpty()) {
                            return@forEach
                        }
                        val clip = musicTrack.appendClip(it.clipFilePath) ?: return@forEach
                        it.musicClip = clip
                        clip.setVolume(it.volume.toDouble())
                        clip.isLoop = it.isLoop
                        val trackIn = inputFL(it.clipInTrackIn)
                        val trackOut = inputFL(it.clipInTrackOut)
                        if (trackOut > trackIn) {
                            clip.setTrackIn(trackIn)
                            clip.setTrackOut(trackOut)
                        }
                        // The trim is applied when either end has been set.
                        if (it.clipTrimin > 0 || it.clipTrimout > 0) {
                            clip.setTrimIn(inputFL(it.clipTrimin))
                            clip.setTrimOut(inputFL(it.clipTrimout))
                        }
                    }

                    val dubTrack = timeline.appendAudioTrack()
                    this.dubTrack = dubTrack
                    dubArray.forEach {
                        if (it.clipFilePath.isEmpty()) {
                            return@forEach
                        }
                        val clip = dubTrack.appendClip(it.clipFilePath) ?: return@forEach
                        it.musicClip = clip
                        clip.setVolume(it.volume.toDouble())
                        val trackIn = inputFL(it.clipInTrackIn)
                        val trackOut = inputFL(it.clipInTrackOut)
                        if (trackOut > trackIn) {
                            clip.setTrackIn(trackIn)
                            clip.setTrackOut(trackOut)
                        }
                    }
                    val soundTrack = timeline.appendAudioTrack()
                    this.soundTrack = soundTrack
                    soundArray.forEach {
                        if (it.clipFilePath.isEmpty()) {
                            return@forEach
                        }
                        val clip = soundTrack.appendClip(it.clipFilePath) ?: return@forEach
                        it.musicClip = clip
                        clip.setVolume(it.volume.toDouble())
                        val trackIn = inputFL(it.clipInTrackIn)
                        val trackOut = inputFL(it.clipInTrackOut)
                        if (trackOut > trackIn) {
                            clip.setTrackIn(trackIn)
                            clip.setTrackOut(trackOut)
                        }
                    }
                    timelineContext.pauseDraw(false)
                    timelineContext.seek(0)
                    Log.d(
                        "YZPlayerManager",
                        "reloadTimeline: ${mainTrackVideoArray.size} clips, dur=${timelineDuration}s"
                    )
                }).start()
            }
        }
    }

    fun updateThemeMusicWith(musicData: YZParserDataMusic) {
        // musicType 2 uses the path as given. Other types resolve inside themePath and, if that
        // file is missing, try again with the first letter upper-cased (bgm.mp3 → Bgm.mp3). Trim
        // times are divided by 1000.
        val musicPath = if ((musicData.musicType ?: 0) == 2) {
            musicData.path
        } else {
            val musicFile = "$themePath/${musicData.path}"
            if (!fileExists(musicFile)) {
                val path = musicData.path.take(1).uppercase().plus(musicData.path.drop(1))
                "$themePath/$path"
            } else {
                musicFile
            }
        }
        updateThemeMusicWith(
            musicPath = musicPath,
            musicName = musicData.en,
            trimStart = (musicData.trimStartTime?: 0) / 1000f,
            trimEnd = (musicData.trimEndTime ?: 0) / 1000f,
            isClipPlay = (musicData.isClipPlay ?: 0) != 0
        )
    }

    /**
     * 更新全局背景
     * 1 白色背景 2 黑色背景 3 模糊背景
     */
    private fun updateGloabalBackground(
        backgroundType: Int
    ) {
        // Values other than 1, 2 and 3 change nothing. The blur case also turns the blur flag on
        // at strength 4.
        when (backgroundType) {
            1 -> {
                videoArray.forEach {
                    it.clipBKType = YZPlayClipBKType.Color
                    it.bkColor = Color.WHITE
                }
            }

            3 -> {
                videoArray.forEach {
                    it.clipBKType = YZPlayClipBKType.Blur
                    it.bKClipBlurflag = true
                    it.bKBlurValue = 4
                }
            }

            2 -> {
                videoArray.forEach {
                    it.clipBKType = YZPlayClipBKType.Color
                    it.bkColor = Color.BLACK
                }
            }

        }
    }

    /**
     * The engine type is inferred from text in the config, checked in this order: userSlotNum
     * together with slotList gives Engine3, then a quoted eeVersion key gives Engine3, then a
     * quoted EngineType key gives Engine2, and anything else gives Engine1. themeFullPath becomes
     * the folder's 1.videofx, empty, or the folder itself, to match.
     */
    fun configJsonModelWithDir(dirPath: String) {
        // An unreadable config leaves the previous model, engine type and path unchanged.
        val config = fileTranslateToJson(dirPath) ?: return
        themeModel = YZPlayerClip().parseYZMediaModel(config)
        if (config.contains("userSlotNum") && config.contains("slotList")) {
            themeEngineType = YZEngineType.Engine3
            themeFullPath = "$dirPath/1.videofx"
        } else if (config.contains("\"eeVersion\"")) {
            themeEngineType = YZEngineType.Engine3
            themeFullPath = ""
        } else if (config.contains("\"EngineType\"")) {
            themeEngineType = YZEngineType.Engine2
            themeFullPath = "$dirPath/1.videofx"
        } else {
            themeEngineType = YZEngineType.Engine1
            themeFullPath = dirPath
        }
    }

    /***
     * 主题背景音乐
     * @param musicPath String 本地路径
     * @param musicName String 音乐名字
     * @param trimStart Float 裁剪开始
     * @param trimEnd Float 裁剪结束
     * @param isClipPlay Boolean
     *
     * */
    fun updateThemeMusicWith(
        musicPath: String,
        musicName: String = "",
        trimStart: Float = 0.0f,
        trimEnd: Float = 0.0f,
        isClipPlay: Boolean = false
    ) {
        //卡点模版 需要删除主题创建的音乐
        if (timelineType == YZPlayManagerTimelineType.Kadian) {
            // Kadian themes first remove earlier theme music, and an empty path stops after that
            // step. The new clip runs from 0, or from the end of a theme header video when
            // isClipPlay is set, to the end of the timeline. Fades are switched on only when the
            // timeline is longer than 4.5, and trims are set only when either one is positive.
            val themeMusic = musicArray.filter { info ->
                info.mbCreateByTheme
            }
            themeMusic.forEach { info ->
                removeClip(info)
            }
        }
        if (musicPath.isEmpty()) {
            return
        }
        val clip = addSoundClipWithPath(musicPath, YZPlayerClipMediaType.Music)
        clip.mbCreateByTheme = true
        clip.musicName = musicName
        if (timelineDuration > 4.5) {
            clip.audioFadein = true
            clip.audioFadeInOutFlag = true;
            clip.audioFadeout = true
        }
        var audioStart = 0.0f
        if (trimEnd > 0.0f || trimStart > 0.0f) {
            clip.clipTrimin = trimStart
            clip.clipTrimout = trimEnd
        }
        if (isClipPlay) {
            val info = themeHeadandTailArray.find { info ->
                info.mediaType == YZPlayerClipMediaType.Video && info.isThemeHeader
            }
            if (info != null) {
                audioStart = info.clipInTrackOut
            }
        }
        clip.clipInTrackIn = audioStart
        clip.clipInTrackOut = timelineDuration
    }

    /***
     * 加载模版文件
     * @param filepath String 文件夹路径
     * @param effectData YZParserDataEffect
     * @param engintype YZEngineType 模版类型
     * @return YZPlayerClip
     */
    fun addThemeFXClipWithFilePath(
        filepath: String, effectData: YZParserDataEffect, engintype: YZEngineType = YZEngineType.Engine1
    ): YZPlayerClip {
        // effectData.duration divided by 1000 becomes the clip's duration and initial end. Global
        // effects go on the timeline's effect manager and all others on the sticker manager. When
        // the engine returns null, the clip is still added to the list and returned, only without
        // an fx object.
        val duration = effectData.duration / 1000.0f
        val clip = YZPlayerClip()
        clip.mediaType = YZPlayerClipMediaType.Fx
        clip.clipFilePath = filepath
        clip.mbCreateByTheme = true
        clip.duration = duration
        clip.clipInTrackOut = duration
        timeline?.let { aimaTimeline ->
            if (effectData.isglobal) {
                var effectFx = aimaTimeline.videoEffectMgr?.addEngineEffect(
                    5, toEngineInt(engintype)
                )
                if (effectFx == null) {
                    themeHTTextArray.add(clip)
                    return clip
                }
                when (engintype) {
                    YZEngineType.Engine1 -> {
                        effectFx?.setEng1EffectDir(filepath)
                    }
                    YZEngineType.Engine2 -> {
                        // Engine2 uses the path as it is when it already names a videofx file, and
                        // its 1.videofx otherwise; Engine3 reads config.json from the parent
                        // folder.
                        effectFx.setEng23VideoFxFile(if (filepath.contains("videofx")) filepath else "$filepath/1.videofx")
                        effectFx.jsonPlayMode = (effectData.play_mode ?: 0).toLong()
                        val webpPath = checkWebpFilePath(filepath)
                        if (fileExists(webpPath)) {
                            clip.webpPath = webpPath
                            /* webp文件路径*/
                            effectFx.setEng2Webp(webpPath, true)
                        }
                    }
                    YZEngineType.Engine3 -> {
                        effectFx.setEng3ConfigPath(filepath.substringBeforeLast("/") + "/config.json")
                        effectFx.jsonPlayMode = 1
                    }
                    else -> {}
                }
                effectFx.setEng1LocalFx(false)
                effectFx.jsonDuration = inputFL(duration)
                clip.fxClip = effectFx
            } else {
                val fxSticker = aimaTimeline.videoStickerMgr?.addEngineSticker(
                    5, toEngineInt(engintype)
                )
                if (fxSticker == null) {
                    themeHTTextArray.add(clip)
                    return clip
                }
                when (engintype) {
                    YZEngineType.Engine1 -> {
                        fxSticker.setEng1EffectDir(filepath)
                    }
                    YZEngineType.Engine2 -> {
                        fxSticker.setEng23VideoFxFile(
                            if (filepath.contains("videofx")) {
                                filepath
                            } else {
                                clip.checkBestVideofxFilePath(filepath)
                            }
                        )
                        fxSticker.jsonPlayMode = (effectData.play_mode ?: 0).toLong()
                        val webpPath = checkWebpFilePath(filepath)
                        if (fileExists(webpPath)) {
                            clip.webpPath = webpPath
                            /* webp文件路径*/
                            fxSticker.setEng2Webp(webpPath, true)
                        }
                    }
                    YZEngineType.Engine3 -> {
                        fxSticker.setEng3ConfigPath(filepath.substringBeforeLast("/") + "/config.json")
                        fxSticker.jsonPlayMode = 1
                    }
                    else -> {}
                }
                fxSticker.setEng1LocalFx(false)
                fxSticker.jsonDuration = inputFL(duration)
                clip.fxClip = fxSticker
            }
        }
        themeHTTextArray.add(clip)
        return clip
    }

    /**
     *@param text 字幕文本内容
     *@param filePath 字体特效文件夹路径
     *@param effectData 模版文本数据
     *
     */
    private fun addHTTextWithText(
        text: String, filePath: String, effectData: YZParserDataEffect, engintype: YZEngineType = YZEngineType.Engine1
    ): YZPlayerClip {
        // Theme header or tail text: white (−1), size 90, centred, lasting the effect duration.
        // The engine text aspect is 1 / text_wh_ratio, so a ratio of 4 gives 0.25.
        val duration = effectData.duration / 1000.0f
        val clip = YZPlayerClip()
        clip.mediaType = YZPlayerClipMediaType.FxSubtitle
        clip.clipFilePath = filePath
        clip.clipText = text
        clip.mbCreateByTheme = true
        clip.duration = duration
        clip.textFontSize = 90.0f
        clip.clipInTrackOut = duration
        clip.textColor = -1
        clip.textAliginType = YZPlayerClipSubTitleTextAliginType.Center
        timeline?.let { timeline ->
            val engineSubtitleSticker =
                timeline.videoStickerMgr?.addEngineSubtitleSticker(
                    5, toEngineInt(engintype)
                )
            if (engineSubtitleSticker != null) {
                when (engintype) {
                    YZEngineType.Engine1 -> {
                        engineSubtitleSticker.setEng1EffectDir(filePath)
                        engineSubtitleSticker.setEng1TextFixAspect(1.0f / (effectData.text_wh_ratio ?: 1.0f))
                    }
                    YZEngineType.Engine2 -> {
                        engineSubtitleSticker.setEng23VideoFxFile("$filePath/1.videofx")
                        val webpPath = checkWebpFilePath(filePath)
                        if (fileExists(webpPath)) {
                            clip.webpPath = webpPath
                            /* webp文件路径*/
                            engineSubtitleSticker.setEng2Webp(webpPath, true)
                        }
                        engineSubtitleSticker.setEng1TextFixAspect(1.0f / (effectData.text_wh_ratio ?: 1.0f))
                    }
                    YZEngineType.Engine3 -> {
                        engineSubtitleSticker.jsonPlayMode = 1
                        engineSubtitleSticker.setEng23VideoFxFile(filePath)
                    }
                    else -> {}
                }
                engineSubtitleSticker.setJsonDuration(inputFL(duration))
                engineSubtitleSticker.setEng1LocalFx(false)
                clip.engineSubtitleClip = engineSubtitleSticker
            }
        }
        themeHTTextArray.add(clip)
        return clip
    }

    /**
     * Uses Engine2 when the current theme model sets EngineType, and Engine1 otherwise. An index
     * outside videoArray uses a new empty clip, so preUUID comes from that clip.
     */
    fun addThemeTransition(
        itemPath: String, index: Int, effectDurationMs: Int
    ): YZPlayerClip {
        val data = YZParserDataEffect().apply {
            duration = effectDurationMs
        }
        val engintype =
            if (themeModel?.EngineType == true) YZEngineType.Engine2 else YZEngineType.Engine1
        return addThemeTransitionInternal(
            "$itemPath/", videoArray.getOrNull(index) ?: YZPlayerClip(), index, data, engintype
        )
    }

    /***
     * 加载转场
     * @param themeDir String 模版完整路径
     * @param videoClip YZPlayerClip 视频
     * @param clipIdx Int 视频位置
     * @param effectData YZParserDataEffect 转场数据
     * @param engintype YZEngineType 类型
     * @return YZPlayerClip
     */
    private fun addThemeTransitionInternal(
        themeDir: String,
        videoClip: com.obsavel.libvideoeditorunity.YZPlayerClip,
        clipIdx: Int,
        effectData: YZParserDataEffect,
        engintype: YZEngineType
    ): YZPlayerClip {
        // The theme effect's times go into a small model on the clip: duration is kept as given,
        // while start and end are divided by 1000. The engine index comes from the bound video
        // clip when there is one, and from clipIdx otherwise.
        val clip = YZPlayerClip().apply {
            mbCreateByTheme = true
            mediaType = YZPlayerClipMediaType.Transition
            clipFilePath = themeDir
            themeEngineType = engintype
            preUUID = videoClip.clipUUID
            themeModel = YZMediaMdoel().apply {
                duration = effectData.duration.toFloat()
                start_time = effectData.start_time / 1000.0f
                end_time = effectData.end_time / 1000.0f
            }
        }
        val videoCLip = videoClip.videoClip
        val index = videoCLip?.getIndex() ?: clipIdx
        initTransEngineWithClip(clip, index)
        return clip
    }

    /**
     * Replaces any transition at index, in both the list and the engine. The duration is the
     * clip's themeModel duration ÷ 1000 when a model is present, else clip.duration. The engine
     * transition is chosen by engine type; an unknown type or a missing track leaves
     * transitionClip null, but the clip is still added to the list with its index.
     */
    fun initTransEngineWithClip(
        clip: YZPlayerClip, index: Int, slots: List<EESlotSetting>? = null
    ) {
        //移除已有的转场
        val existClips = transitionArray.filter { clip ->
            clip.clipTransitionIndex == index
        }
        existClips.forEach { clip ->
            transitionArray.remove(clip)
            clip.transitionClip?.removeFromParent()
        }
        val duration = if (clip.themeModel != null) {
            clip.themeModel!!.duration / 1000.0f
        } else {
            clip.duration
        }
        var transition = videoTrack.let {
            when (clip.themeEngineType) {
                YZEngineType.Engine1 -> {
                    it?.addEngineTransition(
                        index, 1
                    )?.apply {
                        setEng1EffectDir(clip.clipFilePath)
                        jsonDuration = inputFL(duration)
                        transitionDuration = inputFL(duration)
                    }
                }
                YZEngineType.Engine2 -> {
                    val engine2Transition = it?.addEngineTransition(
                        index, 2
                    )?.apply {
                        setEng23VideoFxFile(clip.clipFilePath)
                        /* 设置最后一个配置的文件的endtime最为主体生效时间*/
                        val effectDuration = if (clip.themeModel != null && (clip.themeModel?.effectList?.isNotEmpty() == true)) {
                            // When the model lists effects, the Engine2 JSON duration uses the
                            // last effect's end_time ÷ 1000 instead of the transition duration.
                            clip.themeModel?.effectList?.lastOrNull()?.end_time?.let { it -> it / 1000.0f } ?: duration
                        } else {
                            duration
                        }
                        jsonDuration = inputFL(effectDuration)
                        transitionDuration = inputFL(duration)
                        if ((clip.themeModel != null) && (clip.themeModel!!.start_time > 0.0f)) {
                            setEng2JsonEffectRange(inputFL(clip.themeModel!!.start_time), inputFL(clip.themeModel!!.end_time))
                            transitionMode = themeModel?.translationType ?: 0
                        }
                    }
                    val webpPath = checkWebpFilePath(clip.clipFilePath)
                    if (fileExists(webpPath)) {
                        clip.webpPath = webpPath
                        /* webp文件路径*/
                        engine2Transition?.setEng2Webp(webpPath, true)
                    }
                    engine2Transition
                }
                YZEngineType.Engine3 -> {
                    it?.addEngineTransition(index, 3)?.apply {
                        this.jsonPlayMode = 1
                        setEng23VideoFxFile(clip.clipFilePath)
                        this.jsonDuration = inputFL(duration)
                        this.transitionDuration = inputFL(duration)
                        if (!slots.isNullOrEmpty()) {
                            this.setEng3Slots(ArrayList(slots))
                        }
                    }
                }
                else -> {
                    null
                }
            }
        }
        clip.clipTransitionIndex = index
        clip.transitionClip = transition
        transitionArray.add(clip)
        /* 更新首尾标题中心点同主视轨转场的位置*/
        if (themeHTTextArray.isNotEmpty()) {
            val lastVideoClip = mainTrackVideoArray.lastOrNull()
            for (txtClip in themeHTTextArray) {
                if (!txtClip.isThemeHeader) {
                    if (lastVideoClip != null && lastVideoClip.mbCreateByTheme) {
                        txtClip.clipInTrackIn = lastVideoClip.clipInTrackIn
                        txtClip.clipInTrackOut = lastVideoClip.clipInTrackOut
                    }
                }
            }
        }
    }

    /***
     * AE 自定义 模版配乐
     * @param path String
     */
    fun addAECustomTheme(path: String) {
        // For AE custom themes, existing overlays are only shifted past the header, and theme
        // music replacement is switched back on.
        themeUpdateOverlay()
        themeReloadNeedUpdateMusic = true
    }

    fun addAEKadianTheme(path: String) {
        themeReloadNeedUpdateMusic = true
    }

    fun onJobEvent(jobType: String, error: Boolean, value: String) {
        // The job type string routes errors: analyser goes to the analyse delegate, and the two
        // recode jobs go to the matting delegate, with true for the alpha recode.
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

        when (jobType) {
            "analyser" -> {
                // Engine clips are detached from every video before the callback receives a copy
                // of videoArray; nothing happens when no block is set.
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

    fun onJobProgress(jobType: String, position: Long, dur: Long) {
        // Example: position 50 of dur 200 gives 0.25; a dur of zero or less gives 0.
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

    fun onWaveInited(samplesData: List<Int>) {
        // audioDataArray is replaced with the samples, and the callback receives its own copy of
        // it.
        val samplesDada = samplesData.map { it }.toMutableList()
        audioDataArray.clear()
        audioDataArray.addAll(samplesDada)
        yzplayerAudioAnalyseCompleteBlock?.invoke(audioDataArray.toMutableList())
    }

    fun onWaveError(value: String) {
        Log.e("YZPlayerManager", "onWaveError: $value")
    }

    /**
     * super.clone copies fields shallowly, so each clip list is then rebuilt from clip clones. The
     * analyser, PiP text, audio data and AI text lists become new lists holding the same elements.
     * Cloned videos are marked isCopy, and the engine, window, frame and delegate references are
     * cleared, so the copy holds none of the original's engine objects.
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

            analyserDescArray = ArrayList()
            analyserDescArray.addAll(this@YZPlayerManager.analyserDescArray)

            stickerArray = ArrayList()
            stickerArray.addAll(this@YZPlayerManager.stickerArray.map {
                it.clone()
            }.toMutableList())

            transitionArray = ArrayList()
            transitionArray.addAll(this@YZPlayerManager.transitionArray.map {
                it.clone()
            }.toMutableList())

            subTitleArray = ArrayList()
            subTitleArray.addAll(this@YZPlayerManager.subTitleArray.map {
                it.clone()
            }.toMutableList())

            fxSubTitleArray = ArrayList()
            fxSubTitleArray.addAll(this@YZPlayerManager.fxSubTitleArray.map {
                it.clone()
            }.toMutableList())

            dynSubTitleArray = ArrayList()
            dynSubTitleArray.addAll(this@YZPlayerManager.dynSubTitleArray.map {
                it.clone()
            }.toMutableList())

            drawingStickerArray = ArrayList()
            drawingStickerArray.addAll(this@YZPlayerManager.drawingStickerArray.map {
                it.clone()
            }.toMutableList())
            mosaicArray = ArrayList()
            mosaicArray.addAll(this@YZPlayerManager.mosaicArray.map {
                it.clone()
            }.toMutableList())
            fxArray = ArrayList()
            fxArray.addAll(this@YZPlayerManager.fxArray.map {
                it.clone()
            }.toMutableList())
            overlayVideoArray = ArrayList()
            overlayVideoArray.addAll(this@YZPlayerManager.overlayVideoArray.map {
                it.clone()
            }.toMutableList())

            warterMarkArray = ArrayList()
            warterMarkArray.addAll(this@YZPlayerManager.warterMarkArray.map {
                it.clone()
            }.toMutableList())
            customWarterMarkArray = ArrayList()
            customWarterMarkArray.addAll(this@YZPlayerManager.customWarterMarkArray.map {
                it.clone()
            }.toMutableList())

            themeHeadandTailArray = ArrayList()
            themeHeadandTailArray.addAll(this@YZPlayerManager.themeHeadandTailArray.map {
                it.clone()
            }.toMutableList())

            themeHTTextArray = ArrayList()
            themeHTTextArray.addAll(this@YZPlayerManager.themeHTTextArray.map {
                it.clone()
            }.toMutableList())


            pipTextArray = ArrayList()
            pipTextArray.addAll(this@YZPlayerManager.pipTextArray)

            audioDataArray = ArrayList()
            audioDataArray.addAll(this@YZPlayerManager.audioDataArray)

            aiAutoWarpTextModelArray = ArrayList()
            aiAutoWarpTextModelArray.addAll(this@YZPlayerManager.aiAutoWarpTextModelArray)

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

            return this
        }
    }

    fun capturesColorWith(point: PointF) {
    }

    fun onTimeChanged(currentTime: Long, isPlay: Boolean) {
        // Rendering on the PiP track is switched off when the track is enabled, is rendering, and
        // currentTime lies within its timelineIn…timelineOut range.
        pipVideoTrack?.apply {
            if (this.isEnable && this.isRenderEnable && (currentTime <= this.timelineOut) && (currentTime >= this.timelineIn)) {
                this.isRenderEnable = false
            }
        }
    }

    fun videoAlphaRecodeWith(inPath: String, outFilePath: String) {}

    fun videoMattingRecodeWith(
        inPath: String,
        outFilePath: String,
        trimIn: Float,
        trimOut: Float
    ) {
    }

    /**
     * Maps a theme type to a width/height ratio: 1 → 9:16 (0.5625), 2 → 3:4, 3 → square, 4 → 4:3,
     * 5 → 16:9. Any other type gives 0.
     */
    fun getThemeTypeSize(themeType: Int): Float {
        return when (themeType) {
            1 -> 0.5625f
            2 -> 0.75f
            3 -> 1f
            4 -> 1.3333334f
            5 -> 1.7777778f
            else -> 0f
        }
    }

    private fun < T : Throwable> T.rethrow(): Nothing {
        throw this
    }
}
