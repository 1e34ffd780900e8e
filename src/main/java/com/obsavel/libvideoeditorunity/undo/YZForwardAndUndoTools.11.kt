package com.obsavel.libvideoeditorunity.undo

import com.obsavel.libvideoeditorunity.YZPlayerClip
import com.obsavel.libvideoeditorunity.YZPlayerClipMediaType
import com.obsavel.libvideoeditorunity.YZPlayerManager
import com.obsavel.libvideoeditorunity.datamodel.YZSpeedModel

/**
 * Builds YZForwardAndUndoToolsModel snapshots of player state for undo and redo. Each recorde
 * method fills only the fields its kind of edit needs.
 */
class YZForwardAndUndoTools constructor(playerManager: YZPlayerManager) {

    private fun recordeAddThemeChanged(returnModel: YZForwardAndUndoToolsModel, playerManager: YZPlayerManager) {
        // With a theme, the theme settings are recorded. Without one, the transition list is
        // recorded instead.
        if (playerManager.themeModel != null) {
            var musicAddByTheme: YZPlayerClip? = null
            // return@forEach only skips to the next element, so the loop scans every music clip;
            // only whether any match exists is used.
            playerManager.musicArray.forEach {
                if (it.mediaType == YZPlayerClipMediaType.Music && it.mbCreateByTheme) {
                    musicAddByTheme = it
                    return@forEach
                }
            }
            if (musicAddByTheme != null) {
                returnModel.isContainThemeMusic = true
            }
            //主题
            returnModel.isContainTheme = true

            returnModel.isPro = playerManager.themeModel!!.isPro
            returnModel.themePathStr = playerManager.themePath
            returnModel.themeHeaderTextStr = playerManager.trackHeader
            returnModel.themeTailTextStr = playerManager.trackTail
            returnModel.themeHeaderStatus = playerManager.trackHeaderFlag
            returnModel.themeTailStatus = playerManager.trackTailFlag
            returnModel.themeTitle = playerManager.themeModel!!.title
        } else {
            returnModel.isContainTheme = false
            // A new list is made, so later changes to transitionArray do not alter the snapshot;
            // the transition objects themselves are shared.
            returnModel.transitionObjArray = playerManager.transitionArray.toMutableList()
            // Index i in this list pairs with index i in transitionObjArray.
            returnModel.transitionIndexArray = playerManager.transitionArray.indices.toMutableList()
        }
    }

    private fun recordeThemeChangedThemeClipStatus(
        returnModel: YZForwardAndUndoToolsModel,
        playerManager: YZPlayerManager
    ) {
        returnModel.themeHeaderTextStr = playerManager.trackHeader
        returnModel.themeTailTextStr = playerManager.trackTail
        returnModel.themeHeaderStatus = playerManager.trackHeaderFlag
        returnModel.themeTailStatus = playerManager.trackTailFlag
    }

    /**
     * 记录画布变化
     */
    private fun recordeCanvasChanged(returnModel: YZForwardAndUndoToolsModel, playerManager: YZPlayerManager) {
        returnModel.proportionType = playerManager.proportionType
    }

    /**
     * 记录背景
     */
    private fun recordeBackground(returnModel: YZForwardAndUndoToolsModel, clipObj: YZPlayerClip, playerManager: YZPlayerManager) {
        returnModel.currentIndexFromTrack = playerManager.mainTrackVideoArray.indexOf(clipObj)
        returnModel.clipBKType = clipObj.clipBKType
        returnModel.bKColor = clipObj.bkColor
        returnModel.bKImageFilePath = clipObj.bKImageFilePath
        returnModel.bKImageBlurValue = clipObj.bKImageBlurValue
        returnModel.bKBlurValue = clipObj.bKBlurValue
    }

    /**
     * 记录背景应用于全部
     */
    private fun recordeBackgroundApplyToAll(returnModel: YZForwardAndUndoToolsModel, playerManager: YZPlayerManager) {
        // One model is added for every entry in videoArray, so index i here matches index i in
        // videoArray. Clips that are not video or photo get a blank model.
        val applyToAllArray = mutableListOf<YZForwardAndUndoToolsModel>()
        for (i in 0 until playerManager.videoArray.size) {
            val clipObj = playerManager.videoArray[i]
            val tempModel = YZForwardAndUndoToolsModel()
            if (clipObj.mediaType == YZPlayerClipMediaType.Video || clipObj.mediaType == YZPlayerClipMediaType.Photo) {
                tempModel.currentIndexFromTrack = i
                tempModel.clipBKType = clipObj.clipBKType
                tempModel.bKColor = clipObj.bkColor
                tempModel.bKImageFilePath = clipObj.bKImageFilePath
                tempModel.bKImageBlurValue = clipObj.bKImageBlurValue
                tempModel.bKBlurValue = clipObj.bKBlurValue
            }
            applyToAllArray.add(tempModel)
        }
        returnModel.applyToAllArray = applyToAllArray
    }

