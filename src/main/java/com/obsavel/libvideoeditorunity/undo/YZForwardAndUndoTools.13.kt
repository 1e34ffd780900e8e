package com.obsavel.libvideoeditorunity.undo

import android.graphics.RectF
import com.obsavel.libvideoeditorunity.YZPlayerClip
import com.obsavel.libvideoeditorunity.YZPlayerClipMediaType
import com.obsavel.libvideoeditorunity.YZPlayerManager
import com.obsavel.libvideoeditorunity.datamodel.YZKeyFrameModel

// Private helpers that record the state of a media clip into a YZForwardAndUndoToolsModel
// for undo and redo.
public class YZForwardAndUndoTools {

    private fun recordeVideoAudioConvert(model: YZForwardAndUndoToolsModel, mediaObj: YZPlayerClip, playerManager: YZPlayerManager) {
        // Returns -1 when the clip is not on the main track. This records pitch, tempo and rate
        // together with the converted and original paths, so the sound-touch conversion can be
        // reapplied or reverted as a whole.
        val i = playerManager.mainTrackVideoArray.indexOf(mediaObj)
        model.currentIndexFromTrack = i
        model.eType = mediaObj.mediaType
        model.indexPath = mediaObj.indexPath
        model.audioSoundTouchType = mediaObj.audioSoundTouchType
        model.strFilePath = mediaObj.clipFilePath
        model.audioConvertPath = mediaObj.audioConvertPath
        model.originStrFilePath = mediaObj.originStrFilePath
        model.mbFromAssetLibrary = mediaObj.mbFromAssetLibrary
        model.pitch = mediaObj.pitch
        model.tempo = mediaObj.tempo
        model.rate = mediaObj.rate
    }

    /**
     * Same as recordeVideoAudioConvert, but stores voiceChangerType in place of
     * audioSoundTouchType and records no pitch, tempo or rate.
     */
    private fun recordeVideoAudioConvertForHS(model: YZForwardAndUndoToolsModel, mediaObj: YZPlayerClip, playerManager: YZPlayerManager) {
        val i = playerManager.mainTrackVideoArray.indexOf(mediaObj)
        model.currentIndexFromTrack = i
        model.eType = mediaObj.mediaType
        model.indexPath = mediaObj.indexPath
        model.voiceChangerType = mediaObj.voiceChangerType
        model.strFilePath = mediaObj.clipFilePath
        model.audioConvertPath = mediaObj.audioConvertPath
        model.originStrFilePath = mediaObj.originStrFilePath
        model.mbFromAssetLibrary = mediaObj.mbFromAssetLibrary
    }

    /**
     * Track in and out times are recorded with the index, so an added overlay can be located and
     * its timing restored.
     */
    private fun recordeOverlayAdd(model: YZForwardAndUndoToolsModel, mediaObj: YZPlayerClip, playerManager: YZPlayerManager) {
        val i = playerManager.findIndexClipInArray(mediaObj)
        model.currentIndexFromTrack = i
        model.eType = mediaObj.mediaType
        model.indexPath = mediaObj.indexPath
        model.startTimeOfTrack = mediaObj.clipInTrackIn
        model.endTimeOfTrack = mediaObj.clipInTrackOut
    }

    private fun recordeThemeOverlayTextChanged(model: YZForwardAndUndoToolsModel, mediaObj: YZPlayerClip, playerManager: YZPlayerManager) {
        // Theme text clips are looked up in themeHTTextArray rather than through
        // findIndexClipInArray, so the index belongs to that array; it is -1 if the clip is
        // absent.
        val i = playerManager.themeHTTextArray.indexOf(mediaObj)
        model.currentIndexFromTrack = i
        model.eType = mediaObj.mediaType
        model.indexPath = mediaObj.indexPath
        model.textFont = mediaObj.textFont
        model.textFontSize = mediaObj.textFontSize
        model.textFontFilePath = mediaObj.textFontFilePath
        model.strFilePath = mediaObj.clipFilePath
        model.text = mediaObj.clipText
    }

