package com.obsavel.libvideoeditorunity

import hl.productor.aveditor.AimaAudioTrack
import hl.productor.aveditor.AimaTimeline
import hl.productor.aveditor.AimaVideoClip
import hl.productor.aveditor.AimaVideoTrack
import hl.productor.aveditor.AmVec2
import java.io.Serializable

class YZPlayerManager : Serializable, Cloneable {
    // 引擎轨道 (不参与序列化)
    @Transient
    private var dubTrack: AimaAudioTrack? = null

    @Transient
    private var musicTrack: AimaAudioTrack? = null

    @Transient
    private var timeline: AimaTimeline? = null

    @Transient
    private var videoTrack: AimaVideoTrack? = null

    // 主轨道-----------------------------------------------------------------
    // 主轨道数据资源 (Serializable)
    var videoArray: MutableList<YZPlayerClip> = mutableListOf()

    // 转场工程文件
    private val transitionArray: MutableList<YZPlayerClip> = mutableListOf()

    // Fx资源
    private val fxArray: MutableList<YZPlayerClip> = mutableListOf()

    // 视频叠加资源
    private val overlayVideoArray: MutableList<YZPlayerClip> = mutableListOf()

    // 图片叠加资源
    private val stickerArray: MutableList<YZPlayerClip> = mutableListOf()

    // 字幕资源-----------------------------------------------------------------
    // 字幕资源
    private val subTitleArray: MutableList<YZPlayerClip> = mutableListOf()

    // FxSubtitle
    private val fxSubTitleArray: MutableList<YZPlayerClip> = mutableListOf()

    // 动态字幕
    private val dynSubTitleArray: MutableList<YZPlayerClip> = mutableListOf()

    // 水印资源
    private val warterMarkArray: MutableList<YZPlayerClip> = mutableListOf()

    // 自定义水印
    private val customWarterMarkArray: MutableList<YZPlayerClip> = mutableListOf()

    // 画笔--马赛克-----------------------------------------------------------------
    // 画笔
    private val drawingStickerArray: MutableList<YZPlayerClip> = mutableListOf()

    // 马赛克 (YZPlayerClip)
    private val mosaicArray: MutableList<YZPlayerClip> = mutableListOf()

    // 其它------------------------------------------------------------
    // Fx资源
    fun addFXClipWithFilePath(filepath: String): YZPlayerClip {
        val fxClip = YZPlayerClip()
        fxClip.clipFilePath = filepath
        fxClip.mediaType = YZPlayerClipMediaType.Fx

        // 设置MediaID
        fxClip.mediaID = findMediaIDWithPath(filepath)

        // 读取本地json文件
        fxClip.initFXJsonWithFolderPath(filepath)

        // 连接videoClip
        connectFXandFXClip(fxClip)

        fxArray.add(fxClip)
        return fxClip
    }

    /**
     * 创建MosicaClip
     *
     * @param filePath
     * @return
     */
    fun addMosicaClipWithFilePath(filePath: String): YZPlayerClip {
        val mosicaClip = YZPlayerClip()
        mosicaClip.clipFilePath = filePath
        mosicaClip.mediaType = YZPlayerClipMediaType.Mosica
        // An empty path creates a plain engine effect on the timeline. Any other path is treated
        // as a JSON template folder and connected like an Fx clip.
        if (filePath.isEmpty()) {
            // 创建马赛克Clip
            timeline?.let {
                mosicaClip.mosaicClip =
                    it.videoEffectMgr.addWaterMarkRemoveEffect(
                        0,
                    )
            }
        } else {
            // 读取本地json模板文件
            mosicaClip.initFXJsonWithFolderPath(filePath)
            // 连接videoClip
            connectFXandFXClip(mosicaClip)
        }
        mosaicArray.add(mosicaClip)
        return mosicaClip
    }

