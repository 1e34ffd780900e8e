/*
 * Downloads music materials over HTTP into app-private storage, reports progress for each material
 * id through callbacks and a StateFlow, and reuses cached files so a repeat request finishes at
 * once. download first checks the cache: the extracted folder for "sound" items, the named file
 * for everything else. It then streams the response into a ".tmp" file, renames that to the final
 * path, and for "sound" zips extracts the archive and returns a known audio file. The per-id flows
 * live in one map that getDownloadState, download and cancel all lock on. download calls
 * execute(), so it blocks the calling thread until the transfer ends.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic

import android.content.Context
import android.util.Log
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit
import java.util.zip.ZipInputStream
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * The private constructor means every caller goes through getInstance, so all of them share one
 * client and one state map.
 */
class MusicDownloader private constructor() {

    /**
     * Built on first use with a 30-second connect timeout and a 60-second timeout for each read.
     */
    private val okHttpClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build()
    }

    /**
     * Holds one flow per materialId, created on first access and never removed; every access is
     * synchronized on the map itself.
     */
    private val _downloadStates = HashMap<Int, MutableStateFlow<DownloadState>>()

    /**
     * Creates an Idle flow when the id is missing, so an observer that subscribes before download
     * starts watches the same flow that download later updates.
     */
    fun getDownloadState(materialId: Int): StateFlow<DownloadState> {
        return synchronized(_downloadStates) {
            _downloadStates.getOrPut(materialId) {
                MutableStateFlow(DownloadState.Idle)
            }
        }.asStateFlow()
    }

    companion object {
        private const val TAG = "MusicDownloader"

        /**
         * Checked in this order, and the first existing non-empty file wins.
         */
        private val SOUND_AUDIO_NAMES = listOf("audio.m4a", "audio.mp3", "audio.aac", "audio.wav")

        private val shared: MusicDownloader by lazy { MusicDownloader() }

        fun getInstance(): MusicDownloader = shared
    }

    fun download(
        context: Context,
        task: MusicDownloadTask,
        onProgress: (Float) -> Unit = {},
        onSuccess: (localPath: String) -> Unit = {},
        onFailed: (reason: String) -> Unit = {}
    ) {
        // Uses the same getOrPut as getDownloadState, so both return one shared flow instance per
        // id.
        val stateFlow = synchronized(_downloadStates) {
            _downloadStates.getOrPut(task.materialId) {
                MutableStateFlow(DownloadState.Idle)
            }
        }
        Log.d(TAG, "download: start | materialId=${task.materialId} type=${task.materialType} url=${task.downloadUrl}")

        // The cache for "sound" items is the extracted folder, not the zip, so a zip that held no
        // known audio name is downloaded again.
        if (task.materialType == "sound") {
            val existingAudio = getExtractedSoundFile(context, task.materialId)
            if (existingAudio != null) {
                Log.d(TAG, "download: sound 命中解压缓存 ${existingAudio.absolutePath}")
                stateFlow.value = DownloadState.Success(existingAudio.absolutePath)
                onSuccess(existingAudio.absolutePath)
                return
            }
            Log.d(TAG, "download: sound 无解压缓存，需下载并解压")
        } else {
            val dest = getMusicFile(context, task)
            // A zero-length file counts as missing, so an empty leftover is downloaded again.
            if (dest.exists() && dest.length() > 0) {
                Log.d(TAG, "download: 命中缓存 ${dest.absolutePath}")
                stateFlow.value = DownloadState.Success(dest.absolutePath)
                onSuccess(dest.absolutePath)
                return
            }
        }

        stateFlow.value = DownloadState.Downloading(0f)
        onProgress(0f)

        // For "sound" items this path takes the URL's extension, for example "sound_7.zip", which
        // is then extracted below.
        val dest = getMusicFile(context, task)
        val request = Request.Builder()
            .url(task.downloadUrl)
            .get()
            .build()

        Log.d(TAG, "download: 开始 GET ${task.downloadUrl}")

        try {
            // Only IOException is caught below; any other exception reaches the caller without the
            // state leaving Downloading.
            val response = okHttpClient.newCall(request).execute()
            if (!response.isSuccessful) {
                response.close()
                val reason = "HTTP ${response.code}"
                Log.e(TAG, "download: 失败 $reason")
                stateFlow.value = DownloadState.Failed(reason)
                onFailed(reason)
                return
            }
            val body = response.body ?: run {
                stateFlow.value = DownloadState.Failed("Empty response body")
                onFailed("Empty response body")
                return
            }
            val contentLength = body.contentLength()
            // Write to a temporary file first and rename once the download is complete
            val tmpFile = File("${dest.absolutePath}.tmp")
            tmpFile.parentFile?.mkdirs()

            body.byteStream().use { inputStream ->
                tmpFile.outputStream().use { outputStream ->
                    val buffer = ByteArray(8 * 1024)
                    var bytesRead: Int
                    var totalRead = 0L
                    while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                        outputStream.write(buffer, 0, bytesRead)
                        totalRead += bytesRead
                        // contentLength is -1 when unknown, and then no progress beyond the
                        // initial 0 is published. Example: 4096 of 16384 bytes gives 0.25.
                        if (contentLength > 0) {
                            val progress = (totalRead.toFloat() / contentLength).coerceIn(0f, 1f)
                            stateFlow.value = DownloadState.Downloading(progress)
                            onProgress(progress)
                        }
                    }
                }
            }

            // If the rename fails, the ".tmp" file stays on disk; the next attempt truncates it
            // when it reopens the output stream.
            if (!tmpFile.renameTo(dest)) {
                val reason = "文件重命名失败"
                Log.e(TAG, "download: $reason")
                stateFlow.value = DownloadState.Failed(reason)
                onFailed(reason)
                return
            }

            Log.d(TAG, "download: 文件落盘 ${dest.absolutePath} size=${dest.length()} ext=${dest.extension}")

            // Only "sound" items whose file ends in "zip" are extracted; any other file is
            // returned as downloaded.
            if (task.materialType == "sound" && dest.extension.equals("zip", ignoreCase = true)) {
                Log.d(TAG, "download: 进入解压分支 materialId=${task.materialId}")
                val extractedFile = extractSoundZip(dest, context, task.materialId)
                if (extractedFile != null) {
                    Log.d(TAG, "download: sound 解压成功 ${extractedFile.absolutePath} size=${extractedFile.length()}")
                    stateFlow.value = DownloadState.Success(extractedFile.absolutePath)
                    onSuccess(extractedFile.absolutePath)
                } else {
                    val reason = "ZIP 解压后未找到音频文件"
                    Log.e(TAG, "download: $reason zipFile=${dest.absolutePath}")
                    stateFlow.value = DownloadState.Failed(reason)
                    onFailed(reason)
                }
            } else {
                Log.d(TAG, "download: 非解压分支 type=${task.materialType} ext=${dest.extension}")
                stateFlow.value = DownloadState.Success(dest.absolutePath)
                onSuccess(dest.absolutePath)
            }
        } catch (e: IOException) {
            val reason = e.message ?: "网络异常"
            Log.e(TAG, "download: IO 异常 $reason", e)
            stateFlow.value = DownloadState.Failed(reason)
            onFailed(reason)
        }
    }

    private fun extractSoundZip(zipFile: File, context: Context, materialId: Int): File? {
        // The same directory that getExtractedSoundFile reads, so the cache check and extraction
        // agree.
        val targetDir = File(context.filesDir, "music/sound_${materialId}")
        targetDir.mkdirs()
        try {
            ZipInputStream(zipFile.inputStream().buffered()).use { zis ->
                var entry = zis.nextEntry
                while (entry != null) {
                    if (!entry.isDirectory) {
                        // Flatten entry paths so every file lands directly in the target directory
                        val entryFile = File(targetDir, File(entry.name).name)
                        entryFile.outputStream().use { fos -> zis.copyTo(fos) }
                        Log.d(TAG, "extractSoundZip: 解压 ${entry.name} → ${entryFile.absolutePath}")
                    }
                    zis.closeEntry()
                    entry = zis.nextEntry
                }
            }
        } catch (e: IOException) {
            Log.e(TAG, "extractSoundZip: 解压失败", e)
            return null
        }
        // Success depends on one of SOUND_AUDIO_NAMES being present, not on how many entries were
        // written; an archive holding only "song.mp3" yields null.
        return getExtractedSoundFile(context, materialId)
    }

    fun getExtractedSoundFile(context: Context, materialId: Int): File? {
        val dir = File(context.filesDir, "music/sound_${materialId}")
        if (!dir.exists()) return null
        val audioFileName = SOUND_AUDIO_NAMES.firstOrNull { name ->
            val f = File(dir, name)
            f.exists() && f.length() > 0
        } ?: return null
        return File(dir, audioFileName)
    }

    fun cancel(materialId: Int) {
        // Only resets an existing flow to Idle; nothing here stops a running download, whose loop
        // keeps publishing its own states.
        synchronized(_downloadStates) { _downloadStates[materialId] }?.value = DownloadState.Idle
    }

    fun getMusicFile(context: Context, task: MusicDownloadTask): File {
        val dir = File(context.filesDir, "music")
        dir.mkdirs()
        // "…/song.mp3" gives "mp3". "…/a.mpeg3" gives "mpeg" after take(4). No dot gives "" and
        // falls back to "mp3". "…/a.mp3?x=1" gives "mp3?", which fails the regex and also falls
        // back to "mp3".
        val ext = task.downloadUrl.substringAfterLast('.', "").take(4).let {
            if (it.isEmpty() || !it.matches(Regex("[a-zA-Z0-9]+"))) "mp3" else it
        }
        // Names the file from type and id, for example "bgm_12.mp3", so the same task always maps
        // to the same path.
        return File(dir, "${task.materialType}_${task.materialId}.$ext")
    }

    /**
     * Repeats the cache checks at the start of download without creating or changing any state
     * flow.
     */
    fun isLocalCached(context: Context, task: MusicDownloadTask): Boolean {
        if (task.materialType == "sound") {
            return getExtractedSoundFile(context, task.materialId) != null
        }
        val f = getMusicFile(context, task)
        return f.exists() && f.length() > 0
    }
}
