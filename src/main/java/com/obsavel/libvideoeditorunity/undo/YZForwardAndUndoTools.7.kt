package com.obsavel.libvideoeditorunity.undo

import android.graphics.PointF
import android.util.SizeF
import com.obsavel.libvideoeditorunity.YZPlayerClip
import com.obsavel.libvideoeditorunity.YZPlayerClipMediaType
import com.obsavel.libvideoeditorunity.YZPlayerManager

/**
 * Undo and redo helper. It applies recorded model values to timeline clips for overlays,
 * audio, keyframes, stickers and transitions.
 */
internal class YZForwardAndUndoTools {
    /**
     * Besides the mask fields, this also restores the blend type and the clip alpha from the same
     * model.
     */
    private fun applyCustomMask(model: YZForwardAndUndoToolsModel, mediaObj: YZPlayerClip) {
        mediaObj.overlayMaskCenter = PointF(model.overlayVideo_customMask_mask_x, model.overlayVideo_customMask_mask_y)
        mediaObj.overlayMaskScale = model.overlayVideo_customMask_maskScale
        mediaObj.overlayMaskGradient = model.overlayVideo_customMask_gradient
        mediaObj.overlayMaskRotation = model.overlayVideo_customMask_rotation
        mediaObj.overlayMaskRectSize = SizeF(model.overlayVideo_customMask_rectangleW, model.overlayVideo_customMask_rectangleH)
        mediaObj.overlayMaskType = model.overlayVideo_customMask_maskType
        mediaObj.overlayMaskShowType = model.overlayVideo_customMask_showType
        mediaObj.overlayBlendType = model.overlayVideo_customBlend_blendType
        mediaObj.clipAlpha = model.overlay_opacity
    }

    private fun changeUndoOverlayVideoSplit(model: YZForwardAndUndoToolsModel, timeline: YZPlayerManager) {
        val deleteObj = timeline.getClipFromArray(model.currentIndexFromTrack, timeline.overlayVideoArray) ?: return
        timeline.removeClip(deleteObj)
        val insertBeforeSplitDeleteObj = timeline.overlayVideoArray.getOrNull(model.currentIndexFromTrack - 1) ?: return
        // The removal shifted every later clip down one slot, so this slot now holds the clip
        // after the removed one. Only clips on the removed clip's track (indexPath.first) are
        // renumbered. The loop stops at the first clip from another track, which relies on each
        // track's clips sitting next to each other in overlayVideoArray.
        for (index in model.currentIndexFromTrack until timeline.overlayVideoArray.size) {
            val overlayClip = timeline.overlayVideoArray[index]
            if (overlayClip.indexPath.first == deleteObj.indexPath.first) {
                if (overlayClip.indexPath.second > deleteObj.indexPath.second) {
                    overlayClip.indexPath = Pair(overlayClip.indexPath.first, overlayClip.indexPath.second - 1)
                }
            } else {
                break
            }
        }
        insertBeforeSplitDeleteObj.clipTrimin = model.lmsLeftTrim
        insertBeforeSplitDeleteObj.clipTrimout = model.lmsRightTrim
        insertBeforeSplitDeleteObj.clipInTrackIn = model.startTimeOfTrack
        insertBeforeSplitDeleteObj.clipInTrackOut = model.endTimeOfTrack
    }

    private fun changeOverlayVideoSplit(model: YZForwardAndUndoToolsModel, timeline: YZPlayerManager) {
        val deleteObj = model.deleteMediaObj as? YZPlayerClip ?: return
        // The first half of the split sits just before the slot where the second half is
        // re-inserted. Its trims are set back to the split values before the insert.
        val currentSplitDeleteObj = timeline.overlayVideoArray.getOrNull(model.currentIndexFromTrack - 1) ?: return

        currentSplitDeleteObj.clipTrimin = model.lmsLeftTrim
        currentSplitDeleteObj.clipTrimout = model.lmsRightTrim
        timeline.insertClip(deleteObj, model.currentIndexFromTrack)
        // Starts one past the re-inserted clip so that clip keeps its own indexPath. Clips on the
        // same track at or after its position move up one, which reverses the decrement done when
        // the split is undone.
        for (index in model.currentIndexFromTrack + 1 until timeline.overlayVideoArray.size) {
            val overlayClip = timeline.overlayVideoArray[index]
            if (overlayClip.indexPath.first != deleteObj.indexPath.first) break

            if (overlayClip.indexPath.second >= deleteObj.indexPath.second) {
                overlayClip.indexPath = Pair(overlayClip.indexPath.first, overlayClip.indexPath.second + 1)
            }
        }
        //恢复各种指针
        currentSplitDeleteObj.clipInTrackIn = model.startTimeOfTrack
        currentSplitDeleteObj.clipInTrackOut = model.endTimeOfTrack
        deleteObj.clipTrimin = model.lmsLeftTrimForSplit
        deleteObj.clipTrimout = model.lmsRightTrimForSplit
        deleteObj.clipInTrackIn = model.startTimeOfTrackForCurrentSplitDeleteObj
        deleteObj.clipInTrackOut = model.endTimeOfTrackForCurrentSplitDeleteObj
        // Keyframes are cloned so the live clips and the recorded model never share keyframe
        // objects. Later edits to a clip then leave the stored history unchanged.
        deleteObj.keyFrameArray = model.spliteDeleteKeyFrameAniamtionModelArray.map { it.clone() }.toMutableList()
        currentSplitDeleteObj.keyFrameArray = model.keyFrameAniamtionModelArray.map { it.clone() }.toMutableList()
    }

