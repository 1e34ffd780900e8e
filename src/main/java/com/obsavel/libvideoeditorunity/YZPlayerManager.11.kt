package com.obsavel.libvideoeditorunity

import android.graphics.RectF
import com.obsavel.libvideoeditorunity.datamodel.YZFxAdjustModel
import com.obsavel.libvideoeditorunity.datamodel.YZMediaMdoel
import com.obsavel.libvideoeditorunity.undo.YZForwardAndUndoTools
import java.io.Serializable

class YZPlayerManager : Serializable, Cloneable {

    val transitionArray: MutableList<YZPlayerClip> = arrayListOf()

    var isAiITG = false

    fun videoAlphaRecodeWith(inPath: String, outFilePath: String) {}

    fun videoMattingRecodeWith(
        inPath: String,
        outFilePath: String,
        trimIn: Float,
        trimOut: Float
    ) {
    }

    fun getThemeTypeSize(themeType: Int): Float {
        // Values run from 0.5625 (9/16) to 1.7777778 (16/9), the same bounds createPreviewViewRect
        // clamps to; unknown types yield 0.
        return when (themeType) {
            1 -> 0.5625f
            2 -> 0.75f
            3 -> 1f
            4 -> 1.3333334f
            5 -> 1.7777778f
            else -> 0f
        }
    }

    private fun < T : Throwable> T.rethrow(): Nothing {
        throw this
    }