    /**
     * 字幕资源-----------------------------------------------------------------
     *
     * 创建SubtitleClip
     */
    fun addSubTitleWithText(text: String): YZPlayerClip {
        val subtitleClip = YZPlayerClip()
        subtitleClip.mediaType = YZPlayerClipMediaType.Subtitle
        subtitleClip.clipText = text
        subTitleArray.add(subtitleClip)

        // 添加字幕贴纸
        timeline?.let {
            subtitleClip.subtitleClip =
                it.videoStickerMgr.addSubtitleSticker(
                    13,
                )
        }

        return subtitleClip
    }

    /**
     * 创建字幕FxSubtitleClip
     *
     * @param filePath       字幕文件夹路径
     * @param andClipText    字幕内容
     * @param withMediaType  字幕类型
     * @return
     */
    fun addFxSubtitleWithfxPath(
        filePath: String,
        andClipText: String,
        withMediaType: YZPlayerClipMediaType,
    ): YZPlayerClip {
        var mediaType = withMediaType
        // Every type other than CustomFXWaterMark is stored as FxSubtitle, and that choice also
        // picks which array receives the clip.
        if (withMediaType != YZPlayerClipMediaType.CustomFXWaterMark) {
            // 默认字幕模板
            mediaType = YZPlayerClipMediaType.FxSubtitle
        }

        val fxSubtitleClip = YZPlayerClip()
        fxSubtitleClip.clipFilePath = filePath
        fxSubtitleClip.clipText = andClipText
        fxSubtitleClip.mediaType = mediaType

        // 读取fx
        fxSubtitleClip.initFXJsonWithFolderPath(filePath)

        timeline?.let { currentTimeline ->
            // 添加FxSubtitle
            val am_t =
                currentTimeline.videoStickerMgr.addEngineSubtitleSticker(
                    12,
                    fxSubtitleClip.themeEngineType.toEngineInt(),
                )

            // 初始化FxSubtitle参数
            if (fxSubtitleClip.themeEngineType == YZEngineType.Engine3) {
                // 引擎3
                am_t?.setAETextConfigPath("$filePath/config.json")
            } else {
                // 引擎1
                am_t?.eng1EffectDir = filePath
                fxSubtitleClip.subtitleData?.let {
                    am_t?.jsonAspect = AmVec2(it.width, it.height)
                    am_t?.jsonScale = it.scale
                    // The duration is divided by 1000 before inputFL, e.g. 2500 becomes 2.5.
                    am_t?.jsonDuration = inputFL(it.duration / 1000f)

                    // Set the aspect ratio while the jsonData text width and height > 0.0f
                    if (it.textWidth > 0.0f && it.textHeight > 0.0f) {
                        // Both sides must be positive so the ratio never divides by zero, e.g. 300
                        // / 100 gives 3.0.
                        am_t?.eng1TextFixAspect = it.textWidth / it.textHeight
                    }
                }
            }

            // Bind subtitleSticker To subTitleClip
            fxSubtitleClip.engineSubtitleClip = am_t
        }
        if (mediaType == YZPlayerClipMediaType.CustomFXWaterMark) {
            customWarterMarkArray.add(fxSubtitleClip)
        } else {
            fxSubTitleArray.add(fxSubtitleClip)
        }

        return fxSubtitleClip
    }

    /**
     * 创建DynSubtitleClip
     *
     * @param text 动态字幕内容
     * @return
     */
    fun addDynSubtitleWithText(text: String): YZPlayerClip {
        val dynSubtitleClip = YZPlayerClip()
        dynSubtitleClip.mediaType = YZPlayerClipMediaType.DynSubtitle
        dynSubtitleClip.clipText = text
        dynSubTitleArray.add(dynSubtitleClip)

        timeline?.let {
            // 创建动态字幕
            val dynamicEngineSubtitleSticker =
                it.videoStickerMgr.addDynSubtitleSticker(
                    11,
                )

            // The dynamic sticker is set to loop, with direction 0 and speed 1.0.
            dynamicEngineSubtitleSticker?.setMoveDir(0)
            dynamicEngineSubtitleSticker?.setLoop(true)
            dynamicEngineSubtitleSticker?.setMoveSpeed(1.0f)

            dynSubtitleClip.dynSubtitleClip = dynamicEngineSubtitleSticker
        }

        return dynSubtitleClip
    }

