package com.obsavel.libvideoeditorunity

import android.graphics.RectF
import android.util.SizeF
import com.obsavel.libvideoeditorunity.datamodel.YZFxAdjustModel
import com.obsavel.libvideoeditorunity.datamodel.YZFxEffecLocalParserData
import com.obsavel.libvideoeditorunity.datamodel.YZFxEffectDataSound
import com.obsavel.libvideoeditorunity.datamodel.YZFxEffectParserData
import com.obsavel.libvideoeditorunity.datamodel.YZFxEffectSubtitleParserData
import com.obsavel.libvideoeditorunity.datamodel.YZMediaMdoel
import hl.productor.aveditor.AimaVariantSpeed
import hl.productor.aveditor.AimaVideoClip
import hl.productor.aveditor.AmVec2
import hl.productor.aveditor.effect.AmAdvanceMosAicEffect
import hl.productor.aveditor.effect.AmAudioVolumeEffect
import hl.productor.aveditor.effect.AmEngineEffect
import hl.productor.aveditor.effect.AmMaskShapeEffect
import hl.productor.aveditor.effect.AmSubtitleSticker
import hl.productor.aveditor.effect.AmVideoAdjustEffect
import hl.productor.aveditor.effect.AmVideoClipSticker
import hl.productor.aveditor.effect.AmVideoNormEffect
import hl.productor.aveditor.effect.AmWaterMarkRemoveEffect
import hl.productor.aveditor.ffmpeg.AmJobRunner
import java.io.File
import java.io.Serializable
import org.json.JSONObject

/**
 * Serializable clip model that holds parsed effect data and, in transient fields, the live editor
 * objects that only exist in the running session.
 */
class YZPlayerClip(fromAssetLibrary: Boolean = false) : Serializable, Cloneable, AmJobRunner.AmJobListener {

    private var mediaType = YZPlayerClipMediaType.Video

    private var fxData: YZFxEffectParserData? = null
    private var fxLocalData: YZFxEffecLocalParserData? = null
    private var fxSoundData: YZFxEffectDataSound? = null
    private var subtitleData: YZFxEffectSubtitleParserData? = null

    private var themeModel: YZMediaMdoel? = null

    // key  frame
    @Transient private var videoClip: AimaVideoClip? = null
    @Transient private var speedManager: AimaVariantSpeed? = null
    @Transient private var normEffect: AmVideoNormEffect? = null
    @Transient private var subtitleClip: AmSubtitleSticker? = null
    @Transient private var stickerClip: AmVideoClipSticker? = null
    @Transient private var adjustEffect: AmVideoAdjustEffect? = null

    /**
     * Like the handles above, these fields are transient, so a deserialized clip has them all null
     * and every method below falls back to its default.
     */
    @Transient private var audioVolumEffect: AmAudioVolumeEffect? = null
    @Transient private var fxClip: AmEngineEffect? = null
    @Transient private var mosaicClip: AmWaterMarkRemoveEffect? = null
    @Transient private var blendMaskerEffect: AmMaskShapeEffect? = null


    var meshFilePath: String = ""
    var themeEngineType: YZEngineType? = null
    var creatFromClip: Boolean = false
    var isRelateAi: Boolean = false
    private var aiMosaicMinToClip: Float = 0f
    private var aiMosaicMaxToClip: Float = 0f
    @Transient private var amAmAdvanceMosAicEffect: AmAdvanceMosAicEffect? = null
    /**
     * Children created by addAiMosaicItemWithMeshFile; they are serialized along with this clip.
     */
    private var aiMosaicArray: MutableList<YZPlayerClip> = mutableListOf()


