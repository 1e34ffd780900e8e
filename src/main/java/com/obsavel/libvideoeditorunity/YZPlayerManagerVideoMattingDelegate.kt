/*
 * Matting callbacks for error, progress and end, each carrying an isAlpha flag.
 */
package com.obsavel.libvideoeditorunity

interface YZPlayerManagerVideoMattingDelegate {

    fun  yzplayerVideoMattingError(isAlpha: Boolean)// 错误

    fun yzplayerVideoMattingProgress(progress: Float, isAlpha: Boolean)//进度

    fun yzplayerVideoMattingEnd(isAlpha: Boolean)//结束

}
