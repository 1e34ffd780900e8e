/*
 * Uploads either a byte array or an existing file to a storage bucket and returns the uploaded
 * file's URL, or an empty string on failure. For each attempt, the bucket type, keys, name, region
 * and object key come from ServiceApis.getBucketInfo. Each public uploadFile overload copies the
 * caller's analytics map and reports a start event. It then delegates to its matching
 * uploadFileFunction and reports success or failure with elapsed milliseconds, judged only by
 * whether the result is empty. The uploadFileFunction variants run on Dispatchers.IO and retry by
 * calling themselves with retry minus one after a one-second delay. This happens whenever writing
 * the temp file, fetching bucket info or uploading fails, or any exception is thrown. Only the
 * Amazon bucket type leads to a real upload, through Aws.uploadFile.
 */
package com.sysalor.aiservice.bucket

import com.sysalor.aiservice.AIServiceLib
import com.sysalor.aiservice.api.ServiceApis
import com.sysalor.aiservice.bean.AiServiceOptions
import com.sysalor.aiservice.bucket.aws.Aws
import com.sysalor.aiservice.util.FileUtil
import com.sysalor.aiservice.util.analysis
import com.sysalor.aiservice.util.ssAnalysis
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * Holds only constants, so every call depends on its arguments, AIServiceLib settings and the
 * bucket info fetched for that attempt.
 */
object Bucket {

    /**
     * Compared as a string with bucketInfo.bucketType; only this value reaches Aws.uploadFile, and
     * every other type yields an empty URL that counts as a failed attempt.
     */
    private const val BUCKET_TYPE_AMAZON = "1"
    private const val BUCKET_TYPE_GOOGLE = "2"

    const val BUCKET_ERROR_UPLOAD_FAIL = "bucket upload fail"


    /**
     * @param functionTag 上传文件功能标识
     * @param bytes 上传文件
     * @param retry 默认重试3次
     */
    @Deprecated(message = "参数不完整,只适用图片,能添加埋点")
    suspend fun uploadFile(
        functionTag: String,
        bytes: ByteArray?,
        options: AiServiceOptions? = null,
        ssAnalysisMap: Map<String, Any?>? = null,
        retry: Int = 3,
    ): String {
        // toMutableMap builds a new map, so the status and duration writes below never touch the
        // caller's map; when no map is passed this stays null and every put and remove is skipped.
        val ssAnalysisMap = ssAnalysisMap?.toMutableMap()
        val startTime = System.currentTimeMillis()
        analysis(options?.bucketUploadStart)
        ssAnalysisMap?.put("status", "开始")
        // Removing these keys keeps the start event free of a duration or failure reason that the
        // caller's map may carry from an earlier report.
        ssAnalysisMap?.remove("#duration")
        ssAnalysisMap?.remove("fail_reason")
        ssAnalysis("ai_bucket_upload", ssAnalysisMap)

        // With the default retry of 3, attempts run at retry 3, 2 and 1, and the call with 0
        // returns empty, so a total failure waits about three seconds in delays before returning.
        val uploadResult = uploadFileFunction(functionTag, bytes, options, ssAnalysisMap, retry)
        // An empty string is the only failure signal from uploadFileFunction, so both branches
        // return the same value and differ only in what they report.
        return if (uploadResult.isEmpty()) {
            analysis(options?.bucketUploadFail)
            ssAnalysisMap?.put("status", "失败")
            // Elapsed milliseconds from just before the start event, covering every retry and
            // delay.
            ssAnalysisMap?.put("#duration", System.currentTimeMillis() - startTime)
            ssAnalysis("ai_bucket_upload", ssAnalysisMap)
            uploadResult
        } else {
            analysis(options?.bucketUploadSuccess)
            ssAnalysisMap?.put("status", "成功")
            ssAnalysisMap?.put("#duration", System.currentTimeMillis() - startTime)
            ssAnalysis("ai_bucket_upload", ssAnalysisMap)
            uploadResult
        }
    }