    /**
     * 添加水印，贴纸
     *
     * @param path      图片路径
     * @param withType  Sticker
     * @return 贴纸、水印Clip
     */
    fun addStickerWithPath(
        path: String,
        withType: YZPlayerClipMediaType,
    ): YZPlayerClip {
        val stickerClip = YZPlayerClip()
        stickerClip.clipFilePath = path
        stickerClip.mediaType = withType
        // CustomFXWaterMark shares customWarterMarkArray with CustomWaterMark. Unlisted types fall
        // back to stickerArray.
        when (withType) {
            YZPlayerClipMediaType.Sticker -> {
                stickerArray.add(stickerClip)
            }
            YZPlayerClipMediaType.Drawing -> {
                drawingStickerArray.add(stickerClip)
            }
            YZPlayerClipMediaType.CustomWaterMark -> {
                customWarterMarkArray.add(stickerClip)
            }
            YZPlayerClipMediaType.WaterMark -> {
                warterMarkArray.add(stickerClip)
            }

            YZPlayerClipMediaType.CustomFXWaterMark -> {
                customWarterMarkArray.add(stickerClip)
            }
            else -> {
                stickerArray.add(stickerClip)
            }
        }
        // 添加图片
        var index = 8

        if (withType == YZPlayerClipMediaType.Drawing) {
            index = 7
        }
        if (withType == YZPlayerClipMediaType.CustomWaterMark || withType == YZPlayerClipMediaType.CustomFXWaterMark) {
            index = 16
        }
        if (withType == YZPlayerClipMediaType.WaterMark) {
            index = 16
        }
        timeline?.let {
            val aep =
                it.videoStickerMgr.addVideoClipSticker(
                    index,
                )

            aep?.filePath = path
            aep?.setLoop(true)
            aep?.setVideoCanvasHeightRatio(1.0f)
            stickerClip.stickerClip = aep
        }

        return stickerClip
    }

    // 移除贴纸
    fun removeStickerWith(path: String) {
        // Only stickerArray is searched, so drawings and watermarks are not found here. With
        // duplicate paths only the first match is removed.
        val stickerClip = stickerArray.firstOrNull { it.clipFilePath == path }
        stickerClip?.let {
            stickerClip.stickerClip?.removeFromParent()
            stickerClip.stickerClip = null
            stickerArray.remove(stickerClip)
        }
    }

    // 更新自定义贴纸时长
    fun updateCustomWaterMarkDuration(duration: Float) {
        customWarterMarkArray.forEach {
            // This applies to both image and FX custom watermarks, because both live in this
            // array.
            it.clipInTrackOut = duration
        }
    }

    /**
     * 转场
     *
     * @param itemPath       转场文件路径
     * @param andAtIndex     转场作用的下标
     * @return
     */
    fun addTransition(
        itemPath: String,
        andAtIndex: Int,
    ): YZPlayerClip {
        // 获取preClip
        val previewClip = getMainTrackVideoArray().getOrNull(andAtIndex)

        val mediaClip = YZPlayerClip()
        mediaClip.clipFilePath = itemPath
        mediaClip.mediaType = YZPlayerClipMediaType.Transition
        // If andAtIndex is outside the main track, preUUID is -1.
        mediaClip.preUUID = previewClip?.clipUUID ?: -1

        // 读取config.json
        mediaClip.configJsonModelWithDir(itemPath)

        // 加载转场
        initTransEngineWithClip(mediaClip, andAtIndex, null)
        return mediaClip
    }

    // 移除转场
    fun removeTransitionClip(transitionClip: YZPlayerClip) {
        transitionArray.remove(transitionClip)
        transitionClip.transitionClip?.removeFromParent()
        transitionClip.transitionClip = null
    }

