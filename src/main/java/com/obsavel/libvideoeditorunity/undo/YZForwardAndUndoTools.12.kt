package com.obsavel.libvideoeditorunity.undo

import com.obsavel.libvideoeditorunity.YZPlayerClip
import com.obsavel.libvideoeditorunity.YZPlayerClipFlipType
import com.obsavel.libvideoeditorunity.YZPlayerClipMediaType
import com.obsavel.libvideoeditorunity.YZPlayerManager

// Private helpers that record the state of clips, music, transitions and watermarks
// into an undo model.
class YZForwardAndUndoTools {

  private fun recordeClipRotate(
    model: YZForwardAndUndoToolsModel,
    mediaObj: YZPlayerClip,
    playerManager: YZPlayerManager
  ) {
    // indexOf gives -1 if the clip is not on the main track. Undo then has no valid slot to
    // restore.
    model.currentIndexFromTrack = playerManager.mainTrackVideoArray.indexOf(mediaObj)
    model.objPoint = mediaObj.clipPositionToZero
    model.mRotationDegree = mediaObj.clipRotate.toInt()
    // A new list of cloned key frames is stored, so the snapshot does not share the clip's own
    // list object.
    model.keyFrameAniamtionModelArray = mediaObj.keyFrameArray.map { it.clone() }.toMutableList()
  }

  private fun recordeClipGestureRotate(
    model: YZForwardAndUndoToolsModel,
    mediaObj: YZPlayerClip,
    playerManager: YZPlayerManager
  ) {
    model.currentIndexFromTrack = playerManager.mainTrackVideoArray.indexOf(mediaObj)
    model.objPoint = mediaObj.clipPositionToZero
    model.mRotationDegree = mediaObj.clipRotate.toInt()
    model.keyFrameAniamtionModelArray = mediaObj.keyFrameArray.map { it.clone() }.toMutableList()
  }

  private fun recordeClipFlip(
    model: YZForwardAndUndoToolsModel,
    mediaObj: YZPlayerClip,
    playerManager: YZPlayerManager
  ) {
    model.currentIndexFromTrack = playerManager.mainTrackVideoArray.indexOf(mediaObj)
    // The flip type is reduced to a boolean, so only flipped versus not flipped is kept, not which
    // kind of flip.
    model.clipFlip = (mediaObj.clipFlipType != YZPlayerClipFlipType.None)
  }

  private fun recordeClipRAndSEdit(
    model: YZForwardAndUndoToolsModel,
    mediaObj: YZPlayerClip,
    playerManager: YZPlayerManager
  ) {
    model.currentIndexFromTrack = playerManager.mainTrackVideoArray.indexOf(mediaObj)
    model.imageRatioRect = mediaObj.inClipRect
    model.imageRatioRotate = mediaObj.inClipRotate
    model.currentAspectRatio = mediaObj.currentAspectRatio
  }

  private fun recordeClipCopy(
    model: YZForwardAndUndoToolsModel,
    mediaObj: YZPlayerClip,
    playerManager: YZPlayerManager
  ) {
    // The index is taken from the main track only. A clip held elsewhere records -1.
    val index = playerManager.mainTrackVideoArray.indexOf(mediaObj)
    model.eType = mediaObj.mediaType
    model.currentIndexFromTrack = index
  }

  private fun recordeClipRatedAdd(
    model: YZForwardAndUndoToolsModel,
    mediaObj: YZPlayerClip,
    playerManager: YZPlayerManager
  ) {
    val index = playerManager.mainTrackVideoArray.indexOf(mediaObj)
    model.eType = mediaObj.mediaType
    model.currentIndexFromTrack = index
  }

  private fun recordeSwitchOverlayClipAdd(
    model: YZForwardAndUndoToolsModel,
    mediaObj: YZPlayerClip,
    playerManager: YZPlayerManager
  ) {
    // An overlay clip is looked up in the main track array, so it records -1 unless it is also
    // held there.
    val index = playerManager.mainTrackVideoArray.indexOf(mediaObj)
    model.eType = mediaObj.mediaType
    model.currentIndexFromTrack = index
  }

