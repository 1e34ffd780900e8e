/*
 * Retries a failed AI video job. It loads the stored entity by the video's numeric id and counts
 * the "magicfx"-tagged WorkManager jobs that are running or enqueued. When that count reaches the
 * remote-config maximum, it raises the limit alert and stops. Otherwise it marks the row as
 * processing and enqueues a new MagicFxWorker whose input data is copied from the entity's stored
 * fields.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.studio

import android.app.Application
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.jalvomex.editor.slideshow.songs.record.album.network.worker.MagicFxWorker
import com.jalvomex.editor.slideshow.songs.record.album.util.firebase.FirebaseRemoteConfigs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 重试失败的 AI 视频任务。
 *
 * 逻辑：
 * 1. 检查并发数限制（通过 WorkManager 实时查询）
 * 2. 如果当前运行/排队中的任务数 >= 最大并发数，弹警告弹窗
 * 3. 否则将状态改为处理中并重新入队任务
 */
internal suspend fun StudioViewModel.onAiVideoRetryClickCoroutine(video: AiVideoModel) {
    // A non-numeric id returns silently, with no alert and no status change.
    val entityId = video.id.toLongOrNull() ?: return
    val entity = withContext(Dispatchers.IO) {
        db.aiVideoDao().queryById(entityId)
    } ?: return

    val maxConcurrent = FirebaseRemoteConfigs.getInstance().maxConcurrentCount

    // 通过 WorkManager 实时查询当前运行/排队中的任务数
    val currentCount = withContext(Dispatchers.IO) {
        // The get() call blocks this IO thread until WorkManager returns the job list.
        val workInfos = WorkManager.getInstance(getApplication<Application>())
            .getWorkInfosByTag("magicfx")
            .get()
        // Finished, failed, blocked and cancelled jobs are not counted; for example, two running
        // plus one enqueued gives 3, which already triggers the alert when the maximum is 3.
        workInfos.count { it.state == WorkInfo.State.RUNNING || it.state == WorkInfo.State.ENQUEUED }
    }

    if (currentCount >= maxConcurrent) {
        _showConcurrentLimitAlert.value = true
        _concurrentLimitMaxCount.value = maxConcurrent
        return
    }

    withContext(Dispatchers.IO) {
        db.aiVideoDao().updateStatus(entityId, AiVideoStatus.PROCESSING.value)
    }

    val request = OneTimeWorkRequestBuilder<MagicFxWorker>()
        .addTag("magicfx")
        .setInputData(
            workDataOf(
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
            ),
        )
        .build()
    // This request carries the same "magicfx" tag queried above, so it counts toward the limit on
    // the next retry.
    WorkManager.getInstance(getApplication<Application>()).enqueue(request)
}
