/*
 * Counts the magicfx-tagged WorkManager jobs that are running or still queued. The lookup blocks
 * its thread on the returned future even though the function suspends.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.ailab

import androidx.work.WorkInfo
import androidx.work.WorkManager

// 查询当前 RUNNING/ENQUEUED 的 magicfx 任务数。
// WorkManager.getWorkInfosByTag(...).get() 为阻塞调用。
@Suppress("BlockingMethodInNonBlockingContext") // WorkManager getWorkInfosByTag().get() 阻塞调用
internal suspend fun countRunningMagicFx(viewModel: TextToVideoViewModel): Int {
    val workInfos = WorkManager.getInstance(viewModel.getApplication())
        .getWorkInfosByTag("magicfx")
        .get()
    // Succeeded, failed, cancelled and blocked jobs are not counted.
    return workInfos.count {
        it.state == WorkInfo.State.RUNNING || it.state == WorkInfo.State.ENQUEUED
    }
}