    /**
     * Writes the bytes to a .webp temp file and uploads that file; bucket info is requested by
     * functionTag alone.
     */
    private suspend fun uploadFileFunction(
        functionTag: String,
        bytes: ByteArray?,
        options: AiServiceOptions? = null,
        ssAnalysisMap: MutableMap<String, Any?>? = null,
        retry: Int = 3
    ): String =
        withContext(Dispatchers.IO) {
            try {
                // When bucket upload is disabled or bytes is null, control skips to the final
                // empty return with no delay or retry.
                if (AIServiceLib.isBucketEnable && bytes != null) {
                    // Checked before any work, so the recursive calls stop here once the count
                    // runs out.
                    if (retry <= 0) return@withContext ""
                    // The name is the current time in milliseconds, and after the one-second delay
                    // each retry writes a fresh temp file rather than reusing the earlier one.
                    val path = "${AIServiceLib.getTempFolder()}${File.separator}${System.currentTimeMillis()}.webp"
                    // A failed write costs one retry, just like a failed upload.
                    if (!FileUtil.byteArrayToFile(bytes, path)) {
                        delay(1000)
                        return@withContext uploadFileFunction(
                            functionTag,
                            bytes,
                            options,
                            ssAnalysisMap,
                            retry - 1
                        )
                    }

                    // Fetched again on every attempt, so a retry uses whatever keys and fileKey
                    // the service returns then.
                    val bucketInfo = ServiceApis.getBucketInfo(functionTag)
                    val fileUrl =
                        when {
                            // return@withContext leaves the whole block from inside the when, so
                            // no URL is assigned on this path.
                            bucketInfo == null -> {
                                delay(1000)
                                return@withContext uploadFileFunction(functionTag, bytes, options, ssAnalysisMap, retry - 1)
                            }
                            bucketInfo.bucketType == BUCKET_TYPE_AMAZON -> {
                                // Uploads the temp file written above under the object key chosen
                                // by bucketInfo.fileKey.
                                Aws.uploadFile(
                                    bucketInfo.accessKey,
                                    bucketInfo.secretKey,
                                    bucketInfo.bucketName,
                                    bucketInfo.region,
                                    File(path),
                                    bucketInfo.fileKey
                                )
                            }
                            else -> {
                                ""
                            }
                        }
                    // Covers both an Aws upload that returned empty and any non-Amazon bucket
                    // type.
                    if (fileUrl.isEmpty()) {
                        delay(1000)
                        return@withContext uploadFileFunction(functionTag, bytes, options, ssAnalysisMap, retry - 1)
                    }
                    return@withContext fileUrl
                }
            } catch (e: Exception) {
                // Any exception from writing, fetching or uploading is printed and turned into
                // another attempt with one fewer retry.
                e.printStackTrace()

                delay(1000)
                return@withContext uploadFileFunction(functionTag, bytes, options, ssAnalysisMap, retry - 1)
            }
            // Reached only when bucket upload is disabled or bytes is null.
            return@withContext ""
        }

    /**
     * @param functionTag 上传文件功能标识
     * @param bytes 上传文件
     * @param suffix 文件后缀 .png .jpg .mp4
     * @param retry 默认重试3次
     */
    suspend fun uploadFile(
        functionTag: String,
        bytes: ByteArray?,
        suffix: String,
        ssAnalysisMap: Map<String, Any?>? = null,
        options: AiServiceOptions? = null,
        retry: Int = 3
    ): String {
        // Same reporting flow as the byte-array overload above, but the caller chooses the file
        // suffix.
        val ssAnalysisMap = ssAnalysisMap?.toMutableMap()
        val startTime = System.currentTimeMillis()
        analysis(options?.bucketUploadStart)
        ssAnalysisMap?.put("status", "开始")
        ssAnalysisMap?.remove("#duration")
        ssAnalysisMap?.remove("fail_reason")
        ssAnalysis("ai_bucket_upload", ssAnalysisMap)

        val uploadResult =
            uploadFileFunction(functionTag, bytes, suffix, ssAnalysisMap, options, retry)
        return if (uploadResult.isEmpty()) {
            analysis(options?.bucketUploadFail)
            ssAnalysisMap?.put("status", "失败")
            ssAnalysisMap?.put("#duration", System.currentTimeMillis() - startTime)
            ssAnalysis("ai_bucket_upload", ssAnalysisMap)
            uploadResult
        } else {
            analysis(options?.bucketUploadSuccess)
            ssAnalysisMap?.put("status", "成功")
            ssAnalysisMap?.put("#duration", System.currentTimeMillis() - startTime)
            ssAnalysis("ai_bucket_upload", ssAnalysisMap)
            uploadResult
        }
    }

