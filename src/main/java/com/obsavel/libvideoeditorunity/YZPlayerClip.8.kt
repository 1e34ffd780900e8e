package com.obsavel.libvideoeditorunity

import android.graphics.PointF
import android.util.SizeF

import com.obsavel.libvideoeditorunity.datamodel.YZFxAdjustModel
import com.obsavel.libvideoeditorunity.datamodel.YZFxEffecLocalParserData
import com.obsavel.libvideoeditorunity.datamodel.YZFxEffectDataSound
import com.obsavel.libvideoeditorunity.datamodel.YZFxEffectParserData
import com.obsavel.libvideoeditorunity.datamodel.YZFxEffectSubtitleParserData
import com.obsavel.libvideoeditorunity.datamodel.YZMediaMdoel
import com.obsavel.libvideoeditorunity.datamodel.YZParserDataMusic
import com.obsavel.libvideoeditorunity.datamodel.YZSpeedModel

import hl.productor.aveditor.AimaAudioClip
import hl.productor.aveditor.AimaVariantSpeed
import hl.productor.aveditor.AimaVideoClip
import hl.productor.aveditor.AmVec2
import hl.productor.aveditor.AmVec3
import hl.productor.aveditor.effect.AmEngineFilter
import hl.productor.aveditor.effect.AmSubtitleSticker
import hl.productor.aveditor.effect.AmVideoClipSticker
import hl.productor.aveditor.effect.AmVideoMattingEffect
import hl.productor.aveditor.effect.AmVideoNormEffect
import hl.productor.aveditor.ffmpeg.AmJobRunner
import java.io.Serializable
import java.util.ArrayList

class YZPlayerClip : Serializable, Cloneable, AmJobRunner.AmJobListener {
    companion object {
        /**
         * These are the slot indexes passed to setAnimateInfo.
         */
        private const val ANIMATION_BEGIN = 0
        private const val ANIMATION_MIDDLE = 1
        private const val ANIMATION_END = 2
    }

    private var clipInfoHeight: Float = 0f
    private var clipInfoWidth: Float = 0f
    var creatFromClip: Boolean = false
    var fxData: YZFxEffectParserData? = null
    var fxLocalData: YZFxEffecLocalParserData? = null
    var fxSoundData: YZFxEffectDataSound? = null
    var isEmptyClip: Boolean = false
    var isLiveMode: Boolean = false
    var isMovieFromCameraPreView: Boolean = false
    var isMovieFromItunes: Boolean = false
    var isMovieFromSanbox: Boolean = false
    var isMovieFromShareLibrary: Boolean = false
    var isMovieFromShareThirdparty: Boolean = false
    private var mediaType: YZPlayerClipMediaType = YZPlayerClipMediaType.Video
    /**
     * Engine objects are not serialized. After deserialization they are null and every ?. call on
     * them does nothing.
     */
    @Transient
    private var filter: AmEngineFilter? = null
    var switchMatting: Boolean = false
        set(value) {
            field = value
            mattingEffect?.setEnable(value)
        }
    @Transient
    private var mattingEffect: AmVideoMattingEffect? = null
    var themeModel: YZMediaMdoel? = null
    var themeMusicModel: YZParserDataMusic? = null
    @Transient
    private var normEffect: AmVideoNormEffect? = null
    @Transient
    private var speedManager: AimaVariantSpeed? = null
    var subtitleData: YZFxEffectSubtitleParserData? = null

    /**
     * @return clipA放置位置
     */
    var clipAPositionToZero: PointF
        private set

    /**
     * @return clipA放大倍数
     */
    var clipAScale: Float
        private set

    /**
     * @return clipB放置位置
     */
    var clipBPositionToZero: PointF
        private set

    /**
     * @return clipB放大倍数
     */
    var clipBScale: Float
        private set
    @Transient
    private var stickerClip: AmVideoClipSticker? = null
    @Transient
    private var subtitleClip: AmSubtitleSticker? = null

    /**
     * @return 滤镜路径
     */
    var filterPath: String = ""
        private set

    /**
     * @return 添加滤镜的全路径
     */
    var filterFullPath: String = ""
        private set

    var isProMusic: Boolean = false
    var isProSubtitle: Boolean = false
    var isProSticker: Boolean = false

    @Transient
    var audioClip: AimaAudioClip? = null
    @Transient
    var videoClip: AimaVideoClip? = null
    var stickerAnimationBeginID: Int = 0
        private set
    var stickerAnimationBeginDuration: Float = 0f
        private set
    var stickerAnimationMiddleID: Int = 0
        private set
    var stickerAnimationMiddleDuration: Float = 0f
        private set
    var stickerAnimationEndID: Int = 0
        private set
    var stickerAnimationEndDuration: Float = 0f
        private set
    private var stickerAnimationType: YZPlayerClipStickerAnimationType

    var mattingEndTime: Float = 0f
    var mattingStartTime: Float = 0f
    var mattingPath: String

