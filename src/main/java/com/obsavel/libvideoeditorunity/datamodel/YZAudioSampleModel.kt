/*
 * Carries one audio sampling request and its result: the media path, time range and point count go
 * in, and the unsigned 8-bit sample bytes come out.
 */
package com.obsavel.libvideoeditorunity.datamodel

class YZAudioSampleModel {
    var audioPointData: ByteArray? = null      //音频的采样点信息：无符号的8位
    var cachePath = ""                      //当为系统视频、三方视频等时，需要检查音频信息，保存音频信息到这里
    var endTime = 0f                        //提取音频的结束时间
    var startTime = 0f                      //提取音频的开始时间
    var inputPath = ""                      //媒体文件路径
    var pointNum = 0                        //音频的采样点信息的点数，为0时查询全部音频
}