    private fun recordeOverlayTextChanged(model: YZForwardAndUndoToolsModel, mediaObj: YZPlayerClip, playerManager: YZPlayerManager) {
        val i = playerManager.findIndexClipInArray(mediaObj)
        model.currentIndexFromTrack = i
        model.eType = mediaObj.mediaType
        model.indexPath = mediaObj.indexPath
        model.textFont = mediaObj.textFont
        model.textFontSize = mediaObj.textFontSize
        model.textFontFilePath = mediaObj.textFontFilePath
        model.strFilePath = mediaObj.clipFilePath
        model.text = mediaObj.clipText
    }

    private fun recordeOverlayEditFXText(model: YZForwardAndUndoToolsModel, mediaObj: YZPlayerClip, playerManager: YZPlayerManager) {
        val i = playerManager.findIndexClipInArray(mediaObj)
        model.startTimeOfTrack = mediaObj.clipInTrackIn
        model.endTimeOfTrack = mediaObj.clipInTrackOut
        model.currentIndexFromTrack = i
        model.eType = mediaObj.mediaType
        model.indexPath = mediaObj.indexPath
        // Stores a reference to the clip itself, not a snapshot of its fields, so later changes to
        // the clip show through this field.
        model.deleteMediaObj = mediaObj
        // Converts position plus size into edge coordinates. For example, position (10, 20) with
        // size 100 x 50 gives RectF(10, 20, 110, 70).
        model.textDisplayRect = RectF(mediaObj.clipPositionToZero.x, mediaObj.clipPositionToZero.y,
            mediaObj.clipPositionToZero.x + mediaObj.clipSizeToZero.width,
            mediaObj.clipPositionToZero.y + mediaObj.clipSizeToZero.height)
    }

    /**
     * All six animation values are recorded: the begin, middle and end IDs with their durations.
     * The middle duration is stored under overlay_middle_loop.
     */
    private fun recordeOverlayAnimationInAndOut(model: YZForwardAndUndoToolsModel, mediaObj: YZPlayerClip, playerManager: YZPlayerManager) {
        val i = playerManager.findIndexClipInArray(mediaObj)
        model.currentIndexFromTrack = i
        model.eType = mediaObj.mediaType
        model.indexPath = mediaObj.indexPath
        model.overlay_begin_duration = mediaObj.stickerAnimationBeginDuration
        model.overlay_end_duration = mediaObj.stickerAnimationEndDuration
        model.overlay_middle_loop = mediaObj.stickerAnimationMiddleDuration
        model.overlay_begin_animationId = mediaObj.stickerAnimationBeginID
        model.overlay_middle_animationId = mediaObj.stickerAnimationMiddleID
        model.overlay_end_animationId = mediaObj.stickerAnimationEndID
    }

    private fun recordeThemeOverlayEditFont(model: YZForwardAndUndoToolsModel, mediaObj: YZPlayerClip, playerManager: YZPlayerManager) {
        val i = playerManager.findIndexClipInArray(mediaObj)
        model.currentIndexFromTrack = i
        model.eType = mediaObj.mediaType
        model.indexPath = mediaObj.indexPath
        model.textFont = mediaObj.textFont
        model.textFontSize = mediaObj.textFontSize
        model.textFontFilePath = mediaObj.textFontFilePath
        model.strFilePath = mediaObj.clipFilePath
    }

    private fun recordeOverlayEditFont(model: YZForwardAndUndoToolsModel, mediaObj: YZPlayerClip, playerManager: YZPlayerManager) {
        val i = playerManager.findIndexClipInArray(mediaObj)
        model.currentIndexFromTrack = i
        model.eType = mediaObj.mediaType
        model.indexPath = mediaObj.indexPath
        model.textFont = mediaObj.textFont
        model.textFontSize = mediaObj.textFontSize
        model.textFontFilePath = mediaObj.textFontFilePath
        model.strFilePath = mediaObj.clipFilePath
    }

    private fun recordeThemeOverlayEditTextColor(model: YZForwardAndUndoToolsModel, mediaObj: YZPlayerClip, playerManager: YZPlayerManager) {
        val i = playerManager.findIndexClipInArray(mediaObj)
        model.currentIndexFromTrack = i
        model.eType = mediaObj.mediaType
        model.indexPath = mediaObj.indexPath
        model.textFont = mediaObj.textFont
        model.textFontSize = mediaObj.textFontSize
        model.textFontFilePath = mediaObj.textFontFilePath
        model.strFilePath = mediaObj.clipFilePath
        model.textColor = mediaObj.textColor
    }

