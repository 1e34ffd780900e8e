/*
 * Runs three network stages of an AI service job on the IO dispatcher: uploading multipart parts,
 * fetching a result by key, and turning that result's links into downloaded local files. Each
 * stage has the same shape. It copies the caller's analytics map and reports a "开始" event. It runs
 * the work inside withTimeoutOrNull(config.timeout) and turns thrown errors into
 * AiServiceResultBean error codes. Finally it reports success, failure or timeout with an elapsed
 * "#duration". The class holds no state of its own apart from the lazily built singleton, and
 * nothing in it enforces the order in which callers chain the stages.
 */
package com.sysalor.aiservice.repository

import com.sysalor.aiservice.api.ApiService
import com.sysalor.aiservice.api.ErrorCode
import com.sysalor.aiservice.api.ServiceApis
import com.sysalor.aiservice.api.ServiceConfigs
import com.sysalor.aiservice.api.addParts
import com.sysalor.aiservice.bean.AiServiceConfig
import com.sysalor.aiservice.bean.AiServiceDataBean
import com.sysalor.aiservice.bean.AiServiceOptions
import com.sysalor.aiservice.bean.AiServiceResultBean
import com.sysalor.aiservice.repository.multipart.Multipart
import com.sysalor.aiservice.util.AsUtil
import com.sysalor.aiservice.util.analysis
import com.sysalor.aiservice.util.log
import com.sysalor.aiservice.util.ssAnalysis
import com.sysalor.net.RetrofitClient
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlin.jvm.JvmStatic
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import org.json.JSONObject
import retrofit2.HttpException
import java.io.IOException
import java.net.ConnectException
import java.net.HttpRetryException

/**
 * Stateless repository; every method works only on its arguments and the shared helpers it calls,
 * so the single instance can serve concurrent callers of its own fields.
 */
class EngineSubStepRepository {
    companion object {
        const val TAG = "AiService"
        /**
         * Renames the Kotlin property getter to sharedInstance for Java callers, because a plain
         * getInstance getter would clash with the explicit getInstance() below.
         */
        @get:JvmName("sharedInstance")
        val instance: EngineSubStepRepository by lazy {
            EngineSubStepRepository()
        }

        /**
         * Lets Java code call EngineSubStepRepository.getInstance() without going through the
         * Companion object.
         */
        @JvmStatic
        fun getInstance(): EngineSubStepRepository = instance
    }

