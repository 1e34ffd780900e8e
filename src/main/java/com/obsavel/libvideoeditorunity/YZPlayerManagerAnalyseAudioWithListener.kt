/*
 * Waits for an AmWaveForm to initialise, then samples it over the model's time window into a fixed
 * number of bins. It widens the values to Int and hands them to YZPlayerManager.onWaveInited. On
 * error it only logs, so no waveform is delivered.
 */
package com.obsavel.libvideoeditorunity

import android.util.Log
import com.obsavel.libvideoeditorunity.datamodel.YZAudioSampleModel
import hl.productor.aveditor.ffmpeg.AmWaveForm

/**
 * 根据传入的采样数据model来获取背景声音波形图
 */
class YZPlayerManagerAnalyseAudioWithListener(private val sampleModel: YZAudioSampleModel,
                private val playerManager:YZPlayerManager)
    : AmWaveForm.OnAmWaveFormListener {

    override fun onInited(waveForm: AmWaveForm) {
        // 未设置结束时间时使用音频总时长
        val timeoutUs = waveForm.duration
        // Times are multiplied by 1000 with no further conversion, e.g. startTime 2.5 becomes
        // 2500. An endTime of 0 or less means reading up to waveForm.duration.
        val startUs = (sampleModel.startTime * 1000.0F).toLong()
        val endUs = if (sampleModel.endTime > 0.0F) {
            (sampleModel.endTime * 1000.0F).toLong()
        } else {
            timeoutUs
        }

        // A pointNum of 0 or less falls back to 100 bins, giving ShortArray(100).
        val totalBins =
            if (sampleModel.pointNum > 0) sampleModel.pointNum else 100 // 单位个数

        val sampleData = ShortArray(totalBins)
        waveForm.seekAndGetSampleData(startUs, endUs, sampleData, totalBins)


        val list = sampleData.map { data ->
            data.toInt()
        }
        playerManager.onWaveInited(list)

    }

    override fun onAudioWaveError(waveForm: AmWaveForm, msg: String) {
        Log.e("YZPlayerManager", "AmWaveForm error: $msg")
    }

}
