package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.detial

import androidx.lifecycle.ViewModel
import com.obsavel.libvideoeditorunity.YZPlayerClip
import com.obsavel.libvideoeditorunity.YZPlayerManager
import com.obsavel.libvideoeditorunity.YZPlayerManagerPlayerControlDelegate
import com.obsavel.libvideoeditorunity.datamodel.YZSpeedModel
import hl.productor.aveditor.AmLiveWindow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import timber.log.Timber

/** 默认每秒像素 */
const val DEFAULT_PER_SECOND_DP = 30f
/** 每秒最小像素 */
const val PER_SECOND_MIN_DP = 30f
/** 每秒最大像素 */
const val PER_SECOND_MAX_DP = 1800f

/** 节点拖动最小距离 (dp) */
private const val DRAG_MIN_DP = 4f

/**
 * Same tag as InitClipPlayerTask, so both log under one tag.
 */
private const val TAG = "AdjustSpeedVM"

/**
 * Speed-curve ("speed points") page of one clip: the clip's trimmed source range is split into
 * [SpeedNode] segments, each with its own speed, shown on a timeline whose axis is source seconds
 * from the trim-in. Edits go to a copy of the clip ([workingClip]) previewed in an own player;
 * [buildConfirmResult] hands the copy, with its `mediaSpeedArray` filled, back to the editor.
 */
class AdjustSpeedDetailViewModel : ViewModel() {

    /** Player of this page, independent of the editor's. */
    val playManager = YZPlayerManager()

    /** Copy of the edited clip; null until [initClip]. */
    internal var workingClip: YZPlayerClip? = null

    internal val _uiState = MutableStateFlow(AdjustSpeedDetailUiState())
    val uiState: StateFlow<AdjustSpeedDetailUiState> = _uiState.asStateFlow()

    private val undoStack = ArrayDeque<List<SpeedNode>>()
    private val redoStack = ArrayDeque<List<SpeedNode>>()
    private var initialNodes: List<SpeedNode> = emptyList()
    private var dragStartNodes: List<SpeedNode>? = null
    private var lastSpeedEditIndex = -1

    init {
        playManager.playControlDelegate = object : YZPlayerManagerPlayerControlDelegate {
            override fun yzplayerDidFinishPlay() {
                playManager.playerManagerPause()
                _uiState.update { it.copy(isPlaying = false) }
            }

            override fun yzplayerPlayProgress(progress: Float) {
                val nodes = _uiState.value.speedNodes
                val playTotal = calcPlayTimeFromScrollSec(_uiState.value.totalDuration, nodes)
                val sec = calcScrollSecFromPlayTime(progress * playTotal, nodes)
                _uiState.update { it.copy(currentTimeSec = sec, scrollToSec = sec) }
            }
        }
    }

    /** Starts editing a copy of [clip], previewed in [liveWindow], at source time [currentTimeSec]. */
    fun initClip(clip: YZPlayerClip, currentTimeSec: Float, liveWindow: AmLiveWindow) {
        val copy = clip.clone()
        workingClip = copy
        val total = (clip.clipTrimout - clip.clipTrimin).takeIf { it > 0f } ?: clip.sourceDuration
        val models = clip.mediaSpeedArray
        val nodes = if (models.isEmpty()) {
            listOf(SpeedNode(0f, total, clip.speed.takeIf { it > 0f } ?: 1f, DEFAULT_PER_SECOND_DP, true))
        } else {
            models.mapIndexed { i, m ->
                val end = models.getOrNull(i + 1)?.currentTime ?: total
                SpeedNode(m.currentTime, end, m.speedValue, DEFAULT_PER_SECOND_DP, i == 0)
            }
        }
        initialNodes = nodes
        undoStack.clear(); redoStack.clear()
        _uiState.update {
            AdjustSpeedDetailUiState(
                speedNodes = nodes,
                totalDuration = total,
                leftTrimSec = 0f,
                rightTrimSec = total,
                selectedSpeed = nodes.first().speedValue,
            )
        }
        InitClipPlayerTask(nodes, this, liveWindow, currentTimeSec).execute()
        refreshFlags()
    }

    /** Writes [nodes] as the copy's speed points (one per segment start). */
    internal fun applySpeedArrayOnly(nodes: List<SpeedNode>) {
        val clip = workingClip ?: return
        clip.mediaSpeedArray = nodes.map { node ->
            YZSpeedModel().apply {
                currentTime = node.startTime
                speedValue = node.speedValue
                percentTime = if (nodes.last().endTime > 0f) node.startTime / nodes.last().endTime else 0f
            }
        }
        clip.speed = 1f
    }

