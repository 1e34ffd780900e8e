package com.obsavel.libvideoeditorunity

import hl.productor.aveditor.AimaAudioClip
import hl.productor.aveditor.AimaAudioTrack
import hl.productor.aveditor.AimaTimeline
import hl.productor.aveditor.AimaVideoTrack
import hl.productor.aveditor.AmVec2
import java.io.File
import java.io.Serializable

class YZPlayerManager : Serializable, Cloneable {


    /**
     * Engine objects are excluded from serialization and are null after deserializing. The clip
     * lists are kept.
     */
    @Transient
    var timeline: AimaTimeline? = null;

    @Transient
    private var videoTrack: AimaVideoTrack? = null // 主视频轨
    private var videoArray: MutableList<YZPlayerClip> = (mutableListOf<YZPlayerClip>()) // 主视频轨数据

    @Transient
    private var musicTrack: AimaAudioTrack? = null // 音乐轨
    private var musicArray = mutableListOf<YZPlayerClip>() // 音乐轨数据

    @Transient
    private var dubTrack: AimaAudioTrack? = null // 配音轨
    private var dubArray = mutableListOf<YZPlayerClip>()  // 配音轨数据

    @Transient
    private var soundTrack: AimaAudioTrack? = null // 音效轨
    private var soundArray = mutableListOf<YZPlayerClip>()  // 音效轨数据

    @Transient
    private var pipVideoTrack: AimaVideoTrack? = null // 画中画轨

    private val stickerArray = mutableListOf<YZPlayerClip>()  // 贴纸、绘画视频
    private val transitionArray = mutableListOf<YZPlayerClip>() // 转场
    private val overlayVideoArray = mutableListOf<YZPlayerClip>() // 画中画视频

