package com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.upload

import android.app.Application
import androidx.work.WorkInfo
import androidx.work.WorkManager

internal suspend fun MagicFxUploadViewModel.countRunningMagicFxWork(): Int {
    // get() blocks the current thread until the tagged work list is loaded, even inside this
    // suspend function.
    val workInfos = WorkManager.getInstance(getApplication<Application>())
        .getWorkInfosByTag("magicfx")
        .get()

    // Work that is running or still waiting in the queue
    return workInfos.count {
        it.state == WorkInfo.State.RUNNING || it.state == WorkInfo.State.ENQUEUED
    }
}
