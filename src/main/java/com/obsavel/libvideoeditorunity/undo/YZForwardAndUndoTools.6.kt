package com.obsavel.libvideoeditorunity.undo

import android.graphics.PointF
import android.util.SizeF
import com.obsavel.libvideoeditorunity.YZPlayerClip
import com.obsavel.libvideoeditorunity.YZPlayerClipMediaType
import com.obsavel.libvideoeditorunity.YZPlayerClipStickerAnimationType
import com.obsavel.libvideoeditorunity.YZPlayerClipStickerRemoveBackgroundState
import com.obsavel.libvideoeditorunity.YZPlayerManager

// Undo/redo helper that reapplies edits to overlays, text, filters, transitions and masks on a timeline.
class YZForwardAndUndoTools {

    private fun changeOverlayEditBaseSetting(
        model: YZForwardAndUndoToolsModel,
        timeline: YZPlayerManager
    ) {
        // Only the three subtitle types are handled. For any other eType, or a missing index,
        // nothing changes.
        val clip: YZPlayerClip? = when (model.eType) {
            YZPlayerClipMediaType.Subtitle -> timeline.getClipFromArray(
                model.currentIndexFromTrack,
                timeline.subTitleArray
            )
            YZPlayerClipMediaType.FxSubtitle -> timeline.getClipFromArray(
                model.currentIndexFromTrack,
                timeline.fxSubTitleArray
            )
            YZPlayerClipMediaType.DynSubtitle -> timeline.getClipFromArray(
                model.currentIndexFromTrack,
                timeline.dynSubTitleArray
            )
            else -> null
        } ?: return
        clip.clipFilePath = model.strFilePath
        clip.textBold = model.isBold
        clip.textItalic = model.isItalic
        clip.textShadow = model.isShadow
    }

    private fun changeOverlayEditTextBorderValue(
        model: YZForwardAndUndoToolsModel,
        timeline: YZPlayerManager
    ) {
        val clip: YZPlayerClip? = when (model.eType) {
            YZPlayerClipMediaType.Subtitle -> timeline.getClipFromArray(
                model.currentIndexFromTrack,
                timeline.subTitleArray
            )
            YZPlayerClipMediaType.FxSubtitle -> timeline.getClipFromArray(
                model.currentIndexFromTrack,
                timeline.fxSubTitleArray
            )
            YZPlayerClipMediaType.DynSubtitle -> timeline.getClipFromArray(
                model.currentIndexFromTrack,
                timeline.dynSubTitleArray
            )
            else -> null
        } ?: return
        clip.textStrokeWidth = model.hickness
    }

    private fun changeOverlayEditTextAlpha(
        model: YZForwardAndUndoToolsModel,
        timeline: YZPlayerManager
    ) {
        val clip: YZPlayerClip? = when (model.eType) {
            YZPlayerClipMediaType.Subtitle -> timeline.getClipFromArray(
                model.currentIndexFromTrack,
                timeline.subTitleArray
            )
            YZPlayerClipMediaType.FxSubtitle -> timeline.getClipFromArray(
                model.currentIndexFromTrack,
                timeline.fxSubTitleArray
            )
            YZPlayerClipMediaType.DynSubtitle -> timeline.getClipFromArray(
                model.currentIndexFromTrack,
                timeline.dynSubTitleArray
            )
            else -> null
        } ?: return
        clip.clipAlpha = model.textAlpha
    }

