/*
 * Implements a freehand drawing board in Compose, with all data kept in the shared
 * DrawingBoardState. Each pointer gesture runs onTouchBegin, then onTouchMove for each drag step,
 * then onTouchEnd. These build a DrawStroke in currentStroke and write finished pen strokes or
 * eraser paths into committedBitmap. The canvas block paints committedBitmap and then the live
 * stroke, and it repaints when drawVersion or currentStroke changes. onTouchEnd pushes a snapshot
 * onto the undo stack, and onTouchBegin frees the redo stack. Move and end do nothing unless begin
 * has set currentStroke.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.overlay

import android.graphics.Bitmap
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.drag
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.tooling.preview.Preview
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.FilmixTheme
import kotlin.math.sqrt
import timber.log.Timber

/** Full-size board snapshots kept for undo; each one holds a whole bitmap of the board. */
private const val MAX_UNDO_SNAPSHOTS = 20

/**
 * The composable keeps no state of its own. pointerInput is keyed on state, so passing a different
 * state object restarts the gesture loop.
 */
@Composable
fun DrawingBoard(
    state: DrawingBoardState,
    modifier: Modifier = Modifier,
    onDrawStatus: (status: DrawStatus, data: DrawModel?) -> Unit = { _, _ -> },
    onUndoAvailabilityChanged: (available: Boolean) -> Unit = {}
) {
    Canvas(
        modifier = modifier
            .fillMaxSize()
            .onSizeChanged { size ->
                if (state.boardSize != size) {
                    state.boardSize = size
                    // The bitmap is created only on the first non-empty size. After a later
                    // resize, for example from 100x100 to 200x100, it stays 100x100 until a commit
                    // or erase calls getOrCreateBitmap.
                    if (state.committedBitmap == null && size.width > 0 && size.height > 0) {
                        state.committedBitmap = Bitmap.createBitmap(
                            size.width, size.height, Bitmap.Config.ARGB_8888
                        )
                    }
                }
            }
            .pointerInput(state) {
                // The Boolean result of drag is ignored, so onTouchEnd runs, and the stroke is
                // committed, whether the pointer lifted or the drag ended some other way.
                awaitEachGesture {
                    val down = awaitFirstDown()
                    down.consume()
                    onTouchBegin(state, down.position, onDrawStatus, onUndoAvailabilityChanged)
                    drag(down.id) { change ->
                        change.consume()
                        onTouchMove(state, change.position, onDrawStatus)
                    }
                    onTouchEnd(state, onDrawStatus, onUndoAvailabilityChanged)
                }
            }
    ) {
        // The stroke is read once, so the whole draw pass uses the same object even if the state
        // changes meanwhile.
        val currentStroke = state.currentStroke
        // Read so the draw block is invalidated whenever the version changes.
        @Suppress("UNUSED_VARIABLE")
        val ver = state.drawVersion
        val canvas = drawContext.canvas

        Timber.d("DrawBoard [DRAW_BLOCK] currentStroke=${currentStroke?.debugInfo()} thread=${Thread.currentThread().name}")

        val save = canvas.nativeCanvas.save()
        // The offscreen layer holds the bitmap and the live stroke together, so a blend mode on
        // the stroke's paint acts only on board content and not on what lies beneath this Canvas.
        canvas.nativeCanvas.saveLayer(0f, 0f, size.width, size.height, null)

        state.committedBitmap?.let { bmp ->
            if (!bmp.isRecycled) {
                canvas.nativeCanvas.drawBitmap(bmp, 0f, 0f, null)
            }
        }

        if (currentStroke != null) {
            val paint = currentStroke.createPaint()
            canvas.nativeCanvas.drawPath(currentStroke.path, paint)
        }

        // The first restore pops the layer, and restoreToCount then returns to the count saved
        // before the layer.
        canvas.nativeCanvas.restore()
        canvas.nativeCanvas.restoreToCount(save)
    }
}

