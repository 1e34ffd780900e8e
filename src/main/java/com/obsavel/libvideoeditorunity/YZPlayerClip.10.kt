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
import com.obsavel.libvideoeditorunity.datamodel.YZParserDataEffect
import com.obsavel.libvideoeditorunity.datamodel.YZParserDataMusic
import hl.productor.aveditor.effect.AmVideoClipSticker
import hl.productor.aveditor.effect.AmVideoMattingEffect
import hl.productor.aveditor.effect.AmVideoNormEffect
import hl.productor.aveditor.ffmpeg.AmJobRunner

import java.io.File
import java.io.Serializable

import org.json.JSONObject

class YZPlayerClip : Serializable, Cloneable, AmJobRunner.AmJobListener {
    private var mediaType: YZPlayerClipMediaType = YZPlayerClipMediaType.Video
    private var clipFilePath: String = ""
    private var speed = 1.0f
    private var variantSpeed: String = ""
    private var volume = 1.0f
    private var isSeperationToMusic: Boolean = false
    private var audioSwtich = true
    private var recordKeepAudioSwitchOff: Boolean = false
    private var isAudioSeperation: Boolean = false
    private var musicName: String = ""
    /**
     * Ai识别music进度状态
     */
    private var aiMusicProgressStatus: YZAiMusicProgressStatus = YZAiMusicProgressStatus.None
    /**
     * 背景类型
     */
    private var clipBKType: YZPlayClipBKType = YZPlayClipBKType.None
    /**
     * 背景图片路径
     */
    private var bKImageFilePath: String = ""
    /**
     * Used only when clipBKType is Image.
     */
    private var bKImageBlurValue: Int = 0
    /**
     * 背景模糊度
     */
    private var bKBlurValue: Int = 0
    /**
     * 背景模糊标记
     */
    private var bKClipBlurflag: Boolean = false
    /**
     * 背景颜色
     */
    private var bkColor: Int = 0
    private var assetIdentifier: String = ""
    private var filterPower = 1.0f
    private var filterPath: String = ""
    /**
     * Defaults to 0, not 1. It is re-applied for Video/Photo in syncData as stored.
     */
    private var clipScale: Float = 0.toFloat()
    private var clipPositionToZero: PointF? = null
    private var clipSizeToZero: SizeF? = null
    private var clipRotate: Float = 0.toFloat()
    private var clipInfoRotation: Float = 0.toFloat()
    private var clipAlpha: Float = 0.toFloat()
    private var clipFlipType: YZPlayerClipFlipType? = null
    private var inClipRect: RectF? = null
    private var inClipRotate: Float = 0.toFloat()
    private var contrast: Float = 0.toFloat()
    private var luminance: Float = 0.toFloat()
    private var saturation: Float = 0.toFloat()
    private var sharpness: Float = 0.toFloat()
    private var hue: Float = 0.toFloat()
    private var temperature: Float = 0.toFloat()
    private var highlight: Float = 0.toFloat()
    private var shadows: Float = 0.toFloat()
    private var vignette: Float = 0.toFloat()
    private var currentAspectRatio: YZTOCropViewControllerAspectRatioPreset? = null
    private var isThemeHeader: Boolean = false
    private var keyFrameArray: List<YZKeyFrameModel>? = null

