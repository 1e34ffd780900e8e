/*
 * Holds the server paths this library calls, each relative to the library base URL, together with
 * the suspend helpers that call them through an ApiService created from RetrofitClient on each
 * call. One group of helpers keeps a service uuid in SPUtil, fetching it when it is missing and
 * fetching again once it is older than 15 minutes. Another builds upload bucket info whose fileKey
 * comes from a SHA-256 hash, and falls back to the last cached response when the request fails.
 * Task results are read by key, either once or by polling every 1500 ms. Downloads stream a
 * response body into an internal storage folder through saveFile and retry recursively, waiting 1
 * s between attempts.
 */
package com.sysalor.aiservice.api

import android.text.TextUtils
import android.util.Log
import com.sysalor.aiservice.AIServiceLib
import com.sysalor.aiservice.bean.AIServiceBean
import com.sysalor.aiservice.bean.AiServiceResultBean
import com.sysalor.aiservice.bean.BucketInfo
import com.sysalor.aiservice.repository.multipart.Multipart
import com.sysalor.aiservice.util.AsUtil
import com.sysalor.aiservice.util.FileUtil
import com.sysalor.aiservice.util.SPUtil
import com.sysalor.aiservice.util.log
import com.sysalor.net.RetrofitClient
import com.google.gson.Gson
import io.reactivex.Observable
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.ConnectException
import java.net.HttpRetryException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody

/**
 * Singleton: every constant below is a path without a leading slash, and becomes a full address
 * only through getUrl.
 */
object ServiceApis {
    //获取UUID
    private const val GET_UUID = "v5/getUuid"

    //获取存储桶信息
    private const val GET_BUCKET = "v5/getUuid"

    //STT
    const val STT_TOKEN = "v5/token"

    //敏感检测
    const val EXAMINE_SENSITIVE = "v5/examine"

    //人像分割
    const val SUBJECT_DETECT = "v5/detect"

    //人体抠图
    const val UPLOAD_CUTOUT_IMAGE_URL = "v5/upload"

    //智绘背景扩绘
    const val EXTEND_IMAGE = "v5/extendimg"

    //换天
    const val REPLACE_SKY_IMAGE_URL = "v5/replaceSky"

    //上色
    const val UPLOAD_COLOR_IMAGE_URL = "v5/addColor"

    //漫画
    const val UPLOAD_CARTOON_IMAGE_URL = "v5/animeAvatar"

    //折痕修复
    const val UPLOAD_CREASE_REPAIR_URL = "v5/aicrease"

    //动态人脸
    const val UPLOAD_DYNAMIC_FACE_URL = "v5/picFaceDriven"

    //魔法漫画
    const val UPLOAD_MAGIC_CARTOON_IMAGE_URL = "v5/comic"

    //图像修补
    const val UPLOAD_INPAINT_IMAGE_URL = "v5/inpaintUpload"

    // 记忆变老
    const val UPLOAD_CHANGE_AGE_URL = "v5/changeAgePic"

    // 一键换装
    const val CHANGE_CLOTHES = "v5/dressup"

    // 发型试穿
    const val CHANGE_HAIR_STYLE = "v5/hairstyle"

    //下载图片地址
    private const val DOWNLOAD_IMAGE_URL = "v5/downLoad/"

    //创作中心-通用文件上传凭证-提交任务
    const val UPLOAD_VOLCENGINE_IMAGE_URL = "v5/upload"

    //换脸-换视频
    const val SWAP_VIDEO_FACE = "v5/videofaceswap"

    //腾讯换脸-换视频
    const val TENCENT_SWAP_VIDEO_FACE = "v5/changeFaceVideo"

    //消除遮挡
    const val LOCAL_REPAIR = "v5/fooocusinpaint"

    //本地消除
    const val LOCAL_EDIT = "v5/localedit"

    //人脸识别
    const val SYSALOR_FACE_DETECT = "v5/faceDetect"

    //多图换脸-根据人数分别换脸
    const val IMAGES_SWAP_FACE = "v5/multimagefaceswap"

    //海报换脸
    const val IMAGE_SWAP_FACES = "v5/imagefaceswap"

