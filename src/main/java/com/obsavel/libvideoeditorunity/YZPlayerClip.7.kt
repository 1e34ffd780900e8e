package com.obsavel.libvideoeditorunity

import android.graphics.Color
import android.graphics.PointF
import android.util.SizeF
import hl.productor.aveditor.AmVec2
import hl.productor.aveditor.AmVec4
import hl.productor.aveditor.effect.AmDynSubtitleSticker
import hl.productor.aveditor.effect.AmEngineSubtitleSticker
import hl.productor.aveditor.effect.AmMaskShapeEffect
import hl.productor.aveditor.effect.AmSubtitleSticker
import hl.productor.aveditor.effect.AmVideoNormEffect
import hl.productor.aveditor.ffmpeg.AmJobRunner
import java.io.Serializable

/**
 * Clip settings held for the player; engine effect handles are not serialized, so after a clip is
 * cloned or deserialized its setters only store values until the handles are set again.
 */
class YZPlayerClip : Serializable, Cloneable, AmJobRunner.AmJobListener {

    companion object {
        /**
         * Keep this value unchanged so clips serialized earlier still deserialize; changing it
         * makes Java serialization reject them.
         */
        internal const val serialVersionUID = 1L
    }


    //:==播放器独有参数
    var mediaType: YZPlayerClipMediaType = YZPlayerClipMediaType.Video
    var overlayCategoryId = 0

    /**
     * Transient, so Java serialization skips it and it comes back null; every setter below then
     * stores the field and pushes nothing to the engine.
     */
    @Transient
    private var subtitleClip: AmSubtitleSticker? = null

    @Transient
    private var dynSubtitleClip: AmDynSubtitleSticker? = null

    @Transient
    private var engineSubtitleClip: AmEngineSubtitleSticker? = null

    @Transient
    private var blendMaskerEffect: AmMaskShapeEffect? = null

    @Transient
    private var normEffect: AmVideoNormEffect? = null

    //贴纸
    var fx_type = 0

    var overlayWidth = 0f
    var overlayHeight = 0f
    var overlayX = 0    //视图左下角的坐标点
    var overlayY = 0

    //视图的宽高（编辑的时候的宽高）
    var displayWidth = 0f
    var displayHeight = 0f

    var gravity: Int = 0

    //渐现时间
    var overlayGradient = 0f

    //渐现类型 0全部渐显 1逐个渐显
    var overlayGradientMosaicType = 0

    //字幕
    var textTemplateId = 0
    var textAliginType: YZPlayerClipSubTitleTextAliginType = YZPlayerClipSubTitleTextAliginType.Left
        set(value) {
            field = value
            // The enum ordinal is what the engine receives, so reordering
            // YZPlayerClipSubTitleTextAliginType changes the alignment sent.
            val typeint: Int = value.ordinal
            // mediaType ordinal 7: subtitle, 8: dynamic subtitle, 9 and 17: engine subtitle
            when (mediaType.ordinal) {
                7 -> subtitleClip?.let {
                    it.textAttributeConfiger?.setTextAligin(
                        typeint
                    )
                }
                8 -> dynSubtitleClip?.let {
                    it.textAttributeConfiger?.setTextAligin(
                        typeint
                    )
                }
                9, 17 -> engineSubtitleClip?.let {
                    it.textAttributeConfiger?.setTextAligin(
                        typeint
                    )
                }
                else -> {
                }
            }
        }
    var textlineCount = 0f
    var overlayAlpha = 0f // 0~1


    var overlayBlendType: YZPlayerClipStickerBlendType = YZPlayerClipStickerBlendType.Normal
        set(value) {
            field = value
            // Values 1 to 10 pass through unchanged; any other value, including Normal if it has
            // none of these, is sent as 0.
            val typeInt: Int = when (value.value) {
                1 -> 1
                2 -> 2
                3 -> 3
                4 -> 4
                5 -> 5
                6 -> 6
                7 -> 7
                8 -> 8
                9 -> 9
                10 -> 10
                else -> 0
            }
            // Only the norm effect gets the blend mode; without that handle the value is just
            // stored.
            normEffect?.setBlendMode(typeInt)
        }


