package com.obsavel.libvideoeditorunity

import com.obsavel.libvideoeditorunity.datamodel.YZMediaMdoel
import com.obsavel.libvideoeditorunity.datamodel.YZParserDataEffect
import hl.productor.aveditor.AimaTimeline
import hl.productor.aveditor.AimaVideoTrack
import hl.productor.aveditor.effect.EESlotSetting
import java.io.Serializable
import kotlin.jvm.Transient

class YZPlayerManager : Serializable, Cloneable {

    private var themeModel: YZMediaMdoel? = null

    /* AimaTimeline 引擎时间线*/
    @Transient
    private var timeline: AimaTimeline? = null

    @Transient
    private var videoTrack: AimaVideoTrack? = null

    /* 视频轨道*/
    private var videoArray: List<com.obsavel.libvideoeditorunity.YZPlayerClip> = ArrayList()

    /* 音乐轨道*/
    private var musicArray: List<com.obsavel.libvideoeditorunity.YZPlayerClip> = ArrayList()

    /* 转场轨道*/
    private val transitionArray: MutableList<com.obsavel.libvideoeditorunity.YZPlayerClip> = ArrayList()

    /* 主题轨道*/
    private val themeHeadandTailArray: List<com.obsavel.libvideoeditorunity.YZPlayerClip> = ArrayList()

    /***
     * 文字模板时间
     */
    private val themeHTTextArray: MutableList<YZPlayerClip> = ArrayList()

    /**
     * 模版引擎使用状态
     */
    private var themeEngineType = YZEngineType.None

    /* 持有类型*/
    private var timelineType = YZPlayManagerTimelineType.Custom

    private var themeReloadNeedUpdateMusic = true

    private var themeFullPath: String = ""

    fun configJsonModelWithDir(dirPath: String) {
        // An unreadable config leaves the previous engine type and path unchanged.
        val config = fileTranslateToJson(dirPath) ?: return
        // Order matters: a config with userSlotNum and slotList is Engine3 with a 1.videofx path,
        // and must be tested before the bare eeVersion case, which is Engine3 with an empty path.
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
            // filter copies the list, so removeClip can change musicArray during the loop.
            val themeMusic = musicArray.filter { info ->
                info.mbCreateByTheme
            }
            themeMusic.forEach { info ->
                removeClip(info)
            }
        }
        // In Kadian mode an empty path still removes the theme music first, so it clears it.
        if (musicPath.isEmpty()) {
            return
        }
        val clip = addSoundClipWithPath(musicPath, YZPlayerClipMediaType.Music)
        clip.mbCreateByTheme = true
        clip.musicName = musicName
        // Fades are set only when the timeline is longer than 4.5.
        if (getTimelineDuration() > 4.5) {
            clip.audioFadein = true
            clip.audioFadeInOutFlag = true;
            clip.audioFadeout = true
        }
        var audioStart = 0.0f
        // If both trims are zero the clip keeps its default trim.
        if (trimEnd > 0.0f || trimStart > 0.0f) {
            clip.clipTrimin = trimStart
            clip.clipTrimout = trimEnd
        }
        // The music starts where the theme header video ends, and at 0 when there is no header.
        if (isClipPlay) {
            val info = themeHeadandTailArray.find { info ->
                info.mediaType == YZPlayerClipMediaType.Video && info.isThemeHeader
            }
            if (info != null) {
                audioStart = info.clipInTrackOut
            }
        }
        clip.clipInTrackIn = audioStart
        clip.clipInTrackOut = getTimelineDuration()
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
        // The effect duration is in milliseconds, e.g. 2500 gives 2.5.
        val duration = effectData.duration / 1000.0f
        val clip = YZPlayerClip()
        clip.mediaType = YZPlayerClipMediaType.Fx
        clip.clipFilePath = filepath
        clip.mbCreateByTheme = true
        clip.duration = duration
        clip.clipInTrackOut = duration
        // With no timeline, or if the engine refuses the effect, the clip is still listed without
        // an fxClip.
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
                        // The config sits beside the file, e.g. "a/b/1.videofx" gives
                        // "a/b/config.json". A path with no "/" gives "path/config.json".
                        effectFx.setEng3ConfigPath(filepath.substringBeforeLast("/") + "/config.json")
                        effectFx.jsonPlayMode = 1
                    }
                    else -> {}
                }
                // Engine1 local FX is switched off for every engine type.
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
            // A null sticker still leaves the clip listed, with no engineSubtitleClip.
            if (engineSubtitleSticker != null) {
                when (engintype) {
                    YZEngineType.Engine1 -> {
                        engineSubtitleSticker.setEng1EffectDir(filePath)
                        // The fix aspect is the inverse of text_wh_ratio, e.g. 2.0 gives 0.5. A
                        // missing ratio gives 1.0.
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

    fun addThemeTransition(
        itemPath: String, index: Int, effectDurationMs: Int
    ): YZPlayerClip {
        val data = YZParserDataEffect().apply {
            duration = effectDurationMs
        }
        // A missing themeModel or a false flag gives Engine1. Engine3 is never chosen here.
        val engintype =
            if (themeModel?.engineType == true) YZEngineType.Engine2 else YZEngineType.Engine1
        // A bad index falls back to a new empty clip, so preUUID comes from that clip.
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
        val clip = YZPlayerClip().apply {
            mbCreateByTheme = true
            mediaType = YZPlayerClipMediaType.Transition
            clipFilePath = themeDir
            // Inside apply these names resolve to the new clip's own themeEngineType and
            // themeModel, not this manager's fields of the same name.
            themeEngineType = engintype
            preUUID = videoClip.clipUUID
            themeModel = YZMediaMdoel().apply {
                duration = effectData.duration
                // start_time and end_time are stored in seconds here, but duration stays in
                // milliseconds; initTransEngineWithClip divides it by 1000 later.
                start_time = effectData.start_time / 1000.0f
                end_time = effectData.end_time / 1000.0f
            }
        }
        val videoCLip = videoClip.videoClip
        // The engine clip's current index wins over the passed clipIdx.
        val index = videoCLip?.getIndex() ?: clipIdx
        initTransEngineWithClip(clip, index)
        return clip
    }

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
            // themeModel duration is in milliseconds. Otherwise clip.duration is used as already
            // in seconds.
            clip.themeModel!!.duration / 1000.0f
        } else {
            clip.duration
        }
        // With no videoTrack the transition is null, but the clip is still recorded with its
        // index.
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
                            // The JSON duration ends at the last effect's end_time, from
                            // milliseconds to seconds, e.g. 1800 gives 1.8. The transition itself
                            // keeps the full duration.
                            clip.themeModel?.effectList?.lastOrNull()?.end_time?.let { it -> it / 1000.0f } ?: duration
                        } else {
                            duration
                        }
                        jsonDuration = inputFL(effectDuration)
                        transitionDuration = inputFL(duration)
                        // The effect range is set only when the start is above zero, so a range
                        // starting at 0 keeps the engine default.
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
                        // Slots apply only to Engine3. A null or empty list leaves the engine's
                        // own slots.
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
            val lastVideoClip = getMainTrackVideoArray().lastOrNull()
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
        // Custom themes refresh the overlay before marking the music for reload. Kadian only sets
        // the flag.
        themeUpdateOverlay()
        themeReloadNeedUpdateMusic = true
    }

    fun addAEKadianTheme(path: String) {
        themeReloadNeedUpdateMusic = true
    }

}
