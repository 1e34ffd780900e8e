package com.obsavel.libvideoeditorunity.undo

import com.obsavel.libvideoeditorunity.YZPlayerClip
import com.obsavel.libvideoeditorunity.YZPlayerClipMediaType
import com.obsavel.libvideoeditorunity.YZPlayerManager

/**
 * Replays recorded edits onto a YZPlayerManager, so a redo brings the timeline back to the state
 * each step left behind.
 */
class YZForwardAndUndoTools {

    /**
     * 正向操作撤销/重做历史中的数据
     * @param model 需要模拟用户操作的数据
     * @param timeline timeline
     * @param beSubModel 被操作的数据，为空时使用 model
     */
    private fun applyForwardChange(
        model: YZForwardAndUndoToolsModel,
        timeline: YZPlayerManager,
        beSubModel: YZForwardAndUndoToolsModel?,
    ) {
        // Types with an empty branch, or not listed at all, change nothing when redone. A new
        // YZForwardAndUndoToolsType needs its own branch here, or its redo is silently skipped.
        // Every "?: return" below leaves the whole method, which skips nothing else only because
        // no code follows this when.
        when (model.toolsType) {
            YZForwardAndUndoToolsType.ThemeAdd -> {
            }

            YZForwardAndUndoToolsType.ThemeHeaderTextChanged, YZForwardAndUndoToolsType.ThemeTailTextChanged,
            YZForwardAndUndoToolsType.ThemeHeaderClipStatusChanged, YZForwardAndUndoToolsType.ThemeTailClipStatusChanged,
            -> {
                // All four theme header and tail fields are restored from the model, whichever of
                // the four edits was recorded. One model therefore carries the full header and
                // tail state.
                timeline.trackHeaderFlag = model.themeHeaderStatus
                timeline.trackTailFlag = model.themeTailStatus
                timeline.trackHeader = model.themeHeaderTextStr
                timeline.trackTail = model.themeTailTextStr
                // The reload runs after the assignments so the theme is rebuilt with the restored
                // values. It reuses the timeline's current themePath, not one taken from the
                // model.
                timeline.reloadCurrentTheme(timeline.themePath)
            }

            YZForwardAndUndoToolsType.Canvas -> {
                timeline.proportionType = model.proportionType
            }

            YZForwardAndUndoToolsType.Background -> {
                // An index with no clip behind it yields null, and the step is skipped instead of
                // throwing.
                videoClipAt(timeline, model.currentIndexFromTrack)?.let {
                    changeBackground(model, it)
                }
            }

            YZForwardAndUndoToolsType.BackgroundApplyToAll -> {
                // applyToAllArray is read by the same index as videoArray, so entry 3 is applied
                // to clip 3. The recorded array must match the clip order at redo time. Entries
                // past its end (getOrNull) or not of model type are skipped, and only Video and
                // Photo clips are changed.
                for (index in 0 until timeline.videoArray.size) {
                    val oldClip = timeline.videoArray[index]
                    if (oldClip.mediaType == YZPlayerClipMediaType.Video ||
                        oldClip.mediaType == YZPlayerClipMediaType.Photo
                    ) {
                        (model.applyToAllArray.getOrNull(index) as? YZForwardAndUndoToolsModel)
                            ?.let {
                                changeBackground(it, oldClip)
                            }
                    }
                }
            }

            YZForwardAndUndoToolsType.ClipScale -> {
                mainTrackClipAt(timeline, model.currentIndexFromTrack)?.let {
                    changeClipScale(model, it)
                }
            }

            YZForwardAndUndoToolsType.ClipPoint -> {
                mainTrackClipAt(timeline, model.currentIndexFromTrack)?.let {
                    changeClipObjPoint(model, it)
                }
            }

            YZForwardAndUndoToolsType.ClipExchange -> {
                changeClipExchange(model, timeline)
            }

            YZForwardAndUndoToolsType.ClipTrim -> {
                changeClipTrim(model, timeline)
            }

            YZForwardAndUndoToolsType.ClipSplit, YZForwardAndUndoToolsType.ClipRatedSplit -> {
                changeSplit(model, timeline)
            }

            // Deleting a main clip and deleting a switched overlay clip are redone by the same
            // handler.
            YZForwardAndUndoToolsType.ClipDelete, YZForwardAndUndoToolsType.SwitchOverlayClipDelete -> {
                changeClipDelete(model, timeline)
            }

            YZForwardAndUndoToolsType.ClipSpeed, YZForwardAndUndoToolsType.ClipSpeedAdjustSpeed -> {
                changeClipSpeed(model, timeline)
            }

            YZForwardAndUndoToolsType.MusicSpeed -> {
                changeMusicSpeed(model, timeline)
            }

            YZForwardAndUndoToolsType.ClipSpeedApplyToAll -> {
                // Only Video clips change here. Unlike the other apply-to-all branches, the
                // per-clip model is handed the whole timeline rather than oldClip, so that model
                // alone decides which clip is changed.
                for (index in 0 until timeline.videoArray.size) {
                    val oldClip = timeline.videoArray[index]
                    if (oldClip.mediaType == YZPlayerClipMediaType.Video) {
                        (model.applyToAllArray.getOrNull(index) as? YZForwardAndUndoToolsModel)
                            ?.let {
                                changeClipSpeedAdjustSpeed(it, timeline)
                            }
                    }
                }
            }

            YZForwardAndUndoToolsType.ClipVolume -> {
                mainTrackClipAt(timeline, model.currentIndexFromTrack)?.let {
                    changeClipVolume(model, it)
                }
            }

            YZForwardAndUndoToolsType.ClipVolumeApplyToAll -> {
                // This loop walks mainTrackVideoArray, not videoArray, so the applyToAllArray
                // positions must line up with the main track. Clips created by the theme are left
                // untouched.
                for (index in 0 until timeline.mainTrackVideoArray.size) {
                    val oldClip = timeline.mainTrackVideoArray[index]
                    if (oldClip.mediaType == YZPlayerClipMediaType.Video &&
                        !oldClip.mbCreateByTheme
                    ) {
                        (model.applyToAllArray.getOrNull(index) as? YZForwardAndUndoToolsModel)
                            ?.let {
                                changeClipVolume(it, oldClip)
                            }
                    }
                }
            }

            YZForwardAndUndoToolsType.ClipAdjust -> {
                changeClipAdjustWithTimeline(model, timeline)
            }

            YZForwardAndUndoToolsType.FxParamAdjust -> {
                fxClipAt(timeline, model.currentIndexFromTrack)?.let {
                    changeFxparamAdjust(model, it)
                }
            }

            YZForwardAndUndoToolsType.ClipAdjustApplyToAll -> {
                for (index in 0 until timeline.mainTrackVideoArray.size) {
                    val clip = timeline.mainTrackVideoArray[index]
                    // Videos and photos are both adjusted, but theme-created clips are skipped, as
                    // in the volume loop.
                    if ((clip.mediaType == YZPlayerClipMediaType.Video || clip.mediaType == YZPlayerClipMediaType.Photo) && !clip.mbCreateByTheme) {
                        (model.applyToAllArray.getOrNull(index) as? YZForwardAndUndoToolsModel)?.let {
                            changeClipAdjust(it, clip)
                        }
                    }
                }
            }

            YZForwardAndUndoToolsType.ClipReverse -> {
                changeClipReverseWithTimeline(model, timeline)
            }

            YZForwardAndUndoToolsType.ClipRotate -> {
                mainTrackClipAt(timeline, model.currentIndexFromTrack)?.let {
                    changeClipRotate(model, it)
                }
            }

            YZForwardAndUndoToolsType.ClipGestureRotate -> {
                mainTrackClipAt(timeline, model.currentIndexFromTrack)?.let {
                    changeClipGestureRotate(model, it)
                }
            }

            YZForwardAndUndoToolsType.ClipFlip -> {
                changeClipFlipWithTimeline(model, timeline)
            }

            YZForwardAndUndoToolsType.ClipRAndSEditCropping -> {
                changeClipRAndSEditWithTimeline(model, timeline)
            }

            // Copies and additions of clips are all redone as a plain addClipObj.
            YZForwardAndUndoToolsType.ClipCopy -> {
                addClipObj(model, timeline)
            }

            YZForwardAndUndoToolsType.ClipRatedAdd, YZForwardAndUndoToolsType.SwitchOverlayClipAdd -> {
                addClipObj(model, timeline)
            }

            YZForwardAndUndoToolsType.ClipDuration -> {
                changeClipDurationWithTimeline(model, timeline)
            }

            YZForwardAndUndoToolsType.ClipDurationApplyToAll -> {
                for (index in 0 until timeline.mainTrackVideoArray.size) {
                    val clip = timeline.mainTrackVideoArray[index]
                    // Only photos take a duration here; videos and theme-created clips are
                    // skipped.
                    if (clip.mediaType == YZPlayerClipMediaType.Photo && !clip.mbCreateByTheme) {
                        (model.applyToAllArray.getOrNull(index) as? YZForwardAndUndoToolsModel)?.let {
                            changeClipDuration(it, clip)
                        }
                    }
                }
            }

            YZForwardAndUndoToolsType.ClipSmarttingKey -> {
                mainTrackClipAt(timeline, model.currentIndexFromTrack)?.let {
                    changeClipSmarttingKey(model, it)
                }
            }

            YZForwardAndUndoToolsType.ClipImageAnimation -> {
                changeClipImageAnimationWithTimeline(model, timeline)
            }

            YZForwardAndUndoToolsType.CustomWatermark, YZForwardAndUndoToolsType.CustomWatermarkConfirm -> {
                addCustomWatermark(model, timeline)
            }

            YZForwardAndUndoToolsType.TransitionApplyToAll -> {
                changeTransitionApplyToAll(model, timeline)
            }

            YZForwardAndUndoToolsType.TransitionDurationChanged -> {
                changeTransitionDuration(model, timeline)
            }

            YZForwardAndUndoToolsType.MusicAdd -> {
                addMusicObj(model, timeline)
            }

            YZForwardAndUndoToolsType.MusicVolume -> {
                // The music array is chosen by the model's eType, so volume and fade can be redone
                // on any audio track kind. MusicCircle and MusicMetaphone below always look in
                // musicArray, and the dub branches in dubArray.
                val clipArray = musicArrayForType(timeline, model.eType)
                val clip = timeline.getClipFromArray(model.currentIndexFromTrack, clipArray) ?: return
                changeMusicVolum(model, clip)
            }

            YZForwardAndUndoToolsType.MusicTrim -> {
                changeMusicTrim(model, timeline)
            }

            YZForwardAndUndoToolsType.MusicSplit -> {
                changeMusicSplitForward(model, timeline)
            }

            YZForwardAndUndoToolsType.MusicReplace -> {
                // The old music is removed before the replacement is added, so both steps see the
                // same track. The add is called with false, unlike a plain MusicAdd.
                changeMusicDelete(model, timeline)
                addMusicObj(model, timeline, false)
            }

            YZForwardAndUndoToolsType.MusicFade -> {
                val clipArray = musicArrayForType(timeline, model.eType)
                val clip = timeline.getClipFromArray(model.currentIndexFromTrack, clipArray) ?: return
                changeMusicFade(model, clip)
            }

            YZForwardAndUndoToolsType.MusicCircle -> {
                val clip =
                    timeline.getClipFromArray(model.currentIndexFromTrack, timeline.musicArray)
                        ?: return
                changeMusicCircle(model, clip, timeline)
            }

            YZForwardAndUndoToolsType.MusicCopy -> {
                addMusicObj(model, timeline)
            }

            YZForwardAndUndoToolsType.MusicMetaphone -> {
                val clip =
                    timeline.getClipFromArray(model.currentIndexFromTrack, timeline.musicArray)
                        ?: return
                changeMusicMetaphone(model, clip)
            }

            YZForwardAndUndoToolsType.MusicDelete -> {
                changeMusicDelete(model, timeline)
            }

            YZForwardAndUndoToolsType.MusicChangeDub -> {
                val clip =
                    timeline.getClipFromArray(model.currentIndexFromTrack, timeline.dubArray)
                        ?: return
                changeMusicChangeDub(model, clip, timeline)
            }

            YZForwardAndUndoToolsType.MusicChangeDubForHS -> {
                val clip =
                    timeline.getClipFromArray(model.currentIndexFromTrack, timeline.dubArray)
                        ?: return
                changeMusicChangeDubForHS(model, clip, timeline)
            }

            YZForwardAndUndoToolsType.VideoAudioConvert -> {
                videoClipAt(timeline, model.currentIndexFromTrack)?.let {
                    changeVideoAudioConvert(model, it, timeline)
                }
            }

            YZForwardAndUndoToolsType.VideoAudioConvertForHS -> {
                videoClipAt(timeline, model.currentIndexFromTrack)?.let {
                    changeVideoAudioConvertForHS(model, it, timeline)
                }
            }

            YZForwardAndUndoToolsType.VideoOverlayForAudioConvertForHS -> {
                val clip = timeline.getClipFromArray(model.currentIndexFromTrack, timeline.overlayVideoArray)
                    ?: return
                changerOverlayVideoVoiceChangerForHS(model, clip, timeline)
            }

            YZForwardAndUndoToolsType.OverlayAdd, YZForwardAndUndoToolsType.OverlayCopy, YZForwardAndUndoToolsType.DrawingCopy,
            YZForwardAndUndoToolsType.MosaicCopy, YZForwardAndUndoToolsType.OverlayVideoImageCopy,
            -> {
                changeOverlayAdd(model, timeline, true)
            }

            YZForwardAndUndoToolsType.OverlayTextChanged -> {
                changeOverlayText(model, timeline)
            }

            YZForwardAndUndoToolsType.OverlayEditSubtitleFX -> {
                changeOverlayEditSubtitleFx(model, timeline)
            }

            YZForwardAndUndoToolsType.OverlayEditAnimationIn, YZForwardAndUndoToolsType.OverlayEditAnimationOut -> {
                val clip =
                    timeline.getClipFromArray(model.currentIndexFromTrack, timeline.overlayVideoArray)
                        ?: return
                changeOverlayEditAnimationInAndOut(model, clip)
            }

            YZForwardAndUndoToolsType.ThemeOverlayEditFont -> {
                changeThemeOverlayEditFont(model, timeline)
            }

            YZForwardAndUndoToolsType.OverlayEditFont -> {
                changeOverlayEditFont(model, timeline)
            }

            YZForwardAndUndoToolsType.ThemeOverlayEditTextColor -> {
                changeThemeOverlayEditTextColor(model, timeline)
            }

            YZForwardAndUndoToolsType.OverlayEditTextColor -> {
                changeOverlayEditTextColor(model, timeline)
            }

            YZForwardAndUndoToolsType.OverlayEditTextBorderColor -> {
                changeOverlayEditTextBorderColor(model, timeline)
            }

            YZForwardAndUndoToolsType.OverlayEditTextAlign -> {
                changeOverlayEditTextAlign(model, timeline)
            }

            YZForwardAndUndoToolsType.OverlayEditTextBold, YZForwardAndUndoToolsType.OverlayEditTextItalic,
            YZForwardAndUndoToolsType.OverlayEditTextShadow,
            -> {
                changeOverlayEditBaseSetting(model, timeline)
            }

            YZForwardAndUndoToolsType.OverlayEditTextBorderValue -> {
                changeOverlayEditTextBorderValue(model, timeline)
            }

            YZForwardAndUndoToolsType.OverlayEditTextAlpha -> {
                changeOverlayEditTextAlpha(model, timeline)
            }

            YZForwardAndUndoToolsType.OverlayEditTextSpace -> {
                changeOverlayEditTextSpace(model, timeline)
            }

            YZForwardAndUndoToolsType.OverlayDelete -> {
                changeOverlayDelete(model, timeline, true)
            }

            YZForwardAndUndoToolsType.OverlayReplace -> {
                // Delete comes before add, both with false, so the replaced overlay is gone before
                // its successor goes in.
                changeOverlayDelete(model, timeline, false)
                changeOverlayAdd(model, timeline, false)
            }

            YZForwardAndUndoToolsType.OverlaySpeed -> {
                val clip = timeline.getClipFromArray(
                    model.currentIndexFromTrack,
                    timeline.dynSubTitleArray
                ) ?: return
                changeOverlaySpeed(model, clip)
            }

            YZForwardAndUndoToolsType.OverlayDirection -> {
                val clip = timeline.getClipFromArray(
                    model.currentIndexFromTrack,
                    timeline.dynSubTitleArray
                ) ?: return
                changeOverlayDirection(model, clip)
            }

            YZForwardAndUndoToolsType.FilterAdd -> {
                videoClipAt(timeline, model.currentIndexFromTrack)?.let {
                    changeFilterAdd(model, it)
                }
            }

            YZForwardAndUndoToolsType.FilterStrength -> {
                changeFilterStrength(model, timeline)
            }

            YZForwardAndUndoToolsType.FilterApplyToAll -> {
                // There is no media type check: every clip in videoArray with a matching model
                // entry gets the filter.
                for (index in 0 until timeline.videoArray.size) {
                    val clip = timeline.videoArray[index]
                    (model.applyToAllArray.getOrNull(index) as? YZForwardAndUndoToolsModel)?.let {
                        changeFilterAdd(it, clip)
                    }
                }
            }

            YZForwardAndUndoToolsType.OverlayVideoImageAdd, YZForwardAndUndoToolsType.SwitchOverlayVideoImageAdd -> {
                changeOverlayAdd(model, timeline, true)
            }

            YZForwardAndUndoToolsType.OverlayVideoGreenCurtain -> {
            }

            YZForwardAndUndoToolsType.OverlayVideoAdjust -> {
                changeOverlayVideoAdjust(model, timeline)
            }

            YZForwardAndUndoToolsType.OverlayVideoSplit -> {
                changeOverlayVideoSplit(model, timeline)
            }

            YZForwardAndUndoToolsType.OverlayVideoSpeed -> {
                changeOverlayVideoSpeed(model, timeline)
            }

            YZForwardAndUndoToolsType.OverlayVideoVolume -> {
                val clip = timeline.getClipFromArray(model.currentIndexFromTrack, timeline.overlayVideoArray) ?: return
                changeOverlayVideoVolume(model, clip)
            }

            YZForwardAndUndoToolsType.OverlayOpacity -> {
                // The clip is located from the model itself rather than from a fixed array, unlike
                // most other overlay branches.
                val clip = currentClipFromModel(timeline, model) ?: return
                changeOverlayOpacity(model, clip, timeline)
            }

            YZForwardAndUndoToolsType.AudioSeperation -> {
                // Audio separation and recovery act on a main-track clip but also get the
                // timeline. A missing clip ends the redo here.
                val clip = mainTrackClipAt(timeline, model.currentIndexFromTrack) ?: return
                changeAudioSeperation(model, clip, timeline)
            }

            YZForwardAndUndoToolsType.AudioRecovery -> {
                val clip = mainTrackClipAt(timeline, model.currentIndexFromTrack) ?: return
                changeAudioRecovery(model, clip, timeline)
            }

            YZForwardAndUndoToolsType.OverlayVideoReverse -> {
                changeOverlayVideoReverse(model, timeline)
            }

            YZForwardAndUndoToolsType.OverlayVideoImageSmarttingKey -> {
                changeOverlayImageSmarttingKey(model, timeline)
            }

            YZForwardAndUndoToolsType.OverlayVideoImageSmarttingKeyAdd -> {
                changeOverlayAdd(model, timeline, true)
            }

            YZForwardAndUndoToolsType.OverlayVideoImageDelete, YZForwardAndUndoToolsType.SwitchOverlayVideoImageDelete -> {
                changeOverlayDelete(model, timeline, true)
            }

            YZForwardAndUndoToolsType.OverlayCustomMask, YZForwardAndUndoToolsType.OverlayBlend -> {
                changeOverlayCustomMask(model, timeline)
            }

            YZForwardAndUndoToolsType.VideoCustomMask -> {
                changeVideoCustomMask(model, timeline)
            }

            YZForwardAndUndoToolsType.MosaicAdd -> {
                addMosaicObj(model, timeline)
            }

            YZForwardAndUndoToolsType.MosaicDelete -> {
                changeOverlayDelete(model, timeline, true)
            }

            YZForwardAndUndoToolsType.MosaicChange -> {
                // A mosaic change is redone as a removal followed by a fresh add, not an in-place
                // edit.
                changeOverlayDelete(model, timeline, true)
                addMosaicObj(model, timeline)
            }

            YZForwardAndUndoToolsType.FxEffectAdd -> {
                addFxEffect(model, timeline)
            }

            YZForwardAndUndoToolsType.FxEffectVolume -> {
                val clip =
                    timeline.getClipFromArray(model.currentIndexFromTrack, timeline.fxArray) ?: return
                changeFxEffectVolume(model, clip)
            }

            // For a replace, the effect to remove comes from beSubModel when one is given,
            // otherwise from model. The effect to add always comes from model.
            YZForwardAndUndoToolsType.FxEffectReplace -> {
                // 删除之前已经添加的操作，再执行fxEffectAdd操作
                deleteEffectObj(beSubModel ?: model, timeline)
                addFxEffect(model, timeline)
            }

            YZForwardAndUndoToolsType.FxEffectCopy -> {
                addFxEffect(model, timeline)
            }

            YZForwardAndUndoToolsType.FxEffectDelete -> {
                deleteEffectObj(model, timeline)
            }

            YZForwardAndUndoToolsType.DrawingAdd -> {
                addDrawingObj(model, timeline)
            }

            YZForwardAndUndoToolsType.DrawingEditAnimationIn, YZForwardAndUndoToolsType.DrawingEditAnimationOut -> {
                val clip =
                    currentClipFromModel(timeline, model) ?: return
                changeOverlayEditAnimationInAndOut(model, clip)
            }

            YZForwardAndUndoToolsType.DrawingDelete -> {
                changeOverlayDelete(model, timeline, true)
            }

            YZForwardAndUndoToolsType.CoverFront -> {
            }

            YZForwardAndUndoToolsType.StickerStartTimeChange, YZForwardAndUndoToolsType.StickerEndTimeChange -> {
                changeStickerStartAndEndTimeChange(model, timeline)
            }

            YZForwardAndUndoToolsType.StickerFrameRectChange -> {
                // 重做时不做处理
            }

            YZForwardAndUndoToolsType.StickerRotateChange -> {
                changeStickerRotateChange(model, timeline)
            }

            YZForwardAndUndoToolsType.KeyFrameAdd, YZForwardAndUndoToolsType.KeyFrameDelete -> {
                changeKeyFrame(model, timeline)
            }

            YZForwardAndUndoToolsType.ClipAddClip -> {
                changeClipAddClip(model, timeline)
            }

            YZForwardAndUndoToolsType.Transition -> {
                addTransition(model, timeline, true)
            }

            YZForwardAndUndoToolsType.TransitionAdd -> {
                addTransition(model, timeline, false)
            }

            YZForwardAndUndoToolsType.TransitionDelete -> {
                changeTransitionDelete(model, timeline)
            }

            YZForwardAndUndoToolsType.OverlayAudioToText -> {
                changeAudioToText(false, model, timeline)
            }

            YZForwardAndUndoToolsType.OverlayAudioToTextBatchDelete -> {
                changeBatchAudioToText(false, model, timeline)
            }

            YZForwardAndUndoToolsType.ThemeOverlayTextChanged -> {
                changeThemeOverlayText(model, timeline)
            }

            YZForwardAndUndoToolsType.StickerIndexPathChange -> {
                // 构造索引互换后的反向数据
                var beSubModel = YZForwardAndUndoToolsModel()
                // Example: a move recorded from track index 2 to 5 yields a counterpart from 5 to
                // 2, and indexPath and toindexPath swap the same way. eType is copied so the
                // lookup stays on the same track kind. This local hides the beSubModel parameter,
                // so a caller's beSubModel is never used in this branch.
                beSubModel.indexPath = model.toindexPath
                beSubModel.toindexPath = model.indexPath
                beSubModel.currentIndexFromTrack = model.toIndexFromTrack
                beSubModel.toIndexFromTrack = model.currentIndexFromTrack
                beSubModel.eType = model.eType

                // false is passed here and in the TextToAudio branch alike.
                changeStickerIndexPathChanged(model, beSubModel, timeline, false)
            }

            YZForwardAndUndoToolsType.ClipSort -> {
                // Sorting is redone only for Video and Photo entries; any other eType leaves the
                // order as it is.
                if (model.eType == YZPlayerClipMediaType.Video || model.eType == YZPlayerClipMediaType.Photo) {
                    stickerIndexChanged(model, timeline)
                }
            }

            YZForwardAndUndoToolsType.TextToAudio -> {
                var dubModel : YZForwardAndUndoToolsModel? = null
                var sticker : YZForwardAndUndoToolsModel? = null
                // If several Dub or Subtitle entries exist, the last one of each kind wins.
                // Entries of other types are ignored.
                for (itemModel in model.modelArray) {
                    if (itemModel.eType == YZPlayerClipMediaType.Dub) {
                        dubModel = itemModel
                    }
                    if (itemModel.eType == YZPlayerClipMediaType.Subtitle) {
                        sticker = itemModel
                    }
                }
                if (dubModel != null) {
                    // The dub is added before the subtitle is moved or retimed.
                    addMusicObj(dubModel, timeline)
                }
                if (sticker != null) {
                    // isReloadTrackIndex chooses a track index swap, built the same way as in
                    // StickerIndexPathChange. Otherwise only the subtitle's start and end times
                    // are restored.
                    if (model.isReloadTrackIndex) {
                        var beSubModel = YZForwardAndUndoToolsModel()
                        beSubModel.indexPath = sticker.toindexPath
                        beSubModel.toindexPath = sticker.indexPath
                        beSubModel.currentIndexFromTrack = sticker.toIndexFromTrack
                        beSubModel.toIndexFromTrack = sticker.currentIndexFromTrack
                        beSubModel.eType = sticker.eType

                        changeStickerIndexPathChanged(sticker, beSubModel, timeline, false)
                    } else {
                        changeStickerStartAndEndTimeChange(sticker, timeline)
                    }
                }
            }

            YZForwardAndUndoToolsType.ClipImageAutoScale -> {
            }

            else -> {
            }
        }
    }
}