    // 插入素材
    fun insertClip(clip: YZPlayerClip, atIndex: Int) {
        val arr: MutableList<YZPlayerClip> = getMediaArrayWithClip(clip)


        // 首个片段由主题生成时，视频/图片的插入位置前移一位
        val firstVideoClip = getMainTrackVideoArray().firstOrNull()
        // When the first main-track clip was created by a theme, a Video or Photo goes one slot
        // earlier in the list, clamped to 0..size. For example, atIndex 3 becomes 2 and atIndex 0
        // stays 0. The engine insert below still receives the unshifted atIndex.
        arr.add(
            if (firstVideoClip != null && firstVideoClip.mbCreateByTheme && (clip.mediaType == YZPlayerClipMediaType.Video || clip.mediaType == YZPlayerClipMediaType.Photo)
            ) {
                (atIndex - 1).coerceAtLeast(0).coerceIn(0..arr.size)
            } else {
                atIndex.coerceIn(0..arr.size)
            },
            clip
        )

        // Only the part before the first "#" reaches the track. A path with no "#" is passed
        // whole.
        val path = clip.clipFilePath.substringBefore("#")
        when (clip.mediaType) {
            YZPlayerClipMediaType.Video -> {
                // With no videoTrack, the clip stays listed but videoClip is null. The audio and
                // overlay branches behave the same way.
                clip.videoClip = videoTrack?.insertClip(
                    path,
                    atIndex,
                    inputFL(clip!!.clipTrimin),
                    inputFL(clip!!.clipTrimout)
                )
            }

            YZPlayerClipMediaType.Photo -> {
                clip.videoClip = videoTrack?.insertClip(
                    clip!!.clipFilePath,
                    atIndex,
                    inputFL(clip!!.clipTrimin),
                    inputFL(clip!!.clipTrimout)
                )

            }


            YZPlayerClipMediaType.Dub -> {
                clip.musicClip = dubTrack?.insertClip(
                    clip!!.clipFilePath,
                    atIndex,
                    inputFL(clip.clipTrimin),
                    inputFL(clip!!.clipTrimout)
                )
            }

            YZPlayerClipMediaType.Music -> {
                clip.musicClip = musicTrack?.insertClip(
                    clip!!.clipFilePath,
                    atIndex,
                    inputFL(clip!!.clipTrimin),
                    inputFL(clip!!.clipTrimout)
                )
            }

            YZPlayerClipMediaType.Sound -> {
                clip.musicClip = soundTrack?.insertClip(
                    clip!!.clipFilePath,
                    atIndex,
                    inputFL(clip!!.clipTrimin),
                    inputFL(clip!!.clipTrimout)
                )
            }

            YZPlayerClipMediaType.Sticker -> {
                // If there is no timeline, this returns after the clip is already in its array, so
                // it keeps no engine object and syncData is skipped. The same holds for the other
                // sticker, subtitle and mosaic branches.
                val timeline = this.timeline ?: return
                val videoClipSticker =
                    timeline.videoStickerMgr.addVideoClipSticker(8)
                videoClipSticker?.setFilePath(clip.clipFilePath)
                videoClipSticker?.loop = true
                clip.stickerClip = videoClipSticker
            }

            YZPlayerClipMediaType.Drawing -> {
                val timeline = this.timeline ?: return
                val videoClipSticker =
                    timeline.videoStickerMgr.addVideoClipSticker(7)
                videoClipSticker?.setFilePath(clip.clipFilePath)
                clip.stickerClip = videoClipSticker
            }

            YZPlayerClipMediaType.Subtitle -> {
                val timeline = this.timeline ?: return
                clip.subtitleClip =
                    timeline.videoStickerMgr.addSubtitleSticker(13)
            }

            YZPlayerClipMediaType.DynSubtitle -> {
                val timeline = this.timeline ?: return
                clip.dynSubtitleClip =
                    timeline.videoStickerMgr.addDynSubtitleSticker(11)
            }

            YZPlayerClipMediaType.FxSubtitle, YZPlayerClipMediaType.CustomFXWaterMark -> {
                val timeline = this.timeline ?: return

                clip.initFXJsonWithFolderPath(clip.clipFilePath)
                val engineSubtitleClip = timeline.videoStickerMgr.addEngineSubtitleSticker(
                    12,
                    clip.themeEngineType.toEngineInt()
                )
                if (clip.themeEngineType == YZEngineType.Engine3) {
                    // Engine3 reads its text configuration from config.json inside the clip
                    // folder, while other engines use the folder itself.
                    engineSubtitleClip?.setAETextConfigPath(clip.clipFilePath + "/config.json")
                } else {
                    engineSubtitleClip?.eng1EffectDir = clip.clipFilePath
                    clip.subtitleData?.let { data ->
                        engineSubtitleClip?.jsonAspect =
                            AmVec2(data.width, data.height)
                        engineSubtitleClip?.jsonScale = data.scale
                        // data.duration is divided by 1000 before inputFL, so 2500 becomes 2.5.
                        engineSubtitleClip?.jsonDuration = inputFL(data.duration / 1000f)

                        // Requires both sides to be positive so the ratio never divides by zero.
                        // For example, 200 and 50 give 4.
                        if (data.textWidth > 0 && data.textHeight > 0) {
                            engineSubtitleClip?.eng1TextFixAspect =
                                data.textWidth / data.textHeight
                        }
                    }
                }
                clip.engineSubtitleClip = engineSubtitleClip
            }

            YZPlayerClipMediaType.Mosica -> {
                val timeline = this.timeline ?: return
                // An existing folder is loaded as an FX effect. An empty or missing path falls
                // back to a watermark-removal effect.
                if (clip.clipFilePath.isNotEmpty() && File(clip.clipFilePath).exists()) {
                    clip.initFXJsonWithFolderPath(clip.clipFilePath)
                    connectFXandFXClip(clip)
                } else {
                    clip.mosaicClip =
                        timeline.videoEffectMgr.addWaterMarkRemoveEffect(0)
                }
            }

            YZPlayerClipMediaType.Fx -> {
                clip.initFXJsonWithFolderPath(clip.clipFilePath)
                connectFXandFXClip(clip)
            }

            YZPlayerClipMediaType.VideoOverlay, YZPlayerClipMediaType.ImageOverlay -> {
                val overlayVideoClip = pipVideoTrack?.insertClip(
                    clip.clipFilePath.split("#")[0],
                    atIndex,
                    inputFL(clip.clipTrimin),
                    inputFL(clip.clipTrimout)
                )
                overlayVideoClip?.normEffect?.videoCanvasHeightRatio = 1f
                clip.overlayVideoClip = overlayVideoClip
            }

            else -> {

            }
        }
        clip.syncData()
    }

