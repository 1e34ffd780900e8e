package com.obsavel.libvideoeditorunity

import android.graphics.Color
import com.obsavel.libvideoeditorunity.datamodel.YZKeyFrameModel
import hl.productor.aveditor.AimaAudioClip
import hl.productor.aveditor.AimaVideoClip
import hl.productor.aveditor.AmVec2
import hl.productor.aveditor.AmVec3
import hl.productor.aveditor.effect.AmDynSubtitleSticker
import hl.productor.aveditor.effect.AmEngineEffect
import hl.productor.aveditor.effect.AmEngineSubtitleSticker
import hl.productor.aveditor.effect.AmMaskShapeEffect
import hl.productor.aveditor.effect.AmSubtitleSticker
import hl.productor.aveditor.effect.AmVideoAdjustEffect
import hl.productor.aveditor.effect.AmVideoClipSticker
import hl.productor.aveditor.effect.AmVideoMattingEffect
import hl.productor.aveditor.effect.AmVideoNormEffect
import hl.productor.aveditor.effect.AmWaterMarkRemoveEffect
import hl.productor.aveditor.ffmpeg.AmJobRunner
import hl.productor.aveditor.transition.AmEngineTransition
import java.io.Serializable

class YZPlayerClip : Serializable, Cloneable, AmJobRunner.AmJobListener {


    @Transient
    private var adjustEffect: AmVideoAdjustEffect? = null

    /**
     * Each adjustment setter stores the value and forwards it only when adjustEffect is attached.
     * A value set before attaching is kept in the field but is not pushed by the setter.
     */
    var saturation: Float = 0F
        set(value) {
            field = value
            adjustEffect?.setSaturation(saturation)
        }

    var sharpness: Float = 0F
        set(value) {
            field = value
            adjustEffect?.setSharpness(sharpness)
        }

    var hue: Float = 0F
        set(value) {
            field = value
            adjustEffect?.setHue(hue)
        }

    var temperature: Float = 0F
        set(value) {
            field = value
            adjustEffect?.setTemperature(temperature)
        }

    var highlight: Float = 0F
        set(value) {
            field = value
            adjustEffect?.setHighlight(highlight)
        }

    var shadows: Float = 0F
        set(value) {
            field = value
            adjustEffect?.setShadows(shadows)
        }

    var vignette: Float = 0F
        set(value) {
            field = value
            adjustEffect?.setVignette(vignette)
        }

    var indexPath: Pair<Int, Int> = Pair(0, 0)

    var preUUID: Long = 0L