    private var audioFadein: Boolean = false
    /**
     * 音频渐出
     */
    private var audioFadeout: Boolean = false
    private var audioFadeInOutFlag: Boolean = false
    private var aiMusicType: YZAiMusicType? = null
    private var audioChangeID: Int = 0
    private var audioChangeFile: String? = null
    /**
     * 是否循环音轨
     */
    private var audioLoop: Boolean = false
    private var pitch: Float = 0.toFloat()
    private var tempo: Int = 0
    private var rate: Int = 0
    private var originStrFilePath: String? = null
    // sticker param
    private var stickerAnimationBeginID: Int = 0
    private var stickerAnimationBeginDuration: Float = 0.toFloat()
    private var stickerAnimationEndID: Int = 0
    private var stickerAnimationEndDuration: Float = 0.toFloat()
    private var stickerAnimationMiddleID: Int = 0
    private var stickerAnimationMiddleDuration: Float = 0.toFloat()
    private var clipText: String? = null
    private var textFont: String? = null
    private var textColor: Int = 0
    private var textStrokeColor: Int = 0
    private var textFontSize: Float = 0.toFloat()
    private var textStrokeWidth: Float = 0.toFloat()
    private var textShadow: Boolean = false
    private var textAliginType: YZPlayerClipSubTitleTextAliginType? = null
    private var textFontFilePath: String? = null
    private var motion_director: Int = 0
    private var motion_speed: Float = 0.toFloat()
    private var motion_loop: Boolean = false
    // --start sticker mask pro
    private var overlayMaskType: YZPlayerClipStickerMaskType? = null
    private var overlayMaskScale: Float = 0.toFloat()
    private var overlayMaskCenter: PointF? = null
    private var overlayMaskGradient: Float = 0.toFloat()
    private var overlayMaskRotation: Float = 0.toFloat()
    private var overlayMaskRectSize: SizeF? = null
    /**
     * 遮罩显示类型
     */
    private var overlayMaskShowType: Int = 0
    private var overlayBlendType: YZPlayerClipStickerBlendType? = null
    // --end sticker mask pro
    @Transient
    private var normEffect: AmVideoNormEffect? = null
    @Transient
    private var stickerClip: AmVideoClipSticker? = null
    /**
     * Set for copied clips and cleared at the end of syncData.
     */
    private var isCopy: Boolean = false
    private var needUpdateData: Boolean = false
    private var isReverseVideoType: Boolean = false
    private var isFreezeFrame: Boolean = false
    // ai matting feature
    private var switchMatting: Boolean = false
    /**
     * An empty value means no matting to restore in syncData.
     */
    private var mattingPath = ""
    private var mattingStartTime: Float = 0.toFloat()
    private var mattingEndTime: Float = 0.toFloat()
    @Transient
    private var mattingEffect: AmVideoMattingEffect? = null
    private var mbCreateByTheme: Boolean = false
    /**
     * Replayed through fxAdjustParamWithParamModel for overlay-type clips during syncData.
     */
    private var paramAdjustArray: MutableList<YZFxAdjustModel> = ArrayList()
    /**
     * When true, syncData re-runs setAtoBAnimation for Video/Photo clips.
     */
    private var hasAtoB: Boolean = false
    private var tailClipPath: String? = null

