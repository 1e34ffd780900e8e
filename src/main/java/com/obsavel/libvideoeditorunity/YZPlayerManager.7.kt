package com.obsavel.libvideoeditorunity

import android.graphics.PointF
import android.util.Log
import android.util.SizeF
import hl.productor.aveditor.AimaVideoClip
import java.io.File
import java.io.Serializable
import java.util.Locale

/**
 * Holds each track's clips in its own list. The time lookups below treat a clip as active from
 * clipInTrackIn through clipInTrackOut, with both ends included.
 */
class YZPlayerManager : Serializable, Cloneable {
    private var viewAspect: Float = 0f
    private var videoArray: MutableList<YZPlayerClip> = arrayListOf()
    private var musicArray: MutableList<YZPlayerClip> = arrayListOf()
    private var dubArray: MutableList<YZPlayerClip> = arrayListOf()
    private var soundArray: MutableList<YZPlayerClip> = arrayListOf()
    private val stickerArray: MutableList<YZPlayerClip> = arrayListOf()
    private val transitionArray: MutableList<YZPlayerClip> = arrayListOf()
    private val subTitleArray: MutableList<YZPlayerClip> = arrayListOf()
    private val fxSubTitleArray: MutableList<YZPlayerClip> = arrayListOf()
    private val dynSubTitleArray: MutableList<YZPlayerClip> = arrayListOf()
    private val drawingStickerArray: MutableList<YZPlayerClip> = arrayListOf()
    private val mosaicArray: MutableList<YZPlayerClip> = arrayListOf()
    private val fxArray: MutableList<YZPlayerClip> = arrayListOf()
    private val overlayVideoArray: MutableList<YZPlayerClip> = arrayListOf()
    private val warterMarkArray: MutableList<YZPlayerClip> = arrayListOf()
    private val customWarterMarkArray: MutableList<YZPlayerClip> = arrayListOf()
    private val themeHeadandTailArray: MutableList<YZPlayerClip> = arrayListOf()

    /**
     * Both bounds are inclusive, so at a cut point the earlier clip in list order wins.
     */
    fun findClipInVideoArrayWithTime(times: Float): YZPlayerClip? {
        return mainTrackVideoArray.firstOrNull { times >= it.clipInTrackIn && times <= it.clipInTrackOut }
    }

    fun findClipsInStickerAndSubtitleArrayWithTime(times: Float): List<YZPlayerClip> {
        val arrays = listOf(
            stickerArray,
            subTitleArray,
            fxSubTitleArray,
            dynSubTitleArray,
            mosaicCollectionArray
        )
        // Results are grouped by track in the order listed above, not by time.
        val results = mutableListOf<YZPlayerClip>()

        arrays.forEach { array ->
            results += array.filter { times >= it.clipInTrackIn && times <= it.clipInTrackOut }
        }
        return results
    }

    fun findClipsinArrayWithTime(
        times: Float,
        withType: YZPlayerClipMediaType
    ): MutableList<YZPlayerClip> {
        val results = mutableListOf<YZPlayerClip>()
        results += getArrayByType(withType).filter { times >= it.clipInTrackIn && times <= it.clipInTrackOut }
        return results
    }

    fun findClipsinArrayWithTime(
        times: Float,
        withArray: MutableList<YZPlayerClip>
    ): MutableList<YZPlayerClip> {
        val results = mutableListOf<YZPlayerClip>()
        results += withArray.filter { times >= it.clipInTrackIn && times <= it.clipInTrackOut }
        return results
    }

    fun findNearestObjAfterTime(second: Double, withType: YZPlayerClipMediaType): YZPlayerClip? {
        // sortedBy returns a sorted copy, so the stored order is unchanged. The test is strictly
        // after, so a clip starting exactly at second is skipped.
        return getArrayByType(withType).sortedBy { it.clipInTrackIn }
            .firstOrNull { it.clipInTrackIn > second }
    }


    fun getScaleFilesWithAspect(aspect: Float): String {
        // Truncates to hundredths, then snaps a band of values to one key. For example, 0.5625
        // becomes 56 and maps to "16-9", and 1.7778 becomes 177, snaps to 179, and maps to "9-16".
        // Any key not listed falls back to "1-1".
        var aspect = (aspect * 100.0f).toInt()
        if (73 <= aspect && aspect < 78) {
            aspect = 75
        }
        if (177 <= aspect && aspect < 182) {
            aspect = 179
        }
        if (131 <= aspect && aspect < 136) {
            aspect = 133
        }
        if (54 <= aspect && aspect < 59)
            aspect = 56

        var namestrings = "1-1"
        when (aspect) {
            56 -> namestrings = "16-9"
            75 -> namestrings = "4-3"
            100 -> namestrings = "1-1"
            133 -> namestrings = "3-4"
            179 -> namestrings = "9-16"
            else -> {}
        }
        return namestrings
    }