    //帖子接口前检测图片人脸数
    const val IMAGE_FACE_DETECT = "v5/imagefacedetect"

    //帖子接口-图片识别
    const val IMAGE_TO_TEXT = "v5/imagetotext"

    // 本地视频 转文字 /v5/videocaption
    const val AUDIO_TO_TEXT = "v5/videocaption"

    // 语音 转文字 /v5/transcriptions
    const val VOICE_TO_TEXT = "v5/transcriptions"

    //帖子接口-翻译
    const val TRANSLATE = "v5/translation"

    // 根据参考图生图片
    const val TEXT_TO_IMAGE2 = "v5/refertoimage"

    //帖子接口-文生图片
    const val TEXT_TO_IMAGE = "v5/texttoimage"

    // 根据文本生成视频
    const val TEXT_TO_VIDEO = "v5/texttovideo"

    // 根据文本生成视频-Keling
    const val TEXT_TO_VIDEO2 = "v5/texttovideonew"

    // 图像生视频
    const val IMAGE_TO_VIDEO = "v5/texttovideo"

    // 图像生视频-Keling
    const val IMAGE_TO_VIDEO2 = "v5/texttovideonew"

    // 图片生图片
    const val IMAGE_TO_IMAGE = "v5/imagetoimage"

    // 音频驱动
    const val AUDIO_DRIVEN= "v5/adiodriven"

    // 人声分离
    const val VOCAL_SEPARATOR = "v5/separator"

    // 音乐翻唱
    const val MUSIC_COVER = "v5/musiccover"

    // 音乐生成歌词
    const val MUSIC_TO_LYRIC = "v5/lrc"

    // 根据文字生成歌词
    const val TEXT_TO_LYRICS = "v5/texttolyrics"

    // 文生音乐
    const val TEXT_TO_MUSIC = "v5/texttomusic"

    // 视频擦除
    const val VIDEO_REMOVE = "v5/videoremove"

    // 视频生成
    const val VIDEO_CREATE = "v5/videocreate"

    // 视频抠图
    const val VIDEO_MATTING = "v5/videomatting"

    // 智能马赛克
    const val  SMART_MOSAIC = "v5/trackupload"

    // CHATGPT-V4
    const val AI_CHAT_GPT_4 = "v5/chatgpt4"

    // chatgpt
    const val GPT_GPT = "v5/chatgpt"
    // 大模型
    // MiniMax
    const val GPT_MINI = "v5/minigpt"
    // 多模态对话
    const val GPT_GEMINI = "v5/mmchatgpt"

    // Voice Clone
    const val VOICE_CLONE = "v5/voiceclone"

    // gpt openrouter接入
    const val GPT_ROUTER = "v5/openrouterchatgpt"

    // 增强
    const val AI_QI_ENHANCE = "v5/increase"

    // 视频翻译
    const val VIDEO_TRANSLATE = "v5/videotranslate"

    // 文本转语音
    const val TEXT_TO_VOICE = "v5/texttovoice"

    // OCR识别
    const val TEXT_OCR = "v5/ocr"

    // 换脸
    const val SWAP_FACE = "v5/changeFacePic"

    // 知识库管理
    const val KNOWLEDGE_OPERATE = "v5/knowledge_operate"

    // 文生视频扩展
    const val TEXT_TO_VIDEO_EXTEND = "v5/videoextend"

    // ComfyUI生成视频
    const val COMFY_UI_TO_VIDEO = "v5/comfyuitovideo"

    // 取assistantId
    const val GET_ASSISTANT_ID = "v5/assistantId"

    const val WHOLE_LIFE = "v5/wholelife"

    //取消任务id
    const val CANCEL_TASK = "v5/cancelVideo"

    val taskMap = HashMap<String, String>()

    /**
     * 获取BaseUrl
     */
    val baseUrl: String
        get() = AIServiceLib.baseUrl

    /**
     * 获取Url
     */
    fun getUrl(
        api: String,
    ): String {
        // Plain concatenation with no separator added, so baseUrl must end with '/'; for example a
        // base ending in '/' plus "v5/token" gives that base followed by "v5/token".
        return "${baseUrl}${api}"
    }

