package com.obsavel.libvideoeditorunity.undo

import android.graphics.PointF
import android.util.SizeF
import com.obsavel.libvideoeditorunity.YZPlayClipBKType
import com.obsavel.libvideoeditorunity.YZPlayerClip
import com.obsavel.libvideoeditorunity.YZPlayerClipMediaType
import com.obsavel.libvideoeditorunity.YZPlayerManager
import com.obsavel.libvideoeditorunity.datamodel.YZFxAdjustModel

// This file is one part of a larger class. It holds the helpers that apply
// an undo or redo model back onto the timeline and its clips. The rest of the
// class lives in other files. Members used here but declared elsewhere:
//   val canUndo: Boolean
//   val canForward: Boolean
//   private fun setTransition(tranObj: YZPlayerClip, clip1: YZPlayerClip, timeline: YZPlayerManager)
//   private fun mainTrackClipAt(timeline: YZPlayerManager, index: Int): YZPlayerClip?
//   private fun currentClipFromModel(timeline: YZPlayerManager, model: YZForwardAndUndoToolsModel): YZPlayerClip?
class YZForwardAndUndoTools {

    /**
     * These callbacks live in the companion, so all instances share them, and registering a new
     * one replaces the previous one.
     */
    companion object {
        private var canClickUndoBlock: ((Boolean) -> Unit)? = null
        private var canClickForwardBlock: ((Boolean) -> Unit)? = null
        private var onStatusChanged: ((Boolean, Boolean) -> Unit)? = null
    }

    /**
     * Each callback is invoked only if it is set. The third receives both flags at once.
     */
    private fun notifyStatus() {
        canClickUndoBlock?.invoke(canUndo)
        canClickForwardBlock?.invoke(canForward)
        onStatusChanged?.invoke(canUndo, canForward)
    }

    private fun changeClipAddClip(model: YZForwardAndUndoToolsModel, timeLine: YZPlayerManager) {
        // Each nested model's deleted clip is appended in array order. Entries that are not
        // models, or that hold no clip, are skipped.
        for (obj in model.applyToAllArray) {
            val model1 = obj as? YZForwardAndUndoToolsModel ?: continue
            (model1.deleteMediaObj as? YZPlayerClip)?.let { clipObj ->
                timeLine.insertClipAtLast(clipObj)
            }
        }
        // The current theme is reloaded after the clip list changes.
        if (timeLine.themeModel != null) {
            timeLine.reloadCurrentTheme(timeLine.themePath)
        }
    }

    private fun addClipObj(model: YZForwardAndUndoToolsModel, timeLine: YZPlayerManager) {
        val clipObj = model.deleteMediaObj as? YZPlayerClip ?: return
        clipObj.mediaType = model.eType
        // A restored last clip goes in at index - 1. The clip at index - 2 must exist, or the
        // method returns without inserting anything or reloading the theme.
        if (model.isLastMediaObj && (model.applyToAllArray?.isNotEmpty() == true)) {
            val clip1 = mainTrackClipAt(timeLine, model.currentIndexFromTrack - 2) ?: return
            val newClipObj = model.deleteMediaObj as? YZPlayerClip ?: return
            timeLine.insertClip(newClipObj, model.currentIndexFromTrack - 1)
            if (model.applyToAllArray?.isNotEmpty() == true) {
                // Only the first entry of applyToAllArray is used, as the transition object.
                val firstModel = model.applyToAllArray?.get(0) as? YZForwardAndUndoToolsModel
                (firstModel?.deleteMediaObj as? YZPlayerClip)?.let { tranObj ->
                    setTransition(tranObj, clip1, timeLine)
                }
            }
        } else {
            val isPhoto = model.eType == YZPlayerClipMediaType.Photo
            val newClip = model.deleteMediaObj as? YZPlayerClip ?: return
            if (isPhoto) {
                // A photo has no source length, so its duration comes from its track span. For
                // example, start 2 and end 5 give 3.
                newClip.minDuration = model.endTimeOfTrack - model.startTimeOfTrack
            }
            timeLine.insertClip(newClip, model.currentIndexFromTrack)
            // The restored clip is reset to the origin at full size before any trims are applied.
            newClip.setClipPositionToZero(PointF(0f, 0f))
            newClip.setClipSizeToZero(SizeF(1f, 1f))
            // Trims apply only to non-photo clips.
            if (!isPhoto) {
                newClip.setClipTrimin(model.lmsLeftTrim)
                newClip.setClipTrimout(model.lmsRightTrim)
            }
            if (model.applyToAllArray?.isNotEmpty() == true) {
                val firstModel = model.applyToAllArray?.get(0) as? YZForwardAndUndoToolsModel
                (firstModel?.deleteMediaObj as? YZPlayerClip)?.let { tranObj ->
                    setTransition(tranObj, newClip, timeLine)
                }
            }
        }
        if (timeLine.themeModel != null) {
            timeLine.reloadCurrentTheme(timeLine.themePath)
        }
    }

