package com.obsavel.libvideoeditorunity.undo

import com.obsavel.libvideoeditorunity.YZPlayerClip
import com.obsavel.libvideoeditorunity.YZPlayerClipMediaType
import com.obsavel.libvideoeditorunity.YZPlayerManager

class YZForwardAndUndoTools {
    // Routes each YZForwardAndUndoToolsType to the routine that reverts it on the timeline.
    private fun applyUndoChange(model: YZForwardAndUndoToolsModel, timeline: YZPlayerManager) {
        when (model.toolsType) {
            YZForwardAndUndoToolsType.Background -> {
                // A `return` inside any branch leaves the whole method, so a missing clip makes
                // this undo a no-op.
                val clip = videoClipAt(timeline, model.currentIndexFromTrack) ?: return
                changeBackground(model, clip)
            }
            YZForwardAndUndoToolsType.BackgroundApplyToAll -> {
                // Apply-to-all undo treats applyToAllArray as parallel to videoArray by index.
                // Indices past its end, or entries that are not models, are skipped instead of
                // failing. Only Video and Photo clips are restored.
                for (index in 0 until timeline.videoArray.size) {
                    val clip = timeline.videoArray[index]
                    if (clip.mediaType == YZPlayerClipMediaType.Video || clip.mediaType == YZPlayerClipMediaType.Photo) {
                        // An entry is taken only if its slot exists in applyToAllArray and holds a
                        // model.
                        val m = model.applyToAllArray.getOrNull(index) as? YZForwardAndUndoToolsModel ?: continue
                        changeBackground(m, clip)
                    }
                }
            }
            YZForwardAndUndoToolsType.ClipScale -> {
                val clip = mainTrackClipAt(timeline, model.currentIndexFromTrack) ?: return
                changeClipScale(model, clip)
            }
            YZForwardAndUndoToolsType.ClipPoint -> {
                val clip = mainTrackClipAt(timeline, model.currentIndexFromTrack) ?: return
                changeClipObjPoint(model, clip)
            }
            YZForwardAndUndoToolsType.ClipExchange -> changeClipExchange(model, timeline)
            YZForwardAndUndoToolsType.ClipTrim -> changeClipTrim(model, timeline)
            YZForwardAndUndoToolsType.ClipSplit,
            YZForwardAndUndoToolsType.ClipRatedSplit -> changeUndoClipSplit(model, timeline)
            YZForwardAndUndoToolsType.ClipDelete,
            YZForwardAndUndoToolsType.SwitchOverlayClipDelete -> {
                // The deleted clip is re-inserted first. Seeking to the unchanged currentTime
                // afterwards re-syncs the player with the new clip list.
                addClipObj(model, timeline)
                timeline.playerSeek(timeline.currentTime)
            }
            YZForwardAndUndoToolsType.ClipSpeed,
            YZForwardAndUndoToolsType.ClipSpeedAdjustSpeed -> changeClipSpeed(model, timeline)
            YZForwardAndUndoToolsType.MusicSpeed -> changeMusicSpeed(model, timeline)
            // Only Video clips carry a stored speed. Photos are skipped.
            YZForwardAndUndoToolsType.ClipSpeedApplyToAll -> {
                // The per-index model receives the timeline rather than the clip, so
                // changeClipSpeedAdjustSpeed must locate its own clip. Non-video clips are
                // skipped.
                for (index in 0 until timeline.videoArray.size) {
                    val clip = timeline.videoArray[index]
                    if (clip.mediaType != YZPlayerClipMediaType.Video) continue
                    val m = model.applyToAllArray.getOrNull(index) as? YZForwardAndUndoToolsModel ?: continue
                    changeClipSpeedAdjustSpeed(m, timeline)
                }
            }
            YZForwardAndUndoToolsType.ClipVolume -> {
                val clip = mainTrackClipAt(timeline, model.currentIndexFromTrack) ?: return
                changeClipVolume(model, clip)
            }
            YZForwardAndUndoToolsType.ClipVolumeApplyToAll -> {
                // Volume apply-to-all also restores Video clips only.
                for (index in 0 until timeline.videoArray.size) {
                    val clip = timeline.videoArray[index]
                    if (clip.mediaType != YZPlayerClipMediaType.Video) continue
                    val m = model.applyToAllArray.getOrNull(index) as? YZForwardAndUndoToolsModel ?: continue
                    changeClipVolume(m, clip)
                }
            }
            YZForwardAndUndoToolsType.ClipAdjust -> changeClipAdjustWithTimeline(model, timeline)
            YZForwardAndUndoToolsType.FxParamAdjust -> {
                // Here the clip is resolved from the whole model, not from an index into a fixed
                // track.
                val clip = currentClipFromModel(timeline, model) ?: return
                changeFxparamAdjust(model, clip)
            }
            YZForwardAndUndoToolsType.ClipAdjustApplyToAll -> {
                // This loop indexes mainTrackVideoArray rather than videoArray, so applyToAllArray
                // must follow main-track order here. Clips created by a theme are skipped.
                for (index in 0 until timeline.mainTrackVideoArray.size) {
                    val clip = timeline.mainTrackVideoArray[index]
                    if ((clip.mediaType == YZPlayerClipMediaType.Video || clip.mediaType == YZPlayerClipMediaType.Photo) && !clip.mbCreateByTheme) {
                        val m = model.applyToAllArray.getOrNull(index) as? YZForwardAndUndoToolsModel ?: continue
                        changeClipAdjust(m, clip)
                    }
                }
            }
            YZForwardAndUndoToolsType.ClipReverse -> changeClipReverseWithTimeline(model, timeline)
            YZForwardAndUndoToolsType.ClipRotate -> {
                val clip = mainTrackClipAt(timeline, model.currentIndexFromTrack) ?: return
                changeClipRotate(model, clip)
            }
            YZForwardAndUndoToolsType.ClipGestureRotate -> {
                val clip = mainTrackClipAt(timeline, model.currentIndexFromTrack) ?: return
                changeClipGestureRotate(model, clip)
            }
            YZForwardAndUndoToolsType.ClipFlip -> changeClipFlipWithTimeline(model, timeline)
            YZForwardAndUndoToolsType.ClipRAndSEditCropping -> changeClipRAndSEditWithTimeline(model, timeline)
            // Copies and inserted clips are reverted by deleting the clip the model describes.
            YZForwardAndUndoToolsType.ClipCopy,
            YZForwardAndUndoToolsType.ClipRatedAdd,
            YZForwardAndUndoToolsType.SwitchOverlayClipAdd -> changeClipDeleteWithModel(model, timeline)
            YZForwardAndUndoToolsType.ClipDuration -> changeClipDurationWithTimeline(model, timeline)
            YZForwardAndUndoToolsType.ClipDurationApplyToAll -> {
                for (index in 0 until timeline.mainTrackVideoArray.size) {
                    val clip = timeline.mainTrackVideoArray[index]
                    // Only photos not created by a theme carry a stored duration to restore.
                    if (clip.mediaType != YZPlayerClipMediaType.Photo || clip.mbCreateByTheme) continue
                    val m = model.applyToAllArray.getOrNull(index) as? YZForwardAndUndoToolsModel ?: continue
                    changeClipDuration(m, clip)
                }
            }
            YZForwardAndUndoToolsType.ClipSmarttingKey -> {
                val clip = mainTrackClipAt(timeline, model.currentIndexFromTrack) ?: return
                changeClipSmarttingKey(model, clip)
            }
            YZForwardAndUndoToolsType.ClipImageAnimation -> changeClipImageAnimationWithTimeline(model, timeline)
            YZForwardAndUndoToolsType.CustomWatermark,
            YZForwardAndUndoToolsType.CustomWatermarkConfirm -> addCustomWatermark(model, timeline)
            YZForwardAndUndoToolsType.TransitionApplyToAll -> changeTransitionApplyToAll(model, timeline)
            YZForwardAndUndoToolsType.TransitionDurationChanged -> changeTransitionDuration(model, timeline)
            YZForwardAndUndoToolsType.MusicAdd -> {
                // Undoing an add means deleting, but only while the index is still inside the
                // track array for eType. A stale index then leaves the track as it is.
                if (musicArrayForType(timeline, model.eType).size > model.currentIndexFromTrack) {
                    changeMusicDelete(model, timeline)
                }
            }
            YZForwardAndUndoToolsType.MusicVolume -> {
                val array = musicArrayForType(timeline, model.eType)
                val clip = timeline.getClipFromArray(model.currentIndexFromTrack, array) ?: return
                changeMusicVolum(model, clip)
            }
            YZForwardAndUndoToolsType.MusicTrim -> changeMusicTrim(model, timeline)
            YZForwardAndUndoToolsType.MusicSplit -> {
                if (musicArrayForType(timeline, model.eType).size > model.currentIndexFromTrack) {
                    changeMusicSplit(model, timeline)
                }
            }
            YZForwardAndUndoToolsType.MusicReplace -> {
                // A replace is reverted by removing the current music and then re-adding the
                // stored one, in that order. Unlike MusicAdd, this branch has no bounds check, and
                // it passes false explicitly to addMusicObj.
                changeMusicDelete(model, timeline)
                addMusicObj(model, timeline, false)
            }
            YZForwardAndUndoToolsType.MusicFade -> {
                val array = musicArrayForType(timeline, model.eType)
                val clip = timeline.getClipFromArray(model.currentIndexFromTrack, array) ?: return
                changeMusicFade(model, clip)
            }
            YZForwardAndUndoToolsType.MusicCircle -> {
                // Unlike the other music branches, this looks up the index in musicArray directly,
                // whatever eType is.
                val clip = timeline.getClipFromArray(model.currentIndexFromTrack, timeline.musicArray) ?: return
                changeMusicCircle(model, clip, timeline)
            }
            YZForwardAndUndoToolsType.MusicCopy -> {
                if (musicArrayForType(timeline, model.eType).size > model.currentIndexFromTrack) {
                    changeMusicDelete(model, timeline)
                }
            }
            YZForwardAndUndoToolsType.MusicMetaphone -> {
                val array = musicArrayForType(timeline, model.eType)
                val clip = timeline.getClipFromArray(model.currentIndexFromTrack, array) ?: return
                changeMusicMetaphone(model, clip)
            }
            YZForwardAndUndoToolsType.MusicDelete -> addMusicObj(model, timeline)
            // Both dub variants are reverted by the same ForHS routine.
            YZForwardAndUndoToolsType.MusicChangeDub -> {
                val clip = currentClipFromModel(timeline, model) ?: return
                changeMusicChangeDubForHS(model, clip, timeline)
            }
            YZForwardAndUndoToolsType.MusicChangeDubForHS -> {
                val clip = currentClipFromModel(timeline, model) ?: return
                changeMusicChangeDubForHS(model, clip, timeline)
            }
            YZForwardAndUndoToolsType.VideoAudioConvert -> {
                val clip = mainTrackClipAt(timeline, model.currentIndexFromTrack) ?: return
                changeVideoAudioConvert(model, clip, timeline)
            }
            YZForwardAndUndoToolsType.VideoAudioConvertForHS -> {
                val clip = mainTrackClipAt(timeline, model.currentIndexFromTrack) ?: return
                changeVideoAudioConvertForHS(model, clip, timeline)
            }
            YZForwardAndUndoToolsType.VideoOverlayForAudioConvertForHS -> {
                // The index refers to overlayVideoArray, not the main track.
                val clip = timeline.getClipFromArray(model.currentIndexFromTrack, timeline.overlayVideoArray) ?: return
                changerOverlayVideoVoiceChangerForHS(model, clip, timeline)
            }
            // Adds are reverted by deleting, and deletes by re-adding. Many branches below follow
            // this inverse pairing.
            YZForwardAndUndoToolsType.OverlayAdd -> changeOverlayDelete(model, timeline, true)
            YZForwardAndUndoToolsType.OverlayTextChanged -> changeOverlayText(model, timeline)
            YZForwardAndUndoToolsType.OverlayEditSubtitleFX -> changeOverlayEditSubtitleFx(model, timeline)
            YZForwardAndUndoToolsType.OverlayEditAnimationIn,
            YZForwardAndUndoToolsType.OverlayEditAnimationOut -> {
                // Text animation in/out uses stickerArray indices, while drawing animation in/out
                // resolves its clip from the model.
                val clip = timeline.getClipFromArray(model.currentIndexFromTrack, timeline.stickerArray) ?: return
                changeOverlayEditAnimationInAndOut(model, clip)
            }
            YZForwardAndUndoToolsType.ThemeOverlayEditFont -> changeThemeOverlayEditFont(model, timeline)
            YZForwardAndUndoToolsType.OverlayEditFont -> changeOverlayEditFont(model, timeline)
            YZForwardAndUndoToolsType.ThemeOverlayEditTextColor -> changeThemeOverlayEditTextColor(model, timeline)
            YZForwardAndUndoToolsType.OverlayEditTextColor -> changeOverlayEditTextColor(model, timeline)
            YZForwardAndUndoToolsType.OverlayEditTextBorderColor -> changeOverlayEditTextBorderColor(model, timeline)
            YZForwardAndUndoToolsType.OverlayEditTextAlign -> changeOverlayEditTextAlign(model, timeline)
            YZForwardAndUndoToolsType.OverlayEditTextBold,
            YZForwardAndUndoToolsType.OverlayEditTextItalic,
            YZForwardAndUndoToolsType.OverlayEditTextShadow -> changeOverlayEditBaseSetting(model, timeline)
            YZForwardAndUndoToolsType.OverlayEditTextBorderValue -> changeOverlayEditTextBorderValue(model, timeline)
            YZForwardAndUndoToolsType.OverlayEditTextAlpha -> changeOverlayEditTextAlpha(model, timeline)
            YZForwardAndUndoToolsType.OverlayEditTextSpace -> changeOverlayEditTextSpace(model, timeline)
            YZForwardAndUndoToolsType.OverlayCopy,
            YZForwardAndUndoToolsType.DrawingCopy,
            YZForwardAndUndoToolsType.MosaicCopy,
            YZForwardAndUndoToolsType.OverlayVideoImageCopy -> changeOverlayDelete(model, timeline, true)
            YZForwardAndUndoToolsType.OverlayDelete -> changeOverlayAdd(model, timeline, true)
            // A replace removes the current overlay and then restores the previous one. Both calls
            // pass false, while a single add or delete passes true.
            YZForwardAndUndoToolsType.OverlayReplace -> {
                changeOverlayDelete(model, timeline, false)
                changeOverlayAdd(model, timeline, false)
            }
            YZForwardAndUndoToolsType.OverlaySpeed -> {
                // Speed and direction changes are looked up in dynSubTitleArray, not stickerArray.
                val clip = timeline.getClipFromArray(model.currentIndexFromTrack, timeline.dynSubTitleArray) ?: return
                changeOverlaySpeed(model, clip)
            }
            YZForwardAndUndoToolsType.OverlayDirection -> {
                val clip = timeline.getClipFromArray(model.currentIndexFromTrack, timeline.dynSubTitleArray) ?: return
                changeOverlayDirection(model, clip)
            }
            YZForwardAndUndoToolsType.FilterAdd -> {
                val clip = videoClipAt(timeline, model.currentIndexFromTrack) ?: return
                changeFilterAdd(model, clip)
            }
            YZForwardAndUndoToolsType.FilterStrength -> changeFilterStrength(model, timeline)
            // The filter apply-to-all undo covers Video and Photo clips, indexed against
            // videoArray.
            YZForwardAndUndoToolsType.FilterApplyToAll -> {
                for (index in 0 until timeline.videoArray.size) {
                    val clip = timeline.videoArray[index]
                    if (clip.mediaType != YZPlayerClipMediaType.Video && clip.mediaType != YZPlayerClipMediaType.Photo) continue
                    val m = model.applyToAllArray.getOrNull(index) as? YZForwardAndUndoToolsModel ?: continue
                    changeFilterAdd(m, clip)
                }
            }
            YZForwardAndUndoToolsType.OverlayVideoImageAdd,
            YZForwardAndUndoToolsType.SwitchOverlayVideoImageAdd -> changeOverlayDelete(model, timeline, true)
            YZForwardAndUndoToolsType.OverlayVideoAdjust -> changeOverlayVideoAdjust(model, timeline)
            YZForwardAndUndoToolsType.OverlayVideoSplit -> changeUndoOverlayVideoSplit(model, timeline)
            YZForwardAndUndoToolsType.OverlayVideoSpeed -> changeOverlayVideoSpeed(model, timeline)
            YZForwardAndUndoToolsType.OverlayVideoVolume -> {
                val clip = timeline.getClipFromArray(model.currentIndexFromTrack, timeline.overlayVideoArray) ?: return
                changeOverlayVideoVolume(model, clip)
            }
            YZForwardAndUndoToolsType.OverlayOpacity -> {
                val clip = currentClipFromModel(timeline, model) ?: return
                changeOverlayOpacity(model, clip, timeline)
            }
            YZForwardAndUndoToolsType.AudioSeperation -> {
                val clip = mainTrackClipAt(timeline, model.currentIndexFromTrack) ?: return
                changeAudioSeperation(model, clip, timeline)
            }
            YZForwardAndUndoToolsType.AudioRecovery -> {
                val clip = mainTrackClipAt(timeline, model.currentIndexFromTrack) ?: return
                changeAudioRecovery(model, clip, timeline)
            }
            YZForwardAndUndoToolsType.OverlayVideoReverse -> changeOverlayVideoReverse(model, timeline)
            YZForwardAndUndoToolsType.OverlayVideoImageSmarttingKey -> changeOverlayImageSmarttingKey(model, timeline)
            YZForwardAndUndoToolsType.OverlayVideoImageSmarttingKeyAdd -> changeOverlayDelete(model, timeline, true)
            YZForwardAndUndoToolsType.OverlayVideoImageDelete,
            YZForwardAndUndoToolsType.SwitchOverlayVideoImageDelete -> changeOverlayAdd(model, timeline, true)
            YZForwardAndUndoToolsType.OverlayCustomMask,
            YZForwardAndUndoToolsType.OverlayBlend -> changeOverlayCustomMask(model, timeline)
            YZForwardAndUndoToolsType.VideoCustomMask -> changeVideoCustomMask(model, timeline)
            YZForwardAndUndoToolsType.MosaicAdd -> changeOverlayDelete(model, timeline, true)
            YZForwardAndUndoToolsType.MosaicDelete -> addMosaicObj(model, timeline)
            // A mosaic change is reverted as delete-then-re-add, not as an in-place edit.
            YZForwardAndUndoToolsType.MosaicChange -> {
                changeOverlayDelete(model, timeline, true)
                addMosaicObj(model, timeline)
            }
            YZForwardAndUndoToolsType.FxEffectAdd -> deleteEffectObj(model, timeline)
            YZForwardAndUndoToolsType.FxEffectVolume -> {
                val clip = timeline.getClipFromArray(model.currentIndexFromTrack, timeline.fxArray) ?: return
                changeFxEffectVolume(model, clip)
            }
            // A replace deletes the current effect before re-adding the stored one. Add and copy
            // are reverted by deleting alone.
            YZForwardAndUndoToolsType.FxEffectReplace -> {
                deleteEffectObj(model, timeline)
                addFxEffect(model, timeline)
            }
            YZForwardAndUndoToolsType.FxEffectCopy -> deleteEffectObj(model, timeline)
            YZForwardAndUndoToolsType.FxEffectDelete -> addFxEffect(model, timeline)
            YZForwardAndUndoToolsType.DrawingAdd -> changeOverlayDelete(model, timeline, true)
            YZForwardAndUndoToolsType.DrawingEditAnimationIn,
            YZForwardAndUndoToolsType.DrawingEditAnimationOut -> {
                val clip = currentClipFromModel(timeline, model) ?: return
                changeOverlayEditAnimationInAndOut(model, clip)
            }
            YZForwardAndUndoToolsType.DrawingDelete -> addDrawingObj(model, timeline)
            YZForwardAndUndoToolsType.StickerStartTimeChange,
            YZForwardAndUndoToolsType.StickerEndTimeChange -> changeStickerStartAndEndTimeChange(model, timeline)
            YZForwardAndUndoToolsType.StickerRotateChange -> changeStickerRotateChange(model, timeline)
            YZForwardAndUndoToolsType.KeyFrameAdd,
            YZForwardAndUndoToolsType.KeyFrameDelete -> changeKeyFrame(model, timeline)
            // Each entry of applyToAllArray describes one added clip through its deleteMediaObj,
            // and entries that are not models or hold no YZPlayerClip are skipped. A transition
            // added with that clip is stored as the first entry of the entry's own
            // applyToAllArray, and it is removed only when its mediaType is Transition.
            YZForwardAndUndoToolsType.ClipAddClip -> {
                for (m in model.applyToAllArray) {
                    val undo = m as? YZForwardAndUndoToolsModel ?: continue
                    val clip = undo.deleteMediaObj as? YZPlayerClip ?: continue
                    timeline.findIndexClipInArray(clip)
                    timeline.removeClip(clip)
                    if (undo.applyToAllArray.isNotEmpty()) {
                        val transition = (undo.applyToAllArray[0] as? YZForwardAndUndoToolsModel)?.deleteMediaObj as? YZPlayerClip
                        if (transition != null && transition.mediaType == YZPlayerClipMediaType.Transition) {
                            timeline.removeClip(transition)
                        }
                    }
                }
                // Undoing an add-clip step also drops the active theme whenever one is set.
                if (timeline.themeModel != null) {
                    timeline.removeCurrentTheme()
                }
            }
            YZForwardAndUndoToolsType.Transition -> addTransition(model, timeline, true)
            YZForwardAndUndoToolsType.TransitionAdd -> {
                // The transition is removed only if the slot at that index really holds a
                // Transition clip. transitionRemove is set on the undo model itself only when a
                // removal happened.
                val clip = timeline.getClipFromArray(model.currentIndexFromTrack, timeline.transitionArray)
                if (clip != null && clip.mediaType == YZPlayerClipMediaType.Transition) {
                    timeline.removeClip(clip)
                    model.transitionRemove = true
                }
            }
            YZForwardAndUndoToolsType.TransitionDelete -> addTransition(model, timeline, false)
            YZForwardAndUndoToolsType.OverlayAudioToText -> changeAudioToText(true, model, timeline)
            YZForwardAndUndoToolsType.OverlayAudioToTextBatchDelete -> changeBatchAudioToText(true, model, timeline)
            YZForwardAndUndoToolsType.ThemeOverlayTextChanged -> changeThemeOverlayText(model, timeline)
            YZForwardAndUndoToolsType.StickerIndexPathChange -> {
                // Unchecked cast: this branch throws if forwardModel is null or is not a
                // YZForwardAndUndoToolsModel.
                val forwardModel = model.forwardModel as YZForwardAndUndoToolsModel
                changeStickerIndexPathChanged(model, forwardModel, timeline, true)
            }
            YZForwardAndUndoToolsType.ClipSort -> {
                // Sorting is reverted only for Video or Photo eType. Any other eType leaves the
                // timeline unchanged.
                if (model.eType == YZPlayerClipMediaType.Video || model.eType == YZPlayerClipMediaType.Photo) {
                    stickerIndexChanged(model, timeline)
                }
            }
            // When modelArray holds several subtitle or dub models, the last of each wins, because
            // later matches overwrite earlier ones.
            YZForwardAndUndoToolsType.TextToAudio -> {
                var subtitleModel: YZForwardAndUndoToolsModel? = null
                var dubModel: YZForwardAndUndoToolsModel? = null
                for (m in model.modelArray) {
                    if (m.eType == YZPlayerClipMediaType.Subtitle) subtitleModel = m
                    if (m.eType == YZPlayerClipMediaType.Dub) dubModel = m
                }
                subtitleModel?.let { changeStickerStartAndEndTimeChange(it, timeline) }
                // The dub is deleted only when its index is still inside dubArray, so a stale
                // index leaves the dub track untouched.
                if (dubModel != null && timeline.dubArray.size > dubModel.currentIndexFromTrack) {
                    changeMusicDelete(dubModel, timeline)
                }
            }
            else -> return
        }
    }

}