    private fun recordeOverlayEditTextColor(model: YZForwardAndUndoToolsModel, mediaObj: YZPlayerClip, playerManager: YZPlayerManager) {
        val i = playerManager.findIndexClipInArray(mediaObj)
        model.currentIndexFromTrack = i
        model.eType = mediaObj.mediaType
        model.indexPath = mediaObj.indexPath
        model.textColor = mediaObj.textColor
        model.strFilePath = mediaObj.clipFilePath
    }

    /**
     * The stroke color is stored under hicknessColor, and the fill color is kept with it.
     */
    private fun recordeOverlayEditTextBorderColor(model: YZForwardAndUndoToolsModel, mediaObj: YZPlayerClip, playerManager: YZPlayerManager) {
        val i = playerManager.findIndexClipInArray(mediaObj)
        model.currentIndexFromTrack = i
        model.eType = mediaObj.mediaType
        model.indexPath = mediaObj.indexPath
        model.hicknessColor = mediaObj.textStrokeColor
        model.textColor = mediaObj.textColor
        model.strFilePath = mediaObj.clipFilePath
    }

    private fun recordeOverlayEditTextAlign(model: YZForwardAndUndoToolsModel, mediaObj: YZPlayerClip, playerManager: YZPlayerManager) {
        val i = playerManager.findIndexClipInArray(mediaObj)
        model.currentIndexFromTrack = i
        model.eType = mediaObj.mediaType
        model.indexPath = mediaObj.indexPath
        model.textAlign = mediaObj.textAliginType
        model.strFilePath = mediaObj.clipFilePath
    }

    /**
     * Bold, italic and shadow are recorded together, so one undo step restores all three.
     */
    private fun recordeOverlayEditTextStatus(model: YZForwardAndUndoToolsModel, mediaObj: YZPlayerClip, playerManager: YZPlayerManager) {
        val i = playerManager.findIndexClipInArray(mediaObj)
        model.currentIndexFromTrack = i
        model.eType = mediaObj.mediaType
        model.indexPath = mediaObj.indexPath
        model.bold = mediaObj.textBold
        model.italic = mediaObj.textItalic
        model.shadow = mediaObj.textShadow
        model.strFilePath = mediaObj.clipFilePath
    }

    /**
     * The stroke width is stored under hickness.
     */
    private fun recordeOverlayEditTextBorderValue(model: YZForwardAndUndoToolsModel, mediaObj: YZPlayerClip, playerManager: YZPlayerManager) {
        val i = playerManager.findIndexClipInArray(mediaObj)
        model.currentIndexFromTrack = i
        model.eType = mediaObj.mediaType
        model.indexPath = mediaObj.indexPath
        model.hickness = mediaObj.textStrokeWidth
        model.strFilePath = mediaObj.clipFilePath
    }

    private fun recordeOverlayEditTextAlpha(model: YZForwardAndUndoToolsModel, mediaObj: YZPlayerClip, playerManager: YZPlayerManager) {
        val i = playerManager.findIndexClipInArray(mediaObj)
        model.currentIndexFromTrack = i
        model.eType = mediaObj.mediaType
        model.indexPath = mediaObj.indexPath
        model.textAlpha = mediaObj.clipAlpha
        model.strFilePath = mediaObj.clipFilePath
    }

    /**
     * A copy records timing and display rect but not the clip reference, unlike
     * recordeOverlayDelete.
     */
    private fun recordeOverlayCopy(model: YZForwardAndUndoToolsModel, mediaObj: YZPlayerClip, playerManager: YZPlayerManager) {
        val i = playerManager.findIndexClipInArray(mediaObj)
        model.currentIndexFromTrack = i
        model.eType = mediaObj.mediaType
        model.indexPath = mediaObj.indexPath
        model.startTimeOfTrack = mediaObj.clipInTrackIn
        model.endTimeOfTrack = mediaObj.clipInTrackOut
        model.textDisplayRect = RectF(mediaObj.clipPositionToZero.x, mediaObj.clipPositionToZero.y,
            mediaObj.clipPositionToZero.x + mediaObj.clipSizeToZero.width,
            mediaObj.clipPositionToZero.y + mediaObj.clipSizeToZero.height)
    }

