package com.obsavel.libvideoeditorunity.undo

import com.obsavel.libvideoeditorunity.YZPlayerClip
import com.obsavel.libvideoeditorunity.YZPlayerClipFlipType
import com.obsavel.libvideoeditorunity.YZPlayerClipMediaType
import com.obsavel.libvideoeditorunity.YZPlayerManager

// Applies undo and redo changes to clips, music, and text overlays on the timeline.
class YZForwardAndUndoTools {

    private fun changeClipFlip(model: YZForwardAndUndoToolsModel, mediaObj: YZPlayerClip) {
        // Only None or Horizontal is ever assigned here.
        mediaObj.clipFlipType =
            if (!model.clipFlip) YZPlayerClipFlipType.None else YZPlayerClipFlipType.Horizontal
    }

    private fun changeClipFlipWithTimeline(
        model: YZForwardAndUndoToolsModel,
        timeline: YZPlayerManager
    ) {
        // If there is no main-track clip at that index, the change is skipped.
        val clip = mainTrackClipAt(timeline, model.currentIndexFromTrack) ?: return
        changeClipFlip(model, clip)
    }

    private fun changeClipRAndSEdit(model: YZForwardAndUndoToolsModel, mediaObj: YZPlayerClip) {
        mediaObj.inClipRect = model.imageRatioRect
        mediaObj.inClipRotate = model.imageRatioRotate
        mediaObj.currentAspectRatio = model.currentAspectRatio
    }

    private fun changeClipRAndSEditWithTimeline(
        model: YZForwardAndUndoToolsModel,
        timeline: YZPlayerManager
    ) {
        val clip = mainTrackClipAt(timeline, model.currentIndexFromTrack) ?: return
        changeClipRAndSEdit(model, clip)
    }

    // MARK: - 时间裁切
    private fun changeClipDuration(model: YZForwardAndUndoToolsModel, mediaObj: YZPlayerClip) {
        mediaObj.minDuration = model.mediaOriginalDuration
        // A new list is built from clone() of each stored keyframe, so the clip does not hold the
        // model's own list.
        mediaObj.keyFrameArray =
            model.keyFrameAniamtionModelArray.map { it.clone() }.toMutableList()
    }

    private fun changeClipDurationWithTimeline(
        model: YZForwardAndUndoToolsModel,
        timeline: YZPlayerManager
    ) {
        val clip = mainTrackClipAt(timeline, model.currentIndexFromTrack)
        if (clip != null) {
            changeClipDuration(model, clip)
            // The current theme is reloaded from themePath after the duration change, but only
            // when a theme model is set.
            if (timeline.themeModel != null) {
                timeline.reloadCurrentTheme(timeline.themePath)
            }
        }
    }

    // MARK: - 智能抠图模式替换
    private fun changeClipSmarttingKey(model: YZForwardAndUndoToolsModel, mediaObj: YZPlayerClip) {
        mediaObj.clipFilePath = model.strFilePath
        mediaObj.removeBackgroundCurrentState = model.removeBackgroundCurrentState
        mediaObj.originStrFilePath = model.originStrFilePath
        mediaObj.currentSelectedRemoveBackgroundState = model.isCurrentSelectedRemoveBackgroundState
        mediaObj.removeBackgroundStrFilePath = model.removeBackgroundStrFilePath
    }

    // MARK: - 视频动画
    private fun changeClipImageAnimation(model: YZForwardAndUndoToolsModel, mediaObj: YZPlayerClip) {
        mediaObj.clipAPositionToZero = model.aPoint
        mediaObj.clipBPositionToZero = model.bPoint
        mediaObj.clipAScale = model.aScale
        mediaObj.clipBScale = model.bScale
        mediaObj.clipPositionToZero = model.objPoint
        mediaObj.clipScale = model.objScale
        // Called after all six position and scale fields are set, so the animation is built from
        // the restored values.
        mediaObj.setAtoBAnimation()
    }