    /**
     * An animation id of 0 means the slot is not set. Begin and end durations are converted to
     * Float, while the middle slot passes its loop value as the duration.
     */
    private fun changeOverlayEditAnimationInAndOut(
        model: YZForwardAndUndoToolsModel,
        mediaObj: YZPlayerClip
    ) {
        if (model.overlay_begin_animationId != 0) {
            mediaObj.setStickerAnimationType(
                animationType = YZPlayerClipStickerAnimationType.Begin,
                animationId = model.overlay_begin_animationId,
                animationDuration = model.overlay_begin_duration.toFloat()
            )
        }
        if (model.overlay_end_animationId != 0) {
            mediaObj.setStickerAnimationType(
                animationType = YZPlayerClipStickerAnimationType.End,
                animationId = model.overlay_end_animationId,
                animationDuration = model.overlay_end_duration.toFloat()
            )
        }
        if (model.overlay_middle_animationId != 0) {
            mediaObj.setStickerAnimationType(
                animationType = YZPlayerClipStickerAnimationType.Middle,
                animationId = model.overlay_middle_animationId,
                animationDuration = model.overlay_middle_loop
            )
        }
        // Only when all three ids are 0 is the clip reset to None with id 0 and duration 0.
        // Otherwise, slots with id 0 are left as they are.
        if (model.overlay_begin_animationId == 0 && model.overlay_end_animationId == 0 && model.overlay_middle_animationId == 0) {
            mediaObj.setStickerAnimationType(
                animationType = YZPlayerClipStickerAnimationType.None,
                animationId = 0,
                animationDuration = 0f
            )
        }
    }

    private fun changeThemeOverlayEditFont(
        model: YZForwardAndUndoToolsModel,
        timeline: YZPlayerManager
    ) {
        val clip =
            timeline.getClipFromArray(model.currentIndexFromTrack, timeline.themeHTTextArray)
                ?: return
        clip.textFont = model.textFont
        clip.textFontSize = model.textFontSize
        clip.textFontFilePath = model.textFontFilePath.ifEmpty { "" }
        clip.clipFilePath = model.strFilePath
    }

    private fun changeOverlayEditFont(
        model: YZForwardAndUndoToolsModel,
        timeline: YZPlayerManager
    ) {
        val clip = currentClipFromModel(timeline, model) ?: return
        clip.textFont = model.textFont
        clip.textFontSize = model.textFontSize
        clip.textFontFilePath = model.textFontFilePath.ifEmpty { "" }
        clip.clipFilePath = model.strFilePath
    }

    private fun changeOverlaySpeed(
        model: YZForwardAndUndoToolsModel,
        mediaObj: YZPlayerClip
    ) {
        mediaObj.motion_speed = model.motion_speed
    }

    private fun changeOverlayDirection(
        model: YZForwardAndUndoToolsModel,
        mediaObj: YZPlayerClip
    ) {
        mediaObj.motion_director = model.motion_director
    }

