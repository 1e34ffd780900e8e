/*
 * Keeps a two-stack undo and redo history for a video timeline held by YZPlayerManager. Every
 * recording method that adds an entry first clears the redo stack, then snapshots the edited clip
 * or setting into a YZForwardAndUndoToolsModel and pushes it onto the undo stack. The snapshot
 * must be taken while the timeline still holds the values an undo should restore. Undo pops the
 * newest entry, captures the present state into its forwardModel, writes the recorded state back
 * through applyUndoChange and moves the entry to the redo stack. Redo replays forwardModel through
 * applyForwardChange and moves the entry back, and certain pairs of entries are undone or redone
 * together.
 */
package com.obsavel.libvideoeditorunity.undo

import com.obsavel.libvideoeditorunity.YZPlayerClip
import com.obsavel.libvideoeditorunity.YZPlayerClipMediaType
import com.obsavel.libvideoeditorunity.YZPlayerManager
import android.graphics.PointF
import android.util.SizeF
import com.obsavel.libvideoeditorunity.YZPlayClipBKType
import com.obsavel.libvideoeditorunity.datamodel.YZFxAdjustModel
import com.obsavel.libvideoeditorunity.YZPlayerClipFlipType
import com.obsavel.libvideoeditorunity.YZPlayerClipStickerAnimationType
import com.obsavel.libvideoeditorunity.YZPlayerClipStickerRemoveBackgroundState
import com.obsavel.libvideoeditorunity.datamodel.YZSpeedModel
import android.graphics.RectF
import com.obsavel.libvideoeditorunity.datamodel.YZKeyFrameModel


/**
 * 多步撤销重做内容通知
 */
const val kNotificationForwardOrUndo = "kNotificationForwardOrUndo"
const val kNotificationKeyForward = "kNotificationKeyForward"
const val kNotificationKeyUndo = "kNotificationKeyUndo"

// Holds the status callbacks and the undo and forward stacks, and records
// single edits onto the undo stack.
object YZForwardAndUndoTools {
    /**
     * Undo history, oldest first. The last element is the next step to undo. Undo removes from the
     * end, and recordeNoVipCancelScrollText and the NoVip filters also remove entries.
     */
    private val undoDataArray: MutableList<YZForwardAndUndoToolsModel> = ArrayList()
    /**
     * Redo history, filled by undo and emptied from the end by redo. Any new recording clears it,
     * because an undone step can no longer be replayed once a new edit has been made.
     */
    private val forwardDataArray: MutableList<YZForwardAndUndoToolsModel> = ArrayList()

    /**
     * Called on every notifyStatus with canUndo. canClickForwardBlock follows it with canForward,
     * and onStatusChanged then gets both values.
     */
    var canClickUndoBlock: ((Boolean) -> Unit)? = null
    var canClickForwardBlock: ((Boolean) -> Unit)? = null

    /**
     * Listener that receives canUndo and canForward together. It is called last in notifyStatus,
     * after the two single-value blocks.
     */
    private var onStatusChanged: ((Boolean, Boolean) -> Unit)? = null

    /**
     * Holds a single listener, so a new call replaces the previous one instead of adding to it.
     */
    fun setOnStatusChangedListener(listener: (Boolean, Boolean) -> Unit) {
        onStatusChanged = listener
    }

    /**
     * Drops both histories and then notifies, so every callback hears that neither undo nor redo
     * is available.
     */
    fun cleanAllDataArray() {
        undoDataArray.clear()
        forwardDataArray.clear()
        notifyStatus()
    }

    /**
     * Records a theme header or tail change from explicit arguments instead of reading the
     * timeline. On redo, applyForwardChange writes these strings and flags back to the timeline's
     * track header and tail and then reloads the theme.
     */
    fun recordeThemeTextChangedWithType(changedType: YZForwardAndUndoToolsType,
                                        headText: String,
                                        tailText: String,
                                        currentObj: Any?,
                                        timeline: Any?,
                                        themeHeaderStatus: Boolean = false,
                                        themeTailStatus: Boolean = false) {
        // A new edit invalidates anything that was undone, so the redo stack is cleared before the
        // entry is pushed.
        cleanForwardDataArray()
        undoDataArray.add(YZForwardAndUndoToolsModel().apply {
            this.toolsType          = changedType
            this.themeHeaderTextStr = headText
            this.themeTailTextStr   = tailText
            this.themeHeaderStatus  = themeHeaderStatus
            this.themeTailStatus    = themeTailStatus
        })
        notifyStatus()
    }

    /**
     * Pushes a transition entry that holds only the type and the transition index.
     * modelConfigurator runs last inside apply, so it can fill in the transition object or
     * override either of those two fields.
     */
    fun recordeTransitionChangedWithType(changedType: YZForwardAndUndoToolsType,
                                         currentObj: Any?,
                                         timeline: Any?,
                                         currentIndex: Int,
                                         modelConfigurator: ((YZForwardAndUndoToolsModel) -> Unit)? = null) {
        cleanForwardDataArray()
        undoDataArray.add(YZForwardAndUndoToolsModel().apply {
            this.toolsType          = changedType
            this.currentIndexOfTrans = currentIndex
            modelConfigurator?.invoke(this)
        })
        notifyStatus()
    }

    /**
     * Records a rated add as the track index where the added clips start, plus how many were
     * added. The count is kept in splitAddObjAtIndex.
     */
    fun recordeClipAddRatedWithCurrentMediaObjIndex(index: Int,
                                                    addCount: Int,
                                                    timeline: Any?) {
        cleanForwardDataArray()
        undoDataArray.add(YZForwardAndUndoToolsModel().apply {
            this.toolsType              = YZForwardAndUndoToolsType.ClipRatedAdd
            this.currentIndexFromTrack  = index
            this.splitAddObjAtIndex     = addCount
        })
        notifyStatus()
    }

    /**
     * Same shape as the rated-add record, but typed ClipAddClip. captureForwardModel later walks
     * the main track from this index and collects up to splitAddObjAtIndex Video or Photo clips to
     * build the redo data.
     */
    fun recordeClipAddClipWithCurrentMediaObjIndex(index: Int,
                                                   addCount: Int,
                                                   timeline: Any?) {
        cleanForwardDataArray()
        undoDataArray.add(YZForwardAndUndoToolsModel().apply {
            this.toolsType              = YZForwardAndUndoToolsType.ClipAddClip
            this.currentIndexFromTrack  = index
            this.splitAddObjAtIndex     = addCount
        })
        notifyStatus()
    }

    /**
     * Records a reorder. The default media type comes from the object when it is a YZPlayerClip
     * and falls back to Sticker for anything else, including null.
     */
    fun recordeStickerIndexPathChangedWithCurrentMediaObj(mediaObj: Any?,
                                                          fromIndex: Int,
                                                          toIndex: Int,
                                                          fromIndexPath: Pair<Int, Int>,
                                                          toIndexPath: Pair<Int, Int>,
                                                          startTime: Float,
                                                          endTime: Float,
                                                          timeline: Any?,
                                                          mediaType: YZPlayerClipMediaType =
                                                              (mediaObj as? YZPlayerClip)?.mediaType
                                                                  ?: YZPlayerClipMediaType.Sticker) {
        cleanForwardDataArray()

        // Video and photo clips are reordered on the main track; anything else moves between tracks
        val model = if (mediaType == YZPlayerClipMediaType.Video ||
            mediaType == YZPlayerClipMediaType.Photo) {
            YZForwardAndUndoToolsModel().apply {
                this.toolsType   = YZForwardAndUndoToolsType.ClipSort
                this.eType       = mediaType
                this.indexPath   = fromIndexPath
                this.toindexPath = toIndexPath
            }
        } else {
            YZForwardAndUndoToolsModel().apply {
                this.toolsType              = YZForwardAndUndoToolsType.StickerIndexPathChange
                this.eType                  = mediaType
                this.currentIndexFromTrack  = fromIndex
                this.toIndexFromTrack       = toIndex
                // Overlay index paths are stored with their first component reduced by one, so (3,
                // 2) is stored as (2, 2). The main-track paths in the ClipSort branch above are
                // stored unchanged.
                this.indexPath              = Pair(fromIndexPath.first - 1, fromIndexPath.second)
                this.toindexPath            = Pair(toIndexPath.first - 1,   toIndexPath.second)
                this.startTimeOfTrack       = startTime
                this.endTimeOfTrack         = endTime
            }
        }
        undoDataArray.add(model)
        notifyStatus()
    }

    /**
     * Records a speech-to-text result: the text clips it removed and the clips it added.
     * toMutableList copies both into new lists, so later changes to the caller's lists do not
     * reach the entry.
     */
    fun recordeAudioToTextWithDeleteTextObjArray(deleteTextArray: List<Any>,
                                                 addTextObjArray: List<Any>,
                                                 timeline: Any?) {
        cleanForwardDataArray()
        undoDataArray.add(YZForwardAndUndoToolsModel().apply {
            this.toolsType       = YZForwardAndUndoToolsType.OverlayAudioToText
            this.deleteTextArray = deleteTextArray.toMutableList()
            this.addTextArray    = addTextObjArray.toMutableList()
        })
        notifyStatus()
    }

    /**
     * Records a batch delete of generated text. Only the deleted clips are kept. Undo hands them
     * back through currentAddTextArray, and redo removes them from the timeline again.
     */
    fun recordeAudioToTextWithDeleteBatchArray(deleteBatchArray: List<Any>,
                                               timeline: Any?) {
        cleanForwardDataArray()
        undoDataArray.add(YZForwardAndUndoToolsModel().apply {
            this.toolsType       = YZForwardAndUndoToolsType.OverlayAudioToTextBatchDelete
            this.deleteTextArray = deleteBatchArray.toMutableList()
        })
        notifyStatus()
    }

    fun recordeNoVipConfirmTheme() {
        // Removes the entries of pro (VIP) content from both stacks; when there are none, only the
        // status is re-sent.
        forwardDataArray.removeAll(YZForwardAndUndoToolsRecordeNoVipConfirmTheme1)
        undoDataArray.removeAll(YZForwardAndUndoToolsRecordeNoVipConfirmTheme2)
        notifyStatus()
    }

    /**
     * Drops the newest undo entry whatever its type. On an empty stack it only refreshes the
     * status. Unlike the other NoVip methods, it leaves the redo stack untouched.
     */
    fun recordeNoVipCancelScrollText() {
        if (undoDataArray.isNotEmpty())
            undoDataArray.removeAt(undoDataArray.size - 1)
        notifyStatus()
    }

    fun recordeNoVipCancelAdjust() {
        // Removes the ClipAdjust entries from both stacks.
        forwardDataArray.removeAll(YZForwardAndUndoToolsRecordeNoVipCancelAdjust1)
        undoDataArray.removeAll(YZForwardAndUndoToolsRecordeNoVipCancelAdjust2)
        notifyStatus()
    }

    /**
     * Records a copy on an overlay or music track: the source index, the position the copy went to
     * (kept in splitAddObjAtIndex) and the time it was added at. isMusicTrack chooses between
     * MusicCopy and OverlayCopy.
     */
    fun recordeMediaObjCopyWithCurrentObj(index: Int,
                                          copyIndex: Int,
                                          copyAddTime: Float,
                                          timeline: Any?,
                                          isMusicTrack: Boolean) {
        cleanForwardDataArray()
        undoDataArray.add(YZForwardAndUndoToolsModel().apply {
            this.toolsType             = if (isMusicTrack)
                YZForwardAndUndoToolsType.MusicCopy
            else
                YZForwardAndUndoToolsType.OverlayCopy
            this.currentIndexFromTrack = index
            this.splitAddObjAtIndex    = copyIndex
            this.copyObjAddTime        = copyAddTime
        })
        notifyStatus()
    }