    private fun changeClipImageAnimationWithTimeline(
        model: YZForwardAndUndoToolsModel,
        timeline: YZPlayerManager
    ) {
        val clip = mainTrackClipAt(timeline, model.currentIndexFromTrack) ?: return
        changeClipImageAnimation(model, clip)
    }

    // MARK: - -----------音频--------------

    // 添加音频
    private fun addMusicObj(
        model: YZForwardAndUndoToolsModel,
        timeline: YZPlayerManager,
        isNeedReloadIndexPath: Boolean = true
    ) {
        // Restores a deleted audio clip. Nothing happens unless deleteMediaObj is a YZPlayerClip.
        val clip = model.deleteMediaObj as? YZPlayerClip ?: return
        val musicArray = musicArrayForType(timeline, clip.mediaType)
        // Clips at the same or a later slot on the restored clip's row move up one, which frees
        // its old slot. For example, restoring at (2,3) turns (2,3),(2,4) into (2,4),(2,5).
        // Passing false skips this when the indexPaths are already correct.
        if (isNeedReloadIndexPath) {
            for (i in model.currentIndexFromTrack until musicArray.size) {
                val music = musicArray[i]
                // Stops at the first clip on another row, so this relies on musicArray being
                // ordered by row from currentIndexFromTrack onward.
                if (music.indexPath.first != clip.indexPath.first) break
                if (music.indexPath.second >= clip.indexPath.second) {
                    music.indexPath = Pair(music.indexPath.first, music.indexPath.second + 1)
                }
            }
        }
        timeline.insertClip(clip, model.currentIndexFromTrack)
        clip.clipInTrackIn = model.startTimeOfTrack
        clip.clipInTrackOut = model.endTimeOfTrack
        clip.clipTrimin = model.lmsLeftTrim
        clip.clipTrimout = model.lmsRightTrim
    }

    // 删除音频
    private fun changeMusicDelete(model: YZForwardAndUndoToolsModel, timeline: YZPlayerManager) {
        // A missing clip makes this a no-op.
        val clip = currentClipFromModel(timeline, model) ?: return
        timeline.removeClip(clip)
    }

    // 分割
    private fun changeMusicSplit(model: YZForwardAndUndoToolsModel, timeline: YZPlayerManager) {
        // Undoes a split: the second piece at currentIndexFromTrack is removed and the piece
        // before it gets its old trim back. When currentIndexFromTrack is 0, the piece is still
        // removed, but nothing is renumbered or restored.
        val music = musicArrayForType(timeline, model.eType)
        val deleteObj = timeline.getClipFromArray(model.currentIndexFromTrack, music) ?: return
        timeline.removeClip(deleteObj)
        // For index 0, getOrNull(-1) returns null.
        val backObj = music.getOrNull(model.currentIndexFromTrack - 1) ?: return
        // After the removal, the clips that followed now start at currentIndexFromTrack. Those on
        // the same row (indexPath.first) close the gap by one. The loop stops at the first row
        // change, so the array must be grouped by row.
        for (i in model.currentIndexFromTrack until music.size) {
            val indexObj = music[i]
            if (indexObj.indexPath.first != deleteObj.indexPath.first) break
            if (indexObj.indexPath.second > deleteObj.indexPath.second) {
                indexObj.indexPath =
                    Pair(indexObj.indexPath.first, indexObj.indexPath.second - 1)
            }
        }
        // 还原原来的剪裁时间
        backObj.clipTrimin = backObj.clipTrimin * backObj.speed
        backObj.clipTrimout = model.lmsRightTrim * backObj.speed
        backObj.clipInTrackOut = backObj.clipInTrackIn + backObj.clipTrimDuration
        // Fade in/out is turned on only when the restored length is strictly over 4.5; a length of
        // exactly 4.5 leaves it off.
        backObj.audioFadeInOutFlag = backObj.clipTrimDuration > 4.5
    }

