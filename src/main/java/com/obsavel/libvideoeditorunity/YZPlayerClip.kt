package com.obsavel.libvideoeditorunity

import android.graphics.PointF
import android.graphics.RectF
import android.util.SizeF
import com.obsavel.libvideoeditorunity.datamodel.YZFxAdjustModel
import com.obsavel.libvideoeditorunity.datamodel.YZFxEffecLocalParserData
import com.obsavel.libvideoeditorunity.datamodel.YZFxEffectDataSound
import com.obsavel.libvideoeditorunity.datamodel.YZFxEffectParserData
import com.obsavel.libvideoeditorunity.datamodel.YZFxEffectSubtitleParserData
import com.obsavel.libvideoeditorunity.datamodel.YZKeyFrameModel
import com.obsavel.libvideoeditorunity.datamodel.YZMediaMdoel
import com.obsavel.libvideoeditorunity.datamodel.YZParserDataMusic
import com.obsavel.libvideoeditorunity.datamodel.YZSpeedModel
import hl.productor.aveditor.AimaAudioClip
import hl.productor.aveditor.AimaMediaInfo
import hl.productor.aveditor.AimaVariantSpeed
import hl.productor.aveditor.AimaVideoClip
import hl.productor.aveditor.effect.AmAdvanceMosAicEffect
import hl.productor.aveditor.effect.AmAudioVolumeEffect
import hl.productor.aveditor.effect.AmDynSubtitleSticker
import hl.productor.aveditor.effect.AmEngineEffect
import hl.productor.aveditor.effect.AmEngineFilter
import hl.productor.aveditor.effect.AmEngineSubtitleSticker
import hl.productor.aveditor.effect.AmMaskShapeEffect
import hl.productor.aveditor.effect.AmSubtitleSticker
import hl.productor.aveditor.effect.AmVideoAdjustEffect
import hl.productor.aveditor.effect.AmVideoClipSticker
import hl.productor.aveditor.effect.AmVideoMattingEffect
import hl.productor.aveditor.effect.AmVideoNormEffect
import hl.productor.aveditor.effect.AmWaterMarkRemoveEffect
import hl.productor.aveditor.ffmpeg.AmAVReverser
import hl.productor.aveditor.ffmpeg.AmJobRunner
import hl.productor.aveditor.transition.AmEngineTransition
import java.io.Serializable
import java.util.concurrent.atomic.AtomicLong

