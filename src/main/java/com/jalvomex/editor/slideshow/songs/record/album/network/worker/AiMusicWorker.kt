/*
 * Runs one AI song generation as a WorkManager coroutine job in three steps: submit the style and
 * description, poll with the returned key for the result, then download the music file. A step is
 * skipped when its output is already known from the input data or from the Room row named by the
 * entity id, so a rerun picks up where an earlier run stopped. Progress states are published
 * between steps. The error code of the first step that fails carries through to the end, where the
 * row is marked failed or saved as finished and a matching notification is shown.
 */
package com.jalvomex.editor.slideshow.songs.record.album.network.worker

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.sysalor.aiservice.AIServiceLib
import com.sysalor.aiservice.api.ErrorCode
import com.sysalor.aiservice.bean.AiServiceConfig
import com.sysalor.aiservice.bean.AiServiceResultBean
import com.sysalor.aiservice.service.EngineSubStepService
import com.sysalor.points.api.PointsApi
import com.jalvomex.editor.slideshow.songs.record.album.data.db.AiMusicEntity
import com.jalvomex.editor.slideshow.songs.record.album.data.db.AppDatabase
import com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.component.AiNotificationType
import com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.component.AiVideoNotificationManager
import com.jalvomex.editor.slideshow.songs.record.album.ui.subscribe.PointsManager
import org.json.JSONObject
import timber.log.Timber
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID

/**
 * Input keys and the progress and output data all use the key constants in the companion object;
 * setProgress writes the STATE_* values under KEY_JOB_STATE.
 */