    private fun changeOverlayAdd(
        model: YZForwardAndUndoToolsModel,
        timeline: YZPlayerManager,
        isNeedReloadIndexPath: Boolean = true
    ) {
        val clip = model.deleteMediaObj as? YZPlayerClip ?: return
        clip.indexPath = clip.indexPath
        // Shifts the index paths of the entries that follow on the same row. It walks forward from
        // currentIndexFromTrack and stops at the first entry with a different row or media type.
        // Entries of that row at or after the clip's slot move up by one, so (2,1),(2,2) become
        // (2,2),(2,3). This runs before the clip is inserted.
        if (isNeedReloadIndexPath) {
            val mediaArray = timeline.oldEngineOverlayData
            for (i in model.currentIndexFromTrack until mediaArray.size) {
                val mediaObj = mediaArray[i]
                if (mediaObj.indexPath.first == clip.indexPath.first) {
                    if (mediaObj.mediaType == clip.mediaType) {
                        if (mediaObj.indexPath.second >= clip.indexPath.second) {
                            mediaObj.indexPath = mediaObj.indexPath.first to mediaObj.indexPath.second + 1
                        }
                    } else {
                        break
                    }
                } else {
                    break
                }
            }
        }
        // A restored clip never comes back in the Loading remove-background state; that state
        // becomes Cancel.
        if (clip.isCurrentSelectedRemoveBackgroundState && clip.removeBackgroundCurrentState == YZPlayerClipStickerRemoveBackgroundState.Loading) {
            clip.removeBackgroundCurrentState = YZPlayerClipStickerRemoveBackgroundState.Cancel
        }
        // A video overlay is inserted with its type already set, then its trim and track span are
        // rebuilt from the model. For example, track 2 to 5 with trim-in 1 gives trim-out 4. It
        // returns early, so the model's indexPath is not applied in this branch.
        if (model.eType == YZPlayerClipMediaType.VideoOverlay) {
            clip.mediaType = YZPlayerClipMediaType.VideoOverlay
            timeline.insertClip(
                mediaObj = clip,
                index = model.currentIndexFromTrack
            )
            val clipTrimout = model.endTimeOfTrack - model.startTimeOfTrack
            clip.clipTrimout = clip.clipTrimin + clipTrimout
            clip.clipInTrackIn = model.startTimeOfTrack
            clip.clipInTrackOut = model.endTimeOfTrack
            clip.clipPositionToZero =
                PointF(model.textDisplayRect.left, model.textDisplayRect.top)
            clip.clipSizeToZero = SizeF(model.textDisplayRect.width(), model.textDisplayRect.height())
            return
        }
        // An AI-related clip is not inserted as a clip of its own. It is added back as an AI
        // mosaic item on the main video clip found just inside its start time, at +0.01. If no
        // clip is found there, nothing is added, but the fields below are still set.
        if (clip.isRelateAi) {
            timeline.findClipInVideoArrayWithTime(clip.aiMosaicMinInTrackIn + 0.01f)
                ?.addAiMosaicItemWithMeshFile(clip.meshFilePath, model.strFilePath, clip.aiMosaicMinToClip, clip.aiMosaicMaxToClip)
        } else {
            timeline.insertClip(
                mediaObj = clip,
                index = model.currentIndexFromTrack
            )
        }
        clip.mediaType = model.eType
        clip.clipInTrackIn = model.startTimeOfTrack
        clip.clipInTrackOut = model.endTimeOfTrack
        clip.indexPath = model.indexPath
        if (model.eType == YZPlayerClipMediaType.ImageOverlay) {
            clip.clipPositionToZero = PointF(model.textDisplayRect.left, model.textDisplayRect.top)
            clip.clipSizeToZero = SizeF(model.textDisplayRect.width(), model.textDisplayRect.height())
        }
        if (model.eType == YZPlayerClipMediaType.Mosica) {
            clip.clipFilePath = model.strFilePath
        }
    }

    /**
     * After removal, index paths are renumbered only if some clip is still found at the same track
     * index. Later entries on the same row above the removed slot move down by one, so (1,3)
     * becomes (1,2). The walk stops at the first entry on a different row.
     */
    private fun changeOverlayDelete(
        model: YZForwardAndUndoToolsModel,
        timeline: YZPlayerManager,
        isNeedReloadIndexPath: Boolean = true
    ) {
        currentClipFromModel(timeline, model)?.also {
            timeline.removeClip(it)
        }?.also { clip ->
            val array = timeline.getMediaArrayWithClipType(model.eType)
            if (currentClipFromModel(timeline, model) != null && isNeedReloadIndexPath) {
                for (i in model.currentIndexFromTrack until array.size) {
                    val mediaObj = array[i]
                    if (mediaObj.indexPath.first != clip.indexPath.first) break
                    if (mediaObj.indexPath.second  > clip.indexPath.second) {
                        mediaObj.indexPath = mediaObj.indexPath.first to mediaObj.indexPath.second - 1
                    }
                }
            }
        }
    }

    private fun changeFilterAdd(model: YZForwardAndUndoToolsModel, mediaObj: YZPlayerClip) {
        // An empty effect path removes the filter. Power and the pro flag are set either way.
        if (model.eEffectPath.isEmpty()) {
            mediaObj.removeFilter()
        } else {
            mediaObj.addClipFilterWithName(model.eEffectPath)
        }
        mediaObj.filterPower = model.power
        mediaObj.proFilter = model.isProFilter
    }

