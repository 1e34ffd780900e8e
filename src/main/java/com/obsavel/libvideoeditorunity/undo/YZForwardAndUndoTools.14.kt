package com.obsavel.libvideoeditorunity.undo

import android.graphics.RectF
import com.obsavel.libvideoeditorunity.YZPlayerClip
import com.obsavel.libvideoeditorunity.YZPlayerClipMediaType
import com.obsavel.libvideoeditorunity.YZPlayerManager
import com.obsavel.libvideoeditorunity.datamodel.YZSpeedModel

// This file holds one section of the YZForwardAndUndoTools class: the private helpers that record
// a clip's state into an undo/redo model for each kind of edit (split, speed, delete, mask,
// effects, drawing, music, text and sticker changes).
// Members used here, declared in other parts of the class:
//   private fun recordeOverlayDelete(model: YZForwardAndUndoToolsModel, mediaObj: YZPlayerClip, playerManager: YZPlayerManager)
class YZForwardAndUndoTools {

    /**
     * Records what a split needs: the clip's position, its trims, its track span, its source path
     * and its keyframes.
     */
    private fun recordeOverlayVideoSplit(model: YZForwardAndUndoToolsModel, mediaObj: YZPlayerClip, playerManager: YZPlayerManager) {
        val indexSpl = playerManager.findIndexClipInArray(mediaObj)
        // Keyframes are cloned into a new list, so adding or removing keyframes on the clip
        // afterwards leaves this list unchanged.
        model.keyFrameAniamtionModelArray = mediaObj!!.keyFrameArray.map { it.clone() }.toMutableList()
        // The record points one slot past the clip, while splitAddObjAtIndex keeps the clip's own
        // index. Undo and redo of a split use both values.
        model.currentIndexFromTrack = indexSpl + 1
        model.eType = mediaObj.mediaType
        model.indexPath = mediaObj.indexPath
        model.splitAddObjAtIndex = indexSpl
        model.lmsLeftTrim = mediaObj.clipTrimin
        model.lmsRightTrim = mediaObj.clipTrimout
        model.originStrFilePath = mediaObj.originStrFilePath
        model.startTimeOfTrack = mediaObj.clipInTrackIn
        model.endTimeOfTrack = mediaObj.clipInTrackOut
    }

    private fun recordeOverlayVideoSpeed(model: YZForwardAndUndoToolsModel, mediaObj: YZPlayerClip, playerManager: YZPlayerManager) {
        // A speed change records the same state as a speed adjustment.
        recordeOverlayVideoSpeedAdjustSpeed(model, mediaObj, playerManager)
    }
    private fun recordeOverlayVideoSpeedAdjustSpeed(model: YZForwardAndUndoToolsModel, mediaObj: YZPlayerClip, playerManager: YZPlayerManager) {
        model.currentIndexFromTrack = playerManager.findIndexClipInArray(mediaObj)
        model.mVideoSpeed = mediaObj.speed
        // A zero recordVideoSpeed means no speed has been stored yet. It is then set on the clip
        // itself, not only on the model, to the inverse of the current speed, so recording has a
        // side effect: a speed of 2.0 stores 0.5.
        if (mediaObj.recordVideoSpeed == 0.0f) {
            mediaObj.recordVideoSpeed = 1.0f / mediaObj.speed
        }
        model.recordVideoSpeed = mediaObj.recordVideoSpeed
        // Each speed point is rebuilt as a new YZSpeedModel holding only currentTime and
        // speedValue. Later edits to the clip's points therefore do not reach this record.
        model.mediaSpeedArray = mediaObj.mediaSpeedArray.map { speedModel ->
            YZSpeedModel().apply {
                currentTime = speedModel.currentTime
                speedValue = speedModel.speedValue
            }
        }.toMutableList()
        model.keyFrameAniamtionModelArray = mediaObj.keyFrameArray.map { it.clone() }.toMutableList()

        model.startTimeOfTrack = mediaObj.clipInTrackIn
        model.endTimeOfTrack = mediaObj.clipInTrackOut
        model.eType = mediaObj.mediaType
        model.lmsLeftTrim = mediaObj.clipTrimin
        model.lmsRightTrim = mediaObj.clipTrimout
    }