    private fun changeBackground(model: YZForwardAndUndoToolsModel, mediaObj: YZPlayerClip) {
        mediaObj.clipBKType = model.clipBKType
        when (mediaObj.clipBKType) {
            YZPlayClipBKType.Image -> {
                mediaObj.BKImageFilePath = model.BKImageFilePath
                // The blur value is truncated to an Int.
                mediaObj.setBKImageBlurValue(model.BKImageBlurValue.toInt())
            }
            YZPlayClipBKType.Blur -> {
                mediaObj.BKBlurValue = model.BKBlurValue
            }
            YZPlayClipBKType.Color -> {
                mediaObj.bkColor = model.BKColor
            }
            else -> {}
        }
    }

    private fun changeClipScale(model: YZForwardAndUndoToolsModel, mediaObj: YZPlayerClip) {
        mediaObj.setClipPositionToZero(model.objPoint)
        mediaObj.setClipSizeToZero(SizeF(model.objScale, model.objScale))
        // Keyframes are cloned one by one, so the clip does not hold the model's own keyframe
        // objects.
        mediaObj.keyFrameArray = model.keyFrameAniamtionModelArray.map { it.clone() }.toMutableList()
    }

    private fun changeClipObjPoint(model: YZForwardAndUndoToolsModel, mediaObj: YZPlayerClip) {
        mediaObj.setClipPositionToZero(model.objPoint)
        mediaObj.setClipSizeToZero(SizeF(model.objScale, model.objScale))
        mediaObj.keyFrameArray = model.keyFrameAniamtionModelArray.map { it.clone() }.toMutableList()
    }

    /**
     * The exchange rewrites the source fields of the existing clip in place rather than inserting
     * a new clip object.
     */
    private fun changeClipExchange(model: YZForwardAndUndoToolsModel, timeLine: YZPlayerManager) {
        val clipArray = mainTrackClipAt(timeLine, model.currentIndexFromTrack) ?: return
        if (model.eType == YZPlayerClipMediaType.Photo) {
            clipArray.mediaType = YZPlayerClipMediaType.Photo
            // A photo takes its duration from the model's original media duration. A video keeps
            // its trims instead.
            clipArray.minDuration = model.mediaOriginalDuration
        } else {
            clipArray.mediaType = YZPlayerClipMediaType.Video
            clipArray.setClipTrimin(model.lmsLeftTrim)
            clipArray.setClipTrimout(model.lmsRightTrim)
        }
        clipArray.setMbFromAssetLibrary(model.mbFromAssetLibrary)
        clipArray.setClipFilePath(model.strFilePath)
        clipArray.setClipURL(model.strFileURL)
        clipArray.setAssetIdentifier(model.identifier)
        clipArray.switchMatting = model.switchMatting
        clipArray.originalStrFilePathForRecovingBackground = model.originalStrFilePathForRecovingBackground
        clipArray.removeBackgroundCurrentState = model.removeBackgroundCurrentState
        clipArray.originStrFilePath = model.originStrFilePath
        clipArray.currentSelectedRemoveBackgroundState = model.isCurrentSelectedRemoveBackgroundState
        clipArray.removeBackgroundStrFilePath = model.removeBackgroundStrFilePath
        clipArray.reverseStatus = model.reverseStatus
        clipArray.videoReverseFileStr = model.videoReverseFileStr
    }

    private fun changeClipTrim(model: YZForwardAndUndoToolsModel, timeLine: YZPlayerManager) {
        val clipArray = mainTrackClipAt(timeLine, model.currentIndexFromTrack) ?: return
        clipArray.setClipTrimin(model.lmsLeftTrim)
        clipArray.setClipTrimout(model.lmsRightTrim)
        if (timeLine.themeModel != null) {
            timeLine.reloadCurrentTheme(timeLine.themePath)
        }
        clipArray.keyFrameArray = model.keyFrameAniamtionModelArray.map { it.clone() }.toMutableList()
    }

