package com.obsavel.libvideoeditorunity

import android.graphics.Bitmap
import android.graphics.Canvas
import android.util.Log
import com.obsavel.libvideoeditorunity.datamodel.YZAudioSampleModel
import com.obsavel.libvideoeditorunity.datamodel.YZMediaMdoel
import com.obsavel.libvideoeditorunity.datamodel.YZParserDataEffect
import hl.productor.aveditor.AimaAudioTrack
import hl.productor.aveditor.AimaTimeline
import hl.productor.aveditor.AimaVideoTrack
import hl.productor.aveditor.TimelineContext
import hl.productor.aveditor.ffmpeg.AmWaveForm
import java.io.File
import java.io.FileOutputStream
import java.io.Serializable

class YZPlayerManager : Serializable, Cloneable {

    var videoArray: MutableList<YZPlayerClip> = mutableListOf()
        private set
    var musicArray: MutableList<YZPlayerClip> = mutableListOf()
        private set
    var dubArray: MutableList<YZPlayerClip> = mutableListOf()
        private set
    private var soundArray: MutableList<YZPlayerClip> = mutableListOf()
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
    val themeHTTextArray: MutableList<YZPlayerClip> = mutableListOf()
    val pipTextArray: MutableList<Any> = mutableListOf()
    var themePath: String = ""
        private set
    var trackHeader: String = "My Video"
        private set
    var trackTail: String = "Thanks for Watching"
        private set
    var timelineType: YZPlayManagerTimelineType = YZPlayManagerTimelineType.Custom
        private set
    private var themeReloadNeedUpdateMusic: Boolean = true
    var themeFullPath: String = ""
        private set
    var themeModel: YZMediaMdoel? = null
        private set
    @Transient
    private var themeOverlayClip: YZPlayerClip? = null
    var headEffect: YZParserDataEffect? = null
        private set
    var tailEffect: YZParserDataEffect? = null
        private set
    var globalEffect: YZParserDataEffect? = null
        private set
    @Transient
    private var timeline: AimaTimeline? = null
    @Transient
    private var timelineContext: TimelineContext? = null
    @Transient
    private var videoTrack: AimaVideoTrack? = null
    @Transient
    private var musicTrack: AimaAudioTrack? = null
    @Transient
    private var dubTrack: AimaAudioTrack? = null
    @Transient
    private var soundTrack: AimaAudioTrack? = null
    @Transient
    private var audioTrack: AimaAudioTrack? = null
    @Transient
    private var audioChangeTrack: AimaAudioTrack? = null
    @Transient
    var pipVideoTrack: AimaVideoTrack? = null
        private set
    @Transient
    private var audioWaveForm: AmWaveForm? = null
    private var audioSampleModel: YZAudioSampleModel? = null
    @Transient
    var firstImage: Bitmap? = null
        private set

    fun removeCurrentTheme() {
        // Iterates over a snapshot, so removeClip can change themeHeadandTailArray without
        // disturbing the loop.
        themeHeadandTailArray.toList().forEach {
            removeClip(it, themeHeadandTailArray)
        }

        // filter already returns a new list, so removing from transitionArray inside forEach is
        // allowed.
        transitionArray.filter {
            it.mbCreateByTheme
        }.toList().forEach {
            it.transitionClip?.removeFromParent()
            it.transitionClip = null
            transitionArray.remove(it)
        }

        themeHTTextArray.toList().forEach {
            removeClip(it, themeHTTextArray)
        }

        themeOverlayClip?.let {
            removeClip(it, mutableListOf(it))
        }
        themeOverlayClip = null

        // reloadCurrentTheme sets this to false, so music created by the theme survives a reload.
        if (themeReloadNeedUpdateMusic) {
            musicArray.filter {
                it.mbCreateByTheme
            }.toList().forEach {
                removeClip(it, musicArray)
            }
        }

        themePath = ""
        themeModel = null
        themeFullPath = ""
        headEffect = null
        tailEffect = null
        globalEffect = null
        pipTextArray.clear()
    }

    fun reloadCurrentTheme(themeStr: String) {
        // An empty theme string leaves the current theme untouched.
        if (themeStr.isEmpty()) return
        // Keep the theme's music while the theme is reloaded
        themeReloadNeedUpdateMusic = false
        removeCurrentTheme()
        addThemeTimeline(themeStr, trackHeader, trackTail, timelineType)
    }

