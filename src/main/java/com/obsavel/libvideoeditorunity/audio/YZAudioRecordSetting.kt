/*
 * Mutable recording options; YZAudioRecordManager reads samplerate, channels, bitrate and
 * filePath, and the defaults give 44100 Hz mono at 128000 bit/s.
 */
package com.obsavel.libvideoeditorunity.audio

/**
 * 音频录制配置参数。
 */
class YZAudioRecordSetting {
    var samplerate    : Int     = 44100
    var channels      : Int     = 1
    var bitdepth      : Int     = 16
    var bitrate       : Long    = 128_000L
    var filePath      : String  = ""
    var hasAudioApp   : Boolean = false
    var hasAudioMic   : Boolean = true
}
