/*
 * Runs one AI video generation job as a coroutine WorkManager worker: it reads its parameters from
 * inputData, submits a create request (the face-swap call or the generic videoCreate call), waits
 * on the returned queue key (mckId) for a video URL, then downloads the file and records the
 * result. The local mckId and downloadUrl variables decide which stages run, so a job started with
 * a dataKey begins at polling and one started with a downloadUrl begins at downloading. Each stage
 * publishes a jobState through setProgress. Every exit writes a netWorkStatus into the output
 * Data, and also into the aiVideoDao row when entityId is positive. Private helpers parse
 * template, path and result strings, map service error codes to statuses, and handle failure
 * bookkeeping in one place.
 */
package com.jalvomex.editor.slideshow.songs.record.album.network.worker

import android.content.Context
import android.media.MediaMetadataRetriever
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.sysalor.aiservice.AIServiceLib
import com.sysalor.aiservice.api.ErrorCode
import com.sysalor.aiservice.bean.AiServiceConfig
import com.sysalor.aiservice.bean.AiServiceResultBean
import com.sysalor.aiservice.service.EnergyService
import com.sysalor.aiservice.service.EngineSubStepService
import com.sysalor.points.api.PointsApi
import com.jalvomex.editor.slideshow.songs.record.album.data.db.AppDatabase
import com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.component.AiVideoNotificationManager
import com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.model.AiFunctionType
import com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.model.TemplateDataCache
import com.jalvomex.editor.slideshow.songs.record.album.ui.subscribe.PointsManager
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject
import timber.log.Timber

/**
 * AI 视频生成 Worker。
 *
 * 三阶段流程：
 *
 * 1. videoCreate / swapVideoFace → 上传图片 + contentJson + materialId，返回队列 mckId
 * 2. startObtainService → 用 mckId 轮询结果，返回视频 URL
 * 3. startDownloadService → 下载视频到本地
 *
 * 传入 dataKey 或 downloadUrl 时从对应阶段恢复。
 * 任一阶段失败 → 写入对应 netWorkStatus，并按情况清空 mckId。
 */
class MagicFxWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {

    /**
     * 每个 Work 结束后（无论成功/失败）都触发积分余额更新。
     */
    override suspend fun doWork(): Result {
        // All stage logic lives in doWorkInternal, so this method has one point after which the
        // balance refresh runs; an exception escaping doWorkInternal would skip that refresh.
        val result = doWorkInternal()
        PointsManager.getInstance().updatePointsBalanceAsync()
        return result
    }