    /**
     * The setter keeps its own sorted copy, so later changes to the passed list are not seen.
     * Adding to keyFrameArray in place skips this setter and applies nothing; assign a whole list
     * to re-apply.
     */
    var keyFrameArray: MutableList<YZKeyFrameModel> = mutableListOf<YZKeyFrameModel>()
        set(value) {
            field = value.toMutableList()
            field.sortBy {
                it.keyFrame_Time
            }
            // This runs after sorting and before the loop, so the models are applied in time order
            // once the earlier keyframe effects are removed.
            removeAllKeyFrameEffect()
            // Keyframes go only to effects attached at this moment. A null effect silently drops
            // that attribute, and attaching a clip later does not re-apply the list.
            this.keyFrameArray.forEach { model ->
                var posTimeToUs = toUs(model.keyFrame_Time)
                // branches are keyed by YZPlayerClipMediaType ordinals
                when (mediaType.ordinal) {
                    // Here the position is an offset from the center, mapped to GL space in [-1,
                    // 1] with y flipped. For example, x = 0 gives 0, x = 0.5 gives 1, and y = 0.25
                    // gives -0.5.
                    0, 1 -> {
                        // clip position is relative to the clip center
                        var center = AmVec3(
                            (model.keyFrame_ClipPosition.x + 0.5f) * 2f - 1f,
                            1f - (model.keyFrame_ClipPosition.y + 0.5f) * 2f,
                            0f
                        )
                        normEffect?.setRotateDegreeAtTime(model.keyFrame_ClipRotate, posTimeToUs)
                        normEffect?.setGLPositionAtTime(center, posTimeToUs)
                        normEffect?.setScaleAtTime(
                            AmVec2(
                                model.keyFrame_ClipScale, model.keyFrame_ClipScale
                            ), posTimeToUs
                        )
                        normEffect?.setAlphaAtTime(model.keyFrame_opacity, posTimeToUs)
                        adjustEffect?.setContrastAtTime(
                            model.keyFrame_contrastAdjustVal,
                            posTimeToUs
                        )
                        adjustEffect?.setLuminanceAtTime(
                            model.keyFrame_luminanceAdjustVal,
                            posTimeToUs
                        )
                        adjustEffect?.setSaturationAtTime(
                            model.keyFrame_saturationAdjustVal,
                            posTimeToUs
                        )
                        adjustEffect?.setSharpnessAtTime(
                            model.keyFrame_sharpnessAdjustVal,
                            posTimeToUs
                        )
                        adjustEffect?.setTemperatureAtTime(
                            model.keyFrame_temperatureAdjustVal,
                            posTimeToUs
                        )
                        adjustEffect?.setHighlightAtTime(
                            model.keyFrame_highlightAdjustVal,
                            posTimeToUs
                        )
                        adjustEffect?.setShadowsAtTime(
                            model.keyFrame_shadowsAdjustVal,
                            posTimeToUs
                        )
                        adjustEffect?.setVignetteAtTime(
                            model.keyFrame_vignetteAdjustVal,
                            posTimeToUs
                        )
                        filter?.setPowerAtTime(model.keyFrame_filterValue, posTimeToUs)
                        //音频音量
                        audioVolumEffect?.setVolumeAtTime(model.keyFrame_volume, posTimeToUs)
                        //遮罩中心点
                        blendMaskerEffect?.setMaskOffsetAtTime(
                            AmVec2(
                                model.keyFrame_maskCenter.x,
                                1f - model.keyFrame_maskCenter.y
                            ), posTimeToUs
                        )
                        // 遮罩羽化
                        blendMaskerEffect?.setMaskFeatheringAtTime(
                            model.keyFrame_maskGradient,
                            posTimeToUs
                        )
                        // 遮罩尺寸
                        blendMaskerEffect?.setMaskScaleAtTime(
                            AmVec2(
                                model.keyFrame_maskScale,
                                1f - model.keyFrame_maskScale
                            ), posTimeToUs
                        )
                        // 遮罩旋转
                        blendMaskerEffect?.setMaskRotationAtTime(
                            model.keyFrame_maskRotation,
                            posTimeToUs
                        )
                        // 遮罩矩形尺寸
                        blendMaskerEffect?.setMaskScaleAtTime(
                            AmVec2(
                                model.keyFrame_maskRect.width,
                                model.keyFrame_maskRect.height
                            ), posTimeToUs
                        )
                    }
                    // Here the position is absolute in [0, 1]. For example, x = 0.25 gives GL -0.5
                    // and y = 0.25 gives GL 0.5.
                    11, 12 -> {
                        var center = AmVec3(
                            model.keyFrame_ClipPosition.x * 2f - 1f,
                            1f - model.keyFrame_ClipPosition.y * 2f,
                            0f
                        )
                        normEffect?.setRotateDegreeAtTime(model.keyFrame_ClipRotate, posTimeToUs)
                        normEffect?.setGLPositionAtTime(center, posTimeToUs)
                        normEffect?.setScaleAtTime(
                            AmVec2(
                                model.keyFrame_ClipScale, model.keyFrame_ClipScale
                            ), posTimeToUs
                        )
                        normEffect?.setAlphaAtTime(model.keyFrame_opacity, posTimeToUs)
                    }
                    6, 13 -> {
                        var center = AmVec3(
                            model.keyFrame_ClipPosition.x * 2f - 1f,
                            1f - model.keyFrame_ClipPosition.y * 2f,
                            0f
                        )
                        stickerClip?.setRotateDegreeAtTime(model.keyFrame_ClipRotate, posTimeToUs)
                        stickerClip?.setGLPositionAtTime(center, posTimeToUs)
                        stickerClip?.setScaleAtTime(
                            AmVec2(
                                model.keyFrame_ClipScale,
                                model.keyFrame_ClipScale
                            ), posTimeToUs
                        )
                        stickerClip?.setAlphaAtTime(model.keyFrame_opacity, posTimeToUs)
                    }
                    7 -> {
                        var center = AmVec3(
                            model.keyFrame_ClipPosition.x * 2f - 1f,
                            1f - model.keyFrame_ClipPosition.y * 2f,
                            0f
                        )
                        // The scale is divided by a tenth of the line count. With 3 lines and a
                        // scale of 0.6, per is about 0.3 and x is about 2.0. A count of 0 keeps
                        // the scale as given and avoids dividing by zero.
                        val per = textlineCount * 0.1f
                        var x = if (per == 0f) model.keyFrame_ClipScale else model.keyFrame_ClipScale / per
                        subtitleClip?.setRotateDegreeAtTime(model.keyFrame_ClipRotate, posTimeToUs)
                        subtitleClip?.setGLPositionAtTime(center, posTimeToUs)
                        subtitleClip?.setScaleAtTime(
                            AmVec2(
                                x,
                                x
                            ), posTimeToUs
                        )
                        subtitleClip?.setAlphaAtTime(model.keyFrame_opacity, posTimeToUs)
                    }
                    else -> {

                    }
                }
            }
        }