    private fun changeUndoClipSplit(model: YZForwardAndUndoToolsModel, timeLine: YZPlayerManager) {
        val clipArray = mainTrackClipAt(timeLine, model.currentIndexFromTrack) ?: return
        val nextClip = mainTrackClipAt(timeLine, model.currentIndexFromTrack + 1) ?: return
        // Undoing a split gives the following clip this clip's trim-in, so it covers both halves
        // again. This clip is removed only after its trim-in has been read.
        nextClip.setClipTrimin(clipArray.clipTrimin)
        timeLine.removeClip(clipArray)
        if (timeLine.themeModel != null) {
            timeLine.reloadCurrentTheme(timeLine.themePath)
        }
    }

    private fun changeSplit(model: YZForwardAndUndoToolsModel, timeLine: YZPlayerManager) {
        val deleteClip = model.deleteMediaObj as? YZPlayerClip ?: return
        // This is fetched before the insert below, so it refers to the clip that held this index,
        // not to deleteClip.
        val clipArray = mainTrackClipAt(timeLine, model.currentIndexFromTrack) ?: return
        timeLine.insertClip(deleteClip, model.currentIndexFromTrack)
        clipArray.setClipTrimin(model.lmsLeftTrim)
        clipArray.setClipTrimout(model.lmsRightTrim)
        deleteClip.setClipTrimin(model.lmsLeftTrimForSplit)
        deleteClip.setClipTrimout(model.lmsRightTrimForSplit)
        deleteClip.keyFrameArray = model.spliteDeleteKeyFrameAniamtionModelArray.map { it.clone() }.toMutableList()
        clipArray.keyFrameArray = model.keyFrameAniamtionModelArray.map { it.clone() }.toMutableList()
    }

    private fun changeClipDelete(model: YZForwardAndUndoToolsModel, timeLine: YZPlayerManager) {
        val clip = mainTrackClipAt(timeLine, model.currentIndexFromTrack) ?: return
        timeLine.removeClip(clip)
        if (timeLine.themeModel != null) {
            timeLine.reloadCurrentTheme(timeLine.themePath)
        }
    }

    private fun changeClipDeleteWithModel(model: YZForwardAndUndoToolsModel, timeLine: YZPlayerManager) {
        // Unlike changeClipDelete, a missing clip does not skip the theme reload.
        val clip = mainTrackClipAt(timeLine, model.currentIndexFromTrack)
        if (clip != null) {
            timeLine.removeClip(clip)
        }
        if (timeLine.themeModel != null) {
            timeLine.reloadCurrentTheme(timeLine.themePath)
        }
    }

    private fun changeClipSpeedAdjustSpeed(model: YZForwardAndUndoToolsModel, timeLine: YZPlayerManager) {
        // Video models look up the main track, and every other type looks up the overlay track,
        // using the same index.
        val clipArray = if (model.eType == YZPlayerClipMediaType.Video) {
            timeLine.mainTrackVideoArray.getOrNull(model.currentIndexFromTrack)
        } else {
            timeLine.overlayVideoArray.getOrNull(model.currentIndexFromTrack)
        } ?: return
        clipArray.recordVideoSpeed = model.recordVideoSpeed
        // A non-empty speed curve is applied as is. Otherwise the curve is cleared and a single
        // constant speed is applied.
        if (model.mediaSpeedArray?.isNotEmpty() == true) {
            clipArray.mediaSpeedArray = model.mediaSpeedArray
        } else {
            clipArray.mediaSpeedArray = ArrayList()
            clipArray.setSpeed(model.mVideoSpeed)
            // The recorded speed is the reciprocal of the applied speed, so a speed of 2 is stored
            // as 0.5. This overwrites the value set just above.
            clipArray.recordVideoSpeed = 1f / model.mVideoSpeed
            clipArray.keyFrameArray = model.keyFrameAniamtionModelArray.map { it.clone() }.toMutableList()
        }
    }

    private fun changeClipSpeed(model: YZForwardAndUndoToolsModel, timeLine: YZPlayerManager) {
        changeClipSpeedAdjustSpeed(model, timeLine)
        if (timeLine.themeModel != null) {
            timeLine.reloadCurrentTheme(timeLine.themePath)
        }
    }