    /**
     * 获取STT Token
     */
    suspend fun getSttToken(): String = withContext(Dispatchers.IO) {
        // Runs on the IO dispatcher; an exception from the request is not caught here and reaches
        // the caller.
        val url = getUrl(STT_TOKEN)
        val apiService = RetrofitClient.instance.create(ApiService::class.java)
        val serviceBean: AIServiceBean = apiService.getSttToken(url)
        val data = serviceBean.data
        // A non-success code and a success with null or empty data both give "", so an empty
        // result alone doesn't say which case happened.
        if (serviceBean.code == ErrorCode.SUCCESS) {
            if (data.isNullOrEmpty()) {
                return@withContext ""
            }
            return@withContext data
        }
        return@withContext ""
    }

    //根据KEY获取服务数据
    fun getServiceImageByKey(key: String): Observable<AIServiceBean> {
        // The key is appended straight after the trailing slash of the download path, so key "abc"
        // requests baseUrl + "v5/downLoad/abc"; getServiceResultByKey builds the same address.
        val url = getUrl("$DOWNLOAD_IMAGE_URL${key}")
        return RetrofitClient.instance
            .create(ApiService::class.java)
            .getServiceImage(url)
    }

    /**
     * Retries by recursion: with the default 5 the calls run with retry 5, 4, 3, 2, 1 and 0, so
     * there are up to six attempts with 1 s between them, and the next call, with retry -1,
     * returns "".
     */
    suspend fun getFileContent(downloadUrl: String, retry: Int = 5): String {
        return try {
            if (retry < 0) {
                return ""
            }
            if (downloadUrl.isEmpty()) {
                return ""
            }
            val apiService = RetrofitClient.instance.create(ApiService::class.java)
            // The whole body is read into memory as one string.
            apiService.downLoadFile(downloadUrl).string()
        } catch (e: Throwable) {
            // The catch takes Throwable, so it also catches cancellation, but in a cancelled
            // coroutine this delay throws again and ends the chain.
            kotlinx.coroutines.delay(1_000)
            getFileContent(downloadUrl, retry - 1)
        }
    }

    /**
     * 下载文件到内部存储目录，失败时重试
     */
    suspend fun downloadFile(
        downloadUrl: String,
        fileName: String,
        retry: Int = 5,
        folderSegments: String = "ai"
    ): String {
        return try {
            if (retry < 0) {
                return ""
            }
            if (downloadUrl.isEmpty() || fileName.isEmpty()) {
                return ""
            }
            val apiService = RetrofitClient.instance.create(ApiService::class.java)
            // Any failure in the request or while writing the file lands in the catch below, which
            // waits 1 s and recurses with retry - 1, so the default allows six attempts in all.
            val body = apiService.downLoadFile(downloadUrl)
            // The folder comes from FileUtil under the library context, with folderSegments naming
            // the subfolder; the path ends with a separator before the file name is added.
            val destFileDir =
                FileUtil.getInternalStorageDirectory(AIServiceLib.context, folderSegments)?.absolutePath + File.separator
            // saveFile overwrites any file that already has this name, because FileOutputStream
            // truncates by default.
            val absolutePath = saveFile(body, destFileDir, fileName).absolutePath
            if (absolutePath.isEmpty()) {
                kotlinx.coroutines.delay(1_000)
                log("下载失败进行重试 ," + (retry - 1))
                return downloadFile(downloadUrl, fileName, retry - 1, folderSegments)
            }
            absolutePath
        } catch (e: Throwable) {
            kotlinx.coroutines.delay(1_000)
            // Passes folderSegments on, so every retry writes to the same folder.
            return downloadFile(downloadUrl, fileName, retry - 1, folderSegments)
        }
    }