    /**
     * Records a text-to-speech conversion: how the text clip moved between tracks, its track
     * times, and the text and audio clips involved.
     */
    fun recordeTextToAudioChangeWithCurrentTextClip(textClip: Any?,
                                                    withAudioClip: Any?,
                                                    fromIndex: Int,
                                                    toIndex: Int,
                                                    fromIndexPath: Pair<Int, Int>,
                                                    toIndexPath: Pair<Int, Int>,
                                                    startTime: Float,
                                                    endTime: Float,
                                                    currentTimeline: Any?,
                                                    needReloadIndex: Boolean,
                                                    needDelete: Boolean) {
        cleanForwardDataArray()
        undoDataArray.add(YZForwardAndUndoToolsModel().apply {
            this.toolsType             = YZForwardAndUndoToolsType.TextToAudio
            this.currentIndexFromTrack = fromIndex
            this.toIndexFromTrack      = toIndex
            this.indexPath             = fromIndexPath
            this.toindexPath           = toIndexPath
            this.startTimeOfTrack      = startTime
            this.endTimeOfTrack        = endTime
            // needDelete decides the roles. When true, the text clip is the object recorded as
            // removed and the audio clip the one kept; when false, the roles are swapped.
            this.deleteMediaObj        = if (needDelete) textClip else withAudioClip
            this.recordeMediaObj       = if (needDelete) withAudioClip else textClip
            // Copied into the forward snapshot. On redo it decides whether the subtitle is moved
            // back by index path or only has its times reset.
            this.isReloadTrackIndex      = needReloadIndex
        })
        notifyStatus()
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
        // Central recorder: it snapshots the state named by changedType from the live clip and
        // timeline. Call it before the edit is applied, because applyUndoChange writes exactly
        // these values back to revert. Called afterwards, undo would restore the edited values.
        cleanForwardDataArray()
        // Both objects arrive untyped. A timeline that is not a YZPlayerManager skips every
        // type-specific snapshot and only modelConfigurator runs. A non-clip currentObj leaves
        // eType at its default.
        val manager = timeline as? YZPlayerManager
        val currentClip = currentObj as? YZPlayerClip
        val dataModel = YZForwardAndUndoToolsModel()
        dataModel.toolsType = changedType
        currentClip?.let { clip ->
            dataModel.eType = clip.mediaType
        }
        // In the branches below that need a clip, a null currentObj records nothing beyond
        // toolsType, yet the entry is still pushed and counts toward canUndo.
        if (manager != null) {
            when (changedType) {
                // Stores the active theme's path, title, pro flag, header and tail settings, and
                // whether theme music is present. With no theme, it stores the current transition
                // list instead.
                YZForwardAndUndoToolsType.ThemeAdd -> {
                    recordeAddThemeChanged(dataModel, manager)
                }

                // The four theme text and status changes share one snapshot: header text, tail
                // text and both on/off flags.
                YZForwardAndUndoToolsType.ThemeHeaderTextChanged, YZForwardAndUndoToolsType.ThemeTailTextChanged, YZForwardAndUndoToolsType.ThemeHeaderClipStatusChanged, YZForwardAndUndoToolsType.ThemeTailClipStatusChanged -> {
                    recordeThemeChangedThemeClipStatus(dataModel, manager)
                }

                // Canvas needs no clip; only the timeline's proportion type is kept.
                YZForwardAndUndoToolsType.Canvas -> {
                    dataModel.proportionType = manager.proportionType
                }

                // Keeps the clip's background kind, color, image path and both blur values, along
                // with its main-track index.
                YZForwardAndUndoToolsType.Background -> {
                    currentClip?.let { clip ->
                        recordeBackground(dataModel, clip, manager)
                    }
                }

                // Needs no clip: one background entry is built per videoArray slot, so entry n
                // matches clip n.
                YZForwardAndUndoToolsType.BackgroundApplyToAll -> {
                    recordeBackgroundApplyToAll(dataModel, manager)
                }

                // Keeps the size width as objScale, plus the position and cloned key frames.
                // changeClipScale later applies that one value to both width and height.
                YZForwardAndUndoToolsType.ClipScale -> {
                    currentClip?.let { clip ->
                        recordeClipScale(dataModel, clip, manager)
                    }
                }

                // Keeps position, clipScale and cloned key frames. Undo applies them the same way
                // as a ClipScale entry.
                YZForwardAndUndoToolsType.ClipPoint -> {
                    currentClip?.let { clip ->
                        recordeClipPoint(dataModel, clip, manager)
                    }
                }

                // Keeps the clip's source: file path, URL, asset id, trims, duration and
                // background-removal state. Undo uses them to put the replaced media back.
                YZForwardAndUndoToolsType.ClipExchange -> {
                    currentClip?.let { clip ->
                        recordeClipExchange(dataModel, clip, manager)
                    }
                }

                // Keeps trim-in, trim-out and cloned key frames under the clip's main-track index.
                YZForwardAndUndoToolsType.ClipTrim -> {
                    currentClip?.let { clip ->
                        recordeClipTrim(dataModel, clip, manager)
                    }
                }
                // Both split kinds keep the clip's trims, track times and key frames before the
                // cut. Undo removes the clip at this index and extends the next clip back over the
                // removed range.
                YZForwardAndUndoToolsType.ClipSplit, YZForwardAndUndoToolsType.ClipRatedSplit -> {
                    currentClip?.let { clip ->
                        recordeClipSplit(dataModel, clip, manager)
                    }
                }

                // Deletion keeps the clip object, its trims and times, any transition attached to
                // it, and whether it was the last real clip. addClipObj needs all of these to
                // reinsert it.
                YZForwardAndUndoToolsType.ClipDelete, YZForwardAndUndoToolsType.SwitchOverlayClipDelete -> {
                    currentClip?.let { clip ->
                        recordeClipDelete(dataModel, clip, manager)
                    }
                }

                // Keeps the constant speed, the speed curve, recordVideoSpeed and cloned key
                // frames.
                YZForwardAndUndoToolsType.ClipSpeed -> {
                    currentClip?.let { clip ->
                        recordeClipSpeed(dataModel, clip, manager)
                    }
                }

                // Keeps the music speed plus trim-in and duration divided by that speed, so undo
                // can scale them again for the recorded speed.
                YZForwardAndUndoToolsType.MusicSpeed -> {
                    currentClip?.let { clip ->
                        recordeMusicSpeed(dataModel, clip, manager)
                    }
                }

                // Builds one speed entry per main-track clip; only Video slots carry data.
                YZForwardAndUndoToolsType.ClipSpeedApplyToAll -> {
                    currentClip?.let { clip ->
                        recordeClipSpeedApplyToAll(dataModel, clip, manager)
                    }
                }

                // Same snapshot as ClipSpeed; undo treats both types alike.
                YZForwardAndUndoToolsType.ClipSpeedAdjustSpeed -> {
                    currentClip?.let { clip ->
                        recordeClipSpeedAdjustSpeed(dataModel, clip, manager)
                    }
                }

                // Keeps volume, the reset-voice volume, the original-audio switch and cloned key
                // frames.
                YZForwardAndUndoToolsType.ClipVolume -> {
                    currentClip?.let { clip ->
                        recordeClipVolume(dataModel, clip, manager)
                    }
                }

                // Builds one entry per main-track slot holding the index and volume of each Video
                // clip.
                YZForwardAndUndoToolsType.ClipVolumeApplyToAll -> {
                    currentClip?.let { clip ->
                        recordeClipVolumeApplyToAll(dataModel, clip, manager)
                    }
                }

                // Keeps the eight color-adjust values under the clip's main-track index.
                YZForwardAndUndoToolsType.ClipAdjust -> {
                    currentClip?.let { clip ->
                        recordeClipAdjust(dataModel, clip, manager)
                    }
                }

                // Keeps the clip's fx parameter list and its index in the fx track.
                YZForwardAndUndoToolsType.FxParamAdjust -> {
                    currentClip?.let { clip ->
                        recordeFxAdjustParam(dataModel, clip, manager)
                    }
                }

                // Keeps the color-adjust values of every main-track Video or Photo clip not
                // created by a theme.
                YZForwardAndUndoToolsType.ClipAdjustApplyToAll -> {
                    currentClip?.let { clip ->
                        recordeClipAdjustApplyToAll(dataModel, clip, manager)
                    }
                }

                // Keeps trims, track times, reverse file paths, speed and volume. Undo itself only
                // calls the clip's restoreReverseVideoClip.
                YZForwardAndUndoToolsType.ClipReverse -> {
                    currentClip?.let { clip ->
                        recordeClipReverse(dataModel, clip, manager)
                    }
                }

                // Keeps position and rotation. The rotation is truncated to whole degrees, so 45.7
                // is stored as 45.
                YZForwardAndUndoToolsType.ClipRotate -> {
                    currentClip?.let { clip ->
                        recordeClipRotate(dataModel, clip, manager)
                    }
                }

                // Same snapshot as ClipRotate, under its own type.
                YZForwardAndUndoToolsType.ClipGestureRotate -> {
                    currentClip?.let { clip ->
                        recordeClipGestureRotate(
                            dataModel,
                            clip,
                            manager
                        )
                    }
                }

                // Stores only whether the clip has any flip at all.
                YZForwardAndUndoToolsType.ClipFlip -> {
                    currentClip?.let { clip ->
                        recordeClipFlip(dataModel, clip, manager)
                    }
                }

                // Keeps the inner crop rect, the crop rotation and the aspect ratio.
                YZForwardAndUndoToolsType.ClipRAndSEditCropping -> {
                    currentClip?.let { clip ->
                        recordeClipRAndSEdit(dataModel, clip, manager)
                    }
                }

                // Copy, rated add and switch-overlay add keep only the new clip's index and type.
                // Undo deletes whatever clip sits at that index.
                YZForwardAndUndoToolsType.ClipCopy -> {
                    currentClip?.let { clip ->
                        recordeClipCopy(dataModel, clip, manager)
                    }
                }

                // Same index-and-type snapshot as ClipCopy.
                YZForwardAndUndoToolsType.ClipRatedAdd -> {
                    currentClip?.let { clip ->
                        recordeClipRatedAdd(dataModel, clip, manager)
                    }
                }

                // Same index-and-type snapshot, used when a switched overlay is added to the main
                // track.
                YZForwardAndUndoToolsType.SwitchOverlayClipAdd -> {
                    currentClip?.let { clip ->
                        recordeSwitchOverlayClipAdd(dataModel, clip, manager)
                    }
                }

                // Keeps the source duration as the photo length, plus cloned key frames.
                YZForwardAndUndoToolsType.ClipDuration -> {
                    currentClip?.let { clip ->
                        recordeClipDuration(dataModel, clip, manager)
                    }
                }

                // Keeps duration and key frames for every main-track Photo not created by a theme.
                YZForwardAndUndoToolsType.ClipDurationApplyToAll -> {
                    currentClip?.let { clip ->
                        recordeClipDurationApplyToAll(dataModel, clip, manager)
                    }
                }

                // Keeps file paths and background-removal state for main-track smart keying.
                YZForwardAndUndoToolsType.ClipSmarttingKey -> {
                    currentClip?.let { clip ->
                        recordeClipSmarttingKey(dataModel, clip, manager)
                    }
                }
                /* 撤除图片动画 */
                YZForwardAndUndoToolsType.ClipImageAnimation -> {
                    // Keeps the A and B positions and scales, the current position and scale, and
                    // whether an A-to-B effect is on.
                    currentClip?.let { clip ->
                        recordeClipImageAnimation(dataModel, clip, manager)
                    }
                }
                /* 图片水印 */
                YZForwardAndUndoToolsType.CustomWatermark -> {
                    // Needs no clip: stores the first existing custom watermark, or null when
                    // there is none. Undo then puts exactly that watermark back, or leaves none.
                    recordeCustomWatermark(dataModel, manager)
                }
                YZForwardAndUndoToolsType.CustomWatermarkConfirm -> {
                    // Stores the passed clip itself as the watermark to reinstate.
                    currentClip?.let { clip ->
                        recordeCustomWatermarkConfirm(dataModel, manager, clip)
                    }
                }
                //转场
                YZForwardAndUndoToolsType.TransitionApplyToAll -> {
                    // Builds one entry per videoArray index holding the transition attached to
                    // that clip, or null.
                    currentClip?.let { clip ->
                        recordeTransitionApplyToAll(dataModel, clip, manager)
                    }
                }
                // Keeps the transition's index, the transition object and its duration.
                YZForwardAndUndoToolsType.TransitionDurationChanged -> {
                    currentClip?.let { clip ->
                        recordeTransitionChangeDuration(dataModel, clip, manager)
                    }
                }
                //音乐
                YZForwardAndUndoToolsType.MusicAdd -> {
                    // Keeps position, index path, trims and track times of the added audio clip in
                    // its music, dub or sound list.
                    currentClip?.let { clip ->
                        recordeMusicAdd(dataModel, clip, manager)
                    }
                }

                // Keeps volume, the original-audio switch and cloned key frames.
                YZForwardAndUndoToolsType.MusicVolume -> {
                    currentClip?.let { clip ->
                        recordeMusicVolume(dataModel, clip, manager)
                    }
                }

                // Keeps trims and track times of the audio clip.
                YZForwardAndUndoToolsType.MusicTrim -> {
                    currentClip?.let { clip ->
                        recordeMusicTrim(dataModel, clip, manager)
                    }
                }

                // Expects the right half of the split to already sit at the index after
                // currentObj. The entry is indexed at that right half.
                YZForwardAndUndoToolsType.MusicSplit -> {
                    currentClip?.let { clip ->
                        recordeMusicSplit(dataModel, clip, manager)
                    }
                }

                // Replace keeps the full deletion snapshot of the current clip, object included.
                YZForwardAndUndoToolsType.MusicReplace -> {
                    currentClip?.let { clip ->
                        recordeMusicReplace(dataModel, clip, manager)
                    }
                }

                // Keeps the fade flag and both fade values.
                YZForwardAndUndoToolsType.MusicFade -> {
                    currentClip?.let { clip ->
                        recordeMusicFade(dataModel, clip, manager)
                    }
                }

                // Keeps the loop flag and trim-out, which undo restores together.
                YZForwardAndUndoToolsType.MusicCircle -> {
                    currentClip?.let { clip ->
                        recordeMusicCycle(dataModel, clip, manager)
                    }
                }

                // Keeps index, index path and start time of the copied audio clip.
                YZForwardAndUndoToolsType.MusicCopy -> {
                    currentClip?.let { clip ->
                        recordeMusicCopy(dataModel, clip, manager)
                    }
                }

                // Keeps the sound-touch type, file paths and library flag.
                YZForwardAndUndoToolsType.MusicMetaphone -> {
                    currentClip?.let { clip ->
                        recordeMusicMetaphone(dataModel, clip, manager)
                    }
                }

                // Keeps the clip object with its trims and times so undo can reinsert it.
                YZForwardAndUndoToolsType.MusicDelete -> {
                    currentClip?.let { clip ->
                        recordeMusicDelete(dataModel, clip, manager)
                    }
                }

                // Keeps dub pitch, tempo, rate, sound-touch type and file paths, with the index
                // taken from the dub list.
                YZForwardAndUndoToolsType.MusicChangeDub -> {
                    currentClip?.let { clip ->
                        recordeMusicChangeDub(dataModel, clip, manager)
                    }
                }

                /* "变音"" 音效变声 */
                YZForwardAndUndoToolsType.MusicChangeDubForHS -> {
                    // Keeps the voice changer type and file paths, with the index taken from the
                    // dub list.
                    currentClip?.let { clip ->
                        recordeMusicChangeDubForHS(dataModel, clip, manager)
                    }
                }
                /* "变音"" 视频变声 */
                YZForwardAndUndoToolsType.VideoAudioConvert -> {
                    // Keeps sound-touch values and the converted audio path of a main-track clip.
                    currentClip?.let { clip ->
                        recordeVideoAudioConvert(dataModel, clip, manager)
                    }
                }
                /* "变音"" 音效变声 */
                YZForwardAndUndoToolsType.VideoAudioConvertForHS -> {
                    // Keeps the voice changer type and converted audio path of a main-track clip.
                    currentClip?.let { clip ->
                        recordeVideoAudioConvertForHS(dataModel, clip, manager)
                    }
                }

                /* "变音"" 视频变声 */
                YZForwardAndUndoToolsType.VideoOverlayForAudioConvertForHS -> {
                    // Keeps the voice changer type and paths of an overlay video clip.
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
                    // Keeps index, index path and track times. Undo deletes the overlay at that
                    // index.
                    currentClip?.let { clip ->
                        recordeOverlayAdd(dataModel, clip, manager)
                    }
                }

                // Keeps the text, font, font size, font file and file path.
                YZForwardAndUndoToolsType.OverlayTextChanged -> {
                    currentClip?.let { clip ->
                        recordeOverlayTextChanged(dataModel, clip, manager)
                    }
                }

                // Keeps the clip object, its times and frame rect. Undo removes the converted clip
                // and reinserts this one.
                YZForwardAndUndoToolsType.OverlayEditSubtitleFX -> {
                    currentClip?.let { clip ->
                        recordeOverlayEditFXText(dataModel, clip, manager)
                    }
                }
                // Keeps the begin, middle and end animation ids and durations.
                YZForwardAndUndoToolsType.OverlayEditAnimationIn, YZForwardAndUndoToolsType.OverlayEditAnimationOut -> {
                    currentClip?.let { clip ->
                        recordeOverlayAnimationInAndOut(dataModel, clip, manager)
                    }
                }

                // Keeps the font fields of a theme header or tail text clip.
                YZForwardAndUndoToolsType.ThemeOverlayEditFont -> {
                    currentClip?.let { clip ->
                        recordeThemeOverlayEditFont(dataModel, clip, manager)
                    }
                }
                // Keeps the font fields of a subtitle-type clip.
                YZForwardAndUndoToolsType.OverlayEditFont -> {
                    currentClip?.let { clip ->
                        recordeOverlayEditFont(dataModel, clip, manager)
                    }
                }
                /* 文字模板 */
                YZForwardAndUndoToolsType.ThemeOverlayEditTextColor -> {
                    // Keeps the font fields and the text color of a theme text clip.
                    currentClip?.let { clip ->
                        recordeThemeOverlayEditTextColor(dataModel, clip, manager)
                    }
                }
                // Keeps the text color and file path.
                YZForwardAndUndoToolsType.OverlayEditTextColor -> {
                    currentClip?.let { clip ->
                        recordeOverlayEditTextColor(dataModel, clip, manager)
                    }
                }
                // Keeps the stroke color, text color and file path.
                YZForwardAndUndoToolsType.OverlayEditTextBorderColor -> {
                    currentClip?.let { clip ->
                        recordeOverlayEditTextBorderColor(dataModel, clip, manager)
                    }
                }
                // Keeps the alignment type and file path.
                YZForwardAndUndoToolsType.OverlayEditTextAlign -> {
                    currentClip?.let { clip ->
                        recordeOverlayEditTextAlign(dataModel, clip, manager)
                    }
                }
                // The three style toggles share one snapshot of bold, italic and shadow.
                YZForwardAndUndoToolsType.OverlayEditTextBold, YZForwardAndUndoToolsType.OverlayEditTextItalic, YZForwardAndUndoToolsType.OverlayEditTextShadow -> {
                    currentClip?.let { clip ->
                        recordeOverlayEditTextStatus(dataModel, clip, manager)
                    }
                }
                // Keeps the stroke width.
                YZForwardAndUndoToolsType.OverlayEditTextBorderValue -> {
                    currentClip?.let { clip ->
                        recordeOverlayEditTextBorderValue(dataModel, clip, manager)
                    }
                }
                // Keeps the clip alpha.
                YZForwardAndUndoToolsType.OverlayEditTextAlpha -> {
                    currentClip?.let { clip ->
                        recordeOverlayEditTextAlpha(dataModel, clip, manager)
                    }
                }
                // Stores only index, type and index path; no spacing value is recorded.
                YZForwardAndUndoToolsType.OverlayEditTextSpace -> {
                    currentClip?.let { clip ->
                        recordeOverlayEditTextSpace(dataModel, clip, manager)
                    }
                }


                // All four copy kinds keep index, index path, track times and frame rect. Undo
                // deletes the copy at that index.
                YZForwardAndUndoToolsType.OverlayCopy, YZForwardAndUndoToolsType.DrawingCopy, YZForwardAndUndoToolsType.MosaicCopy, YZForwardAndUndoToolsType.OverlayVideoImageCopy -> {
                    currentClip?.let { clip ->
                        recordeOverlayCopy(dataModel, clip, manager)
                    }
                }

                // Keeps the clip object plus its path, text, frame rect and times, so undo can
                // reinsert it.
                YZForwardAndUndoToolsType.OverlayDelete -> {
                    currentClip?.let { clip ->
                        recordeOverlayDelete(dataModel, clip, manager)
                    }
                }

                // Replace keeps the full deletion snapshot of the overlay being replaced.
                YZForwardAndUndoToolsType.OverlayReplace -> {
                    currentClip?.let { clip ->
                        recordeOverlayReplace(dataModel, clip, manager)
                    }
                }

                // Keeps the scroll speed of a dynamic subtitle.
                YZForwardAndUndoToolsType.OverlaySpeed -> {
                    currentClip?.let { clip ->
                        recordeOverlayScrollSpeed(dataModel, clip, manager)
                    }
                }
                /* 文字模板 */
                YZForwardAndUndoToolsType.OverlayDirection -> {
                    // Keeps the scroll direction of a dynamic subtitle.
                    currentClip?.let { clip ->
                        recordeOverlayScrollDirection(dataModel, clip, manager)
                    }
                }
                //滤镜
                YZForwardAndUndoToolsType.FilterAdd -> {
                    // Keeps the filter path, strength and pro flag.
                    currentClip?.let { clip ->
                        recordeFilterAdd(dataModel, clip, manager)
                    }
                }

                // Keeps filter path, strength and cloned key frames.
                YZForwardAndUndoToolsType.FilterStrength -> {
                    currentClip?.let { clip ->
                        recordeFilterStrength(dataModel, clip, manager)
                    }
                }

                // Needs no clip: builds one filter entry per videoArray slot.
                YZForwardAndUndoToolsType.FilterApplyToAll -> {
                    recordeFilterApplyToAll(dataModel, manager)
                }
                //画中画
                YZForwardAndUndoToolsType.OverlayVideoImageAdd,
                YZForwardAndUndoToolsType.SwitchOverlayVideoImageAdd -> {
                    // Keeps index, index path and times. Undo deletes the overlay video at that
                    // index.
                    currentClip?.let { clip ->
                        recordeOverlayVideoAdd(dataModel, clip, manager)
                    }
                }
                /*画中画 视频抠绿 */
                YZForwardAndUndoToolsType.OverlayVideoGreenCurtain -> {
                    // Keeps only index, type and index path; redo does nothing for this type.
                    currentClip?.let { clip ->
                        recordeOverlayVideoGreenCurtain(dataModel, clip, manager)
                    }
                }
                // Keeps the eight color-adjust values of an overlay clip.
                YZForwardAndUndoToolsType.OverlayVideoAdjust -> {
                    currentClip?.let { clip ->
                        recordeOverlayVideoAdjust(dataModel, clip, manager)
                    }
                }

                // Keeps the clip's state before the cut, indexed at the slot where the right half
                // will sit.
                YZForwardAndUndoToolsType.OverlayVideoSplit -> {
                    currentClip?.let { clip ->
                        recordeOverlayVideoSplit(dataModel, clip, manager)
                    }
                }

                // Keeps speed, speed curve, trims, times and key frames of an overlay video.
                YZForwardAndUndoToolsType.OverlayVideoSpeed -> {
                    currentClip?.let { clip ->
                        recordeOverlayVideoSpeed(dataModel, clip, manager)
                    }
                }

                // Keeps volume, the reset-voice volume and the original-audio switch.
                YZForwardAndUndoToolsType.OverlayVideoVolume -> {
                    currentClip?.let { clip ->
                        recordeOverlayVideoVolume(dataModel, clip, manager)
                    }
                }
                // Keeps clip alpha and key frames. The index comes from the main track for Video
                // and Photo and from findIndexClipInArray otherwise.
                YZForwardAndUndoToolsType.OverlayOpacity -> {
                    currentClip?.let { clip ->
                        recordeOverlayOpacity(dataModel, clip, manager)
                    }
                }

                // Keeps the separation flag of a main-track clip.
                YZForwardAndUndoToolsType.AudioSeperation -> {
                    currentClip?.let { clip ->
                        recordeAudioSeperation(dataModel, clip, manager)
                    }
                }

                // Keeps the same separation flag, for the recovery step.
                YZForwardAndUndoToolsType.AudioRecovery -> {
                    currentClip?.let { clip ->
                        recordeAudioRecovery(dataModel, clip, manager)
                    }
                }

                // Keeps trims, reverse paths, speed and volume of an overlay video.
                YZForwardAndUndoToolsType.OverlayVideoReverse -> {
                    currentClip?.let { clip ->
                        recordeOverlayVideoReverse(dataModel, clip, manager)
                    }
                }

                // Both keying types keep file paths, background-removal state and the clip object.
                YZForwardAndUndoToolsType.OverlayVideoImageSmarttingKey,
                YZForwardAndUndoToolsType.OverlayVideoImageSmarttingKeyAdd -> {
                    currentClip?.let { clip ->
                        recordeOverlayImageSmarttingKey(dataModel, clip, manager)
                    }
                }

                // Both delete types keep the overlay clip object, its times and frame rect.
                YZForwardAndUndoToolsType.OverlayVideoImageDelete,
                YZForwardAndUndoToolsType.SwitchOverlayVideoImageDelete -> {
                    currentClip?.let { clip ->
                        recordeOverlayVideoDelete(dataModel, clip, manager)
                    }
                }
                /* 混合模式:图片混合/视频混合 */
                YZForwardAndUndoToolsType.OverlayCustomMask, YZForwardAndUndoToolsType.OverlayBlend -> {
                    // Mask and blend changes share one snapshot of mask geometry, mask type, blend
                    // type and opacity.
                    currentClip?.let { clip ->
                        recordeOverlayCustomMask(dataModel, clip, manager)
                    }
                }

                // Keeps the same mask fields for a main-track clip.
                YZForwardAndUndoToolsType.VideoCustomMask -> {
                    currentClip?.let { clip ->
                        recordeVideoCustomMask(dataModel, clip, manager)
                    }
                }
                //打马赛克
                YZForwardAndUndoToolsType.MosaicAdd -> {
                    // Keeps index, path and times of the added mosaic.
                    currentClip?.let { clip ->
                        recordeMosaicAdd(dataModel, clip, manager)
                    }
                }

                // Keeps the mosaic object at index 0 with its frame from clipInfoWidth and
                // clipInfoHeight.
                YZForwardAndUndoToolsType.MosaicDelete -> {
                    currentClip?.let { clip ->
                        recordeMosaicDelete(dataModel, clip, manager)
                    }
                }

                // A mosaic change keeps the full deletion snapshot, so undo can swap the old
                // mosaic back in.
                YZForwardAndUndoToolsType.MosaicChange -> {
                    currentClip?.let { clip ->
                        recordeMosaicChange(dataModel, clip, manager)
                    }
                }
                //特效
                YZForwardAndUndoToolsType.FxEffectAdd -> {
                    // Keeps index, index path and times of the added effect.
                    currentClip?.let { clip ->
                        recordeEffectAdd(dataModel, clip, manager)
                    }
                }

                // Keeps the effect's volume.
                YZForwardAndUndoToolsType.FxEffectVolume -> {
                    currentClip?.let { clip ->
                        recordeEffectMusicChange(dataModel, clip, manager)
                    }
                }

                // Keeps the deletion snapshot of the effect in place before the replacement.
                YZForwardAndUndoToolsType.FxEffectReplace -> {
                    currentClip?.let { clip ->
                        recordeEffectReplace(dataModel, clip, manager)
                    }
                }

                // Keeps the same index, path and times as an effect add.
                YZForwardAndUndoToolsType.FxEffectCopy -> {
                    currentClip?.let { clip ->
                        recordeEffectCopy(dataModel, clip, manager)
                    }
                }

                // Keeps the effect object and its times for reinsertion.
                YZForwardAndUndoToolsType.FxEffectDelete -> {
                    currentClip?.let { clip ->
                        recordeEffectDelete(dataModel, clip, manager)
                    }
                }
                //涂鸦
                YZForwardAndUndoToolsType.DrawingAdd -> {
                    // Keeps index, path and times of the added drawing.
                    currentClip?.let { clip ->
                        recordeDrawingAdd(dataModel, clip, manager)
                    }
                }
                /* 涂鸦 淡入淡出 */
                YZForwardAndUndoToolsType.DrawingEditAnimationIn, YZForwardAndUndoToolsType.DrawingEditAnimationOut -> {
                    // Both fade directions keep the drawing's three animation ids and durations.
                    currentClip?.let { clip ->
                        recordeDrawingEditFade(dataModel, clip, manager)
                    }
                }

                YZForwardAndUndoToolsType.DrawingDelete -> {
                    // Keeps the drawing object and its times for reinsertion.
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
                    // Start and end changes share one snapshot of times and trims.
                    currentClip?.let { clip ->
                        recordeStickerTrimChanged(dataModel, clip, manager)
                    }
                }

                YZForwardAndUndoToolsType.StickerFrameRectChange -> {
                    // Keeps the frame rect and angle fields, chosen by media type.
                    currentClip?.let { clip ->
                        recordeStickerRect(dataModel, clip, manager)
                    }
                }

                YZForwardAndUndoToolsType.StickerRotateChange -> {
                    // Keeps frame rect, angle and cloned key frames.
                    currentClip?.let { clip ->
                        recordeStickerRotate(dataModel, clip, manager)
                    }
                }
                /* 关键帧 */
                YZForwardAndUndoToolsType.KeyFrameAdd -> {
                    // Keeps cloned key frames under the clip's index and index path.
                    currentClip?.let { clip ->
                        recordeKeyFrame(dataModel, clip, manager)
                    }
                }
                YZForwardAndUndoToolsType.KeyFrameDelete -> {
                    // Deletion keeps the same key-frame snapshot as an add; both are undone by
                    // restoring the list.
                    currentClip?.let { clip ->
                        recordeKeyFrame(dataModel, clip, manager)
                    }
                }

                else -> {
                    // Types without a case here, such as Transition, ClipSort, ClipAddClip or
                    // StickerIndexPathChange, get their data only from modelConfigurator. When the
                    // configurator is null, the entry holds just toolsType and eType.
                    modelConfigurator?.invoke(dataModel)
                }
            }
        } else {
            // Without a player manager, only the configurator fills the model, whatever the type.
            modelConfigurator?.invoke(dataModel)
        }
        // The entry is pushed even when no snapshot could be taken, so canUndo turns true
        // regardless.
        undoDataArray.add(dataModel)
        notifyStatus()
    }

    fun updateForwardAndUndoStatus() {
        notifyStatus()
    }

    /*
   撤销
    */
    fun undoToRecordeWithCurrentTimeline(timeline: Any?, undoActionBlock: (YZForwardAndUndoToolsModel?) -> Unit) {
        // With nothing to undo, the block receives null and no status is sent.
        if (undoDataArray.isEmpty()) {
            undoActionBlock.invoke(null)
            return
        }
        // The newest entry moves to the redo stack first. Redo later takes it back from there
        // along with its forward snapshot.
        val undoModel = undoDataArray.removeAt(undoDataArray.lastIndex)
        forwardDataArray.add(undoModel)
        (timeline as? YZPlayerManager)?.let { manager ->
            captureForwardModel(undoModel, manager)
            // The present state was captured into forwardModel just above, before the recorded
            // state is written back. In the other order, redo would replay the undone values
            // instead of the edit.
            applyUndoChange(undoModel, manager)
        }
        // Some steps are undone together. If a rated add is undone and the next entry is a rated
        // split, the split is undone too by recursion. Only the innermost call reports to the
        // block and sends the status, so the block sees the last model undone.
        if (undoModel.toolsType == YZForwardAndUndoToolsType.ClipRatedAdd && undoDataArray.isNotEmpty()) {
            if (undoDataArray[undoDataArray.lastIndex].toolsType == YZForwardAndUndoToolsType.ClipRatedSplit) {
                undoToRecordeWithCurrentTimeline(timeline, undoActionBlock)
                return
            }
        }
        // Same pairing: a switch-overlay image add whose next entry is a switch-overlay clip
        // delete undoes both.
        if (undoModel.toolsType == YZForwardAndUndoToolsType.SwitchOverlayVideoImageAdd && undoDataArray.isNotEmpty()) {
            if (undoDataArray[undoDataArray.lastIndex].toolsType == YZForwardAndUndoToolsType.SwitchOverlayClipDelete) {
                undoToRecordeWithCurrentTimeline(timeline, undoActionBlock)
                return
            }
        }
        // Same pairing: a switch-overlay clip add whose next entry is a switch-overlay image
        // delete undoes both.
        if (undoModel.toolsType == YZForwardAndUndoToolsType.SwitchOverlayClipAdd && undoDataArray.isNotEmpty()) {
            if (undoDataArray[undoDataArray.lastIndex].toolsType == YZForwardAndUndoToolsType.SwitchOverlayVideoImageDelete) {
                undoToRecordeWithCurrentTimeline(timeline, undoActionBlock)
                return
            }
        }
        // Same pairing: a music add whose next entry is an audio separation undoes the separation
        // as well.
        if (undoModel.toolsType == YZForwardAndUndoToolsType.MusicAdd && undoDataArray.isNotEmpty()) {
            if (undoDataArray[undoDataArray.lastIndex].toolsType == YZForwardAndUndoToolsType.AudioSeperation) {
                undoToRecordeWithCurrentTimeline(timeline, undoActionBlock)
                return
            }
        }
        // Reached only when no pairing applied. The block gets the entry just undone, and the
        // status follows.
        undoActionBlock.invoke(undoModel)
        notifyStatus()
    }

    /*
    前进
     */
    fun forwardToRecordeWithCurrentTimeline(timeline: Any?, forwardActionBlock: (YZForwardAndUndoToolsModel?) -> Unit) {
        // With nothing to redo, the block receives null and no status is sent.
        if (forwardDataArray.isEmpty()) {
            forwardActionBlock.invoke(null)
            return
        }
        // Takes the newest undone entry back onto the undo stack, still carrying its forward
        // snapshot for a later undo.
        val forwardModel = forwardDataArray.removeAt(forwardDataArray.lastIndex)
        undoDataArray.add(forwardModel)
        (timeline as? YZPlayerManager)?.let { manager ->
            applyForwardChange(forwardModel.forwardModel as? YZForwardAndUndoToolsModel ?: forwardModel, manager, forwardModel)
        }
        // Redo walks the pairs in the opposite order: after a rated split is redone, a rated add
        // on top of the redo stack is redone at once. For example, undo of add then split leaves
        // split on top of the redo stack, then add.
        if (forwardModel.toolsType == YZForwardAndUndoToolsType.ClipRatedSplit && forwardDataArray.isNotEmpty()) {
            if (forwardDataArray[forwardDataArray.lastIndex].toolsType == YZForwardAndUndoToolsType.ClipRatedAdd) {
                forwardToRecordeWithCurrentTimeline(timeline, forwardActionBlock)
                return
            }
        }
        // Same pairing: a switch-overlay clip delete is followed by the switch-overlay image add.
        if (forwardModel.toolsType == YZForwardAndUndoToolsType.SwitchOverlayClipDelete && forwardDataArray.isNotEmpty()) {
            if (forwardDataArray[forwardDataArray.lastIndex].toolsType == YZForwardAndUndoToolsType.SwitchOverlayVideoImageAdd) {
                forwardToRecordeWithCurrentTimeline(timeline, forwardActionBlock)
                return
            }
        }
        // Same pairing: a switch-overlay image delete is followed by the switch-overlay clip add.
        if (forwardModel.toolsType == YZForwardAndUndoToolsType.SwitchOverlayVideoImageDelete && forwardDataArray.isNotEmpty()) {
            if (forwardDataArray[forwardDataArray.lastIndex].toolsType == YZForwardAndUndoToolsType.SwitchOverlayClipAdd) {
                forwardToRecordeWithCurrentTimeline(timeline, forwardActionBlock)
                return
            }
        }
        // Same pairing: an audio separation is followed by the music add.
        if (forwardModel.toolsType == YZForwardAndUndoToolsType.AudioSeperation && forwardDataArray.isNotEmpty()) {
            if (forwardDataArray[forwardDataArray.lastIndex].toolsType == YZForwardAndUndoToolsType.MusicAdd) {
                forwardToRecordeWithCurrentTimeline(timeline, forwardActionBlock)
                return
            }
        }
        // The block gets the forward snapshot when one exists, and the entry itself otherwise.
        forwardActionBlock.invoke(forwardModel.forwardModel as? YZForwardAndUndoToolsModel ?: forwardModel)
        notifyStatus()
    }

    /*
  清空前进数据
  每当创建新的数据，前进列表应该清空
   */
    private fun cleanForwardDataArray() {
        forwardDataArray.clear()
    }

    /**
     * Fixed order: undo block, forward block, then the combined listener. Each one reads the
     * current stack sizes.
     */
    private fun notifyStatus() {
        canClickUndoBlock?.invoke(canUndo)
        canClickForwardBlock?.invoke(canForward)
        onStatusChanged?.invoke(canUndo, canForward)
    }

    /**
     * Redo of ClipAddClip: appends each clip captured in applyToAllArray to the end of the track,
     * in list order. Entries that are not models, or that hold no clip, are skipped. The theme is
     * reloaded afterwards when one is set.
     */
    private fun changeClipAddClip(model: YZForwardAndUndoToolsModel, timeLine: YZPlayerManager) {
        for (obj in model.applyToAllArray) {
            val model1 = obj as? YZForwardAndUndoToolsModel ?: continue
            (model1.deleteMediaObj as? YZPlayerClip)?.let { clipObj ->
                timeLine.insertClipAtLast(clipObj)
            }
        }
        if (timeLine.themeModel != null) {
            timeLine.reloadCurrentTheme(timeLine.themePath)
        }
    }

