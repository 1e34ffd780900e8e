/*
 * Playback callbacks: one fires when play finishes, the other reports Float progress.
 */
package com.obsavel.libvideoeditorunity

interface YZPlayerManagerPlayerControlDelegate {
    //播放的回调进度接口

    fun yzplayerDidFinishPlay()

    fun yzplayerPlayProgress(progress: Float) //进度
}