  private fun recordeClipDuration(
    model: YZForwardAndUndoToolsModel,
    mediaObj: YZPlayerClip,
    playerManager: YZPlayerManager
  ) {
    model.currentIndexFromTrack = playerManager.mainTrackVideoArray.indexOf(mediaObj)
    model.mediaOriginalDuration = mediaObj.sourceDuration
    // Changing duration can affect key frames, so they are snapshotted with the source duration.
    model.keyFrameAniamtionModelArray = mediaObj.keyFrameArray.map { it.clone() }.toMutableList()
  }

  private fun recordeClipDurationApplyToAll(
    model: YZForwardAndUndoToolsModel,
    mediaObj: YZPlayerClip,
    playerManager: YZPlayerManager
  ) {
    val list = ArrayList<YZForwardAndUndoToolsModel>()
    for (i in 0 until playerManager.mainTrackVideoArray.size) {
      val obj = playerManager.mainTrackVideoArray[i]
      val model1 = YZForwardAndUndoToolsModel()
      // Every clip gets an entry so list positions match track positions. Clips that are not
      // photos, or that were created by a theme, get an empty default model.
      if (obj.mediaType == YZPlayerClipMediaType.Photo && !obj.mbCreateByTheme) {
        model1.currentIndexFromTrack = i
        model1.mediaOriginalDuration = obj.sourceDuration
        model1.keyFrameAniamtionModelArray = obj.keyFrameArray.map { it.clone() }.toMutableList()
      }
      list.add(model1)
    }
    model.applyToAllArray = list
  }

  private fun recordeClipSmarttingKey(
    model: YZForwardAndUndoToolsModel,
    mediaObj: YZPlayerClip,
    playerManager: YZPlayerManager
  ) {
    model.currentIndexFromTrack = playerManager.mainTrackVideoArray.indexOf(mediaObj)
    model.removeBackgroundCurrentState = mediaObj.removeBackgroundCurrentState
    model.originStrFilePath = mediaObj.originStrFilePath
    model.currentSelectedRemoveBackgroundState =
      mediaObj.isCurrentSelectedRemoveBackgroundState
    model.removeBackgroundStrFilePath = mediaObj.removeBackgroundStrFilePath
    model.strFilePath = mediaObj.clipFilePath
    model.eType = mediaObj.mediaType
    model.mbFromAssetLibrary = mediaObj.mbFromAssetLibrary
  }

  private fun recordeClipImageAnimation(
    model: YZForwardAndUndoToolsModel,
    mediaObj: YZPlayerClip,
    playerManager: YZPlayerManager
  ) {
    model.currentIndexFromTrack = playerManager.mainTrackVideoArray.indexOf(mediaObj)
    model.atoBEffect = mediaObj.hasAtoB
    model.aPoint = mediaObj.clipAPositionToZero
    model.bPoint = mediaObj.clipBPositionToZero
    model.aScale = mediaObj.clipAScale
    model.bScale = mediaObj.clipBScale
    model.objPoint = mediaObj.clipPositionToZero
    model.objScale = mediaObj.clipScale
  }

  private fun recordeCustomWatermark(
    model: YZForwardAndUndoToolsModel,
    playerManager: YZPlayerManager
  ) {
    // Only the first custom watermark is recorded. An empty array records null.
    if (playerManager.customWarterMarkArray.isNotEmpty()) {
      val mediaObj = playerManager.customWarterMarkArray[0]
      model.deleteMediaObj = mediaObj
    } else {
      model.deleteMediaObj = null
    }
  }

  private fun recordeCustomWatermarkConfirm(
    model: YZForwardAndUndoToolsModel,
    playerManager: YZPlayerManager,
    mediaObj: YZPlayerClip
  ) {
    model.deleteMediaObj = mediaObj
  }

  private fun recordeTransitionChangeDuration(
    model: YZForwardAndUndoToolsModel,
    mediaObj: YZPlayerClip,
    playerManager: YZPlayerManager
  ) {
    // The index is looked up in transitionArray, not in the main track.
    model.currentIndexFromTrack = playerManager.transitionArray.indexOf(mediaObj)
    model.deleteMediaObj = mediaObj
    model.transitionDuration = mediaObj.duration
  }

