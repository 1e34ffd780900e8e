/*
 * Records microphone audio with MediaRecorder into one fixed temporary file, then moves it to the
 * path in setting when recording stops. The singleton holds all state, so setting must be assigned
 * before startRecorder. isStarted blocks a double start and makes a stop without a recording do
 * nothing. The usual order is startRecorder, optional pause and resume, then stopRecorder, with
 * results going to delegate.
 */
package com.obsavel.libvideoeditorunity.audio

import android.media.MediaRecorder
import android.util.Log
import java.io.File

private const val TAG = "YZAudioRecordManager"

/**
 * 音频录制管理器，基于 MediaRecorder。
 */
object YZAudioRecordManager {

    var setting: YZAudioRecordSetting? = null
    var delegate: YZAudioRecordManagerDelegate? = null

    private var mediaRecorder: MediaRecorder? = null
    private var isStarted = false

    /**
     * Every recording uses this same path, so a new one overwrites any earlier file that was not
     * moved away.
     */
    private fun getDefaultFilePath(): String {
        val cacheDir = System.getProperty("java.io.tmpdir") ?: "/data/local/tmp"
        return File(cacheDir, "audiorecord.m4a").absolutePath
    }

    fun startRecorder(): Boolean {
        if (isStarted) {
            Log.w(TAG, "startRecorder: already started")
            return false
        }
        val setting = this.setting ?: run {
            Log.e(TAG, "startRecorder: setting is null")
            return false
        }

        return try {
            val filePath = getDefaultFilePath()
            File(filePath).delete()

            val recorder = MediaRecorder()
            // Stored before configuring so the catch block can release a recorder that failed
            // partway, for example in prepare or start.
            mediaRecorder = recorder
            recorder.apply {
                setAudioSource(MediaRecorder.AudioSource.MIC)
                setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
                setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
                setAudioSamplingRate(setting.samplerate)
                setAudioChannels(setting.channels)
                setAudioEncodingBitRate(setting.bitrate.toInt())
                setOutputFile(filePath)
                prepare()
                start()
            }
            // Set only after start succeeded, so a failed start leaves the manager free for
            // another try.
            isStarted = true
            true
        } catch (e: Exception) {
            Log.e(TAG, "startRecorder failed", e)
            mediaRecorder?.release()
            mediaRecorder = null
            delegate?.onRecDevEventError(true, e.message ?: "unknown")
            false
        }
    }

    fun pauseRecorder() {
        try {
            mediaRecorder?.pause()
        } catch (e: Exception) {
            Log.w(TAG, "pauseRecorder", e)
        }
    }

    fun resumeRecorder() {
        try {
            mediaRecorder?.resume()
        } catch (e: Exception) {
            Log.w(TAG, "resumeRecorder", e)
        }
    }

    fun stopRecorder() {
        if (!isStarted) return
        try {
            mediaRecorder?.apply {
                stop()
                release()
            }
            mediaRecorder = null
            isStarted = false
            // Reached only when stop and release both succeeded; a failed stop skips the move and
            // reports an error instead.
            convertOrComplete()
        } catch (e: Exception) {
            Log.e(TAG, "stopRecorder failed", e)
            mediaRecorder?.release()
            mediaRecorder = null
            isStarted = false
            delegate?.onRecDevEventError(true, e.message ?: "unknown")
        }
    }

    fun isRecording(): Boolean = isStarted

    fun getAudioAmplitude(app: Boolean): Float {
        return try {
            // With no recorder the level is 0; a peak of 16384 gives 16384 / 32768 = 0.5.
            val maxAmp = mediaRecorder?.maxAmplitude ?: 0
            // Android returns 0-32767 range; normalize to 0-1
            maxAmp / 32768f
        } catch (e: Exception) {
            0f
        }
    }

    /**
     * Succeeds only if the fixed recording file still exists and can be moved to filePath; the
     * delegate hears the repair start before the move.
     */
    fun repareRecorder(filePath: String, complete: (Boolean) -> Unit) {
        val defaultPath = getDefaultFilePath()
        if (!File(defaultPath).exists()) {
            complete(false)
            return
        }
        delegate?.onRecDevEventStartRepair()
        val success = safeMove(defaultPath, filePath)
        complete(success)
    }

    private fun convertOrComplete() {
        // Without a setting, neither the move nor the completion callback happens; otherwise
        // completion is sent even if the move failed, and the result is only logged.
        val setting = this.setting ?: return
        val defaultPath = getDefaultFilePath()
        val success = safeMove(defaultPath, setting.filePath)
        delegate?.onRecDevEventComplete()
        Log.d(TAG, "onRecDevEventComplete result=$success")
    }

    private fun safeMove(src: String, dst: String): Boolean {
        return try {
            val srcFile = File(src)
            if (!srcFile.exists()) return false
            val dstFile = File(dst)
            dstFile.parentFile?.mkdirs()
            // An existing destination is removed first; the result is whatever renameTo reports.
            if (dstFile.exists()) dstFile.delete()
            srcFile.renameTo(dstFile)
        } catch (e: Exception) {
            Log.e(TAG, "safeMove failed", e)
            false
        }
    }
}