    private fun recordeOverlayVideoDelete(model: YZForwardAndUndoToolsModel, mediaObj: YZPlayerClip, playerManager: YZPlayerManager) {
        model.currentIndexFromTrack = playerManager.findIndexClipInArray(mediaObj)
        model.indexPath = mediaObj.indexPath
        // This holds a reference to the clip itself. Later changes to that clip object show up in
        // the record.
        model.deleteMediaObj = mediaObj
        model.startTimeOfTrack = mediaObj.clipInTrackIn
        model.endTimeOfTrack = mediaObj.clipInTrackOut
        // The display rect runs from the clip's position to position plus size. Position (10, 20)
        // with size 100×50 gives (10, 20, 110, 70).
        var rect = RectF(mediaObj.clipPositionToZero.x, mediaObj.clipPositionToZero.y, (mediaObj.clipPositionToZero.x + mediaObj.clipSizeToZero.width), (mediaObj.clipPositionToZero.y + mediaObj.clipSizeToZero.height))
        model.textDisplayRect = rect
        model.eType = mediaObj.mediaType
    }

    // 覆盖轨道，自定义蒙板修改
    private fun recordeOverlayCustomMask(model: YZForwardAndUndoToolsModel, mediaObj: YZPlayerClip, playerManager: YZPlayerManager) {
        model.currentIndexFromTrack = playerManager.findIndexClipInArray(mediaObj)
        model.indexPath = mediaObj.indexPath
        model.overlayVideo_customMaskkey_type= mediaObj.overlayMaskType
        model.overlayVideo_customMask_mask_x = mediaObj.overlayMaskCenter.x
        model.overlayVideo_customMask_mask_y = mediaObj.overlayMaskCenter.y
        model.overlayVideo_customMask_maskScale = mediaObj.overlayMaskScale
        model.overlayVideo_customMask_gradient = mediaObj.overlayMaskGradient
        model.overlayVideo_customMask_rotation = mediaObj.overlayMaskRotation
        model.overlayVideo_customMask_rectangleW = mediaObj.overlayMaskRectSize.width
        model.overlayVideo_customMask_rectangleH = mediaObj.overlayMaskRectSize.height
        model.overlayVideo_customMask_maskType = mediaObj.overlayMaskType
        model.overlayVideo_customMask_showType = mediaObj.overlayMaskShowType
        model.overlayVideo_customBlend_blendType = mediaObj.overlayBlendType
        model.overlay_opacity = mediaObj.clipAlpha
    }

    // 主轨道，自定义蒙板修改
    private fun recordeVideoCustomMask(model: YZForwardAndUndoToolsModel, mediaObj: YZPlayerClip, playerManager: YZPlayerManager) {
        // Main-track clips are looked up in mainTrackVideoArray rather than through
        // findIndexClipInArray. indexOf gives -1 if the clip is absent.
        model.currentIndexFromTrack = playerManager.mainTrackVideoArray.indexOf(mediaObj)
        model.indexPath = mediaObj.indexPath
        model.overlayVideo_customMaskkey_type= mediaObj.overlayMaskType
        model.overlayVideo_customMask_mask_x = mediaObj.overlayMaskCenter.x
        model.overlayVideo_customMask_mask_y = mediaObj.overlayMaskCenter.y
        model.overlayVideo_customMask_maskScale = mediaObj.overlayMaskScale
        model.overlayVideo_customMask_gradient = mediaObj.overlayMaskGradient
        model.overlayVideo_customMask_rotation = mediaObj.overlayMaskRotation
        model.overlayVideo_customMask_rectangleW = mediaObj.overlayMaskRectSize.width
        model.overlayVideo_customMask_rectangleH = mediaObj.overlayMaskRectSize.height
        model.overlayVideo_customMask_maskType = mediaObj.overlayMaskType
        model.overlayVideo_customMask_showType = mediaObj.overlayMaskShowType
        model.overlayVideo_customBlend_blendType = mediaObj.overlayBlendType
        model.overlay_opacity = mediaObj.clipAlpha
    }

    // 抠图
    private fun recordeOverlayImageSmarttingKey(model: YZForwardAndUndoToolsModel, mediaObj: YZPlayerClip, playerManager: YZPlayerManager) {
        // Both the current file path and the original path are kept, along with the
        // background-removal state and path, so either version can be restored.
        model.currentIndexFromTrack = playerManager.findIndexClipInArray(mediaObj)
        model.eType = mediaObj.mediaType
        model.indexPath = mediaObj.indexPath
        model.strFilePath = mediaObj.clipFilePath
        model.mbFromAssetLibrary = mediaObj.mbFromAssetLibrary
        model.removeBackgroundCurrentState = mediaObj.removeBackgroundCurrentState
        model.originStrFilePath = mediaObj.originStrFilePath
        model.currentSelectedRemoveBackgroundState = mediaObj.isCurrentSelectedRemoveBackgroundState
        model.removeBackgroundStrFilePath = mediaObj.removeBackgroundStrFilePath
        model.deleteMediaObj = mediaObj
    }