    fun themeUpdateOverlay() {
        headEffect?.let { headEffect ->
            if (headEffect.is_append_clip ?: 0 != 0) {
                // Converts the head duration from milliseconds to seconds, e.g. 2500 becomes 2.5.
                val offset = headEffect.duration.times(1.0f).div(1000)
                val overlayClips =
                    listOf(
                        fxArray,
                        stickerArray,
                        drawingStickerArray,
                        subTitleArray,
                        dynSubTitleArray,
                        fxSubTitleArray,
                        overlayVideoArray,
                        mosaicArray,
                    ).flatten().filter {
                        // Only user overlays are shifted, because theme clips already sit behind
                        // the head. Each call shifts them again.
                        !it.mbCreateByTheme
                    }

                overlayClips
                    .forEach { clip ->
                        clip.clipInTrackIn = clip.clipInTrackIn.plus(offset)
                        // Out is rebuilt from the shifted In, so the clip keeps its length.
                        clip.clipInTrackOut = clip.clipInTrackIn.plus(clip.duration)
                    }
            }
        }
    }

    fun updatePIPText(textArray: MutableList<Any>) {
        pipTextArray.clear()
        pipTextArray.addAll(textArray)
    }

    fun videoAudioChange() {
        for (clip in videoArray) {
            val changeFile = clip.audioChangeFile
            // A change file either swaps the path on an existing audio clip or creates one on
            // audioChangeTrack with the video clip's track and trim times.
            if (!changeFile.isNullOrEmpty()) {
                val videoAudioClip = clip.audioClip
                if (videoAudioClip != null) {
                    clip.audioClip?.setFilePath(changeFile)
                } else {
                    val newAudioClip = audioChangeTrack?.appendClip(changeFile)
                    newAudioClip?.setTrackIn(inputFL(clip.clipInTrackIn))
                    newAudioClip?.setTrackOut(inputFL(clip.clipInTrackOut))
                    newAudioClip?.setTrimIn(inputFL(clip.clipTrimin))
                    newAudioClip?.setTrimOut(inputFL(clip.clipTrimout))
                    newAudioClip?.setLoop(false)
                    newAudioClip?.setVolume(clip.volume)
                    // The video's own sound is muted so that only the replacement audio plays.
                    clip.videoClip?.setVolume(0.0)
                    clip.audioClip = newAudioClip
                }
            } else if (clip.audioClip != null) {
                val volume = clip.volume
                clip.audioClip?.removeFromParent()
                clip.audioClip = null
                // The volume is saved and restored so that dropping the replacement audio keeps
                // the user's level.
                clip.volume = volume
            }
        }
    }

    fun playManagerAiNoiseReduceWithVocalFile(
        file: String,
        andNoiseFile: String,
    ) {
        // Without a main clip nothing happens. Otherwise the clip is muted and both files are laid
        // over its exact span.
        val frontClip = videoArray.firstOrNull() ?: return

        frontClip.volume = 0.0F

        addSoundClipWithPath(file, YZPlayerClipMediaType.Music)
            .run {
                clipInTrackIn = frontClip.clipInTrackIn
                clipInTrackOut = frontClip.clipInTrackOut
            }
        addSoundClipWithPath(andNoiseFile, YZPlayerClipMediaType.Music)
            .run {
                clipInTrackIn = frontClip.clipInTrackIn
                clipInTrackOut = frontClip.clipInTrackOut
            }
    }

    fun addEmptyClipWithColor(
        color: Int,
        duration: Float,
        dirPath: String,
    ) {
        // A null path means the directory or PNG could not be created, and no clip is added.
        val imagePath = createImgWithColor(color, dirPath) ?: run {
            Log.e("YZPlayerManager", "addEmptyClipWithColor: 图片创建失败")
            return
        }

        val clip = YZPlayerClip().apply {
            clipFilePath = imagePath
            mediaType = YZPlayerClipMediaType.Photo
            isEmptyClip = true
            mbFromAssetLibrary = false
            minDuration = duration
        }

        insertClipAtLast(clip)
    }

    fun createImgWithColor(color: Int, dirPath: String): String? {
        val storageDir = File(dirPath).apply {
            // This return leaves createImgWithColor, not just the apply block.
            if (!exists() && !mkdirs()) {
                return null
            }
        }

        val width = 100
        val height = 100

        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        Canvas(bitmap).apply {
            drawColor(color)
        }

        val imageFile = File(storageDir, "${System.currentTimeMillis()}.png")

        try {
            FileOutputStream(imageFile).use { out ->
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
            }
            return imageFile.absolutePath
        } catch (e: Exception) {
            Log.e("YZPlayerManager", "createImgWithColor error: ${e.message}")
            return null
        } finally {
            // The bitmap is recycled on both success and failure. The path has already been read
            // before this runs.
            bitmap.recycle()
        }
    }

    fun analyseAudioWith(sampleModel: YZAudioSampleModel) {
        this.audioSampleModel = sampleModel
        audioWaveForm = AmWaveForm(
            sampleModel.inputPath,
            sampleModel.cachePath,
            analyseAudioWithListener(sampleModel, this),
        )
    }

