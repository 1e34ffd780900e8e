package com.obsavel.libvideoeditorunity.undo

import com.obsavel.libvideoeditorunity.YZPlayerClip
import com.obsavel.libvideoeditorunity.YZPlayerManager

/**
 * Keeps the undo and redo stacks of an editing session. Each stack's last element is its top.
 * Because both stacks live in the companion object, every instance reads and changes the same
 * history.
 */
class YZForwardAndUndoTools {

    companion object {
        /**
         * Newest change last. record adds here and undo removes from the end. Redo puts entries
         * back on top, so the stack stays in time order.
         */
        private val undoDataArray: MutableList<YZForwardAndUndoToolsModel> = mutableListOf()
        /**
         * Filled only by undo and emptied by redo or by any new record. Its top is the entry
         * undone most recently.
         */
        private val forwardDataArray: MutableList<YZForwardAndUndoToolsModel> = mutableListOf()
    }

    /*
     判断是否还能撤销
    */
    val canUndo: Boolean
        get() = undoDataArray.isNotEmpty()

    /*
    判断是否还能前进
     */
    val canForward: Boolean
        get() = forwardDataArray.isNotEmpty()

    /*
      当前值发生改变的时间
    */
    fun recordeEveryThingChangedWithType(
        changedType: YZForwardAndUndoToolsType,
        currentObj: Any? = null,
        timeline: Any? = null,
        modelConfigurator: ((YZForwardAndUndoToolsModel) -> Unit)? = null
    ) {
        // A new change makes everything undone before it unreachable, so redo history is dropped
        // before the new entry is built. Without this, redo could reapply state on top of a
        // timeline that has since changed.
        cleanForwardDataArray()
        // Both casts are safe casts. A timeline of any other type, or null, skips the typed
        // recorders and leaves the whole entry to modelConfigurator.
        val manager = timeline as? YZPlayerManager
        val currentClip = currentObj as? YZPlayerClip
        val dataModel = YZForwardAndUndoToolsModel()
        dataModel.toolsType = changedType
        // eType is taken from the clip before dispatch, so every clip-based recorder sees it
        // already set. With no clip it keeps the model's default.
        currentClip?.let { clip ->
            dataModel.eType = clip.mediaType
        }
        // Every change is pushed at the end, even when no state was captured. With a null clip,
        // the clip-based branches push an entry holding only toolsType, and eType if a clip was
        // given.
        if (manager != null) {
            when (changedType) {
                YZForwardAndUndoToolsType.ThemeAdd -> {
                    recordeAddThemeChanged(dataModel, manager)
                }

                // The header/tail text and clip-status changes all take the same snapshot, so
                // undoing any of them restores the same theme clip data.
                YZForwardAndUndoToolsType.ThemeHeaderTextChanged, YZForwardAndUndoToolsType.ThemeTailTextChanged, YZForwardAndUndoToolsType.ThemeHeaderClipStatusChanged, YZForwardAndUndoToolsType.ThemeTailClipStatusChanged -> {
                    recordeThemeChangedThemeClipStatus(dataModel, manager)
                }

                YZForwardAndUndoToolsType.Canvas -> {
                    // Canvas needs no clip. Only the manager's proportion type is stored.
                    dataModel.proportionType = manager.getProportionType()
                }

                YZForwardAndUndoToolsType.Background -> {
                    currentClip?.let { clip ->
                        recordeBackground(dataModel, clip, manager)
                    }
                }

                YZForwardAndUndoToolsType.BackgroundApplyToAll -> {
                    recordeBackgroundApplyToAll(dataModel, manager)
                }

                YZForwardAndUndoToolsType.ClipScale -> {
                    currentClip?.let { clip ->
                        recordeClipScale(dataModel, clip, manager)
                    }
                }

                YZForwardAndUndoToolsType.ClipPoint -> {
                    currentClip?.let { clip ->
                        recordeClipPoint(dataModel, clip, manager)
                    }
                }

                YZForwardAndUndoToolsType.ClipExchange -> {
                    currentClip?.let { clip ->
                        recordeClipExchange(dataModel, clip, manager)
                    }
                }

                YZForwardAndUndoToolsType.ClipTrim -> {
                    currentClip?.let { clip ->
                        recordeClipTrim(dataModel, clip, manager)
                    }
                }
                // Rated splits record like plain splits. A ClipRatedSplit followed by a
                // ClipRatedAdd is later undone and redone as one step.
                YZForwardAndUndoToolsType.ClipSplit, YZForwardAndUndoToolsType.ClipRatedSplit -> {
                    currentClip?.let { clip ->
                        recordeClipSplit(dataModel, clip, manager)
                    }
                }

                // SwitchOverlayClipDelete is recorded like a normal delete. It is also the first
                // half of a pair ending in SwitchOverlayVideoImageAdd.
                YZForwardAndUndoToolsType.ClipDelete, YZForwardAndUndoToolsType.SwitchOverlayClipDelete -> {
                    currentClip?.let { clip ->
                        recordeClipDelete(dataModel, clip, manager)
                    }
                }

                YZForwardAndUndoToolsType.ClipSpeed -> {
                    currentClip?.let { clip ->
                        recordeClipSpeed(dataModel, clip, manager)
                    }
                }

                YZForwardAndUndoToolsType.MusicSpeed -> {
                    currentClip?.let { clip ->
                        recordeMusicSpeed(dataModel, clip, manager)
                    }
                }

                YZForwardAndUndoToolsType.ClipSpeedApplyToAll -> {
                    currentClip?.let { clip ->
                        recordeClipSpeedApplyToAll(dataModel, clip, manager)
                    }
                }

                YZForwardAndUndoToolsType.ClipSpeedAdjustSpeed -> {
                    currentClip?.let { clip ->
                        recordeClipSpeedAdjustSpeed(dataModel, clip, manager)
                    }
                }

                YZForwardAndUndoToolsType.ClipVolume -> {
                    currentClip?.let { clip ->
                        recordeClipVolume(dataModel, clip, manager)
                    }
                }

                YZForwardAndUndoToolsType.ClipVolumeApplyToAll -> {
                    currentClip?.let { clip ->
                        recordeClipVolumeApplyToAll(dataModel, clip, manager)
                    }
                }

                YZForwardAndUndoToolsType.ClipAdjust -> {
                    currentClip?.let { clip ->
                        recordeClipAdjust(dataModel, clip, manager)
                    }
                }

                YZForwardAndUndoToolsType.FxParamAdjust -> {
                    currentClip?.let { clip ->
                        recordeFxAdjustParam(dataModel, clip, manager)
                    }
                }

                YZForwardAndUndoToolsType.ClipAdjustApplyToAll -> {
                    currentClip?.let { clip ->
                        recordeClipAdjustApplyToAll(dataModel, clip, manager)
                    }
                }

                YZForwardAndUndoToolsType.ClipReverse -> {
                    currentClip?.let { clip ->
                        recordeClipReverse(dataModel, clip, manager)
                    }
                }

                YZForwardAndUndoToolsType.ClipRotate -> {
                    currentClip?.let { clip ->
                        recordeClipRotate(dataModel, clip, manager)
                    }
                }

                YZForwardAndUndoToolsType.ClipGestureRotate -> {
                    currentClip?.let { clip ->
                        recordeClipGestureRotate(
                            dataModel,
                            clip,
                            manager
                        )
                    }
                }

                YZForwardAndUndoToolsType.ClipFlip -> {
                    currentClip?.let { clip ->
                        recordeClipFlip(dataModel, clip, manager)
                    }
                }

                YZForwardAndUndoToolsType.ClipRAndSEditCropping -> {
                    currentClip?.let { clip ->
                        recordeClipRAndSEdit(dataModel, clip, manager)
                    }
                }

                YZForwardAndUndoToolsType.ClipCopy -> {
                    currentClip?.let { clip ->
                        recordeClipCopy(dataModel, clip, manager)
                    }
                }

                YZForwardAndUndoToolsType.ClipRatedAdd -> {
                    currentClip?.let { clip ->
                        recordeClipRatedAdd(dataModel, clip, manager)
                    }
                }

                YZForwardAndUndoToolsType.SwitchOverlayClipAdd -> {
                    currentClip?.let { clip ->
                        recordeSwitchOverlayClipAdd(dataModel, clip, manager)
                    }
                }

                YZForwardAndUndoToolsType.ClipDuration -> {
                    currentClip?.let { clip ->
                        recordeClipDuration(dataModel, clip, manager)
                    }
                }

                YZForwardAndUndoToolsType.ClipDurationApplyToAll -> {
                    currentClip?.let { clip ->
                        recordeClipDurationApplyToAll(dataModel, clip, manager)
                    }
                }

                YZForwardAndUndoToolsType.ClipSmarttingKey -> {
                    currentClip?.let { clip ->
                        recordeClipSmarttingKey(dataModel, clip, manager)
                    }
                }
                /* 撤除图片动画 */
                YZForwardAndUndoToolsType.ClipImageAnimation -> {
                    currentClip?.let { clip ->
                        recordeClipImageAnimation(dataModel, clip, manager)
                    }
                }
                /* 图片水印 */
                YZForwardAndUndoToolsType.CustomWatermark -> {
                    recordeCustomWatermark(dataModel, manager)
                }
                YZForwardAndUndoToolsType.CustomWatermarkConfirm -> {
                    currentClip?.let { clip ->
                        recordeCustomWatermarkConfirm(dataModel, manager, clip)
                    }
                }
                //转场
                YZForwardAndUndoToolsType.TransitionApplyToAll -> {
                    currentClip?.let { clip ->
                        recordeTransitionApplyToAll(dataModel, clip, manager)
                    }
                }
                YZForwardAndUndoToolsType.TransitionDurationChanged -> {
                    currentClip?.let { clip ->
                        recordeTransitionChangeDuration(dataModel, clip, manager)
                    }
                }
                //音乐
                YZForwardAndUndoToolsType.MusicAdd -> {
                    currentClip?.let { clip ->
                        recordeMusicAdd(dataModel, clip, manager)
                    }
                }

                YZForwardAndUndoToolsType.MusicVolume -> {
                    currentClip?.let { clip ->
                        recordeMusicVolume(dataModel, clip, manager)
                    }
                }

                YZForwardAndUndoToolsType.MusicTrim -> {
                    currentClip?.let { clip ->
                        recordeMusicTrim(dataModel, clip, manager)
                    }
                }

                YZForwardAndUndoToolsType.MusicSplit -> {
                    currentClip?.let { clip ->
                        recordeMusicSplit(dataModel, clip, manager)
                    }
                }

                YZForwardAndUndoToolsType.MusicReplace -> {
                    currentClip?.let { clip ->
                        recordeMusicReplace(dataModel, clip, manager)
                    }
                }

                YZForwardAndUndoToolsType.MusicFade -> {
                    currentClip?.let { clip ->
                        recordeMusicFade(dataModel, clip, manager)
                    }
                }

                YZForwardAndUndoToolsType.MusicCircle -> {
                    currentClip?.let { clip ->
                        recordeMusicCycle(dataModel, clip, manager)
                    }
                }

                YZForwardAndUndoToolsType.MusicCopy -> {
                    currentClip?.let { clip ->
                        recordeMusicCopy(dataModel, clip, manager)
                    }
                }

                YZForwardAndUndoToolsType.MusicMetaphone -> {
                    currentClip?.let { clip ->
                        recordeMusicMetaphone(dataModel, clip, manager)
                    }
                }

                YZForwardAndUndoToolsType.MusicDelete -> {
                    currentClip?.let { clip ->
                        recordeMusicDelete(dataModel, clip, manager)
                    }
                }

                YZForwardAndUndoToolsType.MusicChangeDub -> {
                    currentClip?.let { clip ->
                        recordeMusicChangeDub(dataModel, clip, manager)
                    }
                }

                /* "变音"" 音效变声 */
                YZForwardAndUndoToolsType.MusicChangeDubForHS -> {
                    currentClip?.let { clip ->
                        recordeMusicChangeDubForHS(dataModel, clip, manager)
                    }
                }
                /* "变音"" 视频变声 */
                YZForwardAndUndoToolsType.VideoAudioConvert -> {
                    currentClip?.let { clip ->
                        recordeVideoAudioConvert(dataModel, clip, manager)
                    }
                }
                /* "变音"" 音效变声 */
                YZForwardAndUndoToolsType.VideoAudioConvertForHS -> {
                    currentClip?.let { clip ->
                        recordeVideoAudioConvertForHS(dataModel, clip, manager)
                    }
                }

                /* "变音"" 视频变声 */
                YZForwardAndUndoToolsType.VideoOverlayForAudioConvertForHS -> {
                    currentClip?.let { clip ->
                        recordeOverlayVideoVoiceChangerForHS(
                            dataModel,
                            clip,
                            manager
                        )
                    }
                }
                //贴图
                YZForwardAndUndoToolsType.OverlayAdd -> {
                    currentClip?.let { clip ->
                        recordeOverlayAdd(dataModel, clip, manager)
                    }
                }

                YZForwardAndUndoToolsType.OverlayTextChanged -> {
                    currentClip?.let { clip ->
                        recordeOverlayTextChanged(dataModel, clip, manager)
                    }
                }

                YZForwardAndUndoToolsType.OverlayEditSubtitleFX -> {
                    currentClip?.let { clip ->
                        recordeOverlayEditFXText(dataModel, clip, manager)
                    }
                }
                YZForwardAndUndoToolsType.OverlayEditAnimationIn, YZForwardAndUndoToolsType.OverlayEditAnimationOut -> {
                    currentClip?.let { clip ->
                        recordeOverlayAnimationInAndOut(dataModel, clip, manager)
                    }
                }

                YZForwardAndUndoToolsType.ThemeOverlayEditFont -> {
                    currentClip?.let { clip ->
                        recordeThemeOverlayEditFont(dataModel, clip, manager)
                    }
                }
                YZForwardAndUndoToolsType.OverlayEditFont -> {
                    currentClip?.let { clip ->
                        recordeOverlayEditFont(dataModel, clip, manager)
                    }
                }
                /* 文字模板 */
                YZForwardAndUndoToolsType.ThemeOverlayEditTextColor -> {
                    currentClip?.let { clip ->
                        recordeThemeOverlayEditTextColor(dataModel, clip, manager)
                    }
                }
                YZForwardAndUndoToolsType.OverlayEditTextColor -> {
                    currentClip?.let { clip ->
                        recordeOverlayEditTextColor(dataModel, clip, manager)
                    }
                }
                YZForwardAndUndoToolsType.OverlayEditTextBorderColor -> {
                    currentClip?.let { clip ->
                        recordeOverlayEditTextBorderColor(dataModel, clip, manager)
                    }
                }
                YZForwardAndUndoToolsType.OverlayEditTextAlign -> {
                    currentClip?.let { clip ->
                        recordeOverlayEditTextAlign(dataModel, clip, manager)
                    }
                }
                YZForwardAndUndoToolsType.OverlayEditTextBold, YZForwardAndUndoToolsType.OverlayEditTextItalic, YZForwardAndUndoToolsType.OverlayEditTextShadow -> {
                    currentClip?.let { clip ->
                        recordeOverlayEditTextStatus(dataModel, clip, manager)
                    }
                }
                YZForwardAndUndoToolsType.OverlayEditTextBorderValue -> {
                    currentClip?.let { clip ->
                        recordeOverlayEditTextBorderValue(dataModel, clip, manager)
                    }
                }
                YZForwardAndUndoToolsType.OverlayEditTextAlpha -> {
                    currentClip?.let { clip ->
                        recordeOverlayEditTextAlpha(dataModel, clip, manager)
                    }
                }
                YZForwardAndUndoToolsType.OverlayEditTextSpace -> {
                    currentClip?.let { clip ->
                        recordeOverlayEditTextSpace(dataModel, clip, manager)
                    }
                }


                // Copies of overlays, drawings, mosaics and overlay video/images share one
                // recorder.
                YZForwardAndUndoToolsType.OverlayCopy, YZForwardAndUndoToolsType.DrawingCopy, YZForwardAndUndoToolsType.MosaicCopy, YZForwardAndUndoToolsType.OverlayVideoImageCopy -> {
                    currentClip?.let { clip ->
                        recordeOverlayCopy(dataModel, clip, manager)
                    }
                }

                YZForwardAndUndoToolsType.OverlayDelete -> {
                    currentClip?.let { clip ->
                        recordeOverlayDelete(dataModel, clip, manager)
                    }
                }

                YZForwardAndUndoToolsType.OverlayReplace -> {
                    currentClip?.let { clip ->
                        recordeOverlayReplace(dataModel, clip, manager)
                    }
                }

                YZForwardAndUndoToolsType.OverlaySpeed -> {
                    currentClip?.let { clip ->
                        recordeOverlayScrollSpeed(dataModel, clip, manager)
                    }
                }
                /* 文字模板 */
                YZForwardAndUndoToolsType.OverlayDirection -> {
                    currentClip?.let { clip ->
                        recordeOverlayScrollDirection(dataModel, clip, manager)
                    }
                }
                //滤镜
                YZForwardAndUndoToolsType.FilterAdd -> {
                    currentClip?.let { clip ->
                        recordeFilterAdd(dataModel, clip, manager)
                    }
                }

                YZForwardAndUndoToolsType.FilterStrength -> {
                    currentClip?.let { clip ->
                        recordeFilterStrength(dataModel, clip, manager)
                    }
                }

                // Like ThemeAdd, Canvas, BackgroundApplyToAll and CustomWatermark, this branch
                // needs only the manager. It records even when currentObj is null.
                YZForwardAndUndoToolsType.FilterApplyToAll -> {
                    recordeFilterApplyToAll(dataModel, manager)
                }
                //画中画
                YZForwardAndUndoToolsType.OverlayVideoImageAdd,
                YZForwardAndUndoToolsType.SwitchOverlayVideoImageAdd -> {
                    currentClip?.let { clip ->
                        recordeOverlayVideoAdd(dataModel, clip, manager)
                    }
                }
                /*画中画 视频抠绿 */
                YZForwardAndUndoToolsType.OverlayVideoGreenCurtain -> {
                    currentClip?.let { clip ->
                        recordeOverlayVideoGreenCurtain(dataModel, clip, manager)
                    }
                }
                YZForwardAndUndoToolsType.OverlayVideoAdjust -> {
                    currentClip?.let { clip ->
                        recordeOverlayVideoAdjust(dataModel, clip, manager)
                    }
                }

                YZForwardAndUndoToolsType.OverlayVideoSplit -> {
                    currentClip?.let { clip ->
                        recordeOverlayVideoSplit(dataModel, clip, manager)
                    }
                }

                YZForwardAndUndoToolsType.OverlayVideoSpeed -> {
                    currentClip?.let { clip ->
                        recordeOverlayVideoSpeed(dataModel, clip, manager)
                    }
                }

                YZForwardAndUndoToolsType.OverlayVideoVolume -> {
                    currentClip?.let { clip ->
                        recordeOverlayVideoVolume(dataModel, clip, manager)
                    }
                }
                YZForwardAndUndoToolsType.OverlayOpacity -> {
                    currentClip?.let { clip ->
                        recordeOverlayOpacity(dataModel, clip, manager)
                    }
                }

                YZForwardAndUndoToolsType.AudioSeperation -> {
                    currentClip?.let { clip ->
                        recordeAudioSeperation(dataModel, clip, manager)
                    }
                }

                YZForwardAndUndoToolsType.AudioRecovery -> {
                    currentClip?.let { clip ->
                        recordeAudioRecovery(dataModel, clip, manager)
                    }
                }

                YZForwardAndUndoToolsType.OverlayVideoReverse -> {
                    currentClip?.let { clip ->
                        recordeOverlayVideoReverse(dataModel, clip, manager)
                    }
                }

                YZForwardAndUndoToolsType.OverlayVideoImageSmarttingKey,
                YZForwardAndUndoToolsType.OverlayVideoImageSmarttingKeyAdd -> {
                    currentClip?.let { clip ->
                        recordeOverlayImageSmarttingKey(dataModel, clip, manager)
                    }
                }

                // SwitchOverlayVideoImageDelete is also the first half of a pair ending in
                // SwitchOverlayClipAdd.
                YZForwardAndUndoToolsType.OverlayVideoImageDelete,
                YZForwardAndUndoToolsType.SwitchOverlayVideoImageDelete -> {
                    currentClip?.let { clip ->
                        recordeOverlayVideoDelete(dataModel, clip, manager)
                    }
                }
                /* 混合模式:图片混合/视频混合 */
                YZForwardAndUndoToolsType.OverlayCustomMask, YZForwardAndUndoToolsType.OverlayBlend -> {
                    currentClip?.let { clip ->
                        recordeOverlayCustomMask(dataModel, clip, manager)
                    }
                }

                YZForwardAndUndoToolsType.VideoCustomMask -> {
                    currentClip?.let { clip ->
                        recordeVideoCustomMask(dataModel, clip, manager)
                    }
                }
                //打马赛克
                YZForwardAndUndoToolsType.MosaicAdd -> {
                    currentClip?.let { clip ->
                        recordeMosaicAdd(dataModel, clip, manager)
                    }
                }

                YZForwardAndUndoToolsType.MosaicDelete -> {
                    currentClip?.let { clip ->
                        recordeMosaicDelete(dataModel, clip, manager)
                    }
                }

                YZForwardAndUndoToolsType.MosaicChange -> {
                    currentClip?.let { clip ->
                        recordeMosaicChange(dataModel, clip, manager)
                    }
                }
                //特效
                YZForwardAndUndoToolsType.FxEffectAdd -> {
                    currentClip?.let { clip ->
                        recordeEffectAdd(dataModel, clip, manager)
                    }
                }

                YZForwardAndUndoToolsType.FxEffectVolume -> {
                    currentClip?.let { clip ->
                        recordeEffectMusicChange(dataModel, clip, manager)
                    }
                }

                YZForwardAndUndoToolsType.FxEffectReplace -> {
                    currentClip?.let { clip ->
                        recordeEffectReplace(dataModel, clip, manager)
                    }
                }

                YZForwardAndUndoToolsType.FxEffectCopy -> {
                    currentClip?.let { clip ->
                        recordeEffectCopy(dataModel, clip, manager)
                    }
                }

                YZForwardAndUndoToolsType.FxEffectDelete -> {
                    currentClip?.let { clip ->
                        recordeEffectDelete(dataModel, clip, manager)
                    }
                }
                //涂鸦
                YZForwardAndUndoToolsType.DrawingAdd -> {
                    currentClip?.let { clip ->
                        recordeDrawingAdd(dataModel, clip, manager)
                    }
                }
                /* 涂鸦 淡入淡出 */
                YZForwardAndUndoToolsType.DrawingEditAnimationIn, YZForwardAndUndoToolsType.DrawingEditAnimationOut -> {
                    currentClip?.let { clip ->
                        recordeDrawingEditFade(dataModel, clip, manager)
                    }
                }

                YZForwardAndUndoToolsType.DrawingDelete -> {
                    currentClip?.let { clip ->
                        recordeDrawingDelete(dataModel, clip, manager)
                    }
                }
                //封面
                YZForwardAndUndoToolsType.CoverFront -> {
                    currentClip?.let { clip ->
                        recordeFrontCover(dataModel, clip, manager)
                    }
                }
                /* 图片时长 */
                YZForwardAndUndoToolsType.StickerStartTimeChange, YZForwardAndUndoToolsType.StickerEndTimeChange -> {
                    currentClip?.let { clip ->
                        recordeStickerTrimChanged(dataModel, clip, manager)
                    }
                }

                YZForwardAndUndoToolsType.StickerFrameRectChange -> {
                    currentClip?.let { clip ->
                        recordeStickerRect(dataModel, clip, manager)
                    }
                }

                YZForwardAndUndoToolsType.StickerRotateChange -> {
                    currentClip?.let { clip ->
                        recordeStickerRotate(dataModel, clip, manager)
                    }
                }
                /* 关键帧 */
                YZForwardAndUndoToolsType.KeyFrameAdd -> {
                    // Adding and deleting a key frame take the same snapshot.
                    currentClip?.let { clip ->
                        recordeKeyFrame(dataModel, clip, manager)
                    }
                }
                // Same recorder as KeyFrameAdd, so undo restores the key frames held before either
                // action.
                YZForwardAndUndoToolsType.KeyFrameDelete -> {
                    currentClip?.let { clip ->
                        recordeKeyFrame(dataModel, clip, manager)
                    }
                }

                else -> {
                    // modelConfigurator runs only for types with no branch above. For a listed
                    // type it is never called, even when passed.
                    modelConfigurator?.invoke(dataModel)
                }
            }
        } else {
            // Without a YZPlayerManager, the caller's configurator is the only source of state in
            // the entry. If it is null, the entry carries just the type and eType.
            modelConfigurator?.invoke(dataModel)
        }
        // The entry is stored after the recorder has filled it. notifyStatus then reports the new
        // canUndo/canForward values.
        undoDataArray.add(dataModel)
        notifyStatus()
    }