class AiMusicWorker(
    context: Context,
    params: WorkerParameters,
) : CoroutineWorker(context, params) {

    companion object {
        const val TAG = "AiMusicWorker"

        const val KEY_JOB_STATE = "jobState"
        const val KEY_MUSIC_TITLE = "musicTitle"
        const val KEY_MUSIC_IMAGE = "musicImage"
        const val KEY_CONTENT_PATH = "contentPath"
        const val KEY_MUSIC_URL = "musicUrl"
        const val KEY_REQUEST_TYPE = "requestType"
        const val KEY_SONG_STYLE = "songStyle"
        const val KEY_SONG_DESCRIPTION = "songDescription"
        const val KEY_DATA_KEY = "dataKey"
        const val KEY_DOWNLOAD_URL = "downloadUrl"
        const val KEY_GENERATE_TYPE = "generateType"
        const val KEY_ENTITY_ID = "entityId"
        const val KEY_ERROR_CODE = "errorCode"
        const val KEY_CONSUME_TYPE = "consumeType"

        /**
         * Sent as the consume type when the input data carries none.
         */
        const val CONSUME_TYPE_AI_MUSIC = "ai_music"

        const val STATE_UPLOADING = "uploading"
        const val STATE_PROGRESSING = "progressing"
        const val STATE_DOWNLOADING = "downloading"
        const val STATE_SUCCESS = "success"
        const val STATE_FAIL = "fail"
    }

    /**
     * Room database, created on first use inside doWorkInternal or saveOrUpdateEntity.
     */
    private val db by lazy { AppDatabase.getInstance(applicationContext) }

    /**
     * The points balance refresh runs after both success and failure, because a failed run may
     * still have consumed points.
     */
    override suspend fun doWork(): Result {
        val result = doWorkInternal()
        PointsManager.getInstance().updatePointsBalanceAsync()
        return result
    }

    private suspend fun doWorkInternal(): Result {
        // The default is the string "3"; the success path parses it with a fallback of 1, so a
        // non-numeric input is saved as 1.
        val requestType = inputData.getString(KEY_REQUEST_TYPE) ?: "3"
        val songStyle = inputData.getString(KEY_SONG_STYLE) ?: ""
        val songDescription = inputData.getString(KEY_SONG_DESCRIPTION) ?: ""
        var dataKey = inputData.getString(KEY_DATA_KEY) ?: ""
        var downloadUrl = inputData.getString(KEY_DOWNLOAD_URL) ?: ""
        val consumeType = inputData.getString(KEY_CONSUME_TYPE) ?: CONSUME_TYPE_AI_MUSIC
        val generateType = inputData.getInt(KEY_GENERATE_TYPE, 0)
        // 0L means no row exists yet, and database writes before the final save are skipped; any
        // positive id ties the run to that row.
        val existingEntityId = inputData.getLong(KEY_ENTITY_ID, 0L)

        Timber.tag(TAG).d(
            "doWork start — entityId=%d, inputDataKey='%s', downloadUrl='%s'",
            existingEntityId, dataKey, downloadUrl
        )

        // Resume saved progress from the database for an existing entity
        if (existingEntityId > 0L) {
            try {
                // Stored values only fill blanks, so a key or URL passed in the input data wins
                // over the row. If the lookup throws, the run goes on with the input values alone.
                val entity = db.aiMusicDao().queryById(existingEntityId)
                if (entity != null) {
                    if (dataKey.isEmpty() && entity.mckId.isNotEmpty()) {
                        dataKey = entity.mckId
                        Timber.tag(TAG).d(
                            "doWork resumed from Room — entityId=%d, mckId='%s'",
                            existingEntityId, dataKey
                        )
                    }
                    if (downloadUrl.isEmpty() && entity.musicUrl.isNotEmpty()) {
                        downloadUrl = entity.musicUrl
                        Timber.tag(TAG).d(
                            "doWork resumed downloadUrl from Room — entityId=%d, url='%s'",
                            existingEntityId, downloadUrl
                        )
                    }
                    // Writes status 2 for a resumed row; a successful run later writes 1 through
                    // saveOrUpdateEntity.
                    if (entity.netWorkStatus != 2) {
                        db.aiMusicDao().updateStatus(existingEntityId, 2)
                        Timber.tag(TAG).d("doWork restored status to PROCESSING — entityId=%d", existingEntityId)
                    }
                }
            } catch (e: Exception) {
                Timber.tag(TAG).e(e, "doWork resume from Room failed — entityId=%d", existingEntityId)
            }
        }

        // Starts as OTHER_ERROR so that a run in which no step reports success still ends in
        // failure, for example when the poll succeeds but yields no URL.
        var errorCode = ErrorCode.OTHER_ERROR
        var musicTitle = ""
        var musicImage = ""
        // Seeded from the input URL, so a resume that already has a URL goes straight to the
        // download.
        var musicUrl = downloadUrl
        var contentPath = ""

        // A null point id becomes an empty string.
        val pointId = PointsApi.getPointId() ?: ""
        val aiServiceConfig = AiServiceConfig(
            isVip = AIServiceLib.isVip(),
            timeout = 1000L * 598,
            pointId = pointId,
            consumeType = consumeType,
        )

        // ── Step 1: Submit text-to-music request ───────────────────────
        if (dataKey.isEmpty() && downloadUrl.isEmpty()) {
            Timber.tag(TAG).d("Step1 submitting — entityId=%d", existingEntityId)

            setProgress(workDataOf(KEY_JOB_STATE to STATE_UPLOADING))

            val result = EngineSubStepService.textToMusic(
                requestType = requestType,
                songStyle = songStyle,
                songDescription = songDescription,
                aiServiceConfig = aiServiceConfig,
            )

            if (result.errorCode != ErrorCode.SUCCESS) {
                errorCode = result.errorCode
                Timber.tag(TAG).w("Step1 failed — entityId=%d, errorCode=%d", existingEntityId, errorCode)
            } else {
                // If the service returns empty data here, step 2 is skipped and the run ends as
                // OTHER_ERROR.
                dataKey = result.data
                Timber.tag(TAG).d(
                    "Step1 success — entityId=%d, dataKey='%s'",
                    existingEntityId, dataKey
                )
                // Persist mckId so that on any re-entry the Worker can resume from step 2
                if (existingEntityId > 0L && dataKey.isNotEmpty()) {
                    // A failed write is only logged. This run goes on, but a later rerun cannot
                    // skip step 1.
                    try {
                        db.aiMusicDao().updateMckId(existingEntityId, dataKey)
                        Timber.tag(TAG).d("Step1 mckId persisted — entityId=%d", existingEntityId)
                    } catch (e: Exception) {
                        Timber.tag(TAG).e(
                            e,
                            "Step1 persist mckId failed — entityId=%d",
                            existingEntityId
                        )
                    }
                }
            }
        } else {
            Timber.tag(TAG).d(
                "Step1 skipped (resume) — entityId=%d, dataKey='%s'",
                existingEntityId, dataKey
            )
        }

        // ── Step 2: Poll for music result ──────────────────────────────
        if (dataKey.isNotEmpty() && downloadUrl.isEmpty()) {
            Timber.tag(TAG).d("Step2 polling — entityId=%d, dataKey='%s'", existingEntityId, dataKey)

            // The key is published with the state so observers can read it while polling runs.
            setProgress(
                workDataOf(
                    KEY_JOB_STATE to STATE_PROGRESSING,
                    KEY_DATA_KEY to dataKey
                )
            )

            val result = EngineSubStepService.startObtainService(
                key = dataKey,
                aiServiceConfig = aiServiceConfig,
            )

            if (result.errorCode == ErrorCode.SUCCESS) {
                // The parse never throws. Bad or incomplete JSON leaves musicUrl empty, so step 3
                // is skipped and errorCode stays OTHER_ERROR.
                val modelData = parseMusicModel(result.data)
                musicUrl = modelData.url
                musicTitle = modelData.title
                musicImage = modelData.image
                Timber.tag(TAG).d(
                    "Step2 success — entityId=%d, downloadUrl='%s'",
                    existingEntityId, musicUrl
                )
            } else {
                errorCode = result.errorCode
                Timber.tag(TAG).w("Step2 failed — entityId=%d, errorCode=%d", existingEntityId, errorCode)
            }
        } else if (downloadUrl.isNotEmpty()) {
            musicUrl = downloadUrl
            Timber.tag(TAG).d("Step2 skipped (resume) — entityId=%d, downloadUrl='%s'", existingEntityId, musicUrl)
        }

        // ── Step 3: Download music file ────────────────────────────────
        if (musicUrl.isNotEmpty()) {
            Timber.tag(TAG).d("Step3 downloading — entityId=%d, url='%s'", existingEntityId, musicUrl)

            setProgress(
                workDataOf(
                    KEY_JOB_STATE to STATE_DOWNLOADING,
                    KEY_MUSIC_URL to musicUrl
                )
            )

            // The URL goes in the bean's contentPath field, which is the form startDownloadService
            // takes.
            val downloadBean = AiServiceResultBean(
                errorCode = ErrorCode.SUCCESS,
                contentPath = musicUrl
            )
            val downloadResult = EngineSubStepService.startDownloadService(
                data = downloadBean,
                aiServiceConfig = aiServiceConfig,
            )
            // This assignment is the only place errorCode becomes SUCCESS, so a run succeeds only
            // when a download completes.
            errorCode = downloadResult.errorCode

            if (errorCode == ErrorCode.SUCCESS) {
                contentPath = downloadResult.contentPath
                Timber.tag(TAG).d(
                    "Step3 success — entityId=%d, path='%s'",
                    existingEntityId, contentPath
                )
            } else {
                Timber.tag(TAG).w("Step3 failed — entityId=%d, errorCode=%d", existingEntityId, errorCode)
            }
        }

        if (musicTitle.isEmpty()) {
            // The fallback title uses month/day/year with 24-hour time in the device locale.
            musicTitle = SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.getDefault()).format(Date())
        }

        // The same output data goes with both the failure and the success result.
        val data = Data.Builder()
            .put(KEY_ERROR_CODE, errorCode)
            .put(KEY_CONTENT_PATH, contentPath)
            .put(KEY_MUSIC_TITLE, musicTitle)
            .put(KEY_MUSIC_IMAGE, musicImage)
            .put(KEY_MUSIC_URL, musicUrl)
            .build()

        if (errorCode != ErrorCode.SUCCESS) {
            if (existingEntityId > 0L) {
                try {
                    // This flag picks which DAO update records the failure.
                    val isHttp = isHTTPError(errorCode)
                    Timber.tag(TAG).w(
                        "doWork failed — entityId=%d, errorCode=%d, isHTTPError=%b, dataKey='%s'",
                        existingEntityId, errorCode, isHttp, dataKey
                    )
                    // HTTP-type errors and other errors are recorded through separate DAO updates
                    if (isHttp) {
                        db.aiMusicDao().updateStatusOnHttpError(
                            id = existingEntityId,
                            statusHttpError = 0,
                        )
                    } else {
                        db.aiMusicDao().updateStatusOnNonHttpError(
                            id = existingEntityId,
                            statusNonHttpFail = 0,
                        )
                    }
                } catch (e: Exception) {
                    Timber.tag(TAG).e(
                        e,
                        "updateStatus to FAILED error — entityId=%d",
                        existingEntityId
                    )
                }
            }
            // The failure notification is shown even when there is no row to update.
            AiVideoNotificationManager.showFailure(
                type = AiNotificationType.MUSIC,
                context = applicationContext,
            )
            return Result.failure(data)
        } else {
            // Example: a requestType of "2" is saved as 2, and a value such as "x" is saved as 1.
            val requestTypeInt = requestType.toIntOrNull() ?: 1
            val resultId = saveOrUpdateEntity(
                existingEntityId = existingEntityId,
                generateType = generateType,
                requestType = requestTypeInt,
                songStyle = songStyle,
                songDescription = songDescription,
                musicTitle = musicTitle,
                musicImage = musicImage,
                musicUrl = musicUrl,
                musicLocalPath = contentPath
            )
            // A failed save returns 0, which suppresses the notification, but the worker still
            // reports success with the downloaded path.
            if (resultId > 0L) {
                AiVideoNotificationManager.show(
                    entityId = resultId,
                    type = AiNotificationType.MUSIC,
                    context = applicationContext,
                )
            }
            return Result.success(data)
        }
    }

    /**
     * Holds the URL, title and image fields read from the poll response.
     */
    private data class MusicPollResult(
        val url: String,
        val title: String,
        val image: String,
    )

    /**
     * Each field is read first under its camelCase key, then under its snake_case key. Any
     * exception, such as data that is not a JSON object, yields three empty strings.
     */
    private fun parseMusicModel(data: String): MusicPollResult {
        return try {
            val obj = JSONObject(data)
            val url = obj.optString("musicUrl", "").ifEmpty {
                obj.optString("music_url", "")
            }
            val title = obj.optString("musicTitle", "").ifEmpty {
                obj.optString("music_title", "")
            }
            val image = obj.optString("musicImage", "").ifEmpty {
                obj.optString("music_image", "")
            }
            MusicPollResult(url, title, image)
        } catch (_: Exception) {
            MusicPollResult("", "", "")
        }
    }

    /**
     * Matches the library's PIC_DOWNLOAD_ERROR constant and the literal codes 404, 500 and 10001.
     * Every other code counts as a non-HTTP failure.
     */
    private fun isHTTPError(errorCode: Int): Boolean {
        return errorCode == ErrorCode.PIC_DOWNLOAD_ERROR
                || errorCode == 404
                || errorCode == 500
                || errorCode == 10001
    }

    /**
     * Returns the row id to notify about, or 0L when the database call throws.
     */
    private suspend fun saveOrUpdateEntity(
        existingEntityId: Long,
        generateType: Int,
        requestType: Int,
        songStyle: String,
        songDescription: String,
        musicTitle: String,
        musicImage: String,
        musicUrl: String,
        musicLocalPath: String,
    ): Long {
        return try {
            if (existingEntityId > 0L) {
                // If the row has disappeared, no update is made, but the id is still returned, so
                // the success notification still points to it.
                val existing = db.aiMusicDao().queryById(existingEntityId)
                if (existing != null) {
                    // Only the status and the four result fields change. Style, description and
                    // request type keep their stored values.
                    db.aiMusicDao().update(
                        existing.copy(
                            netWorkStatus = 1,
                            musicTitle = musicTitle,
                            musicImage = musicImage,
                            musicUrl = musicUrl,
                            musicLocalPath = musicLocalPath,
                        )
                    )
                }
                existingEntityId
            } else {
                // A new row gets a random UUID as its mckId, not the key returned by step 1.
                val newMusic = AiMusicEntity(
                    mckId = UUID.randomUUID().toString(),
                    generateType = generateType,
                    songStyle = songStyle,
                    lyricsStr = songDescription,
                    requestType = requestType,
                    netWorkStatus = 1,
                    musicTitle = musicTitle,
                    musicImage = musicImage,
                    musicUrl = musicUrl,
                    musicLocalPath = musicLocalPath,
                )
                // The id returned by the insert becomes the notification target.
                db.aiMusicDao().insert(newMusic)
            }
        } catch (e: Exception) {
            // Every exception ends up here and is reported as 0L.
            Timber.tag(TAG).e(e, "saveOrUpdateEntity failed")
            0L
        }
    }
}
