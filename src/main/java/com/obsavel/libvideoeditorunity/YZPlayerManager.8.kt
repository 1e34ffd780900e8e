package com.obsavel.libvideoeditorunity

import android.graphics.Color
import android.util.Log
import android.util.SizeF
import com.obsavel.libvideoeditorunity.datamodel.YZParserDataMusic
import hl.productor.aveditor.AimaAudioTrack
import hl.productor.aveditor.AimaTimeline
import hl.productor.aveditor.AimaVideoTrack
import hl.productor.aveditor.AmVec2
import hl.productor.aveditor.TimelineContext
import java.io.Serializable

class YZPlayerManager : Serializable,Cloneable {

    private var renderViewSize: SizeF = SizeF(0f, 0f)

    var currentTime: Float = 0f

    var videoArray: MutableList<YZPlayerClip> = mutableListOf()
    var musicArray: MutableList<YZPlayerClip> = mutableListOf()
    var dubArray: MutableList<YZPlayerClip> = mutableListOf()
    var soundArray: MutableList<YZPlayerClip> = mutableListOf()

    val stickerArray: MutableList<YZPlayerClip> = mutableListOf()
    val transitionArray: MutableList<YZPlayerClip> = mutableListOf()
    val subTitleArray: MutableList<YZPlayerClip> = mutableListOf()
    val fxSubTitleArray: MutableList<YZPlayerClip> = mutableListOf()
    val dynSubTitleArray: MutableList<YZPlayerClip> = mutableListOf()
    val drawingStickerArray: MutableList<YZPlayerClip> = mutableListOf()
    val mosaicArray: MutableList<YZPlayerClip> = mutableListOf()
    val fxArray: MutableList<YZPlayerClip> = mutableListOf()
    val overlayVideoArray: MutableList<YZPlayerClip> = mutableListOf()
    val warterMarkArray: MutableList<YZPlayerClip> = mutableListOf()
    val customWarterMarkArray: MutableList<YZPlayerClip> = mutableListOf()

    val themeHeadandTailArray: MutableList<YZPlayerClip> = mutableListOf()

    public var themePath: String = ""
    private var themeEngineType: YZEngineType = YZEngineType.None

    @Transient
    private var timeline: AimaTimeline? = null

    @Transient
    private var videoTrack: AimaVideoTrack? = null

    @Transient
    private var audioTrack: AimaAudioTrack? = null

    @Transient
    private var musicTrack: AimaAudioTrack? = null

    @Transient
    private var audioChangeTrack: AimaAudioTrack? = null

    @Transient
    private var dubTrack: AimaAudioTrack? = null

    @Transient
    private var soundTrack: AimaAudioTrack? = null

    @Transient
    private var timelineContext: TimelineContext? = null

