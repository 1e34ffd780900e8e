/*
 * Writes object graphs with their SizeF, PointF and RectF values swapped for proxy objects, which
 * ManagerInputStream turns back into the Android types on reading.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import android.graphics.PointF
import android.graphics.RectF
import android.util.SizeF

import java.io.ObjectOutputStream
import java.io.OutputStream

class ManagerOutputStream(out: OutputStream) : ObjectOutputStream(out) {
    init {
        // Without this call, ObjectOutputStream never invokes replaceObject.
        enableReplaceObject(true)
    }

    override fun replaceObject(obj: Any?): Any? {
        if (obj is SizeF) {
            return SizeFProxy(obj.getWidth(), obj.getHeight())
        } else if (obj is PointF) {
            return PointFProxy(obj.x, obj.y)
        } else if (obj is RectF) {
            // RectF(1, 2, 3, 4) becomes RectFProxy(1, 2, 3, 4), keeping the left, top, right,
            // bottom order that reading expects.
            return RectFProxy(obj.left, obj.top, obj.right, obj.bottom)
        }
        return super.replaceObject(obj)
    }
}