    fun removeAllKeyFrameEffect() {
        // Branches are keyed by the declaration order of YZPlayerClipMediaType
        when(this.mediaType.ordinal) {
            // Types not matched by any branch keep their keyframes untouched.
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
        // Seconds become whole milliseconds first, so sub-millisecond precision is lost: 1.2345 s
        // gives 1234 ms, which returns 1.234. Without a speed manager the time comes back only
        // truncated.
        val raw = this.speedManager?.getRawPtsMs((curveTime * 1000F).toLong())
                ?: (curveTime * 1000F).toLong()
        return raw / 1000F
    }

    //获取原时间对应的曲线时间
    fun getCurveAfterTime(rawTime: Float): Float {
        val raw = this.speedManager?.getRealPtsMs((rawTime * 1000f).toLong())
                ?: (rawTime * 1000F).toLong()
        return raw / 1000F
    }

    fun getAutoWarpTextSize(): SizeF {
        // No subtitle sticker yields a zero size rather than null.
        val vecSize = this.subtitleClip?.getTextCurrentCacheNormSize() ?: return SizeF(0f, 0f)
        return SizeF(vecSize.x, vecSize.y)
    }

    /**
     * Creates a child clip whose mosaic effect is attached to this clip's video, and always
     * records it in aiMosaicArray, even when there is no video clip and the effects stay null.
     */
    fun addAiMosaicItemWithMeshFile(meshFile: String,
                                    andMaterialFile: String,
                                    startTimeAtClip: Float,
                                    endTimeAtClip: Float): YZPlayerClip {
        val yzClip = YZPlayerClip()
        yzClip.mediaType = YZPlayerClipMediaType.Mosica
        yzClip.isRelateAi = true
        yzClip.creatFromClip = true
        yzClip.meshFilePath = meshFile
        yzClip.setClipFilePath(andMaterialFile)
        yzClip.aiMosaicMinToClip = startTimeAtClip
        yzClip.aiMosaicMaxToClip = endTimeAtClip
        yzClip.amAmAdvanceMosAicEffect = this.videoClip?.videoPreNormEffectMgr?.addAdvanceMosaicEffect(5)
        yzClip.amAmAdvanceMosAicEffect?.setMeshConfig(meshFile,
                startTimeAtClip.toUs(),
                endTimeAtClip.toUs(),
                false)

        val materialFile = andMaterialFile
        // An empty material path gives the default mosaic; any other path loads the folder's fx
        // config and uses an engine mosaic.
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
                mosaicSticker?.setJsonDuration((it.duration / 1000f).toUs())
                mosaicSticker?.setJsonPlayMode(1)
            }
            yzClip.fxClip = mosaicSticker as AmEngineEffect?
            aiMosaicArray.add(yzClip)
        }
        return yzClip
    }

    fun getAiMosaicPosition(currentTime: Float): RectF {
        // An empty RectF is returned when no advance mosaic effect exists.
        return this.amAmAdvanceMosAicEffect?.getMosaicArea(currentTime.toUs()) ?: RectF()
    }

    fun getClipRawTime(pts: Float): Float {
        // Without a video clip the given time is returned as is.
        return videoClip?.getRawPtsFromRealPts(pts.toUs())?.toSec() ?: pts
    }

    fun fxAdjustParamWithParamModel(adjustModel: YZFxAdjustModel) {
        // Volume adjustments ignore the index and go to setVolume, not to the fx parameters.
        if (adjustModel.isVolume) {
            this.setVolume(adjustModel.adjustValue)
        } else {
            this.fxClip?.setUserParams(adjustModel.index, adjustModel.adjustValue)
        }
    }

    fun fxAdjustRestParam() {
        this.fxClip?.resetParams()
    }

    fun configJsonModelWithDir(dirPath: String) {
        // Accepts either a folder or a path to a ".videofx" file inside it. If neither resolves,
        // the original path is used.
        val decodeDirPath = transPathFix(dirPath) ?: dirPath
        checkBestVideofxFilePath(decodeDirPath)
        val content = try {
            val file = File(decodeDirPath + File.separator + "config.json")
            file.readText()
        } catch (e: Exception) {
            null
        }

        // A missing or unreadable config.json leaves the clip pointing at the path exactly as
        // passed in, not at the decoded path.
        if (content == null) {
            this.setClipFilePath(dirPath)
            return
        }

        themeModel = parseYZMediaModel(content)
        // The slot keys are detected by plain substring search, and they take precedence over the
        // parsed engineType flag.
        if (content.contains("slot_num") && content.contains("slot_list")) {
            this.themeEngineType = YZEngineType.Engine3
            this.setClipFilePath(decodeDirPath + "/1.videofx")
        } else {
            if (themeModel != null && themeModel?.engineType == true) {
                this.themeEngineType = YZEngineType.Engine2
                this.setClipFilePath(decodeDirPath + "/1.videofx")
            } else {
                this.themeEngineType = YZEngineType.Engine1
                this.setClipFilePath(decodeDirPath)
            }
        }
    }

    fun initFXJsonWithFolderPath(path: String) {
        this.setClipFilePath(path)
        checkBestVideofxFilePath(path)
        when (this.mediaType) {
            YZPlayerClipMediaType.FxSubtitle, YZPlayerClipMediaType.CustomFXWaterMark -> {
                val content = try {
                    val file = File(path + File.separator + "config.json")
                    file.readText()
                } catch (e: Exception) {
                    null
                }
                // The engine defaults to Engine1 and is raised to Engine3 only when 1.videofx
                // exists. In that case subtitle data comes from the media model, with width fixed
                // at 1 and height set to the frame aspect.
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
                // sound.json is preferred. Only content read from sound.json takes the legacy
                // parsers, while content from config.json is treated as Engine3.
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
                        // Malformed JSON or a missing "type" leaves type at 0, which selects the
                        // local parser.
                        type = JSONObject(content).optInt("type", 0)
                    } catch (_: Exception) {
                    }
                    if (type == 1) {
                        this.fxData = parseFxEffectParserData(content)
                        this.fxSoundData = this.fxData?.sounds?.firstOrNull()
                    } else {
                        this.fxLocalData = parseFxLocalParserData(content)
                        this.fxSoundData = this.fxLocalData?.sounds?.firstOrNull()
                    }
                    val videoFxPath = File(path + "/1.videofx")
                    // For legacy configs, 1.videofx decides between Engine2 and Engine1.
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
     * Strips the first ".videofx" and the single character before it. "/a/b/1.videofx" has
     * ".videofx" at index 6, so indices 5..13 are removed, giving "/a/b/". The result is kept only
     * if it is an existing directory.
     */
    private fun transPathFix(dirPath: String): String? {
        val transIndex = dirPath.indexOf(".videofx")
        if (transIndex < 0) return null
        val reduceRangeInt = transIndex - 1
        // Clamped so that a path starting with ".videofx" does not produce a negative range.
        val indexInt = if (reduceRangeInt < 0) 0 else reduceRangeInt
        val decodePath = dirPath.removeRange(indexInt, transIndex + ".videofx".length).toString()
        val folderPathFile = File(decodePath)
        return if (folderPathFile.isDirectory) {
            decodePath
        } else {
            null
        }
    }

}