    /**
     * 上传图片
     */
    suspend fun startUploadService(
        url: String,
        config: AiServiceConfig,
        options: AiServiceOptions?,
        ssAnalysisMap: Map<String, Any?>?,
        multipart: Multipart
    ): AiServiceResultBean = withContext(Dispatchers.IO) {
        // Shadows the parameter with a mutable copy, so the status, "#duration" and "fail_reason"
        // keys can be changed without touching the caller's map.
        val ssAnalysisMap = ssAnalysisMap?.toMutableMap()
        log(TAG, "超时时间${config.timeout}")
        // A var because the timeout lambda assigns it. It is set just before the request is sent,
        // so the reported duration covers the network call and not the body building.
        var uploadStartTime = 0L
        // A null result from withTimeoutOrNull is treated below as a timeout. Inside the block,
        // the try/catch turns other throwables into an OTHER_ERROR bean.
        var data = withTimeoutOrNull(config.timeout) {
            try {
                analysis(options?.startServiceAnal)
                val requestUrl = ServiceApis.getUrl(url)
                val bodyBuilder = ServiceConfigs.publicMultipartBodyBuilder
                // Appends the caller's parts to the builder taken from ServiceConfigs. Only the
                // built body's parts list is sent, not a full multipart body.
                bodyBuilder.addParts(multipart.getMultipartBodyParts())

                log(TAG, "开始上传图片")
                ssAnalysisMap?.put("status", "开始")
                // Drops duration and failure keys that the caller's map may carry, so the start
                // event reports only the status.
                ssAnalysisMap?.remove("#duration")
                ssAnalysisMap?.remove("fail_reason")
                ssAnalysis("ai_service_upload", ssAnalysisMap)
                uploadStartTime = System.currentTimeMillis()
                val apis = RetrofitClient.instance.create(ApiService::class.java)
                val result = apis.uploadToService(requestUrl, bodyBuilder.build().parts)
                // Both a SUCCESS code and non-empty data are needed for this branch. For example,
                // code SUCCESS with data "" falls to the else branch, which keeps the SUCCESS code
                // with empty data. That bean is later reported as "成功".
                if (result.code == ErrorCode.SUCCESS && !result.data.isNullOrEmpty()) {
                    AiServiceResultBean(
                        result.code,
                        result.message ?: "",
                        data = result.data
                    )
                } else {
                    log(TAG, "上传成功:message :${result.message}")
                    log(TAG, "服务器排队失败")
                    AiServiceResultBean(
                        result.code,
                        result.message ?: "",
                        ""
                    )
                }
            } catch (e: Throwable) {
                // Any throwable from URL lookup, body building or the request becomes OTHER_ERROR
                // carrying the exception message, or "" if it has none.
                e.printStackTrace()
                AiServiceResultBean(
                    ErrorCode.OTHER_ERROR,
                    e.message ?: "",
                    ""
                )
            }
        }

        // Reporting is wrapped so that an exception from the analytics helpers is only printed and
        // cannot change the returned bean.
        try {
            // Timeout path: the event records TIME_OUT as fail_reason. The job event name is the
            // prefix plus "_失败_" plus the code, e.g. prefix "job" gives "job_失败_" followed by
            // TIME_OUT's value.
            if (data == null) {
                ssAnalysisMap?.put("status", "失败")
                ssAnalysisMap?.put("#duration", System.currentTimeMillis() - uploadStartTime)
                ssAnalysisMap?.put("fail_reason", ErrorCode.TIME_OUT.toString())
                ssAnalysis("ai_service_upload", ssAnalysisMap)
                analysis(options?.timeoutAnal)
                analysis(options?.jobTimePrefixAnal + "_失败_" + ErrorCode.TIME_OUT)
                // The null is replaced with the timeout bean and returned at once, skipping the
                // success/failure reporting.
                data = AiServiceResultBean.timeout()
                return@withContext data
            } else {
                // Any non-SUCCESS code, including the server's own codes passed through above,
                // fires the upload-failed and job-failed events as well as the prefixed one.
                if (data.errorCode != ErrorCode.SUCCESS) {
                    ssAnalysisMap?.put("status", "失败")
                    ssAnalysisMap?.put("#duration", System.currentTimeMillis() - uploadStartTime)
                    ssAnalysisMap?.put("fail_reason", data.errorCode.toString())
                    ssAnalysis("ai_service_upload", ssAnalysisMap)
                    analysis(options?.jobTimePrefixAnal + "_失败_" + data.errorCode)
                    analysis(options?.uploadFailedAnal)
                    analysis(options?.jobFailAnal)
                } else {
                    ssAnalysisMap?.put("status", "成功")
                    ssAnalysisMap?.put("#duration", System.currentTimeMillis() - uploadStartTime)
                    ssAnalysis("ai_service_upload", ssAnalysisMap)
                    analysis(options?.uploadSuccessAnal)
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }

        // The elvis only satisfies the nullable type, because the null case has already returned
        // the timeout bean.
        data ?: AiServiceResultBean.Fail()
    }

    /**
     * 获取转换结果
     */
    suspend fun startObtainService(
        key: String,
        config: AiServiceConfig,
        options: AiServiceOptions?,
        ssAnalysisMap: Map<String, Any?>?,
        isDownload: Boolean = true
    ): AiServiceResultBean = withContext(Dispatchers.IO) {
        // Mutable copy so the start, success and failure keys do not leak into the caller's map.
        val ssAnalysisMap = ssAnalysisMap?.toMutableMap()
        var getResultStartTime = 0L
        var data = withTimeoutOrNull(config.timeout) {
            try {
                log(TAG, "上传图片成功，进入排队， 开始获取图片-----")
                ssAnalysisMap?.put("status", "开始")
                ssAnalysisMap?.remove("#duration")
                ssAnalysisMap?.remove("fail_reason")
                ssAnalysis("ai_service_get_result", ssAnalysisMap)
                getResultStartTime = System.currentTimeMillis()
                // The bean from getServiceResultByKey is returned unchanged. Only thrown errors
                // are mapped here.
                ServiceApis.getServiceResultByKey(key)
            } catch (e: Throwable) {
                e.printStackTrace()
                //处理Rxjava2.x中Retrofit请求的error错误
                val msg = e.message
                // Codes are chosen by substring of the message, checked in order 403, 404, 500.
                // For example, a message "HTTP 404 Not Found" yields errorCode 404. A message
                // containing both "403" and "500" yields 403, because the first match wins.
                if (msg != null && msg.contains("403")) {
                    AiServiceResultBean(
                        403,
                        msg,
                        ""
                    )
                } else if (msg != null && msg.contains("404")) {
                    AiServiceResultBean(
                        404,
                        msg,
                        ""
                    )
                } else if (msg != null && msg.contains("500")) {
                    AiServiceResultBean(
                        500,
                        msg,
                        ""
                    )
                } else if (e is ConnectException || e is HttpException || e is com.jakewharton.retrofit2.adapter.rxjava2.HttpException || e is HttpRetryException || e is IOException) {
                    AiServiceResultBean(
                        ErrorCode.HTTP_ERROR,
                        msg ?: "",
                        ""
                    )
                } else {
                    // Everything else, including a null message, becomes OTHER_ERROR with the
                    // message or "".
                    AiServiceResultBean(
                        ErrorCode.OTHER_ERROR,
                        msg ?: "",
                        ""
                    )
                }
            }
        }

        // As in the upload stage, an exception raised while reporting is printed and swallowed.
        try {
            if (data == null) {
                ssAnalysisMap?.put("status", "失败")
                ssAnalysisMap?.put("#duration", System.currentTimeMillis() - getResultStartTime)
                ssAnalysisMap?.put("fail_reason", ErrorCode.TIME_OUT.toString())
                ssAnalysis("ai_service_get_result", ssAnalysisMap)
                analysis(options?.timeoutAnal)
                analysis(options?.jobTimePrefixAnal + "_失败_" + ErrorCode.TIME_OUT)
                data =
                    AiServiceResultBean.timeout()
                return@withContext data
            } else {
                // SUCCESS and the seven sensitive, risk and disqualified codes listed here all
                // take the "成功" branch. Only other codes are counted as a failed fetch with
                // jobFailAnal.
                if (data.errorCode != ErrorCode.SUCCESS
                    && data.errorCode != ErrorCode.SENSITIVE
                    && data.errorCode != ErrorCode.DISQUALIFIED
                    && data.errorCode != ErrorCode.SENSITIVE_RESPONSE
                    && data.errorCode != ErrorCode.SENSITIVE_RESULT
                    && data.errorCode != ErrorCode.RISK_RESULT
                    && data.errorCode != ErrorCode.IMG_IN_SENSITIVE_INF
                    && data.errorCode != ErrorCode.RISK_UPLOAD
                ) {
                    ssAnalysisMap?.put("status", "失败")
                    ssAnalysisMap?.put("#duration", System.currentTimeMillis() - getResultStartTime)
                    ssAnalysisMap?.put("fail_reason", data.errorCode.toString())
                    ssAnalysis("ai_service_get_result", ssAnalysisMap)
                    analysis(options?.jobTimePrefixAnal + "_失败_" + data.errorCode)
                    analysis(options?.jobFailAnal)
                } else {
                    ssAnalysisMap?.put("status", "成功")
                    ssAnalysisMap?.put("#duration", System.currentTimeMillis() - getResultStartTime)
                    ssAnalysis("ai_service_get_result", ssAnalysisMap)
                    analysis(options?.successGetResultAnal)
                    // When no download stage follows, this fetch is the last step, so
                    // endServiceAnal fires here. Otherwise startDownloadService fires it when its
                    // download succeeds.
                    if (!isDownload) {
                        analysis(options?.endServiceAnal)
                    }
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }

        // Elvis only for the nullable type; the timeout path has already returned.
        data ?: AiServiceResultBean.Fail()
    }

    /**
     * Resolves the links in data into local files and returns the same, mutated bean with its
     * errorCode set. Only the exception handler returns a new bean, which drops the fetched
     * fields.
     */
    suspend fun startDownloadService(
        data: AiServiceResultBean,
        config: AiServiceConfig,
        options: AiServiceOptions?,
        ssAnalysisMap: Map<String, Any?>?
    ): AiServiceResultBean =
        withContext(Dispatchers.IO) {
            // Mutable copy of the analytics map, as in the other stages.
            val ssAnalysisMap = ssAnalysisMap?.toMutableMap()
            var downloadStartTime = 0L
            var result = withTimeoutOrNull(config.timeout) {
                try {
                    ssAnalysisMap?.put("status", "开始")
                    ssAnalysisMap?.remove("#duration")
                    ssAnalysisMap?.remove("fail_reason")
                    ssAnalysis("ai_service_download", ssAnalysisMap)
                    downloadStartTime = System.currentTimeMillis()
                    // contentPath 为 JSON 时取出其中的链接
                    if (data.contentPath.startsWith("{")) {
                        val obj = JSONObject(data.contentPath)
                        if (obj.has("imageData")) {
                            data.contentPath = obj.getString("imageData")
                        } else if (obj.has("musicUrl")) {
                            data.contentPath = obj.getString("musicUrl")
                        } else {
                            data.contentPath = ""
                        }
                        if (obj.has("maskData")) {
                            data.maskData = obj.getString("maskData")
                        }
                    }

                    // data 为 JSON 对象时逐个下载其中的文件，遇到下载失败即停止
                    if (data.data.startsWith("{") && data.contentPath.length == 0) {
                        try {
                            data.dataObj =
                                Gson().fromJson(data.data, AiServiceDataBean::class.java)
                            val dataObj = data.dataObj
                            if (dataObj != null) {
                                for (imageData in dataObj.data) {
                                    val path = imageData.downloadPath ?: ""
                                    val filePath = ServiceApis.downloadFile(
                                        path.trim(),
                                        AsUtil.getFileNameFromUrl(path.trim())
                                    )
                                    // The first failed download stops the loop with
                                    // PIC_DOWNLOAD_ERROR. Entries after it keep their remote
                                    // paths.
                                    if (filePath.isNullOrEmpty()) {
                                        data.errorCode = ErrorCode.PIC_DOWNLOAD_ERROR
                                        return@withTimeoutOrNull data
                                    }
                                    imageData.downloadPath = filePath
                                }
                            }
                        } catch (e: Exception) {
                            // 解析或下载出错时按成功返回
                        }
                        // Also reached when dataObj parses to null or when the catch above
                        // swallowed an exception, so all of those cases report SUCCESS.
                        data.errorCode = ErrorCode.SUCCESS
                        return@withTimeoutOrNull data
                    }

                    // data 为数组时下载其中的链接
                    if (data.data.startsWith("[")) {
                        try {
                            var list: List<String>
                            try {
                                list = Gson().fromJson(
                                    data.data,
                                    object : TypeToken<List<String>>() {}.type
                                )
                            } catch (e: Exception) {
                                // Fallback when Gson cannot read a string list. For example, the
                                // text [a,b] loses its brackets and splits into "a" and "b". Each
                                // item is trimmed before download.
                                list = data.data.replace("[", "").replace("]", "").split(",")
                            }
                            // One link fills contentPath. Two links fill contentPath and then
                            // data. Any other count, including an empty list from "[]", returns
                            // SUCCESS without downloading.
                            when (list.size) {
                                1 -> {
                                    val filePath =
                                        ServiceApis.downloadFile(
                                            list[0].trim(),
                                            AsUtil.getFileNameFromUrl(list[0].trim())
                                        )
                                    // contentPath is overwritten even on failure, becoming "" when
                                    // downloadFile returns null.
                                    data.contentPath = filePath ?: ""
                                    if (filePath.isNullOrEmpty()) {
                                        data.errorCode = ErrorCode.PIC_DOWNLOAD_ERROR
                                    } else {
                                        data.errorCode = ErrorCode.SUCCESS
                                    }
                                    return@withTimeoutOrNull data
                                }
                                2 -> {
                                    val filePath =
                                        ServiceApis.downloadFile(
                                            list[0].trim(),
                                            AsUtil.getFileNameFromUrl(list[0].trim())
                                        )
                                    data.contentPath = filePath ?: ""
                                    val filePath2 =
                                        ServiceApis.downloadFile(
                                            list[1].trim(),
                                            AsUtil.getFileNameFromUrl(list[1].trim())
                                        )
                                    data.data = filePath2 ?: ""
                                    // Both downloads are always attempted, and either one failing
                                    // marks the whole result PIC_DOWNLOAD_ERROR.
                                    if (filePath.isNullOrEmpty() || filePath2.isNullOrEmpty()) {
                                        data.errorCode = ErrorCode.PIC_DOWNLOAD_ERROR
                                    } else {
                                        data.errorCode = ErrorCode.SUCCESS
                                    }
                                    return@withTimeoutOrNull data
                                }
                                else -> {
                                    data.errorCode = ErrorCode.SUCCESS
                                    return@withTimeoutOrNull data
                                }
                            }
                        } catch (e: Exception) {
                            // Unlike the JSON-object branch, an exception while parsing or
                            // downloading the array is reported as a download error.
                            data.errorCode = ErrorCode.PIC_DOWNLOAD_ERROR
                            return@withTimeoutOrNull data
                        }
                    }

                    // "http" also matches https links. Any other contentPath, such as "" or a
                    // local path, is returned unchanged as SUCCESS.
                    if (data.contentPath.startsWith("http")) {
                        val filePath = AsUtil.getFileNameFromUrl(data.contentPath)
                        log(TAG, "获取图片链接成功开始下载")
                        var path = ServiceApis.downloadFile(data.contentPath, filePath)
                        if (!path.isNullOrEmpty()) {
                            data.errorCode = ErrorCode.SUCCESS
                            log(TAG, "图片或者视频下载完成-file:$path")
                        } else {
                            data.errorCode = ErrorCode.PIC_DOWNLOAD_ERROR
                        }
                        // On failure contentPath becomes "", so callers cannot reuse the remote
                        // link from this bean.
                        data.contentPath = path ?: ""
                        return@withTimeoutOrNull data
                    } else {
                        data.errorCode = ErrorCode.SUCCESS
                        return@withTimeoutOrNull data
                    }
                } catch (e: Throwable) {
                    // Same substring-then-type mapping as in startObtainService. For example, a
                    // message containing "500" yields errorCode 500 with empty data.
                    e.printStackTrace()
                    //处理Rxjava2.x中Retrofit请求的error错误
                    val msg = e.message
                    if (msg != null && msg.contains("403")) {
                        AiServiceResultBean(
                            403,
                            msg,
                            ""
                        )
                    } else if (msg != null && msg.contains("404")) {
                        AiServiceResultBean(
                            404,
                            msg,
                            ""
                        )
                    } else if (msg != null && msg.contains("500")) {
                        AiServiceResultBean(
                            500,
                            msg,
                            ""
                        )
                    } else if (e is ConnectException || e is HttpException || e is com.jakewharton.retrofit2.adapter.rxjava2.HttpException || e is HttpRetryException || e is IOException) {
                        AiServiceResultBean(
                            ErrorCode.HTTP_ERROR,
                            msg ?: "",
                            ""
                        )
                    } else {
                        AiServiceResultBean(
                            ErrorCode.OTHER_ERROR,
                            msg ?: "",
                            ""
                        )
                    }
                }
            }

            // Reporting is guarded so that an analytics exception cannot alter the result returned
            // to the caller.
            try {
                // Null again means the timeout fired. The event records TIME_OUT, and the timeout
                // bean replaces any partly updated data.
                if (result == null) {
                    ssAnalysisMap?.put("status", "失败")
                    ssAnalysisMap?.put("#duration", System.currentTimeMillis() - downloadStartTime)
                    ssAnalysisMap?.put("fail_reason", ErrorCode.TIME_OUT.toString())
                    ssAnalysis("ai_service_download", ssAnalysisMap)
                    analysis(options?.timeoutAnal)
                    analysis(options?.jobTimePrefixAnal + "_失败_" + ErrorCode.TIME_OUT)
                    result = AiServiceResultBean.timeout()
                    return@withContext result
                } else {
                    // Any non-SUCCESS code, including PIC_DOWNLOAD_ERROR and the 403, 404 and 500
                    // codes mapped above, counts as a job failure.
                    if (result.errorCode != ErrorCode.SUCCESS) {
                        ssAnalysisMap?.put("status", "失败")
                        ssAnalysisMap?.put(
                            "#duration",
                            System.currentTimeMillis() - downloadStartTime
                        )
                        ssAnalysisMap?.put("fail_reason", result.errorCode.toString())
                        ssAnalysis("ai_service_download", ssAnalysisMap)
                        analysis(options?.jobTimePrefixAnal + "_失败_" + result.errorCode)
                        analysis(options?.jobFailAnal)
                    } else {
                        ssAnalysisMap?.put("status", "成功")
                        ssAnalysisMap?.put(
                            "#duration",
                            System.currentTimeMillis() - downloadStartTime
                        )
                        ssAnalysis("ai_service_download", ssAnalysisMap)
                        // Only a successful download fires endServiceAnal. The fetch stage fires
                        // it instead when it runs with isDownload false.
                        analysis(options?.endServiceAnal)
                    }
                }
            } catch (e: Throwable) {
                e.printStackTrace()
            }

            // Elvis only for the nullable type; the timeout path has already returned.
            result ?: AiServiceResultBean.Fail()
        }
}