    private fun recordeOverlayDelete(model: YZForwardAndUndoToolsModel, mediaObj: YZPlayerClip, playerManager: YZPlayerManager) {
        val i = playerManager.findIndexClipInArray(mediaObj)
        model.currentIndexFromTrack = i
        model.indexPath = mediaObj.indexPath
        // Keeps the clip object itself alongside its path, text, rect and timing, so a deleted
        // overlay can be put back with the same content and placement.
        model.deleteMediaObj = mediaObj
        model.eType = mediaObj.mediaType
        model.strFilePath = mediaObj.clipFilePath
        model.mbFromAssetLibrary = mediaObj.mbFromAssetLibrary
        // Uses the same rect derivation as recordeOverlayEditFXText: left/top from
        // clipPositionToZero, right/bottom add clipSizeToZero.
        model.textDisplayRect = RectF(mediaObj.clipPositionToZero.x, mediaObj.clipPositionToZero.y,
            mediaObj.clipPositionToZero.x + mediaObj.clipSizeToZero.width,
            mediaObj.clipPositionToZero.y + mediaObj.clipSizeToZero.height)
        model.text = mediaObj.clipText
        model.startTimeOfTrack = mediaObj.clipInTrackIn
        model.endTimeOfTrack = mediaObj.clipInTrackOut
    }

    private fun recordeOverlayScrollSpeed(model: YZForwardAndUndoToolsModel, mediaObj: YZPlayerClip, playerManager: YZPlayerManager) {
        val i = playerManager.findIndexClipInArray(mediaObj)
        model.currentIndexFromTrack = i
        model.eType = mediaObj.mediaType
        model.indexPath = mediaObj.indexPath
        model.motion_speed = mediaObj.motion_speed
    }

    private fun recordeOverlayScrollDirection(model: YZForwardAndUndoToolsModel, mediaObj: YZPlayerClip, playerManager: YZPlayerManager) {
        val i = playerManager.findIndexClipInArray(mediaObj)
        model.currentIndexFromTrack = i
        model.eType = mediaObj.mediaType
        model.indexPath = mediaObj.indexPath
        model.motion_director = mediaObj.motion_director
    }

    /**
     * Records the filter path, power and pro flag, but not indexPath or keyframes.
     * recordeFilterApplyToAll relies on this per-clip snapshot.
     */
    private fun recordeFilterAdd(model: YZForwardAndUndoToolsModel, mediaObj: YZPlayerClip, playerManager: YZPlayerManager) {
        val i = playerManager.findIndexClipInArray(mediaObj)
        model.currentIndexFromTrack = i
        model.eType = mediaObj.mediaType
        model.eEffectPath = mediaObj.filterPath
        model.power = mediaObj.filterPower
        model.isProFilter = mediaObj.isProFilter
    }

    private fun recordeFilterStrength(model: YZForwardAndUndoToolsModel, mediaObj: YZPlayerClip, playerManager: YZPlayerManager) {
        model.currentIndexFromTrack = playerManager.findIndexClipInArray(mediaObj)
        model.eType = mediaObj.mediaType
        model.eEffectPath = mediaObj.filterPath
        model.power = mediaObj.filterPower
        // Filter power and keyframes are captured together, so an undo can restore both. The list
        // is rebuilt from clone() results rather than shared with the clip.
        val originKeyFrame: List<YZKeyFrameModel> = mediaObj.keyFrameArray
        val copKeyFrameArray: MutableList<YZKeyFrameModel> = java.util.ArrayList<YZKeyFrameModel>()
        var i: Int
        i = 0
        while (i < originKeyFrame.size) {
            copKeyFrameArray.add(originKeyFrame.get(i).clone())
            i = i + 1
        }
        model.keyFrameAniamtionModelArray = copKeyFrameArray
    }