    private fun changeOverlayVideoSpeed(model: YZForwardAndUndoToolsModel, timeline: YZPlayerManager) {
        val clipObj = timeline.getClipFromArray(model.currentIndexFromTrack, timeline.overlayVideoArray)
                ?: return
        clipObj.speed = model.mVideoSpeed
        clipObj.clipTrimin = model.lmsLeftTrim
        clipObj.clipTrimout = model.lmsRightTrim
        clipObj.clipInTrackIn = model.startTimeOfTrack
        clipObj.clipInTrackOut = model.endTimeOfTrack
        // Stores the reciprocal of the speed, so a speed of 2 gives 0.5. This is float division,
        // so a speed of 0 gives Infinity rather than throwing.
        clipObj.recordVideoSpeed = 1f / model.mVideoSpeed
        clipObj.keyFrameArray = model.keyFrameAniamtionModelArray.map { it.clone() }.toMutableList()
    }

    private fun changeOverlayVideoVolume(model: YZForwardAndUndoToolsModel, mediaObj: YZPlayerClip) {
        mediaObj.volume = model.audioPercent
        mediaObj.audioPercentRecordeForResetVoice = model.audioPercentRecordeForResetVoice
        mediaObj.audioSwtich = model.isVideoOrignalVoiceOn
    }

    private fun changeOverlayOpacity(model: YZForwardAndUndoToolsModel, mediaObj: YZPlayerClip, timeline: YZPlayerManager) {
        mediaObj.clipAlpha = model.overlay_opacity
        mediaObj.keyFrameArray = model.keyFrameAniamtionModelArray.map { it.clone() }.toMutableList()
    }

    private fun changeAudioSeperation(model: YZForwardAndUndoToolsModel, mediaObj: YZPlayerClip, timeline: YZPlayerManager) {
        // Both flags take the same model value. changeAudioRecovery performs the same two
        // assignments.
        mediaObj.audioSeperation = model.isAudioSeperation
        mediaObj.seperationToMusic = model.isAudioSeperation
    }

    private fun changeAudioRecovery(model: YZForwardAndUndoToolsModel, mediaObj: YZPlayerClip, timeline: YZPlayerManager) {
        mediaObj.audioSeperation = model.isAudioSeperation
        mediaObj.seperationToMusic = model.isAudioSeperation
    }

    private fun changeOverlayVideoReverse(model: YZForwardAndUndoToolsModel, timeline: YZPlayerManager) {
        val clip = timeline.getClipFromArray(model.currentIndexFromTrack, timeline.overlayVideoArray)
                ?: return
        changeClipReverse(model, clip)
    }

    private fun changerOverlayVideoVoiceChangerForHS(model: YZForwardAndUndoToolsModel, mediaObj: YZPlayerClip, timeline: YZPlayerManager) {
        mediaObj.originStrFilePath = model.originStrFilePath
        mediaObj.voiceChangerType = model.voiceChangerType
        mediaObj.audioConvertPath = model.audioConvertPath
    }

    private fun changeFxEffectVolume(model: YZForwardAndUndoToolsModel, mediaObj: YZPlayerClip) {
        mediaObj.volume = model.audioPercent
    }

    private fun addFxEffect(model: YZForwardAndUndoToolsModel, timeline: YZPlayerManager) {
        // All overlay-style additions and deletions here pass true as the third argument.
        changeOverlayAdd(model, timeline, true)
    }

