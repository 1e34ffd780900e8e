/*
 * Keeps the editable state of one timeline item, such as a video, photo, overlay, sticker,
 * subtitle, audio or effect clip, and mirrors it onto engine objects from hl.productor.aveditor.
 * Most setters store the value and push it to whichever engine clip or effect matches mediaType. A
 * value set before the engine object is attached is therefore only stored, until syncData re-runs
 * the setters. clone makes a detached copy whose track and trim getters return stored values until
 * syncData clears isCopy. The class also reads the JSON configs of effect folders and runs
 * reversal jobs whose callbacks swap the file and mirror the trim range.
 */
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
import androidx.annotation.Keep
import hl.productor.aveditor.AmVec2
import hl.productor.aveditor.AmVec3
import hl.productor.aveditor.AmVec4
import android.graphics.Color
import hl.productor.aveditor.ffmpeg.VoiceToneParameter
import java.util.ArrayList
import java.io.File
import org.json.JSONObject
import com.obsavel.libvideoeditorunity.datamodel.YZParserDataEffect
import hl.productor.aveditor.ffmpeg.AmJobDesc
import hl.productor.aveditor.ffmpeg.AmVideoEncSetting

class YZPlayerClip(fromAssetLibrary: Boolean = false) : Serializable, Cloneable,
    AmJobRunner.AmJobListener {
    companion object {
        private const val serialVersionUID = 1L
        /**
         * Seeded with the current time in milliseconds and incremented atomically, so each new
         * instance and each clone draws a distinct fallback id within the process, even across
         * threads.
         */
        private val uuidCounter = AtomicLong(System.currentTimeMillis())

        /**
         * Slot indices passed as the first argument of setAnimateInfo for the begin, middle and
         * end animation of a sticker or subtitle.
         */
        private const val ANIMATION_BEGIN = 0
        private const val ANIMATION_MIDDLE = 1
        private const val ANIMATION_END = 2
    }

    //视频内容类型
    var mediaType = YZPlayerClipMediaType.Video
    /**
     * The getter prefers the uuid of an attached engine clip, videoClip first and then
     * overlayVideoClip, and only falls back to the locally drawn id. The setter changes only that
     * fallback, so it has no visible effect while an engine clip is attached. equals and hashCode
     * use this value, so attaching or detaching an engine clip changes the clip's identity.
     */
    var clipUUID: Long
        set(value) {
            _clipUUID = value
        }
        get() {
            return when {
                videoClip != null -> videoClip?.uuid ?: 0L
                overlayVideoClip != null -> overlayVideoClip?.uuid ?: 0L
                else -> _clipUUID
            }
        }

    //主引擎时间轴
    private var _clipTrackin: Float = 0f
    /**
     * Stored track and trim points in seconds. The track and trim getters return them while isCopy
     * is set, and the trim getters also fall back to them when no engine clip matches mediaType.
     */
    private var _clipTrackout: Float = 0f
    private var _clipTrimin: Float = 0f
    private var _clipTrimout: Float = 0f

    /**
     * Computed from the track in and out points; for a transition, the value assigned to it.
     */
    var duration: Float = 0f
        get() {
            // A transition has no track points; its length is the value set on it.
            if (mediaType == YZPlayerClipMediaType.Transition) return field
            // Example: a track in of 2.0 and a track out of 5.5 give a duration of 3.5 seconds.
            return (clipInTrackOut - clipInTrackIn)
        }
    /**
     * Only updated by the trim setters, and only while speed is exactly 1.
     */
    var originOneSpeedTrimin = 0f//相对原本片段一倍速的截取时间
    var originOneSpeedTrimout = 0f//相对原本片段一倍速的截取时间

    /**
     * Length of the source media in seconds, read from the engine clip that holds this media type.
     * When that clip is not attached, or for Audio and the types not listed, the stored value is
     * returned, and assignments only change that stored value.
     */
    var sourceDuration: Float = 0f
        get() {
            when (this.mediaType) {
                YZPlayerClipMediaType.Video -> {
                    return videoClip?.getSourceDur()?.toSec() ?: field
                }

                YZPlayerClipMediaType.VideoOverlay -> {
                    return overlayVideoClip?.getSourceDur()?.toSec() ?: field
                }

                YZPlayerClipMediaType.ImageOverlay -> {
                    return overlayVideoClip?.getSourceDur()?.toSec() ?: field
                }

                YZPlayerClipMediaType.Music, YZPlayerClipMediaType.Dub, YZPlayerClipMediaType.Sound -> {
                    return musicClip?.getSourceDur()?.toSec() ?: field
                }

                YZPlayerClipMediaType.AIMusic -> {
                    return musicClip?.getSourceDur()?.toSec() ?: field
                }

                YZPlayerClipMediaType.AudioSeperation -> {
                    return musicClip?.getSourceDur()?.toSec() ?: field
                }

                YZPlayerClipMediaType.Photo -> {
                    return videoClip?.getSourceDur()?.toSec() ?: field
                }

                YZPlayerClipMediaType.Audio -> {
                }

                else -> {}
            }
            return field
        }
    /**
     * Fallback id drawn from the shared counter when the instance is built; it is replaced through
     * the clipUUID setter, for example by clone.
     */
    private var _clipUUID: Long = uuidCounter.incrementAndGet()

    //片段id
    var mediaID = 0

    /** An id the app gives the clip (null until set). */
    var clipID: String? = null

    var preUUID = -1L

    /**
     * Start of the clip on the timeline in seconds. The setter stores the value in both backing
     * fields, converts it with toUs and hands it to the engine object for mediaType. Video and
     * Photo also move the paired audioClip, and Fx moves its audioClip together with fxClip, so
     * picture and sound stay aligned.
     */
    @Keep
    var clipInTrackIn:Float = 0f
        set(_inPoint) {
            field = _inPoint
            this._clipTrackin = _inPoint;
            val _tmpValue = toUs(field)
            when (mediaType) {
                YZPlayerClipMediaType.Video,YZPlayerClipMediaType.Photo -> {
                    videoClip?.setTrackIn(_tmpValue)
                    audioClip?.setTrackIn(_tmpValue)
                }
                YZPlayerClipMediaType.VideoOverlay,YZPlayerClipMediaType.ImageOverlay -> {
                    overlayVideoClip?.setTrackIn(_tmpValue)
                }
                YZPlayerClipMediaType.CustomWaterMark,YZPlayerClipMediaType.WaterMark, YZPlayerClipMediaType.Sticker, YZPlayerClipMediaType.Drawing -> {
                    stickerClip?.setInPoint(_tmpValue);
                }
                YZPlayerClipMediaType.CustomFXWaterMark, YZPlayerClipMediaType.FxSubtitle -> {
                    engineSubtitleClip?.setInPoint(_tmpValue);
                }
                YZPlayerClipMediaType.Subtitle -> {
                    subtitleClip?.setInPoint(_tmpValue);
                }
                YZPlayerClipMediaType.DynSubtitle -> {
                    dynSubtitleClip?.setInPoint(_tmpValue);
                }
                YZPlayerClipMediaType.Dub, YZPlayerClipMediaType.Sound, YZPlayerClipMediaType.Music -> {
                    musicClip?.setTrackIn(_tmpValue)
                }
                YZPlayerClipMediaType.Fx -> {
                    fxClip?.setInPoint(_tmpValue)
                    audioClip?.setTrackIn(_tmpValue)
                }
                // For mosaics the AI effect wins when isRelateAi is set, then an engine fxClip,
                // and only then the plain mosaic effect; just one of them receives the point.
                YZPlayerClipMediaType.Mosica -> {
                    if(isRelateAi){
                        amAmAdvanceMosAicEffect?.setInPoint(_tmpValue)
                        return;
                    }
                    if(null!=fxClip){
                        fxClip?.setInPoint(_tmpValue)
                        return;
                    }
                    mosaicClip?.setInPoint(_tmpValue)
                }
                else -> {}
            }
        }
        get() {
            // A clone has no engine objects until syncData runs, so it reports the stored value
            // instead of asking the engine.
            if (isCopy) {
                return _clipTrackin;
            }
            val _tmpValue = when(mediaType){
                YZPlayerClipMediaType.Video,YZPlayerClipMediaType.Photo -> {
                    videoClip?.getTrackIn()
                }
                YZPlayerClipMediaType.VideoOverlay,YZPlayerClipMediaType.ImageOverlay -> {
                    overlayVideoClip?.getTrackIn()
                }
                YZPlayerClipMediaType.CustomWaterMark,YZPlayerClipMediaType.WaterMark, YZPlayerClipMediaType.Sticker, YZPlayerClipMediaType.Drawing -> {
                    stickerClip?.getInPoint()
                }
                YZPlayerClipMediaType.CustomFXWaterMark, YZPlayerClipMediaType.FxSubtitle -> {
                    engineSubtitleClip?.getInPoint();
                }
                YZPlayerClipMediaType.Subtitle -> {
                    subtitleClip?.getInPoint();
                }
                YZPlayerClipMediaType.DynSubtitle -> {
                    dynSubtitleClip?.getInPoint();
                }
                YZPlayerClipMediaType.Dub, YZPlayerClipMediaType.Sound, YZPlayerClipMediaType.Music -> {
                    musicClip?.getTrackIn()
                }
                YZPlayerClipMediaType.Mosica -> {
                    // The getter does not look at isRelateAi; it takes the first of the three
                    // mosaic objects that exists, in the same order the setter uses.
                    amAmAdvanceMosAicEffect?.getInPoint() ?: (fxClip?.inPoint ?: (mosaicClip?.inPoint))
                }
                YZPlayerClipMediaType.Fx -> {
                    fxClip?.getInPoint()
                }
                else -> {
                    null
                }
            }
            // When no engine object matches, for example before attachment or for types outside
            // the table, the value stored by the setter is returned.
            return if (null != _tmpValue) {
                toSec(_tmpValue)
            } else {
                field
            }
        }

    /**
     * End point on the timeline. It uses the same per-type routing, the same mosaic precedence,
     * the same isCopy shortcut and the same fallback to the stored value as clipInTrackIn.
     */
    @Keep
    var clipInTrackOut:Float = 0f
        set(_outPoint) {
            field = _outPoint
            this._clipTrackout = _outPoint;
            val _tmpValue = toUs(field);
            when(mediaType){
                YZPlayerClipMediaType.Video,YZPlayerClipMediaType.Photo -> {
                    videoClip?.setTrackOut(_tmpValue)
                    audioClip?.setTrackOut(_tmpValue)
                }
                YZPlayerClipMediaType.VideoOverlay,YZPlayerClipMediaType.ImageOverlay -> {
                    overlayVideoClip?.setTrackOut(_tmpValue);
                }
                YZPlayerClipMediaType.CustomWaterMark,YZPlayerClipMediaType.WaterMark,YZPlayerClipMediaType.Sticker,YZPlayerClipMediaType.Drawing -> {
                    stickerClip?.setOutPoint(_tmpValue);
                }
                YZPlayerClipMediaType.CustomFXWaterMark, YZPlayerClipMediaType.FxSubtitle -> {
                    engineSubtitleClip?.setOutPoint(_tmpValue);
                }
                YZPlayerClipMediaType.Subtitle -> {
                    subtitleClip?.setOutPoint(_tmpValue);
                }
                YZPlayerClipMediaType.DynSubtitle -> {
                    dynSubtitleClip?.setOutPoint(_tmpValue);
                }
                YZPlayerClipMediaType.Dub, YZPlayerClipMediaType.Sound, YZPlayerClipMediaType.Music -> {
                    musicClip?.setTrackOut(_tmpValue);
                }
                YZPlayerClipMediaType.Fx -> {
                    fxClip?.setOutPoint(_tmpValue);
                    audioClip?.setTrackOut(_tmpValue);
                }
                YZPlayerClipMediaType.Mosica -> {
                    if(isRelateAi){
                        amAmAdvanceMosAicEffect?.setOutPoint(_tmpValue)
                        return;
                    }
                    if(null!=fxClip){
                        fxClip?.setOutPoint(_tmpValue)
                        return;
                    }
                    mosaicClip?.setOutPoint(_tmpValue)
                }
                else -> {}
            }
        }
        get() {
            if (isCopy) {
                return _clipTrackout
            }
            val _tmpValue = when (mediaType) {
                YZPlayerClipMediaType.Video,YZPlayerClipMediaType.Photo -> {
                    videoClip?.getTrackOut();
                }
                YZPlayerClipMediaType.VideoOverlay,YZPlayerClipMediaType.ImageOverlay -> {
                    overlayVideoClip?.getTrackOut()
                }
                YZPlayerClipMediaType.CustomWaterMark,YZPlayerClipMediaType.WaterMark, YZPlayerClipMediaType.Sticker,YZPlayerClipMediaType.Drawing -> {
                    stickerClip?.getOutPoint();
                }
                YZPlayerClipMediaType.CustomFXWaterMark, YZPlayerClipMediaType.FxSubtitle -> {
                    engineSubtitleClip?.getOutPoint();
                }
                YZPlayerClipMediaType.Subtitle -> {
                    subtitleClip?.getOutPoint();
                }
                YZPlayerClipMediaType.DynSubtitle -> {
                    dynSubtitleClip?.getOutPoint();
                }
                YZPlayerClipMediaType.Dub, YZPlayerClipMediaType.Sound, YZPlayerClipMediaType.Music -> {
                    musicClip?.getTrackOut()
                }
                YZPlayerClipMediaType.Mosica -> {
                    amAmAdvanceMosAicEffect?.getOutPoint() ?: (fxClip?.outPoint ?: (mosaicClip?.outPoint))
                }
                YZPlayerClipMediaType.Fx -> {
                    fxClip?.getOutPoint()
                }
                else -> {
                    null
                }
            }
            return if (_tmpValue != null) {
                toSec(_tmpValue)
            } else {
                field
            }
        }

    // Reads the live value from the engine clip when there is one, otherwise the stored value.
    var clipExcludeTrTrackIn: Float = 0.0f
        get() {
            when (this.mediaType) {
                YZPlayerClipMediaType.Video, YZPlayerClipMediaType.Photo -> {
                    return this.videoClip?.getTrackClipInExcludeTransition()?.toSec() ?: field
                }

                YZPlayerClipMediaType.VideoOverlay, YZPlayerClipMediaType.ImageOverlay -> {
                    return this.overlayVideoClip?.getTrackClipInExcludeTransition()?.toSec() ?: field
                }

                else -> {}
            }
            return field
        }

    /**
     * Same lookup as clipExcludeTrTrackIn, for the end point.
     */
    var clipExcludeTrTrackOut: Float = 0.0f
        get() {
            when (this.mediaType) {
                YZPlayerClipMediaType.Video, YZPlayerClipMediaType.Photo -> {
                    return this.videoClip?.getTrackClipOutExcludeTransition()?.toSec() ?: field
                }

                YZPlayerClipMediaType.VideoOverlay, YZPlayerClipMediaType.ImageOverlay -> {
                    return this.overlayVideoClip?.getTrackClipOutExcludeTransition()?.toSec() ?: field
                }

                else -> {}
            }
            return field
        }

    /**
     * Example: exclude-transition points at 1.0 and 4.0 give 3.0. Assignments are stored but never
     * read back.
     */
    var durationExcludeTransition: Float = 0f
        get() {
            return (this.clipExcludeTrTrackOut - this.clipExcludeTrTrackIn)
        }
    /**
     * Sends the value to videoClip, then reassigns photoClipAnimation to itself so that its setter
     * runs again and rewrites the pan and zoom keyframes. When the animation is None the
     * reassignment writes nothing.
     */
    var minDuration: Float = 0f
        set(value) {
            field = value
            videoClip?.setMinDuration(value.toUs())
            photoClipAnimation = photoClipAnimation
        }

    //图片和路径
    var meshFilePath = ""
    /**
     * Holds the constructor argument.
     */
    var mbFromAssetLibrary = fromAssetLibrary

    var clipInFrameworkIndex = 0

    /**
     * The setter stores a sorted copy, so the caller's list is not reordered. It then clears all
     * keyframes on the engine effects and writes every model at its own time. Branches go by
     * mediaType's ordinal and must cover the same effect groups that removeAllKeyFrameEffect
     * clears, or old keyframes would remain next to the new ones.
     */
    var keyFrameArray: MutableList<YZKeyFrameModel> = mutableListOf<YZKeyFrameModel>()
        set(value) {
            field = value.toMutableList()
            field.sortBy {
                it.keyFrame_Time
            }
            removeAllKeyFrameEffect()
            this.keyFrameArray.forEach { model ->
                var posTimeToUs = toUs(model.keyFrame_Time)
                // branches are keyed by YZPlayerClipMediaType ordinals
                when (mediaType.ordinal) {
                    // Worked values for the mapping below: a keyframe x of 0 gives 0 and an x of
                    // 0.25 gives (0.75 * 2) - 1 = 0.5, while y is flipped so a y of 0.25 gives
                    // -0.5.
                    0, 1 -> {
                        // clip position is relative to the clip center
                        var center = AmVec3(
                            (model.keyFrame_ClipPosition.x + 0.5f) * 2f - 1f,
                            1f - (model.keyFrame_ClipPosition.y + 0.5f) * 2f,
                            0f
                        )
                        // Any of these effect handles may be null, and then that group of
                        // keyframes is skipped without error.
                        normEffect?.setRotateDegreeAtTime(model.keyFrame_ClipRotate, posTimeToUs)
                        normEffect?.setGLPositionAtTime(center, posTimeToUs)
                        normEffect?.setScaleAtTime(
                            AmVec2(
                                model.keyFrame_ClipScale, model.keyFrame_ClipScale
                            ), posTimeToUs
                        )
                        normEffect?.setAlphaAtTime(model.keyFrame_opacity, posTimeToUs)
                        adjustEffect?.setContrastAtTime(
                            model.keyFrame_contrastAdjustVal.toDouble(),
                            posTimeToUs
                        )
                        adjustEffect?.setLuminanceAtTime(
                            model.keyFrame_luminanceAdjustVal.toDouble(),
                            posTimeToUs
                        )
                        adjustEffect?.setSaturationAtTime(
                            model.keyFrame_saturationAdjustVal.toDouble(),
                            posTimeToUs
                        )
                        adjustEffect?.setSharpnessAtTime(
                            model.keyFrame_sharpnessAdjustVal.toDouble(),
                            posTimeToUs
                        )
                        adjustEffect?.setTemperatureAtTime(
                            model.keyFrame_temperatureAdjustVal.toDouble(),
                            posTimeToUs
                        )
                        adjustEffect?.setHighlightAtTime(
                            model.keyFrame_highlightAdjustVal.toDouble(),
                            posTimeToUs
                        )
                        adjustEffect?.setShadowsAtTime(
                            model.keyFrame_shadowsAdjustVal.toDouble(),
                            posTimeToUs
                        )
                        adjustEffect?.setVignetteAtTime(
                            model.keyFrame_vignetteAdjustVal.toDouble(),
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
                    // Here the position is absolute in 0..1: an x of 0.25 gives 0.25 * 2 - 1 =
                    // -0.5, and a y of 0.25 gives 1 - 0.5 = 0.5.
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
                    // Same absolute mapping, written to stickerClip instead of normEffect.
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
                        // The scale is divided by a tenth of the line count. With 3 lines per is
                        // 0.3, so a keyframe scale of 0.6 becomes 2.0; a line count of 0 leaves
                        // the scale unchanged.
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
     * These three are filled by readMediaInfo from the file's metadata, with width and height
     * already swapped for 90-degree rotations.
     */
    var clipInfoRotation = 0f//片内视频旋转角度
    var clipInfoWidth = 0f//片内视频宽度
    var clipInfoHeight = 0f//片内视频高度

    // ------------- effect -------------
    @Transient
    var videoClip: AimaVideoClip? = null
        set(value) {
            // Attaching an engine clip takes its norm and adjust effects and adds new mask,
            // matting and volume effects to it, so the effect handles always belong to the latest
            // clip. A clip that is not a copy also gets a black colour background through the
            // bkColor setter, while copies keep their stored background for syncData.
            field = value
            value?.let {
                normEffect = it.getNormEffect()
                normEffect?.setAlwaysDrawBG(true)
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
            // Same effect wiring as videoClip, except that no default background is set; the
            // adjust and norm handles now point at the overlay clip's effects.
            field = value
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
    /**
     * Set in seconds by readMediaInfo for any file it reads, whatever the media type.
     */
    var overlayVideoDuration = 0f//画中画媒体时长
    @Transient
    var musicClip: AimaAudioClip? = null//当前背景音乐的clip
    //player fx engine clip
    @Transient
    var fxClip: AmEngineEffect? = null
    @Transient
    private var filter: AmEngineFilter? = null
    @Transient
    var mosaicClip: AmWaterMarkRemoveEffect? = null

    //player engine clip
    @Transient
    var audioClip: AimaAudioClip? = null

    //player engine clip
    @Transient
    var dynSubtitleClip: AmDynSubtitleSticker? = null
    @Transient
    var engineSubtitleClip: AmEngineSubtitleSticker? = null

    //player engine clip
    @Transient
    var stickerClip: AmVideoClipSticker? = null
    @Transient
    var subtitleClip: AmSubtitleSticker? = null

    /**
     * The first path assigned is also kept in originStrFilePath, and later changes leave it alone.
     * Everything from the first '#' on is dropped before the path reaches the engine, so
     * "clip.mp4#2" becomes "clip.mp4", while the field keeps the full text.
     */
    var clipFilePath: String = ""
        set(value) {
            field = value
            if (this.originStrFilePath == "") {
                this.originStrFilePath = field
            }

            val filePath = if (value.contains("#")) {
                value.substringBefore("#")
            } else {
                value
            }

            // Each listed type hands the path to every attached media clip and reloads the media
            // info; other types only store the text.
            when (mediaType) {
                YZPlayerClipMediaType.Video, YZPlayerClipMediaType.VideoOverlay, YZPlayerClipMediaType.Sticker,
                YZPlayerClipMediaType.Drawing, YZPlayerClipMediaType.WaterMark, YZPlayerClipMediaType.CustomWaterMark, YZPlayerClipMediaType.CustomFXWaterMark,
                YZPlayerClipMediaType.Dub, YZPlayerClipMediaType.Sound, YZPlayerClipMediaType.Music -> {
                    videoClip?.filePath = filePath
                    overlayVideoClip?.filePath = filePath
                    musicClip?.filePath = filePath
                    readMediaInfo(filePath)
                }
                // Photo and image overlay types do not touch musicClip.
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
     * Another name for clipFilePath, including any '#' suffix.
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
    /**
     * The videoClip setter sets this to Color for clips that are not copies; syncData uses it to
     * choose which background setter to re-run.
     */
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
    /**
     * Set by clone and cleared at the end of syncData. While it is true, the track and trim
     * getters return stored values, and the videoClip setter neither sets the default background
     * nor keeps filter.
     */
    var isCopy = false
    /**
     * When true, syncData on a copy also re-applies the trim points.
     */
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
    var normEffect: AmVideoNormEffect? = null
    @Transient
    var transitionClip: AmEngineTransition? = null

    //倒放
    var reverseStatus: YZPlayerClipReverseStatus = YZPlayerClipReverseStatus.None
    /**
     * Called with a progress value and a status for each reversal step; it stays in place until
     * replaced.
     */
    var reverseProgressBlock: ((Float, YZPlayerClipProgressStatus) -> Unit)? = null
    /**
     * Changed only by the job callbacks, to End or Error; outside code can read it but not set it.
     */
    var reverseProgressStatus: YZPlayerClipProgressStatus = YZPlayerClipProgressStatus.Known
        private set

    //抠图
    var mattingPath = ""
    var mattingStartTime = 0f
    var mattingEndTime = 0f

    var gravity = 0

    /**
     * Each tone setter builds a VoiceToneParameter from its new value plus the two stored ones, so
     * pitch, tempo and rate always reach the engine together. Only Video clips forward them.
     */
    public var tempo: Int = 0
        set(value) {
            field = value
            if (this.mediaType == YZPlayerClipMediaType.Video)
                videoClip?.setTone(VoiceToneParameter(pitch, value, rate))
        }

    public var pitch: Float = 0F
        set(value) {
            field = value
            if (this.mediaType == YZPlayerClipMediaType.Video)
                videoClip?.setTone(VoiceToneParameter(value, tempo, rate))
        }

    /**
     * Replayed through fxAdjustParamWithParamModel by syncData for the overlay, sticker, text and
     * effect types.
     */
    var paramAdjustArray: MutableList<YZFxAdjustModel> = ArrayList()

    public var rate: Int = 0
        set(value) {
            field = value
            if (this.mediaType == YZPlayerClipMediaType.Video)
                videoClip?.setTone(VoiceToneParameter(pitch, tempo, value))
        }
    var isLiveMode = false

    /*
   关键属性
   */
    var isFreezeFrame = false//是否是定格
    /**
     * When true, syncData calls setAtoBAnimation for Video and Photo clips.
     */
    var hasAtoB = false
    var isLoop = false
    /**
     * Degrees, routed to the rotation call of the engine object that draws this media type; audio
     * and other types only store it.
     */
    var clipRotate: Float = 0.0f
        set(value) {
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
    /**
     * Routed like clipRotate. For engine subtitles the alpha replaces the fourth component of
     * textColor, so assigning textColor afterwards sends a colour vector built from textColor
     * alone.
     */
    var clipAlpha: Float = 1.0f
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
    var stickerType = YZPlayerClipStickerType.Normal
    var stickerAnimationType = YZPlayerClipStickerAnimationType.None
    /**
     * The animation ids and durations are stored by setStickerAnimationType and replayed by
     * syncData.
     */
    var stickerAnimationBeginID = 0//贴纸入场动画
    var stickerAnimationMiddleID = 0
    var stickerAnimationEndID = 0
    var stickerAnimationBeginDuration = 0f//贴纸入场动画时长
    var stickerAnimationMiddleDuration = 0f
    var stickerAnimationEndDuration = 0f

    /**
     * Writes two keyframes on normEffect: the start position and scale at time 0, and the end
     * position and scale at the clip duration. Left, Right, Up and Down hold a 1.3 zoom and pan by
     * 0.2 in GL units. Center zooms from 1.0 to 1.3 in place, and the four diagonal cases zoom
     * from 1.0 while panning on both axes. None writes nothing and does not clear earlier
     * keyframes.
     */
    public var photoClipAnimation: YZPlayerClipDefultAnimation = YZPlayerClipDefultAnimation.None
        set(value) {
            field = value
            if (value != YZPlayerClipDefultAnimation.None) {
                var sourTran = AmVec3(0.0f, 0.0f, 0.0f)
                var destTran = AmVec3(0.0f, 0.0f, 0.0f)
                var sourScaleZoom = AmVec2(1.0f, 1.0f)
                var destScaleZoom = AmVec2(1.3f, 1.3f)
                when (value) {
                    YZPlayerClipDefultAnimation.Center -> {
                        sourTran = AmVec3(0.0f, 0.0f, 0.0f)
                        destTran = AmVec3(0.0f, 0.0f, 0.0f)
                    }
                    // Example: Left keeps the scale at 1.3 while x moves from 0 to -0.2 over the
                    // clip.
                    YZPlayerClipDefultAnimation.Left -> {
                        sourScaleZoom = AmVec2(1.3f, 1.3f)
                        destScaleZoom = AmVec2(1.3f, 1.3f)
                        destTran = AmVec3(-0.2f, 0.0f, 0.0f)
                    }
                    YZPlayerClipDefultAnimation.Right -> {
                        sourScaleZoom = AmVec2(1.3f, 1.3f)
                        destScaleZoom = AmVec2(1.3f, 1.3f)
                        destTran = AmVec3(0.2f, 0.0f, 0.0f)
                    }
                    YZPlayerClipDefultAnimation.Up -> {
                        sourScaleZoom = AmVec2(1.3f, 1.3f)
                        destScaleZoom = AmVec2(1.3f, 1.3f)
                        destTran = AmVec3(0.0f, 0.2f, 0.0f)
                    }
                    YZPlayerClipDefultAnimation.Down -> {
                        sourScaleZoom = AmVec2(1.3f, 1.3f)
                        destScaleZoom = AmVec2(1.3f, 1.3f)
                        destTran = AmVec3(0.0f, -0.2f, 0.0f)
                    }
                    YZPlayerClipDefultAnimation.LeftUp -> {
                        destTran = AmVec3(0.2f, -0.2f, 0.0f)
                    }
                    YZPlayerClipDefultAnimation.LeftDown -> {
                        destTran = AmVec3(0.2f, 0.2f, 0.0f)
                    }
                    YZPlayerClipDefultAnimation.RightUp -> {
                        destTran = AmVec3(-0.2f, -0.2f, 0.0f)
                    }
                    YZPlayerClipDefultAnimation.RightDown -> {
                        destTran = AmVec3(-0.2f, 0.2f, 0.0f)
                    }
                    else -> return
                }
                // The end time is the duration at the time of the call, so after the track length
                // changes the animation must be assigned again, as the minDuration setter does.
                normEffect?.setGLPositionAtTime(sourTran, 0)
                normEffect?.setScaleAtTime(sourScaleZoom, 0)
                normEffect?.setGLPositionAtTime(destTran, duration.toUs())
                normEffect?.setScaleAtTime(destScaleZoom, duration.toUs())
            }
        }

    /**
     * Also recomputes textlineCount, which the keyframe and size scaling divide by. Two lines
     * joined by a newline give 2, and an empty text still gives 1 because split returns one empty
     * piece.
     */
    public var clipText: String = ""
        set(value) {
            field = value
            textlineCount = value.split("\n").size.toFloat()
            // The text goes to the text object picked by mediaType's ordinal; other types only
            // store it.
            when (mediaType.ordinal) {
                7 -> {
                    val responder = subtitleClip?.textAttributeConfiger
                    responder?.text = value
                }
                8 -> {
                    val responder = dynSubtitleClip?.textAttributeConfiger
                    responder?.text = value
                }
                9, 17 -> {
                    val responder = engineSubtitleClip?.textAttributeConfiger
                    responder?.text = value
                }
                else -> {
                }
            }
        }

    /**
     * The engine size is the stored size times 5 for ordinals 7 and 8 and times 2 for 9 and 17, so
     * 12 becomes 60 or 24. Engine3 text of ordinals 9 and 17 gets no size from here.
     */
    public var textFontSize: Float = 0F
        set(value) {
            field = value
            when (mediaType.ordinal) {
                7 -> {
                    val responder = subtitleClip?.textAttributeConfiger
                    responder?.textFontSize = value * 5
                }
                8 -> {
                    val responder = dynSubtitleClip?.textAttributeConfiger
                    responder?.textFontSize = value * 5
                }
                9, 17 -> {
                    if (this.themeEngineType != YZEngineType.Engine3) {
                        val responder = this.engineSubtitleClip?.textAttributeConfiger
                        responder?.textFontSize = value * 2
                    }
                }
                else -> {
                }
            }
        }

    public var textFont: String = ""
        set(value) {
            field = value
            // Text stickers by media type ordinal: 7 plain, 8 dynamic, 9 and 17 engine-rendered
            when (mediaType.ordinal) {
                7 -> {
                    val responder = subtitleClip?.textAttributeConfiger
                    responder?.setTextFontName(value)
                }
                8 -> {
                    val responder = dynSubtitleClip?.textAttributeConfiger
                    responder?.setTextFontName(value)
                }
                9, 17 -> {
                    val responder = engineSubtitleClip?.textAttributeConfiger
                    responder?.setTextFontName(value)
                }
                else -> {
                }
            }
        }

    /**
     * A non-empty path is forwarded to textFont, so the file path replaces the font name; an empty
     * path leaves textFont as it is.
     */
    public var textFontFilePath: String = ""
        set(value) {
            field = value
            if (value.isNotEmpty())
                textFont = value
        }


    /**
     * Converted once with toAmVec4 and sent to the text object picked by mediaType's ordinal.
     */
    var textColor: Int = Color.WHITE
        set(value) {
            field = value

            val colorvec4 = value.toAmVec4()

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

    /**
     * Multiplied by 3 for every text type, so 2 becomes 6.
     */
    public var textStrokeWidth: Float = 0F
        set(value) {
            field = value
            when (mediaType.ordinal) {
                7 -> {
                    val responder = subtitleClip?.textAttributeConfiger
                    responder?.textStrokeWidth = value * 3
                }
                8 -> {
                    val responder = dynSubtitleClip?.textAttributeConfiger
                    responder?.textStrokeWidth = value * 3
                }
                9, 17 -> {
                    val responder = engineSubtitleClip?.textAttributeConfiger
                    responder?.textStrokeWidth = value * 3
                }
                else -> {
                }
            }
        }

    public var textStrokeColor: Int = 0
        set(value) {
            field = value
            val color = value.toAmVec4()
            when (mediaType.ordinal) {
                7 -> {
                    val responder = subtitleClip?.textAttributeConfiger
                    responder?.textStrokeColor = color
                }
                8 -> {
                    val responder = dynSubtitleClip?.textAttributeConfiger
                    responder?.textStrokeColor = color
                }
                9, 17 -> {
                    val responder = engineSubtitleClip?.textAttributeConfiger
                    responder?.textStrokeColor = color
                }
                else -> {
                }
            }
        }

    /**
     * Each colour int is converted with toAmVec4, and the array is handed over together with its
     * length; the first and third arguments are always false and null here.
     */
    var textGradientColors: List<Int> = listOf()
        set(value) {
            field = value
            val colors: List<AmVec4> = value.map { it.toAmVec4() }
            val count = colors.count()
            val arraySwiftColors: Array<AmVec4> = colors.toTypedArray()

            when (mediaType.ordinal) {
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
    /**
     * The engine receives the enum's ordinal, so the declaration order of
     * YZPlayerClipSubTitleTextAliginType decides the alignment sent.
     */
    var textAliginType: YZPlayerClipSubTitleTextAliginType = YZPlayerClipSubTitleTextAliginType.Normal
        set(value) {
            field = value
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

    /**
     * Sent straight to the mask effect. Like the other mask setters it only stores the value until
     * a video or overlay clip is attached.
     */
    var overlayMaskGradient: Float = 0f
        set(value) {
            field = value
            blendMaskerEffect?.setMaskFeathering(value)
        }
    /**
     * 默认是0.0
     *
     */
    var overlayMaskRotation: Float = 0f
        set(value) {
            // Example: a rotation of π/2 becomes 90 degrees.
            field = value
            // radians to degrees
            val degree = value * 180f / Math.PI.toFloat()

            blendMaskerEffect?.setMaskRotation(degree)

        }
    var overlayMaskScale = 0f//蒙层-缩放
    /**
     * Kept in step by clipText; it starts at 1, so the divisions by a tenth of it start at 0.1.
     */
    var textlineCount = 1.0f
    /**
     * Values 1 to 6 pass through unchanged, and anything else becomes 0 before it reaches
     * setMaskShape.
     */
    var overlayMaskType: YZPlayerClipStickerMaskType = YZPlayerClipStickerMaskType.None
        set(value) {
            field = value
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


    /**
     * Values 1 to 10 pass through unchanged, and anything else becomes 0 before it reaches
     * setBlendMode.
     */
    var overlayBlendType: YZPlayerClipStickerBlendType = YZPlayerClipStickerBlendType.Normal
        set(value) {
            field = value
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
            normEffect?.setBlendMode(typeInt)
        }


    //蒙版 ====begin====
    /**
     * 中心属性
     *
     */
    var overlayMaskCenter: PointF = PointF()
        set(value) {
            // Maps 0..1 coordinates to -1..1 with y flipped: (0.5, 0.5) becomes (0, 0) and (1, 0)
            // becomes (1, 1).
            field = value
            blendMaskerEffect?.setMaskOffset(AmVec2(value.x * 2 - 1, 1 - value.y * 2))

        }


    var overlayMaskRectSize: SizeF = SizeF(0f, 0f)
        set(value) {
            field = value
            blendMaskerEffect?.setMaskScale(AmVec2(value.width, value.height))
        }

    /**
     * A value of 0 turns mask reversal on; any other value turns it off.
     */
    var overlayMaskShowType = 1
        set(value) {
            field = value

            blendMaskerEffect?.setMaskReversal(value == 0)
        }

    /**
     * Each fade setter sends both ends and takes the other end from its stored flag, so changing
     * one end keeps the other. The fade length is 1500000 when on and 0 when off.
     */
    public var audioFadein: Boolean = false
        public set(value) {
            field = value
            musicClip?.setFadeDur(
                if (value) 1500_000L else 0L,
                if (audioFadeout) 1500_000L else 0L,
                true
            )
        }

    public var audioFadeout: Boolean = false
        public set(value) {
            field = value
            musicClip?.setFadeDur(
                if (audioFadein) 1500_000L else 0L,
                if (value) 1500_000L else 0L,
                true
            )
        }

    /**
     * True re-runs both fade setters to push the stored flags again. False sends zero for both
     * ends with the last argument false but keeps audioFadein and audioFadeout, so turning the
     * flag back on restores them.
     */
    public var audioFadeInOutFlag: Boolean = false
        public set(value) {
            field = value
            if (value) {
                audioFadein = audioFadein
                audioFadeout = audioFadeout
            } else {
                musicClip?.setFadeDur(0L, 0L, false)
            }
        }
    // 转场
    var clipTransitionIndex = -1 //当前选中的转场(-1,非转场)
    var transitionName: String = ""

    // Each change point is written twice so the speed jumps from the previous value to the new one
    var mediaSpeedArray: List<YZSpeedModel> = ArrayList()
        set(value) {
            // Example: models at 0 s, 2 s and 5 s with speeds 1, 2 and 0.5 give points 0, 2000,
            // 2000, 5000, 5000 ms and speeds 1, 1, 2, 2, 0.5. Each assignment replaces
            // speedManager with a new AimaVariantSpeed, and an empty list clears the variable
            // speed on both clips.
            field = value
            val speed = AimaVariantSpeed()
            speedManager = speed
            if (value.isNotEmpty()) {
                val points = ArrayList<Long>()
                val speeds = ArrayList<Float>()
                for (i in value.indices) {
                    if (i > 0) {
                        // currentTime is in seconds, and setPointsMs takes milliseconds.
                        val time = (value[i].currentTime * 1000.0f).toLong()
                        points.add(time)
                        points.add(time)
                        speeds.add(value[i - 1].speedValue)
                        speeds.add(value[i].speedValue)
                    } else {
                        points.add((value[i].currentTime * 1000.0f).toLong())
                        speeds.add(value[i].speedValue)
                    }
                }
                speed.setPointsMs(points.toLongArray(), speeds.toFloatArray(), points.size)
                val pointStr = speed.pointStr
                videoClip?.setVaraintSpeed(pointStr)
                audioClip?.setVaraintSpeed(pointStr)
            } else {
                videoClip?.setVaraintSpeed(null)
                audioClip?.setVaraintSpeed(null)
            }
        }

    /**
     * Points are given as fractions of the trim range. That range is read from clipTrimin and
     * clipTrimout at the moment of assignment, so the trims must be set first. Like
     * mediaSpeedArray, this replaces speedManager, and an empty list clears the speed on both
     * clips.
     */
    var mediaCurveSpeedArray: List<YZSpeedModel> = ArrayList()
        set(value) {
            field = value
            val speed = AimaVariantSpeed()
            speedManager = speed
            if (value.isNotEmpty()) {
                val percents = value.map { it.percentTime }.toFloatArray()
                val speeds = value.map { it.speedValue }.toFloatArray()
                // The trim range goes in as milliseconds: trims of 1.0 and 4.0 give 1000 and 4000.
                speed.setRatioPointsV2(percents, speeds, percents.size,
                        (clipTrimin * 1000.0f).toLong(), (clipTrimout * 1000.0f).toLong())
                val pointStr = speed.pointStr
                videoClip?.setVaraintSpeed(pointStr)
                audioClip?.setVaraintSpeed(pointStr)
            } else {
                videoClip?.setVaraintSpeed(null)
                audioClip?.setVaraintSpeed(null)
            }
        }

    /**
     * Video changes both the video and its paired audio clip. VideoOverlay and the music-like
     * types change their own clip, while ImageOverlay, Photo and Audio only store the value.
     */
    var speed: Float = 1f
        set(value) {
            field = value
            when (this.mediaType) {
                YZPlayerClipMediaType.Video -> {
                    videoClip?.setSpeed(value.toDouble())
                    audioClip?.setSpeed(value.toDouble())
                }

                YZPlayerClipMediaType.VideoOverlay -> {
                    overlayVideoClip?.setSpeed(value.toDouble())
                }

                YZPlayerClipMediaType.ImageOverlay -> {
                }

                YZPlayerClipMediaType.Music -> {
                    musicClip?.setSpeed(value.toDouble())
                }

                YZPlayerClipMediaType.AIMusic -> {
                    musicClip?.setSpeed(value.toDouble())
                }

                YZPlayerClipMediaType.AudioSeperation -> {
                    musicClip?.setSpeed(value.toDouble())
                }

                YZPlayerClipMediaType.Photo -> {
                }

                YZPlayerClipMediaType.Audio -> {
                }

                else -> {}
            }
        }
    var variantSpeed = ""
    var recordVideoSpeed = 1.0f
    @Transient
    private var speedManager: AimaVariantSpeed? = null
    var curveSpeedMode = YZCurveSpeedTypeMode.Custom
    /**
     * Always sets both mirror flags, so switching from one flip to the other does not leave the
     * earlier one on.
     */
    var clipFlipType: YZPlayerClipFlipType = YZPlayerClipFlipType.None
        set(flipType) {
            field = flipType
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

    // 倒放
    @Transient
    private var reverser: AmAVReverser? = null
    @Transient
    var audioChangeClip: AimaAudioClip? = null
    @Transient
    private var mattingReverser: AmAVReverser? = null

    @Transient
    var mattingEffect: AmVideoMattingEffect? = null//抠图

    /**
     * Children created by addAiMosaicItemWithMeshFile; clone gives the copy an empty list.
     */
    var aiMosaicArray: MutableList<YZPlayerClip> = ArrayList()
    @Transient
    var blendMaskerEffect: AmMaskShapeEffect? = null
    @Transient
    var amAmAdvanceMosAicEffect: AmAdvanceMosAicEffect? = null

    // 字幕
    var subtitleData: YZFxEffectSubtitleParserData? = null

    // 录制音频保存
    var recordKeepAudioSwitchOff = false
    var clipLevel = 0

    /**
     * While isSeperationToMusic is set the value is only stored. Video and Photo prefer audioClip
     * when one exists and otherwise set the volume on videoClip. This setter does not look at
     * audioSwtich.
     */
    var volume: Float = 1f
        set(value) {
            field = value
            if (isSeperationToMusic) {
            } else {
                when (this.mediaType) {
                    YZPlayerClipMediaType.Video -> {
                        if (audioClip != null) {
                            audioClip?.setVolume(value.toDouble())
                        } else {
                            videoClip?.setVolume(value.toDouble())
                        }
                    }

                    YZPlayerClipMediaType.VideoOverlay -> {
                        overlayVideoClip?.setVolume(value.toDouble())
                    }

                    YZPlayerClipMediaType.ImageOverlay -> {
                        overlayVideoClip?.setVolume(value.toDouble())
                    }

                    YZPlayerClipMediaType.Music -> {
                        musicClip?.setVolume(value.toDouble())
                    }

                    YZPlayerClipMediaType.AIMusic -> {
                        musicClip?.setVolume(value.toDouble())
                    }

                    YZPlayerClipMediaType.AudioSeperation -> {
                        musicClip?.setVolume(value.toDouble())
                    }

                    YZPlayerClipMediaType.Photo -> {
                        if (audioClip != null) {
                            audioClip?.setVolume(value.toDouble())
                        } else {
                            videoClip?.setVolume(value.toDouble())
                        }
                    }

                    YZPlayerClipMediaType.Audio -> {
                        audioClip?.setVolume(value.toDouble())
                    }

                    else -> {}
                }
            }
        }
    var audioPercentRecordeForResetVoice = 1.0f

    /**
     * Off sends 0 to the same clip that volume would use, and on sends the stored volume back, so
     * volume itself is never lost. syncData runs volume, then isSeperationToMusic, then this
     * setter, so the switch decides the final level.
     */
    var audioSwtich: Boolean = true
        set(value) {
            field = value
            // While the audio is separated to music the video track stays muted.
            if (isSeperationToMusic) return
            var volume = if (value) this.volume else 0.0f
            when (this.mediaType) {
                YZPlayerClipMediaType.Video -> {
                    if (audioClip != null) {
                        audioClip?.setVolume(volume.toDouble())
                    } else {
                        videoClip?.setVolume(volume.toDouble())
                    }
                }

                YZPlayerClipMediaType.VideoOverlay -> {
                    overlayVideoClip?.setVolume(volume.toDouble())
                }

                YZPlayerClipMediaType.ImageOverlay -> {
                    overlayVideoClip?.setVolume(volume.toDouble())
                }

                YZPlayerClipMediaType.Music -> {
                    musicClip?.setVolume(volume.toDouble())
                }

                YZPlayerClipMediaType.AIMusic -> {
                    musicClip?.setVolume(volume.toDouble())
                }

                YZPlayerClipMediaType.AudioSeperation -> {
                    musicClip?.setVolume(volume.toDouble())
                }

                YZPlayerClipMediaType.Photo -> {
                    if (audioClip != null) {
                        audioClip?.setVolume(volume.toDouble())
                    } else {
                        videoClip?.setVolume(volume.toDouble())
                    }
                }

                YZPlayerClipMediaType.Audio -> {
                    audioClip?.setVolume(volume.toDouble())
                }

                else -> {}
            }
        }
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

    /**
     * Forwarded only when a filter engine type is set; otherwise it is just stored.
     */
    var filterPower: Float = 1f
        set(value) {
            field = value
            if (this.filterEngineType != YZEngineType.None) {
                filter?.setPower(value)
            }
        }
    var filterPath = ""
    var filterFullPath = ""
    var filterName = ""
    var themeEngineType = YZEngineType.Engine1
    var filterEngineType = YZEngineType.None

    //高级参数
    //蒙层
    var customMaskkeyHadSet = false
    /**
     * The adjust setters forward to adjustEffect, which exists only after videoClip or
     * overlayVideoClip is attached; until then syncData is what pushes the stored values.
     */
    var contrast: Float = 0.0f
        set(contrast) {
            field = contrast
            adjustEffect?.setContrast(contrast.toDouble())
        }

    var saturation: Float = 0F
        set(value) {
            field = value
            adjustEffect?.setSaturation(saturation.toDouble())
        }

    var sharpness: Float = 0F
        set(value) {
            field = value
            adjustEffect?.setSharpness(sharpness.toDouble())
        }

    var hue: Float = 0F
        set(value) {
            field = value
            adjustEffect?.setHue(hue.toDouble())
        }
    var luminance: Float = 0.0f
        set(luminance) {
            field = luminance
            adjustEffect?.setLuminance(luminance.toDouble())
        }

    var temperature: Float = 0F
        set(value) {
            field = value
            adjustEffect?.setTemperature(temperature.toDouble())
        }

    var vignette: Float = 0F
        set(value) {
            field = value
            adjustEffect?.setVignette(vignette.toDouble())
        }

    var shadows: Float = 0F
        set(value) {
            field = value
            adjustEffect?.setShadows(shadows.toDouble())
        }

    var highlight: Float = 0F
        set(value) {
            field = value
            adjustEffect?.setHighlight(highlight.toDouble())
        }
 

    /**
     * Also assigns clipSizeToZero, whose setter applies its own per-type scaling first. The when
     * below then sets the plain scale again, so for the types both setters handle, the uniform
     * scale is what the engine keeps.
     */
    var clipScale: Float = 1.0f
        set(scale) {
            field = scale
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
    /**
     * Video and Photo positions are offsets from the centre: an x of 0.25 gives (0.75 * 2) - 1 =
     * 0.5. The other types use absolute 0..1 coordinates, so an x of 0.25 gives -0.5 and a y of
     * 0.25 gives 0.5.
     */
    var clipPositionToZero: PointF = PointF(0.0f, 0.0f)
        set(point) {
            val x = point.x
            val y = point.y

            field = point

            when (this.mediaType) {
                YZPlayerClipMediaType.Video,
                YZPlayerClipMediaType.Photo -> {
                    normEffect?.setPosition(
                        AmVec3(
                            (x + 0.5f) * 2 - 1.0f,
                            1.0f - (y + 0.5f) * 2,
                            0.0f
                        ),
                        true
                    )
                }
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
                // Mosaics send the position to fxClip when one exists and otherwise to the plain
                // mosaic effect; the AI mosaic effect is not moved here.
                YZPlayerClipMediaType.Mosica -> {
                    val pos = AmVec3(
                        (x * 2 - 1.0f),
                        1.0f - y * 2,
                        0.0f
                    )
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
    /**
     * Video, Photo, Sticker and Mosica use width and height separately. Overlays, drawings and
     * watermarks use the height on both axes, while engine subtitles and Fx use the width on both
     * axes.
     */
    var clipSizeToZero: SizeF = SizeF(1f, 1f)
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
                    // The width is divided by the template's scale before it is used on both axes:
                    // a width of 0.8 with a scale of 0.4 gives 2.0. Without subtitleData the scale
                    // is 1, and a zero scale leaves the width unchanged.
                    val scale = if (subtitleData != null) subtitleData!!.scale else 1.0f
                    if (scale != 0f) {
                        w /= scale
                    }
                    engineSubtitleClip?.setScale(AmVec2(w, w))
                }
                YZPlayerClipMediaType.Subtitle -> {
                    // The height is divided by a tenth of the line count: a height of 0.3 with 3
                    // lines gives 1.0.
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
                    // Divides by fxLocalData's scale. Without fxLocalData the scale is 0, and the
                    // width is then used as given.
                    val scale = if (fxLocalData != null) fxLocalData!!.scale else 0.0f
                    if (scale != 0f) {
                        w /= scale
                    }
                    fxClip?.setScale(AmVec2(w, w))
                }
                else -> Unit
            }
        }
    var clipAspect: Float = 0.0f

    /**
     * Each background setter selects a background mode before it sends its value, so the last
     * background setter run decides what the engine shows. syncData re-runs only the ones that
     * belong to clipBKType.
     */
    var bKImageBlurValue: Int = 0
        set(value) {
            field = value
            normEffect?.setBackGroundMode(3);
            normEffect?.setBackGroundBlurLevel(value)
        }

    var bKBlurValue: Int = 0
        set(value) {
            field = value
            this.normEffect?.setBackGroundMode(0);
            this.normEffect?.setBackGroundBlurLevel(value)
        }
    var bKClipBlurflag = false

    var bkColor: Int = 0x00000000
        set(value) {
            field = value
            normEffect?.setBackGroundMode(1)
            normEffect?.setBackGroundColor(value.toAmVec4())
        }

    var bKImageFilePath: String = ""
        set(value) {
            field = value
            // An empty path leaves the current background and mode as they are.
            if (value.isEmpty() == false && value.length > 0) {
                normEffect?.setBackGroundMode(2);
                normEffect?.setBackGroundImage(value)
            }
        }

    var inClipRect = RectF(0f, 0f, 1f, 1f)

    var currentAspectRatio = YZTOCropViewControllerAspectRatioPreset.Original

    var isRated = false

    //Transform 转场
    var clipAPositionToZero = PointF(0f, 0f)
    var clipAScale: Float = 1f
    var clipBPositionToZero = PointF(0f, 0f)
    var clipBScale: Float = 1f

    /**
     * Only videoClip is muted or restored; audioClip and the overlay and music clips keep their
     * volume. Turning it off restores the stored volume without looking at audioSwtich.
     */
    var isSeperationToMusic: Boolean = false
        set(value) {
            field = value
            if (value) {
                videoClip?.setVolume(0.0)
            } else {
                videoClip?.setVolume(volume.toDouble())
            }
        }
    var isSelected = false// 是否当前

    // 去背景
    var removeBackgroundStrFilePath = ""
    var originalStrFilePathForRecovingBackground = ""
    var removeBackgroundCurrentState =
        YZPlayerClipStickerRemoveBackgroundState.Cancel//当前去背景状态
    var isCurrentSelectedRemoveBackgroundState = false

    //创作模式的大轨背景属性
    var themeModel: YZMediaMdoel? = null
    var themeMusicModel: YZParserDataMusic? = null
    var hasAdjustTransDuration = false//调整过时间轴长度

    // 是否是模版片段
    var mbCreateByTheme = false


    /**
     * The scrolling settings are forwarded to dynSubtitleClip only.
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

    var originStrFilePath = ""

    //音频分离
    var isAudioSeperation = false
    var audioChangeID: Int = 0
    var audioChangeFile = ""

    public var audioLoop: Boolean = true
        public set(value) {
            field = value
            musicClip?.setLoop(value)
        }

    /**
     * Forwarded only to the plain subtitle object.
     */
    var autoWarp: Boolean = false  //是否显示全部的字幕
        set(value) {
            field = value
            subtitleClip?.setAutoWarp(value)

        }
    var isRelateAi: Boolean = false
    var isReverseVideoType: Boolean = false

    //AI 超级马赛克
    var aiMosaicMinInTrackIn = 0f
    var aiMosaicMaxInTrackOut = 0f
    var aiMosaicMinToClip = 0f
    var aiMosaicMaxToClip = 0f

    //音频变声参数
    var audioSoundTouchType = YZPlayerClipAudioSoundTouchType.None
    var audioConvertPath = ""
    /**
     * Enables or disables the matting effect without touching its configured file;
     * mattingVideoWithPath always sets it to true.
     */
    var switchMatting: Boolean = false
        set(value) {
            field = value
            mattingEffect?.setEnable(value)
        }
    var isFFText = false
    var isAudioToText = false

    /**
     * Reads the duration, display size and rotation of the file. A 1920 by 1080 file rotated by 90
     * degrees is stored as 1080 by 1920, giving clipAspect 0.5625. A height of 0 leaves clipAspect
     * unchanged, and any exception is swallowed, leaving the fields set so far.
     */
    private fun readMediaInfo(path: String) {
        try {
            val info = AimaMediaInfo(path, false)
            // durationMs is in milliseconds; the stored value is in seconds.
            overlayVideoDuration = info.durationMs() / 1000.0f
            var displayWidth = info.displayWidth().toFloat()
            var displayHeight = info.displayHeight().toFloat()
            val rotation = info.rotation().toFloat()
            clipInfoRotation = rotation
            // 旋转 90 度时宽高互换
            if (rotation == 90.0f || rotation == -90.0f) {
                val swap = displayHeight
                displayHeight = displayWidth
                displayWidth = swap
            }
            clipInfoWidth = displayWidth
            clipInfoHeight = displayHeight
            if (displayHeight == 0.0f) {
                return
            }
            clipAspect = displayWidth / displayHeight
        } catch (e: Exception) {
        }
    }

    /**
     * Start of the used part of the source in seconds. The setter stores it, records it as the
     * one-speed value only while speed is exactly 1, and pushes it to the engine clip. Media types
     * outside the table keep only the stored value.
     */
    @get:Keep
    @set:Keep
    var clipTrimin: Float
        set(_tmp) {
            _clipTrimin = _tmp
            if (speed == 1f) {
                originOneSpeedTrimin = _tmp
            }
            val _tmpValue = toUs(_clipTrimin)
            when (mediaType) {
                YZPlayerClipMediaType.Video, YZPlayerClipMediaType.Photo -> {
                    videoClip?.setTrimIn(_tmpValue)
                    audioClip?.setTrimIn(_tmpValue)
                }

                YZPlayerClipMediaType.VideoOverlay, YZPlayerClipMediaType.ImageOverlay -> {
                    overlayVideoClip?.setTrimIn(_tmpValue)
                }
                YZPlayerClipMediaType.WaterMark,YZPlayerClipMediaType.Sticker,YZPlayerClipMediaType.Drawing,YZPlayerClipMediaType.CustomWaterMark -> {
                    stickerClip?.setTrimIn(_tmpValue)
                }
                YZPlayerClipMediaType.Dub, YZPlayerClipMediaType.Sound, YZPlayerClipMediaType.Music -> {
                    musicClip?.setTrimIn(_tmpValue)
                }
                else -> {

                }
            }
        }
        get() {
            // Like the track getters, a copy reports its stored value; otherwise the engine's trim
            // wins, with the stored value as the fallback.
            if (isCopy) {
                return _clipTrimin
            }
            val _tmpValue = when (mediaType) {
                YZPlayerClipMediaType.Video, YZPlayerClipMediaType.Photo -> {
                    videoClip?.trimIn
                }
                YZPlayerClipMediaType.VideoOverlay, YZPlayerClipMediaType.ImageOverlay -> {
                    overlayVideoClip?.trimIn
                }
                YZPlayerClipMediaType.WaterMark,YZPlayerClipMediaType.Sticker,YZPlayerClipMediaType.Drawing,YZPlayerClipMediaType.CustomWaterMark -> {
                    stickerClip?.trimIn
                }
                YZPlayerClipMediaType.Dub, YZPlayerClipMediaType.Sound, YZPlayerClipMediaType.Music -> {
                    musicClip?.trimIn
                }
                else -> {
                    null
                }
            }
            return if (_tmpValue != null) {
                toSec(_tmpValue)
            } else {
                _clipTrimin
            }
        }

    /**
     * End of the used part of the source, with the same routing, one-speed bookkeeping and
     * fallback as clipTrimin.
     */
    @get:Keep
    @set:Keep
    var clipTrimout: Float
        set(_tmp) {
            this._clipTrimout = _tmp
            if (speed == 1f) {
                originOneSpeedTrimout = _tmp
            }
            val _tmpValue = toUs(_clipTrimout)
            when (mediaType) {
                YZPlayerClipMediaType.Video, YZPlayerClipMediaType.Photo -> {
                    videoClip?.setTrimOut(_tmpValue)
                    audioClip?.setTrimOut(_tmpValue)
                }
                YZPlayerClipMediaType.VideoOverlay, YZPlayerClipMediaType.ImageOverlay -> {
                    overlayVideoClip?.setTrimOut(_tmpValue)
                }
                YZPlayerClipMediaType.WaterMark,YZPlayerClipMediaType.Sticker,YZPlayerClipMediaType.Drawing,YZPlayerClipMediaType.CustomWaterMark -> {
                    stickerClip?.setTrimOut(_tmpValue)
                }
                YZPlayerClipMediaType.Dub, YZPlayerClipMediaType.Sound, YZPlayerClipMediaType.Music -> {
                    musicClip?.setTrimOut(_tmpValue)
                }
                else -> {

                }
            }
        }
        get() {
            if (isCopy) {
                return this._clipTrimout
            }
            val _tmpValue = when (mediaType) {
                YZPlayerClipMediaType.Video, YZPlayerClipMediaType.Photo -> {
                    videoClip?.trimOut
                }
                YZPlayerClipMediaType.VideoOverlay, YZPlayerClipMediaType.ImageOverlay -> {
                    overlayVideoClip?.trimOut
                }
                YZPlayerClipMediaType.WaterMark,YZPlayerClipMediaType.Sticker,YZPlayerClipMediaType.Drawing,YZPlayerClipMediaType.CustomWaterMark -> {
                    stickerClip?.trimOut
                }
                YZPlayerClipMediaType.Dub, YZPlayerClipMediaType.Sound, YZPlayerClipMediaType.Music -> {
                    musicClip?.trimOut
                }
                else -> {
                    null
                }
            }
            return if (_tmpValue != null) {
                toSec(_tmpValue)
            } else {
                _clipTrimout
            }
        }

    /**
     * Chosen by mediaType's ordinal. Ordinals 1, 2, 3, 4 and 11 use trim out minus trim in, so 1.5
     * to 4.0 gives 2.5. Ordinals 0 and 12 report minDuration, and all others give 0.
     */
    @get:Keep
    val clipTrimDuration: Float
        get() {
            // Branches are chosen by the ordinal position of the media type
            return when (mediaType.ordinal) {
                1, 11, 3, 4, 2 -> {
                    clipTrimout - clipTrimin
                }
                0, 12 -> {
                    minDuration
                }
                else -> {
                    0f;
                }
            }
        }

    /**
     * Only assigns the engine subtitle object. Text properties set earlier reach it only when they
     * are assigned again, for example by syncData.
     */
    @Keep
    fun setEngineSubtitleCLip(clip: AmEngineSubtitleSticker?) {
        this.engineSubtitleClip = clip;
    }

    /**
     * True only for Music, Sound or Dub whose source duration is not zero.
     */
    val hasMusicData: Boolean
        get() {
            return (mediaType == YZPlayerClipMediaType.Music ||
                    //音效
                    mediaType == YZPlayerClipMediaType.Sound || mediaType == YZPlayerClipMediaType.Dub) && sourceDuration != 0F
        }
    var overlayCategoryId = 0

    var overlayWidth = 0f
    var overlayHeight = 0f
    var overlayX = 0    //视图左下角的坐标点
    var overlayY = 0

    //视图的宽高（编辑的时候的宽高）
    var displayWidth = 0f
    var displayHeight = 0f

    //渐现时间
    var overlayGradient = 0f

    //渐现类型 0全部渐显 1逐个渐显
    var overlayGradientMosaicType = 0

    //字幕
    var textTemplateId = 0
    var overlayAlpha = 0f // 0~1


    var overlayMaskTypeIndex = 0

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

    var overlayBlendTypeIndex = -1
    var textDisplayName: String? = null

    //自定义的镜头下标
    var categoryType: YZPlayerClipCategoryType? = null
    var categoryIndex: Int? = null


    var hasmaskpictureUp: Boolean = false

    /**
     * 0全部渐显 1逐个渐显
     *
     */
    var mosaicType: Int? = null

    /**
     * Built from the media info values, which are already swapped for 90-degree rotations.
     */
    val mediaClipSize: SizeF
        get() = SizeF(clipInfoWidth, clipInfoHeight)

    // Moves and scales the clip from position/scale A at the start to B at the end
    fun setAtoBAnimation() {
        // Clears all earlier scale and position keyframes first. The positions are centre-relative
        // as for Video in clipPositionToZero, so point A at (0, 0) sits at the centre. B is placed
        // at the duration current at the time of the call.
        normEffect?.removeAllScale()
        normEffect?.removeAllPosition()
        val positionA = AmVec3((clipAPositionToZero.x + 0.5f) * 2.0f - 1.0f,
                1.0f - (clipAPositionToZero.y + 0.5f) * 2.0f, 0.0f)
        val positionB = AmVec3((clipBPositionToZero.x + 0.5f) * 2.0f - 1.0f,
                1.0f - (clipBPositionToZero.y + 0.5f) * 2.0f, 0.0f)
        normEffect?.setGLPositionAtTime(positionA, 0L)
        normEffect?.setScaleAtTime(AmVec2(clipAScale, clipAScale), 0L)
        normEffect?.setGLPositionAtTime(positionB, duration.toUs())
        normEffect?.setScaleAtTime(AmVec2(clipBScale, clipBScale), duration.toUs())
    }

    /**
     * Begin and End each leave the other slot alone, so both can be active, while Middle clears
     * both and None clears everything. For Middle the rate is the clip duration over the animation
     * length, so a 6 s clip with a 2 s animation gives 3; every other case uses 1. All three slots
     * then go to the sticker or subtitle object, and other media types only store them.
     */
    fun setStickerAnimationType(animationType: YZPlayerClipStickerAnimationType, animationId: Int, animationDuration: Float) {
        val type = animationType; val animationID = animationId; val duration = animationDuration
        stickerAnimationType = type
        var rate = 1f
        when (type) {
            YZPlayerClipStickerAnimationType.Begin -> {
                stickerAnimationBeginID = animationID
                stickerAnimationBeginDuration = duration
                stickerAnimationMiddleID = 0
                stickerAnimationMiddleDuration = 0f
            }
            YZPlayerClipStickerAnimationType.End -> {
                stickerAnimationMiddleID = 0
                stickerAnimationMiddleDuration = 0f
                stickerAnimationEndID = animationID
                stickerAnimationEndDuration = duration
            }
            YZPlayerClipStickerAnimationType.Middle -> {
                stickerAnimationBeginID = 0
                stickerAnimationBeginDuration = 0f
                stickerAnimationMiddleID = animationID
                stickerAnimationMiddleDuration = duration
                stickerAnimationEndID = 0
                stickerAnimationEndDuration = 0f
                if (duration != 0f) {
                    rate = this.duration / duration
                }
            }
            YZPlayerClipStickerAnimationType.None -> {
                stickerAnimationBeginID = 0
                stickerAnimationBeginDuration = 0f
                stickerAnimationMiddleID = 0
                stickerAnimationMiddleDuration = 0f
                stickerAnimationEndID = 0
                stickerAnimationEndDuration = 0f
            }
        }
        when (mediaType) {
            YZPlayerClipMediaType.Sticker, YZPlayerClipMediaType.Drawing -> {
                // Durations go through toUs, and the same rate is passed to all three slots.
                stickerClip?.setAnimateInfo(ANIMATION_BEGIN, stickerAnimationBeginID, stickerAnimationBeginDuration.toUs(), rate)
                stickerClip?.setAnimateInfo(ANIMATION_MIDDLE, stickerAnimationMiddleID, stickerAnimationMiddleDuration.toUs(), rate)
                stickerClip?.setAnimateInfo(ANIMATION_END, stickerAnimationEndID, stickerAnimationEndDuration.toUs(), rate)
            }
            YZPlayerClipMediaType.Subtitle -> {
                subtitleClip?.setAnimateInfo(ANIMATION_BEGIN, stickerAnimationBeginID, stickerAnimationBeginDuration.toUs(), rate)
                subtitleClip?.setAnimateInfo(ANIMATION_MIDDLE, stickerAnimationMiddleID, stickerAnimationMiddleDuration.toUs(), rate)
                subtitleClip?.setAnimateInfo(ANIMATION_END, stickerAnimationEndID, stickerAnimationEndDuration.toUs(), rate)
            }
            else -> {
            }
        }
    }

    /**
     * 通过值设置滤镜名称
     *
     * @param filterPath
     * 滤镜路径值
     */
    fun addClipFilterWithName(filterPath: String) {
        // Only records the path and resolves it to the folder's 1.videofx file when that file
        // exists; no filter object is created here.
        this.filterPath = filterPath
        filterFullPath = checkBestVideofxFilePath(filterPath)
    }

    /**
     * Detaches the filter from its parent, then forgets it along with both paths.
     */
    fun removeFilter() {
        if (filter != null)
            filter!!.removeFromParent()
        filter = null
        filterPath = ""
        filterFullPath = ""
    }

    /**
     * Detaches the filter but, unlike removeFilter, keeps the reference and the paths.
     */
    fun removeThemeFilter() {
        if (filter != null)
            filter!!.removeFromParent()
    }


    /**
     * Must clear the same effect groups that the keyFrameArray setter writes for each ordinal;
     * types not listed keep their keyframes.
     */
    fun removeAllKeyFrameEffect() {
        // Branches are keyed by the declaration order of YZPlayerClipMediaType
        when(this.mediaType.ordinal) {
            0, 1 -> {
                this.normEffect?.removeAllAlpha()
                this.normEffect?.removeAllScale()
                this.normEffect?.removeAllPosition()
                this.normEffect?.removeAllRotation()

                this.adjustEffect?.removeAllHue()
                this.adjustEffect?.removeAllShadows()
                this.adjustEffect?.removeAllContrast()
                this.adjustEffect?.removeAllVignette()
                this.adjustEffect?.removeAllHighlight()
                this.adjustEffect?.removeAllLuminance()
                this.adjustEffect?.removeAllSharpness()
                this.adjustEffect?.removeAllTemperature()
                this.adjustEffect?.removeAllSaturation()

                this.audioVolumEffect?.removeAllVolume()
                this.blendMaskerEffect?.removeAllBlendMaskerKeyFrames()
            }
            7 -> {
                this.subtitleClip?.removeAllAlpha()
                this.subtitleClip?.removeAllScale()
                this.subtitleClip?.removeAllPosition()
                this.subtitleClip?.removeAllRotation()
            }
            6, 13 -> {
                this.stickerClip?.removeAllAlpha()
                this.stickerClip?.removeAllScale()
                this.stickerClip?.removeAllPosition()
                this.stickerClip?.removeAllRotation()
            }
            11, 12 -> {
                this.normEffect?.removeAllAlpha()
                this.normEffect?.removeAllScale()
                this.normEffect?.removeAllPosition()
                this.normEffect?.removeAllRotation()
            }
            else -> {

            }
        }
    }

    //获取当前播放时间对应的曲线速度
    fun getCurvePointSpeed(point: Int): Float = this.speedManager?.getPointSpeed(point) ?: 1.0f

    //获取当前播放时间对应的曲线原时间
    fun getCurveRawTime(curveTime: Float): Float {
        // Seconds go in as milliseconds and come back as seconds. Without a speed manager the time
        // is returned unchanged, so 2.5 stays 2.5.
        val raw = this.speedManager?.getRawPtsMs((curveTime * 1000F).toLong())
                ?: (curveTime * 1000F).toLong()
        return raw / 1000F
    }

    //获取原时间对应的曲线时间
    fun getCurveAfterTime(rawTime: Float): Float {
        // The inverse of getCurveRawTime, with the same unchanged fallback when there is no speed
        // manager.
        val raw = this.speedManager?.getRealPtsMs((rawTime * 1000f).toLong())
                ?: (rawTime * 1000F).toLong()
        return raw / 1000F
    }

    fun getAutoWarpTextSize(): SizeF {
        // Returns a zero size when no plain subtitle object is attached.
        val vecSize = this.subtitleClip?.getTextCurrentCacheNormSize() ?: return SizeF(0f, 0f)
        return SizeF(vecSize.x, vecSize.y)
    }

    /**
     * Creates a child mosaic clip and configures its AI effect with the mesh file and the time
     * range converted by toUs. An empty material path gives a default mosaic. Otherwise the
     * folder's config is parsed and an engine mosaic is built from it. Either way the child is
     * appended to aiMosaicArray and returned; without videoClip it has no effect objects.
     */
    fun addAiMosaicItemWithMeshFile(meshFile: String,
                                    andMaterialFile: String,
                                    startTimeAtClip: Float,
                                    endTimeAtClip: Float): YZPlayerClip {
        val yzClip = YZPlayerClip()
        // mediaType is set before clipFilePath, so the path setter treats the child as a mosaic
        // and touches no media clip.
        yzClip.mediaType = YZPlayerClipMediaType.Mosica
        yzClip.isRelateAi = true
        yzClip.creatFromClip = true
        yzClip.meshFilePath = meshFile
        yzClip.clipFilePath = andMaterialFile
        yzClip.aiMosaicMinToClip = startTimeAtClip
        yzClip.aiMosaicMaxToClip = endTimeAtClip
        // The AI effect is added to this clip's video effect manager, not to the child's, so it
        // renders on this clip's video.
        yzClip.amAmAdvanceMosAicEffect = this.videoClip?.videoPreNormEffectMgr?.addAdvanceMosaicEffect(5)
        yzClip.amAmAdvanceMosAicEffect?.setMeshConfig(meshFile,
                startTimeAtClip.toUs(),
                endTimeAtClip.toUs(),
                false)

        val materialFile = andMaterialFile
        if (materialFile.isEmpty()) {
            yzClip.mosaicClip = yzClip.amAmAdvanceMosAicEffect?.createDefaultMosAic()
            aiMosaicArray.add(yzClip)
        } else {
            yzClip.initFXJsonWithFolderPath(materialFile)
            val mosaicSticker = yzClip.amAmAdvanceMosAicEffect?.createEngineMosAic(2)
            mosaicSticker?.setEng23VideoFxFile(yzClip.checkBestVideofxFilePath(materialFile))
            yzClip.fxLocalData?.let {
                mosaicSticker?.setJsonAspect(AmVec2(it.width, it.height))
                mosaicSticker?.setJsonScale(it.scale)
                // The config duration is in milliseconds; dividing by 1000 gives seconds before
                // toUs.
                mosaicSticker?.setJsonDuration((it.duration / 1000f).toUs())
                mosaicSticker?.setJsonPlayMode(1)
            }
            yzClip.fxClip = mosaicSticker
            aiMosaicArray.add(yzClip)
        }
        return yzClip
    }

    fun getAiMosaicPosition(currentTime: Float): RectF {
        // Returns an empty RectF when no AI effect exists.
        return this.amAmAdvanceMosAicEffect?.getMosaicArea(currentTime.toUs()) ?: RectF()
    }

    fun getClipRawTime(pts: Float): Float {
        // Maps a time on the speed-changed clip back to the source; without videoClip the input is
        // returned unchanged.
        return videoClip?.getRawPtsFromRealPts(pts.toUs())?.toSec() ?: pts
    }

    /**
     * Volume entries go through the volume setter; the others set the user parameter at the
     * model's index on fxClip.
     */
    fun fxAdjustParamWithParamModel(adjustModel: YZFxAdjustModel) {
        if (adjustModel.isVolume) {
            this.volume = adjustModel.adjustValue
        } else {
            this.fxClip?.setUserParams(adjustModel.index, adjustModel.adjustValue)
        }
    }

    fun fxAdjustRestParam() {
        this.fxClip?.resetParams()
    }

    /**
     * When the path contains a '.videofx' file whose folder exists, that folder is used instead.
     * Without a readable config.json the path as given is stored. Otherwise config text holding
     * both slot_num and slot_list selects Engine3, and an EngineType flag selects Engine2; both
     * point clipFilePath at the folder's 1.videofx. Anything else selects Engine1 with the folder
     * itself.
     */
    fun configJsonModelWithDir(dirPath: String) {
        val decodeDirPath = transPathFix(dirPath) ?: dirPath
        checkBestVideofxFilePath(decodeDirPath)
        val content = try {
            val file = File(decodeDirPath + File.separator + "config.json")
            file.readText()
        } catch (e: Exception) {
            null
        }

        if (content == null) {
            this.clipFilePath = dirPath
            return
        }

        themeModel = parseYZMediaModel(content)
        if (content.contains("slot_num") && content.contains("slot_list")) {
            this.themeEngineType = YZEngineType.Engine3
            this.clipFilePath = decodeDirPath + "/1.videofx"
        } else {
            if (themeModel != null && themeModel?.EngineType == true) {
                this.themeEngineType = YZEngineType.Engine2
                this.clipFilePath = decodeDirPath + "/1.videofx"
            } else {
                this.themeEngineType = YZEngineType.Engine1
                this.clipFilePath = decodeDirPath
            }
        }
    }

    /**
     * Stores the folder as clipFilePath first, then reads its JSON according to mediaType; other
     * media types stop after setting the path.
     */
    fun initFXJsonWithFolderPath(path: String) {
        this.clipFilePath = path
        checkBestVideofxFilePath(path)
        when (this.mediaType) {
            YZPlayerClipMediaType.FxSubtitle, YZPlayerClipMediaType.CustomFXWaterMark -> {
                val content = try {
                    val file = File(path + File.separator + "config.json")
                    file.readText()
                } catch (e: Exception) {
                    null
                }
                // Engine1 is the default. A 1.videofx file in the folder switches to Engine3, and
                // the subtitle data is then built from config.json's frame values, with the width
                // fixed at 1 and gravity 5.
                themeEngineType = YZEngineType.Engine1
                val videoFxPath = File(path + "/1.videofx")
                if (videoFxPath.exists()) {
                    themeEngineType = YZEngineType.Engine3
                    val mediaModel = if (content != null) parseYZMediaModel(content) else null
                    subtitleData = YZFxEffectSubtitleParserData().apply {
                        this.scale = mediaModel?.frameScale ?: 0f
                        this.width = 1f
                        this.height = mediaModel?.frameAspect ?: 0f
                        this.gravity = 5
                        this.duration = mediaModel?.duration?.toInt() ?: 0
                    }
                } else {
                    subtitleData = content?.let { parseSubtitleParserData(it) }
                }
            }
            YZPlayerClipMediaType.Fx, YZPlayerClipMediaType.Mosica -> {
                var content: String? = null
                // sound.json takes precedence over config.json, and whether it existed decides how
                // the text is read.
                var file = File(path + "/sound.json")
                val oldConfigValue = file.exists()
                if (!oldConfigValue) {
                    file = File(path + "/config.json")
                }

                content = try {
                    file.readText()
                } catch (e: Exception) {
                    null
                }
                if (oldConfigValue && content !== null) {
                    var type: Int = 0
                    try {
                        type = JSONObject(content).optInt("type", 0)
                    } catch (_: Exception) {
                    }
                    // A type of 1 selects the full effect format. Any other type, including a
                    // failed parse, selects the local format. The first sound entry, if any,
                    // becomes fxSoundData.
                    if (type == 1) {
                        this.fxData = parseFxEffectParserData(content)
                        this.fxSoundData = this.fxData?.sounds?.firstOrNull()
                    } else {
                        this.fxLocalData = parseFxLocalParserData(content)
                        this.fxSoundData = this.fxLocalData?.sounds?.firstOrNull()
                    }
                    val videoFxPath = File(path + "/1.videofx")
                    themeEngineType = if (videoFxPath.exists()) {
                        YZEngineType.Engine2
                    } else {
                        YZEngineType.Engine1
                    }
                } else if (content != null) {
                    themeEngineType = YZEngineType.Engine3
                    themeModel = parseYZMediaModel(content)
                    val musicData = themeModel?.music
                    fxSoundData = YZFxEffectDataSound().apply {
                        start_time = musicData?.trimStartTime ?: 0
                        end_time = musicData?.trimEndTime ?: 0
                        this.file = musicData?.path ?: ""
                        volume = 1
                        mode = musicData?.musicType ?: 0
                    }
                    fxData = YZFxEffectParserData().apply {
                        duration = themeModel!!.duration.toInt()
                    }
                }
            }
            else -> {}
        }
    }

    /**
     * Removes '.videofx' together with the one character before it, so "fx/a/1.videofx" becomes
     * "fx/a/". The result is returned only when it names an existing directory; otherwise null is
     * returned, as it is when the path has no '.videofx'.
     */
    private fun transPathFix(dirPath: String): String? {
        val transIndex = dirPath.indexOf(".videofx")
        if (transIndex < 0) return null
        val reduceRangeInt = transIndex - 1
        val indexInt = if (reduceRangeInt < 0) 0 else reduceRangeInt
        val decodePath = dirPath.removeRange(indexInt, transIndex + ".videofx".length).toString()
        val folderPathFile = File(decodePath)
        return if (folderPathFile.isDirectory) {
            decodePath
        } else {
            null
        }
    }

    /**
     * Never returns null. Missing keys take defaults, and the optional music integers stay null
     * when absent. If parsing throws, the model is returned with whatever fields were filled
     * before the failure.
     */
    internal fun parseYZMediaModel(jsonstring: String): YZMediaMdoel {
        val uMediaMdoel = YZMediaMdoel()
        try {
            val uObject = JSONObject(jsonstring)
            val engineType = uObject.optBoolean("EngineType", false)
            uMediaMdoel.EngineType = engineType
            val eeVersion = uObject.optString("eeVersion", "")
            uMediaMdoel.eeVersion = eeVersion
            val duration = uObject.optDouble("duration", 0.0).toFloat()
            uMediaMdoel.duration = duration
            val frameScale = uObject.optDouble("frameScale", 0.0).toFloat()
            uMediaMdoel.frameScale = frameScale
            val frameAspect = uObject.optDouble("frameAspect", 0.0).toFloat()
            uMediaMdoel.frameAspect = frameAspect
            val userSlotNum = uObject.optInt("userSlotNum", 0)
            uMediaMdoel.userSlotNum = userSlotNum
            val startTime = uObject.optDouble("start_time", 0.0).toFloat()
            uMediaMdoel.start_time = startTime
            val endTime = uObject.optDouble("end_time", 0.0).toFloat()
            uMediaMdoel.end_time = endTime
            val translationType = uObject.optInt("translationType", 0)
            uMediaMdoel.translationType = translationType
            val totalDuration = uObject.optInt("totalDuration", 0)
            uMediaMdoel.totalDuration = totalDuration
            if (uObject.has("music")) {
                val uMusicObj = uObject.getJSONObject("music")
                val musicModel = YZParserDataMusic()
                val path = uMusicObj.optString("path", "")
                musicModel.path = path
                // Using has() before getInt() keeps an absent key distinct from 0; a present but
                // non-numeric value throws and ends parsing.
                val trimStartTime = if (uMusicObj.has("trimStartTime")) Integer.valueOf(uMusicObj.getInt("trimStartTime")) else null
                musicModel.trimStartTime = trimStartTime
                val trimEndTime = if (uMusicObj.has("trimEndTime")) Integer.valueOf(uMusicObj.getInt("trimEndTime")) else null
                musicModel.trimEndTime = trimEndTime
                val musicType = if (uMusicObj.has("musicType")) Integer.valueOf(uMusicObj.getInt("musicType")) else null
                musicModel.musicType = musicType
                val zh = uMusicObj.optString("zh", "")
                musicModel.zh = zh
                val en = uMusicObj.optString("en", "")
                musicModel.en = en
                val isClipPlay = if (uMusicObj.has("isClipPlay")) Integer.valueOf(uMusicObj.getInt("isClipPlay")) else null
                musicModel.isClipPlay = isClipPlay
                uMediaMdoel.music = musicModel
            }
            // The entries are read in order, and effectList is only assigned after the loop, so a
            // failure in any entry drops the whole list.
            if (uObject.has("effectList")) {
                val uEffectArray = uObject.getJSONArray("effectList")
                val effectModelList = ArrayList<YZParserDataEffect>()
                val len = uEffectArray.length()
                for (i in 0 until len) {
                    val uEffector = uEffectArray.getJSONObject(i)
                    val effectMode = YZParserDataEffect()
                    val type = uEffector.optInt("type", 0)
                    effectMode.type = type
                    val duration1 = uEffector.optInt("duration", 0)
                    effectMode.duration = duration1
                    val startTime1 = uEffector.optInt("start_time", 0)
                    effectMode.start_time = startTime1
                    val endTime1 = uEffector.optInt("end_time", 0)
                    effectMode.end_time = endTime1
                    val path1 = uEffector.optString("path", "")
                    effectMode.path = path1
                    val isAppendClip = if (uEffector.has("is_append_clip")) Integer.valueOf(uEffector.getInt("is_append_clip")) else null
                    effectMode.is_append_clip = isAppendClip
                    val isglobal = uEffector.optBoolean("isglobal", false)
                    effectMode.isglobal = isglobal
                    effectModelList.add(effectMode)
                }
                uMediaMdoel.effectList = effectModelList
            }
        } catch (e: Exception) {
            return uMediaMdoel
        }

        return uMediaMdoel
    }

    /**
     * A malformed string gives an object with defaults; sounds is only replaced when the key
     * exists.
     */
    private fun parseFxEffectParserData(jsonstring: String): YZFxEffectParserData {
        val fxefdata = YZFxEffectParserData()
        try {
            val jsonObject = JSONObject(jsonstring)
            val duration = jsonObject.optInt("duration", 0)
            fxefdata.duration = duration
            if (jsonObject.has("sounds")) {
                val jsonArray = jsonObject.getJSONArray("sounds")
                fxefdata.sounds = (0 until jsonArray.length()).map { i -> parseSoundData(jsonArray.getJSONObject(i)) }
            }
        } catch (e: Exception) {
        }

        return fxefdata
    }

    /**
     * Same pattern as parseFxEffectParserData, plus the layout fields; missing numbers become 0.
     */
    private fun parseFxLocalParserData(jsonstring: String): YZFxEffecLocalParserData {
        val fxefdata = YZFxEffecLocalParserData()
        try {
            val jsonObject = JSONObject(jsonstring)
            val duration = jsonObject.optInt("duration", 0)
            fxefdata.duration = duration
            val type = jsonObject.optInt("type", 0)
            fxefdata.type = type
            val scale = jsonObject.optDouble("scale", 0.0).toFloat()
            fxefdata.scale = scale
            val width = jsonObject.optDouble("width", 0.0).toFloat()
            fxefdata.width = width
            val height = jsonObject.optDouble("height", 0.0).toFloat()
            fxefdata.height = height
            val editorTime = jsonObject.optDouble("editorTime", 0.0).toFloat()
            fxefdata.editorTime = editorTime
            val gravity = jsonObject.optInt("gravity", 0)
            fxefdata.gravity = gravity
            if (jsonObject.has("sounds")) {
                val jsonArray = jsonObject.getJSONArray("sounds")
                fxefdata.sounds = (0 until jsonArray.length()).map { i -> parseSoundData(jsonArray.getJSONObject(i)) }
            }
        } catch (e: Exception) {
        }

        return fxefdata
    }

    /**
     * The optional integer keys stay null when absent; all other keys default to 0 or an empty
     * string.
     */
    private fun parseSubtitleParserData(jsonstring: String): YZFxEffectSubtitleParserData {
        val fxefdata = YZFxEffectSubtitleParserData()
        try {
            val jsonObject = JSONObject(jsonstring)
            val duration = jsonObject.optInt("duration", 0)
            fxefdata.duration = duration
            val scale = jsonObject.optDouble("scale", 0.0).toFloat()
            fxefdata.scale = scale
            val width = jsonObject.optDouble("width", 0.0).toFloat()
            fxefdata.width = width
            val height = jsonObject.optDouble("height", 0.0).toFloat()
            fxefdata.height = height
            val textWidth = jsonObject.optDouble("textWidth", 0.0).toFloat()
            fxefdata.textWidth = textWidth
            val textHeight = jsonObject.optDouble("textHeight", 0.0).toFloat()
            fxefdata.textHeight = textHeight
            val editorTime = jsonObject.optDouble("editorTime", 0.0).toFloat()
            fxefdata.editorTime = editorTime
            val gravity = jsonObject.optInt("gravity", 0)
            fxefdata.gravity = gravity
            val isGravity = if (jsonObject.has("isGravity")) Integer.valueOf(jsonObject.getInt("isGravity")) else null
            fxefdata.isGravity = isGravity
            val textAlign = if (jsonObject.has("textAlign")) Integer.valueOf(jsonObject.getInt("textAlign")) else null
            fxefdata.textAlign = textAlign
            val isVertical = if (jsonObject.has("isVertical")) Integer.valueOf(jsonObject.getInt("isVertical")) else null
            fxefdata.isVertical = isVertical
            val font_id = jsonObject.optString("font_id", "")
            fxefdata.font_id = font_id
        } catch (e: Exception) {
        }

        return fxefdata
    }

    /**
     * Has no try of its own; callers run it inside theirs, so a bad entry ends their remaining
     * parsing.
     */
    private fun parseSoundData(jsonObject: JSONObject): YZFxEffectDataSound {
        val xEffectDataSound = YZFxEffectDataSound()
        val soundfile = jsonObject.optString("file", "")
        xEffectDataSound.file = soundfile
        val startTime = jsonObject.optInt("start_time", 0)
        xEffectDataSound.start_time = startTime
        val endTime = jsonObject.optInt("end_time", 0)
        xEffectDataSound.end_time = endTime
        val start = jsonObject.optInt("start", 0)
        xEffectDataSound.start = start
        val volume = jsonObject.optInt("volume", 0)
        xEffectDataSound.volume = volume
        val mode = jsonObject.optInt("mode", 0)
        xEffectDataSound.mode = mode
        return xEffectDataSound
    }

    /**
     * True for the two overlay types, Sticker and three subtitle types; Drawing, the watermarks
     * and all other types give false.
     */
    fun checkIsStickerOverlay(): Boolean {
        when (mediaType) {
            YZPlayerClipMediaType.VideoOverlay, YZPlayerClipMediaType.ImageOverlay -> return true
            YZPlayerClipMediaType.Subtitle, YZPlayerClipMediaType.Sticker, YZPlayerClipMediaType.FxSubtitle, YZPlayerClipMediaType.DynSubtitle -> return true
            else -> return false
        }
    }

    /**
     * Example: "fx/a" gives "fx/a/1.videofx" when that file exists, and "fx/a" otherwise.
     */
    fun checkBestVideofxFilePath(dirPath: String): String {
        val videoPath = "$dirPath/1.videofx"
        val videofxFile = File(videoPath)
        if (videofxFile.exists()) {
            return videoPath
        }
        return dirPath
    }

    /**
     * Only Video and VideoOverlay can return true, and only for a rotation of 90 or -90; any other
     * value gives false.
     */
    fun currentMediaClipNeedReplaceWH(): Boolean {
        if (mediaType == YZPlayerClipMediaType.Video || mediaType == YZPlayerClipMediaType.VideoOverlay) {
            if (clipInfoRotation == 90f || clipInfoRotation == -90f) {
                return true
            }
        }
        return false
    }

    /**
     * Stores the matting file and range, configures the effect with the range converted by toUs,
     * and always turns matting on. Callers that want to keep a disabled state must restore
     * switchMatting afterwards, as syncData does.
     */
    fun mattingVideoWithPath(
        mattingPath: String,
        videoBeginTime: Float,
        videoEndTime: Float
    ) {
        this.mattingPath = mattingPath
        this.mattingStartTime = videoBeginTime
        this.mattingEndTime = videoEndTime
        mattingEffect?.setMattingConfig(mattingPath, videoBeginTime.toUs(), videoEndTime.toUs())
        switchMatting = true
        normEffect?.setAlwaysDrawBG(true)
    }

    // re-apply the stored values through their setters
    fun syncData() {
        // clipFilePath goes first because its setter loads the media info and sets the engine path
        // that later setters work on.
        clipFilePath = clipFilePath
        clipPositionToZero = clipPositionToZero
        clipRotate = clipRotate
        clipFlipType = clipFlipType
        overlayMaskType = overlayMaskType
        overlayMaskScale = overlayMaskScale
        overlayMaskCenter = overlayMaskCenter
        overlayMaskGradient = overlayMaskGradient
        overlayMaskRectSize = overlayMaskRectSize
        overlayMaskRotation = overlayMaskRotation
        overlayMaskShowType = overlayMaskShowType
        overlayBlendType = overlayBlendType
        clipAlpha = clipAlpha
        contrast = contrast
        luminance = luminance
        saturation = saturation
        sharpness = sharpness
        hue = hue
        temperature = temperature
        highlight = highlight
        shadows = shadows
        vignette = vignette
        // volume, isSeperationToMusic and audioSwtich run in this order, so the switch sets the
        // final level.
        volume = volume
        isSeperationToMusic = isSeperationToMusic
        audioSwtich = audioSwtich
        recordKeepAudioSwitchOff = recordKeepAudioSwitchOff
        isAudioSeperation = isAudioSeperation
        variantSpeed = variantSpeed
        musicName = musicName
        clipBKType = clipBKType
        isReverseVideoType = isReverseVideoType
        isFreezeFrame = isFreezeFrame
        mbCreateByTheme = mbCreateByTheme
        inClipRect = inClipRect
        inClipRotate = inClipRotate

        audioFadein = audioFadein
        audioFadeout = audioFadeout
        audioFadeInOutFlag = audioFadeInOutFlag
        audioLoop = audioLoop
        audioChangeID = audioChangeID
        audioChangeFile = audioChangeFile
        pitch = pitch
        tempo = tempo
        rate = rate
        currentAspectRatio = currentAspectRatio
        assetIdentifier = assetIdentifier
        // Reassigning keyFrameArray clears and rewrites every keyframe on the effects that are now
        // attached.
        keyFrameArray = keyFrameArray
        paramAdjustArray = paramAdjustArray
        originStrFilePath = originStrFilePath
        speed = speed
        aiMusicProgressStatus = aiMusicProgressStatus
        isThemeHeader = isThemeHeader
        tailClipPath = tailClipPath
        mattingPath = mattingPath
        aiMusicType = aiMusicType
        // For a copy the track getters still return stored values, so these self-assignments copy
        // them into the new engine objects. Video and Photo are skipped here, and the trims are
        // re-applied only when needUpdateData is set.
        if (isCopy) {
            if (mediaType != YZPlayerClipMediaType.Video && mediaType != YZPlayerClipMediaType.Photo) {
                clipInTrackIn = clipInTrackIn
                clipInTrackOut = clipInTrackOut
            }
            if (needUpdateData) {
                clipTrimin = clipTrimin
                clipTrimout = clipTrimout
            }
        }
        when (mediaType) {
            YZPlayerClipMediaType.Video, YZPlayerClipMediaType.Photo -> {
                if (filterPath.isNotEmpty()) {
                    // This only resolves the filter path again; the power is sent on the next
                    // line.
                    addClipFilterWithName(filterPath)
                    filterPower = filterPower
                }
                clipScale = clipScale
                hasAtoB = hasAtoB
                if (hasAtoB) {
                    setAtoBAnimation()
                }
                if (mediaType == YZPlayerClipMediaType.Photo) {
                    minDuration = minDuration
                }
                // matting
                if (mattingPath.isNotEmpty()) {
                    // mattingVideoWithPath forces matting on, so the saved switch is restored
                    // right after.
                    val isSwitchMatting = switchMatting
                    mattingVideoWithPath(mattingPath, mattingStartTime, mattingEndTime)
                    switchMatting = isSwitchMatting
                }
            }
            YZPlayerClipMediaType.VideoOverlay, YZPlayerClipMediaType.Sticker, YZPlayerClipMediaType.Drawing, YZPlayerClipMediaType.WaterMark, YZPlayerClipMediaType.CustomWaterMark, YZPlayerClipMediaType.CustomFXWaterMark, YZPlayerClipMediaType.ImageOverlay, YZPlayerClipMediaType.Subtitle, YZPlayerClipMediaType.FxSubtitle, YZPlayerClipMediaType.DynSubtitle, YZPlayerClipMediaType.Mosica, YZPlayerClipMediaType.Fx -> {
                clipInTrackIn = clipInTrackIn
                clipInTrackOut = clipInTrackOut
                clipSizeToZero = clipSizeToZero
                stickerClip?.setVideoCanvasHeightRatio(1.0f)
                normEffect?.setVideoCanvasHeightRatio(1.0f)
                // A middle animation excludes begin and end. Otherwise begin and end are
                // re-applied one after the other, and since each call keeps the other slot, both
                // survive.
                if (stickerAnimationMiddleID != 0) {
                    setStickerAnimationType(
                        YZPlayerClipStickerAnimationType.Middle,
                        stickerAnimationMiddleID,
                        stickerAnimationMiddleDuration
                    )
                } else {
                    setStickerAnimationType(
                        YZPlayerClipStickerAnimationType.Begin,
                        stickerAnimationBeginID,
                        stickerAnimationBeginDuration
                    )
                    setStickerAnimationType(
                        YZPlayerClipStickerAnimationType.End,
                        stickerAnimationEndID,
                        stickerAnimationEndDuration
                    )
                }
                if (mattingPath.isNotEmpty()) {
                    val isSwitchMatting = switchMatting
                    mattingVideoWithPath(mattingPath, mattingStartTime, mattingEndTime)
                    switchMatting = isSwitchMatting
                }
                for (adjustModel in paramAdjustArray) {
                    fxAdjustParamWithParamModel(adjustModel)
                }
                // The text setters act only on the text types; for the other types in this branch
                // they just store their values again.
                textShadow = textShadow
                clipText = clipText
                textFont = textFont
                textFontSize = textFontSize
                textColor = textColor
                textAliginType = textAliginType
                textStrokeColor = textStrokeColor
                textStrokeWidth = textStrokeWidth
                textFontFilePath = textFontFilePath
                motion_loop = motion_loop
                motion_speed = motion_speed
                motion_director = motion_director
            }
            else -> {
            }
        }
        // Only the background matching clipBKType is sent again, because each background setter
        // switches the mode.
        when (clipBKType) {
            YZPlayClipBKType.Image -> {
                bKImageFilePath = bKImageFilePath
                bKImageBlurValue = bKImageBlurValue
            }
            YZPlayClipBKType.Blur -> {
                bKBlurValue = bKBlurValue
                bKClipBlurflag = bKClipBlurflag
            }
            YZPlayClipBKType.Color -> {
                bkColor = bkColor
            }
            else -> {
            }
        }

        // reset copy flag
        isCopy = false
    }

    //倒放
    fun reverseVideoClipWithOutputStr(
        outputStr: String,
        Complate: (Float, YZPlayerClipProgressStatus) -> Unit
    ) {
        // Stores the callback and the output path, and remembers the current path for
        // restoreReverseVideoClip.
        this.reverseProgressBlock = Complate
        this.videoReverseFileStr = outputStr
        this.orignClipFilePath = clipFilePath

        // An existing output file is reused at once. The trim range is mirrored within the source:
        // with a 10 s source trimmed from 2 to 5, the reversed clip is trimmed from 5 to 8. Both
        // new values are computed before any trim is set, because each setter changes what the
        // other formula reads.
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

        // Otherwise any running job is stopped, and a new reverser is prepared but not started;
        // startReverseVideoClip starts it. The input is the path before any '#'.
        reverser?.stopJob()
        val inputMedia = clipFilePath.substringBefore("#")
        val aminput = AmJobDesc.AmJobInput(inputMedia)
        val jobdesc = AmJobDesc()
        jobdesc.output = videoReverseFileStr
        jobdesc.inputs.add(aminput)
        reverser = AmAVReverser(jobdesc, null)
        reverser?.setJobListener(this)
        // 抠像资源倒放
        if (this.mattingPath.isNotEmpty() && File(this.mattingPath).exists()) {
            // The matting file is reversed into a sibling file with _reverse before the extension,
            // so m.mp4 becomes m_reverse.mp4, and that job starts immediately.
            mattingReverser?.stopJob()
            this.originVideoMattingReverseFileStr = this.mattingPath
            val originVideoMattingFile = File(this.mattingPath)
            val originName = originVideoMattingFile.nameWithoutExtension
            val originSuffix = originVideoMattingFile.extension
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
            jobdesc1.output = videoMattingReverseFileStr
            jobdesc1.inputs.add(aminput1)
            val encSetting = AmVideoEncSetting()
            encSetting.gopsec = 3.0f
            encSetting.profile = "baseline"
            encSetting.preset = "ultrafast"
            encSetting.rcmode = 0
            encSetting.crf = 22
            mattingReverser = AmAVReverser(jobdesc1, encSetting)
            mattingReverser?.setJobListener(this)
            mattingReverser?.startJob()
        }
    }

    /**
     * Starts the job prepared by reverseVideoClipWithOutputStr and reports Start with 0; with no
     * prepared job only the report happens.
     */
    fun startReverseVideoClip() {
        reverser?.startJob()
        reverseProgressBlock?.invoke(0f, YZPlayerClipProgressStatus.Start)
    }

    /**
     * Stops and drops both jobs, then reports 0 with status Known.
     */
    fun cancelReverseVideoClip() {
        reverser?.stopJob()
        reverser = null
        mattingReverser?.stopJob()
        mattingReverser = null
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
        // The trim range is mirrored after the when for every status, using the source duration of
        // the newly selected file: with a 10 s source, a trim of 2 to 5 becomes 5 to 8.
        val newClipTrimin = sourceDuration - clipTrimout
        val newClipTrimout = sourceDuration - clipTrimin
        clipTrimin = newClipTrimin
        clipTrimout = newClipTrimout
    }

    fun resetReverseManagerStatus() {
        reverseStatus = YZPlayerClipReverseStatus.None
    }

    /**
     * Each reversal job clears its own field when it ends, so the other branch can tell whether
     * both are finished, and End is reported only by whichever job ends last. When the main job
     * finishes first, 0.99 with Working is reported until the matting job ends.
     */
    override fun onJobEnd(runner: AmJobRunner?) {
        if (runner == reverser) {
            reverser = null
            // Computed before the trims are set, as in reverseVideoClipWithOutputStr.
            val newClipTrimin = sourceDuration - clipTrimout
            val newClipTrimout = sourceDuration - clipTrimin
            clipFilePath = videoReverseFileStr
            reverseStatus = YZPlayerClipReverseStatus.Done
            clipTrimin = newClipTrimin
            clipTrimout = newClipTrimout
            isReverseVideoType = true
            // 检查是否有抠像文件，需要倒放
            if (mattingReverser != null) {
                reverseProgressBlock?.invoke(0.99f, YZPlayerClipProgressStatus.Working)
            } else {
                reverseProgressBlock?.invoke(1f, YZPlayerClipProgressStatus.End)
                reverseProgressStatus = YZPlayerClipProgressStatus.End
            }
        } else if (runner == mattingReverser) {
            // 抠像资源倒放完成，重置抠像video
            mattingReverser = null
            if (reverser == null) {
                reverseProgressBlock?.invoke(1f, YZPlayerClipProgressStatus.End)
                reverseProgressStatus = YZPlayerClipProgressStatus.End
            }
            // The matting effect switches to the reversed matting file over the whole source
            // duration.
            mattingVideoWithPath(videoMattingReverseFileStr, 0f, sourceDuration)
        }
    }

    /**
     * Only the main job reports progress, as position over duration, so 30 of 120 gives 0.25; a
     * zero duration reports 0.
     */
    override fun onJobProgress(runner: AmJobRunner?, position: Long, dur: Long) {
        var p = 0f
        if (runner === reverser) {
            if (dur > 0) {
                p = position.toFloat() / dur
            }
            reverseProgressBlock?.invoke(p, YZPlayerClipProgressStatus.Working)
        }
    }

    /**
     * Every event from the main job is reported as Error with 0, whatever the error flag says;
     * events from the matting job are not reported.
     */
    override fun onJobEvent(runner: AmJobRunner?, error: Boolean, value: String?) {
        if (runner === reverser) {
            reverseProgressBlock?.invoke(0f, YZPlayerClipProgressStatus.Error)
            reverseProgressStatus = YZPlayerClipProgressStatus.Error
        }
    }

    /**
     * super.clone copies every field as it is; the mutable geometry objects are then replaced so
     * that the copy and the original do not share them.
     */
    public override fun clone(): YZPlayerClip {
        val superObject = super.clone() as YZPlayerClip

        // 复制可变属性的深拷贝
        superObject.clipPositionToZero = PointF(this.clipPositionToZero.x, this.clipPositionToZero.y)
        superObject.clipSizeToZero = SizeF(this.clipSizeToZero.width, this.clipSizeToZero.height)
        superObject.inClipRect = RectF(this.inClipRect)
        superObject.clipAPositionToZero = PointF(this.clipAPositionToZero.x, this.clipAPositionToZero.y)
        superObject.clipBPositionToZero = PointF(this.clipBPositionToZero.x, this.clipBPositionToZero.y)
        superObject.overlayMaskCenter = PointF(this.overlayMaskCenter.x, this.overlayMaskCenter.y)
        superObject.overlayMaskRectSize = SizeF(this.overlayMaskRectSize.width, this.overlayMaskRectSize.height)
        
        superObject.textGradientColors = this.textGradientColors.toMutableList()
        superObject.paramAdjustArray = this.paramAdjustArray.toMutableList()
        
        // 运行时对象不复制（设置为null或重新创建）
        superObject.aiMosaicArray = mutableListOf()
        // The engine handles are cleared so the copy does not drive the original's engine objects.
        // New ones are attached later, and syncData applies the stored values to them.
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

        // 深拷贝关键帧及变速数组
        superObject.keyFrameArray = this.keyFrameArray.map { it.clone() }.toMutableList()
        superObject.mediaSpeedArray = this.mediaSpeedArray.map { it.clone() }.toMutableList()
        superObject.mediaCurveSpeedArray = this.mediaCurveSpeedArray.map { it.clone() }.toMutableList()

        // The copy draws a fresh id from the shared counter. isCopy makes its track and trim
        // getters return stored values until syncData runs.
        superObject.clipUUID = uuidCounter.incrementAndGet()
        superObject.isCopy = true
        return superObject
    }

    /**
     * Identity is clipUUID alone, so two clips are equal only when they resolve to the same engine
     * or local id.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is YZPlayerClip) return false
        return this.clipUUID == other.clipUUID
    }

    /**
     * Consistent with equals. The hash changes whenever clipUUID changes, for example when an
     * engine clip is attached.
     */
    override fun hashCode(): Int {
        return clipUUID.hashCode()
    }
}