  private fun recordeTransitionApplyToAll(
    model: YZForwardAndUndoToolsModel,
    mediaObj: YZPlayerClip,
    playerManager: YZPlayerManager
  ) {
    val list = ArrayList<YZForwardAndUndoToolsModel>()
    // One entry is built per clip slot in videoArray, not per transition, so applyToAllArray
    // position i always matches transition slot i.
    for (i in 0 until playerManager.videoArray.size) {
      val clip = playerManager.transitionArray.firstOrNull { clip ->
        clip.clipTransitionIndex == i
      }
      val model1 = YZForwardAndUndoToolsModel()
      if (clip != null) {
        // This index is the transition's position in transitionArray, which can differ from the
        // slot number i.
        model1.currentIndexFromTrack = playerManager.transitionArray.indexOf(clip)
        model1.deleteMediaObj = clip
      } else {
        // A slot with no transition keeps a null object, so undo can tell that nothing was there.
        model1.deleteMediaObj = null
      }
      // Every entry records 0 here, whether or not a transition was found.
      model1.currentIndexOfTrans = 0
      list.add(model1)
    }
    model.applyToAllArray = list
  }

  private fun recordeMusicAdd(
    model: YZForwardAndUndoToolsModel,
    mediaObj: YZPlayerClip,
    playerManager: YZPlayerManager
  ) {
    // Dub and Sound clips have their own arrays. Every other media type falls back to musicArray,
    // so the stored index is a position within whichever array was chosen.
    val musicArray = when (mediaObj.mediaType) {
      YZPlayerClipMediaType.Music -> playerManager.musicArray
      YZPlayerClipMediaType.Dub -> playerManager.dubArray
      YZPlayerClipMediaType.Sound -> playerManager.soundArray
      else -> playerManager.musicArray
    }
    // indexOf returns -1 when the clip is not in that array, and -1 is stored as is.
    model.currentIndexFromTrack = musicArray.indexOf(mediaObj)
    model.eType = mediaObj.mediaType
    model.indexPath = mediaObj.indexPath
    model.lmsLeftTrim = mediaObj.clipTrimin
    model.lmsRightTrim = mediaObj.clipTrimout
    model.startTimeOfTrack = mediaObj.clipInTrackIn
    model.endTimeOfTrack = mediaObj.clipInTrackOut
  }

  private fun recordeMusicVolume(
    model: YZForwardAndUndoToolsModel,
    mediaObj: YZPlayerClip,
    playerManager: YZPlayerManager
  ) {
    val musicArray = when (mediaObj.mediaType) {
      YZPlayerClipMediaType.Music -> playerManager.musicArray
      YZPlayerClipMediaType.Dub -> playerManager.dubArray
      YZPlayerClipMediaType.Sound -> playerManager.soundArray
      else -> playerManager.musicArray
    }
    model.currentIndexFromTrack = musicArray.indexOf(mediaObj)
    model.indexPath = mediaObj.indexPath
    model.eType = mediaObj.mediaType
    model.audioPercent = mediaObj.volume
    model.videoOrignalVoiceOn = mediaObj.audioSwtich
    // Volume can be key-framed, so the key frames are saved along with the static volume.
    model.keyFrameAniamtionModelArray = mediaObj.keyFrameArray.map { it.clone() }.toMutableList()
  }

  private fun recordeMusicTrim(
    model: YZForwardAndUndoToolsModel,
    mediaObj: YZPlayerClip,
    playerManager: YZPlayerManager
  ) {
    val musicArray = when (mediaObj.mediaType) {
      YZPlayerClipMediaType.Music -> playerManager.musicArray
      YZPlayerClipMediaType.Dub -> playerManager.dubArray
      YZPlayerClipMediaType.Sound -> playerManager.soundArray
      else -> playerManager.musicArray
    }
    model.currentIndexFromTrack = musicArray.indexOf(mediaObj)
    model.eType = mediaObj.mediaType
    model.indexPath = mediaObj.indexPath
    model.lmsLeftTrim = mediaObj.clipTrimin
    model.lmsRightTrim = mediaObj.clipTrimout
    model.startTimeOfTrack = mediaObj.clipInTrackIn
    model.endTimeOfTrack = mediaObj.clipInTrackOut
  }