       /**
        * The output name is derived from the URL, which makes it a cache: if that file already
        * exists, its path is returned before any network call, even when retry is negative or the
        * URL is empty.
        */
       suspend fun downloadFile02(
        downloadUrl: String,
        retry: Int = 5,
        folderSegments: String = "ai"
    ): String {
           val filename = AsUtil.getFileNameFromUrl(downloadUrl)
           val internalDir = FileUtil.getInternalStorageDirectory(
               AIServiceLib.context,
               folderSegments
           )?.absolutePath+ File.separator
           val outFile = File(internalDir, filename)
        if (outFile.exists()){
            return outFile.absolutePath
        }
        return try {
            if (retry < 0) {
                return ""
            }
            if (downloadUrl.isEmpty()) {
                return ""
            }
            val apiService = RetrofitClient.instance.create(ApiService::class.java)
            val body = apiService.downLoadFile(downloadUrl)
            // The data goes to a temporary file first and is moved to the final name only once
            // it is complete, so an existing file at the final name is always a whole download.
            val savedFile = saveFile(body, internalDir, "$filename.tmp")
            // renameTo reports failure by returning false rather than throwing; the resulting ""
            // leads to the 1 s wait and a recursive retry below.
            val absolutePath = if (savedFile.renameTo(outFile)) outFile.absolutePath else ""
            if (absolutePath.isEmpty()) {
                kotlinx.coroutines.delay(1_000)
                log("下载失败进行重试 ," + (retry - 1))
                return downloadFile02(downloadUrl, retry - 1,folderSegments)
            }
            absolutePath
        } catch (e: Throwable) {
            kotlinx.coroutines.delay(1_000)
            // Each recursive call derives the file name again and checks the cache again, so a
            // file completed by another caller in the meantime is returned at once.
            return downloadFile02(downloadUrl, retry - 1,folderSegments)
        }
    }