    // 打码添加
    private fun recordeMosaicAdd(model: YZForwardAndUndoToolsModel, mediaObj: YZPlayerClip, playerManager: YZPlayerManager) {
        model.currentIndexFromTrack = playerManager.findIndexClipInArray(mediaObj)
        model.eType = mediaObj.mediaType
        model.indexPath = mediaObj.indexPath
        model.strFilePath = mediaObj.clipFilePath
        model.startTimeOfTrack = mediaObj.clipInTrackIn
        model.endTimeOfTrack = mediaObj.clipInTrackOut
    }

    // 马赛克复制
    private fun recordeMosaicCopy(model: YZForwardAndUndoToolsModel, mediaObj: YZPlayerClip, playerManager: YZPlayerManager) {
        model.currentIndexFromTrack = playerManager.findIndexClipInArray(mediaObj)
        model.eType = mediaObj.mediaType
        model.indexPath = mediaObj.indexPath
    }

    // 马赛克删除
    private fun recordeMosaicDelete(model: YZForwardAndUndoToolsModel, mediaObj: YZPlayerClip, playerManager: YZPlayerManager) {
        // Mosaic records always store index 0 instead of looking the clip up. They rely on
        // indexPath and deleteMediaObj to find the clip.
        model.currentIndexFromTrack = 0
        model.indexPath = mediaObj.indexPath
        model.deleteMediaObj = mediaObj
        model.startTimeOfTrack = mediaObj.clipInTrackIn
        model.endTimeOfTrack = mediaObj.clipInTrackOut
        model.eType = mediaObj.mediaType
        model.strFilePath = mediaObj.clipFilePath
        // Unlike the overlay delete, this rect takes its size from clipInfoWidth and
        // clipInfoHeight, not from clipSizeToZero.
        var rect = RectF(mediaObj.clipPositionToZero.x, mediaObj.clipPositionToZero.y, (mediaObj.clipPositionToZero.x + mediaObj.clipInfoWidth), (mediaObj.clipPositionToZero.y + mediaObj.clipInfoHeight))
        model.textDisplayRect = rect
    }

    // 马赛克修改
    private fun recordeMosaicChange(model: YZForwardAndUndoToolsModel, mediaObj: YZPlayerClip, playerManager: YZPlayerManager) {
        // A mosaic change records exactly the same fields as a mosaic delete.
        recordeMosaicDelete(model, mediaObj, playerManager)
    }


    // 特效添加
    private fun recordeEffectAdd(model: YZForwardAndUndoToolsModel, mediaObj: YZPlayerClip, playerManager: YZPlayerManager) {
        model.currentIndexFromTrack = playerManager.findIndexClipInArray(mediaObj)
        model.eType = mediaObj.mediaType
        model.indexPath = mediaObj.indexPath
        model.startTimeOfTrack = mediaObj.clipInTrackIn
        model.endTimeOfTrack = mediaObj.clipInTrackOut
    }

    // 特效复制
    private fun recordeEffectCopy(model: YZForwardAndUndoToolsModel, mediaObj: YZPlayerClip, playerManager: YZPlayerManager) {
        // A copy records the same index, type, path and track span as an add.
        recordeEffectAdd(model, mediaObj, playerManager)
    }

    // 特效音乐修改
    private fun recordeEffectMusicChange(model: YZForwardAndUndoToolsModel, mediaObj: YZPlayerClip, playerManager: YZPlayerManager) {
        model.currentIndexFromTrack = playerManager.findIndexClipInArray(mediaObj)
        model.eType = mediaObj.mediaType
        model.indexPath = mediaObj.indexPath
        // Only the volume is recorded for a music change, not the track times.
        model.audioPercent = mediaObj.volume
    }

    // 特效删除
    private fun recordeEffectDelete(model: YZForwardAndUndoToolsModel, mediaObj: YZPlayerClip, playerManager: YZPlayerManager) {
        val index = playerManager.findIndexClipInArray(mediaObj)
        model.eType = mediaObj.mediaType
        model.currentIndexFromTrack = index
        model.indexPath = mediaObj.indexPath
        model.deleteMediaObj = mediaObj
        model.startTimeOfTrack = mediaObj.clipInTrackIn
        model.endTimeOfTrack = mediaObj.clipInTrackOut
    }