  private fun recordeMusicSplit(
    model: YZForwardAndUndoToolsModel,
    mediaObj: YZPlayerClip,
    playerManager: YZPlayerManager
  ) {
    val musicArray = when (mediaObj.mediaType) {
      YZPlayerClipMediaType.Music -> playerManager.musicArray
      YZPlayerClipMediaType.Dub -> playerManager.dubArray
      YZPlayerClipMediaType.Sound -> playerManager.soundArray
      else -> playerManager.musicArray
    }
    val index = musicArray.indexOf(mediaObj)
    // This assumes the split-off piece was already inserted directly after the original in the
    // same array. If the original is last, this throws; if it is absent, index is -1 and element 0
    // is read.
    val mediaObjSplit = musicArray[index + 1]
    model.currentIndexFromTrack = index + 1
    model.eType = mediaObj.mediaType
    model.indexPath = mediaObjSplit.indexPath
    // This holds the original's index, while currentIndexFromTrack holds index + 1, the slot of
    // the split piece.
    model.splitAddObjAtIndex = index
    // The left trim comes from the original and the right trim from the split piece, so the pair
    // spans both halves. For example, a clip trimmed 1000 to 9000 and split at 4000 records 1000
    // and 9000.
    model.lmsLeftTrim = mediaObj.clipTrimin
    model.lmsRightTrim = mediaObjSplit.clipTrimout
    model.audioSoundTouchType = mediaObjSplit.audioSoundTouchType
    model.originStrFilePath = mediaObjSplit.originStrFilePath
    model.startTimeOfTrack = mediaObjSplit.clipInTrackIn
    model.endTimeOfTrack = mediaObjSplit.clipInTrackOut
  }

  private fun recordeMusicReplace(
    model: YZForwardAndUndoToolsModel,
    mediaObj: YZPlayerClip,
    playerManager: YZPlayerManager
  ) {
    // Replace records exactly the same state as delete, including the clip itself as
    // deleteMediaObj.
    recordeMusicDelete(model, mediaObj, playerManager)
  }

  private fun recordeMusicFade(
    model: YZForwardAndUndoToolsModel,
    mediaObj: YZPlayerClip,
    playerManager: YZPlayerManager
  ) {
    val musicArray = when (mediaObj.mediaType) {
      YZPlayerClipMediaType.Music -> playerManager.musicArray
      YZPlayerClipMediaType.Dub -> playerManager.dubArray
      YZPlayerClipMediaType.Sound -> playerManager.soundArray
      else -> playerManager.musicArray
    }
    model.currentIndexFromTrack = musicArray.indexOf(mediaObj)
    model.eType = mediaObj.mediaType
    model.indexPath = mediaObj.indexPath
    model.audioFadeInOutFlag = mediaObj.audioFadeInOutFlag
    model.audioFadeIn = mediaObj.audioFadein
    model.audioFadeOut = mediaObj.audioFadeout
  }

  private fun recordeMusicCycle(
    model: YZForwardAndUndoToolsModel,
    mediaObj: YZPlayerClip,
    playerManager: YZPlayerManager
  ) {
    val musicArray = when (mediaObj.mediaType) {
      YZPlayerClipMediaType.Music -> playerManager.musicArray
      YZPlayerClipMediaType.Dub -> playerManager.dubArray
      YZPlayerClipMediaType.Sound -> playerManager.soundArray
      else -> playerManager.musicArray
    }
    model.currentIndexFromTrack = musicArray.indexOf(mediaObj)
    model.eType = mediaObj.mediaType
    model.indexPath = mediaObj.indexPath
    model.musicCycle = mediaObj.audioLoop
    // Looping changes the right trim, so it is saved together with the loop flag.
    model.lmsRightTrim = mediaObj.clipTrimout
  }