    private fun changeFilterStrength(model: YZForwardAndUndoToolsModel, timeline: YZPlayerManager) {
        val videoClip = videoClipAt(timeline, model.currentIndexFromTrack) ?: return
        videoClip.filterPath = model.eEffectPath
        videoClip.filterPower = model.power
        // Each key frame is cloned, so the clip and the model do not share key frame objects.
        videoClip.keyFrameArray = model.keyFrameAniamtionModelArray.map { it.clone() }.toMutableList()
    }

    private fun addTransition(
        model: YZForwardAndUndoToolsModel,
        timeline: YZPlayerManager,
        isReplace: Boolean
    ) {
        // When replacing, the current transition at the index is removed first, and only if its
        // mediaType is Transition.
        if (isReplace) {
            timeline.getClipFromArray(model.currentIndexFromTrack, timeline.transitionArray)
                ?.takeIf { it.mediaType == YZPlayerClipMediaType.Transition }
                ?.also {
                    timeline.removeClip(it)
                }
        }
        val clip = model.deleteMediaObj as? YZPlayerClip ?: return

        // The cast and index throw if clipTransitionIndex is out of range or the entry is not a
        // YZPlayerClip.
        val clip1 = timeline.mainTrackVideoArray[clip.clipTransitionIndex] as YZPlayerClip

        setTransitionWithModel(model, clip1, timeline)
    }

    private fun changeTransitionDelete(
        model: YZForwardAndUndoToolsModel,
        timeline: YZPlayerManager
    ) {
        timeline.getClipFromArray(model.currentIndexFromTrack, timeline.transitionArray)
            ?.takeIf {
                it.mediaType == YZPlayerClipMediaType.Transition
            }?.also {
                timeline.removeClip(it)
                // The flag is set only when a transition was actually removed.
                model.transitionRemove = true
            }
    }

    private fun changeTransitionDuration(
        model: YZForwardAndUndoToolsModel,
        timeline: YZPlayerManager
    ) {
        timeline.getClipFromArray(model.currentIndexFromTrack, timeline.transitionArray)
            ?.takeIf {
                it.mediaType == YZPlayerClipMediaType.Transition
            }?.also {
                // Only entries whose mediaType is Transition are adjusted.
                timeline.adjustTransitionDuration(model.transitionDuration, it)
            }
    }

    /**
     * For each main video index that has a model in applyToAllArray, the existing transition at
     * that index is removed. A new one is then set on the main track clip at the saved clip's
     * clipTransitionIndex. Indices without a model keep their transition.
     */
    private fun changeTransitionApplyToAll(
        model: YZForwardAndUndoToolsModel,
        timeline: YZPlayerManager
    ) {
        for (clipIndex in 0 until timeline.videoArray.size) {
            val transition = timeline.transitionArray.firstOrNull { it.clipTransitionIndex == clipIndex }
            (model.applyToAllArray.getOrNull(clipIndex) as? YZForwardAndUndoToolsModel)?.also { itemModel ->
                itemModel.currentIndexFromTrack = clipIndex
                (transition)?.takeIf {  it.mediaType == YZPlayerClipMediaType.Transition }?.also {
                    timeline.removeClip(it)
                }
                (itemModel.deleteMediaObj as? YZPlayerClip)?.also {
                    setTransitionWithModel(
                        itemModel,
                        timeline.mainTrackVideoArray[it.clipTransitionIndex] as YZPlayerClip,
                        timeline
                    )
                }
            }
        }
    }