    /**
     * Reinserts a deleted main-track clip. The recorded media type is written onto the object
     * first, and nothing happens when the entry holds no clip.
     */
    private fun addClipObj(model: YZForwardAndUndoToolsModel, timeLine: YZPlayerManager) {
        val clipObj = model.deleteMediaObj as? YZPlayerClip ?: return
        clipObj.mediaType = model.eType
        // Last-clip case with a saved transition. The clip is inserted at currentIndexFromTrack -
        // 1 and the transition is rebuilt on the clip two slots before the recorded index. With
        // index 5, the transition goes on clip 3 and the clip is inserted at 4. Without a clip at
        // index - 2, nothing is inserted.
        if (model.isLastMediaObj && (model.applyToAllArray?.isNotEmpty() == true)) {
            val clip1 = mainTrackClipAt(timeLine, model.currentIndexFromTrack - 2) ?: return
            val newClipObj = model.deleteMediaObj as? YZPlayerClip ?: return
            timeLine.insertClip(newClipObj, model.currentIndexFromTrack - 1)
            if (model.applyToAllArray?.isNotEmpty() == true) {
                val firstModel = model.applyToAllArray?.get(0) as? YZForwardAndUndoToolsModel
                (firstModel?.deleteMediaObj as? YZPlayerClip)?.let { tranObj ->
                    setTransition(tranObj, clip1, timeLine)
                }
            }
        } else {
            // In all other cases the clip goes back at exactly the recorded index.
            val isPhoto = model.eType == YZPlayerClipMediaType.Photo
            val newClip = model.deleteMediaObj as? YZPlayerClip ?: return
            if (isPhoto) {
                // Photos get their display length back as track end minus track start, so 2000 to
                // 6000 gives 4000.
                newClip.minDuration = model.endTimeOfTrack - model.startTimeOfTrack
            }
            timeLine.insertClip(newClip, model.currentIndexFromTrack)
            // Position and size are reset to the origin and full size after insertion.
            newClip.clipPositionToZero = PointF(0f, 0f)
            newClip.clipSizeToZero = SizeF(1f, 1f)
            // Only non-photo clips get their recorded trims back.
            if (!isPhoto) {
                newClip.clipTrimin = model.lmsLeftTrim
                newClip.clipTrimout = model.lmsRightTrim
            }
            // A transition saved with the deletion is rebuilt on the reinserted clip.
            if (model.applyToAllArray?.isNotEmpty() == true) {
                val firstModel = model.applyToAllArray?.get(0) as? YZForwardAndUndoToolsModel
                (firstModel?.deleteMediaObj as? YZPlayerClip)?.let { tranObj ->
                    setTransition(tranObj, newClip, timeLine)
                }
            }
        }
        // The theme, if any, is reloaded after the track changed.
        if (timeLine.themeModel != null) {
            timeLine.reloadCurrentTheme(timeLine.themePath)
        }
    }

    /**
     * Writes the background kind, then only the values that kind uses. Other background values on
     * the clip are left as they are.
     */
    private fun changeBackground(model: YZForwardAndUndoToolsModel, mediaObj: YZPlayerClip) {
        mediaObj.clipBKType = model.clipBKType
        when (mediaObj.clipBKType) {
            YZPlayClipBKType.Image -> {
                mediaObj.bKImageFilePath = model.bKImageFilePath
                // Image blur is stored as Float and written back as Int, truncating, so 7.8 would
                // become 7. Values recorded from the clip were Ints, so they round-trip unchanged.
                mediaObj.bKImageBlurValue = model.bKImageBlurValue.toInt()
            }
            YZPlayClipBKType.Blur -> {
                mediaObj.bKBlurValue = model.bKBlurValue
            }
            YZPlayClipBKType.Color -> {
                mediaObj.bkColor = model.bKColor
            }
            else -> {}
        }
    }

    /**
     * The saved scale goes into both width and height of clipSizeToZero. Key frames are cloned, so
     * the model's own list stays intact for later undo or redo.
     */
    private fun changeClipScale(model: YZForwardAndUndoToolsModel, mediaObj: YZPlayerClip) {
        mediaObj.clipPositionToZero = model.objPoint
        mediaObj.clipSizeToZero = SizeF(model.objScale, model.objScale)
        mediaObj.keyFrameArray = model.keyFrameAniamtionModelArray.map { it.clone() }.toMutableList()
    }

    /**
     * ClipPoint entries store clipScale in objScale while ClipScale entries store the size width,
     * but both are applied in the same way here.
     */
    private fun changeClipObjPoint(model: YZForwardAndUndoToolsModel, mediaObj: YZPlayerClip) {
        mediaObj.clipPositionToZero = model.objPoint
        mediaObj.clipSizeToZero = SizeF(model.objScale, model.objScale)
        mediaObj.keyFrameArray = model.keyFrameAniamtionModelArray.map { it.clone() }.toMutableList()
    }

    /**
     * Restores the media of a replaced main-track clip. Photos get their length back through
     * minDuration, and videos get their trims.
     */
    private fun changeClipExchange(model: YZForwardAndUndoToolsModel, timeLine: YZPlayerManager) {
        val clipArray = mainTrackClipAt(timeLine, model.currentIndexFromTrack) ?: return
        if (model.eType == YZPlayerClipMediaType.Photo) {
            clipArray.mediaType = YZPlayerClipMediaType.Photo
            clipArray.minDuration = model.mediaOriginalDuration
        } else {
            clipArray.mediaType = YZPlayerClipMediaType.Video
            clipArray.clipTrimin = model.lmsLeftTrim
            clipArray.clipTrimout = model.lmsRightTrim
        }
        // The file, asset, background-removal and reverse fields are restored for both kinds.
        clipArray.mbFromAssetLibrary = model.mbFromAssetLibrary
        clipArray.clipFilePath = model.strFilePath
        clipArray.clipURL = model.strFileURL
        clipArray.assetIdentifier = model.identifier
        clipArray.switchMatting = model.switchMatting
        clipArray.originalStrFilePathForRecovingBackground = model.originalStrFilePathForRecovingBackground
        clipArray.removeBackgroundCurrentState = model.removeBackgroundCurrentState
        clipArray.originStrFilePath = model.originStrFilePath
        clipArray.isCurrentSelectedRemoveBackgroundState = model.isCurrentSelectedRemoveBackgroundState
        clipArray.removeBackgroundStrFilePath = model.removeBackgroundStrFilePath
        clipArray.reverseStatus = model.reverseStatus
        clipArray.videoReverseFileStr = model.videoReverseFileStr
    }

    /**
     * Restores both trims, reloads the theme if set, then restores the key frames.
     */
    private fun changeClipTrim(model: YZForwardAndUndoToolsModel, timeLine: YZPlayerManager) {
        val clipArray = mainTrackClipAt(timeLine, model.currentIndexFromTrack) ?: return
        clipArray.clipTrimin = model.lmsLeftTrim
        clipArray.clipTrimout = model.lmsRightTrim
        if (timeLine.themeModel != null) {
            timeLine.reloadCurrentTheme(timeLine.themePath)
        }
        clipArray.keyFrameArray = model.keyFrameAniamtionModelArray.map { it.clone() }.toMutableList()
    }

    /**
     * Undoes a split by removing the left half at the recorded index and moving the right half's
     * trim-in back to the left half's. Halves trimmed from 0 and 3000 become one clip trimmed from
     * 0. If either half is missing, nothing changes.
     */
    private fun changeUndoClipSplit(model: YZForwardAndUndoToolsModel, timeLine: YZPlayerManager) {
        val clipArray = mainTrackClipAt(timeLine, model.currentIndexFromTrack) ?: return
        val nextClip = mainTrackClipAt(timeLine, model.currentIndexFromTrack + 1) ?: return
        // The trim-in is copied while the left half is still on the track, before it is removed.
        nextClip.clipTrimin = clipArray.clipTrimin
        timeLine.removeClip(clipArray)
        if (timeLine.themeModel != null) {
            timeLine.reloadCurrentTheme(timeLine.themePath)
        }
    }

    /**
     * Redoes a split. clipArray is fetched before insertClip, so it still points at the original
     * clip after that clip shifts one place right. It becomes the right half, and the stored
     * object becomes the left half.
     */
    private fun changeSplit(model: YZForwardAndUndoToolsModel, timeLine: YZPlayerManager) {
        val deleteClip = model.deleteMediaObj as? YZPlayerClip ?: return
        val clipArray = mainTrackClipAt(timeLine, model.currentIndexFromTrack) ?: return
        timeLine.insertClip(deleteClip, model.currentIndexFromTrack)
        // The right half takes the trims saved from the next clip, and the left half takes the
        // ForSplit trims.
        clipArray.clipTrimin = model.lmsLeftTrim
        clipArray.clipTrimout = model.lmsRightTrim
        deleteClip.clipTrimin = model.lmsLeftTrimForSplit
        deleteClip.clipTrimout = model.lmsRightTrimForSplit
        deleteClip.keyFrameArray = model.spliteDeleteKeyFrameAniamtionModelArray.map { it.clone() }.toMutableList()
        clipArray.keyFrameArray = model.keyFrameAniamtionModelArray.map { it.clone() }.toMutableList()
    }

    /**
     * Removes the main-track clip at the recorded index. When none is there, it returns before any
     * theme reload.
     */
    private fun changeClipDelete(model: YZForwardAndUndoToolsModel, timeLine: YZPlayerManager) {
        val clip = mainTrackClipAt(timeLine, model.currentIndexFromTrack) ?: return
        timeLine.removeClip(clip)
        if (timeLine.themeModel != null) {
            timeLine.reloadCurrentTheme(timeLine.themePath)
        }
    }

    /**
     * Same removal, but the theme is reloaded even when no clip was found.
     */
    private fun changeClipDeleteWithModel(model: YZForwardAndUndoToolsModel, timeLine: YZPlayerManager) {
        val clip = mainTrackClipAt(timeLine, model.currentIndexFromTrack)
        if (clip != null) {
            timeLine.removeClip(clip)
        }
        if (timeLine.themeModel != null) {
            timeLine.reloadCurrentTheme(timeLine.themePath)
        }
    }

    /**
     * Video entries look in the main track; every other media type looks in the overlay video
     * list.
     */
    private fun changeClipSpeedAdjustSpeed(model: YZForwardAndUndoToolsModel, timeLine: YZPlayerManager) {
        val clipArray = if (model.eType == YZPlayerClipMediaType.Video) {
            timeLine.mainTrackVideoArray.getOrNull(model.currentIndexFromTrack)
        } else {
            timeLine.overlayVideoArray.getOrNull(model.currentIndexFromTrack)
        } ?: return
        // recordVideoSpeed is set first and overwritten below in the constant-speed case.
        clipArray.recordVideoSpeed = model.recordVideoSpeed
        // A non-empty speed curve is restored as recorded. Otherwise the curve is cleared, the
        // constant speed applied and recordVideoSpeed set to its reciprocal, so speed 2 gives 0.5.
        // Key frames are restored only in this second case.
        if (model.mediaSpeedArray?.isNotEmpty() == true) {
            clipArray.mediaSpeedArray = model.mediaSpeedArray
        } else {
            clipArray.mediaSpeedArray = ArrayList()
            clipArray.speed = model.mVideoSpeed
            clipArray.recordVideoSpeed = 1f / model.mVideoSpeed
            clipArray.keyFrameArray = model.keyFrameAniamtionModelArray.map { it.clone() }.toMutableList()
        }
    }

    /**
     * Applies the speed, then reloads the theme when one exists.
     */
    private fun changeClipSpeed(model: YZForwardAndUndoToolsModel, timeLine: YZPlayerManager) {
        changeClipSpeedAdjustSpeed(model, timeLine)
        if (timeLine.themeModel != null) {
            timeLine.reloadCurrentTheme(timeLine.themePath)
        }
    }

    /**
     * Rescales a music clip's trims for a speed. The stored origin values are the recorded trims
     * divided by the recorded speed, so here they are multiplied back.
     */
    private fun changeMusicSpeedAdjustSpeed(model: YZForwardAndUndoToolsModel, timeLine: YZPlayerManager) {
        val musicClip = currentClipFromModel(timeLine, model) ?: return
        // The clip's track start is read before clipInTrackIn is overwritten below.
        val musicClipIn = musicClip.clipInTrackIn
        val musicOriginTrimIn = model.musicOriginLeftTrim
        val musicOriginDuration = model.musicOriginDuration
        val musicTrimOut = musicClip.sourceDuration
        // Take speed 2, origin trim-in 1000, origin duration 3000, source duration 10000, clip
        // start 5000 and timeline 20000. Trim-in becomes 2000, output duration min(15000, 6000) =
        // 6000, and trim-out 20000 - 2000 - 6000 = 12000.
        val musicTrimIn = musicOriginTrimIn * model.mVideoSpeed
        val musicOutDuration = minOf(
            timeLine.timelineDuration - musicClipIn,
            musicOriginDuration * model.mVideoSpeed
        )
        val musicTrimOutAfterSpeed = musicTrimOut * model.mVideoSpeed - musicTrimIn - musicOutDuration
        musicClip.speed = model.mVideoSpeed
        musicClip.clipInTrackIn = model.startTimeOfTrack
        musicClip.clipInTrackOut = model.endTimeOfTrack
        musicClip.clipTrimin = musicTrimIn
        musicClip.clipTrimout = musicTrimOutAfterSpeed
    }

    private fun changeMusicSpeed(model: YZForwardAndUndoToolsModel, timeLine: YZPlayerManager) {
        changeMusicSpeedAdjustSpeed(model, timeLine)
    }

    /**
     * Restores volume, the reset-voice volume, the original-audio switch and cloned key frames.
     */
    private fun changeClipVolume(model: YZForwardAndUndoToolsModel, mediaObj: YZPlayerClip) {
        mediaObj.volume = model.audioPercent
        mediaObj.audioPercentRecordeForResetVoice = model.audioPercentRecordeForResetVoice
        mediaObj.audioSwtich = model.isVideoOrignalVoiceOn
        mediaObj.keyFrameArray = model.keyFrameAniamtionModelArray.map { it.clone() }.toMutableList()
    }

    /**
     * Writes all eight color-adjust values. Shared by main-track, apply-to-all and overlay adjust.
     */
    private fun changeClipAdjust(model: YZForwardAndUndoToolsModel, mediaObj: YZPlayerClip) {
        mediaObj.contrast = model.contrastAdjustVal
        mediaObj.luminance = model.luminanceAdjustVal
        mediaObj.saturation = model.saturationAdjustVal
        mediaObj.sharpness = model.sharpnessAdjustVal
        mediaObj.hue = model.hueAdjustVal
        mediaObj.temperature = model.temperatureAdjustVal
        mediaObj.shadows = model.shadowHighlightAdjustVal
        mediaObj.vignette = model.vignetteAdjustVal
    }

    /**
     * Looks the clip up in the main track. An index out of range does nothing.
     */
    private fun changeClipAdjustWithTimeline(model: YZForwardAndUndoToolsModel, timeLine: YZPlayerManager) {
        val mediaObj = timeLine.mainTrackVideoArray.getOrNull(model.currentIndexFromTrack) ?: return
        changeClipAdjust(model, mediaObj)
    }

    /**
     * Replaces the parameter list, then applies each entry that is a YZFxAdjustModel. A volume
     * entry sets the clip volume; other entries go through fxAdjustParamWithParamModel. Other
     * element types are skipped.
     */
    private fun changeFxparamAdjust(model: YZForwardAndUndoToolsModel, mediaObj: YZPlayerClip) {
        mediaObj.paramAdjustArray = model.fxParamArray
        for (obj in model.fxParamArray) {
            val adjustModel = obj as? YZFxAdjustModel ?: continue
            if (adjustModel.isVolume) {
                mediaObj.volume = adjustModel.adjustValue
            } else {
                mediaObj.fxAdjustParamWithParamModel(adjustModel)
            }
        }
    }

    /**
     * The whole reversal is delegated to the clip's restoreReverseVideoClip.
     */
    private fun changeClipReverse(model: YZForwardAndUndoToolsModel, mediaObj: YZPlayerClip) {
        mediaObj.restoreReverseVideoClip()
    }

    /**
     * Finds the main-track clip by index and does nothing if it is absent.
     */
    private fun changeClipReverseWithTimeline(model: YZForwardAndUndoToolsModel, timeLine: YZPlayerManager) {
        val clipArray = mainTrackClipAt(timeLine, model.currentIndexFromTrack) ?: return
        changeClipReverse(model, clipArray)
    }

    /**
     * Rotation comes back in whole degrees because it was stored as an Int.
     */
    private fun changeClipRotate(model: YZForwardAndUndoToolsModel, mediaObj: YZPlayerClip) {
        mediaObj.clipPositionToZero = model.objPoint
        mediaObj.clipRotate = model.mRotationDegree.toFloat()
        mediaObj.keyFrameArray = model.keyFrameAniamtionModelArray.map { it.clone() }.toMutableList()
    }

    /**
     * Same restore as ClipRotate: position, whole-degree rotation and cloned key frames.
     */
    private fun changeClipGestureRotate(model: YZForwardAndUndoToolsModel, mediaObj: YZPlayerClip) {
        mediaObj.clipPositionToZero = model.objPoint
        mediaObj.clipRotate = model.mRotationDegree.toFloat()
        mediaObj.keyFrameArray = model.keyFrameAniamtionModelArray.map { it.clone() }.toMutableList()
    }


    /**
     * The flag maps to None or Horizontal, so any recorded non-None flip comes back as Horizontal.
     */
    private fun changeClipFlip(model: YZForwardAndUndoToolsModel, mediaObj: YZPlayerClip) {
        mediaObj.clipFlipType =
            if (!model.clipFlip) YZPlayerClipFlipType.None else YZPlayerClipFlipType.Horizontal
    }

    private fun changeClipFlipWithTimeline(
        model: YZForwardAndUndoToolsModel,
        timeline: YZPlayerManager
    ) {
        val clip = mainTrackClipAt(timeline, model.currentIndexFromTrack) ?: return
        changeClipFlip(model, clip)
    }