    private fun parseYZMediaModel(jsonstring: String): YZMediaMdoel {
        val uMediaMdoel = YZMediaMdoel()
        try {
            val uObject = JSONObject(jsonstring)
            // Every key falls back to a default, so an empty object "{}" yields an all-default
            // model.
            val engineType = uObject.optBoolean("EngineType", false)
            uMediaMdoel.setEngineType(engineType)
            val eeVersion = uObject.optString("eeVersion", "")
            uMediaMdoel.setEeVersion(eeVersion)
            val duration = uObject.optDouble("duration", 0.0).toFloat()
            uMediaMdoel.setDuration(duration)
            val frameScale = uObject.optDouble("frameScale", 0.0).toFloat()
            uMediaMdoel.setFrameScale(frameScale)
            val frameAspect = uObject.optDouble("frameAspect", 0.0).toFloat()
            uMediaMdoel.setFrameAspect(frameAspect)
            val userSlotNum = uObject.optInt("userSlotNum", 0)
            uMediaMdoel.setUserSlotNum(userSlotNum)
            val startTime = uObject.optDouble("start_time", 0.0).toFloat()
            uMediaMdoel.setStart_time(startTime)
            val endTime = uObject.optDouble("end_time", 0.0).toFloat()
            uMediaMdoel.setEnd_time(endTime)
            val translationType = uObject.optInt("translationType", 0)
            uMediaMdoel.setTranslationType(translationType)
            val totalDuration = uObject.optInt("totalDuration", 0)
            uMediaMdoel.setTotalDuration(totalDuration)
            if (uObject.has("music")) {
                val uMusicObj = uObject.getJSONObject("music")
                val musicModel = YZParserDataMusic()
                val path = uMusicObj.optString("path", "")
                musicModel.setPath(path)
                // has() plus a boxed Integer keeps an absent key as null, distinct from an
                // explicit 0. A present but non-numeric value throws and ends parsing.
                val trimStartTime = if (uMusicObj.has("trimStartTime")) Integer.valueOf(uMusicObj.getInt("trimStartTime")) else null
                musicModel.setTrimStartTime(trimStartTime)
                val trimEndTime = if (uMusicObj.has("trimEndTime")) Integer.valueOf(uMusicObj.getInt("trimEndTime")) else null
                musicModel.setTrimEndTime(trimEndTime)
                val musicType = if (uMusicObj.has("musicType")) Integer.valueOf(uMusicObj.getInt("musicType")) else null
                musicModel.setMusicType(musicType)
                val zh = uMusicObj.optString("zh", "")
                musicModel.setZh(zh)
                val en = uMusicObj.optString("en", "")
                musicModel.setEn(en)
                val isClipPlay = if (uMusicObj.has("isClipPlay")) Integer.valueOf(uMusicObj.getInt("isClipPlay")) else null
                musicModel.setClipPlay(isClipPlay)
                // setMusic runs only after every music key parsed. If a bad value throws, the
                // model gets no music object rather than a half-filled one.
                uMediaMdoel.setMusic(musicModel)
            }
            if (uObject.has("effectList")) {
                val uEffectArray = uObject.getJSONArray("effectList")
                val effectModelList = ArrayList<YZParserDataEffect>()
                val len = uEffectArray.length()
                for (i in 0 until len) {
                    val uEffector = uEffectArray.getJSONObject(i)
                    val effectMode = YZParserDataEffect()
                    val type = uEffector.optInt("type", 0)
                    effectMode.setType(type)
                    val duration1 = uEffector.optInt("duration", 0)
                    effectMode.setDuration(duration1)
                    val startTime1 = uEffector.optInt("start_time", 0)
                    effectMode.setStart_time(startTime1)
                    val endTime1 = uEffector.optInt("end_time", 0)
                    effectMode.setEnd_time(endTime1)
                    val path1 = uEffector.optString("path", "")
                    effectMode.setPath(path1)
                    val isAppendClip = if (uEffector.has("is_append_clip")) Integer.valueOf(uEffector.getInt("is_append_clip")) else null
                    effectMode.set_append_clip(isAppendClip)
                    val isglobal = uEffector.optBoolean("isglobal", false)
                    effectMode.setIsglobal(isglobal)
                    effectModelList.add(effectMode)
                }
                // The list is attached only after the whole loop. One element that is not an
                // object, or a non-int is_append_clip, drops every effect, not just that one.
                uMediaMdoel.setEffectList(effectModelList)
            }
        } catch (e: Exception) {
            return uMediaMdoel
        }

        return uMediaMdoel
    }

    private fun parseFxEffectParserData(jsonstring: String): YZFxEffectParserData {
        val fxefdata = YZFxEffectParserData()
        try {
            val jsonObject = JSONObject(jsonstring)
            val duration = jsonObject.optInt("duration", 0)
            fxefdata.setDuration(duration)
            if (jsonObject.has("sounds")) {
                val jsonArray = jsonObject.getJSONArray("sounds")
                // A non-object element makes getJSONObject throw. The catch below then leaves
                // sounds unset while duration stays set.
                fxefdata.setSounds((0 until jsonArray.length()).map { i -> parseSoundData(jsonArray.getJSONObject(i)) })
            }
        } catch (e: Exception) {
        }

        return fxefdata
    }