    private fun changeAudioToText(
        isUndo: Boolean,
        model: YZForwardAndUndoToolsModel,
        timeline: YZPlayerManager
    ) {
        // Undo removes the clips that were added and queues the deleted ones for re-adding. Redo
        // does the reverse. The copies keep later changes to currentAddTextArray from altering the
        // stored arrays.
        if (isUndo) {
            model.addTextArray.forEach{ (it as?  YZPlayerClip)?.also(timeline::removeClip) }
            model.currentAddTextArray = model.deleteTextArray.toMutableList()
        } else {
            model.deleteTextArray.forEach { (it as? YZPlayerClip)?.also(timeline::removeClip) }
            model.currentAddTextArray = model.addTextArray.toMutableList()
        }
    }

    private fun changeBatchAudioToText(
        isUndo: Boolean,
        model: YZForwardAndUndoToolsModel,
        timeline: YZPlayerManager
    ) {
        // In batch mode, undo removes nothing and only queues the deleted clips. Redo removes them
        // and leaves an empty queue.
        if (isUndo) {
            model.currentAddTextArray = model.deleteTextArray.toMutableList()
        } else {
            model.deleteTextArray.forEach { (it as? YZPlayerClip)?.also(timeline::removeClip) }
            model.currentAddTextArray = mutableListOf()
        }
    }

    private fun addCustomWatermark(
        model: YZForwardAndUndoToolsModel,
        timeline: YZPlayerManager
    ) {
        // Only one custom watermark is kept: the first existing one is removed, then the model's
        // clip is appended. With no clip in the model, the watermark is simply removed.
        timeline.customWarterMarkArray.firstOrNull()?.also(timeline::removeClip)
        (model.deleteMediaObj as? YZPlayerClip)?.also(timeline::insertClipAtLast)
    }

    private fun changeOverlayVideoAdjust(
        model: YZForwardAndUndoToolsModel,
        timeline: YZPlayerManager
    ) {
        timeline.getClipFromArray(model.currentIndexFromTrack, timeline.overlayVideoArray)
            ?.also {
                changeClipAdjust(model, it)
            }
    }

    private fun changeOverlayImageSmarttingKey(
        model: YZForwardAndUndoToolsModel,
        timeline: YZPlayerManager
    ) {
        val overlayClip = timeline.getClipFromArray(model.currentIndexFromTrack, timeline.overlayVideoArray)
        if (overlayClip == null) {
            return
        }
        // Duration, rotation and position are read before the type and file path are replaced, and
        // written back after them. The old duration becomes minDuration.
        val duration = overlayClip.duration
        val rotate = overlayClip.clipRotate
        val x = overlayClip.clipPositionToZero.x
        val y = overlayClip.clipPositionToZero.y
        overlayClip.apply {
            mediaType = model.eType
            mbFromAssetLibrary = model.mbFromAssetLibrary
            clipFilePath = model.strFilePath
            clipRotate = rotate
            clipPositionToZero = PointF(x, y)
            minDuration = duration
            removeBackgroundCurrentState = model.removeBackgroundCurrentState
            originStrFilePath = model.originStrFilePath
            isCurrentSelectedRemoveBackgroundState = model.isCurrentSelectedRemoveBackgroundState
            removeBackgroundStrFilePath = model.removeBackgroundStrFilePath
            // Matting follows the selected remove-background state.
            switchMatting = model.isCurrentSelectedRemoveBackgroundState
        }
    }

    private fun changeOverlayCustomMask(
        model: YZForwardAndUndoToolsModel,
        timeline: YZPlayerManager
    ) {
        timeline.getClipFromArray(model.currentIndexFromTrack, timeline.overlayVideoArray)
            ?.also {
                applyCustomMask(model, it)
            }
    }

    private fun changeVideoCustomMask(
        model: YZForwardAndUndoToolsModel,
        timeline: YZPlayerManager
    ) {
        // Same mask change as for overlays, but on the main track clip at the index.
        mainTrackClipAt(timeline, model.currentIndexFromTrack)?.also {
            applyCustomMask(model, it)
        }
    }

}
