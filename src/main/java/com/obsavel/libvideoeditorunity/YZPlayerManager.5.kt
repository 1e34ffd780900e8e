package com.obsavel.libvideoeditorunity

import android.util.Log
import com.obsavel.libvideoeditorunity.datamodel.YZMediaMdoel
import com.obsavel.libvideoeditorunity.datamodel.YZParserDataEffect
import hl.productor.aveditor.AimaTimeline
import java.io.Serializable

/**
 * @zh-cn YZPlayerManager 方案管理器，方案可以音乐，图片的增删，替换，预览和导出功能
 * @en-us Timeline manager, manage AimaTimeline AE version theme,different music,media
 */
class YZPlayerManager : Serializable, Cloneable {

    private var creatByDraft: Boolean = false
    private var trackHeader: String = "My Video"
    private var trackTail: String = "Thanks for Watching"
    /**
     * This field is transient, so it is null after Java deserialization and must be set again.
     */
    @Transient
    private var themeOverlayClip: YZPlayerClip? = null
    private var trackHeaderFlag: Boolean = true
    private var trackTailFlag: Boolean = true
    /**
     * This field is transient, so it is null after deserialization. Until a timeline is attached,
     * addThemeTimeline applies no effects.
     */
    @Transient
    private var timeline: AimaTimeline? = null
    private var videoArray: MutableList<YZPlayerClip> = mutableListOf()
    private val transitionArray: MutableList<YZPlayerClip> = mutableListOf()
    private var themePath: String = ""
    private var themeModel: YZMediaMdoel? = null
    private var headEffect: YZParserDataEffect? = null
    private var tailEffect: YZParserDataEffect? = null
    private var globalEffect: YZParserDataEffect? = null
    private var themeReloadNeedUpdateMusic: Boolean = true

    private var timelineType: YZPlayManagerTimelineType = YZPlayManagerTimelineType.Custom