    /**
     * 记录片段位置
     */
    private fun recordeClipPoint(returnModel: YZForwardAndUndoToolsModel, clipObj: YZPlayerClip, playerManager: YZPlayerManager) {
        returnModel.currentIndexFromTrack = playerManager.findIndexClipInArray(clipObj)
        returnModel.objPoint = clipObj.clipPositionToZero
        returnModel.objScale = clipObj.clipScale
        // Key frames are cloned so later edits to the clip do not change the recorded state.
        returnModel.keyFrameAniamtionModelArray = clipObj.keyFrameArray
            .map {
                it.clone()
            }
            .toMutableList()
    }

    /**
     * 裁剪缩放
     */
    private fun recordeClipScale(returnModel: YZForwardAndUndoToolsModel, clipObj: YZPlayerClip, playerManager: YZPlayerManager) {
        returnModel.currentIndexFromTrack = playerManager.findIndexClipInArray(clipObj)
        // Here the scale is taken from the clip's size width rather than from clipScale.
        returnModel.objScale = clipObj.clipSizeToZero.width
        returnModel.objPoint = clipObj.clipPositionToZero
        returnModel.keyFrameAniamtionModelArray = clipObj.keyFrameArray
            .map {
                it.clone()
            }
            .toMutableList()
    }

    /**
     * 记录裁剪交换
     */
    private fun recordeClipExchange(returnModel: YZForwardAndUndoToolsModel, clipObj: YZPlayerClip, playerManager: YZPlayerManager) {
        returnModel.currentIndexFromTrack = playerManager.mainTrackVideoArray.indexOf(clipObj)
        returnModel.lmsLeftTrim = clipObj.clipTrimin
        returnModel.lmsRightTrim = clipObj.clipTrimout
        returnModel.mediaOriginalDuration = clipObj.clipTrimDuration
        returnModel.strFilePath = clipObj.clipFilePath
        // A null URL is stored as an empty string.
        returnModel.strFileURL = clipObj.clipURL ?: ""
        returnModel.eType = clipObj.mediaType
        returnModel.mbFromAssetLibrary = clipObj.mbFromAssetLibrary
        returnModel.identifier = clipObj.assetIdentifier
        returnModel.removeBackgroundCurrentState = clipObj.removeBackgroundCurrentState
        returnModel.originStrFilePath = clipObj.originStrFilePath
        returnModel.isCurrentSelectedRemoveBackgroundState = clipObj.isCurrentSelectedRemoveBackgroundState
        returnModel.removeBackgroundStrFilePath = clipObj.removeBackgroundStrFilePath
        returnModel.originalStrFilePathForRecovingBackground = clipObj.originalStrFilePathForRecovingBackground
        returnModel.switchMatting = clipObj.switchMatting
    }

    /**
     * 裁剪修剪
     */
    private fun recordeClipTrim(returnModel: YZForwardAndUndoToolsModel, clipObj: YZPlayerClip, playerManager: YZPlayerManager) {
        returnModel.currentIndexFromTrack = playerManager.mainTrackVideoArray.indexOf(clipObj)
        returnModel.lmsLeftTrim = clipObj.clipTrimin
        returnModel.lmsRightTrim = clipObj.clipTrimout
        returnModel.keyFrameAniamtionModelArray = clipObj.keyFrameArray
            .map {
                it.clone()
            }
            .toMutableList()
    }

    /**
     * 裁剪剪切
     */
    private fun recordeClipSplit(returnModel: YZForwardAndUndoToolsModel, clipObj: YZPlayerClip, playerManager: YZPlayerManager) {
        returnModel.currentIndexFromTrack = playerManager.mainTrackVideoArray.indexOf(clipObj)
        returnModel.lmsLeftTrim = clipObj.clipTrimin
        returnModel.lmsRightTrim = clipObj.clipTrimout
        returnModel.startTimeOfTrack = clipObj.clipInTrackIn
        returnModel.endTimeOfTrack = clipObj.clipInTrackOut
        // The clip object itself is kept, not a copy.
        returnModel.recordeMediaObj = clipObj
        returnModel.keyFrameAniamtionModelArray = clipObj.keyFrameArray
            .map {
                it.clone()
            }
            .toMutableList()
    }