    // 特效替换
    private fun recordeEffectReplace(model: YZForwardAndUndoToolsModel, mediaObj: YZPlayerClip, playerManager: YZPlayerManager) {
        // A replace records the same fields as a delete, including the clip reference, so the
        // replaced clip can be put back.
        recordeEffectDelete(model, mediaObj, playerManager)
    }

    // 绘图添加
    private fun recordeDrawingAdd(model: YZForwardAndUndoToolsModel, mediaObj: YZPlayerClip, playerManager: YZPlayerManager) {
        model.currentIndexFromTrack = playerManager.findIndexClipInArray(mediaObj)
        model.eType = mediaObj.mediaType
        model.indexPath = mediaObj.indexPath
        model.startTimeOfTrack = mediaObj.clipInTrackIn
        model.endTimeOfTrack = mediaObj.clipInTrackOut
    }

    // 绘图动画编辑
    private fun recordeDrawingEditFade(model: YZForwardAndUndoToolsModel, mediaObj: YZPlayerClip, playerManager: YZPlayerManager) {
        model.currentIndexFromTrack = playerManager.findIndexClipInArray(mediaObj)
        model.eType = mediaObj.mediaType
        model.indexPath = mediaObj.indexPath
        // All six animation values, begin, middle and end with their durations and ids, are saved
        // together so the three phases are restored as one set.
        model.overlay_begin_duration = mediaObj.stickerAnimationBeginDuration
        model.overlay_end_duration = mediaObj.stickerAnimationEndDuration
        model.overlay_middle_loop = mediaObj.stickerAnimationMiddleDuration
        model.overlay_begin_animationId = mediaObj.stickerAnimationBeginID
        model.overlay_middle_animationId = mediaObj.stickerAnimationMiddleID
        model.overlay_end_animationId = mediaObj.stickerAnimationEndID

    }

    // 绘图复制
    private fun recordeDrawingCopy(model: YZForwardAndUndoToolsModel, mediaObj: YZPlayerClip, playerManager: YZPlayerManager) {
        model.currentIndexFromTrack = playerManager.findIndexClipInArray(mediaObj)
        model.eType = mediaObj.mediaType
        model.indexPath = mediaObj.indexPath
    }

    // 绘图删除
    private fun recordeDrawingDelete(model: YZForwardAndUndoToolsModel, mediaObj: YZPlayerClip, playerManager: YZPlayerManager) {
        val index = playerManager.findIndexClipInArray(mediaObj)
        model.eType = mediaObj.mediaType
        model.currentIndexFromTrack = index
        model.indexPath = mediaObj.indexPath
        model.deleteMediaObj = mediaObj
        model.startTimeOfTrack = mediaObj.clipInTrackIn
        model.endTimeOfTrack = mediaObj.clipInTrackOut
    }

    // 音乐变速
    private fun recordeMusicSpeed(model: YZForwardAndUndoToolsModel, mediaObj: YZPlayerClip, playerManager: YZPlayerManager) {
        // Music clips are looked up in musicArray by identity. indexOf gives -1 if the clip is not
        // in that list.
        model.currentIndexFromTrack = playerManager.musicArray.indexOf(mediaObj)
        model.eType = mediaObj.mediaType
        model.mVideoSpeed = mediaObj.speed
        var clipTrimin = mediaObj.clipTrimin
        var duration = mediaObj.duration
        model.startTimeOfTrack = mediaObj.clipInTrackIn
        model.endTimeOfTrack = mediaObj.clipInTrackOut
        // A zero speed would divide by zero below. In that case only the index, type and track
        // times are kept, and the origin trim and duration are left as they were.
        if (model.mVideoSpeed == 0f) {
            return
        }
        // Trim and duration are divided by the speed. At speed 2.0, a trim of 4000 is recorded as
        // 2000 and a duration of 10000 as 5000.
        model.musicOriginLeftTrim = clipTrimin / model.mVideoSpeed
        model.musicOriginDuration = duration / model.mVideoSpeed
    }

    // 文字编辑
    private fun recordeOverlayEditTextSpace(model: YZForwardAndUndoToolsModel, mediaObj: YZPlayerClip, playerManager: YZPlayerManager) {
        model.currentIndexFromTrack = playerManager.findIndexClipInArray(mediaObj)
        model.eType = mediaObj.mediaType
        model.indexPath = mediaObj.indexPath

    }

    // 替换
    private fun recordeOverlayReplace(model: YZForwardAndUndoToolsModel, mediaObj: YZPlayerClip, playerManager: YZPlayerManager) {
        // An overlay replace reuses the overlay delete record.
        recordeOverlayDelete(model, mediaObj, playerManager)
    }