    /**
     * Builds one applyToAllArray entry per videoArray clip, in videoArray order, so entry n
     * matches clip n; an empty videoArray gives an empty list. Every photo or video clip writes
     * into the same model, so its filter fields end up holding the last such clip's values.
     */
    private fun recordeFilterApplyToAll(model: YZForwardAndUndoToolsModel, playerManager: YZPlayerManager) {
        var i: Int = 0
        val list = java.util.ArrayList<Any>()
        val size = playerManager.videoArray.size
        while (i < size) {
            val clipList: YZPlayerClip = playerManager.videoArray.get(i)
            if (clipList.mediaType === YZPlayerClipMediaType.Photo || clipList.mediaType === YZPlayerClipMediaType.Video) {
                // Photo and video clips are recorded into the shared model; the list only gets a Unit placeholder
                recordeFilterAdd(model, clipList, playerManager)
                list.add(Unit)
            } else {
                // Clips other than photo and video get a fresh, empty model so that entry
                // positions stay aligned with videoArray.
                val tempModel: YZForwardAndUndoToolsModel = YZForwardAndUndoToolsModel()
                list.add(tempModel)
            }
            i++
        }
        model.applyToAllArray = list
    }

    private fun recordeOverlayVideoAdd(model: YZForwardAndUndoToolsModel, mediaObj: YZPlayerClip, playerManager: YZPlayerManager) {
        val i = playerManager.findIndexClipInArray(mediaObj)
        model.currentIndexFromTrack = i
        model.eType = mediaObj.mediaType
        model.indexPath = mediaObj.indexPath
        model.startTimeOfTrack = mediaObj.clipInTrackIn
        model.endTimeOfTrack = mediaObj.clipInTrackOut
    }

    private fun recordeOverlayVideoCopy(model: YZForwardAndUndoToolsModel, mediaObj: YZPlayerClip, playerManager: YZPlayerManager) {
        val i = playerManager.findIndexClipInArray(mediaObj)
        model.currentIndexFromTrack = i
        model.eType = mediaObj.mediaType
        model.indexPath = mediaObj.indexPath
    }

    private fun recordeOverlayVideoGreenCurtain(model: YZForwardAndUndoToolsModel, mediaObj: YZPlayerClip, playerManager: YZPlayerManager) {
        val i = playerManager.findIndexClipInArray(mediaObj)
        model.currentIndexFromTrack = i
        model.eType = mediaObj.mediaType
        model.indexPath = mediaObj.indexPath
    }

    /**
     * Only the index and the eight adjustment values are written here; eType and indexPath keep
     * whatever the model already held.
     */
    private fun recordeOverlayVideoAdjust(model: YZForwardAndUndoToolsModel, mediaObj: YZPlayerClip, playerManager: YZPlayerManager) {
        val i = playerManager.findIndexClipInArray(mediaObj)
        model.currentIndexFromTrack = i
        model.contrastAdjustVal = mediaObj.contrast
        model.luminanceAdjustVal = mediaObj.luminance
        model.saturationAdjustVal = mediaObj.saturation
        model.sharpnessAdjustVal = mediaObj.sharpness
        model.hueAdjustVal = mediaObj.hue
        model.temperatureAdjustVal = mediaObj.temperature
        model.shadowHighlightAdjustVal = mediaObj.shadows
        model.vignetteAdjustVal = mediaObj.vignette
    }

    /**
     * Stores the current volume together with audioPercentRecordeForResetVoice and the audio
     * switch, so the mute state and the level to restore are kept as a pair. eType and indexPath
     * are not set here.
     */
    private fun recordeOverlayVideoVolume(model: YZForwardAndUndoToolsModel, mediaObj: YZPlayerClip, playerManager: YZPlayerManager) {
        val i = playerManager.findIndexClipInArray(mediaObj)
        model.currentIndexFromTrack = i
        model.audioPercent = mediaObj.volume
        model.audioPercentRecordeForResetVoice = mediaObj.audioPercentRecordeForResetVoice
        model.videoOrignalVoiceOn = mediaObj.audioSwtich
    }

    private fun recordeOverlayVideoVoiceChangerForHS(model: YZForwardAndUndoToolsModel, mediaObj: YZPlayerClip, playerManager: YZPlayerManager) {
        val i = playerManager.findIndexClipInArray(mediaObj)
        model.currentIndexFromTrack = i
        model.eType = mediaObj.mediaType
        model.indexPath = mediaObj.indexPath
        model.voiceChangerType = mediaObj.voiceChangerType
        model.strFilePath = mediaObj.clipFilePath
        model.audioConvertPath = mediaObj.audioConvertPath
        model.originStrFilePath = mediaObj.originStrFilePath
        model.mbFromAssetLibrary = mediaObj.mbFromAssetLibrary
    }

