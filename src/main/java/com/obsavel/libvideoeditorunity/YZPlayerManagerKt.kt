/*
 * Defines default head and tail captions in English and Chinese, plus second and microsecond
 * conversions visible to Java through YZPlayerManagerKt.
 */
@file:JvmName("YZPlayerManagerKt")

package com.obsavel.libvideoeditorunity

const val defaultHead = "My Video" // 主题环境下的默认片头

const val defaultTail = "Thanks for Watching" // 主题环境下的默认片尾

const val defaultHeadCn = "我的视频" // 主题环境下的默认片头

const val defaultTailCn = "谢谢观看" // 主题环境下的默认片尾



/*
* 秒转微秒
* */
fun inputFL(sec: Float): Long {
    // Truncates toward zero, e.g. 0.5 s gives 500000 microseconds.
    return (sec * 1000000.0).toLong()
}

/*
* 微秒转秒
* */
fun outputFL(us: Long): Float {
    return (us / 1000000.0).toFloat()
}

@JvmName("inputFLOf")
fun Float.inputFL(): Long = inputFL(this)