    // 获取转场
    fun getTransitionClip(videoClip: YZPlayerClip): YZPlayerClip? {
        val transitionClip =
            transitionArray.firstOrNull {
                it.preUUID == videoClip.clipUUID
            }
        // With no preUUID match, the lookup falls back to the transition at the same position as
        // the clip in videoArray. A clip not in videoArray gives index -1, so the result is null.
        if (transitionClip == null) {
            val videoIndex = videoArray.indexOf(videoClip)
            return transitionArray.getOrNull(videoIndex)
        }

        return transitionClip
    }

    /**
     * 调节转场时长
     *
     * @param transitionDuration  转场时长
     * @param withTransitionClip  当前选中的转场Clip
     */
    fun adjustTransitionDuration(
        transitionDuration: Float,
        withTransitionClip: YZPlayerClip,
    ) {
        // The model duration is always stored. The engine value changes only when a transition is
        // bound.
        withTransitionClip.duration = transitionDuration

        withTransitionClip.transitionClip?.let {
            it.transitionDuration = inputFL(transitionDuration)
        }
    }

    /**
     * 复制Clip
     *
     * @param clip 被复制的Clip
     * @return 复制出的Clip
     */
    fun copyClipWith(clip: YZPlayerClip): YZPlayerClip {
        // 如果该片段有叠加mask也要拷贝
        val clipType = clip.overlayMaskType
        val overlayShowmaskType = clip.overlayMaskShowType
        val maskCenter = clip.overlayMaskCenter
        val maskRectSize = clip.overlayMaskRectSize
        val maskRotate = clip.overlayMaskRotation
        val maskGradient = clip.overlayMaskGradient
        // overlayMaskType is None only while clone() runs. All six mask fields are then restored
        // on the original and set on the copy, so both end with the same mask values.
        clip.overlayMaskType = YZPlayerClipStickerMaskType.None
        val copyClip = clip.clone()
        copyClip.copy = true
        clip.overlayMaskType = clipType
        clip.overlayMaskShowType = overlayShowmaskType
        clip.overlayMaskCenter = maskCenter
        clip.overlayMaskRectSize = maskRectSize
        clip.overlayMaskRotation = maskRotate
        clip.overlayMaskGradient = maskGradient
        copyClip.overlayMaskType = clipType
        copyClip.overlayMaskShowType = overlayShowmaskType
        copyClip.overlayMaskCenter = maskCenter
        copyClip.overlayMaskRectSize = maskRectSize
        copyClip.overlayMaskRotation = maskRotate
        copyClip.overlayMaskGradient = maskGradient
        when (clip.mediaType) {
            YZPlayerClipMediaType.VideoOverlay, YZPlayerClipMediaType.ImageOverlay -> {
                // insertClip
                val indexClip = overlayVideoArray.indexOf(clip)
                // indexOf gives -1 for a clip not in the array, so the copy goes to index 0.
                // coerceIn keeps the index within 0..size.
                insertClip(copyClip, (indexClip + 1).coerceIn(0, overlayVideoArray.size))
            }
            else -> {
                val indexClip = videoArray.indexOf(clip)
                insertClip(copyClip, (indexClip + 1).coerceIn(0, videoArray.size))
            }
        }

        return copyClip
    }

    // 主轨道图片的运动效果开关，开启时为每张图片添加运动缩放效果
    fun photoMoveMode(hasAtoB: Boolean) {
        videoArray.filter { it.mediaType == YZPlayerClipMediaType.Photo }.forEach {
            it.hasAtoB = hasAtoB
            // Only true touches the engine. Passing false clears the flag and leaves existing
            // effects as they are.
            if (hasAtoB) {
                it.videoClip?.videoEffectMgr?.addMoveZoomEffect(6)
            }
        }
    }