    /**
     * Streams the body in 4096-byte chunks into destFileDir/destFileName, creating missing folders
     * first, and returns the File it wrote; it switches to the IO dispatcher itself, so callers
     * may be on any dispatcher.
     */
    private suspend fun saveFile(responseBody: ResponseBody, destFileDir: String, destFileName: String): File {
        return withContext(Dispatchers.IO) {
            var inputStream: InputStream? = null
            var outputStream: FileOutputStream? = null
            try {
                val buffer = ByteArray(4096)
                inputStream = responseBody.byteStream()
                val destinationDirectory = File(destFileDir)
                if (!destinationDirectory.exists()) {
                    destinationDirectory.mkdirs()
                }
                val outputFile = File(destinationDirectory, destFileName)
                outputStream = FileOutputStream(outputFile)
                while (true) {
                    val read = inputStream.read(buffer)
                    // The loop also stops when the coroutine is no longer active; in that case the
                    // partly written file is flushed and returned rather than an exception being
                    // thrown.
                    if (read == -1 || !isActive) {
                        break
                    }
                    outputStream.write(buffer, 0, read)
                }
                outputStream.flush()
                outputFile
            } finally {
                try {
                    inputStream?.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
                try {
                    outputStream?.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
    }

    // 更新UUID
    suspend fun updateServiceUUID(): Boolean {
        // Returns false only when no uuid was stored and fetching one fails; a stale uuid whose
        // refresh fails still returns true, and the old value stays in SPUtil.
        return withContext(Dispatchers.IO) {
            val currentTimeMillis = System.currentTimeMillis()
            val pair = ServiceConfigs.getServiceUUIDInfo()
            // The stored time is compared with now against 15 * 60 * 1000 = 900000 ms: a uuid
            // fetched 14 minutes ago (840000 ms) is kept, and one fetched 16 minutes ago (960000
            // ms) triggers a request.
            val lastTimeMillis = pair.second
            val serviceUUID = pair.first
            if (serviceUUID.isEmpty()) {
                // uuid为空立即请求一次
                val uuId = getUUID()
                if (uuId.isNotEmpty()) {
                    // The time is taken after the request returns, so the 15-minute window starts
                    // when the uuid arrived, not when it was asked for.
                    SPUtil.putString("sp_uuid", uuId)
                    SPUtil.putLong("sp_pre_get_uuid_time", System.currentTimeMillis())
                    true
                } else {
                    false
                }
            } else {
                // uuid不为空判断有没有过期
                if (currentTimeMillis - lastTimeMillis <= 15 * 60 * 1000) {
                    // uuid不为空并且uuid未过期
                    true
                } else {
                    // uuid不为空但是uuid已过期,请求一次
                    val uuId = getUUID()
                    if (uuId.isNotEmpty()) {
                        SPUtil.putString("sp_uuid", uuId)
                        SPUtil.putLong("sp_pre_get_uuid_time", System.currentTimeMillis())
                    }
                    true
                }
            }
        }
    }

    //获取服务uuid
    private suspend fun getUUID(retry: Int = 3): String {
        // retry counts down to zero, so the default 3 makes up to three requests back to back with
        // no delay; an exception and empty or null data both lead to the next attempt.
        if (retry <= 0) {
            return ""
        }
        var serviceUUID = ""
        val data = kotlin.runCatching {
            val apiService = RetrofitClient.instance.create(ApiService::class.java)
            val url = getUrl(GET_UUID)
            val publicParams = ServiceConfigs.publicParams
            // Sends the common parameters from ServiceConfigs.publicParams with the uuid request.
            val serviceBean: AIServiceBean = apiService.getUuid(url, publicParams)
            log("AiService", "更新服务UUID:成功" + serviceBean.data)
            serviceBean.data ?: ""
        }.getOrElse {
            it.printStackTrace()
            log("AiService", "更新服务UUID:失败")
            ""
        }
        if (data.isNotEmpty()) {
            serviceUUID = data
        }
        if (serviceUUID.isEmpty()){
            return getUUID(retry - 1)
        }
        return serviceUUID
    }

    // 根据KEY获取服务结果 阻塞式的 方式
    suspend fun getServiceResultByKey(
        key: String,
        aiFunAction: AiFunAction? = null
    ): AiServiceResultBean {
        // Polls a task by key: it waits 1500 ms before the first request, then returns on success
        // with non-empty data; on WAIT it waits another 1500 ms and asks again; any other code,
        // including success with empty data, is returned at once. There is no limit on the number
        // of WAIT rounds.
        return try {
            val url = getUrl("$DOWNLOAD_IMAGE_URL${key}")
            val apiService = RetrofitClient.instance.create(ApiService::class.java)
            // 间隔1500毫秒拉取一次
            delay(1500)
            var serviceBean = apiService.getServiceResult(url)
            while (true) {
                log("文件获取状态message:" + serviceBean.message + ", code:" + serviceBean.code)
                // The same server data fills both contentPath and data, and message falls back to
                // "".
                if (serviceBean.code == ErrorCode.SUCCESS && !TextUtils.isEmpty(serviceBean.data)) {
                    return AiServiceResultBean(
                        errorCode = serviceBean.code,
                        errorMessage = serviceBean.message ?: "",
                        contentPath = serviceBean.data ?: "",
                        data = serviceBean.data ?: "",
                        process = serviceBean.process
                    )
                }
                // 任务等待中，继续轮询
                if (serviceBean.code == ErrorCode.WAIT) {
                    delay(1500)
                    serviceBean = apiService.getServiceResult(url)
                    continue
                }
                return AiServiceResultBean(
                    errorCode = serviceBean.code,
                    errorMessage = serviceBean.message ?: "",
                    contentPath = serviceBean.data ?: "",
                    data = serviceBean.data ?: "",
                    process = serviceBean.process
                )
            }
            @Suppress("UNREACHABLE_CODE")
            AiServiceResultBean(ErrorCode.OTHER_ERROR)
        } catch (throwable: Throwable) {
            Log.e("AiService", "异常 : $throwable")
            // Sorts network-level failures into HTTP_ERROR: connection failures, HTTP error
            // responses from either Retrofit adapter, and any IOException, which ConnectException
            // and HttpRetryException both extend. Every other throwable becomes OTHER_ERROR.
            when (throwable) {
                is ConnectException,
                is retrofit2.HttpException,
                is com.jakewharton.retrofit2.adapter.rxjava2.HttpException,
                is HttpRetryException,
                is IOException -> AiServiceResultBean(ErrorCode.HTTP_ERROR)
                else -> AiServiceResultBean(ErrorCode.OTHER_ERROR)
            }
        }
    }

    /** 根据KEY获取一次服务结果 非阻塞式的 也就是没有任务去判断的*/
    suspend fun getSingleServiceResultByKey(
        key: String,
        aiFunAction: AiFunAction? = null
    ): AiServiceResultBean {
        return try {
            val url = getUrl("$DOWNLOAD_IMAGE_URL${key}")
            val apiService = RetrofitClient.instance.create(ApiService::class.java)
            // One request with no initial delay and no WAIT handling: a WAIT code is passed to the
            // caller as it is, and the caller decides whether to ask again.
            val serviceBean = apiService.getServiceResult(url)
            log("文件获取状态message:" + serviceBean.message + ", code:" + serviceBean.code)
            AiServiceResultBean(
                errorCode = serviceBean.code,
                errorMessage = serviceBean.message ?: "",
                contentPath = serviceBean.data ?: "",
                data = serviceBean.data ?: "",
                process = serviceBean.process
            )
        } catch (throwable: Throwable) {
            Log.e("AiService", "异常 : $throwable")
            // Uses the same sorting of failures into HTTP_ERROR and OTHER_ERROR as the polling
            // version above.
            when (throwable) {
                is ConnectException,
                is retrofit2.HttpException,
                is com.jakewharton.retrofit2.adapter.rxjava2.HttpException,
                is HttpRetryException,
                is IOException -> AiServiceResultBean(ErrorCode.HTTP_ERROR)
                else -> AiServiceResultBean(ErrorCode.OTHER_ERROR)
            }
        }
    }

    // 获取文件信息
    /**
     * 获取上传文件属性放在other 标签下
     * isEnable
     * filekey
     */
    suspend fun getBucketInfo(functionTag: String): BucketInfo? {
        // Builds fileKey as functionTag/appId/hash.webp, where hash is mergeStrings of the current
        // milliseconds and the response data; for tag "x" and appId "a" this gives "x/a/" followed
        // by 32 hex characters and ".webp".
        return withContext(Dispatchers.IO) {
            var bucketInfo: BucketInfo? = null
            val serviceBean = try {
                val publicParams = ServiceConfigs.publicParams
                // Puts functionTag into the map returned by publicParams before it is sent.
                publicParams["functionTag"] = functionTag
                val apiService = RetrofitClient.instance.create(ApiService::class.java)
                apiService.getBucketInfo(
                    url = getUrl(GET_UUID),
                    map = publicParams
                )
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            // A failure while reading the response is only printed; bucketInfo then keeps whatever
            // had been set, and the response is still cached below.
            if (serviceBean != null) {
                try {
                    val result = serviceBean.data ?: ""
                    bucketInfo = serviceBean.other
                    bucketInfo?.let {
                        it.fileKey =
                            "${functionTag}/${AIServiceLib.appId}/${
                                mergeStrings(System.currentTimeMillis().toString(), result)
                            }.webp"
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // On success the whole response is saved as JSON; on failure the last saved response
            // is parsed and a new fileKey is built from it, so upload keys can still be made
            // offline and differ from call to call through the timestamp.
            try {
                if (serviceBean == null) {
                    // 请求失败时使用缓存的结果
                    val data = SPUtil.getString("sp_bucket_result", "")
                    if (data.isNotEmpty()) {
                        val fromJson =
                            Gson().fromJson(data, AIServiceBean::class.java)
                        val result = fromJson.data ?: ""
                        bucketInfo = fromJson.other
                        bucketInfo?.let {
                            it.fileKey =
                                "${functionTag}/${AIServiceLib.appId}/${
                                    mergeStrings(System.currentTimeMillis().toString(), result)
                                }.webp"
                        }
                    }
                } else {
                    val toJson = Gson().toJson(serviceBean)
                    SPUtil.putString("sp_bucket_result", toJson)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // The result is null when neither the server nor the cache gave bucket info, or when
            // isEnable() is false.
            if (bucketInfo != null && bucketInfo.isEnable()) bucketInfo else null
        }
    }

    /** 获取上传文件属性放在other 标签下
     * isEnable
     * filekey
     * functionTag 文件上传类型
     * suffix 文件后缀
     */
    suspend fun getBucketInfo(functionTag: String, suffix: String): BucketInfo? {
        // Same flow as the one-argument version, except that suffix takes the place of ".webp" and
        // is appended exactly as given, so it must carry its own dot, for example ".mp4".
        return withContext(Dispatchers.IO) {
            var bucketInfo: BucketInfo? = null
            val serviceBean = try {
                val publicParams = ServiceConfigs.publicParams
                publicParams["functionTag"] = functionTag
                val apiService = RetrofitClient.instance.create(ApiService::class.java)
                apiService.getBucketInfo(
                    url = getUrl(GET_UUID),
                    map = publicParams
                )
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            if (serviceBean != null) {
                try {
                    val result = serviceBean.data ?: ""
                    bucketInfo = serviceBean.other
                    bucketInfo?.let {
                        it.fileKey =
                            "${functionTag}/${AIServiceLib.appId}/${
                                mergeStrings(System.currentTimeMillis().toString(), result)
                            }$suffix"
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            try {
                if (serviceBean == null) {
                    // 请求失败时使用缓存的结果
                    val data = SPUtil.getString("sp_bucket_result", "")
                    if (data.isNotEmpty()) {
                        val fromJson =
                            Gson().fromJson(data, AIServiceBean::class.java)
                        val result = fromJson.data ?: ""
                        bucketInfo = fromJson.other
                        bucketInfo?.let {
                            it.fileKey =
                                "${functionTag}/${AIServiceLib.appId}/${
                                    mergeStrings(System.currentTimeMillis().toString(), result)
                                }$suffix"
                        }
                    }
                } else {
                    val toJson = Gson().toJson(serviceBean)
                    SPUtil.putString("sp_bucket_result", toJson)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            if (bucketInfo != null && bucketInfo.isEnable()) bucketInfo else null
        }
    }

    //获取替换后的文件名
    internal fun mergeStrings(timeStamp: String, uuid: String): String {
        // SHA-256 gives 32 bytes, which become 64 hex characters; the first 32 characters, that is
        // the first 16 bytes, form the name. The input is the timestamp followed directly by the
        // uuid, encoded as UTF-8.
        try {
            // 使用 SHA-256 哈希函数对字符串进行哈希
            val md = MessageDigest.getInstance("SHA-256")
            val hashedBytes = md.digest((timeStamp + uuid).toByteArray())

            // 将哈希后的字节数组转换为十六进制字符串
            val hexString = StringBuilder()
            for (byte in hashedBytes) {
                // "%02x" prints each byte as two lowercase hex digits and treats it as unsigned,
                // so byte -1 becomes "ff" and byte 10 becomes "0a".
                hexString.append("%02x".format(byte))
            }
            // 返回哈希后的十六进制字符串的前32个字符作为文件名
            return hexString.substring(0, 32)
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }

        // 如果发生异常，则返回时间戳和UUID组合的字符串作为文件名
        return timeStamp + uuid
    }

    //取消任务
    suspend fun cancelTask(url: String, multipart: Multipart): Any {
        // Sends the common multipart fields from ServiceConfigs plus the caller's parts to
        // getUrl(url), so url must be a relative path such as CANCEL_TASK. The server response is
        // returned on success and Unit after any error, so callers receive Any and must check its
        // type.
        return withContext(Dispatchers.IO) {
            try {
                val requestUrl = getUrl(url)

                // 创建 MultipartBody.Builder 并添加表单参数
                val publicMultipartBodyBuilder = ServiceConfigs.publicMultipartBodyBuilder

                // 添加文件路径
                val multipartBodyParts = multipart.getMultipartBodyParts()
                // The caller's parts are added after the common fields already in the builder.
                publicMultipartBodyBuilder.addParts(multipartBodyParts)

                val apiService = RetrofitClient.instance.create(ApiService::class.java)
                val parts = publicMultipartBodyBuilder.build().parts
                val response =apiService.cancelTask(
                    url = requestUrl,
                    parts = parts
                )
                response
            } catch (e: Throwable) {
                log(e.message.toString())
                // The error is only logged; Unit is the sole sign of failure.
                Unit
            }
        }
    }
}