    fun changeCustomWaterMarkRect(videoSize: SizeF) {
        val viewAspect = videoSize.width / videoSize.height
        customWarterMarkArray.forEach {
            // anchor基于父视图
            val startX = it.clipPositionToZero.x * videoSize.width / viewAspect
            val startY = it.clipPositionToZero.y * videoSize.height
            val width = it.clipSizeToZero.width * videoSize.width
            val height = it.clipSizeToZero.height * videoSize.height
            var x = startX
            var y = startY
            if (startX > videoSize.width) {
                x = videoSize.width - width
            }
            if (startY > videoSize.height) {
                y = videoSize.height - height
            }
            // The size comes from scale times the video width, and the height keeps the
            // subtitleData width-to-height ratio. For a 1920x1080 video with scale 0.2 and data
            // size 200x100, the result is 384x192. Gravity 9 puts it at x=1536, y=888.
            if (it.mediaType == YZPlayerClipMediaType.CustomFXWaterMark) {
                // Without subtitleData the scale is 0, so the stored size becomes zero.
                val gif_sacle = it.subtitleData?.scale ?: 0f
                val gif_width =
                    it.subtitleData?.width ?: 1f
                val gif_height =
                    it.subtitleData?.height ?: 1f
                val final_width = videoSize.width * gif_sacle
                val final_height = final_width * gif_height / gif_width
                if (it.gravity == 7) {
                    x = 0f
                    y = videoSize.height - final_height
                } else if (it.gravity == 9) {
                    x = videoSize.width - final_width
                    y = videoSize.height - final_height
                }

                it.clipSizeToZero = SizeF(final_width / videoSize.width, final_height / videoSize.height)
                // This branch stores the center point, while the else branch stores the top-left
                // corner. In the example above, the center is (0.9, 0.911).
                it.clipPositionToZero = PointF((x + final_width / 2.0f) / videoSize.width, (y + final_height / 2.0f) / videoSize.height)
            } else {
                it.clipSizeToZero = SizeF( width / videoSize.width, height / videoSize.height)
                it.clipPositionToZero = PointF(x / videoSize.width, y / videoSize.height)
            }

        }
    }

    fun getAudioTrackVolums(audioType: YZPlayerClipMediaType): Float {
        return when (audioType) {
            // Only the first clip's volume is read. An empty track gives 0.
            YZPlayerClipMediaType.Dub -> dubArray.firstOrNull()?.volume ?: 0.0f
            YZPlayerClipMediaType.Music -> musicArray.firstOrNull()?.volume ?: 0.0f
            YZPlayerClipMediaType.Sound -> soundArray.firstOrNull()?.volume ?: 0.0f
            else -> 0.0f
        }
    }

    fun getMediaArrayWithClipType(type: YZPlayerClipMediaType): List<YZPlayerClip> {
        return getArrayByType(type)
    }

    /// 所有的旧引擎贴纸文字数据
    fun getOldEngineOverlayData(): MutableList<YZPlayerClip> {
        val arrays = mutableListOf<YZPlayerClip>()
        arrays.addAll(stickerArray)
        arrays.addAll(subTitleArray)
        arrays.addAll(fxSubTitleArray)
        arrays.addAll(dynSubTitleArray)
        arrays.addAll(drawingStickerArray)
        arrays.addAll(mosaicCollectionArray)
        arrays.addAll(overlayVideoArray)
        return arrays
    }

    /// 所有的旧引擎+新引擎贴纸文字数据
    fun allOverlayData(): MutableList<YZPlayerClip> {
        // getOldEngineOverlayData builds a new list on every call, so adding to it leaves the
        // track lists unchanged.
        val arrays = getOldEngineOverlayData()
        arrays.addAll(mosaicArray)
        return arrays
    }

    /// 更新所有的位置数据为基于0到1的绝对位置
    fun updateAllOverlayPosition() {
        // A viewAspect that is not positive is treated as 1 to avoid dividing by zero. Each call
        // divides x again, so it must run only once per set of positions.
        val viewAspect = this.viewAspect.takeIf { it > 0 } ?: 1.0f
        stickerArray.forEach {
            it.clipPositionToZero = PointF(it.clipPositionToZero.x / viewAspect, it.clipPositionToZero.y)
        }

        subTitleArray.forEach {
            it.clipPositionToZero = PointF(it.clipPositionToZero.x / viewAspect, it.clipPositionToZero.y)
        }
        drawingStickerArray.forEach {
            it.clipPositionToZero = PointF(it.clipPositionToZero.x / viewAspect, it.clipPositionToZero.y)
        }
        overlayVideoArray.forEach {
            it.clipPositionToZero = PointF(it.clipPositionToZero.x / viewAspect, it.clipPositionToZero.y)
        }
        // These two lists are not divided by the aspect. They move from the corner to the center
        // by half of their size.
        fxSubTitleArray.forEach {
            it.clipPositionToZero = PointF(it.clipPositionToZero.x + it.clipSizeToZero.width / 2.0f, it.clipPositionToZero.y + it.clipSizeToZero.height / 2.0f)
        }
        customWarterMarkArray.forEach {
            it.clipPositionToZero = PointF(it.clipPositionToZero.x + it.clipSizeToZero.width / 2.0f, it.clipPositionToZero.y + it.clipSizeToZero.height / 2.0f)
        }
    }