    // 分割前进
    private fun changeMusicSplitForward(model: YZForwardAndUndoToolsModel, timeline: YZPlayerManager) {
        // Redoes a split: the previous piece is cut short and the stored second piece is inserted
        // after it.
        val music = musicArrayForType(timeline, model.eType)
        val insertObj = model.deleteMediaObj as? YZPlayerClip ?: return
        val backObj = music.getOrNull(model.currentIndexFromTrack - 1) ?: return
        // 计算前一个文件的输出时间
        val lastTime = model.endTimeOfTrack - backObj.clipInTrackIn
        backObj.clipTrimout = backObj.clipTrimin + lastTime
        backObj.clipInTrackOut = model.startTimeOfTrack
        // 后移同一轨道中后面片段的indexPath
        for (i in model.currentIndexFromTrack until music.size) {
            val indexObj = music[i]
            if (indexObj.indexPath.first != insertObj.indexPath.first) break
            if (indexObj.indexPath.second > insertObj.indexPath.second) {
                indexObj.indexPath =
                    Pair(indexObj.indexPath.first, indexObj.indexPath.second + 1)
            }
        }
        timeline.insertClip(insertObj, model.currentIndexFromTrack)
        insertObj.clipTrimin = model.lmsLeftTrim
        insertObj.clipTrimout = model.lmsRightTrim
        insertObj.clipInTrackIn = model.startTimeOfTrack
        insertObj.clipInTrackOut = model.endTimeOfTrack
        backObj.audioFadeInOutFlag = lastTime > 4.5
    }

    // 改变音量
    private fun changeMusicVolum(model: YZForwardAndUndoToolsModel, mediaObj: YZPlayerClip) {
        mediaObj.volume = model.audioPercent
        mediaObj.audioSwtich = model.isVideoOrignalVoiceOn
        // The keyframe list is rebuilt from clones for the same reason as in changeClipDuration.
        mediaObj.keyFrameArray =
            model.keyFrameAniamtionModelArray.map { it.clone() }.toMutableList()
    }

    // 剪切
    private fun changeMusicTrim(model: YZForwardAndUndoToolsModel, timeline: YZPlayerManager) {
        val music = musicArrayForType(timeline, model.eType)
        val indexObj = timeline.getClipFromArray(model.currentIndexFromTrack, music) ?: return
        val startTime = model.startTimeOfTrack
        val endTime = model.endTimeOfTrack
        indexObj.clipTrimin = model.lmsLeftTrim
        indexObj.clipTrimout = model.lmsRightTrim
        // calc_end equals endTime; the fade flag uses the same strict 4.5 threshold as a split.
        val durationTime = endTime - startTime
        indexObj.clipInTrackIn = startTime
        val calc_end = startTime + durationTime
        indexObj.clipInTrackOut =
            if (calc_end > timeline.timelineDuration) timeline.timelineDuration - startTime else calc_end
        indexObj.audioFadeInOutFlag = durationTime > 4.5
    }

    // 渐入渐出
    private fun changeMusicFade(model: YZForwardAndUndoToolsModel, mediaObj: YZPlayerClip) {
        mediaObj.audioFadein = model.audioFadeIn
        mediaObj.audioFadeout = model.audioFadeOut
    }

    // 循环播放
    private fun changeMusicCircle(
        model: YZForwardAndUndoToolsModel,
        mediaObj: YZPlayerClip,
        timeline: YZPlayerManager
    ) {
        mediaObj.clipTrimout = model.lmsRightTrim
        mediaObj.audioLoop = model.isMusicCycle
    }

    // 更换音乐
    private fun changeMusicMetaphone(
        model: YZForwardAndUndoToolsModel,
        mediaObj: YZPlayerClip
    ) {
        mediaObj.mediaType = model.eType
        mediaObj.mbFromAssetLibrary = model.mbFromAssetLibrary
        mediaObj.clipFilePath = model.strFilePath
        mediaObj.originStrFilePath = model.originStrFilePath
        mediaObj.audioSoundTouchType = model.audioSoundTouchType
    }