    private fun deleteEffectObj(model: YZForwardAndUndoToolsModel, timeline: YZPlayerManager) {
        changeOverlayDelete(model, timeline, true)
    }

    private fun addMosaicObj(model: YZForwardAndUndoToolsModel, timeline: YZPlayerManager) {
        changeOverlayAdd(model, timeline, true)
    }

    private fun addDrawingObj(model: YZForwardAndUndoToolsModel, timeline: YZPlayerManager) {
        changeOverlayAdd(model, timeline, true)
    }

    private fun changeStickerStartAndEndTimeChange(model: YZForwardAndUndoToolsModel, timeline: YZPlayerManager) {
        val stickerObj = currentClipFromModel(timeline, model) ?: return
        stickerObj.clipInTrackIn = model.startTimeOfTrack
        stickerObj.clipInTrackOut = model.endTimeOfTrack
        val isAudioType = when (model.eType) {
            YZPlayerClipMediaType.Music -> true
            YZPlayerClipMediaType.Dub -> true
            YZPlayerClipMediaType.Sound -> true
            else -> false
        }
        if (model.eType == YZPlayerClipMediaType.VideoOverlay) {
            val duration = model.endTimeOfTrack - model.startTimeOfTrack
            // The new track duration is added to the existing trim-out, not assigned. With
            // trim-out 1000, start 2000 and end 5000, trim-out becomes 4000.
            val trimOut = stickerObj.clipTrimout.plus(duration)
            stickerObj.clipTrimout = trimOut
        }
        // Audio clips take both trims straight from the model. This branch and the VideoOverlay
        // branch never both run.
        if (isAudioType) {
            stickerObj.clipTrimin = model.lmsLeftTrim
            stickerObj.clipTrimout = model.lmsRightTrim
        }
    }

    private fun changeStickerIndexPathChanged(currentModel: YZForwardAndUndoToolsModel, forwardModel: YZForwardAndUndoToolsModel, timeline: YZPlayerManager, isUndoAction: Boolean) {
        if (currentModel.eType != YZPlayerClipMediaType.Video &&
            currentModel.eType != YZPlayerClipMediaType.Photo) {
            // The array is chosen by forwardModel's type, while the index comes from
            // currentModel's target slot. Main-track video and photo clips are never moved here.
            val mediaObj = timeline.getMediaArrayWithClipType(forwardModel.eType)
                    .getOrNull(currentModel.toIndexFromTrack)
            if (mediaObj != null) {
                // The clip's current times are copied into forwardModel before they are
                // overwritten, so the opposite step can restore them.
                forwardModel.startTimeOfTrack = mediaObj.clipInTrackIn
                forwardModel.endTimeOfTrack = mediaObj.clipInTrackOut
                // On redo the source and target indices are swapped in forwardModel, so applying
                // it moves the clip back.
                if (!isUndoAction) {
                    forwardModel.currentIndexFromTrack = currentModel.toIndexFromTrack
                    forwardModel.toIndexFromTrack = currentModel.currentIndexFromTrack
                }
                mediaObj.indexPath = currentModel.indexPath
                mediaObj.clipInTrackIn = currentModel.startTimeOfTrack
                mediaObj.clipInTrackOut = currentModel.endTimeOfTrack
            }
        }
    }

    private fun stickerIndexChanged(model: YZForwardAndUndoToolsModel, timeline: YZPlayerManager) {
        // Only the second element of each indexPath is passed, so the swap happens at positions
        // inside one track.
        timeline.exchangeClipAtIndex(model.indexPath.second, model.toindexPath.second, true)
    }

    private fun changeKeyFrame(model: YZForwardAndUndoToolsModel, timeline: YZPlayerManager) {
        val clip = currentClipFromModel(timeline, model) ?: return
        clip.keyFrameArray = model.keyFrameAniamtionModelArray.map { it.clone() }.toMutableList()
    }

    private fun changeStickerRotateChange(model: YZForwardAndUndoToolsModel, timeline: YZPlayerManager) {
        val stickerObj = currentClipFromModel(timeline, model) ?: return
        // Position and size come from the rectangle's top-left corner and its dimensions.
        stickerObj.clipPositionToZero = PointF(model.textDisplayRect.left, model.textDisplayRect.top)
        stickerObj.clipSizeToZero = SizeF(model.textDisplayRect.width(), model.textDisplayRect.height())
        stickerObj.clipRotate = model.overlay_angle
        stickerObj.keyFrameArray = model.keyFrameAniamtionModelArray.map { it.clone() }.toMutableList()
    }