    /**
     * Rebroadcasts the current stack state without changing either stack.
     */
    fun updateForwardAndUndoStatus() {
        notifyStatus()
    }

    /*
   撤销
    */
    fun undoToRecordeWithCurrentTimeline(timeline: Any?, undoActionBlock: (YZForwardAndUndoToolsModel?) -> Unit) {
        // With nothing to undo, the callback gets null and notifyStatus is not called.
        if (undoDataArray.isEmpty()) {
            undoActionBlock.invoke(null)
            return
        }
        // The entry moves to the redo stack before any state is applied. It is the same object, so
        // whatever captureForwardModel stores on it is available to redo.
        val undoModel = undoDataArray.removeAt(undoDataArray.lastIndex)
        forwardDataArray.add(undoModel)
        (timeline as? YZPlayerManager)?.let { manager ->
            captureForwardModel(undoModel, manager)
            // captureForwardModel must run first. It saves the state being undone, and
            // applyUndoChange then overwrites it. Swapping them would make redo reapply the undone
            // state.
            applyUndoChange(undoModel, manager)
        }
        // Pairs recorded back to back are undone as one step. Here a ClipRatedAdd on top of a
        // ClipRatedSplit also undoes the split.
        if (undoModel.toolsType == YZForwardAndUndoToolsType.ClipRatedAdd && undoDataArray.isNotEmpty()) {
            if (undoDataArray[undoDataArray.lastIndex].toolsType == YZForwardAndUndoToolsType.ClipRatedSplit) {
                // The recursive call pops the first half of the pair. That half is never a trigger
                // type, so the recursion stops after one level. Only the inner call invokes
                // undoActionBlock, with the first-half model, and calls notifyStatus. The outer
                // model reaches neither.
                undoToRecordeWithCurrentTimeline(timeline, undoActionBlock)
                return
            }
        }
        // Same pairing for a SwitchOverlayVideoImageAdd recorded right after a
        // SwitchOverlayClipDelete.
        if (undoModel.toolsType == YZForwardAndUndoToolsType.SwitchOverlayVideoImageAdd && undoDataArray.isNotEmpty()) {
            if (undoDataArray[undoDataArray.lastIndex].toolsType == YZForwardAndUndoToolsType.SwitchOverlayClipDelete) {
                undoToRecordeWithCurrentTimeline(timeline, undoActionBlock)
                return
            }
        }
        // Same pairing for a SwitchOverlayClipAdd recorded right after a
        // SwitchOverlayVideoImageDelete.
        if (undoModel.toolsType == YZForwardAndUndoToolsType.SwitchOverlayClipAdd && undoDataArray.isNotEmpty()) {
            if (undoDataArray[undoDataArray.lastIndex].toolsType == YZForwardAndUndoToolsType.SwitchOverlayVideoImageDelete) {
                undoToRecordeWithCurrentTimeline(timeline, undoActionBlock)
                return
            }
        }
        // Same pairing for a MusicAdd recorded right after an AudioSeperation.
        if (undoModel.toolsType == YZForwardAndUndoToolsType.MusicAdd && undoDataArray.isNotEmpty()) {
            if (undoDataArray[undoDataArray.lastIndex].toolsType == YZForwardAndUndoToolsType.AudioSeperation) {
                undoToRecordeWithCurrentTimeline(timeline, undoActionBlock)
                return
            }
        }
        // Reached only when no pairing matched. The callback gets the popped entry. Without a
        // manager, that entry has just moved between stacks and no timeline state was applied.
        undoActionBlock.invoke(undoModel)
        notifyStatus()
    }