    fun syncMusicTime() {
        // With no music the target end is 0.
        val maxMusicTrackOut = getAllMusicArray()
            .map { it.clipInTrackOut }
            .maxOrNull() ?: 0f

        val lastVideoClip = videoArray.lastOrNull()
        // Only a trailing empty filler clip is resized, so the video ends with the music. If the
        // clip ends at 10 and the music at 14, minDuration grows by 4. If the timeline is 12 and
        // the music ends at 9, it shrinks by 3.
        if (lastVideoClip?.isEmptyClip == true) {
            if (lastVideoClip.clipInTrackOut > maxMusicTrackOut) {
                val timelineDuration = getTimelineDuration()
                lastVideoClip.minDuration = lastVideoClip.minDuration - (timelineDuration - maxMusicTrackOut)
            } else {
                lastVideoClip.minDuration = lastVideoClip.minDuration + maxMusicTrackOut - lastVideoClip.clipInTrackOut
            }
        }
    }

    fun capturedFrame() {
        timelineContext?.captureFrame()
    }

    fun getFirstFrameImage(): Bitmap? {
        // The capture may not have filled firstImage yet, so the result can be null.
        capturedFrame()
        return if (firstImage != null) {
            firstImage
        } else {
            null
        }
    }

    /**
     * Keeps a clip the user had already muted silent. A forced switch-off remembers the earlier
     * off state, and the next switch-on then leaves audio off and clears the flag.
     */
    private fun changeAudioSwitch(clip: YZPlayerClip, isOpen: Boolean) {
        if (!isOpen) {
            if (!clip.audioSwtich) {
                clip.recordKeepAudioSwitchOff = true
            }
            clip.audioSwtich = false
        } else {
            if (!clip.recordKeepAudioSwitchOff) {
                clip.audioSwtich = true
            }
            clip.recordKeepAudioSwitchOff = false
        }
    }

    private val analyserDescArray = mutableListOf<YZPlayerClip>()
    private var useBestModel = false

    fun oneClickMovieProduction(clips: MutableList<Any>, useBestModel: Boolean) {
        this.useBestModel = useBestModel
        analyserDescArray.clear()

        // Entries that are not YZPlayerClip are dropped, and only clips longer than 6 are kept.
        clips.mapNotNull { it as? YZPlayerClip }
            .filter { it.duration > 6.0F }
            .forEach { analyserDescArray.add(it) }
    }

    fun updateAITextAutoWrap() {
        subTitleArray.filter {
            it.isAudioToText
        }.forEach {
            it.syncData()
        }
    }

    fun releaseTimeline() {
        timelineContext?.pause()
        timelineContext?.connectWindow(null)
        // The context is copied into a local, because the field is nulled before the release
        // thread runs.
        val mcb = timelineContext
        // Release runs off the calling thread. Pause and window disconnect happen first, on the
        // caller.
        val timelineContextReleaseThread = Thread { mcb?.release() }

        timelineContextReleaseThread.start()
        timelineContext = null
        timeline = null
        videoTrack = null
        musicTrack = null
        dubTrack = null
        soundTrack = null
        audioTrack = null
        audioChangeTrack = null
        pipVideoTrack = null
        Log.d("YZPlayerManager", "YZPlayManager releaseTimeline")
    }

    fun hasTransiontionAtClip(clip: YZPlayerClip, isFront: Boolean): Boolean {
        // A clip that is not found gives -1, so isFront looks for index -2 and otherwise -1.
        val clipIndex = getMainTrackVideoArray().indexOf(clip)
        return if (isFront) {
            // The front transition sits between the previous clip and this one, so it carries the
            // previous index.
            transitionArray.any { it.clipTransitionIndex == clipIndex - 1 }
        } else {
            transitionArray.any { it.clipTransitionIndex == clipIndex }
        }
    }

    /**
     * Returns the position inside the first list that holds the clip, not which list it was.
     * Earlier lists win.
     */
    fun findIndexClipInArray(clip: YZPlayerClip): Int {
        val mutableListOf = listOf(
            videoArray,
            themeHeadandTailArray,
            musicArray,
            dubArray,
            soundArray,
            stickerArray,
            subTitleArray,
            fxSubTitleArray,
            dynSubTitleArray,
            drawingStickerArray,
            mosaicArray,
            fxArray,
            overlayVideoArray,
            warterMarkArray,
            customWarterMarkArray,
            transitionArray,
            themeHTTextArray,
        )
        for (i in mutableListOf) {
            val index = i.indexOf(clip)

            if (index < 0) continue
            return index
        }
        return -1
    }

}