    // 末尾插入素材
    fun insertClipAtLast(clip: YZPlayerClip) {
        val arr: MutableList<YZPlayerClip> = getMediaArrayWithClip(clip)
        insertClip(clip, arr.size)
    }

    // 删除特定位置的素材
    fun removeClipAtIndex(index: Int, fromArray: MutableList<YZPlayerClip>) {
        // An out-of-range index is ignored.
        if (index >= 0 && index < fromArray.size) {
            val clip = fromArray[index]
            removeClip(clip, fromArray)
        }
    }

    // 删除素材
    fun removeClip(clip: YZPlayerClip, fromArray: MutableList<YZPlayerClip>) {
        // Engine objects are detached first and the references cleared after, so a removed clip no
        // longer points at anything on the timeline.
        clip.videoClip?.removeFromParent()
        clip.stickerClip?.removeFromParent()
        clip.subtitleClip?.removeFromParent()
        clip.engineSubtitleClip?.removeFromParent()
        clip.dynSubtitleClip?.removeFromParent()
        clip.mosaicClip?.removeFromParent()
        clip.fxClip?.removeFromParent()
        clip.audioClip?.removeFromParent()
        clip.overlayVideoClip?.removeFromParent()
        clip.musicClip?.removeFromParent()
        clip.transitionClip?.removeFromParent()
        clip.amAmAdvanceMosAicEffect?.removeFromParent()

        clip.videoClip = null
        clip.stickerClip = null
        clip.subtitleClip = null
        clip.engineSubtitleClip = null
        clip.dynSubtitleClip = null
        clip.mosaicClip = null
        clip.fxClip = null
        clip.audioClip = null
        clip.overlayVideoClip = null
        clip.musicClip = null
        clip.transitionClip = null


        clip.amAmAdvanceMosAicEffect = null

        // AI-related clips are also referenced from each main clip's aiMosaicArray, so those
        // references are dropped too.
        if (clip.isRelateAi) {
            videoArray.forEach { item ->
                item.aiMosaicArray.remove(clip)
            }
        }

        fromArray.remove(clip)
    }

    fun removeClip(clip: YZPlayerClip) {
        val arr = getMediaArrayWithClip(clip)
        if (clip.mediaType == YZPlayerClipMediaType.Video || clip.mediaType == YZPlayerClipMediaType.Photo) {
            val index = getMainTrackVideoArray().indexOf(clip)
            // Only transitions whose clipTransitionIndex equals the removed clip's main-track
            // position are deleted.
            if (index >= 0 && transitionArray.isNotEmpty()) {
                val list = mutableListOf<YZPlayerClip>()
                transitionArray.forEach {
                    if (it.clipTransitionIndex == index) {
                        list.add(it)
                    }
                }
                list.forEach {
                    removeTransitionClip(it)
                }
                // Remaining transitions are renumbered by their position in transitionArray, so
                // three survivors get 0, 1 and 2 whatever indexes they held before.
                transitionArray.forEachIndexed { index, item ->
                    item.clipTransitionIndex = index
                }
            }
        }
        removeClip(clip, arr)
    }

    fun removeClipWithType(type: YZPlayerClipMediaType) {
        // Iterates over a copy because removeClip mutates the underlying list.
        getArrayByType(type).toMutableList().forEach {
            removeClip(it)
        }
    }

    fun replaceClip(originClip: YZPlayerClip, withClip: YZPlayerClip) {
        // The new clip is inserted before the old one is removed, so the index still refers to the
        // original slot. The old clip is then found and removed by identity, not by position.
        val index = findIndexClipInArray(originClip)
        insertClip(withClip, index)
        removeClip(originClip)
    }