    /**
     * Stages are gated by two locals rather than nested branches. Both mckId and downloadUrl empty
     * means prepare and submit; mckId set with downloadUrl empty means poll; downloadUrl set means
     * download only. Every failure returns at once, so a later stage runs only after an earlier
     * one has filled in these variables.
     */
    private suspend fun doWorkInternal(): Result {
        // Missing inputs default to empty strings and every later check uses isEmpty, so an absent
        // key and an empty value behave the same.
        val functionType = inputData.getString(KEY_FUNCTION_TYPE) ?: ""
        // The result is compared only against VIDEO_FACE_SWAP and the cases of the stage 1 when;
        // any other value reaches the else branch, which sends no images.
        val functionTypeEnum = AiFunctionType.fromString(functionType)
        val uploadImagePath = inputData.getString(KEY_UPLOAD_IMAGE_PATH) ?: ""
        val uploadImagePaths = inputData.getString(KEY_UPLOAD_IMAGE_PATHS) ?: ""
        val prompt = inputData.getString(KEY_PROMPT) ?: ""
        val aspectRatio = inputData.getString(KEY_ASPECT_RATIO) ?: ""
        val consumeType = inputData.getString(KEY_CONSUME_TYPE) ?: ""
        // 0 means there is no row. Every DB write and the notification below require entityId > 0,
        // so such a job still runs but reports only through its output Data.
        val entityId = inputData.getLong(KEY_ENTITY_ID, 0L)
        val materialId = inputData.getString(KEY_MATERIAL_ID) ?: ""
        val platformId = inputData.getString(KEY_PLATFORM_ID) ?: ""

        // STATE_PROGRESSING 轮询需要的字段（恢复轮询时使用）
        val dataKey = inputData.getString(KEY_DATA_KEY) ?: ""
        // var because stage 2 fills it with the parsed video URL, which stage 3 then downloads.
        var downloadUrl = inputData.getString(KEY_DOWNLOAD_URL) ?: ""

        val jsonUrl = inputData.getString(KEY_JSON_URL) ?: ""
        // templateData is read only by parseFaceSwapParams, which falls back to defaults when it
        // is empty or not valid JSON.
        var templateData = inputData.getString(KEY_TEMPLATE_DATA) ?: ""
        if (templateData.isEmpty() && jsonUrl.isNotEmpty()) {
            // Loaded only when no inline template was passed. A null from the cache becomes an
            // empty string instead of failing the job here.
            templateData = TemplateDataCache.loadOrDownload(applicationContext, jsonUrl) ?: ""
        }
        val selectedFaceIds = inputData.getString(KEY_SELECTED_FACE_IDS) ?: ""

        Timber.tag("MFX-http").d(
            "MagicFxWorker start" +
            " | function=$functionType" +
            " | entityId=$entityId" +
            " | consumeType=$consumeType" +
            " | materialId=$materialId" +
            " | platformId=$platformId" +
            " | uploadImagePath=${uploadImagePath.takeLast(40).ifEmpty { "<EMPTY>" }}" +
            " | uploadImagePaths=${uploadImagePaths.take(80).ifEmpty { "<EMPTY>" }}" +
            " | prompt=${prompt.take(50).ifEmpty { "<EMPTY>" }}" +
            " | aspectRatio=${aspectRatio.ifEmpty { "<EMPTY>" }}" +
            " | dataKey(resume)=${dataKey.ifEmpty { "<EMPTY>" }}"
        )

        val db = AppDatabase.getInstance(applicationContext)
        // mckId is the queue key that stage 1 produces and stage 2 polls with. Seeding it from
        // dataKey is what makes a resumed job skip preparation and submission.
        var mckId: String = dataKey  // 默认用传入的 dataKey

        // DB 兜底：如果 dataKey 和 downloadUrl 都为空但有 entityId，
        // 从 DB 中读取已缓存的 mckId，有则直接走 PROGRESSING。
        if (mckId.isEmpty() && downloadUrl.isEmpty() && entityId > 0L) {
            // A failed query is swallowed and leaves mckId empty, so the job falls through to a
            // fresh submission.
            try {
                mckId = db.aiVideoDao().queryById(entityId)?.mckId ?: ""
            } catch (e: Exception) { }
            if (mckId.isNotEmpty()) {
                Timber.tag("MFX-http").d("MagicFxWorker [INIT] found existing mckId in DB → skip to PROGRESSING, mckId=$mckId")
            }
        }

        // ─── 读取积分信息 ──────────────
        val pointId = PointsApi.getPointId() ?: ""
        val isVip = AIServiceLib.isVip()
        Timber.tag("MFX-http").d("MagicFxWorker | pointId=${pointId.ifEmpty { "<EMPTY>" }} | isVip=$isVip")

        // One config is shared by the create, obtain and download calls. The translation call
        // below builds its own config with a shorter timeout and consumeType "translate".
        val config = AiServiceConfig(
            isVip = AIServiceLib.isVip(),
            timeout = 598000L,
            pointId = pointId,
            consumeType = consumeType
        )

        // ─── 构造 contentJson（prompt + aspect_ratio），恢复任务时跳过 ─────────────
        val contentJson: String
        // Preparation runs only for a fresh job. On resume, contentJson is set to empty because
        // stage 1, its only reader, is skipped as well.
        if (mckId.isEmpty() && downloadUrl.isEmpty()) {
            // Each setProgress call replaces the previous progress Data, so observers see only the
            // latest jobState.
            setProgress(workDataOf(KEY_JOB_STATE to STATE_PREPARING))
            Timber.tag("MFX-http").d("MagicFxWorker [PREPARING] building contentJson")

            // ─── 提示词翻译 ─────────────────────
            // 非英文 prompt 先调翻译接口转英文，失败则不继续
            var translatedPrompt = prompt
            // isLikelyEnglish is a character-code test. For example, "a cat dancing" has every
            // code within 32..127 and is sent as it is, while "café" contains é (233) and goes to
            // translation. An empty prompt is never translated.
            if (prompt.isNotEmpty() && !isLikelyEnglish(prompt)) {
                val transConfig = AiServiceConfig(isVip = AIServiceLib.isVip(), timeout = 30_000L, pointId = pointId, consumeType = "translate")
                try {
                    // The source language is the device locale, not a language detected from the
                    // prompt.
                    val sysLang = Locale.getDefault().language
                    val transResult = EnergyService.translate(content = prompt, source = sysLang, target = "en", aiServiceConfig = transConfig)
                    // Success needs both the SUCCESS code and non-empty text. A SUCCESS with empty
                    // data is treated as a failure.
                    if (transResult.errorCode == ErrorCode.SUCCESS && transResult.data.isNotEmpty()) {
                        Timber.tag("MFX-http").d("MagicFxWorker [PREPARING] translate SUCCESS: '$prompt' → '${transResult.data}'")
                        translatedPrompt = transResult.data
                    } else {
                        Timber.tag("MFX-http").w("MagicFxWorker [PREPARING] translate FAILED errorCode=${transResult.errorCode}, aborting")
                        // A translation failure ends the job with netWorkStatus 0 and
                        // isTransError=true, and clears the stored mckId when entityId is
                        // positive. No generation request has been sent at this point.
                        return failureResult(0, db, entityId, true)
                    }
                } catch (e: Exception) {
                    Timber.tag("MFX-http").w(e, "MagicFxWorker [PREPARING] translate exception, aborting")
                    return failureResult(0, db, entityId, true)
                }
            }

            // Keys are added only for non-empty values, so with neither prompt nor ratio
            // contentJson is "{}". With prompt "a cat" and ratio "9:16" it becomes {"prompt":"a
            // cat","aspect_ratio":"9:16"}.
            contentJson = JSONObject().apply {
                if (translatedPrompt.isNotEmpty()) put("prompt", translatedPrompt)
                if (aspectRatio.isNotEmpty()) put("aspect_ratio", aspectRatio)
            }.toString()
            Timber.tag("MFX-http").d("MagicFxWorker [PREPARING] contentJson=$contentJson")
        } else {
            contentJson = ""
            Timber.tag("MFX-http").d("MagicFxWorker [PREPARING] skipped (resume) | dataKey=${mckId.ifEmpty { "<EMPTY>" }}")
        }

        // ─── Stage 1: 提交生成请求 ────────────────────────────────────────────
        if (mckId.isEmpty() && downloadUrl.isEmpty()) {
            // Stage 1 uses the same condition as preparation, so contentJson is always the built
            // JSON here, never the empty resume value.
            setProgress(workDataOf(KEY_JOB_STATE to STATE_UPLOADING))
            // Both branches produce one result bean whose data holds the queue key on success. The
            // early returns inside the branches exit before any request is sent.
            val createResult: com.sysalor.aiservice.bean.AiServiceResultBean = if (functionTypeEnum == AiFunctionType.VIDEO_FACE_SWAP) {
                // VIDEO_FACE_SWAP 使用专用接口
                if (uploadImagePath.isEmpty()) {
                    Timber.tag("MFX-http").e("MagicFxWorker [UPLOADING] VIDEO_FACE_SWAP FAILED: uploadImagePath is EMPTY")
                    // Returns status 0 and clears the stored mckId; no face-swap request is made
                    // without a user image.
                    return failureResult(0, db, entityId)
                }
                // 解析模板 JSON 的 platformlist[0]
                val (parsedFaceIds, parsedMaterialId, parsedFaceSwapPlatformId) = parseFaceSwapParams(templateData, platformId)
                // 用户选择的人脸 ID，当前不参与请求
                val selectedFaceIdList = if (selectedFaceIds.isNotEmpty()) {
                    try {
                        val arr = JSONArray(selectedFaceIds)
                        (0 until arr.length()).map { arr.getString(it) }.toMutableList()
                    } catch (e: Exception) {
                        mutableListOf()
                    }
                } else {
                    mutableListOf()
                }
                val materialFaceIds = parsedFaceIds.toMutableList()
                val userFacePaths = mutableListOf(uploadImagePath)
                Timber.tag("MFX-http").d(
                    """
                    swapVideoFace 参数详情：
                      p1 materialId    (API: modelfile)    = "$parsedMaterialId"
                      p2 materialFaceIds (API: imagefile2) = $materialFaceIds
                      p3 userFacePaths (API: imagefile)    = $userFacePaths
                      p4 platFormId    (API: platFormId)   = "$parsedFaceSwapPlatformId"
                      p5 materialType  (API: materialType) = ""
                      p6 requestType   (API: requestType)  = 2
                      config isVip=${config.isVip} pointId=${config.pointId.ifEmpty { "<EMPTY>" }} consumeType=${config.consumeType}
                                """.trimIndent()
                )
                // The material id taken from the template is used here. The materialId input,
                // which the generic videoCreate call uses, is not passed on this path.
                EngineSubStepService.swapVideoFace(
                    materialId = parsedMaterialId,
                    materialFaceIds = materialFaceIds,
                    userFacePaths = userFacePaths,
                    platFormId = parsedFaceSwapPlatformId,
                    materialType = "",
                    requestType = 2,
                    aiServiceConfig = config
                )
            } else {
                // 其他功能类型使用通用接口
                val file01: String
                val file02: String
                val files: MutableList<String>

                // Every branch either assigns file01, file02 and files or returns. Kotlin's
                // definite-assignment rule requires this before videoCreate reads them.
                when (functionTypeEnum) {
                    // These three types send a single image as file01. An empty path fails before
                    // any request is made.
                    AiFunctionType.FUSION,
                    AiFunctionType.EFFECT,
                    AiFunctionType.IMAGE_TO_VIDEO -> {
                        if (uploadImagePath.isEmpty()) {
                            Timber.tag("MFX-http").e("MagicFxWorker [UPLOADING] FAILED: uploadImagePath is EMPTY for $functionType")
                            return failureResult(0, db, entityId, isTransError = false)
                        }
                        file01 = uploadImagePath
                        file02 = ""
                        files = mutableListOf()
                    }
                    AiFunctionType.FRAME -> {
                        // InputData 传单个 JSON 数组字符串（uploadImagePaths="[path1,path2]"）
                        val paths = parseJsonPaths(uploadImagePaths)
                        // For ["a.jpg","b.jpg"], file01 is a.jpg and file02 is b.jpg. If
                        // uploadImagePaths is not a JSON array, parseJsonPaths returns it as one
                        // path, so file02 stays empty and the check below fails the job.
                        // uploadImagePath is used only when the parsed list is empty.
                        file01 = paths.getOrElse(0) { uploadImagePath }
                        file02 = paths.getOrElse(1) { "" }
                        files = mutableListOf()
                        if (file01.isEmpty() || file02.isEmpty()) {
                            Timber.tag("MFX-http").e("MagicFxWorker [UPLOADING] FAILED: FRAME needs 2 images, first=${file01.isEmpty()} second=${file02.isEmpty()}")
                            return failureResult(0, db, entityId, isTransError = false)
                        }
                    }
                    AiFunctionType.ELEMENT -> {
                        // Empty entries are dropped, so ["a.jpg",""] sends only a.jpg through
                        // files. file01 and file02 stay empty for this type.
                        val multiPaths = parseJsonPaths(uploadImagePaths).filter { it.isNotEmpty() }.toMutableList()
                        if (multiPaths.isEmpty()) {
                            Timber.tag("MFX-http").e("MagicFxWorker [UPLOADING] FAILED: ELEMENT multiImagePaths is EMPTY")
                            return failureResult(0, db, entityId, isTransError = false)
                        }
                        file01 = ""
                        file02 = ""
                        files = multiPaths
                    }
                    else -> {
                        // Any other type sends no images, only contentJson and materialId.
                        file01 = ""
                        file02 = ""
                        files = mutableListOf()
                    }
                }

                Timber.tag("MFX-http").d(
                    "MagicFxWorker [UPLOADING] videoCreate" +
                    " | function=$functionType" +
                    " | file01=${file01.takeLast(40).ifEmpty { "<EMPTY>" }}" +
                    " | file02=${file02.takeLast(40).ifEmpty { "<EMPTY>" }}" +
                    " | files.count=${files.size}" +
                    " | contentJson=${contentJson}" +
                    " | materialId=${materialId}"
                )

                // The materialId input goes to this call unchanged, even when it is empty. This
                // path never reads templateData.
                EngineSubStepService.videoCreate(
                    file01 = file01,
                    file02 = file02,
                    files = files,
                    contentJson = contentJson,
                    materialId = materialId,
                    aiServiceConfig = config
                )
            }

            Timber.tag("MFX-http").d("MagicFxWorker [UPLOADING] result: errorCode=${createResult.errorCode} data=${createResult.data.take(80)}")

            // A SUCCESS code with empty data also enters this block and is handled by the non-WAIT
            // branch.
            if (createResult.errorCode != ErrorCode.SUCCESS || createResult.data.isEmpty()) {
                // WAIT：已有任务在队列里，从 DB 读取已有的 mckId 继续轮询
                if (createResult.errorCode == ErrorCode.WAIT) {
                    // 从 DB 读取已有的 mckId
                    var existingMckId = ""
                    // Without a positive entityId there is no row to look up, so WAIT then ends in
                    // the failure below.
                    if (entityId > 0L) {
                        try {
                            val entity = db.aiVideoDao().queryById(entityId)
                            existingMckId = entity?.mckId ?: ""
                        } catch (e: Exception) { }
                    }
                    if (existingMckId.isNotEmpty()) {
                        // Leaving mckId set makes the stage 2 condition true, so polling continues
                        // with the earlier request's key.
                        mckId = existingMckId
                        Timber.tag("MFX-http").d("MagicFxWorker [UPLOADING] 409 WAIT → resume with existing mckId=$mckId")
                        // 不 return，继续往下走 Stage 2 轮询
                    } else {
                        Timber.tag("MFX-http").e("MagicFxWorker [UPLOADING] 409 WAIT but no mckId in DB, cannot resume")
                        return failureResult(0, db, entityId, isTransError = false)
                    }
                } else {
                    // For example, SENSITIVE maps to 3 and TIME_OUT to 6; codes outside the table
                    // map to 0.
                    val netWorkStatus = errorCodeToNetWorkStatus(createResult.errorCode)
                    Timber.tag("MFX-http").e("MagicFxWorker [UPLOADING] FAILED: errorCode=${createResult.errorCode} netWorkStatus=$netWorkStatus")
                    if (entityId > 0L) {
                        try {
                            db.aiVideoDao().updateStatusAndClearMckId(entityId, netWorkStatus)
                        } catch (e: Exception) {
                            Timber.tag("MFX-http").e(e, "updateStatus failed")
                        }
                    }
                    // Only the six points-related codes are forwarded as pointsErrorCode. Every
                    // other code is reported as 0, so the output separates points failures from
                    // other generation failures.
                    val pointsErrorCode = if (isPointsErrorCode(createResult.errorCode)) {
                        createResult.errorCode
                    } else {
                        0
                    }
                    return failureResult(netWorkStatus, db, entityId, preserveMckId = false, pointsErrorCode = pointsErrorCode)
                }
            } else {
                // On success, data is used as the queue key exactly as returned.
                mckId = createResult.data
                Timber.tag("MFX-http").d("MagicFxWorker [UPLOADING] SUCCESS, dataKey(mckId)=$mckId")
                // 保存 mckId，供恢复轮询使用
                if (entityId > 0L) {
                    try {
                        // Storing the key right after submission is what lets a later run find it,
                        // either through the DB fallback near the start or through the WAIT branch
                        // above. A failed write is only logged, and polling continues.
                        db.aiVideoDao().updateMckId(entityId, mckId)
                    } catch (e: Exception) {
                        Timber.tag("MFX-http").e(e, "updateMckId failed")
                    }
                }
            }
        }

        // ─── Stage 2: 轮询生成结果 ────────────────────────────────────────────
        if (mckId.isNotEmpty() && downloadUrl.isEmpty()) {
            // Progress carries the key under KEY_DATA_KEY, the same key read as input when
            // resuming.
            setProgress(workDataOf(KEY_JOB_STATE to STATE_PROGRESSING, KEY_DATA_KEY to mckId))
            Timber.tag("MFX-http").d("MagicFxWorker [PROGRESSING] start | dataKey=$mckId | entityId=$entityId")

            // The worker makes this single call and acts on the final result it returns; it has no
            // polling loop of its own.
            val obtainResult = EngineSubStepService.startObtainService(
                key = mckId,
                aiServiceConfig = config
            )

            Timber.tag("MFX-http").d("MagicFxWorker [PROGRESSING] result: errorCode=${obtainResult.errorCode} data=${obtainResult.data.take(120)}")

            if (obtainResult.errorCode != ErrorCode.SUCCESS) {
                val netWorkStatus = errorCodeToNetWorkStatus(obtainResult.errorCode)
                // WAIT/HTTP_ERROR 时保留 mckId，之后可从 DB 恢复轮询
                val preserveMckId = obtainResult.errorCode == ErrorCode.WAIT || obtainResult.errorCode == ErrorCode.HTTP_ERROR
                Timber.tag("MFX-http").e("MagicFxWorker [PROGRESSING] FAILED" +
                    " | errorCode=${obtainResult.errorCode}" +
                    " | netWorkStatus=$netWorkStatus" +
                    " | preserveMckId=$preserveMckId" +
                    " | dataKey=$mckId"
                )
                val pointsErrorCode = if (isPointsErrorCode(obtainResult.errorCode)) {
                    obtainResult.errorCode
                } else {
                    0
                }
                // Apart from WAIT and HTTP_ERROR, failures here clear the stored key, so a later
                // run submits a new request instead of polling.
                return failureResult(netWorkStatus, db, entityId, preserveMckId = preserveMckId, pointsErrorCode = pointsErrorCode)
            }

            // The obtain result's data may be a JSON object or a bare URL; parseVideoUrl accepts
            // both.
            val videoUrl = parseVideoUrl(obtainResult.data)
            if (videoUrl.isEmpty()) {
                Timber.tag("MFX-http").e("MagicFxWorker [PROGRESSING] FAILED: parseVideoUrl returned empty from data=${obtainResult.data.take(200)}")
                if (entityId > 0L) {
                    try {
                        // An unparseable result clears the key and reports status 0. This path
                        // returns Result.failure directly, so the output has no isTransError or
                        // pointsErrorCode entries.
                        db.aiVideoDao().updateStatusAndClearMckId(entityId, 0)
                    } catch (e: Exception) {
                        Timber.tag("MFX-http").e(e, "updateStatus failed")
                    }
                }
                return Result.failure(workDataOf(KEY_NET_WORK_STATUS to 0))
            }

            Timber.tag("MFX-http").d("MagicFxWorker [PROGRESSING] SUCCESS, downloadUrl=$videoUrl")
            // Setting the URL here lets stage 3 run in the same worker run.
            downloadUrl = videoUrl
        }

        // ─── Stage 3: 下载视频 ────────────────────────────────────────────────
        if (downloadUrl.isEmpty()) {
            // Keeps the download stage from starting without a URL.
            return failureResult(0, db, entityId)
        }

        // The URL is published in progress under KEY_DOWNLOAD_URL, the input key that resumes a
        // job directly at this stage.
        setProgress(workDataOf(KEY_JOB_STATE to STATE_DOWNLOADING, KEY_DOWNLOAD_URL to downloadUrl))
        Timber.tag("MFX-http").d("MagicFxWorker [DOWNLOADING] start, url=$downloadUrl")

        // 把下载 URL 包装成 AiServiceResultBean(contentPath=url) 传给 startDownloadService
        val wrappedResult = AiServiceResultBean(
            errorCode = ErrorCode.SUCCESS,
            contentPath = downloadUrl
        )
        // startDownloadService takes a result bean, so the URL is placed in contentPath with a
        // SUCCESS code. On success, the returned bean's contentPath is read as the local video
        // path.
        val downloadResult = EngineSubStepService.startDownloadService(
            data = wrappedResult,
            aiServiceConfig = config
        )

        if (downloadResult.errorCode == ErrorCode.SUCCESS) {
            val videoPath = downloadResult.contentPath
            // The ratio is computed from the downloaded file before the row is written, so the DB
            // and the output Data hold the same value.
            val videoWHRate = getVideoWHRate(videoPath)
            if (entityId > 0L) {
                try {
                    // Status 1 is stored together with the path and ratio. The notification is
                    // shown only when there is a row for it to refer to.
                    db.aiVideoDao().updateResult(entityId, 1, videoPath, videoWHRate)
                } catch (e: Exception) {
                    Timber.tag("MFX-http").e(e, "updateResult failed")
                }
                AiVideoNotificationManager.show(entityId, context = applicationContext)
            }
            // Success output always carries netWorkStatus 1, matching the value written to the
            // row.
            return Result.success(workDataOf(
                KEY_ERROR_CODE to ErrorCode.SUCCESS,
                KEY_NET_WORK_STATUS to 1,
                KEY_VIDEO_PATH to videoPath,
                KEY_VIDEO_WH_RATE to videoWHRate
            ))
        } else {
            // PIC_DOWNLOAD_ERROR 时标记 netWorkStatus=5
            val netWorkStatus = if (downloadResult.errorCode == ErrorCode.PIC_DOWNLOAD_ERROR) 5
                                else errorCodeToNetWorkStatus(downloadResult.errorCode)
            // Download failures call updateStatusClearMckIdAndUrl rather than failureResult, so
            // the output has errorCode and netWorkStatus but no isTransError or pointsErrorCode.
            if (entityId > 0L) {
                try {
                    db.aiVideoDao().updateStatusClearMckIdAndUrl(entityId, netWorkStatus)
                } catch (e: Exception) {
                    Timber.tag("MFX-http").e(e, "updateStatus failed")
                }
            }
            return Result.failure(workDataOf(
                KEY_ERROR_CODE to downloadResult.errorCode,
                KEY_NET_WORK_STATUS to netWorkStatus
            ))
        }
    }