    /**
     *
     * 添加方案
     * Add Ae Theme
     *
     * @param themePath String Ae 方案文件夹的本地绝对地址
     */
    fun addThemeTimeline(
        themePath: String,
        withHeader: String,
        tail: String,
        withType: YZPlayManagerTimelineType
    ) {
        this.themePath = themePath
        timelineType = withType
        // Header and tail texts are reset only for Custom themes. They default by language and are
        // overridden by non-empty arguments.
        if (withType == YZPlayManagerTimelineType.Custom) {
            val currentLanguageIszhCN = currentLanguageIszhCN()
            trackHeader = if (currentLanguageIszhCN) {
                "我的视频"
            } else {
                "My Video"
            }
            trackTail = if (currentLanguageIszhCN) {
                "谢谢观看"
            } else {
                "Thanks for Watching"
            }
            if (withHeader.count() > 0) {
                trackHeader = withHeader
            }
            if (tail.count() > 0) {
                trackTail = tail
            }
        }
        configJsonModelWithDir(themePath)
        // If the theme model could not be loaded, this stops after storing themePath, the type and
        // the texts.
        val model = themeModel ?: return
        //如果是AE 方案,并且是自定义分类的模板
        //ae type
        if (withType == YZPlayManagerTimelineType.Custom &&
            model.eeVersion.count() > 0
        ) {
            // AE custom themes (non-empty eeVersion) and AEKadian themes are handled elsewhere and
            // skip effect parsing.
            addAECustomTheme(themePath)
            return
        } else if (withType == YZPlayManagerTimelineType.AEKadian) {
            addAEKadianTheme(themePath)
            return
        }
        //轨道特效
        val timelineEffectPipArray: ArrayList<YZParserDataEffect> = ArrayList()
        //转场特效
        val timelineEffectTransitionArray: ArrayList<YZParserDataEffect> = ArrayList()
        //字幕特效
        val timelineTextArray: ArrayList<YZParserDataEffect> = ArrayList()
        //解析all theme effect json
        model.effectList.forEach {
            // Effects of any other type are ignored. For Head, Tail and GlobalOverlay, the last
            // one in the list wins.
            if (it.type == YZEffectType.Text.value) {
                timelineTextArray.add(it)
            } else if (it.type == YZEffectType.PIP.value) {
                timelineEffectPipArray.add(it)
            } else if (it.type == YZEffectType.Transition.value) {
                timelineEffectTransitionArray.add(it)
            } else if (it.type == YZEffectType.Head.value) {
                headEffect = it
            } else if (it.type == YZEffectType.Tail.value) {
                tailEffect = it
            } else if (it.type == YZEffectType.GlobalOverlay.value) {
                globalEffect = it
            }
        }
        // userDurationArray takes precedence, so Engine3 wins even when engineType is set.
        var engintype = YZEngineType.Engine1
        if (model.userDurationArray.isNotEmpty()) {
            engintype = YZEngineType.Engine3
        } else if (model.engineType) {
            engintype = YZEngineType.Engine2
        }
        if (withType == YZPlayManagerTimelineType.Kadian) {
            //处理卡点方案模板
            // Index into clip_duration; freeze-frame clips reuse the previous entry and do not advance it
            var durationIndex = 0
            for (it in videoArray) {
                //解析模版默认时长
                if (model.clip_duration.isNotEmpty()) {
                    if (it.isFreezeFrame) {
                        // When the first clip is a freeze frame, getOrNull(-1) returns null, so
                        // the clip gets 0 ms. Any entry that is not an Int also falls back to 0.
                        val mediaDurationMS = (model.clip_duration.getOrNull(durationIndex - 1) as? Int) ?: 0
                        if (it.mediaType == YZPlayerClipMediaType.Photo) {
                            it.minDuration = mediaDurationMS / 1000.0f
                        } else {
                            // Video clips are trimmed from their own in-point. For example,
                            // clipTrimin 2.0 with a 1500 ms entry gives clipTrimout 3.5.
                            it.clipTrimout = it.clipTrimin + mediaDurationMS / 1000.0f
                        }
                        continue
                    } else {
                        val mediaDurationMS = (model.clip_duration.getOrNull(durationIndex) as? Int) ?: 0
                        if (it.mediaType == YZPlayerClipMediaType.Photo) {
                            it.minDuration = mediaDurationMS / 1000.0f
                        } else {
                            it.clipTrimout = it.clipTrimin + mediaDurationMS / 1000.0f
                        }
                        durationIndex++
                    }
                }
            }
        }

        // Without a timeline no effects, header, tail, background or music are applied.
        if (timeline != null) {
            var transitionIndex = 0
            if (model.isTransRand && timelineEffectTransitionArray.count() > 0) {
                // Math.random() is in [0, 1), so the index is always below the count.
                transitionIndex = (Math.random() * timelineEffectTransitionArray.count()).toInt()
            }
            val videofxTotalDuration = model.totalDuration / 1000.0f
            var pipKey = 0
            for (it in videoArray) {
                // A global filter is applied only when filterId is positive.
                if (model.filterId > 0) {
                    it.addClipFilterWithName(model.globalFilterName)
                }
                if (timelineEffectPipArray.size > 0) {
                    //增加多个特效，进行循环，处理每一个特效
                    val fEffect = timelineEffectPipArray[pipKey]
                    //在 engine3 项目中，特效放在方案目录中
                    val videofxFilePath = if (engintype == YZEngineType.Engine3) {
                        model.path
                    } else {
                        fEffect.path
                    }
                    val timelineEffect = it.videoClip?.videoEffectMgr?.addEngineEffect(
                        4,
                        toEngineInt(engintype)
                    )
                    if (timelineEffect != null) {
                        val videofxFullFilePath = "$themePath/$videofxFilePath"
                        when (engintype) {
                            YZEngineType.Engine1 -> {
                                timelineEffect.eng1EffectDir = "$videofxFullFilePath/"
                                timelineEffect.jsonDuration =
                                    (fEffect.duration / 1000.0f).inputFL()
                            }

                            YZEngineType.Engine2 -> {
                                timelineEffect.setEng23VideoFxFile(
                                    it.checkBestVideofxFilePath(
                                        videofxFullFilePath
                                    )
                                )
                                // Kadian ZK 方案会自己赋值动画时长
                                if (withType == YZPlayManagerTimelineType.Kadian) {
                                    // Kadian Engine2 effects run over the whole theme duration and
                                    // are limited to the effect's start/end range.
                                    timelineEffect.jsonDuration = videofxTotalDuration.inputFL()
                                    timelineEffect.setEng2JsonEffectRange(
                                        (fEffect.start_time / 1000.0f).inputFL(),
                                        (fEffect.end_time / 1000.0f).inputFL()
                                    )
                                } else {
                                    timelineEffect.jsonDuration =
                                        (fEffect.duration / 1000.0f).inputFL()
                                }
                                timelineEffect.jsonPlayMode = (fEffect.play_mode ?: 0).toLong()

                                //轨转预览 webp 地址
                                val webpPath = checkWebpFilePath(videofxFullFilePath)
                                if (fileExists(webpPath)) {
                                    timelineEffect.setEng2Webp(webpPath, true)
                                }
                            }

                            YZEngineType.Engine3 -> {
                                timelineEffect.setEng23VideoFxFile("$videofxFullFilePath/1.videofx")
                                timelineEffect.jsonDuration =
                                    (fEffect.duration / 1000.0f).inputFL()
                                // Engine3 ignores the effect's play_mode and always uses 1.
                                timelineEffect.jsonPlayMode = 1
                            }

                            else -> {
                            }
                        }
                    }
                    // PIP effects are assigned round-robin. With 2 effects and 5 clips the order
                    // is 0, 1, 0, 1, 0.
                    pipKey++
                    if (pipKey >= timelineEffectPipArray.size) {
                        pipKey = 0
                    }
                }


                // Transitions are added only when there is more than one clip.
                if (timelineEffectTransitionArray.isNotEmpty() &&
                    videoArray.size > 1
                ) {
                    //有转场特效，并且视频数大于1个
                    val fEffect = timelineEffectTransitionArray[transitionIndex]
                    var videofxFilePath = "$themePath/${fEffect.path}"
                    when (engintype) {
                        YZEngineType.Engine1 -> {
                            videofxFilePath += "/"
                        }

                        YZEngineType.Engine2 -> {
                            videofxFilePath = it.checkBestVideofxFilePath(videofxFilePath)
                        }

                        YZEngineType.Engine3 -> {
                            videofxFilePath = "$themePath/${model.path}/1.videofx"
                        }

                        else -> {
                        }
                    }
                    val endIndex = findIndexClipInArray(it)
                    // A transition joins a clip to the next one, so the last clip never gets one.
                    if (endIndex != videoArray.size - 1) {
                        // A user-added transition (not created by the theme) at this index is
                        // kept. In Kadian mode the theme transition is added anyway.
                        val hasTransition = transitionArray.any { trans ->
                            return@any (trans.clipTransitionIndex == endIndex) &&
                                    (!trans.mbCreateByTheme)
                        }
                        if (!hasTransition ||
                            withType == YZPlayManagerTimelineType.Kadian
                        ) {
                            addThemeTransitionInternal(
                                videofxFilePath,
                                it,
                                endIndex,
                                fEffect,
                                engintype
                            )
                        }
                    }
                    // In random mode each clip draws again, so neighbours may repeat an effect.
                    // Otherwise effects cycle in list order.
                    if (model.isTransRand) {
                        transitionIndex = (Math.random() * timelineEffectTransitionArray.count()).toInt()
                    } else {
                        transitionIndex++
                        if (transitionIndex >= timelineEffectTransitionArray.size) {
                            transitionIndex = 0
                        }
                    }
                }
            }
            //添加全局遮罩
            globalEffect?.let {
                val effectDuringMS: Long
                // An end_time of 99999999 means the effect spans the whole timeline. For example,
                // a 20 s timeline gives 20000 ms.
                if (it.end_time == 99999999) {
                    effectDuringMS = (timelineDuration * 1000).toLong()
                } else {
                    effectDuringMS = (it.end_time - it.start_time).toLong()
                }
                //如果有片头，是插入在片头后面
                //If header, is insterted behind header
                if (trackHeader.count() > 0 && (headEffect?.is_append_clip ?: 0) != 0) {
                    // This shifts the overlay's start by the header length and writes the new
                    // value back into the effect model itself.
                    it.start_time = it.start_time + headEffect!!.duration
                }
                val fullFilpath = "$themePath/${it.path}"
                val globalClip = addThemeFXClipWithFilePath(fullFilpath, it, engintype)
                themeOverlayClip = globalClip
                globalClip.clipInTrackIn = it.start_time / 1000.0f
                globalClip.clipInTrackOut = (it.start_time) / 1000.0f + effectDuringMS / 1000.0f
            }
            //添加片头
            //Add header
            headEffect?.let {
                if (trackHeaderFlag) {
                    if (it.is_append_clip == 1) {
                        //独立/照片
                        val headerClip = YZPlayerClip()
                        headerClip.mediaType = YZPlayerClipMediaType.Photo
                        headerClip.mbCreateByTheme = true
                        headerClip.themeHeader = true
                        headerClip.minDuration = it.duration / 1000.0f
                        // The header is inserted at index 0 so it plays before the user clips.
                        insertClip(headerClip, 0)
                        Log.d("YZPlayerManager", "片头：独立/照片")
                    } else if (it.is_append_clip == 3) {
                        //独立/视频
                        val headerClip = YZPlayerClip()
                        headerClip.mediaType = YZPlayerClipMediaType.Video
                        headerClip.mbCreateByTheme = true
                        headerClip.themeHeader = true
                        headerClip.clipFilePath = "$themePath/${it.path}/0.mp4"
                        insertClip(headerClip, 0)
                        Log.d("YZPlayerManager", "片头：独立/视频")
                    }
                    if ((it.text_wh_ratio ?: 0.0f) != 0.0f) {
                        //非独立
                        if (trackHeader.count() == 0) {
                            // An empty header is replaced by a single space so the text clip still
                            // gets non-empty text.
                            trackHeader = " "
                        }
                        val headerClip = addHTTextWithText(
                            trackHeader,
                            "$themePath/${it.path}",
                            it,
                            engintype
                        )
                        headerClip.clipInTrackOut = it.duration / 1000.0f
                        Log.d("YZPlayerManager", "片头：非独立文字")
                    } else if (it.is_append_clip != 3) {
                        //特效
                        val fullFilpath = "$themePath/${it.path}"
                        val headerClip = addThemeFXClipWithFilePath(fullFilpath, it, engintype)
                        videoArray.firstOrNull()?.let { firstClip ->
                            headerClip.clipInTrackOut = if (firstClip.clipInTrackOut - it.duration / 1000.0f >= 0)
                                (it.duration / 1000.0f) else (firstClip.duration)
                        }
                        Log.d("YZPlayerManager", "片头：非独立特效")
                    }
                }
            }
            //添加片尾
            tailEffect?.let {
                if (trackTailFlag) {
                    // This is true only when a header effect exists and the header is enabled.
                    val headIsAppen = (trackHeaderFlag && headEffect != null)
                    if (it.is_append_clip == 1) {
                        val tailClip = YZPlayerClip()
                        tailClip.mediaType = YZPlayerClipMediaType.Photo
                        tailClip.mbCreateByTheme = true
                        tailClip.minDuration = it.duration / 1000.0f
                        // The insert index is one past videoArray.size when a header effect is
                        // enabled. Otherwise it is videoArray.size.
                        insertClip(tailClip, videoArray.size + (if (headIsAppen) 1 else 0))
                    } else if (it.is_append_clip == 3) {
                        val tailClip = YZPlayerClip()
                        tailClip.mediaType = YZPlayerClipMediaType.Video
                        tailClip.mbCreateByTheme = true
                        tailClip.clipFilePath = "$themePath/${it.path}/0.mp4"
                        insertClip(tailClip, videoArray.size + (if (headIsAppen) 1 else 0))
                    }
                    if ((it.text_wh_ratio ?: 0.0f) != 0.0f) {
                        //非独立
                        val headerClip = addHTTextWithText(
                            trackTail,
                            "$themePath/${it.path}",
                            it,
                            engintype
                        )
                        // The tail text ends with the timeline. For example, a 20 s timeline with
                        // a 3000 ms tail starts it at 17 s.
                        headerClip.clipInTrackIn = timelineDuration - it.duration / 1000.0f
                    } else if (it.is_append_clip != 3) {
                        //特效
                        val fullFilpath = "$themePath/${it.path}"
                        val tailClip = addThemeFXClipWithFilePath(fullFilpath, it, engintype)
                        val videoClip = mainTrackVideoArray.lastOrNull()
                        if (videoClip != null) {
                            // If the last main-track clip ends within the header's duration, the
                            // tail covers that clip's span. Otherwise it is pinned to the end of
                            // the timeline.
                            if (videoClip.clipInTrackOut -
                                (headEffect?.duration ?: 0) / 1000.0f <= 0
                            ) {
                                tailClip.clipInTrackIn = videoClip.clipInTrackIn
                                tailClip.clipInTrackOut = videoClip.clipInTrackOut
                            } else {
                                tailClip.clipInTrackIn = timelineDuration - it.duration / 1000.0f
                            }
                        }
                    }
                    Log.d("YZPlayerManager", "片尾完成")
                }
            }
            // 画中画入口
            if (withType == YZPlayManagerTimelineType.Pip &&
                timelineTextArray.size > 0
            ) {
                timelineTextArray.forEach {
                    val fullFilpath = "$themePath/${it.path}"
                    // Each text effect replaces themeOverlayClip, so the field keeps only the last
                    // one.
                    themeOverlayClip = addThemeFXClipWithFilePath(fullFilpath, it, engintype)
                    val effectDuringMS: Long
                    if (it.end_time == 99999999) {
                        effectDuringMS = (timelineDuration * 1000).toLong()
                    } else {
                        effectDuringMS = (it.end_time - it.start_time).toLong()
                    }
                    themeOverlayClip!!.clipInTrackIn = it.start_time / 1000.0f
                    themeOverlayClip!!.clipInTrackOut =
                        (it.start_time) / 1000.0f + effectDuringMS / 1000.0f
                }
            }
            //更新背景颜色
            //Update background color
            updateGloabalBackground(model.backgroundColor)
            //刷新轨道渲染
            //Update Overlay track.Engine render timeline project.
            themeUpdateOverlay()
            //如果不是草稿创建，并且需要更新音乐，就使用主题音乐
            //If not created from a draft and music needs updating, use the theme's music
            if (!creatByDraft && themeReloadNeedUpdateMusic) {
                // A theme without music leaves the current music unchanged.
                model.music?.let {
                    updateThemeMusicWith(it)
                }
            }
            // This is reset after every reload, so clearing the flag suppresses the theme music
            // for one reload only. It is not reset when timeline is null.
            themeReloadNeedUpdateMusic = true
        }
    }

}