    // 音乐-语速
    private fun changeMusicChangeDub(
        model: YZForwardAndUndoToolsModel,
        mediaObj: YZPlayerClip,
        timeline: YZPlayerManager
    ) {
        mediaObj.originStrFilePath = model.originStrFilePath
        mediaObj.audioSoundTouchType = model.audioSoundTouchType
        mediaObj.pitch = model.pitch
        mediaObj.tempo = model.tempo
        mediaObj.rate = model.rate
        mediaObj.mediaType = model.eType
        mediaObj.mbFromAssetLibrary = model.mbFromAssetLibrary
        mediaObj.clipFilePath = model.strFilePath
    }

    // 音乐-变声
    private fun changeMusicChangeDubForHS(
        model: YZForwardAndUndoToolsModel,
        mediaObj: YZPlayerClip,
        timeline: YZPlayerManager
    ) {
        mediaObj.originStrFilePath = model.originStrFilePath
        mediaObj.voiceChangerType = model.voiceChangerType
        mediaObj.mediaType = model.eType
        mediaObj.mbFromAssetLibrary = model.mbFromAssetLibrary
        mediaObj.clipFilePath = model.strFilePath
    }

    // 视频声音变声
    private fun changeVideoAudioConvert(
        model: YZForwardAndUndoToolsModel,
        mediaObj: YZPlayerClip,
        timeline: YZPlayerManager
    ) {
        mediaObj.originStrFilePath = model.originStrFilePath
        mediaObj.audioSoundTouchType = model.audioSoundTouchType
        mediaObj.audioConvertPath = model.audioConvertPath
        mediaObj.pitch = model.pitch
        mediaObj.tempo = model.tempo
        mediaObj.rate = model.rate
    }

    // 视频声音 -变声
    private fun changeVideoAudioConvertForHS(
        model: YZForwardAndUndoToolsModel,
        mediaObj: YZPlayerClip,
        timeline: YZPlayerManager
    ) {
        mediaObj.originStrFilePath = model.originStrFilePath
        mediaObj.voiceChangerType = model.voiceChangerType
        mediaObj.audioConvertPath = model.audioConvertPath
    }

    // MARK: - ---------文字-------------

    // 主题动画-文字修改
    private fun changeThemeOverlayText(model: YZForwardAndUndoToolsModel, timeline: YZPlayerManager) {
        val indexObj =
            timeline.getClipFromArray(model.currentIndexFromTrack, timeline.themeHTTextArray)
                ?: return
        indexObj.clipText = model.text
        indexObj.clipFilePath = model.strFilePath
    }

    // 文字水印编辑
    private fun changeOverlayText(model: YZForwardAndUndoToolsModel, timeline: YZPlayerManager) {
        // Only Subtitle and FxSubtitle are handled here; any other type leaves the timeline
        // unchanged.
        val indexObj = when (model.eType) {
            YZPlayerClipMediaType.Subtitle ->
                timeline.getClipFromArray(model.currentIndexFromTrack, timeline.subTitleArray)

            YZPlayerClipMediaType.FxSubtitle ->
                timeline.getClipFromArray(model.currentIndexFromTrack, timeline.fxSubTitleArray)

            else -> null
        } ?: return
        indexObj.clipText = model.text
        indexObj.clipFilePath = model.strFilePath
        indexObj.textFont = model.textFont
        indexObj.textFontSize = model.textFontSize
    }

