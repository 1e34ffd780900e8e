package com.obsavel.libvideoeditorunity.undo

import com.obsavel.libvideoeditorunity.YZPlayerClip
import com.obsavel.libvideoeditorunity.YZPlayerClipMediaType

// Holds the status callbacks and the undo and forward stacks, and records
// single edits onto the undo stack.
object YZForwardAndUndoTools {
    /**
     * The last element is the newest entry, as recordeNoVipCancelScrollText relies on when it
     * removes from the end.
     */
    private val undoDataArray: MutableList<YZForwardAndUndoToolsModel> = ArrayList()
    private val forwardDataArray: MutableList<YZForwardAndUndoToolsModel> = ArrayList()

    var canClickUndoBlock: ((Boolean) -> Unit)? = null
    var canClickForwardBlock: ((Boolean) -> Unit)? = null

    private var onStatusChanged: ((Boolean, Boolean) -> Unit)? = null

    fun setOnStatusChangedListener(listener: (Boolean, Boolean) -> Unit) {
        onStatusChanged = listener
    }

    /**
     * Both stacks are emptied before a single status notification, so listeners never see one
     * stack cleared and the other still full.
     */
    fun cleanAllDataArray() {
        undoDataArray.clear()
        forwardDataArray.clear()
        notifyStatus()
    }

    fun recordeThemeTextChangedWithType(changedType: YZForwardAndUndoToolsType,
                                        headText: String,
                                        tailText: String,
                                        currentObj: Any?,
                                        timeline: Any?,
                                        themeHeaderStatus: Boolean = false,
                                        themeTailStatus: Boolean = false) {
        // Every recording path runs this before pushing its entry and calls notifyStatus after it,
        // so listeners see the stacks with the new entry in place.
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

    fun recordeTransitionChangedWithType(changedType: YZForwardAndUndoToolsType,
                                         currentObj: Any?,
                                         timeline: Any?,
                                         currentIndex: Int,
                                         modelConfigurator: ((YZForwardAndUndoToolsModel) -> Unit)? = null) {
        cleanForwardDataArray()
        undoDataArray.add(YZForwardAndUndoToolsModel().apply {
            this.toolsType          = changedType
            this.currentIndexOfTrans = currentIndex
            // The configurator runs after toolsType and currentIndexOfTrans are set, so whatever
            // it assigns to them wins.
            modelConfigurator?.invoke(this)
        })
        notifyStatus()
    }

    fun recordeClipAddRatedWithCurrentMediaObjIndex(index: Int,
                                                    addCount: Int,
                                                    timeline: Any?) {
        cleanForwardDataArray()
        undoDataArray.add(YZForwardAndUndoToolsModel().apply {
            this.toolsType              = YZForwardAndUndoToolsType.ClipRatedAdd
            this.currentIndexFromTrack  = index
            // For a rated add, splitAddObjAtIndex holds addCount, the number added, not an index.
            this.splitAddObjAtIndex     = addCount
        })
        notifyStatus()
    }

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
                // Only the non-clip branch shifts the first index of each path down by one: a
                // fromIndexPath of (3, 5) is stored as (2, 5). The second index and the ClipSort
                // paths are kept as given.
                this.indexPath              = Pair(fromIndexPath.first - 1, fromIndexPath.second)
                this.toindexPath            = Pair(toIndexPath.first - 1,   toIndexPath.second)
                this.startTimeOfTrack       = startTime
                this.endTimeOfTrack         = endTime
            }
        }
        undoDataArray.add(model)
        notifyStatus()
    }

    fun recordeAudioToTextWithDeleteTextObjArray(deleteTextArray: List<Any>,
                                                 addTextObjArray: List<Any>,
                                                 timeline: Any?) {
        cleanForwardDataArray()
        undoDataArray.add(YZForwardAndUndoToolsModel().apply {
            this.toolsType       = YZForwardAndUndoToolsType.OverlayAudioToText
            this.deleteTextArray = deleteTextArray
            this.addTextArray    = addTextObjArray
        })
        notifyStatus()
    }

    fun recordeAudioToTextWithDeleteBatchArray(deleteBatchArray: List<Any>,
                                               timeline: Any?) {
        cleanForwardDataArray()
        undoDataArray.add(YZForwardAndUndoToolsModel().apply {
            this.toolsType       = YZForwardAndUndoToolsType.OverlayAudioToTextBatchDelete
            this.deleteTextArray = deleteBatchArray
        })
        notifyStatus()
    }

    fun recordeNoVipConfirmTheme() {
        // Removes flagged entries from both stacks; when none are flagged, only the status is
        // re-sent.
        forwardDataArray.removeAll { it.isNoVIPCancel }
        undoDataArray.removeAll { it.isNoVIPCancel }
        notifyStatus()
    }

    fun recordeNoVipCancelScrollText() {
        if (undoDataArray.isNotEmpty())
            // Drops only the newest undo entry, whatever its type and flag, and does nothing when
            // the stack is empty. Unlike the other no-VIP handlers, the forward stack is left
            // untouched.
            undoDataArray.removeAt(undoDataArray.size - 1)
        notifyStatus()
    }

    fun recordeNoVipCancelAdjust() {
        // Same filtering as recordeNoVipConfirmTheme: only entries with isNoVIPCancel set are
        // removed, from both stacks.
        forwardDataArray.removeAll { it.isNoVIPCancel }
        undoDataArray.removeAll { it.isNoVIPCancel }
        notifyStatus()
    }

    fun recordeMediaObjCopyWithCurrentObj(index: Int,
                                          copyIndex: Int,
                                          copyAddTime: Float,
                                          timeline: Any?,
                                          isMusicTrack: Boolean) {
        cleanForwardDataArray()
        undoDataArray.add(YZForwardAndUndoToolsModel().apply {
            // One entry type per track kind: music copies and overlay copies are recorded
            // identically apart from toolsType.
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
            // needDelete swaps the two roles. With it set, textClip is stored as deleteMediaObj
            // and withAudioClip as recordeMediaObj; without it, the reverse.
            this.deleteMediaObj        = if (needDelete) textClip else withAudioClip
            this.recordeMediaObj       = if (needDelete) withAudioClip else textClip
            this.reloadTrackIndex      = needReloadIndex
        })
        notifyStatus()
    }

}
