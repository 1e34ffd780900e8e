package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.overlay

import android.graphics.Bitmap
import android.graphics.RectF
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.neverEqualPolicy
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.IntSize

/**
 * State of the drawing board: tool settings, the committed bitmap and its undo/redo history.
 */
class DrawingBoardState(
    initialLineWidth: Float = 5f,
    val imageDrawWidthRatio: Float = 4f
) {
    private var _lineColor by mutableStateOf(Color.White)

    var lineWidth by mutableStateOf(initialLineWidth)

    // Picking a color switches the eraser off
    var lineColor: Color
        get() = _lineColor
        set(value) {
            if (isEraser) isEraser = false
            _lineColor = value
        }

    /**
     * Setter is internal so the activate functions keep eraser and image draw exclusive.
     */
    var isEraser by mutableStateOf(false)
        internal set

    var isImageDraw by mutableStateOf(false)
        internal set
    var imageList by mutableStateOf<List<String>>(emptyList())

    /** Timeline span the drawing covers and the playhead time it was started at (seconds). */
    var timelineDuration: Float = 0f
    var nowTime: Float = 0f

    fun activateEraser() {
        isEraser = true
        isImageDraw = false
    }

    fun activateImageDraw() {
        isEraser = false
        isImageDraw = true
    }

    fun activatePen() {
        isEraser = false
        isImageDraw = false
    }

    /** Bitmap holding everything drawn so far. */
    internal var committedBitmap by mutableStateOf<Bitmap?>(null)
    /** Snapshots of the committed bitmap, newest last. */
    internal val undoStack = mutableStateListOf<Bitmap>()
    /** Snapshots taken off the undo stack, newest last. */
    internal val redoStack = mutableStateListOf<Bitmap>()
    /** Set once older snapshots were freed: the bottom one is then the oldest state undo can show. */
    internal var historyTrimmed = false

    internal var boardSize by mutableStateOf(IntSize.Zero)

    fun undo(): Boolean {
        if (!canUndo()) return false
        // The newest snapshot moves to redo and the one below it is shown; an empty stack means a
        // blank board.
        redoStack.add(undoStack.removeAt(undoStack.lastIndex))
        // A mutable snapshot is copied so drawing onto the committed bitmap does not alter
        // history.
        committedBitmap = if (undoStack.isEmpty()) null else copyIfMutable(undoStack.last())
        drawVersion++
        return canUndo()
    }

    fun redo(): Boolean {
        if (redoStack.isEmpty()) return false
        val nextBitmap = redoStack.removeAt(redoStack.lastIndex)
        // The redone snapshot returns to undo, so undo then redo is a round trip.
        undoStack.add(nextBitmap)
        committedBitmap = copyIfMutable(nextBitmap)
        drawVersion++
        return redoStack.isNotEmpty()
    }

    fun canUndo(): Boolean = undoStack.size > (if (historyTrimmed) 1 else 0)

    fun clearAll() {
        // Snapshots are recycled here, so none may be used after clearAll().
        undoStack.forEach { it.recycle() }
        undoStack.clear()
        redoStack.forEach { it.recycle() }
        redoStack.clear()
        historyTrimmed = false
        committedBitmap?.recycle()
        committedBitmap = null
        resetBounds()
        drawVersion++
    }

    /** Frees the history and returns the committed bitmap cropped to the drawn area. */
    fun saveAndGetResult(): Bitmap? {
        val bmp = committedBitmap ?: return null
        if (undoStack.size > 1) {
            // All but the newest snapshot are recycled; the newest is only dropped from the list.
            for (i in 0 until undoStack.size - 1) undoStack[i].recycle()
        }
        undoStack.clear()
        redoStack.forEach { it.recycle() }
        redoStack.clear()
        historyTrimmed = false
        // History is gone after this, so undo returns false until a new snapshot is pushed.
        return cropToDrawingBounds(bmp)
    }

    /**
     * neverEqualPolicy notifies readers even when the same stroke, changed in place, is assigned
     * again.
     */
    internal var currentStroke by mutableStateOf<DrawStroke?>(null, neverEqualPolicy())
    internal var currentTempPoints: MutableList<DrawPoint> = mutableListOf()
    internal var imageAddPoints: MutableList<DrawPoint> = mutableListOf()
    /** Bumped whenever the committed drawing changes, to trigger a redraw. */
    internal var drawVersion by mutableIntStateOf(0)

    // Bounds of everything drawn, used to crop the result
    internal var globalMinX = Float.MAX_VALUE
    internal var globalMinY = Float.MAX_VALUE
    /**
     * Max starts at 0 and min at MAX_VALUE, so the first point sets all four.
     */
    internal var globalMaxX = 0f
    internal var globalMaxY = 0f
    internal var globalMaxLineWidth = 0f

    /**
     * Line width pads the box so thick strokes are not clipped; minX 10 with width 5 gives startX
     * 5.
     */
    internal val startX: Float get() = (globalMinX - globalMaxLineWidth).coerceAtLeast(0f)
    internal val startY: Float get() = (globalMinY - globalMaxLineWidth).coerceAtLeast(0f)
    internal val endX: Float get() = (globalMaxX + globalMaxLineWidth).coerceAtMost(boardSize.width.toFloat())
    internal val endY: Float get() = (globalMaxY + globalMaxLineWidth).coerceAtMost(boardSize.height.toFloat())

    internal fun resetBounds() {
        globalMinX = Float.MAX_VALUE
        globalMinY = Float.MAX_VALUE
        globalMaxX = 0f
        globalMaxY = 0f
        globalMaxLineWidth = 0f
    }

    fun getDrawingRect(): RectF = RectF(startX, startY, endX, endY)

    private fun cropToDrawingBounds(src: Bitmap): Bitmap? {
        // Nothing drawn yet: no result
        if (globalMinX == Float.MAX_VALUE) return null
        val x = startX.toInt().coerceAtLeast(0)
        val y = startY.toInt().coerceAtLeast(0)
        // At least one pixel and never past the bitmap edge; x 20 and endX 120 on a 100-wide
        // bitmap give 80.
        val w = (endX - x).toInt().coerceAtLeast(1).coerceAtMost(src.width - x)
        val h = (endY - y).toInt().coerceAtLeast(1).coerceAtMost(src.height - y)
        return Bitmap.createBitmap(src, x, y, w, h)
    }

    private fun copyIfMutable(src: Bitmap): Bitmap {
        return if (src.isMutable) {
            src.copy(src.config ?: Bitmap.Config.ARGB_8888, true)
        } else {
            Bitmap.createBitmap(src)
        }
    }
}