class YZPlayerClip(fromAssetLibrary: Boolean = false) : Serializable, Cloneable,
    AmJobRunner.AmJobListener {
    companion object {
        /**
         * Changing this value makes previously serialized clips fail to deserialize.
         */
        private const val serialVersionUID = 1L
        /**
         * The counter is seeded with the wall-clock time in milliseconds and advanced with
         * incrementAndGet. Ids handed out within one process are therefore distinct and
         * increasing, even across threads.
         */
        private val uuidCounter = AtomicLong(System.currentTimeMillis())
    }

    //视频内容类型
    var mediaType = YZPlayerClipMediaType.Video
    /**
     * Setting stores only the fallback id. While an engine clip is attached, reads return that
     * clip's uuid instead, so a value set here is not seen until both engine clips are null.
     */
    var clipUUID: Long
        set(value) {
            _clipUUID = value
        }
        get() {
            return when {
                // The main video clip takes precedence over the overlay clip when both are
                // present.
                videoClip != null -> videoClip?.uuid ?: 0L
                overlayVideoClip != null -> overlayVideoClip?.uuid ?: 0L
                else -> _clipUUID
            }
        }

    //主引擎时间轴
    private var _clipTrackin: Float = 0f
    private var _clipTrackout: Float = 0f
    private var _clipTrimin: Float = 0f
    private var _clipTrimout: Float = 0f

    //时间轴总时长
    var duration = 0f
    var originOneSpeedTrimin = 0f//相对原本片段一倍速的截取时间
    var originOneSpeedTrimout = 0f//相对原本片段一倍速的截取时间
    var sourceDuration = 0f//视频源时长
    /**
     * Each new instance takes the next counter value. Deserialization restores the stored value
     * instead of drawing a new one.
     */
    private var _clipUUID: Long = uuidCounter.incrementAndGet()

    //片段id
    var mediaID = 0

    var preUUID = -1L

    var clipInTrackIn = 0f//片内截取时间
    var clipInTrackOut = 0f//片内截取时间

    //排除转场-获取媒体信息
    var clipExcludeTrTrackIn = 0f
    var clipExcludeTrTrackOut = 0f
    private var durationExcludeTransition = 0f//(exclude transition and speed the real duration)

    //排除跨段转场
    var minDuration = 0f

    //图片和路径
    var meshFilePath = ""
    private var mbFromAssetLibrary = fromAssetLibrary

    var clipInFrameworkIndex = 0
    var keyFrameArray: MutableList<YZKeyFrameModel> = ArrayList()//关键帧数据
    private var clipInfoRotation = 0f//片内视频旋转角度
    private var clipInfoWidth = 0f//片内视频宽度
    private var clipInfoHeight = 0f//片内视频高度

    //player engine clip
    @Transient
    private var videoClip: AimaVideoClip? = null

    //player engine clip
    @Transient
    private var overlayVideoClip: AimaVideoClip? = null
    private var overlayVideoDuration = 0f//画中画媒体时长
    @Transient
    private var musicClip: AimaAudioClip? = null//当前背景音乐的clip
    //player fx engine clip
    @Transient
    private var fxClip: AmEngineEffect? = null
    @Transient
    private var filter: AmEngineFilter? = null
    @Transient
    private var mosaicClip: AmWaterMarkRemoveEffect? = null

    //player engine clip
    @Transient
    private var audioClip: AimaAudioClip? = null

    //player engine clip
    @Transient
    private var dynSubtitleClip: AmDynSubtitleSticker? = null
    @Transient
    private var engineSubtitleClip: AmEngineSubtitleSticker? = null

    //player engine clip
    @Transient
    private var stickerClip: AmVideoClipSticker? = null
    @Transient
    private var subtitleClip: AmSubtitleSticker? = null

    /**
     * mediaType must be set before this path, because the branch below depends on it. For types
     * not listed, the path is only stored.
     */
    var clipFilePath: String = ""
        set(value) {
            field = value
            // The first non-empty path assigned is kept as the origin. Later assignments leave it
            // unchanged.
            if (this.originStrFilePath == "") {
                this.originStrFilePath = field
            }

            // Everything from the first "#" on is dropped before the path reaches the engine, e.g.
            // "clip.mp4#1" becomes "clip.mp4". The field itself keeps the full string.
            val filePath = if (value.contains("#")) {
                value.substringBefore("#")
            } else {
                value
            }

            when (mediaType) {
                YZPlayerClipMediaType.Video, YZPlayerClipMediaType.VideoOverlay, YZPlayerClipMediaType.Sticker,
                YZPlayerClipMediaType.Drawing, YZPlayerClipMediaType.WaterMark, YZPlayerClipMediaType.CustomWaterMark, YZPlayerClipMediaType.CustomFXWaterMark,
                YZPlayerClipMediaType.Dub, YZPlayerClipMediaType.Sound, YZPlayerClipMediaType.Music -> {
                    videoClip?.filePath = filePath
                    overlayVideoClip?.filePath = filePath
                    musicClip?.filePath = filePath
                    // Media info is re-read on every assignment, so duration, size and aspect
                    // follow the new file.
                    readMediaInfo(filePath)
                }
                // Unlike the branch above, the music clip path is not updated here.
                YZPlayerClipMediaType.Photo, YZPlayerClipMediaType.ImageOverlay -> {
                    videoClip?.filePath = filePath
                    overlayVideoClip?.filePath = filePath
                    readMediaInfo(filePath)
                }
                else -> {

                }
            }
        }
    /**
     * Returns the full stored path, including any "#" suffix.
     */
    val photoSandBoxPath: String
        get() = clipFilePath
    var orignClipFilePath = ""//入参路径
    var needReplacePath = true
    var clipURL = ""//原始url
    var voiceChangerType = 0//音效类型
    var videoReverseFileStr = ""//反转缓存路径
    var videoMattingReverseFileStr = ""
    var originVideoMattingReverseFileStr = ""
    var fx_type = 0
    var clipBKType = YZPlayClipBKType.None
    var isPhotoEditor = false
    var isMovieFromShareExtension = false
    var isMovieFromShareThirdparty = false
    var isMovieFromCameraPreView = false
    var isImageFromShareExtension = false
    var isMovieFromSanbox = false
    var isMovieFromShareLibrary = false
    var isMovieFromItunes = false
    var isEmptyClip = false
    var isCopy = false
    var needUpdateData = false
    var isThemeHeader = false
    var creatFromClip = false
    var assetIdentifier = ""
    var originSandBoxPath = ""
    var indexPath = Pair(0, 0)

    //片内旋转
    var inClipRotate = 0f

    var isProFilter = false
    var isProTransition = false
    var isProMusic = false
    var isProSticker = false
    var isProSubtitle = false
    var isProFxEffect = false

    @Transient
    private var audioVolumEffect: AmAudioVolumeEffect? = null
    @Transient
    private var adjustEffect: AmVideoAdjustEffect? = null
    @Transient
    private var normEffect: AmVideoNormEffect? = null
    @Transient
    private var transitionClip: AmEngineTransition? = null

    //倒放
    var reverseStatus: YZPlayerClipReverseStatus = YZPlayerClipReverseStatus.None
    var reverseProgressBlock: ((
        progress: Float,
        status: YZPlayerClipProgressStatus,
    ) -> Unit)? = null
    /**
     * Only this class changes the status; callers can only read it.
     */
    var reverseProgressStatus: YZPlayerClipProgressStatus = YZPlayerClipProgressStatus.Known
        private set

    //抠图
    var mattingPath = ""
    var mattingStartTime = 0f
    var mattingEndTime = 0f

    var gravity = 0
    var tempo = 0
    var pitch = 0f

    var paramAdjustArray: MutableList<YZFxAdjustModel> = ArrayList()
    var rate = 0
    var isLiveMode = false

    /*
   关键属性
   */
    var isFreezeFrame = false//是否是定格
    var hasAtoB = false
    var isLoop = false
    var clipRotate = 0f//每个clip自己的角度
    var clipAlpha = 1.0f
    var stickerType = YZPlayerClipStickerType.Normal
    private var stickerAnimationType = YZPlayerClipStickerAnimationType.None
    private var stickerAnimationBeginID = 0//贴纸入场动画
    private var stickerAnimationMiddleID = 0
    private var stickerAnimationEndID = 0
    private var stickerAnimationBeginDuration = 0f//贴纸入场动画时长
    private var stickerAnimationMiddleDuration = 0f
    private var stickerAnimationEndDuration = 0f
    private var photoClipAnimation = YZPlayerClipDefultAnimation.None//默认动画类型
    private var clipText: String = ""
    private var textFontSize = 0f
    private var textFont: String = ""
    private var textFontFilePath: String = ""
    private var textColor = 0
    private var textBold = false
    private var textItalic = false
    private var textShadow = false
    private var textKern = 0f
    private var textStrokeWidth = 0f
    private var textStrokeColor = 0
    private var textGradientColors: MutableList<Int> = ArrayList()//颜色可以配置多个
    private var textAliginType = YZPlayerClipSubTitleTextAliginType.Normal//对齐方式

    //蒙层
    var overlayMaskGradient = 0f//蒙层-梯度
    var overlayMaskRotation = 0f//蒙层-旋转
    var overlayMaskScale = 0f//蒙层-缩放
    var textlineCount = 1.0f
    private var overlayMaskType = YZPlayerClipStickerMaskType.None//蒙层
    private var overlayBlendType = YZPlayerClipStickerBlendType.Normal//混合模式
    private var overlayMaskCenter = PointF(0f, 0f)//蒙层
    private var overlayMaskRectSize = SizeF(0f, 0f)
    private var overlayMaskShowType = 1

    // 音量
    private var audioFadein = false
    private var audioFadeout = false
    private var audioFadeInOutFlag = false
    // 转场
    private var clipTransitionIndex = -1 //当前选中的转场(-1,非转场)
    var transitionName: String = ""

    var mediaSpeedArray: MutableList<YZSpeedModel> = ArrayList()
    var mediaCurveSpeedArray: MutableList<YZSpeedModel> = ArrayList()
    private var speed: Float = 1.0f
    private var variantSpeed = ""
    var recordVideoSpeed = 1.0f
    @Transient
    private var speedManager: AimaVariantSpeed? = null
    private var curveSpeedMode = YZCurveSpeedTypeMode.Custom

    // 镜像
    private var clipFlipType: YZPlayerClipFlipType = YZPlayerClipFlipType.None

    // 倒放
    @Transient
    private var reverser: AmAVReverser? = null
    @Transient
    private var audioChangeClip: AimaAudioClip? = null
    @Transient
    private var mattingReverser: AmAVReverser? = null

    @Transient
    var mattingEffect: AmVideoMattingEffect? = null//抠图

    var aiMosaicArray: MutableList<YZPlayerClip> = ArrayList()
    @Transient
    private var blendMaskerEffect: AmMaskShapeEffect? = null
    @Transient
    private var amAmAdvanceMosAicEffect: AmAdvanceMosAicEffect? = null

    // 字幕
    var subtitleData: YZFxEffectSubtitleParserData? = null

    // 录制音频保存
    var recordKeepAudioSwitchOff = false
    private var clipLevel = 0

    var volume = 1.0f
    private var audioPercentRecordeForResetVoice = 1.0f
    var audioSwtich = true
    var musicName = ""
    var aiMusicType = YZAiMusicType.None
    var aiMusicProgressStatus = YZAiMusicProgressStatus.None

    // 特效
    var webpPath = ""
    var fxLocalData: YZFxEffecLocalParserData? = null
    var fxData: YZFxEffectParserData? = null
    var fxSoundData: YZFxEffectDataSound? = null
    var leadClipPath = ""
    var tailClipPath = ""

    // 滤镜
    var filterPower = 1.0f
    var filterPath = ""
    var filterFullPath = ""
    var filterName = ""
    var themeEngineType = YZEngineType.Engine1
    var filterEngineType = YZEngineType.None

    //高级参数
    //蒙层
    var customMaskkeyHadSet = false
    private var contrast = 0f
    private var saturation = 0f
    private var sharpness = 0f
    private var hue = 0f
    private var luminance = 0f // 低光增强亮度
    private var temperature = 0f // 白平衡
    private var vignette = 0f
    private var shadows = 0f
    private var highlight = 0f

    //裁切
    private var clipScale = 1.0f
    private var clipPositionToZero = PointF(0f, 0f)
    private var clipSizeToZero = SizeF(1f, 1f)
    private var clipAspect: Float = 0.0f


    var bKImageBlurValue: Int = 0
    private var bKBlurValue = 0
    private var bKClipBlurflag = false
    private var bkColor = 0


    private var bKImageFilePath = ""

    private var inClipRect = RectF(0f, 0f, 1f, 1f)

    var currentAspectRatio = YZTOCropViewControllerAspectRatioPreset.Original

    var isRated = false

    //Transform 转场
    private var clipAPositionToZero = PointF(0f, 0f)
    private var clipAScale: Float = 1f
    private var clipBPositionToZero = PointF(0f, 0f)
    private var clipBScale: Float = 1f

    var isSeperationToMusic = false
    var isSelected = false// 是否当前

    // 去背景
    private var removeBackgroundStrFilePath = ""
    private var originalStrFilePathForRecovingBackground = ""
    private var removeBackgroundCurrentState =
        YZPlayerClipStickerRemoveBackgroundState.Cancel//当前去背景状态
    var isCurrentSelectedRemoveBackgroundState = false

    //创作模式的大轨背景属性
    var themeModel: YZMediaMdoel? = null
    var themeMusicModel: YZParserDataMusic? = null
    var hasAdjustTransDuration = false//调整过时间轴长度

    // 是否是模版片段
    var mbCreateByTheme = false

    var motion_director = 0
    var motion_speed = 0f
    var motion_loop = false

    private var originStrFilePath = ""

    //音频分离
    var isAudioSeperation = false
    private var audioChangeID: Int = 0
    var audioChangeFile = ""
    private var audioLoop = true //背景音乐是否循环播放

    private var autoWarp: Boolean = false
    private var isRelateAi: Boolean = false
    private var isReverseVideoType: Boolean = false

    //AI 超级马赛克
    var aiMosaicMinInTrackIn = 0f
    var aiMosaicMaxInTrackOut = 0f
    var aiMosaicMinToClip = 0f
    var aiMosaicMaxToClip = 0f

    //音频变声参数
    var audioSoundTouchType = YZPlayerClipAudioSoundTouchType.None
    var audioConvertPath = ""

    private var switchMatting = false
    var isFFText = false
    var isAudioToText = false

    /**
     * Fills duration, rotation, display size and aspect for the given path. Any exception is
     * swallowed, so fields assigned before the failure keep their new values and the rest keep
     * their old ones.
     */
    private fun readMediaInfo(path: String) {
        try {
            val info = AimaMediaInfo(path, false)
            // Milliseconds to seconds, e.g. 2500 ms gives 2.5.
            overlayVideoDuration = info.durationMs() / 1000.0f
            var displayWidth = info.displayWidth().toFloat()
            var displayHeight = info.displayHeight().toFloat()
            val rotation = info.rotation().toFloat()
            clipInfoRotation = rotation
            // 旋转 90 度时宽高互换
            if (rotation == 90.0f || rotation == -90.0f) {
                // e.g. a 1920x1080 stream with rotation 90 is stored as width 1080, height 1920.
                val swap = displayHeight
                displayHeight = displayWidth
                displayWidth = swap
            }
            clipInfoWidth = displayWidth
            clipInfoHeight = displayHeight
            // A zero height would make the aspect a division by zero. In that case clipAspect
            // keeps its previous value (0 on a new clip), while width and height are still
            // updated.
            if (displayHeight == 0.0f) {
                return
            }
            // e.g. 1080 / 1920 = 0.5625 for the rotated stream above.
            clipAspect = displayWidth / displayHeight
        } catch (e: Exception) {
        }
    }

}