private fun onTouchBegin(
    state: DrawingBoardState,
    point: Offset,
    onStatus: (DrawStatus, DrawModel?) -> Unit,
    onUndoAvailabilityChanged: (Boolean) -> Unit
) {
    val pt = PointF(point.x, point.y)
    updateGlobalBounds(state, pt)

    // Pen, eraser and colour settings are read from state once here, so changes made mid-gesture
    // do not affect this stroke.
    val deepCopyStroke = DrawStroke(
        startPoint = pt,
        lineWidth = state.lineWidth,
        isEraser = state.isEraser,
        color = state.lineColor
    )

    Timber.d("DrawBoard [BEGIN] pt=(${pt.x},${pt.y}) isEraser=${state.isEraser} thread=${Thread.currentThread().name}")

    state.currentStroke = deepCopyStroke

    state.currentTempPoints.clear()
    state.currentTempPoints.add(DrawPoint(pt.x, pt.y))

    state.imageAddPoints.clear()
    if (state.isImageDraw) {
        state.imageAddPoints.add(DrawPoint(pt.x, pt.y))
    }

    // A new stroke makes redo history invalid, and the stack owns these bitmaps, so they are
    // recycled before it is cleared.
    state.redoStack.forEach { it.recycle() }
    state.redoStack.clear()

    onStatus(DrawStatus.Begin, null)
}

private fun onTouchMove(
    state: DrawingBoardState,
    point: Offset,
    onStatus: (DrawStatus, DrawModel?) -> Unit
) {
    val pt = PointF(point.x, point.y)

    val stroke = state.currentStroke
    if (stroke == null) {
        Timber.w("DrawBoard [MOVE] currentStroke=null, skip")
        return
    }

    updateGlobalBounds(state, pt)
    stroke.addPoint(pt)

    Timber.d("DrawBoard [MOVE] pt=(${pt.x},${pt.y}) stroke=${stroke.debugInfo()} thread=${Thread.currentThread().name}")

    // In eraser mode the path so far is cleared from the bitmap on every move, so erasing shows at
    // once. A pen stroke is reassigned to signal a repaint of the live path. Image-draw mode does
    // neither.
    if (state.isEraser) {
        applyEraserToBitmap(state, stroke)
    } else if (!state.isImageDraw) {
        Timber.d("DrawBoard [MOVE] -> state.currentStroke = stroke (neverEqualPolicy 触发通知)")
        state.currentStroke = stroke
    }

    state.currentTempPoints.add(DrawPoint(pt.x, pt.y))

    if (state.isImageDraw) {
        handleImageDrawMove(state, pt)
    }

    onStatus(DrawStatus.Move, null)
}

fun onTouchEnd(
    state: DrawingBoardState,
    onStatus: (DrawStatus, DrawModel?) -> Unit,
    onUndoAvailabilityChanged: (Boolean) -> Unit
) {
    // Without a stroke, no begin was seen, so nothing is committed, no snapshot is pushed and no
    // End status is sent.
    val stroke = state.currentStroke ?: return
    stroke.finish()

    Timber.d("DrawBoard [END] stroke=${stroke.debugInfo()} thread=${Thread.currentThread().name}")

    if (state.isEraser) {
        // The eraser is applied once more with the finished path, so the final move is also
        // cleared.
        applyEraserToBitmap(state, stroke)
    } else if (!state.isImageDraw) {
        commitStrokeToBitmap(state, stroke)
    }

    // The pushed snapshot is an immutable copy, so later drawing into committedBitmap cannot
    // change it. The undo stack holds the board state after each of the last MAX_UNDO_SNAPSHOTS
    // strokes; the oldest snapshot is freed, as nothing else holds it, and undo then stops at the
    // oldest one kept.
    state.committedBitmap?.let { bmp ->
        val copy = bmp.copy(Bitmap.Config.ARGB_8888, false)
        state.undoStack.add(copy)
        if (state.undoStack.size > MAX_UNDO_SNAPSHOTS) {
            state.undoStack.removeAt(0).recycle()
            state.historyTrimmed = true
        }
    }
    // The version bump makes the draw block repaint from committedBitmap now that currentStroke is
    // about to become null.
    state.drawVersion++

    onUndoAvailabilityChanged(state.undoStack.isNotEmpty())

    // The point list is copied here because currentTempPoints is cleared below. It holds the down
    // point plus one point per move.
    val model = DrawModel(
        pointList = state.currentTempPoints.toList(),
        paintSize = stroke.lineWidth,
        isEraser = stroke.isEraser
    )

    state.currentStroke = null
    state.currentTempPoints.clear()
    state.imageAddPoints.clear()

    onStatus(DrawStatus.End, model)
}