    private fun parseFxLocalParserData(jsonstring: String): YZFxEffecLocalParserData {
        val fxefdata = YZFxEffecLocalParserData()
        try {
            val jsonObject = JSONObject(jsonstring)
            val duration = jsonObject.optInt("duration", 0)
            fxefdata.setDuration(duration)
            val type = jsonObject.optInt("type", 0)
            fxefdata.setType(type)
            val scale = jsonObject.optDouble("scale", 0.0).toFloat()
            fxefdata.setScale(scale)
            val width = jsonObject.optDouble("width", 0.0).toFloat()
            fxefdata.setWidth(width)
            val height = jsonObject.optDouble("height", 0.0).toFloat()
            fxefdata.setHeight(height)
            val editorTime = jsonObject.optDouble("editorTime", 0.0).toFloat()
            fxefdata.setEditorTime(editorTime)
            val gravity = jsonObject.optInt("gravity", 0)
            fxefdata.setGravity(gravity)
            if (jsonObject.has("sounds")) {
                val jsonArray = jsonObject.getJSONArray("sounds")
                fxefdata.setSounds((0 until jsonArray.length()).map { i -> parseSoundData(jsonArray.getJSONObject(i)) })
            }
        } catch (e: Exception) {
        }

        return fxefdata
    }

    private fun parseSubtitleParserData(jsonstring: String): YZFxEffectSubtitleParserData {
        val fxefdata = YZFxEffectSubtitleParserData()
        try {
            val jsonObject = JSONObject(jsonstring)
            val duration = jsonObject.optInt("duration", 0)
            fxefdata.setDuration(duration)
            val scale = jsonObject.optDouble("scale", 0.0).toFloat()
            fxefdata.setScale(scale)
            val width = jsonObject.optDouble("width", 0.0).toFloat()
            fxefdata.setWidth(width)
            val height = jsonObject.optDouble("height", 0.0).toFloat()
            fxefdata.setHeight(height)
            val textWidth = jsonObject.optDouble("textWidth", 0.0).toFloat()
            fxefdata.setTextWidth(textWidth)
            val textHeight = jsonObject.optDouble("textHeight", 0.0).toFloat()
            fxefdata.setTextHeight(textHeight)
            val editorTime = jsonObject.optDouble("editorTime", 0.0).toFloat()
            fxefdata.setEditorTime(editorTime)
            val gravity = jsonObject.optInt("gravity", 0)
            fxefdata.setGravity(gravity)
            // Absent keys stay null here instead of becoming 0.
            val isGravity = if (jsonObject.has("isGravity")) Integer.valueOf(jsonObject.getInt("isGravity")) else null
            fxefdata.setGravity(isGravity)
            val textAlign = if (jsonObject.has("textAlign")) Integer.valueOf(jsonObject.getInt("textAlign")) else null
            fxefdata.setTextAlign(textAlign)
            val isVertical = if (jsonObject.has("isVertical")) Integer.valueOf(jsonObject.getInt("isVertical")) else null
            fxefdata.setVertical(isVertical)
            val font_id = jsonObject.optString("font_id", "")
            fxefdata.setFont_id(font_id)
        } catch (e: Exception) {
        }

        return fxefdata
    }

    /**
     * No try here: errors surface in the calling parser's catch. Missing keys give "" or 0.
     */
    private fun parseSoundData(jsonObject: JSONObject): YZFxEffectDataSound {
        val xEffectDataSound = YZFxEffectDataSound()
        val soundfile = jsonObject.optString("file", "")
        xEffectDataSound.setFile(soundfile)
        val startTime = jsonObject.optInt("start_time", 0)
        xEffectDataSound.setStart_time(startTime)
        val endTime = jsonObject.optInt("end_time", 0)
        xEffectDataSound.setEnd_time(endTime)
        val start = jsonObject.optInt("start", 0)
        xEffectDataSound.setStart(start)
        val volume = jsonObject.optInt("volume", 0)
        xEffectDataSound.setVolume(volume)
        val mode = jsonObject.optInt("mode", 0)
        xEffectDataSound.setMode(mode)
        return xEffectDataSound
    }