    // 交换轨道内两个素材的位置
    fun exchangeClipAtIndex(toIndex: Int, withClipAtIndex: Int, isVideoArray: Boolean) {
        // Any call with isVideoArray false operates on stickerArray.
        val arr =
            when {
                isVideoArray -> videoArray
                else -> stickerArray
            }

        if (toIndex >= 0 && toIndex < arr.size && withClipAtIndex >= 0 && withClipAtIndex < arr.size) {
            val clip = arr[withClipAtIndex]

            // 通过交换元素的方式实现exchange
            if (withClipAtIndex <= toIndex) {
                for (i in withClipAtIndex until toIndex) {
                    var index = arr.indexOf(clip)
                    if (index < toIndex) {
                        arr.removeAt(index)
                        arr.add(index + 1, clip)
                    }
                }
            } else {
                for (i in withClipAtIndex downTo toIndex + 1) {
                    var index = arr.indexOf(clip)
                    if (index > toIndex) {
                        arr.removeAt(index)
                        arr.add(index - 1, clip)
                    }
                }
            }

            if (isVideoArray) {
                // The engine clip is detached and reinserted at toIndex so the track order matches
                // the list.
                videoTrack?.let { videoTrack ->
                    clip.videoClip?.removeFromParent()
                    val path = clip.clipFilePath.split("#")[0]
                    if (path.isEmpty()) {
                        return
                    }
                    val newVideoClip = videoTrack.insertClip(
                        path, toIndex, (clip.clipTrimin * 1000000f).toLong(),
                        (clip.clipTrimout * 1000000f).toLong()
                    )
                    if (newVideoClip != null) {
                        updateSingleClipData(newVideoClip, clip)
                    }
                }
            }

        }
    }

    fun addSoundClipWithPath(filePath: String, mediaType: YZPlayerClipMediaType): YZPlayerClip {
        val clip = YZPlayerClip().also {
            it.clipFilePath = filePath
            it.mediaType = mediaType
        }

        var musicClip: AimaAudioClip? = null
        val path = filePath.split("#")[0]
        when (mediaType) {
            YZPlayerClipMediaType.Music -> {
                musicArray.add(clip)
                musicClip = musicTrack?.appendClip(path)
            }

            YZPlayerClipMediaType.Dub -> {
                dubArray.add(clip)
                musicClip = dubTrack?.appendClip(path)
            }

            YZPlayerClipMediaType.Sound -> {
                soundArray.add(clip)
                musicClip = soundTrack?.appendClip(path)
            }

            else -> {
                // Any type other than Dub or Sound goes to the music track.
                musicArray.add(clip)
                musicClip = musicTrack?.appendClip(path)
            }
        }
        // Every appended audio clip loops.
        musicClip?.loop = true
        clip.musicClip = musicClip
        return clip
    }

    // 按给定时长裁剪音乐轨，超出时长的音乐片段被删除
    fun reloadMusicTrack(duration: Float) {
        if (musicArray.isNotEmpty()) {
            // A lone clip starting at 0 is only shortened, never deleted, even when duration is 0.
            if (musicArray.size == 1 && musicArray.first().clipInTrackIn == 0f) {
                val mClip = musicArray.first()
                if (duration < mClip.clipInTrackIn + mClip.clipInTrackOut) {
                    mClip.clipInTrackOut = duration

                }
            } else {
                val deletedArray = mutableListOf<YZPlayerClip>()
                musicArray.forEach { mClip ->
                    if (mClip.clipInTrackIn >= duration) {
                        deletedArray.add(mClip)
                    } else if (mClip.clipInTrackOut > duration) {
                        // This always works out to duration. For example, in 4 and out 12 with
                        // duration 10 gives out 10. Clips starting at or after duration are
                        // collected and removed only after the loop, so musicArray is not changed
                        // while it is being iterated.
                        mClip.clipInTrackOut =
                            mClip.clipInTrackIn + (duration - mClip.clipInTrackIn)
                    }
                }
                deletedArray.forEach {
                    removeClip(it)
                }
            }
        }
    }

    // 添加画中画
    fun addPIPWithFilePath(filepath: String, isVideo: Boolean): YZPlayerClip {
        val clip = YZPlayerClip().also {
            it.clipFilePath = filepath
            it.mediaType =
                if (isVideo) YZPlayerClipMediaType.VideoOverlay else YZPlayerClipMediaType.ImageOverlay
        }

        val path = filepath.split("#")[0]
        val overlayVideoClip = pipVideoTrack?.appendClip(path)
        // Image overlays get a minimum duration of inputFL(3f), while video overlays keep their
        // own length.
        if (!isVideo) {
            overlayVideoClip?.setMinDuration(inputFL(3f))
        }
        overlayVideoClip?.normEffect?.videoCanvasHeightRatio = 1f
        clip.overlayVideoClip = overlayVideoClip
        overlayVideoArray.add(clip)
        return clip
    }

}