    /**
     * Restores the inner crop rect, the crop rotation and the aspect ratio.
     */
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
        // The photo length is restored through minDuration from the recorded source duration.
        mediaObj.minDuration = model.mediaOriginalDuration
        mediaObj.keyFrameArray =
            model.keyFrameAniamtionModelArray.map { it.clone() }.toMutableList()
    }

    /**
     * The theme is reloaded only when the clip was found.
     */
    private fun changeClipDurationWithTimeline(
        model: YZForwardAndUndoToolsModel,
        timeline: YZPlayerManager
    ) {
        val clip = mainTrackClipAt(timeline, model.currentIndexFromTrack)
        if (clip != null) {
            changeClipDuration(model, clip)
            if (timeline.themeModel != null) {
                timeline.reloadCurrentTheme(timeline.themePath)
            }
        }
    }

    // MARK: - 智能抠图模式替换
    private fun changeClipSmarttingKey(model: YZForwardAndUndoToolsModel, mediaObj: YZPlayerClip) {
        // Restores the displayed file path and every background-removal field.
        mediaObj.clipFilePath = model.strFilePath
        mediaObj.removeBackgroundCurrentState = model.removeBackgroundCurrentState
        mediaObj.originStrFilePath = model.originStrFilePath
        mediaObj.isCurrentSelectedRemoveBackgroundState = model.isCurrentSelectedRemoveBackgroundState
        mediaObj.removeBackgroundStrFilePath = model.removeBackgroundStrFilePath
    }

    // MARK: - 视频动画
    private fun changeClipImageAnimation(model: YZForwardAndUndoToolsModel, mediaObj: YZPlayerClip) {
        // All A and B points and scales are set before setAtoBAnimation, so the animation is
        // rebuilt from the restored values.
        mediaObj.clipAPositionToZero = model.APoint
        mediaObj.clipBPositionToZero = model.BPoint
        mediaObj.clipAScale = model.AScale
        mediaObj.clipBScale = model.BScale
        mediaObj.clipPositionToZero = model.objPoint
        mediaObj.clipScale = model.objScale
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
        // Reinserts a recorded audio clip into the music, dub or sound list, chosen by the clip's
        // own media type.
        val clip = model.deleteMediaObj as? YZPlayerClip ?: return
        val musicArray = musicArrayForType(timeline, clip.mediaType)
        // Before insertion, clips on the same row (first index) from the insert position onward
        // whose second index is at or past the new clip's are shifted by one. The scan stops at
        // the first clip on another row. With the new clip at (1, 2), neighbors (1, 2), (1, 3),
        // (2, 0) become (1, 3), (1, 4), (2, 0).
        if (isNeedReloadIndexPath) {
            for (i in model.currentIndexFromTrack until musicArray.size) {
                val music = musicArray[i]
                if (music.indexPath.first != clip.indexPath.first) break
                if (music.indexPath.second >= clip.indexPath.second) {
                    music.indexPath = Pair(music.indexPath.first, music.indexPath.second + 1)
                }
            }
        }
        // Track times and trims are written after insertion.
        timeline.insertClip(clip, model.currentIndexFromTrack)
        clip.clipInTrackIn = model.startTimeOfTrack
        clip.clipInTrackOut = model.endTimeOfTrack
        clip.clipTrimin = model.lmsLeftTrim
        clip.clipTrimout = model.lmsRightTrim
    }

    // 删除音频
    private fun changeMusicDelete(model: YZForwardAndUndoToolsModel, timeline: YZPlayerManager) {
        // Finds the clip by eType and index through currentClipFromModel and removes it. Unknown
        // types do nothing.
        val clip = currentClipFromModel(timeline, model) ?: return
        timeline.removeClip(clip)
    }

    // 分割
    private fun changeMusicSplit(model: YZForwardAndUndoToolsModel, timeline: YZPlayerManager) {
        val music = musicArrayForType(timeline, model.eType)
        // The right half sits at currentIndexFromTrack and is removed; the left half is then read
        // one slot earlier.
        val deleteObj = timeline.getClipFromArray(model.currentIndexFromTrack, music) ?: return
        timeline.removeClip(deleteObj)
        val backObj = music.getOrNull(model.currentIndexFromTrack - 1) ?: return
        // Later clips on the same row with a larger second index shift back by one to close the
        // gap. The scan stops at another row.
        for (i in model.currentIndexFromTrack until music.size) {
            val indexObj = music[i]
            if (indexObj.indexPath.first != deleteObj.indexPath.first) break
            if (indexObj.indexPath.second > deleteObj.indexPath.second) {
                indexObj.indexPath =
                    Pair(indexObj.indexPath.first, indexObj.indexPath.second - 1)
            }
        }
        // 还原原来的剪裁时间
        backObj.clipTrimin = model.lmsLeftTrim * backObj.speed
        // Recorded trims are multiplied by the left half's speed. With speed 1, a left trim-in of
        // 2000 and a right trim-out of 9000 give the left half the whole range from before the
        // cut.
        backObj.clipTrimout = model.lmsRightTrim * backObj.speed
        // Track end is recomputed as start plus trimmed duration, so start 10 with duration 7 ends
        // at 17.
        backObj.clipInTrackOut = backObj.clipInTrackIn + backObj.clipTrimDuration
        // Fade is switched on only when the restored length exceeds 4.5.
        backObj.audioFadeInOutFlag = backObj.clipTrimDuration > 4.5
    }

    // 分割前进
    private fun changeMusicSplitForward(model: YZForwardAndUndoToolsModel, timeline: YZPlayerManager) {
        // Redoes an audio split. The left half is the clip one slot before the recorded index,
        // where the right half will be inserted.
        val music = musicArrayForType(timeline, model.eType)
        val insertObj = model.deleteMediaObj as? YZPlayerClip ?: return
        val backObj = music.getOrNull(model.currentIndexFromTrack - 1) ?: return
        // 计算前一个文件的输出时间
        val lastTime = model.startTimeOfTrack - backObj.clipInTrackIn
        // Cuts the left half at the split time. With left start 10, trim-in 2 and a split at 15,
        // lastTime is 5, trim-out becomes 7 and the track end 15.
        backObj.clipTrimout = backObj.clipTrimin + lastTime
        backObj.clipInTrackOut = model.startTimeOfTrack
        // 后移同一轨道中后面片段的indexPath
        for (i in model.currentIndexFromTrack until music.size) {
            val indexObj = music[i]
            // Later clips on the same row with a second index above the right half's shift forward
            // by one. The scan stops at another row.
            if (indexObj.indexPath.first != insertObj.indexPath.first) break
            if (indexObj.indexPath.second > insertObj.indexPath.second) {
                indexObj.indexPath =
                    Pair(indexObj.indexPath.first, indexObj.indexPath.second + 1)
            }
        }
        // The right half is inserted, then its trims and times are set.
        timeline.insertClip(insertObj, model.currentIndexFromTrack)
        insertObj.clipTrimin = model.lmsLeftTrim
        insertObj.clipTrimout = model.lmsRightTrim
        insertObj.clipInTrackIn = model.startTimeOfTrack
        insertObj.clipInTrackOut = model.endTimeOfTrack
        // The left half fades only when its new length exceeds 4.5; in the example above, 5 does.
        backObj.audioFadeInOutFlag = lastTime > 4.5
    }

    // 改变音量
    private fun changeMusicVolum(model: YZForwardAndUndoToolsModel, mediaObj: YZPlayerClip) {
        // Restores volume, the original-audio switch and cloned key frames.
        mediaObj.volume = model.audioPercent
        mediaObj.audioSwtich = model.isVideoOrignalVoiceOn
        mediaObj.keyFrameArray =
            model.keyFrameAniamtionModelArray.map { it.clone() }.toMutableList()
    }

    // 剪切
    private fun changeMusicTrim(model: YZForwardAndUndoToolsModel, timeline: YZPlayerManager) {
        // Finds the audio clip in the list for its eType, then restores trims and track times.
        val music = musicArrayForType(timeline, model.eType)
        val indexObj = timeline.getClipFromArray(model.currentIndexFromTrack, music) ?: return
        val startTime = model.startTimeOfTrack
        val endTime = model.endTimeOfTrack
        indexObj.clipTrimin = model.lmsLeftTrim
        indexObj.clipTrimout = model.lmsRightTrim
        val durationTime = endTime - startTime
        indexObj.clipInTrackIn = startTime
        val calc_end = startTime + durationTime
        // Track end is clamped to the timeline length. Start 8 and end 14 on a 12-long timeline
        // ends at 12, while the fade test below still uses the unclamped 6.
        indexObj.clipInTrackOut =
            if (calc_end > timeline.timelineDuration) timeline.timelineDuration else calc_end
        indexObj.audioFadeInOutFlag = durationTime > 4.5
    }

    // 渐入渐出
    private fun changeMusicFade(model: YZForwardAndUndoToolsModel, mediaObj: YZPlayerClip) {
        // Restores both fade values; the fade flag is not touched here.
        mediaObj.audioFadein = model.audioFadeIn
        mediaObj.audioFadeout = model.audioFadeOut
    }

    // 循环播放
    private fun changeMusicCircle(
        model: YZForwardAndUndoToolsModel,
        mediaObj: YZPlayerClip,
        timeline: YZPlayerManager
    ) {
        // Restores trim-out together with the loop flag.
        mediaObj.clipTrimout = model.lmsRightTrim
        mediaObj.audioLoop = model.isMusicCycle
    }

    // 更换音乐
    private fun changeMusicMetaphone(
        model: YZForwardAndUndoToolsModel,
        mediaObj: YZPlayerClip
    ) {
        // Restores media type, library flag, file path, original path and sound-touch type.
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
        // Restores dub pitch, tempo, rate, sound-touch type, media type and file paths.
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
        // Restores the voice changer type, media type and file paths.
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
        // Restores sound-touch values and the converted audio path of a main-track clip.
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
        // Restores the voice changer type and converted audio path of a main-track clip.
        mediaObj.originStrFilePath = model.originStrFilePath
        mediaObj.voiceChangerType = model.voiceChangerType
        mediaObj.audioConvertPath = model.audioConvertPath
    }

    // MARK: - ---------文字-------------

    // 主题动画-文字修改
    private fun changeThemeOverlayText(model: YZForwardAndUndoToolsModel, timeline: YZPlayerManager) {
        // Restores text and file path of a theme header or tail text clip.
        val indexObj =
            timeline.getClipFromArray(model.currentIndexFromTrack, timeline.themeHTTextArray)
                ?: return
        indexObj.clipText = model.text
        indexObj.clipFilePath = model.strFilePath
    }

    // 文字水印编辑
    private fun changeOverlayText(model: YZForwardAndUndoToolsModel, timeline: YZPlayerManager) {
        // Only Subtitle and FxSubtitle are looked up here; other types return without change.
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
            // Removes the clip of the other kind at the index: a Subtitle entry removes from the
            // fx-subtitle list, any other type from the subtitle list. The recorded clip is then
            // reinserted with its times. Used for both undo and redo.
            timeline.getClipFromArray(model.currentIndexFromTrack, timeline.fxSubTitleArray)
                ?.let { timeline.removeClip(it) }
        } else {
            timeline.getClipFromArray(model.currentIndexFromTrack, timeline.subTitleArray)
                ?.let { timeline.removeClip(it) }
        }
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
        // Restores the font file path and the text color of a theme text clip.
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
        // Subtitle, fx subtitle and dynamic subtitle are looked up by eType; other types return.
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
        // Same three-list lookup as the text color restore.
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
        // A zero color means no stroke, so the width goes to 0. A non-zero color on a clip whose
        // width is 0 gets 1.5, so the stroke is visible again.
        if (model.hicknessColor != 0) {
            indexObj.textStrokeColor = model.hicknessColor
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
        // Same three-list lookup, then restores alignment and file path.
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


    /**
     * Restores bold, italic and shadow together, along with the file path.
     */
    private fun changeOverlayEditBaseSetting(
        model: YZForwardAndUndoToolsModel,
        timeline: YZPlayerManager
    ) {
        val clip: YZPlayerClip = when (model.eType) {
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

    /**
     * Restores only the stroke width.
     */
    private fun changeOverlayEditTextBorderValue(
        model: YZForwardAndUndoToolsModel,
        timeline: YZPlayerManager
    ) {
        val clip: YZPlayerClip = when (model.eType) {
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

    /**
     * Restores only the clip alpha.
     */
    private fun changeOverlayEditTextAlpha(
        model: YZForwardAndUndoToolsModel,
        timeline: YZPlayerManager
    ) {
        val clip: YZPlayerClip = when (model.eType) {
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

    private fun changeOverlayEditAnimationInAndOut(
        model: YZForwardAndUndoToolsModel,
        mediaObj: YZPlayerClip
    ) {
        // Each slot with a non-zero id is set. A slot recorded as 0 is left as the clip has it,
        // unless all three are 0, in which case the animation is reset to None.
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
        if (model.overlay_begin_animationId == 0 && model.overlay_end_animationId == 0 && model.overlay_middle_animationId == 0) {
            mediaObj.setStickerAnimationType(
                animationType = YZPlayerClipStickerAnimationType.None,
                animationId = 0,
                animationDuration = 0f
            )
        }
    }

    /**
     * Restores font, size, font file and path of a theme text clip.
     */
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

    /**
     * Finds the clip by eType through currentClipFromModel, then restores its font fields.
     */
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

    /**
     * Reinserts a recorded overlay-type clip. It is shared by sticker, effect, mosaic, drawing and
     * overlay video adds and restores, and does nothing when the entry holds no clip.
     */
    private fun changeOverlayAdd(
        model: YZForwardAndUndoToolsModel,
        timeline: YZPlayerManager,
        isNeedReloadIndexPath: Boolean = true
    ) {
        val clip = model.deleteMediaObj as? YZPlayerClip ?: return
        clip.indexPath = clip.indexPath
        // The shift counts only clips on the same row and of the same media type, starting at the
        // insert position. A new sticker at (0, 1) moves a sticker at (0, 1) to (0, 2), and the
        // scan stops at the first clip of another row or type.
        if (isNeedReloadIndexPath) {
            val mediaArray = timeline.getOldEngineOverlayData()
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
        // A clip reinserted while its background removal was still Loading is marked Cancel.
        if (clip.isCurrentSelectedRemoveBackgroundState && clip.removeBackgroundCurrentState == YZPlayerClipStickerRemoveBackgroundState.Loading) {
            clip.removeBackgroundCurrentState = YZPlayerClipStickerRemoveBackgroundState.Cancel
        }
        // Overlay video is inserted, trimmed to the recorded track length and placed from the
        // saved frame rect. Trim-in 500 with start 1000 and end 4000 gives trim-out 3500. It
        // returns before the generic steps, so indexPath is not reassigned.
        if (model.eType == YZPlayerClipMediaType.VideoOverlay) {
            clip.mediaType = YZPlayerClipMediaType.VideoOverlay
            timeline.insertClip(
                clip = clip,
                atIndex = model.currentIndexFromTrack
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
        // AI-linked clips are not inserted. Instead, their item is added to the video clip found
        // at 0.01 after aiMosaicMinInTrackIn, and the steps below still set fields on the clip
        // object.
        if (clip.isRelateAi) {
            timeline.findClipInVideoArrayWithTime(clip.aiMosaicMinInTrackIn + 0.01f)
                ?.addAiMosaicItemWithMeshFile(clip.meshFilePath, model.strFilePath, clip.aiMosaicMinToClip, clip.aiMosaicMaxToClip)
        } else {
            timeline.insertClip(
                clip = clip,
                atIndex = model.currentIndexFromTrack
            )
        }
        // Media type, track times and index path come from the entry.
        clip.mediaType = model.eType
        clip.clipInTrackIn = model.startTimeOfTrack
        clip.clipInTrackOut = model.endTimeOfTrack
        clip.indexPath = model.indexPath
        // Image overlays also get their position and size back from the frame rect.
        if (model.eType == YZPlayerClipMediaType.ImageOverlay) {
            clip.clipPositionToZero = PointF(model.textDisplayRect.left, model.textDisplayRect.top)
            clip.clipSizeToZero = SizeF(model.textDisplayRect.width(), model.textDisplayRect.height())
        }
        // Mosaics also get their file path back.
        if (model.eType == YZPlayerClipMediaType.Mosica) {
            clip.clipFilePath = model.strFilePath
        }
    }

    /**
     * Removes the overlay-type clip named by eType and index, optionally closing its index-path
     * gap.
     */
    private fun changeOverlayDelete(
        model: YZForwardAndUndoToolsModel,
        timeline: YZPlayerManager,
        isNeedReloadIndexPath: Boolean = true
    ) {
        // Nothing else runs when no clip is found.
        currentClipFromModel(timeline, model)?.also {
            timeline.removeClip(it)
        }?.also { clip ->
            val array = timeline.getMediaArrayWithClipType(model.eType)
            // Index paths shift only when another clip now occupies that index after removal and
            // isNeedReloadIndexPath is true. Clips on the removed clip's row with a larger second
            // index drop by one until another row is reached.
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

    /**
     * An empty path removes the filter, otherwise the filter is applied by name. Strength and the
     * pro flag are set in both cases.
     */
    private fun changeFilterAdd(model: YZForwardAndUndoToolsModel, mediaObj: YZPlayerClip) {
        if (model.eEffectPath.isEmpty()) {
            mediaObj.removeFilter()
        } else {
            mediaObj.addClipFilterWithName(model.eEffectPath)
        }
        mediaObj.filterPower = model.power
        mediaObj.isProFilter = model.isProFilter
    }

    /**
     * Filter strength is looked up in videoArray, not the main-track list.
     */
    private fun changeFilterStrength(model: YZForwardAndUndoToolsModel, timeline: YZPlayerManager) {
        val videoClip = videoClipAt(timeline, model.currentIndexFromTrack) ?: return
        videoClip.filterPath = model.eEffectPath
        videoClip.filterPower = model.power
        videoClip.keyFrameArray = model.keyFrameAniamtionModelArray.map { it.clone() }.toMutableList()
    }

    private fun addTransition(
        model: YZForwardAndUndoToolsModel,
        timeline: YZPlayerManager,
        isReplace: Boolean
    ) {
        // With isReplace, an existing transition at the index is removed first. Only clips typed
        // Transition are removed.
        if (isReplace) {
            timeline.getClipFromArray(model.currentIndexFromTrack, timeline.transitionArray)
                ?.takeIf { it.mediaType == YZPlayerClipMediaType.Transition }
                ?.also {
                    timeline.removeClip(it)
                }
        }
        // The transition to restore is the one held in deleteMediaObj. Its clipTransitionIndex
        // names the main-track clip it belongs to.
        val clip = model.deleteMediaObj as? YZPlayerClip ?: return

        // The index throws if clipTransitionIndex is out of range.
        val clip1 = timeline.mainTrackVideoArray[clip.clipTransitionIndex]

        // setTransitionWithModel swaps deleteMediaObj for the newly created transition, so a later
        // undo or redo refers to the object now on the timeline.
        setTransitionWithModel(model, clip1, timeline)
    }

    /**
     * Removes the Transition-typed clip at the index and marks the entry with isTransitionRemove.
     */
    private fun changeTransitionDelete(
        model: YZForwardAndUndoToolsModel,
        timeline: YZPlayerManager
    ) {
        timeline.getClipFromArray(model.currentIndexFromTrack, timeline.transitionArray)
            ?.takeIf {
                it.mediaType == YZPlayerClipMediaType.Transition
            }?.also {
                timeline.removeClip(it)
                model.isTransitionRemove = true
            }
    }

    /**
     * Sets the recorded duration on the Transition-typed clip at the index.
     */
    private fun changeTransitionDuration(
        model: YZForwardAndUndoToolsModel,
        timeline: YZPlayerManager
    ) {
        timeline.getClipFromArray(model.currentIndexFromTrack, timeline.transitionArray)
            ?.takeIf {
                it.mediaType == YZPlayerClipMediaType.Transition
            }?.also {
                timeline.adjustTransitionDuration(model.transitionDuration, it)
            }
    }

    private fun changeTransitionApplyToAll(
        model: YZForwardAndUndoToolsModel,
        timeline: YZPlayerManager
    ) {
        // For each videoArray index that has a model entry, the transition attached to that clip
        // is removed and the entry's transition is added back. An entry with no transition object
        // leaves the clip without one, and indexes with no entry are left alone.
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
                        timeline.mainTrackVideoArray[it.clipTransitionIndex],
                        timeline
                    )
                }
            }
        }
    }

    /**
     * Undo removes the generated clips and leaves the removed originals in currentAddTextArray;
     * redo removes the originals and leaves the generated ones there. This method inserts neither
     * list.
     */
    private fun changeAudioToText(
        isUndo: Boolean,
        model: YZForwardAndUndoToolsModel,
        timeline: YZPlayerManager
    ) {
        if (isUndo) {
            model.addTextArray.forEach{ (it as?  YZPlayerClip)?.also(timeline::removeClip) }
            model.currentAddTextArray = model.deleteTextArray.toMutableList()
        } else {
            model.deleteTextArray.forEach { (it as? YZPlayerClip)?.also(timeline::removeClip) }
            model.currentAddTextArray = model.addTextArray.toMutableList()
        }
    }

    /**
     * Undo only returns the deleted clips through currentAddTextArray; redo removes them again and
     * empties that list.
     */
    private fun changeBatchAudioToText(
        isUndo: Boolean,
        model: YZForwardAndUndoToolsModel,
        timeline: YZPlayerManager
    ) {
        if (isUndo) {
            model.currentAddTextArray = model.deleteTextArray.toMutableList()
        } else {
            model.deleteTextArray.forEach { (it as? YZPlayerClip)?.also(timeline::removeClip) }
            model.currentAddTextArray = mutableListOf()
        }
    }

    /**
     * Removes the first current watermark, then inserts the entry's watermark at the end when it
     * holds one.
     */
    private fun addCustomWatermark(
        model: YZForwardAndUndoToolsModel,
        timeline: YZPlayerManager
    ) {
        timeline.customWarterMarkArray.firstOrNull()?.also(timeline::removeClip)
        (model.deleteMediaObj as? YZPlayerClip)?.also(timeline::insertClipAtLast)
    }

    /**
     * Restores the eight color-adjust values on an overlay clip found by index.
     */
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
        // Duration, rotation and position are read before the path and type change and written
        // back after them, so these values end as they were before the swap.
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
            // The matting switch follows the restored selected-removal flag.
            switchMatting = model.isCurrentSelectedRemoveBackgroundState
        }
    }

    /**
     * Applies the recorded mask fields to an overlay clip.
     */
    private fun changeOverlayCustomMask(
        model: YZForwardAndUndoToolsModel,
        timeline: YZPlayerManager
    ) {
        timeline.getClipFromArray(model.currentIndexFromTrack, timeline.overlayVideoArray)
            ?.also {
                applyCustomMask(model, it)
            }
    }

    /**
     * Applies the recorded mask fields to a main-track clip.
     */
    private fun changeVideoCustomMask(
        model: YZForwardAndUndoToolsModel,
        timeline: YZPlayerManager
    ) {
        mainTrackClipAt(timeline, model.currentIndexFromTrack)?.also {
            applyCustomMask(model, it)
        }
    }

    /**
     * Shared by overlay and main-track masks. It writes center, scale, gradient, rotation, rect
     * size, mask type, show type, blend type and opacity.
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

    /**
     * Undoes an overlay video split: the right half at the recorded index is removed and the left
     * half, now one slot earlier, gets its pre-split trims and times back.
     */
    private fun changeUndoOverlayVideoSplit(model: YZForwardAndUndoToolsModel, timeline: YZPlayerManager) {
        val deleteObj = timeline.getClipFromArray(model.currentIndexFromTrack, timeline.overlayVideoArray) ?: return
        timeline.removeClip(deleteObj)
        val insertBeforeSplitDeleteObj = timeline.overlayVideoArray.getOrNull(model.currentIndexFromTrack - 1) ?: return
        // Later clips on the same row with a larger second index drop by one. The scan stops at
        // another row.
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
        // The left half is expected one slot before the recorded index, which is where the right
        // half goes.
        val currentSplitDeleteObj = timeline.overlayVideoArray.getOrNull(model.currentIndexFromTrack - 1) ?: return

        currentSplitDeleteObj.clipTrimin = model.lmsLeftTrim
        currentSplitDeleteObj.clipTrimout = model.lmsRightTrim
        timeline.insertClip(deleteObj, model.currentIndexFromTrack)
        // Shifting starts after the inserted clip, so the new right half is not counted.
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
        // The inserted half takes the ForSplit trims and the track times stored separately for it.
        deleteObj.clipTrimin = model.lmsLeftTrimForSplit
        deleteObj.clipTrimout = model.lmsRightTrimForSplit
        deleteObj.clipInTrackIn = model.startTimeOfTrackForCurrentSplitDeleteObj
        deleteObj.clipInTrackOut = model.endTimeOfTrackForCurrentSplitDeleteObj
        deleteObj.keyFrameArray = model.spliteDeleteKeyFrameAniamtionModelArray.map { it.clone() }.toMutableList()
        currentSplitDeleteObj.keyFrameArray = model.keyFrameAniamtionModelArray.map { it.clone() }.toMutableList()
    }

    /**
     * Restores speed, trims, track times and key frames of an overlay video.
     */
    private fun changeOverlayVideoSpeed(model: YZForwardAndUndoToolsModel, timeline: YZPlayerManager) {
        val clipObj = timeline.getClipFromArray(model.currentIndexFromTrack, timeline.overlayVideoArray)
                ?: return
        clipObj.speed = model.mVideoSpeed
        clipObj.clipTrimin = model.lmsLeftTrim
        clipObj.clipTrimout = model.lmsRightTrim
        clipObj.clipInTrackIn = model.startTimeOfTrack
        clipObj.clipInTrackOut = model.endTimeOfTrack
        // recordVideoSpeed is the reciprocal of the speed, so 0.5 gives 2.
        clipObj.recordVideoSpeed = 1f / model.mVideoSpeed
        clipObj.keyFrameArray = model.keyFrameAniamtionModelArray.map { it.clone() }.toMutableList()
    }

    /**
     * Restores volume, the reset-voice volume and the original-audio switch.
     */
    private fun changeOverlayVideoVolume(model: YZForwardAndUndoToolsModel, mediaObj: YZPlayerClip) {
        mediaObj.volume = model.audioPercent
        mediaObj.audioPercentRecordeForResetVoice = model.audioPercentRecordeForResetVoice
        mediaObj.audioSwtich = model.isVideoOrignalVoiceOn
    }

    /**
     * Restores alpha and cloned key frames.
     */
    private fun changeOverlayOpacity(model: YZForwardAndUndoToolsModel, mediaObj: YZPlayerClip, timeline: YZPlayerManager) {
        mediaObj.clipAlpha = model.overlay_opacity
        mediaObj.keyFrameArray = model.keyFrameAniamtionModelArray.map { it.clone() }.toMutableList()
    }

    /**
     * Both separation flags take the one recorded value.
     */
    private fun changeAudioSeperation(model: YZForwardAndUndoToolsModel, mediaObj: YZPlayerClip, timeline: YZPlayerManager) {
        mediaObj.isAudioSeperation = model.isAudioSeperation
        mediaObj.isSeperationToMusic = model.isAudioSeperation
    }

    /**
     * Same two flags as separation, for the recovery step.
     */
    private fun changeAudioRecovery(model: YZForwardAndUndoToolsModel, mediaObj: YZPlayerClip, timeline: YZPlayerManager) {
        mediaObj.isAudioSeperation = model.isAudioSeperation
        mediaObj.isSeperationToMusic = model.isAudioSeperation
    }

    /**
     * Reverses an overlay video through the clip's own restore method.
     */
    private fun changeOverlayVideoReverse(model: YZForwardAndUndoToolsModel, timeline: YZPlayerManager) {
        val clip = timeline.getClipFromArray(model.currentIndexFromTrack, timeline.overlayVideoArray)
                ?: return
        changeClipReverse(model, clip)
    }

    /**
     * Restores the voice changer type and audio paths of an overlay video.
     */
    private fun changerOverlayVideoVoiceChangerForHS(model: YZForwardAndUndoToolsModel, mediaObj: YZPlayerClip, timeline: YZPlayerManager) {
        mediaObj.originStrFilePath = model.originStrFilePath
        mediaObj.voiceChangerType = model.voiceChangerType
        mediaObj.audioConvertPath = model.audioConvertPath
    }

    /**
     * Restores only the effect volume.
     */
    private fun changeFxEffectVolume(model: YZForwardAndUndoToolsModel, mediaObj: YZPlayerClip) {
        mediaObj.volume = model.audioPercent
    }

    /**
     * Effects reinsert through the generic overlay add, with index-path shifting.
     */
    private fun addFxEffect(model: YZForwardAndUndoToolsModel, timeline: YZPlayerManager) {
        changeOverlayAdd(model, timeline, true)
    }

    /**
     * Effects are removed through the generic overlay delete, with index-path shifting.
     */
    private fun deleteEffectObj(model: YZForwardAndUndoToolsModel, timeline: YZPlayerManager) {
        changeOverlayDelete(model, timeline, true)
    }

    /**
     * Mosaics reinsert through the generic overlay add.
     */
    private fun addMosaicObj(model: YZForwardAndUndoToolsModel, timeline: YZPlayerManager) {
        changeOverlayAdd(model, timeline, true)
    }

    /**
     * Drawings reinsert through the generic overlay add.
     */
    private fun addDrawingObj(model: YZForwardAndUndoToolsModel, timeline: YZPlayerManager) {
        changeOverlayAdd(model, timeline, true)
    }

    private fun changeStickerStartAndEndTimeChange(model: YZForwardAndUndoToolsModel, timeline: YZPlayerManager) {
        val stickerObj = currentClipFromModel(timeline, model) ?: return
        stickerObj.clipInTrackIn = model.startTimeOfTrack
        stickerObj.clipInTrackOut = model.endTimeOfTrack
        // Audio types also get their trims back, and overlay video gets its trim-out from the new
        // track length. Other types only have their times changed.
        val isAudioType = when (model.eType) {
            YZPlayerClipMediaType.Music -> true
            YZPlayerClipMediaType.Dub -> true
            YZPlayerClipMediaType.Sound -> true
            else -> false
        }
        if (model.eType == YZPlayerClipMediaType.VideoOverlay) {
            val duration = model.endTimeOfTrack - model.startTimeOfTrack
            // The new track duration is added to the existing trim-in. With trim-in 1000, start
            // 2000 and end 5000, trim-out becomes 4000.
            val trimOut = stickerObj.clipTrimin.plus(duration)
            stickerObj.clipTrimout = trimOut
        }
        if (isAudioType) {
            stickerObj.clipTrimin = model.lmsLeftTrim
            stickerObj.clipTrimout = model.lmsRightTrim
        }
    }

    /**
     * Moves a non-main-track clip back to a recorded index path and times. Before doing so, it
     * saves the clip's current times into forwardModel so the opposite step can restore them.
     */
    private fun changeStickerIndexPathChanged(currentModel: YZForwardAndUndoToolsModel, forwardModel: YZForwardAndUndoToolsModel, timeline: YZPlayerManager, isUndoAction: Boolean) {
        if (currentModel.eType != YZPlayerClipMediaType.Video &&
            currentModel.eType != YZPlayerClipMediaType.Photo) {
            // The clip is looked up at toIndexFromTrack in the list for forwardModel's eType.
            val mediaObj = timeline.getMediaArrayWithClipType(forwardModel.eType)
                    .getOrNull(currentModel.toIndexFromTrack)
            if (mediaObj != null) {
                forwardModel.startTimeOfTrack = mediaObj.clipInTrackIn
                forwardModel.endTimeOfTrack = mediaObj.clipInTrackOut
                // On redo, the two indexes are also swapped in forwardModel.
                if (!isUndoAction) {
                    forwardModel.currentIndexFromTrack = currentModel.toIndexFromTrack
                    forwardModel.toIndexFromTrack = currentModel.currentIndexFromTrack
                }
                // The index path and times written here come from currentModel.
                mediaObj.indexPath = currentModel.indexPath
                mediaObj.clipInTrackIn = currentModel.startTimeOfTrack
                mediaObj.clipInTrackOut = currentModel.endTimeOfTrack
            }
        }
    }

    /**
     * Swaps the main-track clips at the second components of the two index paths.
     */
    private fun stickerIndexChanged(model: YZForwardAndUndoToolsModel, timeline: YZPlayerManager) {
        timeline.exchangeClipAtIndex(model.indexPath.second, model.toindexPath.second, true)
    }

    /**
     * Restores cloned key frames on the clip found by eType and index.
     */
    private fun changeKeyFrame(model: YZForwardAndUndoToolsModel, timeline: YZPlayerManager) {
        val clip = currentClipFromModel(timeline, model) ?: return
        clip.keyFrameArray = model.keyFrameAniamtionModelArray.map { it.clone() }.toMutableList()
    }

    /**
     * Restores position, size, angle and cloned key frames of a sticker-type clip.
     */
    private fun changeStickerRotateChange(model: YZForwardAndUndoToolsModel, timeline: YZPlayerManager) {
        val stickerObj = currentClipFromModel(timeline, model) ?: return
        stickerObj.clipPositionToZero = PointF(model.textDisplayRect.left, model.textDisplayRect.top)
        stickerObj.clipSizeToZero = SizeF(model.textDisplayRect.width(), model.textDisplayRect.height())
        stickerObj.clipRotate = model.overlay_angle
        stickerObj.keyFrameArray = model.keyFrameAniamtionModelArray.map { it.clone() }.toMutableList()
    }

    /**
     * Adds a transition at the clip's index only when the saved transition has a file path,
     * copying its pro flag. An empty path adds nothing.
     */
    private fun setTransition(tranObj: YZPlayerClip, clip: YZPlayerClip, timeline: YZPlayerManager) {
        val placeIndex = timeline.findIndexClipInArray(clip)
        if (tranObj.clipFilePath.isNotEmpty()) {
            val transition = timeline.addTransition(tranObj.clipFilePath, placeIndex) ?: return
            transition.isProTransition = tranObj.isProTransition
        }
    }

    /**
     * Like setTransition, but it also stores the newly created transition back into the entry. If
     * addTransition returns null, deleteMediaObj becomes null.
     */
    private fun setTransitionWithModel(model: YZForwardAndUndoToolsModel, clip: YZPlayerClip, timeline: YZPlayerManager) {
        val tranObj = model.deleteMediaObj as? YZPlayerClip ?: return
        if (tranObj.clipFilePath.isNotEmpty()) {
            val transition = timeline.addTransition(tranObj.clipFilePath, timeline.findIndexClipInArray(clip))
            transition?.isProTransition = tranObj.isProTransition
            model.deleteMediaObj = transition
        }
    }

    /**
     * Bounds-checked lookups: an index of -1 or one past the end gives null instead of throwing.
     */
    private fun mainTrackClipAt(timeline: YZPlayerManager, index: Int): YZPlayerClip? = timeline.mainTrackVideoArray.getOrNull(index)

    private fun videoClipAt(timeline: YZPlayerManager, index: Int): YZPlayerClip? = timeline.videoArray.getOrNull(index)

    private fun fxClipAt(timeline: YZPlayerManager, index: Int): YZPlayerClip? = timeline.fxArray.getOrNull(index)

    /**
     * Finds the clip an entry refers to in the list for its eType. Types without a list, such as
     * Transition, give null.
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
            // Video and Photo use a bounds-checked main-track lookup; the other types go through
            // getClipFromArray.
            YZPlayerClipMediaType.Video -> timeline.mainTrackVideoArray.getOrNull(currentIndex)
            YZPlayerClipMediaType.Photo -> timeline.mainTrackVideoArray.getOrNull(currentIndex)
            YZPlayerClipMediaType.Sticker -> timeline.getClipFromArray(currentIndex, timeline.stickerArray)
            YZPlayerClipMediaType.VideoOverlay -> timeline.getClipFromArray(currentIndex, timeline.overlayVideoArray)
            // Both overlay kinds live in overlayVideoArray.
            YZPlayerClipMediaType.ImageOverlay -> timeline.getClipFromArray(currentIndex, timeline.overlayVideoArray)
            YZPlayerClipMediaType.Mosica -> timeline.getClipFromArray(currentIndex, timeline.mosaicCollectionArray)
            YZPlayerClipMediaType.Fx -> timeline.getClipFromArray(currentIndex, timeline.fxArray)
            YZPlayerClipMediaType.Drawing -> timeline.getClipFromArray(currentIndex, timeline.drawingStickerArray)
            else -> null
        }
    }

    /**
     * Non-audio types get a new empty list, so lookups in it find nothing and size checks fail.
     */
    private fun musicArrayForType(timeline: YZPlayerManager, type: YZPlayerClipMediaType): List<YZPlayerClip> = when (type) {
        YZPlayerClipMediaType.Music -> timeline.musicArray
        YZPlayerClipMediaType.Dub -> timeline.dubArray
        YZPlayerClipMediaType.Sound -> timeline.soundArray
        else -> arrayListOf()
    }

    // Routes each YZForwardAndUndoToolsType to the routine that reverts it on the timeline.
    private fun applyUndoChange(model: YZForwardAndUndoToolsModel, timeline: YZPlayerManager) {
        // Types with no branch here, such as ThemeAdd, Canvas and the theme text changes, leave
        // the timeline untouched, and the caller's block still receives the entry. Additions are
        // undone by deletion and deletions by reinserting the stored clip.
        when (model.toolsType) {
            YZForwardAndUndoToolsType.Background -> {
                // The background clip is looked up in videoArray.
                val clip = videoClipAt(timeline, model.currentIndexFromTrack) ?: return
                changeBackground(model, clip)
            }
            // Entries line up with videoArray indexes; only Video and Photo slots are restored.
            YZForwardAndUndoToolsType.BackgroundApplyToAll -> {
                for (index in 0 until timeline.videoArray.size) {
                    val clip = timeline.videoArray[index]
                    if (clip.mediaType == YZPlayerClipMediaType.Video || clip.mediaType == YZPlayerClipMediaType.Photo) {
                        val m = model.applyToAllArray.getOrNull(index) as? YZForwardAndUndoToolsModel ?: continue
                        changeBackground(m, clip)
                    }
                }
            }
            // Restores position, square scale and key frames on the main-track clip.
            YZForwardAndUndoToolsType.ClipScale -> {
                val clip = mainTrackClipAt(timeline, model.currentIndexFromTrack) ?: return
                changeClipScale(model, clip)
            }
            // Same restore as ClipScale, under the ClipPoint type.
            YZForwardAndUndoToolsType.ClipPoint -> {
                val clip = mainTrackClipAt(timeline, model.currentIndexFromTrack) ?: return
                changeClipObjPoint(model, clip)
            }
            YZForwardAndUndoToolsType.ClipExchange -> changeClipExchange(model, timeline)
            YZForwardAndUndoToolsType.ClipTrim -> changeClipTrim(model, timeline)
            YZForwardAndUndoToolsType.ClipSplit,
            YZForwardAndUndoToolsType.ClipRatedSplit -> changeUndoClipSplit(model, timeline)
            // The deleted clip is reinserted, then the player seeks to its current time.
            YZForwardAndUndoToolsType.ClipDelete,
            YZForwardAndUndoToolsType.SwitchOverlayClipDelete -> {
                addClipObj(model, timeline)
                timeline.playerSeek(timeline.currentTime)
            }
            // Both speed types restore speed, reload the theme, and use the same lookup.
            YZForwardAndUndoToolsType.ClipSpeed,
            YZForwardAndUndoToolsType.ClipSpeedAdjustSpeed -> changeClipSpeed(model, timeline)
            YZForwardAndUndoToolsType.MusicSpeed -> changeMusicSpeed(model, timeline)
            // Each Video slot in videoArray restores from its own entry; the entry's own index
            // picks the clip.
            YZForwardAndUndoToolsType.ClipSpeedApplyToAll -> {
                for (index in 0 until timeline.videoArray.size) {
                    val clip = timeline.videoArray[index]
                    if (clip.mediaType != YZPlayerClipMediaType.Video) continue
                    val m = model.applyToAllArray.getOrNull(index) as? YZForwardAndUndoToolsModel ?: continue
                    changeClipSpeedAdjustSpeed(m, timeline)
                }
            }
            // Restores volume fields on the main-track clip.
            YZForwardAndUndoToolsType.ClipVolume -> {
                val clip = mainTrackClipAt(timeline, model.currentIndexFromTrack) ?: return
                changeClipVolume(model, clip)
            }
            // Each Video slot restores from the entry at the same position.
            YZForwardAndUndoToolsType.ClipVolumeApplyToAll -> {
                for (index in 0 until timeline.videoArray.size) {
                    val clip = timeline.videoArray[index]
                    if (clip.mediaType != YZPlayerClipMediaType.Video) continue
                    val m = model.applyToAllArray.getOrNull(index) as? YZForwardAndUndoToolsModel ?: continue
                    changeClipVolume(m, clip)
                }
            }
            YZForwardAndUndoToolsType.ClipAdjust -> changeClipAdjustWithTimeline(model, timeline)
            // The clip is found by eType, so entries recorded as Fx use the fx list.
            YZForwardAndUndoToolsType.FxParamAdjust -> {
                val clip = currentClipFromModel(timeline, model) ?: return
                changeFxparamAdjust(model, clip)
            }
            // Theme-created clips are skipped, matching how the entries were recorded.
            YZForwardAndUndoToolsType.ClipAdjustApplyToAll -> {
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
            // Copy, rated add and switch-overlay add are undone by removing the clip at the
            // recorded index.
            YZForwardAndUndoToolsType.ClipCopy,
            YZForwardAndUndoToolsType.ClipRatedAdd,
            YZForwardAndUndoToolsType.SwitchOverlayClipAdd -> changeClipDeleteWithModel(model, timeline)
            YZForwardAndUndoToolsType.ClipDuration -> changeClipDurationWithTimeline(model, timeline)
            // Only non-theme Photo slots are restored.
            YZForwardAndUndoToolsType.ClipDurationApplyToAll -> {
                for (index in 0 until timeline.mainTrackVideoArray.size) {
                    val clip = timeline.mainTrackVideoArray[index]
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
            // Both watermark types restore the watermark held in the entry, or leave none.
            YZForwardAndUndoToolsType.CustomWatermark,
            YZForwardAndUndoToolsType.CustomWatermarkConfirm -> addCustomWatermark(model, timeline)
            YZForwardAndUndoToolsType.TransitionApplyToAll -> changeTransitionApplyToAll(model, timeline)
            YZForwardAndUndoToolsType.TransitionDurationChanged -> changeTransitionDuration(model, timeline)
            // A music add is undone only when the list is long enough to hold the recorded index.
            YZForwardAndUndoToolsType.MusicAdd -> {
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
            // Replace removes the current clip and reinserts the recorded one without shifting
            // index paths.
            YZForwardAndUndoToolsType.MusicReplace -> {
                changeMusicDelete(model, timeline)
                addMusicObj(model, timeline, false)
            }
            YZForwardAndUndoToolsType.MusicFade -> {
                val array = musicArrayForType(timeline, model.eType)
                val clip = timeline.getClipFromArray(model.currentIndexFromTrack, array) ?: return
                changeMusicFade(model, clip)
            }
            // Loop settings are looked up in the music list only.
            YZForwardAndUndoToolsType.MusicCircle -> {
                val clip = timeline.getClipFromArray(model.currentIndexFromTrack, timeline.musicArray) ?: return
                changeMusicCircle(model, clip, timeline)
            }
            // A music copy is undone by removing the copy at the recorded index when it exists.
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
            // A music delete is undone by reinserting the stored clip with index-path shifting.
            YZForwardAndUndoToolsType.MusicDelete -> addMusicObj(model, timeline)
            // Each dub variant is reverted by its own routine.
            YZForwardAndUndoToolsType.MusicChangeDub -> {
                val clip = currentClipFromModel(timeline, model) ?: return
                changeMusicChangeDub(model, clip, timeline)
            }
            YZForwardAndUndoToolsType.MusicChangeDubForHS -> {
                val clip = currentClipFromModel(timeline, model) ?: return
                changeMusicChangeDubForHS(model, clip, timeline)
            }
            // Video audio conversions look in the main track.
            YZForwardAndUndoToolsType.VideoAudioConvert -> {
                val clip = mainTrackClipAt(timeline, model.currentIndexFromTrack) ?: return
                changeVideoAudioConvert(model, clip, timeline)
            }
            YZForwardAndUndoToolsType.VideoAudioConvertForHS -> {
                val clip = mainTrackClipAt(timeline, model.currentIndexFromTrack) ?: return
                changeVideoAudioConvertForHS(model, clip, timeline)
            }
            // Overlay voice changes look in the overlay video list.
            YZForwardAndUndoToolsType.VideoOverlayForAudioConvertForHS -> {
                val clip = timeline.getClipFromArray(model.currentIndexFromTrack, timeline.overlayVideoArray) ?: return
                changerOverlayVideoVoiceChangerForHS(model, clip, timeline)
            }
            // An overlay add is undone by deleting it and closing its index-path gap.
            YZForwardAndUndoToolsType.OverlayAdd -> changeOverlayDelete(model, timeline, true)
            YZForwardAndUndoToolsType.OverlayTextChanged -> changeOverlayText(model, timeline)
            YZForwardAndUndoToolsType.OverlayEditSubtitleFX -> changeOverlayEditSubtitleFx(model, timeline)
            YZForwardAndUndoToolsType.OverlayEditAnimationIn,
            YZForwardAndUndoToolsType.OverlayEditAnimationOut -> {
                // Animations are looked up in the sticker list.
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
            // All four copy kinds are undone by deleting the copy.
            YZForwardAndUndoToolsType.OverlayCopy,
            YZForwardAndUndoToolsType.DrawingCopy,
            YZForwardAndUndoToolsType.MosaicCopy,
            YZForwardAndUndoToolsType.OverlayVideoImageCopy -> changeOverlayDelete(model, timeline, true)
            // An overlay delete is undone by reinserting the stored clip.
            YZForwardAndUndoToolsType.OverlayDelete -> changeOverlayAdd(model, timeline, true)
            // Replace removes the current overlay and reinserts the recorded one, both without
            // shifting index paths, so neighbors keep their positions.
            YZForwardAndUndoToolsType.OverlayReplace -> {
                changeOverlayDelete(model, timeline, false)
                changeOverlayAdd(model, timeline, false)
            }
            // Scroll speed and direction belong to dynamic subtitles.
            YZForwardAndUndoToolsType.OverlaySpeed -> {
                val clip = timeline.getClipFromArray(model.currentIndexFromTrack, timeline.dynSubTitleArray) ?: return
                changeOverlaySpeed(model, clip)
            }
            YZForwardAndUndoToolsType.OverlayDirection -> {
                val clip = timeline.getClipFromArray(model.currentIndexFromTrack, timeline.dynSubTitleArray) ?: return
                changeOverlayDirection(model, clip)
            }
            // Filters are looked up in videoArray.
            YZForwardAndUndoToolsType.FilterAdd -> {
                val clip = videoClipAt(timeline, model.currentIndexFromTrack) ?: return
                changeFilterAdd(model, clip)
            }
            YZForwardAndUndoToolsType.FilterStrength -> changeFilterStrength(model, timeline)
            // Only Video and Photo slots with an entry at the same position are restored.
            YZForwardAndUndoToolsType.FilterApplyToAll -> {
                for (index in 0 until timeline.videoArray.size) {
                    val clip = timeline.videoArray[index]
                    if (clip.mediaType != YZPlayerClipMediaType.Video && clip.mediaType != YZPlayerClipMediaType.Photo) continue
                    val m = model.applyToAllArray.getOrNull(index) as? YZForwardAndUndoToolsModel ?: continue
                    changeFilterAdd(m, clip)
                }
            }
            // Both overlay video adds are undone by deletion.
            YZForwardAndUndoToolsType.OverlayVideoImageAdd,
            YZForwardAndUndoToolsType.SwitchOverlayVideoImageAdd -> changeOverlayDelete(model, timeline, true)
            YZForwardAndUndoToolsType.OverlayVideoAdjust -> changeOverlayVideoAdjust(model, timeline)
            // Merges the split halves back together.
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
            // A keying add is undone by deleting the added clip.
            YZForwardAndUndoToolsType.OverlayVideoImageSmarttingKeyAdd -> changeOverlayDelete(model, timeline, true)
            // Both overlay video deletes are undone by reinsertion.
            YZForwardAndUndoToolsType.OverlayVideoImageDelete,
            YZForwardAndUndoToolsType.SwitchOverlayVideoImageDelete -> changeOverlayAdd(model, timeline, true)
            YZForwardAndUndoToolsType.OverlayCustomMask,
            YZForwardAndUndoToolsType.OverlayBlend -> changeOverlayCustomMask(model, timeline)
            YZForwardAndUndoToolsType.VideoCustomMask -> changeVideoCustomMask(model, timeline)
            YZForwardAndUndoToolsType.MosaicAdd -> changeOverlayDelete(model, timeline, true)
            YZForwardAndUndoToolsType.MosaicDelete -> addMosaicObj(model, timeline)
            // A mosaic change is undone by deleting the current mosaic and adding the recorded one
            // back.
            YZForwardAndUndoToolsType.MosaicChange -> {
                changeOverlayDelete(model, timeline, true)
                addMosaicObj(model, timeline)
            }
            // An effect add is undone by deleting it.
            YZForwardAndUndoToolsType.FxEffectAdd -> deleteEffectObj(model, timeline)
            YZForwardAndUndoToolsType.FxEffectVolume -> {
                val clip = timeline.getClipFromArray(model.currentIndexFromTrack, timeline.fxArray) ?: return
                changeFxEffectVolume(model, clip)
            }
            // Effect replace: the effect now at the index is deleted and the recorded one
            // reinserted.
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
            // Removes every clip recorded in applyToAllArray, and also that clip's transition when
            // its first sub-entry holds a Transition. Any active theme is removed afterwards.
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
                if (timeline.themeModel != null) {
                    timeline.removeCurrentTheme()
                }
            }
            // A Transition entry replaces whatever transition is at the index with the recorded
            // one.
            YZForwardAndUndoToolsType.Transition -> addTransition(model, timeline, true)
            // A transition add is undone by removing it and flagging the entry with
            // isTransitionRemove.
            YZForwardAndUndoToolsType.TransitionAdd -> {
                val clip = timeline.getClipFromArray(model.currentIndexFromTrack, timeline.transitionArray)
                if (clip != null && clip.mediaType == YZPlayerClipMediaType.Transition) {
                    timeline.removeClip(clip)
                    model.isTransitionRemove = true
                }
            }
            // A transition delete is undone by adding the recorded transition without removing
            // anything first.
            YZForwardAndUndoToolsType.TransitionDelete -> addTransition(model, timeline, false)
            YZForwardAndUndoToolsType.OverlayAudioToText -> changeAudioToText(true, model, timeline)
            YZForwardAndUndoToolsType.OverlayAudioToTextBatchDelete -> changeBatchAudioToText(true, model, timeline)
            YZForwardAndUndoToolsType.ThemeOverlayTextChanged -> changeThemeOverlayText(model, timeline)
            // The cast relies on the forward snapshot that undoToRecordeWithCurrentTimeline
            // captures just before calling this; it throws if forwardModel is null.
            YZForwardAndUndoToolsType.StickerIndexPathChange -> {
                val forwardModel = model.forwardModel as YZForwardAndUndoToolsModel
                changeStickerIndexPathChanged(model, forwardModel, timeline, true)
            }
            // Only main-track Video and Photo sorts swap clips.
            YZForwardAndUndoToolsType.ClipSort -> {
                if (model.eType == YZPlayerClipMediaType.Video || model.eType == YZPlayerClipMediaType.Photo) {
                    stickerIndexChanged(model, timeline)
                }
            }
            // Finds the subtitle and dub parts in modelArray. The subtitle's times are restored,
            // and the dub is removed if the dub list reaches its index.
            YZForwardAndUndoToolsType.TextToAudio -> {
                var subtitleModel: YZForwardAndUndoToolsModel? = null
                var dubModel: YZForwardAndUndoToolsModel? = null
                for (m in model.modelArray) {
                    if (m.eType == YZPlayerClipMediaType.Subtitle) subtitleModel = m
                    if (m.eType == YZPlayerClipMediaType.Dub) dubModel = m
                }
                subtitleModel?.let { changeStickerStartAndEndTimeChange(it, timeline) }
                if (dubModel != null && timeline.dubArray.size > dubModel.currentIndexFromTrack) {
                    changeMusicDelete(dubModel, timeline)
                }
            }
            else -> return
        }
    }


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
        // In redo, model is the snapshot captured before the undo and beSubModel is the undo
        // entry. Each branch re-applies that snapshot, so additions are re-added and deletions
        // removed again.
        when (model.toolsType) {
            // A theme add has nothing to replay here.
            YZForwardAndUndoToolsType.ThemeAdd -> {
            }

            YZForwardAndUndoToolsType.ThemeHeaderTextChanged, YZForwardAndUndoToolsType.ThemeTailTextChanged,
            YZForwardAndUndoToolsType.ThemeHeaderClipStatusChanged, YZForwardAndUndoToolsType.ThemeTailClipStatusChanged,
            -> {
                // Header and tail flags and text are set before the theme reload, so the reload
                // uses them.
                timeline.trackHeaderFlag = model.themeHeaderStatus
                timeline.trackTailFlag = model.themeTailStatus
                timeline.trackHeader = model.themeHeaderTextStr
                timeline.trackTail = model.themeTailTextStr
                timeline.reloadCurrentTheme(timeline.themePath)
            }

            YZForwardAndUndoToolsType.Canvas -> {
                // Restores the canvas proportion saved before the undo.
                timeline.proportionType = model.proportionType
            }

            YZForwardAndUndoToolsType.Background -> {
                videoClipAt(timeline, model.currentIndexFromTrack)?.let {
                    changeBackground(model, it)
                }
            }

            YZForwardAndUndoToolsType.BackgroundApplyToAll -> {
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

            // Both split types redo through changeSplit, which needs the left half stored in
            // deleteMediaObj.
            YZForwardAndUndoToolsType.ClipSplit, YZForwardAndUndoToolsType.ClipRatedSplit -> {
                changeSplit(model, timeline)
            }

            // Delete is redone by removing the clip at the recorded index.
            YZForwardAndUndoToolsType.ClipDelete, YZForwardAndUndoToolsType.SwitchOverlayClipDelete -> {
                changeClipDelete(model, timeline)
            }

            YZForwardAndUndoToolsType.ClipSpeed, YZForwardAndUndoToolsType.ClipSpeedAdjustSpeed -> {
                changeClipSpeed(model, timeline)
            }

            YZForwardAndUndoToolsType.MusicSpeed -> {
                changeMusicSpeed(model, timeline)
            }

            // Each Video slot in videoArray reapplies its own entry.
            YZForwardAndUndoToolsType.ClipSpeedApplyToAll -> {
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

            // Walks the main track, reapplying the entry to non-theme Video slots.
            YZForwardAndUndoToolsType.ClipVolumeApplyToAll -> {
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

            // Fx parameter redo looks in fxArray by index.
            YZForwardAndUndoToolsType.FxParamAdjust -> {
                fxClipAt(timeline, model.currentIndexFromTrack)?.let {
                    changeFxparamAdjust(model, it)
                }
            }

            // Walks the main track, reapplying entries to non-theme Video and Photo clips.
            YZForwardAndUndoToolsType.ClipAdjustApplyToAll -> {
                for (index in 0 until timeline.mainTrackVideoArray.size) {
                    val clip = timeline.mainTrackVideoArray[index]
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

            // A copy is redone by reinserting the clip captured from the deletion snapshot.
            YZForwardAndUndoToolsType.ClipCopy -> {
                addClipObj(model, timeline)
            }

            // Rated add and switch-overlay add are redone the same way.
            YZForwardAndUndoToolsType.ClipRatedAdd, YZForwardAndUndoToolsType.SwitchOverlayClipAdd -> {
                addClipObj(model, timeline)
            }

            YZForwardAndUndoToolsType.ClipDuration -> {
                changeClipDurationWithTimeline(model, timeline)
            }

            // Walks the main track, reapplying durations to non-theme Photo clips.
            YZForwardAndUndoToolsType.ClipDurationApplyToAll -> {
                for (index in 0 until timeline.mainTrackVideoArray.size) {
                    val clip = timeline.mainTrackVideoArray[index]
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

            // Music add is redone by reinserting the captured clip with index-path shifting.
            YZForwardAndUndoToolsType.MusicAdd -> {
                addMusicObj(model, timeline)
            }

            YZForwardAndUndoToolsType.MusicVolume -> {
                val clipArray = musicArrayForType(timeline, model.eType)
                val clip = timeline.getClipFromArray(model.currentIndexFromTrack, clipArray) ?: return
                changeMusicVolum(model, clip)
            }

            YZForwardAndUndoToolsType.MusicTrim -> {
                changeMusicTrim(model, timeline)
            }

            // Redo cuts the left half and reinserts the right one.
            YZForwardAndUndoToolsType.MusicSplit -> {
                changeMusicSplitForward(model, timeline)
            }

            // Replace removes the clip undo put back and reinserts the captured one.
            YZForwardAndUndoToolsType.MusicReplace -> {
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

            // Metaphone redo looks in the music list only.
            YZForwardAndUndoToolsType.MusicMetaphone -> {
                val clip =
                    timeline.getClipFromArray(model.currentIndexFromTrack, timeline.musicArray)
                        ?: return
                changeMusicMetaphone(model, clip)
            }

            // Delete is redone by removing the clip found by eType and index.
            YZForwardAndUndoToolsType.MusicDelete -> {
                changeMusicDelete(model, timeline)
            }

            // Dub changes are redone on the dub list.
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

            // Audio conversion redo looks in videoArray.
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

            // Add and copy redo reinsert the captured clip with index-path shifting.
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
                    timeline.getClipFromArray(model.currentIndexFromTrack, timeline.stickerArray)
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

            // Overlay delete is redone by deleting again.
            YZForwardAndUndoToolsType.OverlayDelete -> {
                changeOverlayDelete(model, timeline, true)
            }

            // Replace removes the restored overlay and reinserts the captured one, without
            // shifting index paths.
            YZForwardAndUndoToolsType.OverlayReplace -> {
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
                // Only Video and Photo clips in videoArray with a matching model entry get the
                // filter.
                for (index in 0 until timeline.videoArray.size) {
                    val clip = timeline.videoArray[index]
                    if (clip.mediaType != YZPlayerClipMediaType.Video && clip.mediaType != YZPlayerClipMediaType.Photo) continue
                    (model.applyToAllArray.getOrNull(index) as? YZForwardAndUndoToolsModel)?.let {
                        changeFilterAdd(it, clip)
                    }
                }
            }

            // Both overlay video adds reinsert the captured clip.
            YZForwardAndUndoToolsType.OverlayVideoImageAdd, YZForwardAndUndoToolsType.SwitchOverlayVideoImageAdd -> {
                changeOverlayAdd(model, timeline, true)
            }

            YZForwardAndUndoToolsType.OverlayVideoGreenCurtain -> {
            }

            YZForwardAndUndoToolsType.OverlayVideoAdjust -> {
                changeOverlayVideoAdjust(model, timeline)
            }

            YZForwardAndUndoToolsType.OverlayVideoSplit -> {
                // Redoes the split by reinserting the right half.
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

            YZForwardAndUndoToolsType.OverlayVideoReverse -> {
                changeOverlayVideoReverse(model, timeline)
            }

            YZForwardAndUndoToolsType.OverlayVideoImageSmarttingKey -> {
                changeOverlayImageSmarttingKey(model, timeline)
            }

            YZForwardAndUndoToolsType.OverlayVideoImageSmarttingKeyAdd -> {
                // Keying add reinserts the captured clip.
                changeOverlayAdd(model, timeline, true)
            }

            // Both deletes remove again.
            YZForwardAndUndoToolsType.OverlayVideoImageDelete, YZForwardAndUndoToolsType.SwitchOverlayVideoImageDelete -> {
                changeOverlayDelete(model, timeline, true)
            }

            YZForwardAndUndoToolsType.OverlayCustomMask, YZForwardAndUndoToolsType.OverlayBlend -> {
                changeOverlayCustomMask(model, timeline)
            }

            YZForwardAndUndoToolsType.VideoCustomMask -> {
                changeVideoCustomMask(model, timeline)
            }

            // Mosaic add reinserts the captured mosaic.
            YZForwardAndUndoToolsType.MosaicAdd -> {
                addMosaicObj(model, timeline)
            }

            YZForwardAndUndoToolsType.MosaicDelete -> {
                changeOverlayDelete(model, timeline, true)
            }

            // A mosaic change swaps the restored mosaic for the captured one.
            YZForwardAndUndoToolsType.MosaicChange -> {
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

            YZForwardAndUndoToolsType.FxEffectReplace -> {
                // 删除之前已经添加的操作，再执行fxEffectAdd操作
                deleteEffectObj(beSubModel ?: model, timeline)
                // The deletion above uses the undo entry to find the effect that undo put back;
                // the captured effect is then reinserted.
                addFxEffect(model, timeline)
            }

            YZForwardAndUndoToolsType.FxEffectCopy -> {
                addFxEffect(model, timeline)
            }

            YZForwardAndUndoToolsType.FxEffectDelete -> {
                deleteEffectObj(model, timeline)
            }

            // Drawing add reinserts the captured drawing.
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

            // Re-appends every clip captured before the undo.
            YZForwardAndUndoToolsType.ClipAddClip -> {
                changeClipAddClip(model, timeline)
            }

            // Replaces the transition at the index with the captured one.
            YZForwardAndUndoToolsType.Transition -> {
                addTransition(model, timeline, true)
            }

            // Re-adds the captured transition without removing anything first.
            YZForwardAndUndoToolsType.TransitionAdd -> {
                addTransition(model, timeline, false)
            }

            // Removes the transition again and flags the entry.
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
                beSubModel.indexPath = model.toindexPath
                beSubModel.toindexPath = model.indexPath
                beSubModel.currentIndexFromTrack = model.toIndexFromTrack
                beSubModel.toIndexFromTrack = model.currentIndexFromTrack
                beSubModel.eType = model.eType

                // With isUndoAction false, the helper also swaps the indexes in this local model
                // after saving the clip's times.
                changeStickerIndexPathChanged(model, beSubModel, timeline, false)
            }

            YZForwardAndUndoToolsType.ClipSort -> {
                if (model.eType == YZPlayerClipMediaType.Video || model.eType == YZPlayerClipMediaType.Photo) {
                    stickerIndexChanged(model, timeline)
                }
            }

            YZForwardAndUndoToolsType.TextToAudio -> {
                var dubModel : YZForwardAndUndoToolsModel? = null
                var sticker : YZForwardAndUndoToolsModel? = null
                for (itemModel in model.modelArray) {
                    if (itemModel.eType == YZPlayerClipMediaType.Dub) {
                        dubModel = itemModel
                    }
                    if (itemModel.eType == YZPlayerClipMediaType.Subtitle) {
                        sticker = itemModel
                    }
                }
                // The dub is reinserted with index-path shifting.
                if (dubModel != null) {
                    addMusicObj(dubModel, timeline)
                }
                if (sticker != null) {
                    // When the conversion reloaded track indexes, the subtitle is moved back by
                    // index path; otherwise only its times are set.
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

    // Builds the forward (redo) model for an undo entry, choosing the recording step by tools type.
    private fun captureForwardModel(undoModel: YZForwardAndUndoToolsModel, timeline: YZPlayerManager) {
        // The snapshot is taken once per entry. After a redo and another undo, the first snapshot
        // is reused.
        if (undoModel.forwardModel != null) return

        val model = YZForwardAndUndoToolsModel()
        model.toolsType = undoModel.toolsType
        model.eType = undoModel.eType
        // The clip is found from the undo entry's eType and index, so it reflects the timeline
        // before the undo is applied.
        val currentClip = currentClipFromModel(timeline, undoModel)

        when (undoModel.toolsType) {
            YZForwardAndUndoToolsType.ThemeAdd -> recordeAddThemeChanged(model, timeline)
            YZForwardAndUndoToolsType.ThemeHeaderTextChanged,
            YZForwardAndUndoToolsType.ThemeTailTextChanged,
            YZForwardAndUndoToolsType.ThemeHeaderClipStatusChanged,
            YZForwardAndUndoToolsType.ThemeTailClipStatusChanged -> recordeThemeChangedThemeClipStatus(model, timeline)
            YZForwardAndUndoToolsType.Background -> timeline.videoArray.getOrNull(undoModel.currentIndexFromTrack)?.let {
                recordeBackground(model, it, timeline)
            }
            YZForwardAndUndoToolsType.BackgroundApplyToAll -> recordeBackgroundApplyToAll(model, timeline)
            YZForwardAndUndoToolsType.Canvas -> recordeCanvasChanged(model, timeline)
            // Transition entries store the current transition at the index and its position in the
            // list, or -1 and null when none is there.
            YZForwardAndUndoToolsType.Transition -> {
                val clip = timeline.getClipFromArray(undoModel.currentIndexFromTrack, timeline.transitionArray)
                model.currentIndexFromTrack = clip?.let { timeline.transitionArray.indexOf(it) } ?: -1
                model.deleteMediaObj = clip
                model.currentIndexOfTrans = undoModel.currentIndexOfTrans
            }
            YZForwardAndUndoToolsType.TransitionAdd -> {
                val clip = timeline.getClipFromArray(undoModel.currentIndexFromTrack, timeline.transitionArray)
                model.currentIndexFromTrack = clip?.let { timeline.transitionArray.indexOf(it) } ?: -1
                model.deleteMediaObj = clip
                model.currentIndexOfTrans = undoModel.currentIndexOfTrans
            }
            // A transition delete copies the recorded index and object so redo can remove them
            // again.
            YZForwardAndUndoToolsType.TransitionDelete -> {
                model.currentIndexFromTrack = undoModel.currentIndexFromTrack
                model.deleteMediaObj = undoModel.deleteMediaObj
            }
            YZForwardAndUndoToolsType.ClipScale -> currentClip?.let { recordeClipScale(model, it, timeline) }
            YZForwardAndUndoToolsType.ClipPoint -> currentClip?.let { recordeClipPoint(model, it, timeline) }
            YZForwardAndUndoToolsType.ClipExchange -> currentClip?.let { recordeClipExchange(model, it, timeline) }
            YZForwardAndUndoToolsType.ClipTrim -> currentClip?.let { recordeClipTrim(model, it, timeline) }
            // The split snapshot needs the clip after currentClip on the main track.
            YZForwardAndUndoToolsType.ClipSplit,
            YZForwardAndUndoToolsType.ClipRatedSplit -> currentClip?.let { recordeClipSplitDelete(model, it, timeline) }
            // For deletes, only position, type and the last-clip flag are needed, because redo
            // removes by index.
            YZForwardAndUndoToolsType.ClipDelete,
            YZForwardAndUndoToolsType.SwitchOverlayClipDelete -> {
                model.currentIndexFromTrack = undoModel.currentIndexFromTrack
                model.eType = undoModel.eType
                model.isLastMediaObj = undoModel.isLastMediaObj
            }
            YZForwardAndUndoToolsType.ClipSpeed,
            YZForwardAndUndoToolsType.ClipSpeedAdjustSpeed -> currentClip?.let { recordeClipSpeed(model, it, timeline) }
            // Music speed is looked up in the music list only.
            YZForwardAndUndoToolsType.MusicSpeed -> timeline.getClipFromArray(undoModel.currentIndexFromTrack, timeline.musicArray)?.let { recordeMusicSpeed(model, it, timeline) }
            YZForwardAndUndoToolsType.ClipSpeedApplyToAll -> timeline.videoArray.getOrNull(undoModel.currentIndexFromTrack)?.let { recordeClipSpeedApplyToAll(model, it, timeline) }
            YZForwardAndUndoToolsType.ClipVolume -> currentClip?.let { recordeClipVolume(model, it, timeline) }
            YZForwardAndUndoToolsType.ClipVolumeApplyToAll -> timeline.mainTrackVideoArray.getOrNull(undoModel.currentIndexFromTrack)?.let { recordeClipVolumeApplyToAll(model, it, timeline) }
            YZForwardAndUndoToolsType.ClipAdjust -> currentClip?.let { recordeClipAdjust(model, it, timeline) }
            YZForwardAndUndoToolsType.FxParamAdjust -> currentClip?.let { recordeFxAdjustParam(model, it, timeline) }
            YZForwardAndUndoToolsType.ClipAdjustApplyToAll -> timeline.mainTrackVideoArray.getOrNull(undoModel.currentIndexFromTrack)?.let { recordeClipAdjustApplyToAll(model, it, timeline) }
            YZForwardAndUndoToolsType.ClipReverse -> currentClip?.let { recordeClipReverse(model, it, timeline) }
            YZForwardAndUndoToolsType.ClipRotate -> currentClip?.let { recordeClipRotate(model, it, timeline) }
            YZForwardAndUndoToolsType.ClipGestureRotate -> currentClip?.let { recordeClipGestureRotate(model, it, timeline) }
            YZForwardAndUndoToolsType.ClipFlip -> currentClip?.let { recordeClipFlip(model, it, timeline) }
            YZForwardAndUndoToolsType.ClipRAndSEditCropping -> currentClip?.let { recordeClipRAndSEdit(model, it, timeline) }
            // Copy takes a deletion snapshot, so redo can reinsert the same clip.
            YZForwardAndUndoToolsType.ClipCopy -> currentClip?.let { recordeClipDelete(model, it, timeline) }
            YZForwardAndUndoToolsType.ClipRatedAdd,
            YZForwardAndUndoToolsType.SwitchOverlayClipAdd -> currentClip?.let { recordeClipDelete(model, it, timeline) }
            YZForwardAndUndoToolsType.ClipDuration -> currentClip?.let { recordeClipDuration(model, it, timeline) }
            YZForwardAndUndoToolsType.ClipDurationApplyToAll -> timeline.mainTrackVideoArray.getOrNull(undoModel.currentIndexFromTrack)?.let { recordeClipDurationApplyToAll(model, it, timeline) }
            YZForwardAndUndoToolsType.ClipImageAutoScale -> {}
            YZForwardAndUndoToolsType.ClipSmarttingKey -> currentClip?.let { recordeClipSmarttingKey(model, it, timeline) }
            YZForwardAndUndoToolsType.ClipImageAnimation -> currentClip?.let { recordeClipImageAnimation(model, it, timeline) }
            YZForwardAndUndoToolsType.CustomWatermark,
            YZForwardAndUndoToolsType.CustomWatermarkConfirm -> recordeCustomWatermark(model, timeline)
            // Builds one entry per videoArray index with the transition now attached, or none.
            YZForwardAndUndoToolsType.TransitionApplyToAll -> {
                val array = mutableListOf<YZForwardAndUndoToolsModel>()
                for (index in timeline.videoArray.indices) {
                    val transitionClip = timeline.transitionArray.firstOrNull { it.clipTransitionIndex == index }
                    val item = YZForwardAndUndoToolsModel()
                    if (transitionClip != null) {
                        item.currentIndexFromTrack = timeline.transitionArray.indexOf(transitionClip)
                        item.deleteMediaObj = transitionClip
                    }
                    item.currentIndexOfTrans = 0
                    array.add(item)
                }
                model.applyToAllArray = array
            }
            YZForwardAndUndoToolsType.TransitionDurationChanged -> timeline.getClipFromArray(undoModel.currentIndexFromTrack, timeline.transitionArray)?.let {
                recordeTransitionChangeDuration(model, it, timeline)
            }
            // Music add takes a deletion snapshot of the added clip so redo can reinsert it.
            YZForwardAndUndoToolsType.MusicAdd -> {
                val array = musicArrayForType(timeline, undoModel.eType)
                timeline.getClipFromArray(undoModel.currentIndexFromTrack, array)?.let {
                    recordeMusicDelete(model, it, timeline)
                }
            }
            YZForwardAndUndoToolsType.MusicVolume -> currentClip?.let { recordeMusicVolume(model, it, timeline) }
            YZForwardAndUndoToolsType.MusicTrim -> currentClip?.let { recordeMusicTrim(model, it, timeline) }
            // Split takes a deletion snapshot of the right half, guarded by the list size.
            YZForwardAndUndoToolsType.MusicSplit -> {
                val array = musicArrayForType(timeline, undoModel.eType)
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
            // Music delete needs only position, type and index path, because redo removes by
            // index.
            YZForwardAndUndoToolsType.MusicDelete -> {
                model.currentIndexFromTrack = undoModel.currentIndexFromTrack
                model.eType = undoModel.eType
                model.indexPath = undoModel.indexPath
            }
            YZForwardAndUndoToolsType.MusicChangeDub -> currentClipFromModel(timeline, undoModel)?.let { recordeMusicChangeDub(model, it, timeline) }
            YZForwardAndUndoToolsType.MusicChangeDubForHS -> currentClipFromModel(timeline, undoModel)?.let { recordeMusicChangeDubForHS(model, it, timeline) }
            YZForwardAndUndoToolsType.VideoAudioConvert -> timeline.mainTrackVideoArray.getOrNull(undoModel.currentIndexFromTrack)?.let {
                recordeVideoAudioConvert(model, it, timeline)
            }
            YZForwardAndUndoToolsType.VideoAudioConvertForHS -> timeline.mainTrackVideoArray.getOrNull(undoModel.currentIndexFromTrack)?.let {
                recordeVideoAudioConvertForHS(model, it, timeline)
            }
            YZForwardAndUndoToolsType.VideoOverlayForAudioConvertForHS -> timeline.getClipFromArray(undoModel.currentIndexFromTrack, timeline.overlayVideoArray)?.let {
                recordeOverlayVideoVoiceChangerForHS(model, it, timeline)
            }
            // Overlay add takes a deletion snapshot so redo can reinsert the same clip.
            YZForwardAndUndoToolsType.OverlayAdd -> currentClipFromModel(timeline, undoModel)?.let { recordeOverlayDelete(model, it, timeline) }
            // Text changes look only in subTitleArray.
            YZForwardAndUndoToolsType.OverlayTextChanged -> timeline.getClipFromArray(undoModel.currentIndexFromTrack, timeline.subTitleArray)?.let {
                recordeOverlayTextChanged(model, it, timeline)
            }
            // Mirrors the undo lookup: a Subtitle entry reads from the fx-subtitle list, and other
            // types from the subtitle list.
            YZForwardAndUndoToolsType.OverlayEditSubtitleFX -> {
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
            // Deletes need only index, path and type, because redo deletes by index again.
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
            // Replace reads from the sticker list.
            YZForwardAndUndoToolsType.OverlayReplace -> timeline.getClipFromArray(undoModel.currentIndexFromTrack, timeline.stickerArray)?.let {
                recordeOverlayReplace(model, it, timeline)
            }
            YZForwardAndUndoToolsType.OverlaySpeed -> timeline.getClipFromArray(undoModel.currentIndexFromTrack, timeline.dynSubTitleArray)?.let {
                recordeOverlayScrollSpeed(model, it, timeline)
            }
            YZForwardAndUndoToolsType.OverlayDirection -> timeline.getClipFromArray(undoModel.currentIndexFromTrack, timeline.dynSubTitleArray)?.let {
                recordeOverlayScrollDirection(model, it, timeline)
            }
            YZForwardAndUndoToolsType.FilterAdd -> timeline.videoArray.getOrNull(undoModel.currentIndexFromTrack)?.let {
                recordeFilterAdd(model, it, timeline)
            }
            YZForwardAndUndoToolsType.FilterStrength -> timeline.videoArray.getOrNull(undoModel.currentIndexFromTrack)?.let {
                recordeFilterStrength(model, it, timeline)
            }
            YZForwardAndUndoToolsType.FilterApplyToAll -> recordeFilterApplyToAll(model, timeline)
            YZForwardAndUndoToolsType.OverlayVideoImageAdd,
            YZForwardAndUndoToolsType.SwitchOverlayVideoImageAdd -> timeline.getClipFromArray(undoModel.currentIndexFromTrack, timeline.overlayVideoArray)?.let {
                recordeOverlayVideoDelete(model, it, timeline)
            }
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
            // Mosaic add takes a deletion snapshot for redo.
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
            // Collects up to splitAddObjAtIndex non-theme Video or Photo clips from the recorded
            // index onward. Starting at 2 with count 2 on a track holding Photo, theme Video and
            // Video at 2, 3 and 4, it records clips 2 and 4.
            YZForwardAndUndoToolsType.ClipAddClip -> {
                val array = mutableListOf<YZForwardAndUndoToolsModel>()
                var count = 0
                var index = undoModel.currentIndexFromTrack
                val size = timeline.mainTrackVideoArray.size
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
            // Shares the undo entry's lists rather than copying them.
            YZForwardAndUndoToolsType.OverlayAudioToText -> {
                model.deleteTextArray = undoModel.deleteTextArray
                model.addTextArray = undoModel.addTextArray
            }
            // Batch deletes keep only the deleted list.
            YZForwardAndUndoToolsType.OverlayAudioToTextBatchDelete -> {
                model.toolsType = YZForwardAndUndoToolsType.OverlayAudioToText
                model.deleteTextArray = undoModel.deleteTextArray
            }
            YZForwardAndUndoToolsType.ThemeOverlayTextChanged -> timeline.getClipFromArray(undoModel.currentIndexFromTrack, timeline.themeHTTextArray)?.let {
                recordeThemeOverlayTextChanged(model, it, timeline)
            }
            // Swaps the paths and indexes of the undo entry so redo moves the clip forward again.
            YZForwardAndUndoToolsType.StickerIndexPathChange -> {
                model.indexPath = undoModel.toindexPath
                model.toindexPath = undoModel.indexPath
                model.currentIndexFromTrack = undoModel.toIndexFromTrack
                model.toIndexFromTrack = undoModel.currentIndexFromTrack
                model.eType = undoModel.eType
            }
            // Swaps the two index paths for the reverse reorder.
            YZForwardAndUndoToolsType.ClipSort -> {
                model.indexPath = undoModel.toindexPath
                model.toindexPath = undoModel.indexPath
            }
            // Copies the subtitle and dub parts into new models so the forward data is kept
            // separate from the undo entry's parts.
            YZForwardAndUndoToolsType.TextToAudio -> {
                var subtitleModel: YZForwardAndUndoToolsModel? = null
                var dubModel: YZForwardAndUndoToolsModel? = null
                for (item in undoModel.modelArray) {
                    if (item.eType == YZPlayerClipMediaType.Subtitle) subtitleModel = item
                    if (item.eType == YZPlayerClipMediaType.Dub) dubModel = item
                }
                model.isReloadTrackIndex = undoModel.isReloadTrackIndex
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
                        // The dub's object prefers recordeMediaObj and falls back to
                        // deleteMediaObj.
                        deleteMediaObj = it.recordeMediaObj ?: it.deleteMediaObj
                    })
                }
                model.modelArray = array
            }
            else -> {}
        }

        // The undo entry's type is set again after the branch, so applyForwardChange dispatches on
        // the same type as the undo step.
        model.toolsType = undoModel.toolsType
        // Storing the snapshot here marks the entry as captured for later undos.
        undoModel.forwardModel = model
    }


    private fun recordeAddThemeChanged(returnModel: YZForwardAndUndoToolsModel, playerManager: YZPlayerManager) {
        if (playerManager.themeModel != null) {
            var musicAddByTheme: YZPlayerClip? = null
            // return@forEach only ends the current element, so the scan continues after a match;
            // only whether any theme music exists is used.
            playerManager.musicArray.forEach {
                if (it.mediaType == YZPlayerClipMediaType.Music && it.mbCreateByTheme) {
                    musicAddByTheme = it
                    return@forEach
                }
            }
            if (musicAddByTheme != null) {
                returnModel.isContainThemeMusic = true
            }
            //主题
            returnModel.isContainTheme = true

            // The theme's pro flag lets recordeNoVipConfirmTheme find and drop this entry.
            returnModel.isPro = playerManager.themeModel!!.isPro
            returnModel.themePathStr = playerManager.themePath
            returnModel.themeHeaderTextStr = playerManager.trackHeader
            returnModel.themeTailTextStr = playerManager.trackTail
            returnModel.themeHeaderStatus = playerManager.trackHeaderFlag
            returnModel.themeTailStatus = playerManager.trackTailFlag
            returnModel.themeTitle = playerManager.themeModel!!.title
        } else {
            returnModel.isContainTheme = false
            // Without a theme, the transition list is copied and its positions 0 to n-1 saved.
            returnModel.transitionObjArray = playerManager.transitionArray.toMutableList()
            returnModel.transitionIndexArray = playerManager.transitionArray.indices.toMutableList()
        }
    }

    private fun recordeThemeChangedThemeClipStatus(
        returnModel: YZForwardAndUndoToolsModel,
        playerManager: YZPlayerManager
    ) {
        returnModel.themeHeaderTextStr = playerManager.trackHeader
        returnModel.themeTailTextStr = playerManager.trackTail
        returnModel.themeHeaderStatus = playerManager.trackHeaderFlag
        returnModel.themeTailStatus = playerManager.trackTailFlag
    }

    /**
     * 记录画布变化
     */
    private fun recordeCanvasChanged(returnModel: YZForwardAndUndoToolsModel, playerManager: YZPlayerManager) {
        returnModel.proportionType = playerManager.proportionType
    }

    /**
     * 记录背景
     */
    private fun recordeBackground(returnModel: YZForwardAndUndoToolsModel, clipObj: YZPlayerClip, playerManager: YZPlayerManager) {
        // The index comes from mainTrackVideoArray and is -1 if the clip is not there.
        returnModel.currentIndexFromTrack = playerManager.mainTrackVideoArray.indexOf(clipObj)
        returnModel.clipBKType = clipObj.clipBKType
        returnModel.bKColor = clipObj.bkColor
        returnModel.bKImageFilePath = clipObj.bKImageFilePath
        returnModel.bKImageBlurValue = clipObj.bKImageBlurValue.toFloat()
        returnModel.bKBlurValue = clipObj.bKBlurValue
    }

    /**
     * 记录背景应用于全部
     */
    private fun recordeBackgroundApplyToAll(returnModel: YZForwardAndUndoToolsModel, playerManager: YZPlayerManager) {
        // One entry per videoArray slot; non-Video and non-Photo slots get an empty model so
        // positions stay aligned.
        val applyToAllArray = mutableListOf<YZForwardAndUndoToolsModel>()
        for (i in 0 until playerManager.videoArray.size) {
            val clipObj = playerManager.videoArray[i]
            val tempModel = YZForwardAndUndoToolsModel()
            if (clipObj.mediaType == YZPlayerClipMediaType.Video || clipObj.mediaType == YZPlayerClipMediaType.Photo) {
                tempModel.currentIndexFromTrack = i
                tempModel.clipBKType = clipObj.clipBKType
                tempModel.bKColor = clipObj.bkColor
                tempModel.bKImageFilePath = clipObj.bKImageFilePath
                tempModel.bKImageBlurValue = clipObj.bKImageBlurValue.toFloat()
                tempModel.bKBlurValue = clipObj.bKBlurValue
            }
            applyToAllArray.add(tempModel)
        }
        returnModel.applyToAllArray = applyToAllArray
    }

    /**
     * 记录片段位置
     */
    private fun recordeClipPoint(returnModel: YZForwardAndUndoToolsModel, clipObj: YZPlayerClip, playerManager: YZPlayerManager) {
        // The index comes from findIndexClipInArray, and objScale from clipScale.
        returnModel.currentIndexFromTrack = playerManager.findIndexClipInArray(clipObj)
        returnModel.objPoint = clipObj.clipPositionToZero
        returnModel.objScale = clipObj.clipScale
        returnModel.keyFrameAniamtionModelArray = clipObj.keyFrameArray
            .map {
                it.clone()
            }
            .toMutableList()
    }

    /**
     * 裁剪缩放
     */
    private fun recordeClipScale(returnModel: YZForwardAndUndoToolsModel, clipObj: YZPlayerClip, playerManager: YZPlayerManager) {
        returnModel.currentIndexFromTrack = playerManager.findIndexClipInArray(clipObj)
        // objScale takes the size width, which undo applies to both sides.
        returnModel.objScale = clipObj.clipSizeToZero.width
        returnModel.objPoint = clipObj.clipPositionToZero
        returnModel.keyFrameAniamtionModelArray = clipObj.keyFrameArray
            .map {
                it.clone()
            }
            .toMutableList()
    }

    /**
     * 记录裁剪交换
     */
    private fun recordeClipExchange(returnModel: YZForwardAndUndoToolsModel, clipObj: YZPlayerClip, playerManager: YZPlayerManager) {
        // Captures everything changeClipExchange needs to put the original media back.
        returnModel.currentIndexFromTrack = playerManager.mainTrackVideoArray.indexOf(clipObj)
        returnModel.lmsLeftTrim = clipObj.clipTrimin
        returnModel.lmsRightTrim = clipObj.clipTrimout
        returnModel.mediaOriginalDuration = clipObj.clipTrimDuration
        returnModel.strFilePath = clipObj.clipFilePath
        // A null URL is stored as an empty string.
        returnModel.strFileURL = clipObj.clipURL ?: ""
        returnModel.eType = clipObj.mediaType
        returnModel.mbFromAssetLibrary = clipObj.mbFromAssetLibrary
        returnModel.identifier = clipObj.assetIdentifier
        returnModel.removeBackgroundCurrentState = clipObj.removeBackgroundCurrentState
        returnModel.originStrFilePath = clipObj.originStrFilePath
        returnModel.isCurrentSelectedRemoveBackgroundState = clipObj.isCurrentSelectedRemoveBackgroundState
        returnModel.removeBackgroundStrFilePath = clipObj.removeBackgroundStrFilePath
        returnModel.originalStrFilePathForRecovingBackground = clipObj.originalStrFilePathForRecovingBackground
        returnModel.switchMatting = clipObj.switchMatting
    }

    /**
     * 裁剪修剪
     */
    private fun recordeClipTrim(returnModel: YZForwardAndUndoToolsModel, clipObj: YZPlayerClip, playerManager: YZPlayerManager) {
        returnModel.currentIndexFromTrack = playerManager.mainTrackVideoArray.indexOf(clipObj)
        returnModel.lmsLeftTrim = clipObj.clipTrimin
        returnModel.lmsRightTrim = clipObj.clipTrimout
        returnModel.keyFrameAniamtionModelArray = clipObj.keyFrameArray
            .map {
                it.clone()
            }
            .toMutableList()
    }

    /**
     * 裁剪剪切
     */
    private fun recordeClipSplit(returnModel: YZForwardAndUndoToolsModel, clipObj: YZPlayerClip, playerManager: YZPlayerManager) {
        // Also keeps a reference to the clip itself in recordeMediaObj.
        returnModel.currentIndexFromTrack = playerManager.mainTrackVideoArray.indexOf(clipObj)
        returnModel.lmsLeftTrim = clipObj.clipTrimin
        returnModel.lmsRightTrim = clipObj.clipTrimout
        returnModel.startTimeOfTrack = clipObj.clipInTrackIn
        returnModel.endTimeOfTrack = clipObj.clipInTrackOut
        returnModel.recordeMediaObj = clipObj
        returnModel.keyFrameAniamtionModelArray = clipObj.keyFrameArray
            .map {
                it.clone()
            }
            .toMutableList()
    }

    /**
     * 裁剪分割删除
     */
    private fun recordeClipSplitDelete(returnModel: YZForwardAndUndoToolsModel, clipObj: YZPlayerClip, playerManager: YZPlayerManager) {
        // Stores the clip as the left half and reads the right half's trims, times and key frames
        // from the next clip.
        val currentIndex = playerManager.mainTrackVideoArray.indexOf(clipObj)
        returnModel.currentIndexFromTrack = currentIndex
        returnModel.deleteMediaObj = clipObj
        // Requires a clip after clipObj; at the end of the track this index throws.
        val nextObj = playerManager.mainTrackVideoArray[currentIndex + 1]
        returnModel.lmsLeftTrim = nextObj.clipTrimin
        returnModel.lmsRightTrim = nextObj.clipTrimout
        returnModel.startTimeOfTrack = nextObj.clipInTrackIn
        returnModel.endTimeOfTrack = nextObj.clipInTrackOut
        // The left half's own trims and times go into the ForSplit fields.
        returnModel.lmsLeftTrimForSplit = clipObj.clipTrimin
        returnModel.lmsRightTrimForSplit = clipObj.clipTrimout
        returnModel.startTimeOfTrackForCurrentSplitDeleteObj = clipObj.clipInTrackIn
        returnModel.endTimeOfTrackForCurrentSplitDeleteObj = clipObj.clipInTrackOut
        returnModel.spliteDeleteKeyFrameAniamtionModelArray = clipObj.keyFrameArray
            .map {
                it.clone()
            }
            .toMutableList()
        returnModel.keyFrameAniamtionModelArray = nextObj.keyFrameArray
            .map {
                it.clone()
            }
            .toMutableList()
    }

    /**
     * 删除裁剪
     */
    private fun recordeClipDelete(returnModel: YZForwardAndUndoToolsModel, clipObj: YZPlayerClip, playerManager: YZPlayerManager) {
        // Builds the full snapshot addClipObj needs to reinsert a main-track clip.
        val currentIndex = playerManager.mainTrackVideoArray.indexOf(clipObj)
        // Stores the slot after the clip in splitAddObjAtIndex.
        returnModel.splitAddObjAtIndex = currentIndex + 1
        returnModel.currentIndexFromTrack = currentIndex
        returnModel.deleteMediaObj = clipObj
        returnModel.lmsLeftTrim = clipObj.clipTrimin
        returnModel.lmsRightTrim = clipObj.clipTrimout
        returnModel.startTimeOfTrack = clipObj.clipInTrackIn
        returnModel.endTimeOfTrack = clipObj.clipInTrackOut
        returnModel.eType = clipObj.mediaType

        //转场处理=============================
        playerManager.transitionArray.forEachIndexed a@ { index, transObj ->
            if (transObj.clipTransitionIndex == playerManager.videoArray.indexOf(clipObj)) {
                // A transition matches when its clipTransitionIndex equals the clip's videoArray
                // position. If several match, the last one becomes the single entry.
                val tempModel = YZForwardAndUndoToolsModel()
                tempModel.currentIndexFromTrack = index
                tempModel.deleteMediaObj = transObj
                returnModel.applyToAllArray = listOf(tempModel)
            }
        }
        //===================================

        var hasThemeAtTheEnd = false
        // True when the track's final clip is theme-created and not a transition.
        if (playerManager.mainTrackVideoArray.lastOrNull() != null) {
            hasThemeAtTheEnd =
                (playerManager.mainTrackVideoArray.lastOrNull()!!.mediaType != YZPlayerClipMediaType.Transition
                        && playerManager.mainTrackVideoArray.lastOrNull()!!.mbCreateByTheme)
        }
        // The deleted clip counts as last when it sits just before a theme tail or at the very
        // end. With 6 clips and a theme tail that is index 4; without one, index 5.
        if (hasThemeAtTheEnd && (currentIndex == playerManager.mainTrackVideoArray.size - 2)) {
            returnModel.isLastMediaObj = true
        } else if (!hasThemeAtTheEnd && (currentIndex == playerManager.mainTrackVideoArray.size - 1)) {
            returnModel.isLastMediaObj = true
        }
    }

    /**
     * 变速
     */
    private fun recordeClipSpeed(returnModel: YZForwardAndUndoToolsModel, clipObj: YZPlayerClip, playerManager: YZPlayerManager) {
        //变速
        recordeClipSpeedAdjustSpeed(returnModel, clipObj, playerManager)
    }

    /**
     * 应用于全部
     */
    private fun recordeClipSpeedApplyToAll(returnModel: YZForwardAndUndoToolsModel, clipObj: YZPlayerClip, playerManager: YZPlayerManager) {
        // There is one entry per main-track clip, so positions line up with track indices. Video
        // entries hold each clip's own speed state, and every other clip gets an empty model.
        val applyToAllArray = mutableListOf<Any>()
        playerManager.mainTrackVideoArray.forEach {
            if (it.mediaType == YZPlayerClipMediaType.Video) {
                // Each video clip is recorded into its own model.
                val tempModel = YZForwardAndUndoToolsModel()
                // The helper may also write recordVideoSpeed onto a clip that has none.
                recordeClipSpeedAdjustSpeed(tempModel, it, playerManager)
                applyToAllArray.add(tempModel)
            } else {
                applyToAllArray.add(YZForwardAndUndoToolsModel())
            }
        }
        returnModel.applyToAllArray = applyToAllArray
    }

    /**
     * Video clips are indexed in the main track and others in the overlay list, matching
     * changeClipSpeedAdjustSpeed's lookup.
     */
    private fun recordeClipSpeedAdjustSpeed(returnModel: YZForwardAndUndoToolsModel, clipObj: YZPlayerClip, playerManager: YZPlayerManager) {
        returnModel.currentIndexFromTrack =
            if (clipObj.mediaType == YZPlayerClipMediaType.Video) playerManager.mainTrackVideoArray.indexOf(clipObj)
            else playerManager.overlayVideoArray.indexOf(clipObj)
        returnModel.mVideoSpeed = clipObj.speed
        // A zero recordVideoSpeed on the clip is filled in as 1/speed before copying, which
        // changes the clip itself; speed 4 gives 0.25.
        if (clipObj.recordVideoSpeed == 0f) {
            clipObj.recordVideoSpeed = 1f / clipObj.speed
        }
        returnModel.recordVideoSpeed = clipObj.recordVideoSpeed
        // Speed points are copied into new objects with currentTime and speedValue only;
        // percentTime stays 0.
        returnModel.mediaSpeedArray = clipObj.mediaSpeedArray.map {
            val tempModel = YZSpeedModel()
            tempModel.currentTime = it.currentTime
            tempModel.speedValue = it.speedValue
            tempModel
        }.toMutableList()
        returnModel.eType = clipObj.mediaType
        returnModel.keyFrameAniamtionModelArray = clipObj.keyFrameArray
            .map {
                it.clone()
            }
            .toMutableList()
    }

    /**
     * 记录调音
     */
    private fun recordeClipVolume(returnModel: YZForwardAndUndoToolsModel, clipObj: YZPlayerClip, playerManager: YZPlayerManager) {
        // Keeps volume, the reset-voice volume, the original-audio switch and cloned key frames.
        returnModel.currentIndexFromTrack = playerManager.mainTrackVideoArray.indexOf(clipObj)
        returnModel.audioPercent = clipObj.volume
        returnModel.audioPercentRecordeForResetVoice = clipObj.audioPercentRecordeForResetVoice
        returnModel.isVideoOrignalVoiceOn = clipObj.audioSwtich
        returnModel.keyFrameAniamtionModelArray = clipObj.keyFrameArray
            .map {
                it.clone()
            }
            .toMutableList()
    }

    /**
     * 记录调音应用于全部
     */
    private fun recordeClipVolumeApplyToAll(returnModel: YZForwardAndUndoToolsModel, clipObj: YZPlayerClip, playerManager: YZPlayerManager) {
        // Entries carry only index and volume. Non-Video slots get an empty model so positions
        // stay aligned.
        val applyToAllArray = ArrayList<YZForwardAndUndoToolsModel>()
        for (i in 0 until playerManager.mainTrackVideoArray.size) {
            val clipObj = playerManager.mainTrackVideoArray[i]
            val tempModel = YZForwardAndUndoToolsModel()
            if (clipObj.mediaType == YZPlayerClipMediaType.Video) {
                tempModel.currentIndexFromTrack = i
                tempModel.audioPercent = clipObj.volume
            }
            applyToAllArray.add(tempModel)
        }
        returnModel.applyToAllArray = applyToAllArray
    }


    /**
     * 记录调节
     */
    private fun recordeClipAdjust(returnModel: YZForwardAndUndoToolsModel, clipObj: YZPlayerClip, playerManager: YZPlayerManager) {
        // Keeps the eight color-adjust values and the main-track index.
        returnModel.currentIndexFromTrack = playerManager.mainTrackVideoArray.indexOf(clipObj)
        returnModel.contrastAdjustVal = clipObj.contrast
        returnModel.luminanceAdjustVal = clipObj.luminance
        returnModel.saturationAdjustVal = clipObj.saturation
        returnModel.sharpnessAdjustVal = clipObj.sharpness
        returnModel.hueAdjustVal = clipObj.hue
        returnModel.temperatureAdjustVal = clipObj.temperature
        returnModel.shadowHighlightAdjustVal = clipObj.shadows
        returnModel.vignetteAdjustVal = clipObj.vignette
    }

    /**
     * 记录特效参数调节
     */
    private fun recordeFxAdjustParam(returnModel: YZForwardAndUndoToolsModel, clipFx: YZPlayerClip, playerManager: YZPlayerManager) {
        returnModel.eType = clipFx.mediaType
        // The index is the clip's position in the fx list.
        returnModel.currentIndexFromTrack = playerManager.fxArray.indexOf(clipFx)
        // toMutableList makes a new list that holds the same parameter objects.
        returnModel.fxParamArray = clipFx.paramAdjustArray.toMutableList()
    }

    /**
     * 记录调节应用于全部
     */
    private fun recordeClipAdjustApplyToAll(returnModel: YZForwardAndUndoToolsModel, clipObj: YZPlayerClip, playerManager: YZPlayerManager) {
        // The top-level index records the clip the edit started from.
        returnModel.currentIndexFromTrack = playerManager.mainTrackVideoArray.indexOf(clipObj)

        val applyToAllArray = ArrayList<YZForwardAndUndoToolsModel>()
        for (i in 0 until playerManager.mainTrackVideoArray.size) {
            val clipObj = playerManager.mainTrackVideoArray[i]
            val tempModel = YZForwardAndUndoToolsModel()
            // Theme-created clips and other media types get an empty entry.
            if ((clipObj.mediaType == YZPlayerClipMediaType.Photo || clipObj.mediaType == YZPlayerClipMediaType.Video) && !clipObj.mbCreateByTheme) {
                tempModel.currentIndexFromTrack = i
                tempModel.contrastAdjustVal = clipObj.contrast
                tempModel.luminanceAdjustVal = clipObj.luminance
                tempModel.saturationAdjustVal = clipObj.saturation
                tempModel.sharpnessAdjustVal = clipObj.sharpness
                tempModel.hueAdjustVal = clipObj.hue
                tempModel.temperatureAdjustVal = clipObj.temperature
                tempModel.shadowHighlightAdjustVal = clipObj.shadows
                tempModel.vignetteAdjustVal = clipObj.vignette
            }
            applyToAllArray.add(tempModel)
        }
        returnModel.applyToAllArray = applyToAllArray
    }

    /**
     * 记录逆转
     */
    private fun recordeClipReverse(returnModel: YZForwardAndUndoToolsModel, clipObj: YZPlayerClip, playerManager: YZPlayerManager) {
        // Keeps trims and track times, plus a second copy of the trims and speed in the reverse
        // fields.
        returnModel.currentIndexFromTrack = playerManager.mainTrackVideoArray.indexOf(clipObj)
        returnModel.lmsLeftTrim = clipObj.clipTrimin
        returnModel.lmsRightTrim = clipObj.clipTrimout
        returnModel.startTimeOfTrack = clipObj.clipInTrackIn
        returnModel.endTimeOfTrack = clipObj.clipInTrackOut

        returnModel.reverseLeftTrim = clipObj.clipTrimin
        returnModel.reverseRightTrim = clipObj.clipTrimout
        returnModel.reverseVideoSpeed = clipObj.speed

        returnModel.videoReverseFileStr = clipObj.videoReverseFileStr
        returnModel.videoMattingReverseFileStr = clipObj.videoMattingReverseFileStr
        returnModel.originStrFilePath = clipObj.originStrFilePath
        returnModel.audioPercent = clipObj.volume

        returnModel.strFilePath = clipObj.clipFilePath

        // The reverse type is encoded as 1 for true and 2 for false.
        returnModel.isReverseVideoType = if (clipObj.isReverseVideoType) 1 else 2
        returnModel.mbFromAssetLibrary = clipObj.mbFromAssetLibrary
        returnModel.eType = clipObj.mediaType
    }


  private fun recordeClipRotate(
    model: YZForwardAndUndoToolsModel,
    mediaObj: YZPlayerClip,
    playerManager: YZPlayerManager
  ) {
    // Keeps position, whole-degree rotation and cloned key frames.
    model.currentIndexFromTrack = playerManager.mainTrackVideoArray.indexOf(mediaObj)
    model.objPoint = mediaObj.clipPositionToZero
    model.mRotationDegree = mediaObj.clipRotate.toInt()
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
    // Any flip other than None is recorded as true.
    model.clipFlip = (mediaObj.clipFlipType != YZPlayerClipFlipType.None)
  }

  private fun recordeClipRAndSEdit(
    model: YZForwardAndUndoToolsModel,
    mediaObj: YZPlayerClip,
    playerManager: YZPlayerManager
  ) {
    // Keeps the crop rect, crop rotation and aspect ratio.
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
    // Keeps index and type; undo removes the clip at that index.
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
    val index = playerManager.mainTrackVideoArray.indexOf(mediaObj)
    model.eType = mediaObj.mediaType
    model.currentIndexFromTrack = index
  }

  private fun recordeClipDuration(
    model: YZForwardAndUndoToolsModel,
    mediaObj: YZPlayerClip,
    playerManager: YZPlayerManager
  ) {
    // Keeps the source duration as the length to restore.
    model.currentIndexFromTrack = playerManager.mainTrackVideoArray.indexOf(mediaObj)
    model.mediaOriginalDuration = mediaObj.sourceDuration
    model.keyFrameAniamtionModelArray = mediaObj.keyFrameArray.map { it.clone() }.toMutableList()
  }

  private fun recordeClipDurationApplyToAll(
    model: YZForwardAndUndoToolsModel,
    mediaObj: YZPlayerClip,
    playerManager: YZPlayerManager
  ) {
    // One entry per main-track slot; only non-theme Photo slots carry data.
    val list = ArrayList<YZForwardAndUndoToolsModel>()
    for (i in 0 until playerManager.mainTrackVideoArray.size) {
      val obj = playerManager.mainTrackVideoArray[i]
      val model1 = YZForwardAndUndoToolsModel()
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
    // Keeps paths, background-removal state, type and library flag.
    model.currentIndexFromTrack = playerManager.mainTrackVideoArray.indexOf(mediaObj)
    model.removeBackgroundCurrentState = mediaObj.removeBackgroundCurrentState
    model.originStrFilePath = mediaObj.originStrFilePath
    model.isCurrentSelectedRemoveBackgroundState =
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
    // Keeps the A/B flag, both points and scales, plus the current position and scale.
    model.isAtoBEffect = mediaObj.hasAtoB
    model.APoint = mediaObj.clipAPositionToZero
    model.BPoint = mediaObj.clipBPositionToZero
    model.AScale = mediaObj.clipAScale
    model.BScale = mediaObj.clipBScale
    model.objPoint = mediaObj.clipPositionToZero
    model.objScale = mediaObj.clipScale
  }

  private fun recordeCustomWatermark(
    model: YZForwardAndUndoToolsModel,
    playerManager: YZPlayerManager
  ) {
    // Keeps the first watermark, or null when there is none.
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
    // The passed clip becomes the watermark to restore.
    model.deleteMediaObj = mediaObj
  }

  private fun recordeTransitionChangeDuration(
    model: YZForwardAndUndoToolsModel,
    mediaObj: YZPlayerClip,
    playerManager: YZPlayerManager
  ) {
    // Keeps index, object and duration of the transition.
    model.currentIndexFromTrack = playerManager.transitionArray.indexOf(mediaObj)
    model.deleteMediaObj = mediaObj
    model.transitionDuration = mediaObj.duration
  }

  private fun recordeTransitionApplyToAll(
    model: YZForwardAndUndoToolsModel,
    mediaObj: YZPlayerClip,
    playerManager: YZPlayerManager
  ) {
    // One entry per videoArray index; clips without a transition get a null object.
    val list = ArrayList<YZForwardAndUndoToolsModel>()
    for (i in 0 until playerManager.videoArray.size) {
      val clip = playerManager.transitionArray.firstOrNull { clip ->
        clip.clipTransitionIndex == i
      }
      val model1 = YZForwardAndUndoToolsModel()
      if (clip != null) {
        model1.currentIndexFromTrack = playerManager.transitionArray.indexOf(clip)
        model1.deleteMediaObj = clip
      } else {
        model1.deleteMediaObj = null
      }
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
    // Unknown types fall back to musicArray, so indexOf gives -1 for clips not in it.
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

  private fun recordeMusicVolume(
    model: YZForwardAndUndoToolsModel,
    mediaObj: YZPlayerClip,
    playerManager: YZPlayerManager
  ) {
    // Same list choice as recordeMusicAdd, then keeps volume, switch and key frames.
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
    model.isVideoOrignalVoiceOn = mediaObj.audioSwtich
    model.keyFrameAniamtionModelArray = mediaObj.keyFrameArray.map { it.clone() }.toMutableList()
  }

  private fun recordeMusicTrim(
    model: YZForwardAndUndoToolsModel,
    mediaObj: YZPlayerClip,
    playerManager: YZPlayerManager
  ) {
    // Keeps trims and track times under the clip's index in its list.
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
    // Reads the right half at index + 1. The saved range runs from the left half's trim-in to the
    // right half's trim-out, with the right half's track times.
    val index = musicArray.indexOf(mediaObj)
    val mediaObjSplit = musicArray[index + 1]
    model.currentIndexFromTrack = index + 1
    model.eType = mediaObj.mediaType
    model.indexPath = mediaObjSplit.indexPath
    model.splitAddObjAtIndex = index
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
    // Replace keeps a full deletion snapshot.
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
    // Keeps the fade flag and both fade values.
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
    // Keeps the loop flag and trim-out.
    model.currentIndexFromTrack = musicArray.indexOf(mediaObj)
    model.eType = mediaObj.mediaType
    model.indexPath = mediaObj.indexPath
    model.isMusicCycle = mediaObj.audioLoop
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
    // A copy keeps only position, path and start time.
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
    // Keeps sound-touch type, paths and library flag.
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
    // Keeps the clip object with its trims and times for reinsertion.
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
    // Dub changes are indexed in the dub list.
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
    // Keeps the voice changer type and paths, indexed in the dub list.
    model.currentIndexFromTrack = playerManager.dubArray.indexOf(mediaObj)
    model.eType = mediaObj.mediaType
    model.indexPath = mediaObj.indexPath
    model.voiceChangerType = mediaObj.voiceChangerType
    model.strFilePath = mediaObj.clipFilePath
    model.originStrFilePath = mediaObj.originStrFilePath
    model.mbFromAssetLibrary = mediaObj.mbFromAssetLibrary
  }


    private fun recordeVideoAudioConvert(model: YZForwardAndUndoToolsModel, mediaObj: YZPlayerClip, playerManager: YZPlayerManager) {
        // Main-track clip: keeps sound-touch values and audio paths.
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

    private fun recordeVideoAudioConvertForHS(model: YZForwardAndUndoToolsModel, mediaObj: YZPlayerClip, playerManager: YZPlayerManager) {
        // Main-track clip: keeps the voice changer type and audio paths.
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

    private fun recordeOverlayAdd(model: YZForwardAndUndoToolsModel, mediaObj: YZPlayerClip, playerManager: YZPlayerManager) {
        // Keeps index, path and times of an added overlay.
        val i = playerManager.findIndexClipInArray(mediaObj)
        model.currentIndexFromTrack = i
        model.eType = mediaObj.mediaType
        model.indexPath = mediaObj.indexPath
        model.startTimeOfTrack = mediaObj.clipInTrackIn
        model.endTimeOfTrack = mediaObj.clipInTrackOut
    }

    private fun recordeThemeOverlayTextChanged(model: YZForwardAndUndoToolsModel, mediaObj: YZPlayerClip, playerManager: YZPlayerManager) {
        // Indexed in the theme text list.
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
        // Keeps text, font fields and path.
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
        // Keeps the clip object, its times and its frame.
        val i = playerManager.findIndexClipInArray(mediaObj)
        model.startTimeOfTrack = mediaObj.clipInTrackIn
        model.endTimeOfTrack = mediaObj.clipInTrackOut
        model.currentIndexFromTrack = i
        model.eType = mediaObj.mediaType
        model.indexPath = mediaObj.indexPath
        model.deleteMediaObj = mediaObj
        // The frame rect spans from the position to position plus size.
        model.textDisplayRect = RectF(mediaObj.clipPositionToZero.x, mediaObj.clipPositionToZero.y,
            mediaObj.clipPositionToZero.x + mediaObj.clipSizeToZero.width,
            mediaObj.clipPositionToZero.y + mediaObj.clipSizeToZero.height)
    }

    private fun recordeOverlayAnimationInAndOut(model: YZForwardAndUndoToolsModel, mediaObj: YZPlayerClip, playerManager: YZPlayerManager) {
        // Keeps all three animation ids and durations.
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
        // Keeps the font fields of a theme text clip.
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
        // Keeps the font fields of a subtitle-type clip.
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
        // Keeps the font fields and the color.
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
        // Keeps color and path.
        val i = playerManager.findIndexClipInArray(mediaObj)
        model.currentIndexFromTrack = i
        model.eType = mediaObj.mediaType
        model.indexPath = mediaObj.indexPath
        model.textColor = mediaObj.textColor
        model.strFilePath = mediaObj.clipFilePath
    }

    private fun recordeOverlayEditTextBorderColor(model: YZForwardAndUndoToolsModel, mediaObj: YZPlayerClip, playerManager: YZPlayerManager) {
        // Keeps stroke color, text color and path.
        val i = playerManager.findIndexClipInArray(mediaObj)
        model.currentIndexFromTrack = i
        model.eType = mediaObj.mediaType
        model.indexPath = mediaObj.indexPath
        model.hicknessColor = mediaObj.textStrokeColor
        model.textColor = mediaObj.textColor
        model.strFilePath = mediaObj.clipFilePath
    }

    private fun recordeOverlayEditTextAlign(model: YZForwardAndUndoToolsModel, mediaObj: YZPlayerClip, playerManager: YZPlayerManager) {
        // Keeps the alignment and path.
        val i = playerManager.findIndexClipInArray(mediaObj)
        model.currentIndexFromTrack = i
        model.eType = mediaObj.mediaType
        model.indexPath = mediaObj.indexPath
        model.textAlign = mediaObj.textAliginType
        model.strFilePath = mediaObj.clipFilePath
    }

    private fun recordeOverlayEditTextStatus(model: YZForwardAndUndoToolsModel, mediaObj: YZPlayerClip, playerManager: YZPlayerManager) {
        // Keeps the three style flags and path.
        val i = playerManager.findIndexClipInArray(mediaObj)
        model.currentIndexFromTrack = i
        model.eType = mediaObj.mediaType
        model.indexPath = mediaObj.indexPath
        model.isBold = mediaObj.textBold
        model.isItalic = mediaObj.textItalic
        model.isShadow = mediaObj.textShadow
        model.strFilePath = mediaObj.clipFilePath
    }

    private fun recordeOverlayEditTextBorderValue(model: YZForwardAndUndoToolsModel, mediaObj: YZPlayerClip, playerManager: YZPlayerManager) {
        // Keeps the stroke width and path.
        val i = playerManager.findIndexClipInArray(mediaObj)
        model.currentIndexFromTrack = i
        model.eType = mediaObj.mediaType
        model.indexPath = mediaObj.indexPath
        model.hickness = mediaObj.textStrokeWidth
        model.strFilePath = mediaObj.clipFilePath
    }

    private fun recordeOverlayEditTextAlpha(model: YZForwardAndUndoToolsModel, mediaObj: YZPlayerClip, playerManager: YZPlayerManager) {
        // Keeps alpha and path.
        val i = playerManager.findIndexClipInArray(mediaObj)
        model.currentIndexFromTrack = i
        model.eType = mediaObj.mediaType
        model.indexPath = mediaObj.indexPath
        model.textAlpha = mediaObj.clipAlpha
        model.strFilePath = mediaObj.clipFilePath
    }

    private fun recordeOverlayCopy(model: YZForwardAndUndoToolsModel, mediaObj: YZPlayerClip, playerManager: YZPlayerManager) {
        // Keeps index, path, times and frame rect of a copied overlay.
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
        // Keeps everything changeOverlayAdd needs to reinsert the clip, including the object
        // itself.
        val i = playerManager.findIndexClipInArray(mediaObj)
        model.currentIndexFromTrack = i
        model.indexPath = mediaObj.indexPath
        model.deleteMediaObj = mediaObj
        model.eType = mediaObj.mediaType
        model.strFilePath = mediaObj.clipFilePath
        model.mbFromAssetLibrary = mediaObj.mbFromAssetLibrary
        model.textDisplayRect = RectF(mediaObj.clipPositionToZero.x, mediaObj.clipPositionToZero.y,
            mediaObj.clipPositionToZero.x + mediaObj.clipSizeToZero.width,
            mediaObj.clipPositionToZero.y + mediaObj.clipSizeToZero.height)
        model.text = mediaObj.clipText
        model.startTimeOfTrack = mediaObj.clipInTrackIn
        model.endTimeOfTrack = mediaObj.clipInTrackOut
    }

    private fun recordeOverlayScrollSpeed(model: YZForwardAndUndoToolsModel, mediaObj: YZPlayerClip, playerManager: YZPlayerManager) {
        // Keeps the scroll speed.
        val i = playerManager.findIndexClipInArray(mediaObj)
        model.currentIndexFromTrack = i
        model.eType = mediaObj.mediaType
        model.indexPath = mediaObj.indexPath
        model.motion_speed = mediaObj.motion_speed
    }

    private fun recordeOverlayScrollDirection(model: YZForwardAndUndoToolsModel, mediaObj: YZPlayerClip, playerManager: YZPlayerManager) {
        // Keeps the scroll direction.
        val i = playerManager.findIndexClipInArray(mediaObj)
        model.currentIndexFromTrack = i
        model.eType = mediaObj.mediaType
        model.indexPath = mediaObj.indexPath
        model.motion_director = mediaObj.motion_director
    }

    private fun recordeFilterAdd(model: YZForwardAndUndoToolsModel, mediaObj: YZPlayerClip, playerManager: YZPlayerManager) {
        // Keeps the filter path, strength and pro flag.
        val i = playerManager.findIndexClipInArray(mediaObj)
        model.currentIndexFromTrack = i
        model.eType = mediaObj.mediaType
        model.eEffectPath = mediaObj.filterPath
        model.power = mediaObj.filterPower
        model.isProFilter = mediaObj.isProFilter
    }

    private fun recordeFilterStrength(model: YZForwardAndUndoToolsModel, mediaObj: YZPlayerClip, playerManager: YZPlayerManager) {
        // Keeps filter path, strength and key frames.
        model.currentIndexFromTrack = playerManager.findIndexClipInArray(mediaObj)
        model.eType = mediaObj.mediaType
        model.eEffectPath = mediaObj.filterPath
        model.power = mediaObj.filterPower
        // The key frames are cloned one by one into a new list.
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
     * matches clip n; an empty videoArray gives an empty list. Each photo or video clip is
     * recorded into its own model.
     */
    private fun recordeFilterApplyToAll(model: YZForwardAndUndoToolsModel, playerManager: YZPlayerManager) {
        var i: Int = 0
        val list = java.util.ArrayList<Any>()
        val size = playerManager.videoArray.size
        while (i < size) {
            val clipList: YZPlayerClip = playerManager.videoArray.get(i)
            if (clipList.mediaType === YZPlayerClipMediaType.Photo || clipList.mediaType === YZPlayerClipMediaType.Video) {
                // Photo and video clips are each recorded into their own model
                val clipModel = YZForwardAndUndoToolsModel()
                // Each Photo or Video slot gets its own filter snapshot.
                recordeFilterAdd(clipModel, clipList, playerManager)
                list.add(clipModel)
            } else {
                val tempModel: YZForwardAndUndoToolsModel = YZForwardAndUndoToolsModel()
                list.add(tempModel)
            }
            i++
        }
        model.applyToAllArray = list
    }

    private fun recordeOverlayVideoAdd(model: YZForwardAndUndoToolsModel, mediaObj: YZPlayerClip, playerManager: YZPlayerManager) {
        // Keeps index, path and times of an added overlay video.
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
        // Keeps index, type and path only.
        val i = playerManager.findIndexClipInArray(mediaObj)
        model.currentIndexFromTrack = i
        model.eType = mediaObj.mediaType
        model.indexPath = mediaObj.indexPath
    }

    private fun recordeOverlayVideoAdjust(model: YZForwardAndUndoToolsModel, mediaObj: YZPlayerClip, playerManager: YZPlayerManager) {
        // Keeps the eight color-adjust values.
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

    private fun recordeOverlayVideoVolume(model: YZForwardAndUndoToolsModel, mediaObj: YZPlayerClip, playerManager: YZPlayerManager) {
        // Keeps volume, the reset-voice volume and the original-audio switch.
        val i = playerManager.findIndexClipInArray(mediaObj)
        model.currentIndexFromTrack = i
        model.audioPercent = mediaObj.volume
        model.audioPercentRecordeForResetVoice = mediaObj.audioPercentRecordeForResetVoice
        model.isVideoOrignalVoiceOn = mediaObj.audioSwtich
    }

    private fun recordeOverlayVideoVoiceChangerForHS(model: YZForwardAndUndoToolsModel, mediaObj: YZPlayerClip, playerManager: YZPlayerManager) {
        // Keeps the voice changer type and paths.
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
        var i: Int
        // Video and Photo are indexed in the main track and others through findIndexClipInArray,
        // matching currentClipFromModel.
        if (mediaObj.mediaType === YZPlayerClipMediaType.Video || mediaObj.mediaType === YZPlayerClipMediaType.Photo) {
            i = playerManager.mainTrackVideoArray.indexOf(mediaObj)
        } else {
            i = playerManager.findIndexClipInArray(mediaObj)
        }
        model.eType = mediaObj.mediaType
        model.currentIndexFromTrack = i
        // Keeps alpha and cloned key frames.
        model.overlay_opacity = mediaObj.clipAlpha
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

    private fun recordeAudioSeperation(model: YZForwardAndUndoToolsModel, mediaObj: YZPlayerClip, playerManager: YZPlayerManager) {
        // Keeps the separation flag of a main-track clip.
        val i: Int = playerManager.mainTrackVideoArray.indexOf(mediaObj)
        model.eType = mediaObj.mediaType
        model.currentIndexFromTrack = i
        model.isAudioSeperation = mediaObj.isAudioSeperation
    }

    private fun recordeAudioRecovery(model: YZForwardAndUndoToolsModel, mediaObj: YZPlayerClip, playerManager: YZPlayerManager) {
        // Keeps the separation flag for recovery.
        val i: Int = playerManager.mainTrackVideoArray.indexOf(mediaObj)
        model.eType = mediaObj.mediaType
        model.currentIndexFromTrack = i
        model.isAudioSeperation = mediaObj.isAudioSeperation
    }

    private fun recordeOverlayVideoReverse(model: YZForwardAndUndoToolsModel, mediaObj: YZPlayerClip, playerManager: YZPlayerManager) {
        // Keeps trims, times, reverse paths, speed and volume.
        val i = playerManager.findIndexClipInArray(mediaObj)
        model.currentIndexFromTrack = i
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
        model.isReverseVideoType = if (mediaObj.isReverseVideoType) 1 else 2
        model.mbFromAssetLibrary = mediaObj.mbFromAssetLibrary
        model.eType = mediaObj.mediaType
    }


    private fun recordeOverlayVideoSplit(model: YZForwardAndUndoToolsModel, mediaObj: YZPlayerClip, playerManager: YZPlayerManager) {
        // Snapshot of the clip before the cut, used to restore the left half on undo.
        val indexSpl = playerManager.findIndexClipInArray(mediaObj)
        model.keyFrameAniamtionModelArray = mediaObj!!.keyFrameArray.map { it.clone() }.toMutableList()
        // Indexed at the slot after the clip, where the right half lands.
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
        recordeOverlayVideoSpeedAdjustSpeed(model, mediaObj, playerManager)
    }
    private fun recordeOverlayVideoSpeedAdjustSpeed(model: YZForwardAndUndoToolsModel, mediaObj: YZPlayerClip, playerManager: YZPlayerManager) {
        // Keeps speed, curve, key frames, trims and times.
        model.currentIndexFromTrack = playerManager.findIndexClipInArray(mediaObj)
        model.mVideoSpeed = mediaObj.speed
        if (mediaObj.recordVideoSpeed == 0.0f) {
            // A zero recordVideoSpeed on the clip is filled in as 1/speed first.
            mediaObj.recordVideoSpeed = 1.0f / mediaObj.speed
        }
        model.recordVideoSpeed = mediaObj.recordVideoSpeed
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
        // Keeps the clip object, its times and frame rect for reinsertion.
        model.currentIndexFromTrack = playerManager.findIndexClipInArray(mediaObj)
        model.indexPath = mediaObj.indexPath
        model.deleteMediaObj = mediaObj
        model.startTimeOfTrack = mediaObj.clipInTrackIn
        model.endTimeOfTrack = mediaObj.clipInTrackOut
        var rect = RectF(mediaObj.clipPositionToZero.x, mediaObj.clipPositionToZero.y, (mediaObj.clipPositionToZero.x + mediaObj.clipSizeToZero.width), (mediaObj.clipPositionToZero.y + mediaObj.clipSizeToZero.height))
        model.textDisplayRect = rect
        model.eType = mediaObj.mediaType
    }

    // 覆盖轨道，自定义蒙板修改
    private fun recordeOverlayCustomMask(model: YZForwardAndUndoToolsModel, mediaObj: YZPlayerClip, playerManager: YZPlayerManager) {
        // Keeps the overlay mask geometry, types, blend and opacity.
        model.currentIndexFromTrack = playerManager.findIndexClipInArray(mediaObj)
        model.indexPath = mediaObj.indexPath
        // The mask type is stored in both the key-type and the type fields.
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
        // Keeps the same mask fields for a main-track clip.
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
        // Keeps paths, background-removal state and the clip object.
        model.currentIndexFromTrack = playerManager.findIndexClipInArray(mediaObj)
        model.eType = mediaObj.mediaType
        model.indexPath = mediaObj.indexPath
        model.strFilePath = mediaObj.clipFilePath
        model.mbFromAssetLibrary = mediaObj.mbFromAssetLibrary
        model.removeBackgroundCurrentState = mediaObj.removeBackgroundCurrentState
        model.originStrFilePath = mediaObj.originStrFilePath
        model.isCurrentSelectedRemoveBackgroundState = mediaObj.isCurrentSelectedRemoveBackgroundState
        model.removeBackgroundStrFilePath = mediaObj.removeBackgroundStrFilePath
        model.deleteMediaObj = mediaObj
    }

    // 打码添加
    private fun recordeMosaicAdd(model: YZForwardAndUndoToolsModel, mediaObj: YZPlayerClip, playerManager: YZPlayerManager) {
        // Keeps index, path, file path and times.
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
        // The index is always 0, so the restoring add inserts at the front. The frame uses
        // clipInfoWidth and clipInfoHeight rather than clipSizeToZero.
        model.currentIndexFromTrack = 0
        model.indexPath = mediaObj.indexPath
        model.deleteMediaObj = mediaObj
        model.startTimeOfTrack = mediaObj.clipInTrackIn
        model.endTimeOfTrack = mediaObj.clipInTrackOut
        model.eType = mediaObj.mediaType
        model.strFilePath = mediaObj.clipFilePath
        var rect = RectF(mediaObj.clipPositionToZero.x, mediaObj.clipPositionToZero.y, (mediaObj.clipPositionToZero.x + mediaObj.clipInfoWidth), (mediaObj.clipPositionToZero.y + mediaObj.clipInfoHeight))
        model.textDisplayRect = rect
    }

    // 马赛克修改
    private fun recordeMosaicChange(model: YZForwardAndUndoToolsModel, mediaObj: YZPlayerClip, playerManager: YZPlayerManager) {
        // A change keeps a full deletion snapshot.
        recordeMosaicDelete(model, mediaObj, playerManager)
    }


    // 特效添加
    private fun recordeEffectAdd(model: YZForwardAndUndoToolsModel, mediaObj: YZPlayerClip, playerManager: YZPlayerManager) {
        // Keeps index, path and times.
        model.currentIndexFromTrack = playerManager.findIndexClipInArray(mediaObj)
        model.eType = mediaObj.mediaType
        model.indexPath = mediaObj.indexPath
        model.startTimeOfTrack = mediaObj.clipInTrackIn
        model.endTimeOfTrack = mediaObj.clipInTrackOut
    }

    // 特效复制
    private fun recordeEffectCopy(model: YZForwardAndUndoToolsModel, mediaObj: YZPlayerClip, playerManager: YZPlayerManager) {
        // A copy keeps the same snapshot as an add.
        recordeEffectAdd(model, mediaObj, playerManager)
    }

    // 特效音乐修改
    private fun recordeEffectMusicChange(model: YZForwardAndUndoToolsModel, mediaObj: YZPlayerClip, playerManager: YZPlayerManager) {
        // Keeps the volume.
        model.currentIndexFromTrack = playerManager.findIndexClipInArray(mediaObj)
        model.eType = mediaObj.mediaType
        model.indexPath = mediaObj.indexPath
        model.audioPercent = mediaObj.volume
    }

    // 特效删除
    private fun recordeEffectDelete(model: YZForwardAndUndoToolsModel, mediaObj: YZPlayerClip, playerManager: YZPlayerManager) {
        // Keeps the effect object and its times for reinsertion.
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
        // Replace keeps a deletion snapshot.
        recordeEffectDelete(model, mediaObj, playerManager)
    }

    // 绘图添加
    private fun recordeDrawingAdd(model: YZForwardAndUndoToolsModel, mediaObj: YZPlayerClip, playerManager: YZPlayerManager) {
        // Keeps index, path and times.
        model.currentIndexFromTrack = playerManager.findIndexClipInArray(mediaObj)
        model.eType = mediaObj.mediaType
        model.indexPath = mediaObj.indexPath
        model.startTimeOfTrack = mediaObj.clipInTrackIn
        model.endTimeOfTrack = mediaObj.clipInTrackOut
    }

    // 绘图动画编辑
    private fun recordeDrawingEditFade(model: YZForwardAndUndoToolsModel, mediaObj: YZPlayerClip, playerManager: YZPlayerManager) {
        // Keeps animation ids and durations.
        model.currentIndexFromTrack = playerManager.findIndexClipInArray(mediaObj)
        model.eType = mediaObj.mediaType
        model.indexPath = mediaObj.indexPath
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
        // Keeps the drawing object and its times for reinsertion.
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
        // Indexed in the music list.
        model.currentIndexFromTrack = playerManager.musicArray.indexOf(mediaObj)
        model.eType = mediaObj.mediaType
        model.mVideoSpeed = mediaObj.speed
        var clipTrimin = mediaObj.clipTrimin
        var duration = mediaObj.duration
        model.startTimeOfTrack = mediaObj.clipInTrackIn
        model.endTimeOfTrack = mediaObj.clipInTrackOut
        // A zero speed stops here and leaves the origin values unset, so there is no division by
        // zero.
        if (model.mVideoSpeed == 0f) {
            return
        }
        // At speed 2, a trim-in of 2000 is stored as 1000, and changeMusicSpeedAdjustSpeed
        // multiplies it back.
        model.musicOriginLeftTrim = clipTrimin / model.mVideoSpeed
        model.musicOriginDuration = duration / model.mVideoSpeed
    }

    // 文字编辑
    private fun recordeOverlayEditTextSpace(model: YZForwardAndUndoToolsModel, mediaObj: YZPlayerClip, playerManager: YZPlayerManager) {
        // Only index, type and path are kept.
        model.currentIndexFromTrack = playerManager.findIndexClipInArray(mediaObj)
        model.eType = mediaObj.mediaType
        model.indexPath = mediaObj.indexPath

    }

    // 替换
    private fun recordeOverlayReplace(model: YZForwardAndUndoToolsModel, mediaObj: YZPlayerClip, playerManager: YZPlayerManager) {
        // Replace keeps a full deletion snapshot.
        recordeOverlayDelete(model, mediaObj, playerManager)
    }

    // 改变裁剪范围
    private fun recordeStickerTrimChanged(model: YZForwardAndUndoToolsModel, mediaObj: YZPlayerClip, playerManager: YZPlayerManager) {
        // Keeps times and trims.
        model.currentIndexFromTrack = playerManager.findIndexClipInArray(mediaObj)
        model.eType = mediaObj.mediaType
        model.indexPath = mediaObj.indexPath
        model.startTimeOfTrack = mediaObj.clipInTrackIn
        model.endTimeOfTrack = mediaObj.clipInTrackOut
        model.lmsLeftTrim = mediaObj.clipTrimin
        model.lmsRightTrim = mediaObj.clipTrimout
    }

    // 位置、大小和角度
    private fun recordeStickerRect(model: YZForwardAndUndoToolsModel, mediaObj: YZPlayerClip, playerManager: YZPlayerManager) {
        // Keeps the frame and angle according to media type.
        model.currentIndexFromTrack = playerManager.findIndexClipInArray(mediaObj)
        model.eType = mediaObj.mediaType
        model.indexPath = mediaObj.indexPath
        val clipPositionToZero = mediaObj!!.clipPositionToZero
        val clipSizeToZero = mediaObj.clipSizeToZero
        // Fx and FxSubtitle put the rotation in fx_angle and also keep the scale. Sticker and
        // other types use overlay_angle. CustomFXWaterMark keeps only waterMarkRect.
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
        // Keeps frame, angle and cloned key frames.
        model.currentIndexFromTrack = playerManager.findIndexClipInArray(mediaObj)
        model.eType = mediaObj.mediaType
        model.indexPath = mediaObj.indexPath
        var clipPositionToZero = mediaObj!!.clipPositionToZero
        var clipSizeToZero = mediaObj.clipSizeToZero
        model.textDisplayRect = RectF(clipPositionToZero.x, clipPositionToZero.y, (clipPositionToZero.x + clipSizeToZero.width), (clipPositionToZero.y + clipSizeToZero.height))
        model.overlay_angle = mediaObj.clipRotate
        model.keyFrameAniamtionModelArray = mediaObj.keyFrameArray.map { it.clone() }.toMutableList()
    }

    // 关键帧
    private fun recordeKeyFrame(model: YZForwardAndUndoToolsModel, mediaObj: YZPlayerClip, playerManager: YZPlayerManager) {
        // Keeps cloned key frames under the clip's index and path.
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