    /**
     * 裁剪分割删除
     */
    private fun recordeClipSplitDelete(returnModel: YZForwardAndUndoToolsModel, clipObj: YZPlayerClip, playerManager: YZPlayerManager) {
        // Both the deleted clip and the clip after it are recorded. Trim, track times and key
        // frames come from each, so both halves of the split can be restored.
        val currentIndex = playerManager.mainTrackVideoArray.indexOf(clipObj)
        returnModel.currentIndexFromTrack = currentIndex
        returnModel.deleteMediaObj = clipObj
        // Requires another clip after clipObj in the main track; when clipObj is the last entry,
        // the get throws IndexOutOfBoundsException.
        val nextObj = playerManager.mainTrackVideoArray[currentIndex + 1]
        returnModel.lmsLeftTrim = nextObj.clipTrimin
        returnModel.lmsRightTrim = nextObj.clipTrimout
        returnModel.startTimeOfTrack = nextObj.clipInTrackIn
        returnModel.endTimeOfTrack = nextObj.clipInTrackOut
        returnModel.lmsLeftTrimForSplit = clipObj.clipTrimin
        returnModel.lmsRightTrimForSplit = clipObj.clipTrimout
        returnModel.startTimeOfTrackForCurrentSplitDeleteObj = clipObj.clipInTrackIn
        returnModel.endTimeOfTrackForCurrentSplitDeleteObj = clipObj.clipInTrackOut
        returnModel.spliteDeleteKeyFrameAniamtionModelArray = clipObj.keyFrameArray
            .map {
                it.clone()
            }
            .toMutableList()
        returnModel.keyFrameAniamtionModelArray = nextObj.keyFrameArray
            .map {
                it.clone()
            }
            .toMutableList()
    }

    /**
     * 删除裁剪
     */
    private fun recordeClipDelete(returnModel: YZForwardAndUndoToolsModel, clipObj: YZPlayerClip, playerManager: YZPlayerManager) {
        val currentIndex = playerManager.mainTrackVideoArray.indexOf(clipObj)
        // The index just after the deleted clip is also stored for re-inserting a split part.
        returnModel.splitAddObjAtIndex = currentIndex + 1
        returnModel.currentIndexFromTrack = currentIndex
        returnModel.deleteMediaObj = clipObj
        returnModel.lmsLeftTrim = clipObj.clipTrimin
        returnModel.lmsRightTrim = clipObj.clipTrimout
        returnModel.startTimeOfTrack = clipObj.clipInTrackIn
        returnModel.endTimeOfTrack = clipObj.clipInTrackOut
        returnModel.eType = clipObj.mediaType

        //转场处理=============================
        playerManager.transitionArray.forEachIndexed a@ { index, transObj ->
            if (transObj.clipTransitionIndex == playerManager.videoArray.indexOf(clipObj)) {
                val tempModel = YZForwardAndUndoToolsModel()
                tempModel.currentIndexFromTrack = index
                tempModel.deleteMediaObj = transObj
                returnModel.applyToAllArray = listOf(tempModel)
            }
        }
        //===================================

        var hasThemeAtTheEnd = false
        // The last element is checked first so that an empty main track leaves hasThemeAtTheEnd
        // false.
        if (playerManager.mainTrackVideoArray.lastOrNull() != null) {
            hasThemeAtTheEnd =
                (playerManager.mainTrackVideoArray.lastOrNull()!!.mediaType != YZPlayerClipMediaType.Transition
                        && playerManager.mainTrackVideoArray.lastOrNull()!!.mbCreateByTheme)
        }
        // A theme-created clip at the end is not counted, so the clip before it is treated as
        // last. For example, with 5 clips ending in a theme tail, index 3 is last.
        if (hasThemeAtTheEnd && (currentIndex == playerManager.mainTrackVideoArray.size - 2)) {
            returnModel.isLastMediaObj = true
        } else if (!hasThemeAtTheEnd && (currentIndex == playerManager.mainTrackVideoArray.size - 1)) {
            returnModel.isLastMediaObj = true
        }
    }