    /**
     * Nested clips use the same type, so they copy and serialize along with this one.
     */
    var aiMosaicArray: MutableList<YZPlayerClip> = mutableListOf()

    var isRelateAi: Boolean = false
    var aiMusicType: YZAiMusicType
    //textlineCount 标签绘制贴纸的行数
    var textlineCount: Float = 0F

    /**
     * This is true only for Music, Sound or Dub clips whose sourceDuration is not zero. An empty
     * source counts as having no music data.
     */
    val hasMusicData: Boolean
        get() {
            return (mediaType == YZPlayerClipMediaType.Music ||
                    //音效
                    mediaType == YZPlayerClipMediaType.Sound || mediaType == YZPlayerClipMediaType.Dub) && sourceDuration != 0F
        }

    var clipInFrameworkIndex: Int= 0

    // ------------- effect -------------
    @Transient
    var videoClip: AimaVideoClip? = null
        set(value) {
            // The field is set before the effects are pulled from the clip. Assigning null clears
            // only this field, and the derived effect references keep their old values.
            field = value
            value?.let {
                normEffect = it.getNormEffect()
                normEffect?.setAlwaysDrawBG(true)
                // A fresh clip gets a black color background. A copy keeps its own background
                // settings and has its filter set to null.
                if (!this.isCopy) {
                    clipBKType = YZPlayClipBKType.Color
                    bkColor = Color.BLACK
                }
                adjustEffect = it.getAdjustEffect()

                blendMaskerEffect = it.getVideoPreNormEffectMgr()
                    ?.addMaskShapeEffect(10)
                mattingEffect = it.getVideoPreNormEffectMgr()
                    ?.addVideoMattingEffect(5)
                audioVolumEffect = it.getAudioEffectMgr()
                    ?.addVolumeEffect(0)
                if (this.isCopy) {
                    //复制时，不需要赋值滤镜对象
                    this.filter = null
                }
            }
        }

    @Transient
    var overlayVideoClip: AimaVideoClip? = null
        set(value) {
            field = value
            // Unlike videoClip, this setter does not touch the background, the filter or the
            // volume effect.
            value?.let {
                blendMaskerEffect = it.getVideoPreNormEffectMgr()
                    ?.addMaskShapeEffect(10)
                mattingEffect = it.getVideoPreNormEffectMgr()
                    ?.addVideoMattingEffect(5)
                adjustEffect = it.getAdjustEffect()
                normEffect = it.getNormEffect()
                normEffect?.setAlwaysDrawBG(true)
            }
        }

    @Transient
    var stickerClip: AmVideoClipSticker? = null
    @Transient
    var transitionClip: AmEngineTransition? = null
    @Transient
    var subtitleClip: AmSubtitleSticker? = null
    @Transient
    var dynSubtitleClip: AmDynSubtitleSticker? = null
    @Transient
    var engineSubtitleClip: AmEngineSubtitleSticker? = null
    @Transient
    var mosaicClip: AmWaterMarkRemoveEffect? = null
    @Transient
    var fxClip: AmEngineEffect? = null
    @Transient
    var audioClip: AimaAudioClip? = null
    @Transient
    var musicClip: AimaAudioClip? = null
    @Transient
    var audioChangeClip: AimaAudioClip? = null

    @Transient
    var normEffect: AmVideoNormEffect? = null

    @Transient
    var blendMaskerEffect: AmMaskShapeEffect? = null

    @Transient
    var mattingEffect: AmVideoMattingEffect? = null
}