    /**
     * 粗略判断字符串是否全为可打印 ASCII（用于决定是否需要调翻译接口）。
     */
    private fun isLikelyEnglish(text: String): Boolean = text.all { c -> c.code in 32..127 }

    /**
     * 解析 VIDEO_FACE_SWAP 模板的 platformlist[0]：
     *   face_id     → 面部 ID 列表
     *   material_id → materialId
     *   platform_id → platFormId，为空时依次用 fallbackPlatformId、"videofaceswap"
     */
    private fun parseFaceSwapParams(
        templateData: String,
        fallbackPlatformId: String
    ): Triple<List<String>, String, String> {
        // There are three outcomes. A first entry gives its fields, with defaults for any missing
        // ones. No first entry returns early. Any JSON exception, such as empty templateData,
        // lands in the catch. The last two give the same fallback triple. For example,
        // {"platformlist":[{"face_id":["f1"],"material_id":"m9"}]} with an empty fallback yields
        // ([f1], m9, videofaceswap).
        return try {
            val platformlist = JSONObject(templateData).optJSONArray("platformlist")
            val first = platformlist?.optJSONObject(0)
            if (first == null) {
                return Triple(emptyList(), "", fallbackPlatformId.ifEmpty { "videofaceswap" })
            }
            val faceIds = first.optJSONArray("face_id")?.let { arr ->
                (0 until arr.length()).map { arr.getString(it) }
            } ?: emptyList()
            val materialId = first.optString("material_id", "")
            val platformId = first.optString("platform_id", "").ifEmpty { fallbackPlatformId.ifEmpty { "videofaceswap" } }
            Triple(faceIds, materialId, platformId)
        } catch (e: Exception) {
            Timber.tag("MFX-http").w(e, "parseFaceSwapParams failed, using fallback | templateData.len=${templateData.length}")
            Triple(emptyList(), "", fallbackPlatformId.ifEmpty { "videofaceswap" })
        }
    }