    // 判断本地文件路径地址是否存在
    fun fileExists(path: String?): Boolean {
        // The null or empty check runs first, so File is never built from a null path.
        return !path.isNullOrEmpty() && File(path).exists()
    }

    //将固态地址文件转换为json文件
    fun pathTranslatetoJsonWithPath(configFile: String): String? {
        // Any read failure, including a missing file, returns null instead of throwing.
        return try {
            File(configFile).readText()
        } catch (e: Exception) {
            null
        }
    }

    fun fileTranslateToJson(filePath: String): String? {
        return pathTranslatetoJsonWithPath("$filePath/config.json")
    }

    fun currentLanguageIszhCN(): Boolean {
        val languageID = Locale.getDefault().language
        val countryID = Locale.getDefault().country
        // An empty country also counts as mainland Chinese.
        return (languageID == "zh" && (countryID == "CN" || countryID == ""))
    }

    fun getLanguageCode():String{
        val locale = Locale.getDefault()
        val language: String = locale.language ?: return ""
        return when {
            // Chinese is split by script. A "zh" locale without a script falls through and returns
            // just "zh".
            language.startsWith("zh") && locale.script == "Hans" -> "zh_Hans"
            language.startsWith("zh") && locale.script == "Hant" -> "zh-Hant"
            else -> language
        }
    }

    fun findMediaIDWithPath(path: String): Int {
        // Takes the second-to-last path segment. For example, "a/123/config.json" gives 123.
        // Non-numeric segments and paths with fewer than two segments give 0.
        path.split('/').run {
            if (this.size >= 2) {
                return this[this.size - 2].toIntOrNull() ?: 0
            }else{
                return 0
            }
        }
    }

    fun updateSingleClipData(aimaClip: Any?, yzPlayerClip: YZPlayerClip) {
        // Anything that is not an AimaVideoClip sets videoClip to null before syncData runs.
        yzPlayerClip.videoClip = aimaClip as? AimaVideoClip
        yzPlayerClip.syncData()
    }

    // Builds the .webp path that sits beside the .videofx file of an fx directory
    fun checkWebpFilePath(dirPath: String): String {
        var fxpath: String = dirPath
        // A directory path gets "/1.videofx" added, so "dir" becomes "dir/1.webp". The replace
        // affects every ".videofx" in the path.
        if (!dirPath.endsWith("videofx")){
            fxpath+="/1.videofx"
        }
        val fxpath_change=fxpath.replace(".videofx",".webp")
        return fxpath_change
    }

    /**
     * 打印所有轨道的数量信息
     */
    fun printTrackInfo() {
        val sb = StringBuilder()
        sb.appendLine("=== YZPlayerManager Track Info ===")
        sb.appendLine("videoArray:        ${videoArray.size}")
        sb.appendLine("themeHeadandTail:  ${themeHeadandTailArray.size}")
        sb.appendLine("musicArray:        ${musicArray.size}")
        sb.appendLine("dubArray:          ${dubArray.size}")
        sb.appendLine("soundArray:        ${soundArray.size}")
        sb.appendLine("stickerArray:      ${stickerArray.size}")
        sb.appendLine("subTitleArray:     ${subTitleArray.size}")
        sb.appendLine("fxSubTitleArray:   ${fxSubTitleArray.size}")
        sb.appendLine("dynSubTitleArray:  ${dynSubTitleArray.size}")
        sb.appendLine("drawingSticker:    ${drawingStickerArray.size}")
        sb.appendLine("mosaicArray:       ${mosaicArray.size}")
        sb.appendLine("fxArray:           ${fxArray.size}")
        sb.appendLine("overlayVideo:      ${overlayVideoArray.size}")
        sb.appendLine("warterMark:        ${warterMarkArray.size}")
        sb.appendLine("customWarterMark:  ${customWarterMarkArray.size}")
        sb.appendLine("transitionArray:   ${transitionArray.size}")
        sb.appendLine("timelineDuration:  ${timelineDuration} s")
        Log.d("YZPlayerManager", sb.toString())
    }
}
