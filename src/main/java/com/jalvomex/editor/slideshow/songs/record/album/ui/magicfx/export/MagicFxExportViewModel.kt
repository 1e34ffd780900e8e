/*
 * Runs the AI video export screen. If the item already has a finished result, it shows that result
 * at once. Otherwise it saves the request as a Room row, hands it to a background MagicFxWorker
 * through WorkManager, and turns the worker's progress and outcome into one UI state flow. init
 * must be called first, because it stores the model that startGeneration and the analytics methods
 * read. Progress only updates _uiState; a final failure also pushes a string resource id, or 0, on
 * backEvent so the screen can close. The companion object re-enqueues work for rows still marked
 * as processing, up to a concurrency limit.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.export

import android.app.Application
import android.media.MediaMetadataRetriever
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.jalvomex.editor.slideshow.songs.record.album.R
import com.jalvomex.editor.slideshow.songs.record.album.analytic.analysis
import com.jalvomex.editor.slideshow.songs.record.album.data.db.AiVideoEntity
import com.jalvomex.editor.slideshow.songs.record.album.data.db.AppDatabase
import com.jalvomex.editor.slideshow.songs.record.album.network.worker.MagicFxWorker
import com.jalvomex.editor.slideshow.songs.record.album.ui.common.loading.AiGenerateLoadingPhase
import com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.model.AiFunctionType
import com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.model.MagicFxItemModel
import com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.model.MagicFxReqState
import com.jalvomex.editor.slideshow.songs.record.album.ui.subscribe.PointsManager
import com.jalvomex.editor.slideshow.songs.record.album.util.firebase.FirebaseRemoteConfigs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import timber.log.Timber

/**
 * AI 视频导出界面 ViewModel。
 *
 * 在 [init] 中（没有已完成的结果时）通过 WorkManager 提交 [MagicFxWorker] 任务，不阻塞主线程。任务通过
 * `getWorkInfoByIdFlow` 订阅进度；结果写入 [uiState] 并通过 [backEvent] 事件流触发关闭界面 / Toast。
 *
 * 分享卡的展示状态由本类持有（[MagicFxExportUiState.showShareCard]）。
 */
class MagicFxExportViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Database instance used for the insert in startGeneration; the companion opens its own
     * instance for status resets.
     */
    internal val db: AppDatabase = AppDatabase.getInstance(application)

    /**
     * Every update is a copy of the current value, so fields that an update does not name keep
     * their previous values.
     */
    internal val _uiState = MutableStateFlow(MagicFxExportUiState())
    val uiState: StateFlow<MagicFxExportUiState> = _uiState.asStateFlow()

    /**
     * A buffer of one lets tryEmit succeed without a suspended collector while the slot is free.
     * The Int is a string resource id, or 0 when a points error toast has already been shown.
     */
    internal val _backEvent = MutableSharedFlow<Int>(extraBufferCapacity = 1)
    val backEvent: SharedFlow<Int> = _backEvent.asSharedFlow()

    /**
     * Only init replaces it; until then it is a default, empty model.
     */
    var model: MagicFxItemModel = MagicFxItemModel()
        private set
    /**
     * Room row id from the insert in startGeneration. It stays 0 when the insert throws, and that
     * 0 is still passed to the worker as entityId.
     */
    private var entityId: Long = 0L
    /**
     * Last jobState the worker reported while RUNNING. It starts at preparing, so a failure before
     * any progress report counts as a preparation failure.
     */
    internal var lastJobState: String = "preparing"

    /**
     * A model with a non-empty resultVideoPath and netWorkStatus 1 is shown as Success at once,
     * with its ratio read from the file; every other model starts a new generation.
     */
    fun init(model: MagicFxItemModel) {
        this.model = model
        if (model.resultVideoPath.isNotEmpty() && model.netWorkStatus == 1) {
            val rate = getVideoWHRate(model.resultVideoPath)
            _uiState.value = _uiState.value.copy(
                reqState = MagicFxReqState.Success(model.resultVideoPath, rate),
                videoPath = model.resultVideoPath,
                videoWHRate = rate
            )
        } else {
            startGeneration()
        }
    }

    /**
     * Sets Process with the UPLOADING phase and isLoading false. Then, in viewModelScope, it
     * inserts the row, enqueues the worker and collects its WorkInfo for as long as the scope
     * lives.
     */
    private fun startGeneration() {
        _uiState.value = _uiState.value.copy(
            reqState = MagicFxReqState.Process,
            loadingPhase = AiGenerateLoadingPhase.UPLOADING,
            isLoading = false
        )

        viewModelScope.launch {
            // The prompt is cut to 50 characters, uploadImagePath to its last 40 and
            // uploadImagePaths to the first 80; empty values print as <EMPTY>.
            Timber.tag("MFX").d(
                "MagicFxExportVM startGeneration | " +
                    "function=${model.function} | " +
                    "fxMaterialId=${model.fxMaterialId} | " +
                    "materialId=${model.materialId} | " +
                    "platformId=${model.platformId.ifEmpty { "<EMPTY>" }} | " +
                    "categoryId=${model.categoryId.ifEmpty { "<EMPTY>" }} | " +
                    "prompt=${model.prompt.take(50).ifEmpty { "<EMPTY>" }} | " +
                    "aspectRatio=${model.aspectRatio} | " +
                    "uploadImagePath=${model.uploadImagePath.takeLast(40).ifEmpty { "<EMPTY>" }} | " +
                    "uploadImagePaths=${model.uploadImagePaths.take(80).ifEmpty { "<EMPTY>" }}"
            )

            // 把当前请求写入 Room 记录。platformId 为 videofaceswap（忽略大小写）时，
            // function 统一记为 videofaceswap，否则沿用 model.function。
            val functionType =
                if (model.platformId.lowercase() == "videofaceswap") "videofaceswap" else model.function
            // The row is written with netWorkStatus 2. Because the same functionType goes into
            // both the row and the worker input, the two agree.
            val entity = AiVideoEntity(
                fxMaterialId = model.fxMaterialId,
                netWorkStatus = 2,
                uploadImagePath = model.uploadImagePath,
                uploadImagePaths = model.uploadImagePaths,
                platformId = model.platformId,
                categoryId = model.categoryId,
                materialId = model.materialId,
                function = functionType,
                prompt = model.prompt,
                aspectRatio = model.aspectRatio,
                coverImagePath = model.imagePath
            )
            // The insert runs on IO. A failure is logged and gives entityId 0 instead of stopping
            // the flow, so the worker is still enqueued.
            entityId = try {
                withContext(Dispatchers.IO) { db.aiVideoDao().insert(entity) }
            } catch (e: Exception) {
                Timber.tag("MagicFxExport").e(e, "insert entity failed")
                0L
            }

            // 把请求参数交给 MagicFxWorker 异步执行；不阻塞主线程 / 不阻塞 VM。
            val workData = workDataOf(
                "functionType" to functionType,
                "uploadImagePath" to model.uploadImagePath,
                "uploadImagePaths" to model.uploadImagePaths,
                "prompt" to model.prompt,
                "aspectRatio" to model.aspectRatio,
                "consumeType" to model.categoryId,
                "entityId" to entityId,
                "platformId" to model.platformId,
                "materialId" to model.materialId,
                "templateData" to model.templateData,
                "jsonUrl" to model.jsonUrl,
                "selectedFaceIds" to model.selectedFaceIds
            )
            // The magicfx tag is what recoverProcessingTasks counts when it checks how many jobs
            // are active.
            val request = OneTimeWorkRequestBuilder<MagicFxWorker>()
                .addTag("magicfx")
                .setInputData(workData)
                .build()
            val wm = WorkManager.getInstance(getApplication())
            wm.enqueue(request)

            // The flow emits on each state change. When the ViewModel is cleared, collecting
            // stops, but WorkManager keeps running the request on its own.
            wm.getWorkInfoByIdFlow(request.id).collect { workInfo ->
                when (workInfo?.state) {
                    WorkInfo.State.RUNNING -> {
                        // The worker reports its stage through the jobState progress key. A null
                        // value leaves lastJobState unchanged.
                        val stateStr = workInfo.progress.getString("jobState")
                        stateStr?.let { lastJobState = it }
                        // Unknown or null stages fall back to UPLOADING.
                        val phase = when (stateStr) {
                            "preparing" -> AiGenerateLoadingPhase.UPLOADING
                            "uploading" -> AiGenerateLoadingPhase.UPLOADING
                            "progressing" -> AiGenerateLoadingPhase.PROGRESSING
                            "downloading" -> AiGenerateLoadingPhase.DOWNLOADING
                            else -> AiGenerateLoadingPhase.UPLOADING
                        }
                        // preparing / uploading 之外的阶段都切到 isLoading=true。
                        val isPreviewVisible = stateStr != "preparing" &&
                            stateStr != "uploading"
                        // Example: progressing gives PROGRESSING with isLoading true, and
                        // uploading gives UPLOADING with isLoading false. A null stage gives
                        // UPLOADING but isLoading true, because null is neither preparing nor
                        // uploading.
                        _uiState.value = _uiState.value.copy(
                            loadingPhase = phase,
                            isLoading = isPreviewVisible
                        )
                    }
                    WorkInfo.State.SUCCEEDED -> {
                        val out = workInfo.outputData
                        // A missing videoPath becomes an empty path, and a missing ratio defaults
                        // to 1.
                        val videoPath = out.getString("videoPath") ?: ""
                        val rate = out.getFloat("videoWHRate", 1f)
                        onGenerationResult(1, videoPath, rate)
                    }
                    WorkInfo.State.FAILED -> {
                        val out = workInfo.outputData
                        // Defaults to 0, which onGenerationResult maps to the fallback message.
                        val status = out.getInt("netWorkStatus", 0)
                        // A failure while the last known stage is still preparing keeps reqState
                        // at Process, clears the phase, and emits hp550 when isTransError is set
                        // or fp269 otherwise.
                        if (lastJobState == "preparing") {
                            val isTransError = out.getBoolean("isTransError", false)
                            _uiState.value = _uiState.value.copy(
                                reqState = MagicFxReqState.Process,
                                loadingPhase = null,
                                isLoading = true
                            )
                            _backEvent.tryEmit(
                                if (isTransError) R.string.hp550 else R.string.fp269
                            )
                        } else {
                            // With a non-zero points error code, PointsManager shows its own toast
                            // and backEvent carries 0, so the screen closes without a second
                            // message.
                            val pointsErrorCode = out.getInt("pointsErrorCode", 0)
                            if (pointsErrorCode != 0) {
                                PointsManager.getInstance().pointErrorToast(pointsErrorCode)
                                _uiState.value = _uiState.value.copy(
                                    loadingPhase = null,
                                    isLoading = true
                                )
                                _backEvent.tryEmit(0)
                            } else {
                                // Otherwise the worker's netWorkStatus picks the message.
                                onGenerationResult(status)
                            }
                        }
                    }
                    // A cancellation is handled like status 0 and gets the fallback message hp553.
                    WorkInfo.State.CANCELLED -> onGenerationResult(0)
                    else -> Unit
                }
            }
        }
    }

    /**
     * Status 1 sets Success with the given path and ratio and emits nothing. Any other value
     * clears the phase and emits a message id: 3, 5 and 6 each have their own, and every other
     * value, for example 4 or 0, falls back to hp553.
     */
    internal fun onGenerationResult(netWorkStatus: Int, videoPath: String = "", videoWHRate: Float = 1f) {
        if (netWorkStatus == 1) {
            // 成功：reqState=Success，清空 loadingPhase
            _uiState.value = _uiState.value.copy(
                reqState = MagicFxReqState.Success(videoPath, videoWHRate),
                videoPath = videoPath,
                videoWHRate = videoWHRate,
                loadingPhase = null,
                isLoading = true
            )
            // 成功态不触发返回
            return
        }
        // 失败：按 netWorkStatus 选择提示文案，并通知界面返回
        val msgRes = when (netWorkStatus) {
            3 -> R.string.hp373
            5 -> R.string.hp554
            6 -> R.string.hp555
            else -> R.string.hp553
        }
        // All final failure paths leave isLoading true and loadingPhase null.
        _uiState.value = _uiState.value.copy(loadingPhase = null, isLoading = true)
        _backEvent.tryEmit(msgRes)
    }

    /**
     * The share card is shown only through this state flag, which the UI reads from uiState.
     */
    fun openShareCard() {
        _uiState.value = _uiState.value.copy(showShareCard = true)
    }

    fun dismissShareCard() {
        _uiState.value = _uiState.value.copy(showShareCard = false)
    }

    /**
     * Logs the report analytics event before the card is shown.
     */
    fun openReportCard() {
        analysis("AI视频_结果_举报")
        _uiState.value = _uiState.value.copy(showReportCard = true)
    }

    fun dismissReportCard() {
        _uiState.value = _uiState.value.copy(showReportCard = false)
    }

    /**
     * Always logs the generic back event first, then one event for the function type. FUSION,
     * EFFECT and IMAGE_TO_VIDEO share the same event name.
     */
    fun analyticsBack() {
        analysis("AI视频_结果_返回")
        when (AiFunctionType.fromString(model.function)) {
            AiFunctionType.FUSION -> analysis("图生视频_点击绘制_返回")
            AiFunctionType.EFFECT -> analysis("图生视频_点击绘制_返回")
            AiFunctionType.FRAME -> analysis("首尾帧_点击绘制_返回")
            AiFunctionType.ELEMENT -> analysis("多主体_点击绘制_返回")
            AiFunctionType.VIDEO_FACE_SWAP -> analysis("自家换脸_点击绘制_返回")
            AiFunctionType.TEXT_TO_VIDEO -> analysis("文生视频_点击绘制_返回")
            AiFunctionType.IMAGE_TO_VIDEO -> analysis("图生视频_点击绘制_返回")
        }
    }

    /**
     * Uses the same type-to-event mapping as analyticsBack, with background event names and no
     * generic event first.
     */
    fun analyticsGoBackground() {
        when (AiFunctionType.fromString(model.function)) {
            AiFunctionType.FUSION -> analysis("图生视频_点击绘制_后台")
            AiFunctionType.EFFECT -> analysis("图生视频_点击绘制_后台")
            AiFunctionType.FRAME -> analysis("首尾帧_点击绘制_后台")
            AiFunctionType.ELEMENT -> analysis("多主体_点击绘制_后台")
            AiFunctionType.VIDEO_FACE_SWAP -> analysis("自家换脸_点击绘制_后台")
            AiFunctionType.TEXT_TO_VIDEO -> analysis("文生视频_点击绘制_后台")
            AiFunctionType.IMAGE_TO_VIDEO -> analysis("图生视频_点击绘制_后台")
        }
    }

    /**
     * Computes width divided by height. Example: 720 by 1280 gives 0.5625. Missing or unparsable
     * metadata counts as 1, a non-positive height or any exception gives 1, and release errors in
     * finally are ignored.
     */
    private fun getVideoWHRate(videoPath: String): Float {
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(videoPath)
            val width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)?.toIntOrNull() ?: 1
            val height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)?.toIntOrNull() ?: 1
            if (height > 0) width.toFloat() / height.toFloat() else 1f
        } catch (e: Exception) {
            1f
        } finally {
            runCatching { retriever.release() }
        }
    }

    companion object {
        /**
         * 恢复处理中的 AI 视频任务。
         *
         * 查找处理中的记录，若 [AiVideoEntity.mckId] 非空且当前运行 / 排队中的任务数未达上限，则重新提交
         * [MagicFxWorker]；达到上限或 mckId 为空时，将记录状态重置为 0。
         */
        suspend fun recoverProcessingTasks(application: Application) {
            val db = AppDatabase.getInstance(application)
            val stuck = withContext(Dispatchers.IO) {
                db.aiVideoDao().queryProcessing()
            }
            // Returns early when no row is in the processing state.
            if (stuck.isEmpty()) return
            val wm = WorkManager.getInstance(application)
            for (entity in stuck) {
                // Only rows with a non-empty mckId are re-enqueued; the mckId goes to the worker
                // as dataKey.
                if (entity.mckId.isNotEmpty()) {
                    // The limit and the active count are read again for each row.
                    val maxConcurrent =
                        FirebaseRemoteConfigs.getInstance().maxConcurrentCount
                    val activeCount = withContext(Dispatchers.IO) {
                        // get() blocks on the WorkManager future, which is why it runs on IO.
                        // Example: with a limit of 3 and three magicfx jobs running or enqueued,
                        // the row is reset to status 0 and skipped.
                        wm.getWorkInfosByTag("magicfx").get()
                            .count { it.state == WorkInfo.State.RUNNING || it.state == WorkInfo.State.ENQUEUED }
                    }
                    if (activeCount >= maxConcurrent) {
                        withContext(Dispatchers.IO) {
                            db.aiVideoDao().updateStatus(entity.id, 0)
                        }
                        continue
                    }
                    // Same input keys as startGeneration, except templateData, jsonUrl and
                    // selectedFaceIds, plus dataKey taken from mckId.
                    val req = OneTimeWorkRequestBuilder<MagicFxWorker>()
                        .addTag("magicfx")
                        .setInputData(workDataOf(
                            "functionType" to entity.function,
                            "uploadImagePath" to entity.uploadImagePath,
                            "uploadImagePaths" to entity.uploadImagePaths,
                            "prompt" to entity.prompt,
                            "aspectRatio" to entity.aspectRatio,
                            "consumeType" to entity.categoryId,
                            "entityId" to entity.id,
                            "platformId" to entity.platformId,
                            "materialId" to entity.materialId,
                            "dataKey" to entity.mckId,
                        ))
                        .build()
                    wm.enqueue(req)
                } else {
                    // A row without an mckId is not resumed; its status is reset to 0.
                    withContext(Dispatchers.IO) {
                        db.aiVideoDao().updateStatus(entity.id, 0)
                    }
                }
            }
        }
    }
}