    fun checkIsStickerOverlay(): Boolean {
        when (mediaType) {
            // Video and image overlays count as sticker overlays, as do the subtitle and sticker
            // types.
            YZPlayerClipMediaType.VideoOverlay, YZPlayerClipMediaType.ImageOverlay -> return true
            YZPlayerClipMediaType.Subtitle, YZPlayerClipMediaType.Sticker, YZPlayerClipMediaType.FxSubtitle, YZPlayerClipMediaType.DynSubtitle -> return true
            else -> return false
        }
    }

    /**
     * Prefers "1.videofx" inside the directory and falls back to the directory path itself. For
     * example, "/x/fx" returns "/x/fx/1.videofx" only if that file exists.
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
     * Only exact ±90 degrees on video types count. 270 or 180 returns false, and photos never swap
     * width and height.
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
     * Values are stored before the effect is touched, so a later syncData can replay them even
     * while mattingEffect is null.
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
        setSwitchMatting(true)
        normEffect?.setAlwaysDrawBG(true)
    }

    // re-apply the stored values through their setters
    fun syncData() {
        setClipFilePath(clipFilePath)
        setClipPositionToZero(clipPositionToZero)
        setClipRotate(clipRotate)
        setClipFlipType(clipFlipType)
        setOverlayMaskType(overlayMaskType)
        overlayMaskScale = overlayMaskScale
        setOverlayMaskCenter(overlayMaskCenter)
        setOverlayMaskGradient(overlayMaskGradient)
        setOverlayMaskRectSize(overlayMaskRectSize)
        setOverlayMaskRotation(overlayMaskRotation)
        setOverlayMaskShowType(overlayMaskShowType)
        setOverlayBlendType(overlayBlendType)
        setClipAlpha(clipAlpha)
        setContrast(contrast)
        setLuminance(luminance)
        setSaturation(saturation)
        setSharpness(sharpness)
        setHue(hue)
        setTemperature(temperature)
        setHighlight(highlight)
        setShadows(shadows)
        setVignette(vignette)
        setVolume(volume)
        setSeperationToMusic(isSeperationToMusic)
        setAudioSwtich(audioSwtich)
        recordKeepAudioSwitchOff = recordKeepAudioSwitchOff
        isAudioSeperation = isAudioSeperation
        variantSpeed = variantSpeed
        musicName = musicName
        clipBKType = clipBKType
        isReverseVideoType = isReverseVideoType
        isFreezeFrame = isFreezeFrame
        mbCreateByTheme = mbCreateByTheme
        setInClipRect(inClipRect)
        setInClipRotate(inClipRotate)

        setAudioFadein(audioFadein)
        setAudioFadeout(audioFadeout)
        setAudioFadeInOutFlag(audioFadeInOutFlag)
        setAudioLoop(audioLoop)
        audioChangeID = audioChangeID
        audioChangeFile = audioChangeFile
        setPitch(pitch)
        setTempo(tempo)
        setRate(rate)
        currentAspectRatio = currentAspectRatio
        assetIdentifier = assetIdentifier
        setKeyFrameArray(keyFrameArray)
        paramAdjustArray = paramAdjustArray
        originStrFilePath = originStrFilePath
        setSpeed(speed)
        aiMusicProgressStatus = aiMusicProgressStatus
        isThemeHeader = isThemeHeader
        tailClipPath = tailClipPath
        mattingPath = mattingPath
        aiMusicType = aiMusicType
        // isCopy is only set true outside this method. It is cleared at the end, so the track and
        // trim replay below runs once per copy.
        if (isCopy) {
            if (mediaType != YZPlayerClipMediaType.Video && mediaType != YZPlayerClipMediaType.Photo) {
                setClipInTrackIn(getClipInTrackIn())
                setClipInTrackOut(getClipInTrackOut())
            }
            // needUpdateData is only read for copies. An original clip never re-applies its trim
            // here.
            if (needUpdateData) {
                setClipTrimin(getClipTrimin())
                setClipTrimout(getClipTrimout())
            }
        }
        when (mediaType) {
            YZPlayerClipMediaType.Video, YZPlayerClipMediaType.Photo -> {
                // The power is applied only after the filter is added. An empty path skips both,
                // leaving filterPower stored but unused.
                if (filterPath.isNotEmpty()) {
                    addClipFilterWithName(filterPath)
                    setFilterPower(filterPower)
                }
                setClipScale(clipScale)
                hasAtoB = hasAtoB
                if (hasAtoB) {
                    setAtoBAnimation()
                }
                // Photo clips re-apply their minimum duration. Video clips take theirs from the
                // source.
                if (mediaType == YZPlayerClipMediaType.Photo) {
                    setMinDuration(getMinDuration())
                }
                // matting
                if (mattingPath.isNotEmpty()) {
                    // mattingVideoWithPath always turns matting on, so the saved switch is read
                    // first and restored afterwards. A clip whose matting was switched off keeps
                    // its config but stays off.
                    val isSwitchMatting = switchMatting
                    mattingVideoWithPath(mattingPath, mattingStartTime, mattingEndTime)
                    setSwitchMatting(isSwitchMatting)
                }
            }
            YZPlayerClipMediaType.VideoOverlay, YZPlayerClipMediaType.Sticker, YZPlayerClipMediaType.Drawing, YZPlayerClipMediaType.WaterMark, YZPlayerClipMediaType.CustomWaterMark, YZPlayerClipMediaType.CustomFXWaterMark, YZPlayerClipMediaType.ImageOverlay, YZPlayerClipMediaType.Subtitle, YZPlayerClipMediaType.FxSubtitle, YZPlayerClipMediaType.DynSubtitle, YZPlayerClipMediaType.Mosica, YZPlayerClipMediaType.Fx -> {
                // Overlay-type clips always re-push their track in/out, whether or not they are
                // copies.
                setClipInTrackIn(getClipInTrackIn())
                setClipInTrackOut(getClipInTrackOut())
                setClipSizeToZero(clipSizeToZero)
                // Both engine objects get ratio 1.0 on every sync. A null object is skipped.
                stickerClip?.setVideoCanvasHeightRatio(1.0f)
                normEffect?.setVideoCanvasHeightRatio(1.0f)
                // A non-zero middle animation replaces begin/end: only one of the two paths is
                // applied. When the middle ID is 0, begin and end are both applied, even if their
                // own IDs are 0.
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
                    // Same save-and-restore as for Video/Photo: reloading the matting config must
                    // not flip the stored switch.
                    val isSwitchMatting = switchMatting
                    mattingVideoWithPath(mattingPath, mattingStartTime, mattingEndTime)
                    setSwitchMatting(isSwitchMatting)
                }
                // Adjustments are replayed in list order. If several touch the same parameter, the
                // later one is applied last.
                for (adjustModel in paramAdjustArray) {
                    fxAdjustParamWithParamModel(adjustModel)
                }
                setTextShadow(textShadow)
                setClipText(clipText)
                setTextFont(textFont)
                setTextFontSize(textFontSize)
                setTextColor(textColor)
                setTextAliginType(textAliginType)
                setTextStrokeColor(textStrokeColor)
                setTextStrokeWidth(textStrokeWidth)
                setTextFontFilePath(textFontFilePath)
                setMotion_loop(motion_loop)
                setMotion_speed(motion_speed)
                setMotion_director(motion_director)
            }
            else -> {
            }
        }
        // Only the settings for the current background type are pushed. Values for the other types
        // stay stored but are not applied.
        when (clipBKType) {
            YZPlayClipBKType.Image -> {
                setBKImageFilePath(bKImageFilePath)
                setBKImageBlurValue(bKImageBlurValue)
            }
            YZPlayClipBKType.Blur -> {
                setBKBlurValue(bKBlurValue)
                bKClipBlurflag = bKClipBlurflag
            }
            YZPlayClipBKType.Color -> {
                setBkColor(bkColor)
            }
            else -> {
            }
        }

        // reset copy flag
        isCopy = false
    }
}
