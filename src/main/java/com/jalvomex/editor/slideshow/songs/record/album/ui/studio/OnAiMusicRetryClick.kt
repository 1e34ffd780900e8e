/*
 * Retries AI music generation for a stored record. It loads the entity by numeric id, sets its
 * status to 2, and enqueues a one-time AiMusicWorker whose input is built from the entity's saved
 * fields. It then watches that work and sets the status to 0 if the work ends FAILED. Database
 * calls run on Dispatchers.IO, and the watching runs inside viewModelScope.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.studio

import android.app.Application

import androidx.lifecycle.viewModelScope
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.workDataOf

import com.jalvomex.editor.slideshow.songs.record.album.analytic.analysis
import com.jalvomex.editor.slideshow.songs.record.album.network.worker.AiMusicWorker

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import timber.log.Timber

/**
 * Re-enqueue [AiMusicWorker] for a stored AI music record, using the params kept in its entity.
 * If the work fails, the record's status is set to 0.
 */
fun StudioViewModel.onAiMusicRetryClick(music: AiMusicModel) {
    analysis("\u5de5\u4f5c\u5ba4\u9875_AI\u97f3\u4e50_\u91cd\u8bd5")
    viewModelScope.launch {
        // A non-numeric id such as "abc" gives null, so the retry stops silently; the analytics
        // event above has already been sent by then.
        val id = music.id.toLongOrNull() ?: return@launch
        val entity = withContext(Dispatchers.IO) {
            db.aiMusicDao().queryById(id)
        } ?: return@launch
        Timber.tag("StudioViewModel").d(
            "onAiMusicRetryClick — entityId=${entity.id}, mckId='${entity.mckId}', musicUrl='${entity.musicUrl}'"
        )
        // Reset status before re-enqueueing
        withContext(Dispatchers.IO) {
            // The status is written before the work is enqueued, so the record's new state is
            // stored before the worker can start.
            db.aiMusicDao().updateStatus(id, 2)
        }
        val request = OneTimeWorkRequestBuilder<AiMusicWorker>()
            .setInputData(workDataOf(
                "requestType"       to entity.requestType.toString(),
                "songStyle"         to entity.songStyle,
                "songDescription"   to entity.lyricsStr,
                "consumeType"       to "ai_music",
                "generateType"      to entity.generateType,
                "entityId"          to entity.id,
                "dataKey"           to entity.mckId
            ))
            .build()
        val workManager = WorkManager.getInstance(getApplication<Application>())
        workManager.enqueue(request)

        // This collection does not end by itself and lasts until viewModelScope is cancelled. Only
        // the FAILED state causes a write here; any other state leaves the status unchanged.
        workManager.getWorkInfoByIdFlow(request.id).collect { info ->
            if (info?.state == WorkInfo.State.FAILED) {
                withContext(Dispatchers.IO) {
                    db.aiMusicDao().updateStatus(id, 0)
                }
            }
        }
    }
}