    /**
     * 变速
     */
    private fun recordeClipSpeed(returnModel: YZForwardAndUndoToolsModel, clipObj: YZPlayerClip, playerManager: YZPlayerManager) {
        //变速
        recordeClipSpeedAdjustSpeed(returnModel, clipObj, playerManager)
    }

    /**
     * 应用于全部
     */
    private fun recordeClipSpeedApplyToAll(returnModel: YZForwardAndUndoToolsModel, clipObj: YZPlayerClip, playerManager: YZPlayerManager) {
        // There is one entry per main-track clip, so positions line up with track indices. Video
        // entries are Unit placeholders, and every other clip gets an empty model.
        val applyToAllArray = mutableListOf<Any>()
        playerManager.mainTrackVideoArray.forEach {
            if (it.mediaType == YZPlayerClipMediaType.Video) {
                // Each call overwrites the same returnModel fields, so after the loop they hold
                // the state of the last video clip.
                recordeClipSpeedAdjustSpeed(returnModel, it, playerManager)
                applyToAllArray.add(Unit)
            } else {
                applyToAllArray.add(YZForwardAndUndoToolsModel())
            }
        }
        returnModel.applyToAllArray = applyToAllArray
    }

    private fun recordeClipSpeedAdjustSpeed(returnModel: YZForwardAndUndoToolsModel, clipObj: YZPlayerClip, playerManager: YZPlayerManager) {
        // Video clips are located in the main track; any other type is looked up in
        // overlayVideoArray.
        returnModel.currentIndexFromTrack =
            if (clipObj.mediaType == YZPlayerClipMediaType.Video) playerManager.mainTrackVideoArray.indexOf(clipObj)
            else playerManager.overlayVideoArray.indexOf(clipObj)
        returnModel.mVideoSpeed = clipObj.speed
        // Zero is treated as unset. It is filled with the reciprocal of the current speed (speed 2
        // gives 0.5), and this writes to the clip itself, not only to the snapshot.
        if (clipObj.recordVideoSpeed == 0f) {
            clipObj.recordVideoSpeed = 1f / clipObj.speed
        }
        returnModel.recordVideoSpeed = clipObj.recordVideoSpeed
        // Speed points are copied into new YZSpeedModel objects, so later edits to the clip's
        // speed curve leave the snapshot unchanged.
        returnModel.mediaSpeedArray = clipObj.mediaSpeedArray.map {
            val tempModel = YZSpeedModel()
            tempModel.currentTime = it.currentTime
            tempModel.speedValue = it.speedValue
            tempModel
        }.toMutableList()
        returnModel.eType = clipObj.mediaType
        returnModel.keyFrameAniamtionModelArray = clipObj.keyFrameArray
            .map {
                it.clone()
            }
            .toMutableList()
    }

    /**
     * 记录调音
     */
    private fun recordeClipVolume(returnModel: YZForwardAndUndoToolsModel, clipObj: YZPlayerClip, playerManager: YZPlayerManager) {
        returnModel.currentIndexFromTrack = playerManager.mainTrackVideoArray.indexOf(clipObj)
        returnModel.audioPercent = clipObj.volume
        returnModel.audioPercentRecordeForResetVoice = clipObj.audioPercentRecordeForResetVoice
        returnModel.videoOrignalVoiceOn = clipObj.audioSwtich
        returnModel.keyFrameAniamtionModelArray = clipObj.keyFrameArray
            .map {
                it.clone()
            }
            .toMutableList()
    }

    /**
     * 记录调音应用于全部
     */
    private fun recordeClipVolumeApplyToAll(returnModel: YZForwardAndUndoToolsModel, clipObj: YZPlayerClip, playerManager: YZPlayerManager) {
        val applyToAllArray = ArrayList<YZForwardAndUndoToolsModel>()
        // Only video clips get index and volume recorded; every other position keeps an empty
        // model so the list stays aligned with the main track.
        for (i in 0 until playerManager.mainTrackVideoArray.size) {
            val clipObj = playerManager.mainTrackVideoArray[i]
            val tempModel = YZForwardAndUndoToolsModel()
            if (clipObj.mediaType == YZPlayerClipMediaType.Video) {
                tempModel.currentIndexFromTrack = i
                tempModel.audioPercent = clipObj.volume
            }
            applyToAllArray.add(tempModel)
        }
        returnModel.applyToAllArray = applyToAllArray
    }