    // 特效字幕文字编辑
    private fun changeOverlayEditSubtitleFx(
        model: YZForwardAndUndoToolsModel,
        timeline: YZPlayerManager
    ) {
        // 删除字幕
        if (model.eType == YZPlayerClipMediaType.Subtitle) {
            timeline.getClipFromArray(model.currentIndexFromTrack, timeline.fxSubTitleArray)
                ?.let { timeline.removeClip(it) }
        } else {
            timeline.getClipFromArray(model.currentIndexFromTrack, timeline.subTitleArray)
                ?.let { timeline.removeClip(it) }
        }
        // The removal above has already happened even when this returns early.
        val insertObj = model.deleteMediaObj as? YZPlayerClip ?: return
        timeline.insertClip(insertObj, model.currentIndexFromTrack)
        insertObj.clipInTrackIn = model.startTimeOfTrack
        insertObj.clipInTrackOut = model.endTimeOfTrack
    }

    // 主题模板文字颜色
    private fun changeThemeOverlayEditTextColor(
        model: YZForwardAndUndoToolsModel,
        timeline: YZPlayerManager
    ) {
        val indexObj =
            timeline.getClipFromArray(model.currentIndexFromTrack, timeline.themeHTTextArray)
                ?: return
        indexObj.textFontFilePath = model.strFilePath
        indexObj.textColor = model.textColor
    }

    // 文字字幕颜色（赋值）
    private fun changeOverlayEditTextColor(
        model: YZForwardAndUndoToolsModel,
        timeline: YZPlayerManager
    ) {
        val indexObj = when (model.eType) {
            YZPlayerClipMediaType.Subtitle ->
                timeline.getClipFromArray(model.currentIndexFromTrack, timeline.subTitleArray)

            YZPlayerClipMediaType.FxSubtitle ->
                timeline.getClipFromArray(model.currentIndexFromTrack, timeline.fxSubTitleArray)

            YZPlayerClipMediaType.DynSubtitle ->
                timeline.getClipFromArray(model.currentIndexFromTrack, timeline.dynSubTitleArray)

            else -> null
        } ?: return
        indexObj.clipFilePath = model.strFilePath
        indexObj.textColor = model.textColor
    }

    // 文字黑边颜色
    private fun changeOverlayEditTextBorderColor(
        model: YZForwardAndUndoToolsModel,
        timeline: YZPlayerManager
    ) {
        val indexObj = when (model.eType) {
            YZPlayerClipMediaType.Subtitle ->
                timeline.getClipFromArray(model.currentIndexFromTrack, timeline.subTitleArray)

            YZPlayerClipMediaType.FxSubtitle ->
                timeline.getClipFromArray(model.currentIndexFromTrack, timeline.fxSubTitleArray)

            YZPlayerClipMediaType.DynSubtitle ->
                timeline.getClipFromArray(model.currentIndexFromTrack, timeline.dynSubTitleArray)

            else -> null
        } ?: return
        indexObj.clipFilePath = model.strFilePath
        // A hicknessColor of 0 means no outline, and the stroke width is set to 0. Any other color
        // turns the outline on.
        if (model.hicknessColor != 0) {
            indexObj.textStrokeColor = model.hicknessColor
            // Falls back to 1.5 only when there is no width yet, so an existing stroke width is
            // kept.
            if (indexObj.textStrokeWidth == 0f) {
                indexObj.textStrokeWidth = 1.5f
            }
        } else {
            indexObj.textStrokeWidth = 0f
        }
        indexObj.textColor = model.textColor
    }

    // 文字对齐
    private fun changeOverlayEditTextAlign(
        model: YZForwardAndUndoToolsModel,
        timeline: YZPlayerManager
    ) {
        val indexObj = when (model.eType) {
            YZPlayerClipMediaType.Subtitle ->
                timeline.getClipFromArray(model.currentIndexFromTrack, timeline.subTitleArray)

            YZPlayerClipMediaType.FxSubtitle ->
                timeline.getClipFromArray(model.currentIndexFromTrack, timeline.fxSubTitleArray)

            YZPlayerClipMediaType.DynSubtitle ->
                timeline.getClipFromArray(model.currentIndexFromTrack, timeline.dynSubTitleArray)

            else -> null
        } ?: return
        indexObj.clipFilePath = model.strFilePath
        indexObj.textAliginType = model.textAlign
    }

}