    var textColor: Int = Color.WHITE
        set(value) {
            field = value

            val colorvec4 = value.toAmVec4()

            // Same dispatch as textAliginType; ordinals other than 7, 8, 9 and 17 store the color
            // without applying it.
            when (mediaType.ordinal) {
                7 -> subtitleClip?.let {
                    it.textAttributeConfiger?.setTextColor(
                        colorvec4
                    )
                }
                8 -> dynSubtitleClip?.let {
                    it.textAttributeConfiger?.setTextColor(
                        colorvec4
                    )
                }
                9, 17 -> engineSubtitleClip?.let {
                    it.textAttributeConfiger?.setTextColor(
                        colorvec4
                    )
                }
                else -> {
                }
            }
        }
    var textBold = false
        set(value) {
            field = value
            when (mediaType.ordinal) {
                7 -> subtitleClip?.let {
                    it.textAttributeConfiger?.setTextBold(value)
                }
                8 -> dynSubtitleClip?.let {
                    it.textAttributeConfiger?.setTextBold(value)
                }
                9, 17 -> engineSubtitleClip?.let {
                    it.textAttributeConfiger?.setTextBold(
                        value
                    )
                }
                else -> {
                }
            }
        }
    var textItalic = false
        set(value) {
            field = value
            when (mediaType.ordinal) {
                7 -> subtitleClip?.let {
                    it.textAttributeConfiger?.setTextItalic(value)
                    return
                }
                8 -> dynSubtitleClip?.let {
                    it.textAttributeConfiger?.setTextItalic(value)
                    return
                }
                9, 17 -> engineSubtitleClip?.let {
                    it.textAttributeConfiger?.setTextItalic(value)
                }
                else -> {
                }
            }
        }

    var textKern: Float = 0f
        set(value) {
            field = value
            when (mediaType.ordinal) {
                7 -> subtitleClip?.let {
                    it.textAttributeConfiger?.setTextKern(
                        value
                    )
                }
                8 -> dynSubtitleClip?.let {
                    it.textAttributeConfiger?.setTextKern(
                        value
                    )
                }
                9, 17 -> engineSubtitleClip?.let {
                    it.textAttributeConfiger?.setTextKern(
                        value
                    )
                }
                else -> {
                }
            }
        }
    var textShadow = false
        set(value) {
            field = value
            val shadowColor: AmVec4 =
                if (value) AmVec4(0f, 0f, 0f, 0.5f) else  AmVec4(0f, 0f, 0f, 0f)

            val shadowOffset: AmVec2  = if (value) AmVec2(10f, 10f) else  AmVec2(0f, 0f)
            when (mediaType.ordinal) {
                7 -> subtitleClip?.let {
                    it.textAttributeConfiger?.setShadow(
                        value
                    )
                }
                8 -> dynSubtitleClip?.let {
                    it.textAttributeConfiger?.setShadow(
                        value
                    )
                }
                9, 17 -> engineSubtitleClip?.let {
                    it.textAttributeConfiger?.setShadow(
                        value
                    )
                }
                else -> {
                }
            }
        }

    var isMovieFromShareExtension  =false //是否是由Share Extension传入的视频

    var isImageFromShareExtension = false //是否是由Share Extension传入的多张图片


    var overlayMaskTypeIndex = 0
    var overlayMaskType: YZPlayerClipStickerMaskType = YZPlayerClipStickerMaskType.Center
        set(value) {
            field = value
            // Values 1 to 6 pass through; anything else becomes shape 0.
            val typeInt: Int = when (value.value) {
                1 -> 1
                2 -> 2
                3 -> 3
                4 -> 4
                5 -> 5
                6 -> 6
                else -> 0
            }
            blendMaskerEffect?.setMaskShape(typeInt)
        }

    var overlayMaskShowType = 0
        set(value) {
            field = value

            // Only 0 turns mask reversal on; every other value turns it off.
            blendMaskerEffect?.setMaskReversal(value == 0)
        }

    //(0:display 1:hidden)


    var overlayName = ""
    var overlayAutoSizeFlag = true //是否自动缩放,
    var anchorPointX = 0.5f //旋转中心点X
    var anchorPointY = 0.5f //旋转中心点Y
    var rotate = 0f

    //顶点1
    var vertexOneX = 0f
    var vertexOneY = 0f

    //顶点2
    var vertexTwoX = 1f
    var vertexTwoY = 0f

    //顶点3
    var vertexThreeX = 0f
    var vertexThreeY = 1f

    //顶点4
    var vertexFourX = 1f
    var vertexFourY = 1f

    //顶点5
    var vertexFiveX = 0.5f
    var vertexFiveY = 0.5f
    var fadeInTime = 0f //淡入时间 ms
    var fadeOutTime = 0f // 淡出时间 ms