    private fun setTransition(tranObj: YZPlayerClip, clip: YZPlayerClip, timeline: YZPlayerManager) {
        val placeIndex = timeline.findIndexClipInArray(clip)
        // A clip with an empty file path adds no transition.
        if (tranObj.clipFilePath.isNotEmpty()) {
            val transition = timeline.addTransition(tranObj.clipFilePath, placeIndex) ?: return
            transition.proTransition = tranObj.isProTransition
        }
    }

    private fun setTransitionWithModel(model: YZForwardAndUndoToolsModel, clip: YZPlayerClip, timeline: YZPlayerManager) {
        val tranObj = model.deleteMediaObj as? YZPlayerClip ?: return
        if (tranObj.clipFilePath.isNotEmpty()) {
            val transition = timeline.addTransition(tranObj.clipFilePath, timeline.findIndexClipInArray(clip))
            transition?.proTransition = tranObj.isProTransition
            // The model now points at the live transition instead of the deleted record, so the
            // next step acts on the object in the timeline. This is null if addTransition returned
            // null.
            model.deleteMediaObj = transition
        }
    }

    private fun mainTrackClipAt(timeline: YZPlayerManager, index: Int): YZPlayerClip? = timeline.mainTrackVideoArray.getOrNull(index)

    private fun videoClipAt(timeline: YZPlayerManager, index: Int): YZPlayerClip? = timeline.videoArray.getOrNull(index)

    private fun fxClipAt(timeline: YZPlayerManager, index: Int): YZPlayerClip? = timeline.fxArray.getOrNull(index)

    /**
     * Video and Photo are looked up by plain index in the main track. Every other type goes
     * through getClipFromArray. Both overlay types share overlayVideoArray, and any type not
     * listed gives null.
     */
    private fun currentClipFromModel(timeline: YZPlayerManager, model: YZForwardAndUndoToolsModel): YZPlayerClip? {
        val currentIndex = model.currentIndexFromTrack
        return when (model.eType) {
            YZPlayerClipMediaType.Subtitle -> timeline.getClipFromArray(currentIndex, timeline.subTitleArray)
            YZPlayerClipMediaType.FxSubtitle -> timeline.getClipFromArray(currentIndex, timeline.fxSubTitleArray)
            YZPlayerClipMediaType.DynSubtitle -> timeline.getClipFromArray(currentIndex, timeline.dynSubTitleArray)
            YZPlayerClipMediaType.Music -> timeline.getClipFromArray(currentIndex, timeline.musicArray)
            YZPlayerClipMediaType.Dub -> timeline.getClipFromArray(currentIndex, timeline.dubArray)
            YZPlayerClipMediaType.Sound -> timeline.getClipFromArray(currentIndex, timeline.soundArray)
            YZPlayerClipMediaType.Video -> timeline.mainTrackVideoArray.getOrNull(currentIndex)
            YZPlayerClipMediaType.Photo -> timeline.mainTrackVideoArray.getOrNull(currentIndex)
            YZPlayerClipMediaType.Sticker -> timeline.getClipFromArray(currentIndex, timeline.stickerArray)
            YZPlayerClipMediaType.VideoOverlay -> timeline.getClipFromArray(currentIndex, timeline.overlayVideoArray)
            YZPlayerClipMediaType.ImageOverlay -> timeline.getClipFromArray(currentIndex, timeline.overlayVideoArray)
            YZPlayerClipMediaType.Mosica -> timeline.getClipFromArray(currentIndex, timeline.mosaicCollectionArray)
            YZPlayerClipMediaType.Fx -> timeline.getClipFromArray(currentIndex, timeline.fxArray)
            YZPlayerClipMediaType.Drawing -> timeline.getClipFromArray(currentIndex, timeline.drawingStickerArray)
            else -> null
        }
    }

    /**
     * Non-audio types get a new empty list, not a timeline array, so changes to it never reach the
     * timeline.
     */
    private fun musicArrayForType(timeline: YZPlayerManager, type: YZPlayerClipMediaType): List<YZPlayerClip> = when (type) {
        YZPlayerClipMediaType.Music -> timeline.musicArray
        YZPlayerClipMediaType.Dub -> timeline.dubArray
        YZPlayerClipMediaType.Sound -> timeline.soundArray
        else -> arrayListOf()
    }
}