private fun commitStrokeToBitmap(state: DrawingBoardState, stroke: DrawStroke) {
    val size = state.boardSize
    // With a zero-sized board the stroke is not drawn, but onTouchEnd still pushes a snapshot if a
    // bitmap exists.
    if (size.width <= 0 || size.height <= 0) return
    val bmp = getOrCreateBitmap(state)
    val canvas = android.graphics.Canvas(bmp)
    val paint = stroke.createPaint()
    canvas.drawPath(stroke.path, paint)
    // getOrCreateBitmap may return a new bitmap, so the result must be stored back or the drawing
    // would be lost.
    state.committedBitmap = bmp
}

private fun applyEraserToBitmap(state: DrawingBoardState, stroke: DrawStroke) {
    val size = state.boardSize
    if (size.width <= 0 || size.height <= 0) return
    val bmp = getOrCreateBitmap(state)
    val canvas = android.graphics.Canvas(bmp)
    // CLEAR makes every pixel under the path fully transparent. Round caps and joins with the
    // stroke's width match the shape of the erased trail.
    val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
        strokeWidth = stroke.lineWidth
        xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    }
    canvas.drawPath(stroke.path, paint)
    state.committedBitmap = bmp
    // The bitmap is edited in place during moves, so the version is bumped to make the canvas
    // re-read it.
    state.drawVersion++
}

/**
 * A same-size bitmap is reused if it is mutable, or else replaced by a mutable copy. On a size
 * mismatch the old content is drawn at the top-left of a new bitmap. For example, old 200x100 into
 * new 100x100 loses the right half, and old 100x100 into new 200x100 leaves the right half
 * transparent.
 */
private fun getOrCreateBitmap(state: DrawingBoardState): Bitmap {
    val size = state.boardSize
    val current = state.committedBitmap
    if (current != null && !current.isRecycled
        && current.width == size.width && current.height == size.height
    ) {
        return if (current.isMutable) current
        else current.copy(Bitmap.Config.ARGB_8888, true)
    }
    val newBmp = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888)
    if (current != null && !current.isRecycled) {
        val canvas = android.graphics.Canvas(newBmp)
        canvas.drawBitmap(current, 0f, 0f, null)
    }
    return newBmp
}

private fun handleImageDrawMove(state: DrawingBoardState, pt: PointF) {
    val lastPt = state.imageAddPoints.lastOrNull()
    if (lastPt != null) {
        val dx = pt.x - lastPt.x
        val dy = pt.y - lastPt.y
        val distance = sqrt(dx * dx + dy * dy)
        if (state.imageList.isNotEmpty()) {
            val index = state.imageAddPoints.size % state.imageList.size
        }
    }
}

/**
 * Eraser points are ignored, and the bounds only ever grow, so they cover every pen point since
 * they were last set. The maximum line width is not tracked in image-draw mode.
 */
private fun updateGlobalBounds(state: DrawingBoardState, pt: PointF) {
    if (!state.isEraser) {
        if (pt.x < state.globalMinX) state.globalMinX = pt.x
        if (pt.y < state.globalMinY) state.globalMinY = pt.y
        if (pt.x > state.globalMaxX) state.globalMaxX = pt.x
        if (pt.y > state.globalMaxY) state.globalMaxY = pt.y
        if (!state.isImageDraw && state.lineWidth > state.globalMaxLineWidth) {
            state.globalMaxLineWidth = state.lineWidth
        }
    }
}

@Preview(showBackground = true)
@Composable
fun PreviewDrawingBoard() {
    FilmixTheme {
    }
}