    // response touch event
    var isTouchResponse = true

    // web 相关的参数
    // web  的类型 region single 默认 region 区域模式(有h5中的响应事件) single 就是整个表情包在一起
    var webviewType = MediaWebTextViewType.Unknow

    //是否是视频背景
    var webviewIsVideo = false

    //webview的背景文件路径
    var webviewBackgroundURL = ""

    var maskPictureup: String = ""
    var maskPicturedown: String = ""
    var hasmaskpicture: Boolean = false
    var rotatableType = true //视图是否可以旋转

    var stickerMaskRotate: Float = 0f

    /// 自定义的avimport调用遮罩滤镜的键值
    var customMaskkeyHadSet: Boolean = false

    var overlayBlendTypeIndex = -1
    var textDisplayName: String? = null

    //自定义的镜头下标
    var categoryType: YZPlayerClipCategoryType? = null
    var categoryIndex: Int? = null


    var hasmaskpictureUp: Boolean = false


    //蒙版 ====begin====
    /**
     * 中心属性
     *
     */
    var overlayMaskCenter: PointF = PointF()
        set(value) {
            field = value
            // Maps a 0..1 point with y growing downward to the engine's -1..1 space with y growing
            // upward, e.g. (0.5, 0.5) gives (0, 0) and (0, 0) gives (-1, 1).
            blendMaskerEffect?.setMaskOffset(AmVec2(value.x * 2 - 1, 1 - value.y * 2))

        }
    /**
     * 默认是0.0
     *
     */
    var overlayMaskRotation: Float = 0f
        set(value) {
            field = value
            // radians to degrees
            val degree = value * 180f / Math.PI.toFloat()

            // The field keeps radians while the engine gets degrees, e.g. 1.5708 stored sends
            // about 90.
            blendMaskerEffect?.setMaskRotation(degree)

        }

    var overlayMaskScale: Float = 0f


    var overlayMaskRectSize: SizeF = SizeF(0f, 0f)
        set(value) {
            field = value
            // Width and height go to the mask scale unchanged, with no conversion from view units.
            blendMaskerEffect?.setMaskScale(AmVec2(value.width, value.height))
        }

    var overlayMaskGradient: Float = 0f
        set(value) {
            field = value
            blendMaskerEffect?.setMaskFeathering(value)
        }


    /**
     * Motion direction, speed and loop reach only the dynamic subtitle handle; other media types
     * just store them.
     */
    var motion_director: Int = 0
        //滚动字幕的属性
        set(value) {
            field = value
            dynSubtitleClip?.setMoveDir(value)
        }
    var motion_speed: Float = 0f
        set(value) {
            field = value
            dynSubtitleClip?.setMoveSpeed(value)
        }

    var motion_loop: Boolean = false
        set(value) {
            field = value
            dynSubtitleClip?.setLoop(value)
        }

    var autoWarp: Boolean = false  //是否显示全部的字幕
        set(value) {
            field = value
            // Auto wrap is applied only to the plain subtitle handle, never to dynamic or engine
            // subtitles.
            subtitleClip?.setAutoWarp(value)

        }

    var textGradientColors: List<Int> = listOf()
        set(value) {
            field = value
            // Each color is converted in list order; an empty list sends an empty array with count
            // 0.
            val colors: List<AmVec4> = value.map { it.toAmVec4() }
            val count = colors.count()
            val arraySwiftColors: Array<AmVec4> = colors.toTypedArray()

            when (mediaType.ordinal) {
                // The same gradient call goes to whichever handle matches mediaType, always with
                // false as the first argument and null as the third.
                7 -> subtitleClip?.let {
                    it.textAttributeConfiger?.setTextGradientColor(
                        false,
                        arraySwiftColors,
                        null,
                        count
                    )
                }
                8 -> dynSubtitleClip?.let {
                    it.textAttributeConfiger?.setTextGradientColor(
                        false,
                        arraySwiftColors,
                        null,
                        count
                    )
                }
                9, 17 -> engineSubtitleClip?.let {
                    it.textAttributeConfiger?.setTextGradientColor(
                        false,
                        arraySwiftColors,
                        null,
                        count
                    )
                }
                else -> {
                }
            }
        }


    var clipLevel: Int = 0

    /**
     * 0全部渐显 1逐个渐显
     *
     */
    var mosaicType: Int? = null

    /** 是否起作用
     *
     */
    var isProFxEffect: Boolean = false


}