    companion object {

        /** PlayerManager 解归档 */
        @JvmStatic
        fun unArchivePlayerManagerWith(
            draftPlayManager: YZPlayerManager,
            block: (errorPathArray: List<Any>, needRecall: Boolean, newPlayerManagerPathArray: List<Any>) -> Unit
        ): YZPlayerManager {
            // Undo data is cleared and the timeline is initialised before any clip is inserted, so
            // every insertion goes into a fresh, empty state.
            YZForwardAndUndoTools.cleanAllDataArray()
            val playerManager = YZPlayerManager()
            playerManager.initTimeline(0, 0)

            playerManager.creatByDraft = true

            playerManager.trackHeader = draftPlayManager.trackHeader
            playerManager.trackTail = draftPlayManager.trackTail
            playerManager.trackHeaderFlag = draftPlayManager.trackHeaderFlag
            playerManager.trackTailFlag = draftPlayManager.trackTailFlag

            playerManager.proportionType = draftPlayManager.proportionType
            playerManager.renderViewSize = draftPlayManager.renderViewSize
            playerManager.videoAudioSwtich = draftPlayManager.videoAudioSwtich
            playerManager.isAiITG = draftPlayManager.isAiITG

            // Insertion order follows the track kinds: videos first, then audio, overlays and
            // watermarks.
            draftPlayManager.videoArray.forEach {
                playerManager.insertClipAtLast(it)
                if (it.mediaSpeedArray.isNotEmpty()) {
                    // Assigning the value to itself runs the property setter again, now that the
                    // clip belongs to the new timeline.
                    it.mediaSpeedArray = it.mediaSpeedArray
                }
                if (it.aiMosaicArray.isNotEmpty()) {
                    // Snapshot the items and clear the list, then re-add each one against its mesh
                    // file; the track in and out points are not passed to the add call, so they
                    // are copied onto the new item by hand.
                    val oldAiMosaicArray = it.aiMosaicArray.toMutableList()
                    it.aiMosaicArray.clear()
                    oldAiMosaicArray.forEach { oddItem ->
                        val newItem = it.addAiMosaicItemWithMeshFile(
                            oddItem.meshFilePath,
                            oddItem.clipFilePath,
                            oddItem.aiMosaicMinToClip,
                            oddItem.aiMosaicMaxToClip,
                        )
                        newItem.aiMosaicMinInTrackIn = oddItem.aiMosaicMinInTrackIn
                        newItem.aiMosaicMaxInTrackOut = oddItem.aiMosaicMaxInTrackOut
                        oddItem.amAmAdvanceMosAicEffect?.removeFromParent()
                    }
                }
            }
            draftPlayManager.musicArray.forEach {
                playerManager.insertClipAtLast(it)
            }
            draftPlayManager.soundArray.forEach {
                playerManager.insertClipAtLast(it)
            }
            draftPlayManager.dubArray.forEach {
                playerManager.insertClipAtLast(it)
            }
            draftPlayManager.stickerArray.forEach {
                playerManager.insertClipAtLast(it)
            }
            draftPlayManager.subTitleArray.forEach {
                playerManager.insertClipAtLast(it)
            }
            draftPlayManager.drawingStickerArray.forEach {
                playerManager.insertClipAtLast(it)
            }
            draftPlayManager.fxSubTitleArray.forEach {
                playerManager.insertClipAtLast(it)
                it.textFont = it.textFont
                it.textFontFilePath = it.textFontFilePath
            }
            draftPlayManager.dynSubTitleArray.forEach {
                playerManager.insertClipAtLast(it)
            }
            draftPlayManager.mosaicArray.forEach {
                playerManager.insertClipAtLast(it)
            }
            draftPlayManager.fxArray.forEach {
                // The adjust values are copied before insertion and reapplied afterwards, so the
                // draft's values survive whatever insertClipAtLast does to paramAdjustArray.
                val adjustParamArray = it.paramAdjustArray.map { oldAdjust ->
                    YZFxAdjustModel().also { newAdjust ->
                        newAdjust.adjustName = oldAdjust.adjustName
                        newAdjust.adjustValue = oldAdjust.adjustValue
                        newAdjust.isVolume = oldAdjust.isVolume
                        newAdjust.index = oldAdjust.index
                    }
                }
                playerManager.insertClipAtLast(it)

                it.paramAdjustArray = adjustParamArray.toMutableList()

                it.paramAdjustArray.forEach { item ->
                    it.fxAdjustParamWithParamModel(item)
                }
            }
            draftPlayManager.overlayVideoArray.forEach {
                playerManager.insertClipAtLast(it)
            }
            draftPlayManager.warterMarkArray.forEach {
                playerManager.insertClipAtLast(it)
            }
            draftPlayManager.customWarterMarkArray.forEach {
                playerManager.insertClipAtLast(it)
            }
            if (draftPlayManager.themePath.isNotEmpty()) {
                if (playerManager.fileExists(draftPlayManager.themePath)) {
                    playerManager.addThemeTimeline(
                        draftPlayManager.themePath,
                        playerManager.trackHeader,
                        playerManager.trackTail,
                        playerManager.timelineType
                    )
                    // The flags are set again after adding the theme timeline so that the draft's
                    // values are the ones kept.
                    playerManager.trackTailFlag = draftPlayManager.trackTailFlag
                    playerManager.trackHeaderFlag = draftPlayManager.trackHeaderFlag
                }
            }

            // Theme-created transitions are skipped, and indexes past the last video clip are
            // dropped; with 3 videos only indexes 0 to 2 are kept.
            val tempTransitionArray: MutableList<YZPlayerClip> = draftPlayManager.transitionArray
            val transitionDraftNormalArray = tempTransitionArray.filter {
                !it.mbCreateByTheme &&
                        it.clipTransitionIndex <= draftPlayManager.videoArray.size - 1
            }

            transitionDraftNormalArray.forEach {
                playerManager.addTransition(
                    it.clipFilePath,
                    it.clipTransitionIndex
                )
            }
            // The callback always reports no error paths and no recall here.
            block.invoke(emptyList(), false, emptyList())
            return playerManager
        }

        @JvmStatic
        fun creatAIComposeManagerWithJsonPath(path: String): YZPlayerManager {
            val playerManager = YZPlayerManager()
            playerManager.aiImageJson = path
            playerManager.isAiITG = true

            return playerManager
        }

        @JvmStatic
        fun createPreviewViewRect(viewRect: RectF, array: List<Any>): RectF {
            val result = RectF(viewRect)
            var maxSize = 0.0f
            var minSize = 1.0f
            array.forEach {
                val clip = it as? YZPlayerClip
                if (clip != null && clip.clipInfoWidth > 0f && clip.clipInfoHeight > 0f) {
                    val size =
                        (clip.clipInfoWidth / clip.clipInfoHeight).coerceIn(0.5625f, 1.7777778f)
                    if (size > maxSize) {
                        maxSize = size
                    }
                    if (size < minSize) {
                        minSize = size
                    }
                }
            }
            // No clip with positive width and height was found, so the view rect is returned
            // unchanged.
            if (maxSize == 0.0f) {
                return result
            } else {
                if (maxSize > 1.0f) {
                    val viewHeight = viewRect.height()
                    result.bottom = result.top + result.width() / maxSize
                    result.offset(0f, (viewHeight - result.height()) * 0.5f)
                } else {
                    // When every ratio is 1 or less, the narrowest one sets the width; a 9:16 clip
                    // in a 1000-high view gives a width of 562.5, centred horizontally.
                    if (minSize < 1.0f) {
                        maxSize = minSize
                    }
                    val viewWidth = viewRect.width()
                    result.right = result.left + result.height() * maxSize
                    result.offset((viewWidth - result.width()) * 0.5f, 0f)
                }
            }
            return result
        }

        @JvmStatic
        fun playerManagerConfigJsonModelWithDir(dirPath: String): YZMediaMdoel {
            val result = YZMediaMdoel()
            return result
        }

        @JvmStatic
        fun mergeVideoFxFiles(sharedimagesDir: String, videofxSrc: String, outputfile: String) {
        }
    }
}
