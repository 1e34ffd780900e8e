package com.obsavel.libvideoeditorunity

import android.graphics.PointF
import android.graphics.RectF
import android.util.SizeF
import hl.productor.aveditor.AmVec2
import hl.productor.aveditor.AmVec3
import hl.productor.aveditor.AmVec4
import hl.productor.aveditor.effect.AmDynSubtitleSticker
import hl.productor.aveditor.effect.AmEngineEffect
import hl.productor.aveditor.effect.AmEngineSubtitleSticker
import hl.productor.aveditor.effect.AmSubtitleSticker
import hl.productor.aveditor.effect.AmVideoClipSticker
import hl.productor.aveditor.effect.AmVideoNormEffect
import hl.productor.aveditor.effect.AmWaterMarkRemoveEffect
import hl.productor.aveditor.ffmpeg.AmJobRunner
import java.io.Serializable

class YZPlayerClip : Serializable, Cloneable, AmJobRunner.AmJobListener {
    var currentAspectRatio: YZTOCropViewControllerAspectRatioPreset = YZTOCropViewControllerAspectRatioPreset.Original
    var originSandBoxPath: String = ""
    var clipRotate: Float = 0.0f
        set(value) {
            // The field is stored before dispatch, so the value survives even when the matching
            // handle is null or mediaType has no branch.
            field = value
            when (this.mediaType) {
                YZPlayerClipMediaType.FxSubtitle,
                YZPlayerClipMediaType.CustomFXWaterMark ->
                    engineSubtitleClip?.setRotateDegree(value)
                YZPlayerClipMediaType.Video,
                YZPlayerClipMediaType.Photo,
                YZPlayerClipMediaType.VideoOverlay,
                YZPlayerClipMediaType.ImageOverlay ->
                    normEffect?.setRotateDegree(value)
                YZPlayerClipMediaType.Subtitle ->
                    subtitleClip?.setRotateDegree(value)
                YZPlayerClipMediaType.DynSubtitle ->
                    dynSubtitleClip?.setRotateDegree(value)
                YZPlayerClipMediaType.Sticker,
                YZPlayerClipMediaType.Drawing,
                YZPlayerClipMediaType.WaterMark,
                YZPlayerClipMediaType.CustomWaterMark ->
                    stickerClip?.setRotateDegree(value)
                YZPlayerClipMediaType.Fx ->
                    fxClip?.setRotateDegree(value)
                else -> Unit
            }
        }
    var isPhotoEditor = false
    var hasAtoB = false
    var isCurrentSelectedRemoveBackgroundState = false

    var inClipRect: RectF = RectF()
    var inClipRotate: Float = 0.0f

    var clipAPositionToZero: PointF = PointF(0.0f, 0.0f)
    var clipAScale: Float = 0.0f
    var clipBPositionToZero: PointF = PointF(0.0f, 0.0f)
    var clipBScale: Float = 0.0f

    var removeBackgroundStrFilePath: String = ""
    var originalStrFilePathForRecovingBackground: String = ""
    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var removeBackgroundCurrentState: YZPlayerClipStickerRemoveBackgroundState

    /**
     * Engine objects are excluded from serialization and come back null after deserialization.
     */
    @Transient
    private var normEffect: AmVideoNormEffect? = null

    @Transient
    private var subtitleClip: AmSubtitleSticker? = null

    @Transient
    private var engineSubtitleClip: AmEngineSubtitleSticker? = null

    @Transient
    private var dynSubtitleClip: AmDynSubtitleSticker? = null

    @Transient
    private var stickerClip: AmVideoClipSticker? = null

    @Transient
    private var fxClip: AmEngineEffect? = null

    @Transient
    private var mosaicClip: AmWaterMarkRemoveEffect? = null

    /** Stickers */
    lateinit var stickerType: YZPlayerClipStickerType
 