    /** Play time (s) at source time [sec]: each segment part counts as its length / speed. */
    internal fun calcPlayTimeFromScrollSec(sec: Float, nodes: List<SpeedNode>): Float =
        nodes.sumOf { n -> ((minOf(sec, n.endTime) - n.startTime).coerceAtLeast(0f) / n.speedValue).toDouble() }.toFloat()

    /** Source time (s) reached after [playTime] s of playback (the inverse of [calcPlayTimeFromScrollSec]). */
    internal fun calcScrollSecFromPlayTime(playTime: Float, nodes: List<SpeedNode>): Float {
        var acc = 0f
        for (n in nodes) {
            val segPlay = (n.endTime - n.startTime) / n.speedValue
            if (playTime <= acc + segPlay) return n.startTime + (playTime - acc) * n.speedValue
            acc += segPlay
        }
        return nodes.lastOrNull()?.endTime ?: 0f
    }

    /** Selects the segment under the play position [playTime] (always when [force]). */
    internal fun updateNodeSelectionByPlayTime(playTime: Float, force: Boolean) {
        val nodes = _uiState.value.speedNodes
        val index = indexAt(calcScrollSecFromPlayTime(playTime, nodes), nodes)
        if (force || nodes.getOrNull(index)?.isSelect == false) selectNode(index)
    }

    fun selectNode(index: Int) {
        val nodes = _uiState.value.speedNodes
        if (index !in nodes.indices) return
        _uiState.update {
            it.copy(speedNodes = nodes.mapIndexed { i, n -> n.copy(isSelect = i == index) }, selectedSpeed = nodes[index].speedValue)
        }
    }

    /** Splits the segment under [centerSec] in two, both at least [MIN_SEGMENT_SEC] long. */
    fun addSpeedNode(centerSec: Float) {
        val nodes = _uiState.value.speedNodes
        val i = indexAt(centerSec, nodes)
        val n = nodes.getOrNull(i) ?: return
        if (centerSec - n.startTime < MIN_SEGMENT_SEC || n.endTime - centerSec < MIN_SEGMENT_SEC) return
        commit(nodes.toMutableList().apply {
            set(i, n.copy(endTime = centerSec, isSelect = false))
            add(i + 1, n.copy(startTime = centerSec, isSelect = true))
        })
    }

    /** Merges the selected segment into its previous (or, for the first, its next) segment. */
    fun deleteSpeedNode() {
        val nodes = _uiState.value.speedNodes
        if (nodes.size < 2) return
        val i = nodes.indexOfFirst { it.isSelect }.takeIf { it >= 0 } ?: return
        val merged = nodes.toMutableList()
        if (i > 0) {
            merged[i - 1] = merged[i - 1].copy(endTime = nodes[i].endTime, isSelect = true)
        } else {
            merged[1] = merged[1].copy(startTime = nodes[0].startTime, isSelect = true)
        }
        merged.removeAt(i)
        commit(merged)
    }

    /** Speed of the selected segment; successive changes of one segment are one undo step. */
    fun updateSpeed(speed: Float, live: Boolean) {
        val nodes = _uiState.value.speedNodes
        val i = nodes.indexOfFirst { it.isSelect }.takeIf { it >= 0 } ?: indexAt(_uiState.value.currentTimeSec, nodes)
        val n = nodes.getOrNull(i) ?: return
        if (n.speedValue == speed) return
        val changed = nodes.mapIndexed { j, node -> if (j == i) node.copy(speedValue = speed, isSelect = true) else node.copy(isSelect = false) }
        if (lastSpeedEditIndex != i) { pushUndo(nodes); lastSpeedEditIndex = i }
        _uiState.update { it.copy(speedNodes = changed, selectedSpeed = speed) }
        if (live) applyToPlayer(changed)
        refreshFlags()
    }

    /** Moves the boundary after segment [index] by [value] source seconds (one drag step) while dragging. */
    fun onDividerDragging(index: Int, value: Float) {
        val nodes = _uiState.value.speedNodes
        if (index !in 0 until nodes.lastIndex) return
        if (dragStartNodes == null) dragStartNodes = nodes
        val t = (nodes[index].endTime + value).coerceIn(nodes[index].startTime + MIN_SEGMENT_SEC, nodes[index + 1].endTime - MIN_SEGMENT_SEC)
        _uiState.update {
            it.copy(speedNodes = nodes.toMutableList().apply {
                set(index, nodes[index].copy(endTime = t))
                set(index + 1, nodes[index + 1].copy(startTime = t))
            })
        }
    }

