/*
 * Toggles one FFmpeg audio job: a call with no job running starts one from inputPath to
 * outputPath, and the next call stops it whatever its arguments are. No listener is attached, so
 * runner stays set after the job ends, and the following call still takes the stop branch.
 */
package com.obsavel.libvideoeditorunity.audio

import android.util.Log
import hl.productor.aveditor.ffmpeg.AmFFmpegCmdRunner
import hl.productor.aveditor.ffmpeg.AmJobDesc
import java.io.File

private const val TAG = "YZConvertManager"

/**
 * 音频转换管理器，使用 FFmpeg 进行格式转换。
 * 再次调用时会停止正在进行的转换。
 */
class YZConvertManager {

    private var runner: AmFFmpegCmdRunner? = null

    fun startAVConv(inputPath: String, outputPath: String) {
        if (runner == null) {
            val cacheDir = File(outputPath).parent ?: "/data/local/tmp"
            val outputDesc = AmJobDesc(cacheDir, outputPath)
            outputDesc.inputs.add(AmJobDesc.AmJobInput(inputPath, 0, 0))
            runner = AmFFmpegCmdRunner().createAudioTrimmer(outputDesc)
            runner!!.startJob()
            Log.d(TAG, "startAVConv started: $inputPath → $outputPath")
        } else {
            runner?.stopJob()
            runner = null
            Log.d(TAG, "startAVConv stopped")
        }
    }
}