    /**
     * 记录调节
     */
    private fun recordeClipAdjust(returnModel: YZForwardAndUndoToolsModel, clipObj: YZPlayerClip, playerManager: YZPlayerManager) {
        returnModel.currentIndexFromTrack = playerManager.mainTrackVideoArray.indexOf(clipObj)
        returnModel.contrastAdjustVal = clipObj.contrast
        returnModel.luminanceAdjustVal = clipObj.luminance
        returnModel.saturationAdjustVal = clipObj.saturation
        returnModel.sharpnessAdjustVal = clipObj.sharpness
        returnModel.hueAdjustVal = clipObj.hue
        returnModel.temperatureAdjustVal = clipObj.temperature
        returnModel.shadowHighlightAdjustVal = clipObj.shadows
        returnModel.vignetteAdjustVal = clipObj.vignette
    }

    /**
     * 记录特效参数调节
     */
    private fun recordeFxAdjustParam(returnModel: YZForwardAndUndoToolsModel, clipFx: YZPlayerClip, playerManager: YZPlayerManager) {
        returnModel.eType = clipFx.mediaType
        returnModel.currentIndexFromTrack = playerManager.fxArray.indexOf(clipFx)
        // The list is new, but its parameter objects are shared with the clip.
        returnModel.fxParamArray = clipFx.paramAdjustArray.toMutableList()
    }

    /**
     * 记录调节应用于全部
     */
    private fun recordeClipAdjustApplyToAll(returnModel: YZForwardAndUndoToolsModel, clipObj: YZPlayerClip, playerManager: YZPlayerManager) {
        // The selected clip's own index is recorded alongside the per-clip list.
        returnModel.currentIndexFromTrack = playerManager.mainTrackVideoArray.indexOf(clipObj)

        val applyToAllArray = ArrayList<YZForwardAndUndoToolsModel>()
        for (i in 0 until playerManager.mainTrackVideoArray.size) {
            val clipObj = playerManager.mainTrackVideoArray[i]
            val tempModel = YZForwardAndUndoToolsModel()
            // Theme-created clips stay blank, so they are not restored by an apply-to-all undo.
            if ((clipObj.mediaType == YZPlayerClipMediaType.Photo || clipObj.mediaType == YZPlayerClipMediaType.Video) && !clipObj.mbCreateByTheme) {
                tempModel.currentIndexFromTrack = i
                tempModel.contrastAdjustVal = clipObj.contrast
                tempModel.luminanceAdjustVal = clipObj.luminance
                tempModel.saturationAdjustVal = clipObj.saturation
                tempModel.sharpnessAdjustVal = clipObj.sharpness
                tempModel.hueAdjustVal = clipObj.hue
                tempModel.temperatureAdjustVal = clipObj.temperature
                tempModel.shadowHighlightAdjustVal = clipObj.shadows
                tempModel.vignetteAdjustVal = clipObj.vignette
            }
            applyToAllArray.add(tempModel)
        }
        returnModel.applyToAllArray = applyToAllArray
    }

    /**
     * 记录逆转
     */
    private fun recordeClipReverse(returnModel: YZForwardAndUndoToolsModel, clipObj: YZPlayerClip, playerManager: YZPlayerManager) {
        returnModel.currentIndexFromTrack = playerManager.mainTrackVideoArray.indexOf(clipObj)
        returnModel.lmsLeftTrim = clipObj.clipTrimin
        returnModel.lmsRightTrim = clipObj.clipTrimout
        returnModel.startTimeOfTrack = clipObj.clipInTrackIn
        returnModel.endTimeOfTrack = clipObj.clipInTrackOut

        // The trims are stored a second time as reverse values together with the current speed.
        returnModel.reverseLeftTrim = clipObj.clipTrimin
        returnModel.reverseRightTrim = clipObj.clipTrimout
        returnModel.reverseVideoSpeed = clipObj.speed

        returnModel.videoReverseFileStr = clipObj.videoReverseFileStr
        returnModel.videoMattingReverseFileStr = clipObj.videoMattingReverseFileStr
        returnModel.originStrFilePath = clipObj.originStrFilePath
        returnModel.audioPercent = clipObj.volume

        returnModel.strFilePath = clipObj.clipFilePath

        // 1 marks a clip whose isReverseVideoType is set; 2 marks one that is not.
        returnModel.reverseVideoType = if (clipObj.isReverseVideoType) 1 else 2
        returnModel.mbFromAssetLibrary = clipObj.mbFromAssetLibrary
        returnModel.eType = clipObj.mediaType
    }
}