    fun onDividerDragEnd() {
        val start = dragStartNodes ?: return
        dragStartNodes = null
        pushUndo(start)
        applyToPlayer(_uiState.value.speedNodes)
        refreshFlags()
    }

    fun undo() = step(undoStack, redoStack)
    fun redo() = step(redoStack, undoStack)

    fun togglePlay() {
        if (_uiState.value.isPlaying) pause() else {
            playManager.playerManagerPlay()
            _uiState.update { it.copy(isPlaying = true) }
        }
    }

    fun pause() {
        if (_uiState.value.isPlaying) playManager.playerManagerPause()
        _uiState.update { it.copy(isPlaying = false) }
    }

    fun onScrollStart() = pause()

    fun onTimelineScrolled(sec: Float) {
        val nodes = _uiState.value.speedNodes
        playManager.playerSeek(calcPlayTimeFromScrollSec(sec, nodes))
        _uiState.update { it.copy(currentTimeSec = sec, canAdd = canSplitAt(sec, nodes)) }
    }

    fun onScrollEnd(sec: Float) {
        onTimelineScrolled(sec)
        selectNode(indexAt(sec, _uiState.value.speedNodes))
    }

    /** Zooms the timeline by [spanDelta]; returns the new dp per second. */
    fun onPinchZoom(spanDelta: Float, centerContentPx: Float): Float {
        val pps = (_uiState.value.perSecondDp * spanDelta).coerceIn(PER_SECOND_MIN_DP, PER_SECOND_MAX_DP)
        _uiState.update { s -> s.copy(perSecondDp = pps, speedNodes = s.speedNodes.map { it.copy(perSecondDp = pps) }) }
        return pps
    }

    /** The edited copy with its speed points, or null before [initClip]. */
    fun buildConfirmResult(): YZPlayerClip? {
        applySpeedArrayOnly(_uiState.value.speedNodes)
        return workingClip
    }

    override fun onCleared() {
        super.onCleared()
        try { playManager.releaseTimeline() } catch (e: Exception) { Timber.tag(TAG).w(e, "release failed") }
    }

    private fun indexAt(sec: Float, nodes: List<SpeedNode>): Int =
        nodes.indexOfFirst { sec >= it.startTime && sec < it.endTime }.takeIf { it >= 0 } ?: nodes.lastIndex

    private fun canSplitAt(sec: Float, nodes: List<SpeedNode>): Boolean =
        nodes.getOrNull(indexAt(sec, nodes))?.let { sec - it.startTime >= MIN_SEGMENT_SEC && it.endTime - sec >= MIN_SEGMENT_SEC } == true

    private fun commit(nodes: List<SpeedNode>) {
        pushUndo(_uiState.value.speedNodes)
        lastSpeedEditIndex = -1
        _uiState.update { s -> s.copy(speedNodes = nodes, selectedSpeed = nodes.firstOrNull { it.isSelect }?.speedValue ?: s.selectedSpeed) }
        applyToPlayer(nodes)
        refreshFlags()
    }

    private fun pushUndo(nodes: List<SpeedNode>) {
        undoStack.addLast(nodes)
        redoStack.clear()
    }

    private fun step(from: ArrayDeque<List<SpeedNode>>, to: ArrayDeque<List<SpeedNode>>) {
        val nodes = from.removeLastOrNull() ?: return
        to.addLast(_uiState.value.speedNodes)
        lastSpeedEditIndex = -1
        _uiState.update { s -> s.copy(speedNodes = nodes, selectedSpeed = nodes.firstOrNull { it.isSelect }?.speedValue ?: s.selectedSpeed) }
        applyToPlayer(nodes)
        refreshFlags()
    }

    private fun applyToPlayer(nodes: List<SpeedNode>) {
        applySpeedArrayOnly(nodes)
        workingClip?.let { playManager.setVideoArray(mutableListOf(it)) }
    }

    private fun refreshFlags() {
        val s = _uiState.value
        val shape = { l: List<SpeedNode> -> l.map { Triple(it.startTime, it.endTime, it.speedValue) } }
        _uiState.update {
            it.copy(
                canUndo = undoStack.isNotEmpty(),
                canRedo = redoStack.isNotEmpty(),
                isDirty = shape(s.speedNodes) != shape(initialNodes),
                canAdd = canSplitAt(s.currentTimeSec, s.speedNodes),
            )
        }
    }

    private companion object {
        /** Shortest segment a split or a divider drag may leave (seconds). */
        const val MIN_SEGMENT_SEC = 0.5f
    }
}