    /**
     * Like the .webp variant, but it writes the temp file with the given suffix and also sends the
     * suffix to getBucketInfo.
     */
    private suspend fun uploadFileFunction(
        functionTag: String,
        bytes: ByteArray?,
        suffix: String,
        ssAnalysisMap: MutableMap<String, Any?>? = null,
        options: AiServiceOptions? = null,
        retry: Int = 3
    ): String =
        withContext(Dispatchers.IO) {
            try {
                if (AIServiceLib.isBucketEnable && bytes != null) {
                    if (retry <= 0) return@withContext ""

                    // The suffix is appended verbatim, so it must include its leading dot, for
                    // example ".mp4" gives a name like 1700000000000.mp4.
                    val path = "${AIServiceLib.getTempFolder()}${File.separator}${System.currentTimeMillis()}$suffix"
                    if (!FileUtil.byteArrayToFile(bytes, path)) {
                        delay(1000)
                        return@withContext uploadFileFunction(
                            functionTag,
                            bytes,
                            suffix,
                            ssAnalysisMap,
                            options,
                            retry - 1
                        )
                    }

                    // The suffix is passed along so the service can describe a bucket and key that
                    // fit this file type.
                    val bucketInfo = ServiceApis.getBucketInfo(functionTag, suffix)
                    val fileUrl =
                        when {
                            bucketInfo == null -> {
                                delay(1000)
                                return@withContext uploadFileFunction(
                                    functionTag,
                                    bytes,
                                    suffix,
                                    ssAnalysisMap,
                                    options,
                                    retry - 1
                                )
                            }
                            bucketInfo.bucketType == BUCKET_TYPE_AMAZON -> {
                                Aws.uploadFile(
                                    bucketInfo.accessKey,
                                    bucketInfo.secretKey,
                                    bucketInfo.bucketName,
                                    bucketInfo.region,
                                    File(path),
                                    bucketInfo.fileKey
                                )
                            }
                            else -> {
                                ""
                            }
                        }
                    if (fileUrl.isEmpty()) {
                        delay(1000)
                        return@withContext uploadFileFunction(
                            functionTag,
                            bytes,
                            suffix,
                            ssAnalysisMap,
                            options,
                            retry - 1
                        )
                    }
                    return@withContext fileUrl
                }
            } catch (e: Exception) {
                e.printStackTrace()

                delay(1000)
                // Retries with the same suffix and map; the retry check at the top ends the chain
                // at zero.
                return@withContext uploadFileFunction(functionTag, bytes, suffix, ssAnalysisMap, options, retry - 1)
            }
            return@withContext ""
        }