  private fun recordeMusicCopy(
    model: YZForwardAndUndoToolsModel,
    mediaObj: YZPlayerClip,
    playerManager: YZPlayerManager
  ) {
    val musicArray = when (mediaObj.mediaType) {
      YZPlayerClipMediaType.Music -> playerManager.musicArray
      YZPlayerClipMediaType.Dub -> playerManager.dubArray
      YZPlayerClipMediaType.Sound -> playerManager.soundArray
      else -> playerManager.musicArray
    }
    model.currentIndexFromTrack = musicArray.indexOf(mediaObj)
    model.eType = mediaObj.mediaType
    model.indexPath = mediaObj.indexPath
    model.startTimeOfTrack = mediaObj.clipInTrackIn
  }

  private fun recordeMusicMetaphone(
    model: YZForwardAndUndoToolsModel,
    mediaObj: YZPlayerClip,
    playerManager: YZPlayerManager
  ) {
    val musicArray = when (mediaObj.mediaType) {
      YZPlayerClipMediaType.Music -> playerManager.musicArray
      YZPlayerClipMediaType.Dub -> playerManager.dubArray
      YZPlayerClipMediaType.Sound -> playerManager.soundArray
      else -> playerManager.musicArray
    }
    model.currentIndexFromTrack = musicArray.indexOf(mediaObj)
    model.eType = mediaObj.mediaType
    model.indexPath = mediaObj.indexPath
    model.audioSoundTouchType = mediaObj.audioSoundTouchType
    model.strFilePath = mediaObj.clipFilePath
    model.originStrFilePath = mediaObj.originStrFilePath
    model.mbFromAssetLibrary = mediaObj.mbFromAssetLibrary
  }

  private fun recordeMusicDelete(
    model: YZForwardAndUndoToolsModel,
    mediaObj: YZPlayerClip,
    playerManager: YZPlayerManager
  ) {
    val musicArray = when (mediaObj.mediaType) {
      YZPlayerClipMediaType.Music -> playerManager.musicArray
      YZPlayerClipMediaType.Dub -> playerManager.dubArray
      YZPlayerClipMediaType.Sound -> playerManager.soundArray
      else -> playerManager.musicArray
    }
    model.currentIndexFromTrack = musicArray.indexOf(mediaObj)
    model.eType = mediaObj.mediaType
    model.indexPath = mediaObj.indexPath
    model.musicName = mediaObj.musicName
    model.deleteMediaObj = mediaObj
    model.lmsLeftTrim = mediaObj.clipTrimin
    model.lmsRightTrim = mediaObj.clipTrimout
    model.startTimeOfTrack = mediaObj.clipInTrackIn
    model.endTimeOfTrack = mediaObj.clipInTrackOut
  }

  private fun recordeMusicChangeDub(
    model: YZForwardAndUndoToolsModel,
    mediaObj: YZPlayerClip,
    playerManager: YZPlayerManager
  ) {
    // Only dubArray is searched, whatever the media type, so a clip held in another array records
    // -1.
    model.currentIndexFromTrack = playerManager.dubArray.indexOf(mediaObj)
    model.eType = mediaObj.mediaType
    model.indexPath = mediaObj.indexPath
    model.audioSoundTouchType = mediaObj.audioSoundTouchType
    model.strFilePath = mediaObj.clipFilePath
    model.originStrFilePath = mediaObj.originStrFilePath
    model.mbFromAssetLibrary = mediaObj.mbFromAssetLibrary
    model.pitch = mediaObj.pitch
    model.tempo = mediaObj.tempo
    model.rate = mediaObj.rate
  }

  private fun recordeMusicChangeDubForHS(
    model: YZForwardAndUndoToolsModel,
    mediaObj: YZPlayerClip,
    playerManager: YZPlayerManager
  ) {
    // Only dubArray is searched here too; a clip outside it records -1.
    model.currentIndexFromTrack = playerManager.dubArray.indexOf(mediaObj)
    model.eType = mediaObj.mediaType
    model.indexPath = mediaObj.indexPath
    model.voiceChangerType = mediaObj.voiceChangerType
    model.strFilePath = mediaObj.clipFilePath
    model.originStrFilePath = mediaObj.originStrFilePath
    model.mbFromAssetLibrary = mediaObj.mbFromAssetLibrary
  }
}
