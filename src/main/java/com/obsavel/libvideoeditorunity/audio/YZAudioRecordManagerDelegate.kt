/*
 * Callbacks from YZAudioRecordManager, which itself calls only the error, repair-start and
 * completion events.
 */
package com.obsavel.libvideoeditorunity.audio

/**
 * YZAudioRecordManager 的回调接口。
 */
interface YZAudioRecordManagerDelegate {
    fun onRecDevEventError(error: Boolean, value: String)
    fun onRecDevEventStartRepair()
    fun onRecDevEventRecord(eventName: String)
    fun onRecDevEventComplete()
    fun onRecDevEventInterrupted()
}