    // 改变裁剪范围
    private fun recordeStickerTrimChanged(model: YZForwardAndUndoToolsModel, mediaObj: YZPlayerClip, playerManager: YZPlayerManager) {
        model.currentIndexFromTrack = playerManager.findIndexClipInArray(mediaObj)
        model.eType = mediaObj.mediaType
        model.indexPath = mediaObj.indexPath
        model.startTimeOfTrack = mediaObj.clipInTrackIn
        model.endTimeOfTrack = mediaObj.clipInTrackOut
        // The trims are saved together with the track span because changing the trim range changes
        // both.
        model.lmsLeftTrim = mediaObj.clipTrimin
        model.lmsRightTrim = mediaObj.clipTrimout
    }

    // 位置、大小和角度
    private fun recordeStickerRect(model: YZForwardAndUndoToolsModel, mediaObj: YZPlayerClip, playerManager: YZPlayerManager) {
        model.currentIndexFromTrack = playerManager.findIndexClipInArray(mediaObj)
        model.eType = mediaObj.mediaType
        model.indexPath = mediaObj.indexPath
        val clipPositionToZero = mediaObj!!.clipPositionToZero
        val clipSizeToZero = mediaObj.clipSizeToZero
        // The rect and angle fields used depend on the media type. Fx and FxSubtitle also store
        // the scale in fx_angle_scale. Watermarks store only waterMarkRect, with no angle.
        // Stickers and all other types use textDisplayRect and overlay_angle.
        when (mediaObj.mediaType) {
            YZPlayerClipMediaType.Fx,
            YZPlayerClipMediaType.FxSubtitle,
            -> {
                model.fx_angle = mediaObj.clipRotate
                model.textDisplayRect = RectF(clipPositionToZero.x, clipPositionToZero.y, (clipPositionToZero.x + clipSizeToZero.width), (clipPositionToZero.y + clipSizeToZero.height))
                model.fx_angle_scale = mediaObj.clipScale
            }
            YZPlayerClipMediaType.Sticker -> {
                model.textDisplayRect = RectF(clipPositionToZero.x, clipPositionToZero.y, (clipPositionToZero.x + clipSizeToZero.width), (clipPositionToZero.y + clipSizeToZero.height))
                model.overlay_angle = mediaObj.clipRotate
            }
            YZPlayerClipMediaType.CustomFXWaterMark->{
                model.waterMarkRect = RectF(clipPositionToZero.x, clipPositionToZero.y, (clipPositionToZero.x + clipSizeToZero.width), (clipPositionToZero.y + clipSizeToZero.height))
            }
            else -> {
                model.textDisplayRect = RectF(clipPositionToZero.x, clipPositionToZero.y, (clipPositionToZero.x + clipSizeToZero.width), (clipPositionToZero.y + clipSizeToZero.height))
                model.overlay_angle = mediaObj.clipRotate
            }
        }

    }

    // 旋转
    private fun recordeStickerRotate(model: YZForwardAndUndoToolsModel, mediaObj: YZPlayerClip, playerManager: YZPlayerManager) {
        model.currentIndexFromTrack = playerManager.findIndexClipInArray(mediaObj)
        model.eType = mediaObj.mediaType
        model.indexPath = mediaObj.indexPath
        var clipPositionToZero = mediaObj!!.clipPositionToZero
        var clipSizeToZero = mediaObj.clipSizeToZero
        model.textDisplayRect = RectF(clipPositionToZero.x, clipPositionToZero.y, (clipPositionToZero.x + clipSizeToZero.width), (clipPositionToZero.y + clipSizeToZero.height))
        model.overlay_angle = mediaObj.clipRotate
        // Rotation can change keyframe values, so the keyframes are saved along with the angle.
        model.keyFrameAniamtionModelArray = mediaObj.keyFrameArray.map { it.clone() }.toMutableList()
    }

    // 关键帧
    private fun recordeKeyFrame(model: YZForwardAndUndoToolsModel, mediaObj: YZPlayerClip, playerManager: YZPlayerManager) {
        model.currentIndexFromTrack = playerManager.findIndexClipInArray(mediaObj)
        model.eType = mediaObj.mediaType
        model.indexPath = mediaObj.indexPath
        model.keyFrameAniamtionModelArray = mediaObj.keyFrameArray.map { it.clone() }.toMutableList()
    }

    private fun changeOverlayEditTextSpace(model: YZForwardAndUndoToolsModel, timeline: YZPlayerManager) {

    }

    private fun recordeFrontCover(model: YZForwardAndUndoToolsModel, mediaObj: YZPlayerClip, playerManager: YZPlayerManager) {

    }


}