    /**
     * 把 JSON 数组字符串（如 `["path1","path2"]`）转成 List<String>。
     * 如果解析失败，非空字符串作为单路径包回 list 兜底。
     */
    private fun parseJsonPaths(jsonStr: String): List<String> {
        // Examples: ["a","b"] gives [a, b]; x.jpg fails JSON parsing and comes back as [x.jpg]; an
        // empty string gives an empty list.
        return try {
            val arr = org.json.JSONArray(jsonStr)
            (0 until arr.length()).map { arr.getString(it) }
        } catch (e: Exception) {
            if (jsonStr.isNotEmpty()) listOf(jsonStr) else emptyList()
        }
    }

    /**
     * 解析 startObtainService 返回的 data 字段，提取视频下载 URL。
     * 依次取 videoUrl / video_url / url 字段，否则把以 http(s):// 开头的 data 本身当作 URL。
     */
    private fun parseVideoUrl(data: String): String {
        // 尝试 JSON 解析
        try {
            // A JSON object whose three fields are all absent or empty falls through to the
            // raw-string check. That check fails because data starts with "{", so the result is an
            // empty URL.
            val json = JSONObject(data)
            val url = json.optString("videoUrl", "")
                .ifEmpty { json.optString("video_url", "") }
                .ifEmpty { json.optString("url", "") }
            if (url.isNotEmpty()) return url
        } catch (e: Exception) { }
        // 可能本身就是 URL
        return data.trim().takeIf { it.startsWith("http://") || it.startsWith("https://") } ?: ""
    }

