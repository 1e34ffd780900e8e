package com.obsavel.libvideoeditorunity.undo

import com.obsavel.libvideoeditorunity.YZPlayerClipMediaType
import com.obsavel.libvideoeditorunity.YZPlayerManager

/**
 * Builds redo models for undo entries. Each entry's model is built at most once and stored on the
 * entry itself.
 */
object YZForwardAndUndoTools {
    // Builds the forward (redo) model for an undo entry, choosing the recording step by tools type.
    private fun captureForwardModel(undoModel: YZForwardAndUndoToolsModel, timeline: YZPlayerManager) {
        // Each undo entry gets its forward model built only once. Later calls return here and
        // leave the stored model untouched, even if the timeline has changed since.
        if (undoModel.forwardModel != null) return

        val model = YZForwardAndUndoToolsModel()
        // Copied before the branch so that entries whose branch records nothing still carry their
        // type and media type.
        model.toolsType = undoModel.toolsType
        model.eType = undoModel.eType
        // Resolved once up front and shared by every branch that uses currentClip. When it is
        // null, those branches record nothing.
        val currentClip = currentClipFromModel(timeline, undoModel)

        when (undoModel.toolsType) {
            YZForwardAndUndoToolsType.ThemeAdd -> recordeAddThemeChanged(model, timeline)
            YZForwardAndUndoToolsType.ThemeHeaderTextChanged,
            YZForwardAndUndoToolsType.ThemeTailTextChanged,
            YZForwardAndUndoToolsType.ThemeHeaderClipStatusChanged,
            YZForwardAndUndoToolsType.ThemeTailClipStatusChanged -> recordeThemeChangedThemeClipStatus(model, timeline)
            // getOrNull yields null for any index outside videoArray, negative ones included, and
            // then nothing is recorded.
            YZForwardAndUndoToolsType.Background -> timeline.videoArray.getOrNull(undoModel.currentIndexFromTrack)?.let {
                recordeBackground(model, it, timeline)
            }
            YZForwardAndUndoToolsType.BackgroundApplyToAll -> recordeBackgroundApplyToAll(model, timeline)
            YZForwardAndUndoToolsType.Canvas -> recordeCanvasChanged(model, timeline)
            YZForwardAndUndoToolsType.Transition -> {
                val clip = timeline.getClipFromArray(undoModel.currentIndexFromTrack, timeline.transitionArray)
                // Stores the clip's position in transitionArray, or -1 when no clip comes back or
                // it is not in the array.
                model.currentIndexFromTrack = clip?.let { timeline.transitionArray.indexOf(it) } ?: -1
                model.deleteMediaObj = clip
                model.currentIndexOfTrans = undoModel.currentIndexOfTrans
            }
            YZForwardAndUndoToolsType.TransitionAdd -> {
                val clip = timeline.getClipFromArray(undoModel.currentIndexFromTrack, timeline.transitionArray)
                // Same recording as Transition: the position in transitionArray, or -1, plus the
                // transition index from the undo entry.
                model.currentIndexFromTrack = clip?.let { timeline.transitionArray.indexOf(it) } ?: -1
                model.deleteMediaObj = clip
                model.currentIndexOfTrans = undoModel.currentIndexOfTrans
            }
            // Only the index and media object are copied from the undo entry. No timeline lookup
            // is made.
            YZForwardAndUndoToolsType.TransitionDelete -> {
                model.currentIndexFromTrack = undoModel.currentIndexFromTrack
                model.deleteMediaObj = undoModel.deleteMediaObj
            }
            YZForwardAndUndoToolsType.ClipScale -> currentClip?.let { recordeClipScale(model, it, timeline) }
            YZForwardAndUndoToolsType.ClipPoint -> currentClip?.let { recordeClipPoint(model, it, timeline) }
            YZForwardAndUndoToolsType.ClipExchange -> currentClip?.let { recordeClipExchange(model, it, timeline) }
            YZForwardAndUndoToolsType.ClipTrim -> currentClip?.let { recordeClipTrim(model, it, timeline) }
            YZForwardAndUndoToolsType.ClipSplit,
            YZForwardAndUndoToolsType.ClipRatedSplit -> currentClip?.let { recordeClipSplitDelete(model, it, timeline) }
            YZForwardAndUndoToolsType.ClipDelete,
            YZForwardAndUndoToolsType.SwitchOverlayClipDelete -> {
                // Only positional fields and the last-object flag are copied from the undo entry.
                // No timeline lookup is made.
                model.currentIndexFromTrack = undoModel.currentIndexFromTrack
                model.eType = undoModel.eType
                model.isLastMediaObj = undoModel.isLastMediaObj
            }
            YZForwardAndUndoToolsType.ClipSpeed,
            YZForwardAndUndoToolsType.ClipSpeedAdjustSpeed -> currentClip?.let { recordeClipSpeed(model, it, timeline) }
            // Looked up in musicArray directly, not in the array chosen by media type.
            YZForwardAndUndoToolsType.MusicSpeed -> timeline.getClipFromArray(undoModel.currentIndexFromTrack, timeline.musicArray)?.let { recordeMusicSpeed(model, it, timeline) }
            // The index is read against videoArray here. The volume, adjust and duration
            // apply-to-all branches read it against mainTrackVideoArray.
            YZForwardAndUndoToolsType.ClipSpeedApplyToAll -> timeline.videoArray.getOrNull(undoModel.currentIndexFromTrack)?.let { recordeClipSpeedApplyToAll(model, it, timeline) }
            YZForwardAndUndoToolsType.ClipVolume -> currentClip?.let { recordeClipVolume(model, it, timeline) }
            // The index is read against mainTrackVideoArray, not videoArray. An out-of-range index
            // records nothing.
            YZForwardAndUndoToolsType.ClipVolumeApplyToAll -> timeline.mainTrackVideoArray.getOrNull(undoModel.currentIndexFromTrack)?.let { recordeClipVolumeApplyToAll(model, it, timeline) }
            YZForwardAndUndoToolsType.ClipAdjust -> currentClip?.let { recordeClipAdjust(model, it, timeline) }
            YZForwardAndUndoToolsType.FxParamAdjust -> currentClip?.let { recordeFxAdjustParam(model, it, timeline) }
            YZForwardAndUndoToolsType.ClipAdjustApplyToAll -> timeline.mainTrackVideoArray.getOrNull(undoModel.currentIndexFromTrack)?.let { recordeClipAdjustApplyToAll(model, it, timeline) }
            YZForwardAndUndoToolsType.ClipReverse -> currentClip?.let { recordeClipReverse(model, it, timeline) }
            YZForwardAndUndoToolsType.ClipRotate -> currentClip?.let { recordeClipRotate(model, it, timeline) }
            YZForwardAndUndoToolsType.ClipGestureRotate -> currentClip?.let { recordeClipGestureRotate(model, it, timeline) }
            YZForwardAndUndoToolsType.ClipFlip -> currentClip?.let { recordeClipFlip(model, it, timeline) }
            YZForwardAndUndoToolsType.ClipRAndSEditCropping -> currentClip?.let { recordeClipRAndSEdit(model, it, timeline) }
            YZForwardAndUndoToolsType.ClipCopy -> currentClip?.let { recordeClipDelete(model, it, timeline) }
            YZForwardAndUndoToolsType.ClipRatedAdd,
            YZForwardAndUndoToolsType.SwitchOverlayClipAdd -> currentClip?.let { recordeClipDelete(model, it, timeline) }
            YZForwardAndUndoToolsType.ClipDuration -> currentClip?.let { recordeClipDuration(model, it, timeline) }
            YZForwardAndUndoToolsType.ClipDurationApplyToAll -> timeline.mainTrackVideoArray.getOrNull(undoModel.currentIndexFromTrack)?.let { recordeClipDurationApplyToAll(model, it, timeline) }
            // No forward state is recorded, so the model carries only its types.
            YZForwardAndUndoToolsType.ClipImageAutoScale -> {}
            YZForwardAndUndoToolsType.ClipSmarttingKey -> currentClip?.let { recordeClipSmarttingKey(model, it, timeline) }
            YZForwardAndUndoToolsType.ClipImageAnimation -> currentClip?.let { recordeClipImageAnimation(model, it, timeline) }
            YZForwardAndUndoToolsType.CustomWatermark,
            YZForwardAndUndoToolsType.CustomWatermarkConfirm -> recordeCustomWatermark(model, timeline)
            YZForwardAndUndoToolsType.TransitionApplyToAll -> {
                val array = mutableListOf<YZForwardAndUndoToolsModel>()
                // Builds one entry per video clip, so the array length equals videoArray.size and
                // an entry's position is the clip index. A clip with no transition whose
                // clipTransitionIndex matches gets an entry with no deleteMediaObj and a default
                // index. If several transitions match, only the first is used.
                for (index in timeline.videoArray.indices) {
                    val transitionClip = timeline.transitionArray.firstOrNull { it.clipTransitionIndex == index }
                    val item = YZForwardAndUndoToolsModel()
                    if (transitionClip != null) {
                        item.currentIndexFromTrack = timeline.transitionArray.indexOf(transitionClip)
                        item.deleteMediaObj = transitionClip
                    }
                    // Every entry gets 0 here, whatever value the undo entry held.
                    item.currentIndexOfTrans = 0
                    array.add(item)
                }
                model.applyToAllArray = array
            }
            YZForwardAndUndoToolsType.TransitionDurationChanged -> timeline.getClipFromArray(undoModel.currentIndexFromTrack, timeline.transitionArray)?.let {
                recordeTransitionChangeDuration(model, it, timeline)
            }
            YZForwardAndUndoToolsType.MusicAdd -> {
                // The array searched depends on the entry's media type, so the same index can name
                // different clips for different types.
                val array = musicArrayForType(timeline, undoModel.eType)
                timeline.getClipFromArray(undoModel.currentIndexFromTrack, array)?.let {
                    recordeMusicDelete(model, it, timeline)
                }
            }
            YZForwardAndUndoToolsType.MusicVolume -> currentClip?.let { recordeMusicVolume(model, it, timeline) }
            YZForwardAndUndoToolsType.MusicTrim -> currentClip?.let { recordeMusicTrim(model, it, timeline) }
            YZForwardAndUndoToolsType.MusicSplit -> {
                val array = musicArrayForType(timeline, undoModel.eType)
                // The lookup is made only when the index is below the array size. Otherwise
                // nothing is recorded.
                if (array.size > undoModel.currentIndexFromTrack) {
                    timeline.getClipFromArray(undoModel.currentIndexFromTrack, array)?.let {
                        recordeMusicDelete(model, it, timeline)
                    }
                }
            }
            YZForwardAndUndoToolsType.MusicReplace -> {
                val array = musicArrayForType(timeline, undoModel.eType)
                timeline.getClipFromArray(undoModel.currentIndexFromTrack, array)?.let {
                    recordeMusicReplace(model, it, timeline)
                }
            }
            YZForwardAndUndoToolsType.MusicFade -> currentClip?.let { recordeMusicFade(model, it, timeline) }
            // Looked up in musicArray directly, unlike the add, split, copy and replace branches,
            // which choose the array by media type.
            YZForwardAndUndoToolsType.MusicCircle -> timeline.getClipFromArray(undoModel.currentIndexFromTrack, timeline.musicArray)?.let {
                recordeMusicCycle(model, it, timeline)
            }
            YZForwardAndUndoToolsType.MusicCopy -> {
                val array = musicArrayForType(timeline, undoModel.eType)
                timeline.getClipFromArray(undoModel.currentIndexFromTrack, array)?.let {
                    recordeMusicDelete(model, it, timeline)
                }
            }
            YZForwardAndUndoToolsType.MusicMetaphone -> {
                val array = musicArrayForType(timeline, undoModel.eType)
                timeline.getClipFromArray(undoModel.currentIndexFromTrack, array)?.let {
                    recordeMusicMetaphone(model, it, timeline)
                }
            }
            // Only the index, media type and index path are copied. No timeline lookup is made.
            YZForwardAndUndoToolsType.MusicDelete -> {
                model.currentIndexFromTrack = undoModel.currentIndexFromTrack
                model.eType = undoModel.eType
                model.indexPath = undoModel.indexPath
            }
            // Looks the clip up again from the undo entry instead of using currentClip.
            YZForwardAndUndoToolsType.MusicChangeDub -> currentClipFromModel(timeline, undoModel)?.let { recordeMusicChangeDub(model, it, timeline) }
            YZForwardAndUndoToolsType.MusicChangeDubForHS -> currentClipFromModel(timeline, undoModel)?.let { recordeMusicChangeDubForHS(model, it, timeline) }
            // Resolved against mainTrackVideoArray. An out-of-range index records nothing.
            YZForwardAndUndoToolsType.VideoAudioConvert -> timeline.mainTrackVideoArray.getOrNull(undoModel.currentIndexFromTrack)?.let {
                recordeVideoAudioConvert(model, it, timeline)
            }
            YZForwardAndUndoToolsType.VideoAudioConvertForHS -> timeline.mainTrackVideoArray.getOrNull(undoModel.currentIndexFromTrack)?.let {
                recordeVideoAudioConvertForHS(model, it, timeline)
            }
            // Resolved against overlayVideoArray rather than the shared current clip.
            YZForwardAndUndoToolsType.VideoOverlayForAudioConvertForHS -> timeline.getClipFromArray(undoModel.currentIndexFromTrack, timeline.overlayVideoArray)?.let {
                recordeOverlayVideoVoiceChangerForHS(model, it, timeline)
            }
            YZForwardAndUndoToolsType.OverlayAdd -> currentClipFromModel(timeline, undoModel)?.let { recordeOverlayDelete(model, it, timeline) }
            YZForwardAndUndoToolsType.OverlayTextChanged -> timeline.getClipFromArray(undoModel.currentIndexFromTrack, timeline.subTitleArray)?.let {
                recordeOverlayTextChanged(model, it, timeline)
            }
            YZForwardAndUndoToolsType.OverlayEditSubtitleFX -> {
                // A Subtitle entry is resolved against fxSubTitleArray. Every other type is
                // resolved against subTitleArray.
                val clip = if (undoModel.eType == YZPlayerClipMediaType.Subtitle)
                    timeline.getClipFromArray(undoModel.currentIndexFromTrack, timeline.fxSubTitleArray)
                else
                    timeline.getClipFromArray(undoModel.currentIndexFromTrack, timeline.subTitleArray)
                clip?.let { recordeOverlayEditFXText(model, it, timeline) }
            }
            YZForwardAndUndoToolsType.OverlayEditAnimationIn,
            YZForwardAndUndoToolsType.OverlayEditAnimationOut -> timeline.getClipFromArray(undoModel.currentIndexFromTrack, timeline.stickerArray)?.let {
                recordeOverlayAnimationInAndOut(model, it, timeline)
            }
            // Theme text is resolved against themeHTTextArray, not the array used for ordinary
            // overlays.
            YZForwardAndUndoToolsType.ThemeOverlayEditFont -> timeline.getClipFromArray(undoModel.currentIndexFromTrack, timeline.themeHTTextArray)?.let {
                recordeThemeOverlayEditFont(model, it, timeline)
            }
            YZForwardAndUndoToolsType.OverlayEditFont -> currentClip?.let { recordeOverlayEditFont(model, it, timeline) }
            YZForwardAndUndoToolsType.ThemeOverlayEditTextColor -> timeline.getClipFromArray(undoModel.currentIndexFromTrack, timeline.themeHTTextArray)?.let {
                recordeThemeOverlayEditTextColor(model, it, timeline)
            }
            YZForwardAndUndoToolsType.OverlayEditTextColor -> currentClip?.let { recordeOverlayEditTextColor(model, it, timeline) }
            YZForwardAndUndoToolsType.OverlayEditTextBorderColor -> currentClip?.let { recordeOverlayEditTextBorderColor(model, it, timeline) }
            YZForwardAndUndoToolsType.OverlayEditTextAlign -> currentClip?.let { recordeOverlayEditTextAlign(model, it, timeline) }
            YZForwardAndUndoToolsType.OverlayEditTextBold,
            YZForwardAndUndoToolsType.OverlayEditTextItalic,
            YZForwardAndUndoToolsType.OverlayEditTextShadow -> currentClip?.let { recordeOverlayEditTextStatus(model, it, timeline) }
            YZForwardAndUndoToolsType.OverlayEditTextBorderValue -> currentClip?.let { recordeOverlayEditTextBorderValue(model, it, timeline) }
            YZForwardAndUndoToolsType.OverlayEditTextAlpha -> currentClip?.let { recordeOverlayEditTextAlpha(model, it, timeline) }
            YZForwardAndUndoToolsType.OverlayEditTextSpace -> currentClip?.let { recordeOverlayEditTextSpace(model, it, timeline) }
            YZForwardAndUndoToolsType.OverlayCopy,
            YZForwardAndUndoToolsType.DrawingCopy,
            YZForwardAndUndoToolsType.MosaicCopy,
            YZForwardAndUndoToolsType.OverlayVideoImageCopy -> currentClipFromModel(timeline, undoModel)?.let { recordeOverlayDelete(model, it, timeline) }
            // These deletions copy only the index, index path and media type from the undo entry.
            YZForwardAndUndoToolsType.OverlayDelete,
            YZForwardAndUndoToolsType.OverlayVideoImageDelete,
            YZForwardAndUndoToolsType.SwitchOverlayVideoImageDelete,
            YZForwardAndUndoToolsType.MosaicDelete,
            YZForwardAndUndoToolsType.FxEffectDelete,
            YZForwardAndUndoToolsType.DrawingDelete -> {
                model.currentIndexFromTrack = undoModel.currentIndexFromTrack
                model.indexPath = undoModel.indexPath
                model.eType = undoModel.eType
            }
            YZForwardAndUndoToolsType.OverlayReplace -> timeline.getClipFromArray(undoModel.currentIndexFromTrack, timeline.stickerArray)?.let {
                recordeOverlayReplace(model, it, timeline)
            }
            // Speed and direction are both resolved against dynSubTitleArray.
            YZForwardAndUndoToolsType.OverlaySpeed -> timeline.getClipFromArray(undoModel.currentIndexFromTrack, timeline.dynSubTitleArray)?.let {
                recordeOverlayScrollSpeed(model, it, timeline)
            }
            YZForwardAndUndoToolsType.OverlayDirection -> timeline.getClipFromArray(undoModel.currentIndexFromTrack, timeline.dynSubTitleArray)?.let {
                recordeOverlayScrollDirection(model, it, timeline)
            }
            // Filter entries are resolved against videoArray. An index outside it records nothing.
            YZForwardAndUndoToolsType.FilterAdd -> timeline.videoArray.getOrNull(undoModel.currentIndexFromTrack)?.let {
                recordeFilterAdd(model, it, timeline)
            }
            YZForwardAndUndoToolsType.FilterStrength -> timeline.videoArray.getOrNull(undoModel.currentIndexFromTrack)?.let {
                recordeFilterStrength(model, it, timeline)
            }
            YZForwardAndUndoToolsType.FilterApplyToAll -> recordeFilterApplyToAll(model, timeline)
            // Both add types are resolved against overlayVideoArray.
            YZForwardAndUndoToolsType.OverlayVideoImageAdd,
            YZForwardAndUndoToolsType.SwitchOverlayVideoImageAdd -> timeline.getClipFromArray(undoModel.currentIndexFromTrack, timeline.overlayVideoArray)?.let {
                recordeOverlayVideoDelete(model, it, timeline)
            }
            // No forward state is recorded, so the model carries only its types.
            YZForwardAndUndoToolsType.OverlayVideoGreenCurtain -> {}
            YZForwardAndUndoToolsType.OverlayVideoAdjust -> currentClip?.let { recordeOverlayVideoAdjust(model, it, timeline) }
            YZForwardAndUndoToolsType.OverlayVideoSplit -> timeline.getClipFromArray(undoModel.currentIndexFromTrack, timeline.overlayVideoArray)?.let {
                recordeOverlayVideoSplit(model, it, timeline)
            }
            YZForwardAndUndoToolsType.OverlayVideoSpeed -> currentClip?.let { recordeOverlayVideoSpeed(model, it, timeline) }
            YZForwardAndUndoToolsType.OverlayVideoVolume -> currentClip?.let { recordeOverlayVideoVolume(model, it, timeline) }
            YZForwardAndUndoToolsType.OverlayOpacity -> currentClip?.let { recordeOverlayOpacity(model, it, timeline) }
            YZForwardAndUndoToolsType.AudioSeperation -> currentClip?.let { recordeAudioSeperation(model, it, timeline) }
            YZForwardAndUndoToolsType.AudioRecovery -> currentClip?.let { recordeAudioRecovery(model, it, timeline) }
            YZForwardAndUndoToolsType.OverlayVideoReverse -> currentClip?.let { recordeOverlayVideoReverse(model, it, timeline) }
            YZForwardAndUndoToolsType.OverlayVideoImageSmarttingKey -> currentClip?.let { recordeOverlayImageSmarttingKey(model, it, timeline) }
            YZForwardAndUndoToolsType.OverlayVideoImageSmarttingKeyAdd -> timeline.getClipFromArray(undoModel.currentIndexFromTrack, timeline.overlayVideoArray)?.let {
                recordeOverlayVideoDelete(model, it, timeline)
            }
            YZForwardAndUndoToolsType.OverlayCustomMask,
            YZForwardAndUndoToolsType.OverlayBlend -> currentClip?.let { recordeOverlayCustomMask(model, it, timeline) }
            YZForwardAndUndoToolsType.VideoCustomMask -> currentClip?.let { recordeVideoCustomMask(model, it, timeline) }
            YZForwardAndUndoToolsType.MosaicAdd -> timeline.getClipFromArray(undoModel.currentIndexFromTrack, timeline.mosaicCollectionArray)?.let {
                recordeMosaicDelete(model, it, timeline)
            }
            YZForwardAndUndoToolsType.MosaicChange -> timeline.getClipFromArray(undoModel.currentIndexFromTrack, timeline.mosaicCollectionArray)?.let {
                recordeMosaicChange(model, it, timeline)
            }
            YZForwardAndUndoToolsType.FxEffectAdd -> timeline.getClipFromArray(undoModel.currentIndexFromTrack, timeline.fxArray)?.let {
                recordeEffectDelete(model, it, timeline)
            }
            YZForwardAndUndoToolsType.FxEffectVolume -> timeline.getClipFromArray(undoModel.currentIndexFromTrack, timeline.fxArray)?.let {
                recordeEffectMusicChange(model, it, timeline)
            }
            YZForwardAndUndoToolsType.FxEffectReplace -> timeline.getClipFromArray(undoModel.currentIndexFromTrack, timeline.fxArray)?.let {
                recordeEffectReplace(model, it, timeline)
            }
            YZForwardAndUndoToolsType.FxEffectCopy -> timeline.getClipFromArray(undoModel.currentIndexFromTrack, timeline.fxArray)?.let {
                recordeEffectDelete(model, it, timeline)
            }
            YZForwardAndUndoToolsType.DrawingAdd -> timeline.getClipFromArray(undoModel.currentIndexFromTrack, timeline.drawingStickerArray)?.let {
                recordeDrawingDelete(model, it, timeline)
            }
            YZForwardAndUndoToolsType.DrawingEditAnimationIn,
            YZForwardAndUndoToolsType.DrawingEditAnimationOut -> currentClip?.let { recordeDrawingEditFade(model, it, timeline) }
            YZForwardAndUndoToolsType.CoverFront -> currentClip?.let { recordeFrontCover(model, it, timeline) }
            YZForwardAndUndoToolsType.StickerStartTimeChange,
            YZForwardAndUndoToolsType.StickerEndTimeChange -> currentClip?.let { recordeStickerTrimChanged(model, it, timeline) }
            YZForwardAndUndoToolsType.StickerFrameRectChange -> currentClip?.let { recordeStickerRect(model, it, timeline) }
            YZForwardAndUndoToolsType.StickerRotateChange -> currentClip?.let { recordeStickerRotate(model, it, timeline) }
            YZForwardAndUndoToolsType.KeyFrameAdd,
            YZForwardAndUndoToolsType.KeyFrameDelete -> currentClip?.let { recordeKeyFrame(model, it, timeline) }
            YZForwardAndUndoToolsType.ClipAddClip -> {
                val array = mutableListOf<YZForwardAndUndoToolsModel>()
                var count = 0
                var index = undoModel.currentIndexFromTrack
                val size = timeline.mainTrackVideoArray.size
                // Walks the main track from the entry's index and collects at most
                // splitAddObjAtIndex clips. Only Video or Photo clips not created by a theme
                // count. Other clips are passed over without using up the count. For example, with
                // a start of 3 and a count of 2, where clip 3 is theme-created, clip 4 is a video
                // and clip 5 a photo, clips 4 and 5 are recorded. The walk stops at the end of the
                // track even if fewer were found, and a count of zero or less gives an empty
                // array.
                while (index < size && count < undoModel.splitAddObjAtIndex) {
                    val clip = timeline.mainTrackVideoArray[index]
                    if ((clip.mediaType == YZPlayerClipMediaType.Video || clip.mediaType == YZPlayerClipMediaType.Photo) && !clip.mbCreateByTheme) {
                        val item = YZForwardAndUndoToolsModel()
                        recordeClipDelete(item, clip, timeline)
                        array.add(item)
                        count++
                    }
                    index++
                }
                model.applyToAllArray = array
            }
            YZForwardAndUndoToolsType.OverlayAudioToText -> {
                // Both text arrays are carried over by reference from the undo entry.
                model.deleteTextArray = undoModel.deleteTextArray
                model.addTextArray = undoModel.addTextArray
            }
            YZForwardAndUndoToolsType.OverlayAudioToTextBatchDelete -> {
                model.toolsType = YZForwardAndUndoToolsType.OverlayAudioToText
                model.deleteTextArray = undoModel.deleteTextArray
            }
            YZForwardAndUndoToolsType.ThemeOverlayTextChanged -> timeline.getClipFromArray(undoModel.currentIndexFromTrack, timeline.themeHTTextArray)?.let {
                recordeThemeOverlayTextChanged(model, it, timeline)
            }
            YZForwardAndUndoToolsType.StickerIndexPathChange -> {
                // The from and to fields are swapped, so the forward model describes the opposite
                // move. For example, an undo entry with indexPath A and toindexPath B yields
                // indexPath B and toindexPath A, and the track indices swap the same way.
                model.indexPath = undoModel.toindexPath
                model.toindexPath = undoModel.indexPath
                model.currentIndexFromTrack = undoModel.toIndexFromTrack
                model.toIndexFromTrack = undoModel.currentIndexFromTrack
                model.eType = undoModel.eType
            }
            YZForwardAndUndoToolsType.ClipSort -> {
                // Only the index path pair is swapped for a sort. No track index is carried over.
                model.indexPath = undoModel.toindexPath
                model.toindexPath = undoModel.indexPath
            }
            YZForwardAndUndoToolsType.TextToAudio -> {
                var subtitleModel: YZForwardAndUndoToolsModel? = null
                var dubModel: YZForwardAndUndoToolsModel? = null
                // If several items share a type, the last one wins. Items that are neither
                // Subtitle nor Dub are ignored.
                for (item in undoModel.modelArray) {
                    if (item.eType == YZPlayerClipMediaType.Subtitle) subtitleModel = item
                    if (item.eType == YZPlayerClipMediaType.Dub) dubModel = item
                }
                model.isReloadTrackIndex = undoModel.isReloadTrackIndex
                // Holds zero, one or two entries, with the subtitle always ahead of the dub when
                // both exist.
                val array = mutableListOf<YZForwardAndUndoToolsModel>()
                subtitleModel?.let {
                    array.add(YZForwardAndUndoToolsModel().apply {
                        eType = it.eType
                        currentIndexFromTrack = it.currentIndexFromTrack
                        toIndexFromTrack = it.toIndexFromTrack
                        indexPath = it.indexPath
                        toindexPath = it.toindexPath
                        startTimeOfTrack = it.startTimeOfTrack
                        endTimeOfTrack = it.endTimeOfTrack
                    })
                }
                dubModel?.let {
                    array.add(YZForwardAndUndoToolsModel().apply {
                        eType = it.eType
                        currentIndexFromTrack = it.currentIndexFromTrack
                        indexPath = it.indexPath
                        // Prefers the dub's recorded media object and falls back to its
                        // deleteMediaObj. The result is null only when both are null.
                        deleteMediaObj = it.recordeMediaObj ?: it.deleteMediaObj
                    })
                }
                model.modelArray = array
            }
            else -> {}
        }

        model.toolsType = undoModel.toolsType
        // The model is stored even when no branch found a clip. An entry whose lookup failed then
        // keeps a model holding only its types, and the guard above stops it from being rebuilt.
        undoModel.forwardModel = model
    }
}