    private fun changeMusicSpeedAdjustSpeed(model: YZForwardAndUndoToolsModel, timeLine: YZPlayerManager) {
        val musicClip = currentClipFromModel(timeLine, model) ?: return
        val musicClipIn = musicClip.clipInTrackIn
        val musicOriginTrimIn = model.musicOriginLeftTrim
        val musicOriginDuration = model.musicOriginDuration
        val musicTrimOut = musicClip.sourceDuration
        val musicTrimIn = musicOriginTrimIn * model.mVideoSpeed
        // The scaled play length is capped by the time left on the timeline after the music's
        // start, so the music never runs past the timeline's end.
        val musicOutDuration = minOf(
            timeLine.timelineDuration - musicClipIn,
            musicOriginDuration * model.mVideoSpeed
        )
        // Worked example: sourceDuration 10, speed 2, musicOriginLeftTrim 1, musicOriginDuration
        // 6, timelineDuration 30, clipInTrackIn 5. Then musicTrimIn = 2, musicOutDuration =
        // min(25, 12) = 12, and the result is 10*2 - 2 - 12 = 6.
        val musicTrimOutAfterSpeed = musicTrimOut * model.mVideoSpeed - musicTrimIn - musicOutDuration
        musicClip.setSpeed(model.mVideoSpeed)
        musicClip.setClipInTrackIn(model.startTimeOfTrack)
        musicClip.setClipInTrackOut(model.endTimeOfTrack)
        musicClip.setClipTrimin(musicTrimIn)
        musicClip.setClipTrimout(musicTrimOutAfterSpeed)
    }

    private fun changeMusicSpeed(model: YZForwardAndUndoToolsModel, timeLine: YZPlayerManager) {
        changeMusicSpeedAdjustSpeed(model, timeLine)
    }

    private fun changeClipVolume(model: YZForwardAndUndoToolsModel, mediaObj: YZPlayerClip) {
        mediaObj.volume = model.audioPercent
        mediaObj.audioPercentRecordeForResetVoice = model.audioPercentRecordeForResetVoice
        mediaObj.audioSwtich = model.isVideoOrignalVoiceOn
        mediaObj.keyFrameArray = model.keyFrameAniamtionModelArray.map { it.clone() }.toMutableList()
    }

    private fun changeClipAdjust(model: YZForwardAndUndoToolsModel, mediaObj: YZPlayerClip) {
        mediaObj.contrast = model.contrastAdjustVal
        mediaObj.luminance = model.luminanceAdjustVal
        mediaObj.saturation = model.saturationAdjustVal
        mediaObj.sharpness = model.sharpnessAdjustVal
        mediaObj.hue = model.hueAdjustVal
        mediaObj.temperature = model.temperatureAdjustVal
        mediaObj.shadows = model.shadowHighlightAdjustVal
        mediaObj.vignette = model.vignetteAdjustVal
    }

    private fun changeClipAdjustWithTimeline(model: YZForwardAndUndoToolsModel, timeLine: YZPlayerManager) {
        val mediaObj = timeLine.mainTrackVideoArray.getOrNull(model.currentIndexFromTrack) ?: return
        changeClipAdjust(model, mediaObj)
    }

    private fun changeFxparamAdjust(model: YZForwardAndUndoToolsModel, mediaObj: YZPlayerClip) {
        // The whole array is stored on the clip. Volume entries set the clip volume, and every
        // other entry is applied as an fx parameter.
        mediaObj.paramAdjustArray = model.fxParamArray
        for (obj in model.fxParamArray) {
            val adjustModel = obj as? YZFxAdjustModel ?: continue
            if (adjustModel.isVolume()) {
                mediaObj.volume = adjustModel.adjustValue
            } else {
                mediaObj.fxAdjustParamWithParamModel(adjustModel)
            }
        }
    }

    private fun changeClipReverse(model: YZForwardAndUndoToolsModel, mediaObj: YZPlayerClip) {
        mediaObj.restoreReverseVideoClip()
    }

    private fun changeClipReverseWithTimeline(model: YZForwardAndUndoToolsModel, timeLine: YZPlayerManager) {
        val clipArray = mainTrackClipAt(timeLine, model.currentIndexFromTrack) ?: return
        changeClipReverse(model, clipArray)
    }

    private fun changeClipRotate(model: YZForwardAndUndoToolsModel, mediaObj: YZPlayerClip) {
        mediaObj.setClipPositionToZero(model.objPoint)
        mediaObj.setClipRotate(model.mRotationDegree)
        mediaObj.keyFrameArray = model.keyFrameAniamtionModelArray.map { it.clone() }.toMutableList()
    }

    private fun changeClipGestureRotate(model: YZForwardAndUndoToolsModel, mediaObj: YZPlayerClip) {
        mediaObj.setClipPositionToZero(model.objPoint)
        mediaObj.setClipRotate(model.mRotationDegree)
        mediaObj.keyFrameArray = model.keyFrameAniamtionModelArray.map { it.clone() }.toMutableList()
    }
}
