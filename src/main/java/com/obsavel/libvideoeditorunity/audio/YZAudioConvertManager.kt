/*
 * Runs one FFmpeg audio job that takes the input file to the output path, and reports the outcome
 * through a Boolean callback. The runner field serves as the busy flag: startAVConv sets it, and
 * the end, event and stop paths clear it. Each listener path clears the stored callback after
 * calling it, so it runs at most once. stopConvert also drops the callback, so a stopped job
 * reports nothing through it.
 */
package com.obsavel.libvideoeditorunity.audio

import android.util.Log
import hl.productor.aveditor.ffmpeg.AmFFmpegCmdRunner
import hl.productor.aveditor.ffmpeg.AmJobDesc
import hl.productor.aveditor.ffmpeg.AmJobRunner
import java.io.File

private const val TAG = "YZAudioConvertManager"

/**
 * 音频转换管理器，使用 FFmpeg 进行格式转换。
 */
class YZAudioConvertManager : AmJobRunner.AmJobListener {

    var setting: YZAudioRecordSetting? = null

    private var runner: AmFFmpegCmdRunner? = null
    private var completionBlock: ((Boolean) -> Unit)? = null

    fun startAVConv(outputPath: String, inputFilePath: String, complete: (Boolean) -> Unit) {
        // If a job is already running, this request fails at once with false and leaves the
        // running job and its callback untouched.
        if (runner != null) {
            Log.w(TAG, "Convert already in progress")
            complete(false)
            return
        }

        Log.d(TAG, "startAVConv → $outputPath")
        this.completionBlock = complete

        // The job's working folder is the output's own folder; a bare name such as "out.m4a" has
        // no parent, so the fixed fallback is used.
        val cacheDir = File(outputPath).parent ?: "/data/local/tmp"
        val outputDesc = AmJobDesc(cacheDir, outputPath)
        outputDesc.inputs.add(AmJobDesc.AmJobInput(inputFilePath, 0, 0))

        runner = AmFFmpegCmdRunner().createAudioTrimmer(outputDesc).apply {
            setJobListener(this@YZAudioConvertManager)
        }
        runner!!.startJob()
    }

    fun stopConvert() {
        runner?.stopJob()
        runner = null
        completionBlock = null
    }

    private fun convertFinish() {
        runner = null
    }

    // AmJobListener

    override fun onJobEnd(r: AmJobRunner) {
        Log.d(TAG, "Convert End")
        completionBlock?.invoke(true)
        completionBlock = null
        convertFinish()
    }

    override fun onJobEvent(r: AmJobRunner, error: Boolean, value: String) {
        // Every event, whatever its error flag, is reported as failure and frees the manager for a
        // new job.
        Log.e(TAG, "Convert Error: error=$error value=$value")
        completionBlock?.invoke(false)
        completionBlock = null
        convertFinish()
    }

    override fun onJobProgress(r: AmJobRunner, position: Long, dur: Long) {
        Log.d(TAG, "Convert Progress: $position / $dur")
    }
}