    /*
    前进
     */
    fun forwardToRecordeWithCurrentTimeline(timeline: Any?, forwardActionBlock: (YZForwardAndUndoToolsModel?) -> Unit) {
        // With nothing to redo, the callback gets null and notifyStatus is not called.
        if (forwardDataArray.isEmpty()) {
            forwardActionBlock.invoke(null)
            return
        }
        // The entry goes back onto the undo stack unchanged, so a later undo captures a fresh
        // forward state for it.
        val forwardModel = forwardDataArray.removeAt(forwardDataArray.lastIndex)
        undoDataArray.add(forwardModel)
        (timeline as? YZPlayerManager)?.let { manager ->
            applyForwardChange(forwardModel.forwardModel as? YZForwardAndUndoToolsModel ?: forwardModel, manager, forwardModel)
        }
        // This mirrors the undo pairing in reverse. Undo pushed the second half onto the redo
        // stack first, so the first half comes off first here. If the second half is now on top,
        // it is redone in the same step.
        if (forwardModel.toolsType == YZForwardAndUndoToolsType.ClipRatedSplit && forwardDataArray.isNotEmpty()) {
            if (forwardDataArray[forwardDataArray.lastIndex].toolsType == YZForwardAndUndoToolsType.ClipRatedAdd) {
                // As with undo, the inner call pops the second half, which never triggers again.
                // It invokes forwardActionBlock and notifyStatus once, for that second half.
                forwardToRecordeWithCurrentTimeline(timeline, forwardActionBlock)
                return
            }
        }
        // The SwitchOverlayClipDelete / SwitchOverlayVideoImageAdd pair is redone together.
        if (forwardModel.toolsType == YZForwardAndUndoToolsType.SwitchOverlayClipDelete && forwardDataArray.isNotEmpty()) {
            if (forwardDataArray[forwardDataArray.lastIndex].toolsType == YZForwardAndUndoToolsType.SwitchOverlayVideoImageAdd) {
                forwardToRecordeWithCurrentTimeline(timeline, forwardActionBlock)
                return
            }
        }
        // The SwitchOverlayVideoImageDelete / SwitchOverlayClipAdd pair is redone together.
        if (forwardModel.toolsType == YZForwardAndUndoToolsType.SwitchOverlayVideoImageDelete && forwardDataArray.isNotEmpty()) {
            if (forwardDataArray[forwardDataArray.lastIndex].toolsType == YZForwardAndUndoToolsType.SwitchOverlayClipAdd) {
                forwardToRecordeWithCurrentTimeline(timeline, forwardActionBlock)
                return
            }
        }
        // The AudioSeperation / MusicAdd pair is redone together.
        if (forwardModel.toolsType == YZForwardAndUndoToolsType.AudioSeperation && forwardDataArray.isNotEmpty()) {
            if (forwardDataArray[forwardDataArray.lastIndex].toolsType == YZForwardAndUndoToolsType.MusicAdd) {
                forwardToRecordeWithCurrentTimeline(timeline, forwardActionBlock)
                return
            }
        }
        // The callback gets the same model that was applied: the captured forward model when one
        // exists, otherwise the stack entry.
        forwardActionBlock.invoke(forwardModel.forwardModel as? YZForwardAndUndoToolsModel ?: forwardModel)
        notifyStatus()
    }

    /*
  清空前进数据
  每当创建新的数据，前进列表应该清空
   */
    private fun cleanForwardDataArray() {
        // Only record calls this. Undo and redo shuffle entries between the stacks but never clear
        // either one.
        forwardDataArray.clear()
    }
}