    var clipScale: Float = 0.0f
        set(scale) {
            field = scale
            // This runs the clipSizeToZero setter first. The when below then runs for the types it
            // lists and overwrites that scale with the raw value. Overlays, Mosica and Fx keep the
            // size-derived scale.
            clipSizeToZero = SizeF(scale, scale)
            val scaleVec2 = AmVec2(scale, scale)
            when (this.mediaType) {
                YZPlayerClipMediaType.Video,
                YZPlayerClipMediaType.Photo ->
                    normEffect?.setScale(scaleVec2)
                YZPlayerClipMediaType.Sticker,
                YZPlayerClipMediaType.Drawing,
                YZPlayerClipMediaType.WaterMark,
                YZPlayerClipMediaType.CustomWaterMark ->
                    stickerClip?.setScale(scaleVec2)
                YZPlayerClipMediaType.FxSubtitle,
                YZPlayerClipMediaType.CustomFXWaterMark ->
                    engineSubtitleClip?.setScale(scaleVec2)
                YZPlayerClipMediaType.Subtitle ->
                    subtitleClip?.setScale(scaleVec2)
                YZPlayerClipMediaType.DynSubtitle ->
                    dynSubtitleClip?.setScale(scaleVec2)
                else -> Unit
            }
        }
    var clipAlpha: Float = 0.0f
        set(alpha) {
            field = alpha
            when (this.mediaType) {
                YZPlayerClipMediaType.Video,
                YZPlayerClipMediaType.VideoOverlay,
                YZPlayerClipMediaType.Photo,
                YZPlayerClipMediaType.ImageOverlay ->
                    normEffect?.setAlpha(alpha)
                YZPlayerClipMediaType.Sticker,
                YZPlayerClipMediaType.Drawing,
                YZPlayerClipMediaType.WaterMark,
                YZPlayerClipMediaType.CustomWaterMark ->
                    stickerClip?.setAlpha(alpha)
                YZPlayerClipMediaType.FxSubtitle,
                YZPlayerClipMediaType.CustomFXWaterMark -> {
                    // Engine subtitles carry the alpha in the text colour
                    val color = textColor.toAmVec4()
                    engineSubtitleClip?.textAttributeConfiger?.setTextColor(
                        AmVec4(color.x, color.y, color.z, alpha)
                    )
                }
                YZPlayerClipMediaType.Subtitle ->
                    subtitleClip?.setAlpha(alpha)
                YZPlayerClipMediaType.DynSubtitle ->
                    dynSubtitleClip?.setAlpha(alpha)
                else -> Unit
            }
        }
    var contrast: Float = 0.0f
        set(contrast) {
            field = contrast
            // With no adjustEffect the value is only stored, as in the two setters below.
            adjustEffect?.setContrast(contrast)
        }
    var saturation: Float = 0.0f
        set(saturation) {
            field = saturation
            adjustEffect?.setSaturation(saturation)
        }
    var luminance: Float = 0.0f
        set(luminance) {
            field = luminance
            adjustEffect?.setLuminance(luminance)
        }
    var clipFlipType: YZPlayerClipFlipType = YZPlayerClipFlipType.None
        set(flipType) {
            field = flipType
            // Both mirror flags are written in each branch so the previous flip is cleared. Any
            // other flip type leaves the engine mirror state as it was.
            when (flipType) {
                YZPlayerClipFlipType.None -> {
                    normEffect?.setVMirror(false)
                    normEffect?.setHMirror(false)
                }
                YZPlayerClipFlipType.Vertical -> {
                    normEffect?.setVMirror(true)
                    normEffect?.setHMirror(false)
                }
                YZPlayerClipFlipType.Horizontal -> {
                    normEffect?.setVMirror(false)
                    normEffect?.setHMirror(true)
                }
                else -> Unit
            }
        }
    var clipPositionToZero: PointF = PointF(0.0f, 0.0f)
        set(point) {
            val x = point.x
            val y = point.y

            field = point

            when (this.mediaType) {
                YZPlayerClipMediaType.Video,
                YZPlayerClipMediaType.Photo -> {
                    // Video and Photo positions are offsets from the centre. x = 0 maps to 0, and
                    // x = 0.25 maps to 0.5. y is inverted, so y = 0.25 maps to -0.5.
                    normEffect?.setPosition(
                        AmVec3(
                            (x + 0.5f) * 2 - 1.0f,
                            1.0f - (y + 0.5f) * 2,
                            0.0f
                        ),
                        true
                    )
                }
                // The remaining types take 0..1 coordinates from the top-left corner. x = 0 maps
                // to -1 and x = 1 maps to 1, while y = 0 maps to 1 (top) and y = 1 maps to -1.
                YZPlayerClipMediaType.VideoOverlay,
                YZPlayerClipMediaType.ImageOverlay ->
                    normEffect?.setPosition(
                        AmVec3(
                            (x * 2 - 1.0f),
                            1.0f - y * 2,
                            0.0f
                        ),
                        true
                    )
                YZPlayerClipMediaType.FxSubtitle,
                YZPlayerClipMediaType.CustomFXWaterMark ->
                    engineSubtitleClip?.setPosition(
                        AmVec3(
                            (x * 2 - 1.0f),
                            1.0f - y * 2,
                            0.0f
                        ),
                        true
                    )
                YZPlayerClipMediaType.Subtitle ->
                    subtitleClip?.setPosition(
                        AmVec3(
                            (x * 2 - 1.0f),
                            1.0f - y * 2,
                            0.0f
                        ),
                        true
                    )
                YZPlayerClipMediaType.DynSubtitle ->
                    dynSubtitleClip?.setPosition(
                        AmVec3(
                            (x * 2 - 1.0f),
                            1.0f - y * 2,
                            0.0f
                        ),
                        true
                    )
                YZPlayerClipMediaType.Sticker,
                YZPlayerClipMediaType.Drawing,
                YZPlayerClipMediaType.WaterMark,
                YZPlayerClipMediaType.CustomWaterMark ->
                    stickerClip?.setPosition(
                        AmVec3(
                            (x * 2 - 1.0f),
                            1.0f - y * 2,
                            0.0f
                        ),
                        true
                    )
                YZPlayerClipMediaType.Mosica -> {
                    val pos = AmVec3(
                        (x * 2 - 1.0f),
                        1.0f - y * 2,
                        0.0f
                    )
                    // Mosica prefers fxClip when one is attached and falls back to mosaicClip.
                    if (fxClip != null) {
                        fxClip?.setPosition(pos, true)
                    } else {
                        mosaicClip?.setPosition(pos, true)
                    }
                }
                YZPlayerClipMediaType.Fx -> {
                    fxClip?.setPosition(
                        AmVec3(
                            (x * 2 - 1.0f),
                            1.0f - y * 2,
                            0.0f
                        ),
                        true
                    )
                }
                else -> Unit
            }
        }
    var clipSizeToZero: SizeF = SizeF(0.0f, 0.0f)
        set(size) {
            field = size
            var w = size.width
            var h = size.height
            when (this.mediaType) {
                YZPlayerClipMediaType.Video,
                YZPlayerClipMediaType.Photo ->
                    normEffect?.setScale(AmVec2(w, h))
                YZPlayerClipMediaType.VideoOverlay,
                YZPlayerClipMediaType.ImageOverlay ->
                    normEffect?.setScale(AmVec2(h, h))
                YZPlayerClipMediaType.Sticker ->
                    stickerClip?.setScale(AmVec2(w, h))
                YZPlayerClipMediaType.Drawing,
                YZPlayerClipMediaType.WaterMark,
                YZPlayerClipMediaType.CustomWaterMark ->
                    stickerClip?.setScale(AmVec2(h, h))
                YZPlayerClipMediaType.FxSubtitle,
                YZPlayerClipMediaType.CustomFXWaterMark -> {
                    // Width is divided by the subtitle's own scale and applied to both axes. A
                    // width of 0.6 with scale 2 gives 0.3. Without subtitleData the divisor is 1,
                    // and a zero scale skips the division.
                    val scale = if (subtitleData != null) subtitleData!!.scale else 1.0f
                    if (scale != 0f) {
                        w /= scale
                    }
                    engineSubtitleClip?.setScale(AmVec2(w, w))
                }
                YZPlayerClipMediaType.Subtitle -> {
                    // Each text line counts 0.1, so 3 lines give 0.3 and a height of 0.6 becomes
                    // 2.0. With zero lines the height is passed through unchanged.
                    val scale = 0.1f * textlineCount
                    if (scale != 0f) {
                        h /= scale
                    }
                    subtitleClip?.setScale(AmVec2(h, h))
                }
                YZPlayerClipMediaType.DynSubtitle -> {
                    val scale = 0.1f * textlineCount
                    if (scale != 0f) {
                        h /= scale
                    }
                    dynSubtitleClip?.setScale(AmVec2(h, h))
                }
                YZPlayerClipMediaType.Mosica -> {
                    if (fxClip != null) {
                        fxClip?.setScale(AmVec2(w, h))
                    } else {
                        mosaicClip?.setScale(AmVec2(w, h))
                    }
                }
                YZPlayerClipMediaType.Fx -> {
                    // Without fxLocalData the scale is 0, so the width is used undivided.
                    // Otherwise a width of 0.5 with scale 0.25 gives 2.0 on both axes.
                    val scale = if (fxLocalData != null) fxLocalData!!.scale else 0.0f
                    if (scale != 0f) {
                        w /= scale
                    }
                    fxClip?.setScale(AmVec2(w, w))
                }
                else -> Unit
            }
        }

}
