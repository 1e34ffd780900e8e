/*
 * Holds internal helpers for clip rendering: a packed ARGB color to normalized AmVec4 conversion,
 * queue index constants, and microsecond and second conversions exposed to Java as toSecOf and
 * toUsOf.
 */
@file:JvmName("YZPlayerClipKt")

package com.obsavel.libvideoeditorunity

import android.graphics.Color
import hl.productor.aveditor.AmVec4

/**
 * Channels come out in red, green, blue, alpha order, e.g. 0x80FF0000 gives (1, 0, 0, about
 * 0.502).
 */
internal fun Int.toAmVec4(): AmVec4 {
    return AmVec4(Color.red(this).toFloat() / 255, Color.green(this).toFloat() / 255, Color.blue(this).toFloat() / 255, Color.alpha(this).toFloat() / 255)
}

//视频多gl多处理的队列Index
internal const val ClipFilterQueue = 10
internal const val ClipMosaicQueue = 5

//开源插件画在特效的queue上
internal const val ClipVideoOverlayQueue = 10

internal const val ClipVideoMattingQueue = 5


internal fun Long.toSec(): Float {
    return this / 1000000.0f
}


internal fun Float.toUs(): Long {
    return (this * 1000000L).toLong()
}

@JvmName("toSecOf")
internal fun toSec(us: Long): Float = us.toSec()

@JvmName("toUsOf")
internal fun toUs(sec: Float): Long = sec.toUs()