    private fun recordeOverlayOpacity(model: YZForwardAndUndoToolsModel, mediaObj: YZPlayerClip, playerManager: YZPlayerManager) {
        // The index is taken from a different array depending on media type: mainTrackVideoArray
        // for video and photo, findIndexClipInArray otherwise. Any reader of currentIndexFromTrack
        // has to check eType to know which array it refers to.
        var i: Int
        if (mediaObj.mediaType === YZPlayerClipMediaType.Video || mediaObj.mediaType === YZPlayerClipMediaType.Photo) {
            // Kotlin's indexOf returns -1 when the clip is not in mainTrackVideoArray, so that
            // value can reach currentIndexFromTrack.
            i = playerManager.mainTrackVideoArray.indexOf(mediaObj)
        } else {
            i = playerManager.findIndexClipInArray(mediaObj)
        }
        model.eType = mediaObj.mediaType
        model.currentIndexFromTrack = i
        model.overlay_opacity = mediaObj.clipAlpha
        // Each keyframe is passed through clone() into a new list, so later adding or removing
        // keyframes on the clip does not change the recorded list. An empty keyFrameArray records
        // an empty list.
        val originKeyFrame: List<YZKeyFrameModel> = mediaObj.keyFrameArray
        val copKeyFrameArray: MutableList<YZKeyFrameModel> = java.util.ArrayList<YZKeyFrameModel>()
        var i2: Int
        i2 = 0
        while (i2 < originKeyFrame.size) {
            copKeyFrameArray.add(originKeyFrame.get(i2).clone())
            i2 = i2 + 1
        }
        model.keyFrameAniamtionModelArray = copKeyFrameArray
    }

    /**
     * Records only the separation flag and the main-track index, with -1 when absent.
     * recordeAudioRecovery stores the same fields, so one snapshot shape serves both directions.
     */
    private fun recordeAudioSeperation(model: YZForwardAndUndoToolsModel, mediaObj: YZPlayerClip, playerManager: YZPlayerManager) {
        val i: Int = playerManager.mainTrackVideoArray.indexOf(mediaObj)
        model.eType = mediaObj.mediaType
        model.currentIndexFromTrack = i
        model.audioSeperation = mediaObj.isAudioSeperation
    }

    private fun recordeAudioRecovery(model: YZForwardAndUndoToolsModel, mediaObj: YZPlayerClip, playerManager: YZPlayerManager) {
        val i: Int = playerManager.mainTrackVideoArray.indexOf(mediaObj)
        model.eType = mediaObj.mediaType
        model.currentIndexFromTrack = i
        model.audioSeperation = mediaObj.isAudioSeperation
    }

    private fun recordeOverlayVideoReverse(model: YZForwardAndUndoToolsModel, mediaObj: YZPlayerClip, playerManager: YZPlayerManager) {
        val i = playerManager.findIndexClipInArray(mediaObj)
        model.currentIndexFromTrack = i
        // Trim, track timing, speed, both reverse file paths and volume are captured in one step,
        // so reversing can be undone as a single change.
        model.lmsLeftTrim = mediaObj.clipTrimin
        model.lmsRightTrim = mediaObj.clipTrimout
        model.startTimeOfTrack = mediaObj.clipInTrackIn
        model.endTimeOfTrack = mediaObj.clipInTrackOut
        model.reverseLeftTrim = mediaObj.clipTrimin
        model.reverseRightTrim = mediaObj.clipTrimin
        model.reverseVideoSpeed = mediaObj.speed
        model.videoReverseFileStr = mediaObj.videoReverseFileStr
        model.videoMattingReverseFileStr = mediaObj.videoMattingReverseFileStr
        model.originStrFilePath = mediaObj.originStrFilePath
        model.audioPercent = mediaObj.volume
        model.strFilePath = mediaObj.clipFilePath
        // Encodes the reverse flag as an Int: 1 when isReverseVideoType is true, otherwise 2.
        model.reverseVideoType = if (mediaObj.isReverseVideoType) 1 else 2
        model.mbFromAssetLibrary = mediaObj.mbFromAssetLibrary
        model.eType = mediaObj.mediaType
    }
}