    /**
     * Returns the downloaded video's width divided by its height; 1080x1920 gives 0.5625. Missing
     * or non-numeric metadata counts as 1 for that side. An exception or a non-positive height
     * yields 1f.
     */
    private fun getVideoWHRate(videoPath: String): Float {
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(videoPath)
            val w = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)?.toIntOrNull() ?: 1
            val h = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)?.toIntOrNull() ?: 1
            if (h > 0) w.toFloat() / h else 1f
        } catch (e: Exception) { 1f } finally {
            // release runs in finally on every path, and its own errors are ignored so they cannot
            // replace the returned ratio.
            try { retriever.release() } catch (e: Throwable) { }
        }
    }

    /**
     * Reduces service error codes to the status values stored on the row: the seven listed codes
     * give 3, TIME_OUT gives 6, PIC_DOWNLOAD_ERROR gives 5, and everything else, including WAIT
     * and HTTP_ERROR, gives 0. Success is written as 1 by the download stage.
     */
    private fun errorCodeToNetWorkStatus(errorCode: Int): Int = when (errorCode) {
        ErrorCode.RISK_UPLOAD,
        ErrorCode.NOT_FONT_INTERFACE,
        ErrorCode.SENSITIVE,
        ErrorCode.DISQUALIFIED,
        ErrorCode.SENSITIVE_RESPONSE,
        ErrorCode.SENSITIVE_RESULT,
        ErrorCode.IMG_IN_SENSITIVE_INF -> 3
        ErrorCode.TIME_OUT -> 6
        ErrorCode.PIC_DOWNLOAD_ERROR -> 5
        else -> 0
    }

    /**
     * A membership test over six codes; the list is rebuilt on each call.
     */
    private fun isPointsErrorCode(errorCode: Int): Boolean {
        return errorCode in listOf(
            ErrorCode.POINTS_USE_DAILY_LIMIT,
            ErrorCode.POINTS_SYSTEM_CONFIG_ERROR,
            ErrorCode.POINTS_USER_NOT_EXIST,
            ErrorCode.POINTS_SYSTEM_NOT_EXIST,
            ErrorCode.INSUFFICIENT_POINTS,
            ErrorCode.APP_VERSION_LIMIT
        )
    }

    /**
     * 统一失败处理。
     * preserveMckId=true：仅更新 netWorkStatus，保留 mckId（用于 WAIT/HTTP_ERROR 等临时失败，
     *   之后可恢复继续轮询）。
     * preserveMckId=false（默认）：清空 mckId，回退到重选模板。
     */
    private suspend fun failureResult(
        netWorkStatus: Int,
        db: AppDatabase,
        entityId: Long,
        isTransError: Boolean = false,
        pointsErrorCode: Int = 0,
        preserveMckId: Boolean = false
    ): Result {
        // A non-positive entityId skips all DB writes, so only the output Data reports the
        // failure. The output always carries all three keys when the failure goes through this
        // method.
        if (entityId > 0L) {
            if (preserveMckId) {
                Timber.tag("MFX-http").d("MagicFxWorker [failureResult] preserveMckId=true → updateStatus only | entityId=$entityId netWorkStatus=$netWorkStatus")
                db.aiVideoDao().updateStatus(entityId, netWorkStatus)
            } else {
                Timber.tag("MFX-http").d("MagicFxWorker [failureResult] preserveMckId=false → clearMckId | entityId=$entityId netWorkStatus=$netWorkStatus")
                db.aiVideoDao().updateStatusAndClearMckId(entityId, netWorkStatus)
            }
        }
        return Result.failure(workDataOf(
            KEY_NET_WORK_STATUS to netWorkStatus,
            KEY_IS_TRANS_ERROR to isTransError,
            KEY_POINTS_ERROR_CODE to pointsErrorCode
        ))
    }

    /**
     * Input, progress and output keys share one namespace. KEY_DATA_KEY and KEY_DOWNLOAD_URL serve
     * both as inputs and as progress entries.
     */
    companion object {
        const val KEY_FUNCTION_TYPE = "functionType"
        const val KEY_UPLOAD_IMAGE_PATH = "uploadImagePath"
        const val KEY_UPLOAD_IMAGE_PATHS = "uploadImagePaths"  // JSON array
        const val KEY_PROMPT = "prompt"
        const val KEY_ASPECT_RATIO = "aspectRatio"
        const val KEY_CONSUME_TYPE = "consumeType"  // 积分计费消耗类型
        const val KEY_ENTITY_ID = "entityId"
        const val KEY_MATERIAL_ID = "materialId"   // videoCreate 使用的 materialId
        const val KEY_PLATFORM_ID = "platformId"   // 换脸模板缺少 platform_id 时的备用值
        const val KEY_DATA_KEY = "dataKey"          // 恢复轮询时传入 mckId
        const val KEY_DOWNLOAD_URL = "downloadUrl"  // 恢复下载时传入 URL
        const val KEY_SELECTED_FACE_IDS = "selectedFaceIds"  // 换脸：用户选择的人脸 ID 列表（JSON 数组）

        /**
         * The four states are published in pipeline order. A job resumed with a dataKey starts at
         * progressing, and one resumed with a downloadUrl starts at downloading.
         */
        const val KEY_JOB_STATE = "jobState"  // progress 字段：当前阶段标识
        const val STATE_PREPARING = "preparing"
        const val STATE_UPLOADING = "uploading"
        const val STATE_PROGRESSING = "progressing"
        const val STATE_DOWNLOADING = "downloading"

        const val KEY_MODEL_FILE = "modelFile"
        const val KEY_MATERIAL_FACE_IDS = "materialFaceIds"

        /**
         * Success output sets errorCode, netWorkStatus 1, videoPath and videoWHRate. Failure
         * output always sets netWorkStatus, and the other keys depend on which path returned.
         */
        const val KEY_ERROR_CODE = "errorCode"
        const val KEY_NET_WORK_STATUS = "netWorkStatus"
        const val KEY_VIDEO_PATH = "videoPath"
        const val KEY_VIDEO_WH_RATE = "videoWHRate"
        const val KEY_POINTS_ERROR_CODE = "pointsErrorCode"
        /** 提示词翻译失败 */
        const val KEY_IS_TRANS_ERROR = "isTransError"

        /** 模板 JSON 地址，templateData 为空时用它加载模板。 */
        const val KEY_JSON_URL = "jsonUrl"
        /**
         * 模板的原始 JSON 字符串；为空时按 [KEY_JSON_URL] 加载。
         */
        const val KEY_TEMPLATE_DATA = "templateData"

        const val TAG = "magicfx"
    }
}