    /**
     * @param functionTag 上传文件功能标识
     * @param filePath 文件路径
     * @param suffix 文件后缀 为空时，原方法使用路径中获取文件后缀
     * @param retry 默认重试3次 为0或者负值收不到bucket_info接口
     */
    suspend fun uploadFile(
        functionTag: String,
        filePath: String,
        /** suffix为空时，原方法使用路径中获取文件后缀 */
        suffix: String = "",
        ssAnalysisMap: Map<String, Any?>? = null,
        options: AiServiceOptions? = null,
        retry: Int = 3
    ): String {
        // Reporting matches the other overloads; no temp file is written here because the caller's
        // file is uploaded directly.
        val ssAnalysisMap = ssAnalysisMap?.toMutableMap()
        val startTime = System.currentTimeMillis()
        analysis(options?.bucketUploadStart)
        ssAnalysisMap?.put("status", "开始")
        ssAnalysisMap?.remove("#duration")
        ssAnalysisMap?.remove("fail_reason")
        ssAnalysis("ai_bucket_upload", ssAnalysisMap)

        // The unchanged suffix is passed on, so an empty suffix is resolved from the path inside
        // uploadFileFunction.
        val uploadResult =
            uploadFileFunction(functionTag, filePath, suffix, ssAnalysisMap, options, retry)
        return if (uploadResult.isEmpty()) {
            analysis(options?.bucketUploadFail)
            ssAnalysisMap?.put("status", "失败")
            ssAnalysisMap?.put("#duration", System.currentTimeMillis() - startTime)
            ssAnalysis("ai_bucket_upload", ssAnalysisMap)
            uploadResult
        } else {
            analysis(options?.bucketUploadSuccess)
            ssAnalysisMap?.put("status", "成功")
            ssAnalysisMap?.put("#duration", System.currentTimeMillis() - startTime)
            ssAnalysis("ai_bucket_upload", ssAnalysisMap)
            uploadResult
        }
    }

    /**
     * Public and callable without the start and result reports; it uploads the file at filePath
     * itself instead of a copy.
     */
    suspend fun uploadFileFunction(
        functionTag: String,
        filePath: String,
        suffix: String = "",
        ssAnalysisMap: MutableMap<String, Any?>? = null,
        options: AiServiceOptions? = null,
        retry: Int = 3,
        duration: Long = System.currentTimeMillis()
    ): String =
        withContext(Dispatchers.IO) {
            try {
                // An explicit suffix is used as given, otherwise a dot is prefixed to the second
                // element that FileUtil.getFileNameAndEnd returns for the path.
                var tempSuffix = suffix
                if (tempSuffix.isEmpty()) {
                    tempSuffix = "." + FileUtil.getFileNameAndEnd(filePath)[1]
                }
                // tempSuffix always holds at least the dot at this point, so in practice only
                // isBucketEnable decides whether an upload is tried.
                if (AIServiceLib.isBucketEnable && tempSuffix.isNotEmpty()) {
                    if (retry <= 0) return@withContext ""

                    // The derived suffix, not the raw argument, is what the bucket service
                    // receives.
                    val bucketInfo = ServiceApis.getBucketInfo(functionTag, tempSuffix)
                    val fileUrl =
                        when {
                            bucketInfo == null -> {
                                delay(1000)
                                // Retries pass the original suffix, so an empty one is derived
                                // from the path again on each attempt, and duration is carried
                                // through unchanged.
                                return@withContext uploadFileFunction(
                                    functionTag,
                                    filePath,
                                    suffix,
                                    ssAnalysisMap,
                                    options,
                                    retry - 1,
                                    duration
                                )
                            }
                            bucketInfo.bucketType == BUCKET_TYPE_AMAZON -> {
                                // Uploads the caller's file in place, so it must exist and stay
                                // readable for the whole attempt.
                                Aws.uploadFile(
                                    bucketInfo.accessKey,
                                    bucketInfo.secretKey,
                                    bucketInfo.bucketName,
                                    bucketInfo.region,
                                    File(filePath),
                                    bucketInfo.fileKey
                                )
                            }
                            else -> {
                                ""
                            }
                        }
                    // An empty URL from Aws or from a non-Amazon type both lead to another attempt
                    // after one second.
                    if (fileUrl.isEmpty()) {
                        delay(1000)
                        return@withContext uploadFileFunction(
                            functionTag,
                            filePath,
                            suffix,
                            ssAnalysisMap,
                            options,
                            retry - 1,
                            duration
                        )
                    }
                    return@withContext fileUrl
                }
            } catch (e: Exception) {
                e.printStackTrace()

                delay(1000)
                // A failure in the suffix derivation also lands here and causes another attempt
                // with one fewer retry.
                return@withContext uploadFileFunction(
                    functionTag,
                    filePath,
                    suffix,
                    ssAnalysisMap,
                    options,
                    retry - 1,
                    duration
                )
            }
            // Reached only when bucket upload is disabled.
            return@withContext ""
        }
}