    /**
     * 分割音频轨道上的Clip
     *
     * @param currentTime
     * @param withClip
     * @return
     */
    fun splitAudioClip(
        currentTime: Float,
        withClip: YZPlayerClip,
    ): YZPlayerClip {
        // 获取Clip所在的数组
        val mediaArray = getMediaArrayWithClip(withClip)
        // 保存拷贝前的index
        val originIndex = mediaArray.indexOf(withClip)

        // 齐位操作
        val startTime = withClip.clipInTrackIn

        // 因为有copyAudio的操作，需要同时关闭originAudio Clip 和 copyAudio Clip的AtoB
        withClip.audioLoop = false

        // 拷贝音频clip
        val copyClip = withClip.clone()

        // The copy is inserted at originIndex + 1, the same index the engine gives the second
        // half, which keeps list and track indices aligned.
        when (withClip.mediaType) {
            YZPlayerClipMediaType.Music -> {
                // splitClip
                (musicTrack)?.splitClip(originIndex, inputFL(currentTime - startTime))
                // 获取AvAudio对应的EEClip
                val musicClip_ = musicTrack?.getClipByIndex(originIndex + 1)
                // insertClip
                mediaArray.add(originIndex + 1, copyClip)
                // 设置对应ClipInTrackOut
                copyClip.musicClip = musicClip_
                // With no engine clip, for example when the track is null, the copy keeps its
                // cloned trim and timing.
                if (musicClip_ != null) {
                    copyClip.clipTrimin = outputFL(musicClip_.trimIn)
                    copyClip.clipTrimout = outputFL(musicClip_.trimOut)
                    copyClip.clipInTrackIn = withClip.clipInTrackOut
                    copyClip.clipInTrackOut = copyClip.clipInTrackIn + copyClip.clipTrimDuration
                }
            }
            YZPlayerClipMediaType.Dub -> {
                // splitClip
                (dubTrack)?.splitClip(originIndex, inputFL(currentTime - startTime))
                // 获取AvAudio对应的EEClip
                val musicClip_ = dubTrack?.getClipByIndex(originIndex + 1)
                // insertClip
                mediaArray.add(originIndex + 1, copyClip)
                // 设置对应ClipInTrackOut
                copyClip.musicClip = musicClip_
                if (musicClip_ != null) {
                    copyClip.clipTrimin = outputFL(musicClip_.trimIn)
                    copyClip.clipTrimout = outputFL(musicClip_.trimOut)
                    copyClip.clipInTrackIn = withClip.clipInTrackOut
                    copyClip.clipInTrackOut = copyClip.clipInTrackIn + copyClip.clipTrimDuration
                }
            }
            else -> {
                mediaArray.add(originIndex + 1, copyClip)
            }
        }
        // 设置originAudio
        withClip.clipInTrackIn = startTime
        withClip.clipInTrackOut = startTime + withClip.duration
        withClip.audioLoop = true

        copyClip.audioLoop = true

        // 设置EEClip数据
        copyClip.syncData()
        return copyClip
    }

    /**
     * Array 安全取数
     */
    fun getClipFromArray(
        index: Int,
        array: List<YZPlayerClip>,
    ): YZPlayerClip? {
        // Returns null instead of throwing for a negative or too-large index.
        if (index < 0 || index >= array.size) return null
        return array[index]
    }

    // 主轨道视频分割
    fun splitVideoClip(
        currentTime: Float,
        withClip: YZPlayerClip,
    ): YZPlayerClip {
        // The engine split uses the index in getMainTrackVideoArray(), while the list insert uses
        // the index in videoArray.
        val index = getMainTrackVideoArray().indexOf(withClip)
        val startTime = withClip.clipInTrackIn

        var videoClip_: AimaVideoClip? = null
        videoTrack?.splitClip(index, inputFL(currentTime - startTime))
        videoClip_ = videoTrack?.getClipByIndex(index + 1)
        val copyClip = withClip.clone()
        copyClip.videoClip = videoClip_

        var copyindex = videoArray.indexOf(withClip)
        // If the clip is not in videoArray, the copy is returned without being stored.
        if (copyindex >= 0) videoArray.add(copyindex + 1, copyClip)
        // 设置EEClip数据
        copyClip.syncData()
        return copyClip
    }
}
