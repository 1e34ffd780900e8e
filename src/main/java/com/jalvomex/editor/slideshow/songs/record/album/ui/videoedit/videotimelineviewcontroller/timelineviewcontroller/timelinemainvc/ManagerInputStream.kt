/*
 * Reads back data written by ManagerOutputStream and rebuilds each proxy as its Android type. Read
 * with a plain ObjectInputStream, the same data would come back as proxy objects.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import android.graphics.PointF
import android.graphics.RectF
import android.util.SizeF

import java.io.InputStream
import java.io.ObjectInputStream

/**
 * Object input stream that turns serialized proxies back into SizeF, PointF and RectF
 */
class ManagerInputStream(input: InputStream) : ObjectInputStream(input) {
    init {
        // Without this call, ObjectInputStream never invokes resolveObject.
        enableResolveObject(true)
    }

    /**
     * This is called for every object read, so fields nested inside larger objects are converted
     * too.
     */
    override fun resolveObject(obj: Any?): Any? {
        if (obj is SizeFProxy) {
            return SizeF(obj.w, obj.h)
        } else if (obj is PointFProxy) {
            return PointF(obj.x, obj.y)
        } else if (obj is RectFProxy) {
            return RectF(obj.l, obj.t, obj.r, obj.b)
        }
        return super.resolveObject(obj)
    }
}
