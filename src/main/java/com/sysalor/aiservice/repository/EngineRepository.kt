/*
 * Runs one AI job end to end through the shared EngineSubStepRepository. It uploads the request,
 * records the returned task key and polls for the result; the downloading variant then fetches it.
 * Any step that fails ends the job early, so callers get one AiServiceResultBean holding either
 * the final answer or the first failure. Progress goes to the single listener at fixed points:
 * upload 0, process 30, download 80 and 100.
 */
package com.sysalor.aiservice.repository

import com.sysalor.aiservice.api.ErrorCode
import com.sysalor.aiservice.api.ServiceApis
import com.sysalor.aiservice.bean.AiServiceConfig
import com.sysalor.aiservice.bean.AiServiceOptions
import com.sysalor.aiservice.bean.AiServiceResultBean
import com.sysalor.aiservice.repository.multipart.Multipart

/**
 * One AI job: submit (upload) → poll the task key → download the result, the three steps of
 * EngineSubStepRepository chained. The task key is kept in ServiceApis.taskMap under the
 * function's alias name. The state listener hears ("upload" | "process" | "download", percent).
 */
class EngineRepository private constructor() {
    /**
     * Lazy singleton, reachable from Java both through the sharedInstance getter and the static
     * getInstance().
     */
    companion object {
        @get:JvmName("sharedInstance")
        val instance: EngineRepository by lazy { EngineRepository() }

        @JvmStatic
        fun getInstance(): EngineRepository = instance
    }

    /**
     * Only one listener is held; setting another replaces it, and null removes it.
     */
    private var stateListener: ((String, Int) -> Unit)? = null

    fun setStateChangeListener(listener: ((String, Int) -> Unit)?) {
        stateListener = listener
    }

    /**
     * Full job including the download step; the result is whatever startDownloadService returns
     * after a successful poll.
     */
    suspend fun startEnergyService(
        url: String,
        config: AiServiceConfig,
        options: AiServiceOptions?,
        ssAnalysisMap: Map<String, Any?>?,
        multipart: Multipart
    ): AiServiceResultBean = run(url, config, options, ssAnalysisMap, multipart, download = true)

    /** Same job without the download step: the result is the service's answer (text, JSON, URL). */
    suspend fun startEnergyService02(
        url: String,
        config: AiServiceConfig,
        options: AiServiceOptions?,
        ssAnalysisMap: Map<String, Any?>?,
        multipart: Multipart
    ): AiServiceResultBean = run(url, config, options, ssAnalysisMap, multipart, download = false)

    private suspend fun run(
        url: String,
        config: AiServiceConfig,
        options: AiServiceOptions?,
        ssAnalysisMap: Map<String, Any?>?,
        multipart: Multipart,
        download: Boolean
    ): AiServiceResultBean {
        val steps = EngineSubStepRepository.instance
        // One mutable copy is shared by all three steps; a null map stays null.
        val analysisMap: MutableMap<String, Any?>? = ssAnalysisMap?.toMutableMap()
        // A failure to refresh the service uuid is ignored, so the job still proceeds.
        runCatching { ServiceApis.updateServiceUUID() }
        stateListener?.invoke("upload", 0)
        val upload = steps.startUploadService(url, config, options, analysisMap, multipart)
        // An empty task key is handled like an error: the upload result is returned as it is.
        if (upload.errorCode != ErrorCode.SUCCESS || upload.data.isEmpty()) return upload
        // Keyed by the function's alias, so a later job of the same function replaces the earlier
        // key.
        ServiceApis.taskMap[multipart.aiFunType().aliasName] = upload.data
        stateListener?.invoke("process", 30)
        val result = steps.startObtainService(upload.data, config, options, analysisMap, download)
        // Without download the polled result is final; a failed poll also ends the job here.
        if (!download || result.errorCode != ErrorCode.SUCCESS) return result
        stateListener?.invoke("download", 80)
        // 100 is reported after the download step returns, whether or not it succeeded.
        return steps.startDownloadService(result, config, options, analysisMap).also { stateListener?.invoke("download", 100) }
    }
}