    // Each change point is written twice so the speed jumps from the previous value to the new one
    var mediaSpeedArray: List<YZSpeedModel> = ArrayList()
        set(value) {
            field = value
            // Every assignment replaces speedManager, even with an empty list. Whichever of the
            // two speed lists is assigned last decides the clips' variant speed.
            val speed = AimaVariantSpeed()
            speedManager = speed
            if (value.isNotEmpty()) {
                val points = ArrayList<Long>()
                val speeds = ArrayList<Float>()
                // With entries (0 s, 1.0) and (2 s, 2.0) this builds points [0, 2000, 2000] and
                // speeds [1.0, 1.0, 2.0]. Times are converted from seconds to whole milliseconds,
                // with the fraction dropped.
                for (i in value.indices) {
                    if (i > 0) {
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
                // An empty list clears variant speed on both clips, so playback returns to the
                // plain rate.
                videoClip?.setVaraintSpeed(null)
                audioClip?.setVaraintSpeed(null)
            }
        }

    var mediaCurveSpeedArray: List<YZSpeedModel> = ArrayList()
        set(value) {
            field = value
            val speed = AimaVariantSpeed()
            speedManager = speed
            if (value.isNotEmpty()) {
                val percents = value.map { it.percentTime }.toFloatArray()
                val speeds = value.map { it.speedValue }.toFloatArray()
                // percentTime values are spread over the trim range in milliseconds. That range is
                // read only at assignment, so a later trim change is not reflected until the list
                // is assigned again.
                speed.setRatioPointsV2(percents, speeds, percents.size,
                        (getClipTrimin() * 1000.0f).toLong(), (getClipTrimout() * 1000.0f).toLong())
                val pointStr = speed.pointStr
                videoClip?.setVaraintSpeed(pointStr)
                audioClip?.setVaraintSpeed(pointStr)
            } else {
                videoClip?.setVaraintSpeed(null)
                audioClip?.setVaraintSpeed(null)
            }
        }

    var curveSpeedMode: YZCurveSpeedTypeMode
    var paramAdjustArray: List<YZFxAdjustModel>
    var webpPath: String
    var leadClipPath: String
    var tailClipPath: String
    var themeEngineType: YZEngineType
    var filterEngineType: YZEngineType

    val mediaClipSize: SizeF
        get() = SizeF(clipInfoWidth, clipInfoHeight)

    // Moves and scales the clip from position/scale A at the start to B at the end
    fun setAtoBAnimation() {
        // Old keyframes are cleared first so they don't mix with the new start and end pair.
        normEffect?.removeAllScale()
        normEffect?.removeAllPosition()
        // Maps a center-relative offset to GL space, with y flipped. For example, x = 0.25 gives
        // 0.5 and y = 0.25 gives -0.5, while an offset of 0 stays at the center.
        val positionA = AmVec3((clipAPositionToZero.x + 0.5f) * 2.0f - 1.0f,
                1.0f - (clipAPositionToZero.y + 0.5f) * 2.0f, 0.0f)
        val positionB = AmVec3((clipBPositionToZero.x + 0.5f) * 2.0f - 1.0f,
                1.0f - (clipBPositionToZero.y + 0.5f) * 2.0f, 0.0f)
        // Keyframes sit at time 0 and at the clip duration, so the move and scale run across the
        // whole clip.
        normEffect?.setGLPositionAtTime(positionA, 0L)
        normEffect?.setScaleAtTime(AmVec2(clipAScale, clipAScale), 0L)
        normEffect?.setGLPositionAtTime(positionB, getDuration().toUs())
        normEffect?.setScaleAtTime(AmVec2(clipBScale, clipBScale), getDuration().toUs())
    }

    fun setStickerAnimationType(type: YZPlayerClipStickerAnimationType, animationID: Int, duration: Float) {
        stickerAnimationType = type
        // The rate stays 1 unless a Middle animation sets it.
        var rate = 1f
        when (type) {
            // Begin leaves the End slot untouched, and End leaves the Begin slot untouched. Middle
            // and None clear the other slots.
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
                // With a 6 s clip and a 2 s middle animation the rate is 3. A zero duration keeps
                // the rate at 1 instead of dividing by zero.
                if (duration != 0f) {
                    rate = getDuration() / duration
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
        // All three slots are sent on every call, so a cleared slot also resets in the engine.
        // Other media types only store the values.
        when (mediaType) {
            YZPlayerClipMediaType.Sticker, YZPlayerClipMediaType.Drawing -> {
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
        // This only records the paths and does not attach an engine filter.
        this.filterPath = filterPath
        filterFullPath = checkBestVideofxFilePath(filterPath)
    }

    fun removeFilter() {
        if (filter != null)
            filter!!.removeFromParent()
        filter = null
        filterPath = ""
        filterFullPath = ""
    }

    /**
     * Unlike removeFilter, this keeps the filter reference and both paths.
     */
    fun removeThemeFilter() {
        if (filter != null)
            filter!!.removeFromParent()
    }
}
