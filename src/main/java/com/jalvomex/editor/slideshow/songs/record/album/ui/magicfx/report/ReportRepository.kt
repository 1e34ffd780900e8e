/*
 * Fetches the list of report categories, with a per-language disk cache, and runs the report
 * submission that zips a file, uploads it to Qiniu cloud storage and posts the report record.
 * handleReport sets the order: token request, compression into the cache directory, upload under
 * the token's key prefix, deletion of the local zip, then the report post. It returns false as
 * soon as any step fails. Every request map starts from buildPublicParams. The object's shared
 * state is one Gson instance and the cache file chosen by the normalized language code.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.report

import android.content.Context
import android.os.Environment
import android.os.StatFs

import com.google.gson.Gson
import com.qiniu.android.common.FixedZone
import com.qiniu.android.http.ResponseInfo
import com.qiniu.android.storage.Configuration
import com.qiniu.android.storage.UpCompletionHandler
import com.qiniu.android.storage.UploadManager
import com.jalvomex.editor.slideshow.songs.record.album.network.config.ServerSetting
import com.jalvomex.editor.slideshow.songs.record.album.network.config.YZConfig
import com.jalvomex.editor.slideshow.songs.record.album.network.http.YZHTTPRequestManager
import com.jalvomex.editor.slideshow.songs.record.album.network.http.YZHTTPURL
import com.jalvomex.editor.slideshow.songs.record.album.network.http.YZPara

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

import kotlin.coroutines.resume

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

import org.json.JSONObject

import timber.log.Timber

object ReportRepository {

    /**
     * One Gson instance parses both cached JSON and network responses, so both sources are read
     * the same way.
     */
    private val gson = Gson()

    /**
     * 获取举报类型列表
     * 从缓存加载，缓存不存在则从网络获取
     *
     * @param context 上下文
     * @return 举报类型列表响应
     */
    suspend fun getReportTypeList(context: Context): ReportTypeResponse? = withContext(Dispatchers.IO) {
        // 先尝试从缓存加载
        val cached = loadFromCache(context)
        // A cached response is used only if its retCode is 1 and its data list is non-empty;
        // otherwise the network is queried. No code here expires the file, so a valid cache is
        // reused until it is deleted.
        if (cached != null && cached.retCode == 1 && cached.data.isNotEmpty()) {
            Timber.d("从缓存加载举报信息成功")
            return@withContext cached
        }

        // 缓存不存在或无效，从网络获取
        try {
            val params = buildPublicParams().apply {
                // Replaces the public "lang" value with the normalized code, so any "zh" variant
                // is sent as "zh-CN", the same key the cache file name uses.
                this["lang"] = getNormalizedLangCode()
            }

            // The safe cast turns any non-map result into null, which ends the call with null
            // rather than an exception.
            val response = YZHTTPRequestManager.vsRequestSuspend(
                YZHTTPURL.getReportTypeListUrl,
                params
            ) as? Map<String, Any>

            if (response == null) {
                return@withContext null
            }

            // The map goes back to a JSON string and then into ReportTypeResponse; that same
            // string is what gets cached, so cached and fresh data deserialize identically.
            val responseJson = gson.toJson(response)
            val result = gson.fromJson(responseJson, ReportTypeResponse::class.java)

            // Only successful, non-empty responses are written to the cache, but a failed result
            // is still returned to the caller unchanged.
            if (result.retCode == 1 && result.data.isNotEmpty()) {
                // 保存到缓存
                saveToCache(context, responseJson)
                Timber.d("举报类型列表获取成功，${result.data.size} 项")
            }

            result
        } catch (e: Exception) {
            Timber.e("获取举报类型列表失败: ${e.message}")
            // Network, cast and parse exceptions all collapse to null, the same as a missing
            // response.
            null
        }
    }

    /**
     * 获取上传Token（七牛云）
     *
     * @return Pair(upToken, keyDirPath)
     */
    private suspend fun getUploadToken(): Pair<String, String> = withContext(Dispatchers.IO) {
        try {
            val params = buildPublicParams().apply {
                this["uploadType"] = "5"
            }

            val response = YZHTTPRequestManager.vsRequestSuspend(
                YZHTTPURL.getReportUploadTokenUrl,
                params
            ) as? Map<String, Any>

            if (response == null) {
                return@withContext Pair("", "")
            }

            // Missing fields become empty strings; handleReport treats an empty token as failure,
            // so every failure path here yields ("", "").
            val upToken = response["upToken"]?.toString() ?: ""
            val keyDirPath = response["keyDirPath"]?.toString() ?: ""

            Timber.d("获取七牛Token成功: keyDirPath=$keyDirPath")
            Pair(upToken, keyDirPath)
        } catch (e: Exception) {
            Timber.e("获取上传Token失败: ${e.message}")
            Pair("", "")
        }
    }

    /**
     * 压缩文件为ZIP
     *
     * @param context 上下文
     * @param filePath 待压缩文件路径
     * @return 压缩后的zip文件路径
     */
    private suspend fun compressFile(context: Context, filePath: String): String? = withContext(Dispatchers.IO) {
        try {
            val sourceFile = File(filePath)
            if (!sourceFile.exists()) {
                Timber.e("待压缩文件不存在: $filePath")
                return@withContext null
            }

            // The zip gets a millisecond timestamp name inside the app cache directory, and any
            // leftover file with that name is removed first.
            val zipFileName = "report_${System.currentTimeMillis()}.zip"
            val zipFile = File(context.cacheDir, zipFileName)
            if (zipFile.exists()) {
                zipFile.delete()
            }

            // Writes a single-entry archive whose entry is the bare file name, without parent
            // directories; use closes both streams even when copying throws.
            ZipOutputStream(FileOutputStream(zipFile)).use { zos ->
                val entry = ZipEntry(sourceFile.name)
                zos.putNextEntry(entry)

                FileInputStream(sourceFile).use { fis ->
                    val buffer = ByteArray(4096)
                    var length: Int
                    // also stores each read count in length; -1 ends the loop, and only the bytes
                    // actually read are written from the buffer.
                    while (fis.read(buffer).also { length = it } != -1) {
                        zos.write(buffer, 0, length)
                    }
                }
                zos.closeEntry()
            }

            Timber.d("压缩完成: ${zipFile.absolutePath}")
            zipFile.absolutePath
        } catch (e: Exception) {
            Timber.e("压缩失败: ${e.message}")
            null
        }
    }

    /**
     * 上传文件到七牛云
     *
     * @param zipPath zip文件路径
     * @param dirKey 七牛云文件key
     * @param upToken 七牛Token
     * @return 上传成功后的key
     */
    private suspend fun uploadToQiniu(zipPath: String, dirKey: String, upToken: String): String? {
        // Suspends until the Qiniu completion handler resumes it. No cancellation handler is
        // registered, so cancelling the caller does not call into the upload manager.
        return suspendCancellableCoroutine { continuation ->
            val config = Configuration.Builder()
                .connectTimeout(10)
                .responseTimeout(60)
                .apply {
                    // With the server setting, uploads go to it (<app.backend>/upload.qiniup.com)
                    // instead of Qiniu's hosts.
                    if (ServerSetting.backend != null) {
                        // substringAfter drops everything up to and including the first "://", so
                        // only the host part of the configured URL is handed to FixedZone.
                        zone(FixedZone(arrayOf(ServerSetting.url("http://upload.qiniup.com").substringAfter("://"))))
                        useHttps(false)
                    }
                }
                .build()

            // A new UploadManager with this configuration is built for every upload.
            val uploadManager = UploadManager(config)

            // The key passed to resume is the one the SDK reports in the callback, and
            // submitReport sends it as zipUrlKey.
            uploadManager.put(zipPath, dirKey, upToken, object : UpCompletionHandler {
                override fun complete(key: String?, info: ResponseInfo?, response: JSONObject?) {
                    // A null ResponseInfo counts as failure, just like a non-OK status, and
                    // resumes with null.
                    if (info != null && info.isOK) {
                        Timber.d("七牛上传成功: key=$key")
                        continuation.resume(key)
                    } else {
                        Timber.e("七牛上传失败: ${info?.error}")
                        continuation.resume(null)
                    }
                }
            }, null)
        }
    }

    /**
     * 提交举报信息到服务器
     *
     * @param zipUrlKey 七牛云文件key
     * @param reportType 反馈类型
     * @param reportContent 反馈内容
     * @param email 邮箱（可选）
     * @return 是否成功
     */
    private suspend fun submitReport(
        zipUrlKey: String,
        reportType: String,
        reportContent: String,
        email: String
    ): Boolean = withContext(Dispatchers.IO) {
        try {
            val params = buildPublicParams().apply {
                this["zipUrlKey"] = zipUrlKey
                this["feedbackType"] = reportType
                this["feedbackContent"] = reportContent
                this["type"] = "2"
                this["uuId"] = YZPara.localUUID

                // 磁盘空间
                getDiskSpace()?.let {
                    // Formats as available over total, for example "12.3G/64.0G"; the field is
                    // left out when getDiskSpace returns null.
                    this["memory"] = "${it.first}G/${it.second}G"
                }

                // An empty email is left out of the request rather than sent as an empty value.
                if (email.isNotEmpty()) {
                    this["email"] = email
                }
            }

            val response = YZHTTPRequestManager.vsRequestSuspend(
                YZHTTPURL.reportFeedBackRecordUrl,
                params
            ) as? Map<String, Any>

            if (response == null) {
                return@withContext false
            }

            // Success requires the string form of retCode to be exactly "1"; a missing code
            // becomes "" and fails.
            val retCode = response["retCode"]?.toString() ?: ""
            retCode == "1"
        } catch (e: Exception) {
            Timber.e("提交举报失败: ${e.message}")
            false
        }
    }

    /**
     * 执行完整的举报流程
     * 包含：获取Token -> 压缩 -> 上传七牛 -> 提交举报
     *
     * @param context 上下文
     * @param generatePath 待压缩文件路径
     * @param reportType 反馈类型
     * @param reportContent 反馈内容
     * @param email 邮箱（可选）
     * @return 是否成功
     */
    suspend fun handleReport(
        context: Context,
        generatePath: String,
        reportType: String,
        reportContent: String,
        email: String
    ): Boolean {
        // 1. 获取上传Token
        val (upToken, keyDirPath) = getUploadToken()
        // An empty token stops the flow before any file is compressed.
        if (upToken.isEmpty()) {
            Timber.e("获取七牛Token失败")
            return false
        }

        // 2. 压缩文件
        val zipPath = compressFile(context, generatePath)
        if (zipPath == null) {
            Timber.e("压缩文件失败")
            return false
        }

        // 3. 上传到七牛云
        val zipFileName = "report_${System.currentTimeMillis()}.zip"
        // The remote key is the server prefix followed by this new timestamp name, for example
        // prefix "dir/" gives "dir/report_<millis>.zip". It is computed separately from the local
        // zip name.
        val dirKey = keyDirPath + zipFileName
        val uploadedKey = uploadToQiniu(zipPath, dirKey, upToken)
        if (uploadedKey == null) {
            Timber.e("七牛上传失败")
            // The local zip is deleted on both the failure and the success path, so no upload
            // leaves it in the cache.
            File(zipPath).delete()
            return false
        }

        // 删除本地zip文件
        File(zipPath).delete()

        // 4. 提交举报信息
        return submitReport(uploadedKey, reportType, reportContent, email)
    }

    private fun buildPublicParams(): MutableMap<String, String> {
        // A new formatter is built per call because SimpleDateFormat is not thread-safe; Locale.US
        // keeps the digits ASCII.
        val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)

        // Returns a fresh mutable map each time, so callers can add or override keys, such as
        // "lang", without affecting other requests.
        return mutableMapOf(
            "pkgName" to YZConfig.bundleID,
            "uuid" to YZPara.localUUID,
            "isVip" to "false",
            "channelName" to "GooglePlay",
            "appVersion" to YZConfig.appVersion,
            "version" to YZConfig.appVersion,
            "appTime" to formatter.format(Date()),
            "versionName" to YZConfig.appVersion,
            "deviceUuid" to YZPara.localUUID,
            "phoneModel" to YZConfig.deviceType,
            "osVersion" to YZConfig.systemVersion,
            "lang" to YZConfig.vsLanguageCode,
            "osType" to "1"
        )
    }

    private fun getNormalizedLangCode(): String {
        val langCode = YZConfig.vsLanguageCode
        // For example "zh-TW" and "zh" both become "zh-CN", while "en" passes through unchanged.
        return if (langCode.startsWith("zh")) "zh-CN" else langCode
    }

    private fun getDiskSpace(): Pair<String, String>? {
        return try {
            val stat = StatFs(Environment.getDataDirectory().path)
            // Available blocks count only space usable by the app, whereas blockCountLong covers
            // the whole data partition.
            val availableBytes = stat.availableBlocksLong * stat.blockSizeLong
            val totalBytes = stat.blockCountLong * stat.blockSizeLong

            // Divides by 1024 three times; for example 5368709120 bytes gives "5.0". String.format
            // uses the default locale, so the decimal separator can be a comma.
            val availableGB = String.format("%.1f", availableBytes.toDouble() / 1024 / 1024 / 1024)
            val totalGB = String.format("%.1f", totalBytes.toDouble() / 1024 / 1024 / 1024)

            Pair(availableGB, totalGB)
        } catch (e: Exception) {
            Timber.e("获取磁盘空间失败: ${e.message}")
            null
        }
    }

    private fun loadFromCache(context: Context): ReportTypeResponse? {
        return try {
            val cacheFile = getCacheFile(context)
            if (!cacheFile.exists()) {
                return null
            }
            val json = cacheFile.readText()
            // Gson returns null for an empty file, which the caller handles the same as a missing
            // cache.
            gson.fromJson(json, ReportTypeResponse::class.java)
        } catch (e: Exception) {
            Timber.e("读取举报缓存失败: ${e.message}")
            null
        }
    }

    private fun saveToCache(context: Context, json: String) {
        try {
            val cacheFile = getCacheFile(context)
            // Creates the ReportCache directory on the first save, since writeText does not create
            // parent directories.
            cacheFile.parentFile?.mkdirs()
            cacheFile.writeText(json)
            Timber.d("保存举报信息到缓存成功: ${cacheFile.absolutePath}")
        } catch (e: Exception) {
            Timber.e("保存举报缓存失败: ${e.message}")
        }
    }

    private fun getCacheFile(context: Context): File {
        val langCode = getNormalizedLangCode()
        val cacheDir = File(context.cacheDir, "ReportCache")
        // One cache file exists per normalized language, for example report_info_zh-CN.json, so
        // switching language never reuses another language's list.
        return File(cacheDir, "report_info_$langCode.json")
    }
}