    /**
     * Ranges include both ends, so at a shared boundary the earlier clip wins. With clips at 0..3
     * and 3..5, a currentTime of 3 returns the first clip.
     */
    fun getCurrentVideoClip(): YZPlayerClip? {
        return getMainTrackVideoArray().firstOrNull { clip ->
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
        timeline?.let {
            val sticker = it.videoStickerMgr.addEngineSticker(9, toEngineInt(clip.themeEngineType))
            if (sticker != null) {
                val fxLocalData = clip.fxLocalData
                val fxData = clip.fxData
                // Local fx data takes precedence over fxData. If both are null, the sticker is
                // still attached with no effect settings. Engine3 is handled only when there is no
                // local data.
                if (fxLocalData != null) {
                    when (clip.themeEngineType) {
                        YZEngineType.Engine1 -> {
                            sticker.setEng1EffectDir(clip.clipFilePath)
                            sticker.setJsonAspect(AmVec2(fxLocalData.width, fxLocalData.height))
                            sticker.setJsonScale(fxLocalData.scale)
                            // Durations are in milliseconds, so 1500 becomes 1.5 s.
                            sticker.setJsonDuration(inputFL(fxLocalData.duration / 1000f))
                            sticker.setEng1LocalFx(true)
                        }

                        YZEngineType.Engine2 -> {
                            sticker.setEng23VideoFxFile(clip.checkBestVideofxFilePath(clip.clipFilePath))

                            // Mosaics take their aspect from the render view size and get no JSON
                            // scale.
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
                // The path is built even without fxSoundData. It is used only when a sound file
                // name is set and the file exists.
                val soundFilePath =
                    "${clip.clipFilePath}/${clip.fxSoundData?.file ?: ""}"
                clip.fxSoundData?.let {
                    if (!it.file.isNullOrEmpty() && fileExists(soundFilePath)) {
                        // If audioTrack is null, no looping sound is attached and clip.audioClip
                        // keeps its old value.
                        val audioclip = audioTrack?.appendClip(soundFilePath)
                        audioclip?.isLoop = true
                        clip.audioClip = audioclip
                    }
                }
                // This is set whenever the engine returns a sticker, whatever the data branch did.
                clip.fxClip = sticker

            }
        }
    }

    /**
     * The list returned is the one that actually holds this clip, so callers can add or remove it
     * there.
     */
    private fun getMediaArrayWithClip(clip: YZPlayerClip): MutableList<YZPlayerClip> {
        // Video and photo clips created by a theme live in the theme head/tail list
        if ((clip.mediaType == YZPlayerClipMediaType.Video || clip.mediaType == YZPlayerClipMediaType.Photo)
            && clip.mbCreateByTheme
        ) {
            return themeHeadandTailArray
        }
        // AI mosaics are kept in the video clip they belong to
        if (clip.mediaType == YZPlayerClipMediaType.Mosica && clip.isRelateAi) {
            // The lookup uses contains, which relies on YZPlayerClip equality. If no video clip
            // holds it, the clip falls through to mosaicArray.
            for (videoClip in videoArray) {
                if (videoClip.aiMosaicArray.contains(clip)) {
                    return videoClip.aiMosaicArray
                }
            }
        }
        return getArrayByType(clip.mediaType)
    }

    /**
     * Several types share a list: Video/Photo, both overlays, and both custom watermarks. Any type
     * not listed maps to videoArray.
     */
    private fun getArrayByType(type: YZPlayerClipMediaType): MutableList<YZPlayerClip> {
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
        // The main track is laid end to end from 0. Clips of 2 s and 3.5 s get 0..2 and 2..5.5.
        var start = 0F
        getMainTrackVideoArray().forEach {
            it.clipInTrackIn = start
            val time = when (it.mediaType) {
                YZPlayerClipMediaType.Photo -> {
                    // A photo uses minDuration if above 0, then its trimmed duration if above 0,
                    // then duration.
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
        // The track times above are updated before this returns, but the engine rebuild runs on a
        // new thread and may still be in progress afterwards.
        timeline?.let { timeline ->
            timelineContext?.let { timelineContext ->
                Thread(Runnable kotlin@{
                    // Playback and drawing stay paused while the timeline is cleared and rebuilt.
                    // Drawing resumes only after every track is appended, then playback seeks to
                    // 0.
                    timelineContext.pause()
                    timelineContext.pauseDraw(true)
                    timeline.clear(true, true)
                    val videoTrack = timeline.appendVideoTrack()
                    this.videoTrack = videoTrack
                    getMainTrackVideoArray().forEach {
                        if (it.clipFilePath.isEmpty()) {
                            return@forEach
                        }
                        // Only the part before the first '#' is passed to the engine. A path
                        // without '#' is used whole.
                        val clip = videoTrack.appendClip(it.clipFilePath.substringBefore("#"))
                            ?: return@forEach
                        it.videoClip = clip
                        if (it.mediaType == YZPlayerClipMediaType.Photo) {
                            // Seconds become microseconds, so 2.5 s gives 2,500,000.
                            clip.setMinDuration((it.minDuration * 1000000L).toLong())
                        }

                        val trimIn = (it.clipTrimin * 1e6f).toLong()
                        val trimOut = (it.clipTrimout * 1e6f).toLong()
                        // Unset or inverted trims are skipped, leaving the whole source in use.
                        if (trimOut > trimIn) {
                            clip.setTrimRange(trimIn, trimOut)
                        }
                        clip.setVolume(it.volume.toDouble())
                        clip.setSpeed(it.speed)
                    }
                    // This runs after the video track is built, so videoClip is already set when
                    // it is muted below.
                    val audioChangeTrack = timeline.appendAudioTrack()
                    this.audioChangeTrack = audioChangeTrack
                    getMainTrackVideoArray().forEach {
                        it.audioChangeFile?.takeIf { it.length > 0 } ?: return@forEach
                        val clip = audioChangeTrack.appendClip(it.audioChangeFile)
                            ?: return@forEach
                        clip.setTrackIn(inputFL(it.clipInTrackIn))
                        clip.setTrackOut(inputFL(it.clipInTrackOut))
                        clip.setTrimIn(inputFL(it.clipTrimin))
                        clip.setTrimOut(inputFL(it.clipTrimout))
                        clip.isLoop = false
                        clip.setVolume(it.volume)
                        it.audioClip = clip
                        // The replacement audio is the only sound for this segment, because the
                        // video clip's own audio is muted.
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
                        clip.setVolume(it.volume)
                        clip.isLoop = it.isLoop
                        val trackIn = inputFL(it.clipInTrackIn)
                        val trackOut = inputFL(it.clipInTrackOut)
                        // The track range is applied only when it is non-empty. Otherwise the
                        // engine keeps its default placement.
                        if (trackOut > trackIn) {
                            clip.setTrackIn(trackIn)
                            clip.setTrackOut(trackOut)
                        }
                        // Trim is applied only if either end is positive, so 0/0 plays from the
                        // file's start.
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
                        // Dub and sound clips also keep their engine clip in musicClip.
                        it.musicClip = clip
                        clip.setVolume(it.volume)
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
                        clip.setVolume(it.volume)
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
                        "reloadTimeline: ${getMainTrackVideoArray().size} clips, dur=${timelineDuration}s"
                    )
                }).start()
            }
        }
    }

    fun updateThemeMusicWith(musicData: YZParserDataMusic) {
        // A musicType of 2 uses the path as given. Any other type, including null, resolves the
        // path under themePath.
        val musicPath = if ((musicData.musicType ?: 0) == 2) {
            musicData.path
        } else {
            val musicFile = "$themePath/${musicData.path}"
            if (!fileExists(musicFile)) {
                // If that file is missing, the first character is uppercased, so "music.mp3"
                // becomes "Music.mp3". This second path is used without checking that it exists.
                val path = musicData.path.take(1).uppercase().plus(musicData.path.drop(1))
                "$themePath/$path"
            } else {
                musicFile
            }
        }
        // Trim times arrive in milliseconds and are passed in seconds. A null isClipPlay counts as
        // false.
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
        // Only videoArray clips change, not the theme head/tail list. Any type other than 1, 2 or
        // 3 leaves backgrounds unchanged.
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
                    // Blur also sets bKClipBlurflag and a fixed blur value of 4.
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

}
