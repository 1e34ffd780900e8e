/*
 * Saves the current editing session as a draft. The player manager object is serialized to a
 * timestamped .dat file under filesDir/drafts, a cover thumbnail is chosen, and a DraftVideoEntity
 * row is written through the draft DAO. There are two entry points: saveDraftAsync snapshots state
 * on the calling thread and hands it to saveDraftFromSnapshot in a detached IO coroutine, while
 * saveDraft suspends and returns the new path. Both replace the draft held in currentDraftPath by
 * deleting its row, inserting the new row, then deleting the old file, and only then moving
 * currentDraftPath to the new file. Errors are logged and give null rather than being thrown.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever

import com.jalvomex.editor.slideshow.songs.record.album.data.db.AppDatabase
import com.jalvomex.editor.slideshow.songs.record.album.data.db.DraftVideoEntity
import com.jalvomex.editor.slideshow.songs.record.album.util.MediaRetrieverQueue
import com.obsavel.libvideoeditorunity.YZPlayerClip
import com.obsavel.libvideoeditorunity.YZPlayerClipMediaType

import java.io.BufferedOutputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.update

import timber.log.Timber

/**
 * Once this path is set, later saves use it as the cover and set isSetCover instead of extracting
 * a frame.
 */
internal fun VideoEditViewModel.setCoverPath(path: String) {
    _uiState.update { it.copy(customCoverPath = path) }
}

/**
 * Returns at once and starts the save in the background, so the caller never receives the path or
 * any error; these only reach the log.
 */
internal fun VideoEditViewModel.saveDraftAsync(context: Context) {
    // Pausing first means the values read and serialized below come from a stopped player; if the
    // pause fails, the save still goes ahead.
    try { playManager.playerManagerPause() } catch (_: Exception) {}

    // Each read has its own guard, so one failing getter falls back to 0, 0 or null without
    // stopping the snapshot.
    val duration = try { playManager.timelineDuration } catch (e: Exception) { 0f }
    val clipCount = try { playManager.videoArray?.size ?: 0 } catch (_: Exception) { 0 }
    val firstClip = try { playManager.videoArray?.firstOrNull() } catch (_: Exception) { null }
    val customCoverPath = _uiState.value.customCoverPath

    // Gán lại clipTrimin/clipTrimout qua setter để đồng bộ backing field trước khi serialize.
    try {
        // Only Video clips are touched, and a failure in this pass is logged while serialization
        // still goes ahead.
        playManager.videoArray?.forEach { clip ->
            if (clip.mediaType == YZPlayerClipMediaType.Video) {
                clip.clipTrimin  = clip.clipTrimin
                clip.clipTrimout = clip.clipTrimout
            }
        }
    } catch (e: Exception) {
        Timber.tag("DRAFT_DBG").e(e, "saveDraftAsync: syncTrimBackingField failed")
    }

    // Serializing here, before the coroutine starts, captures the manager as it is at call time,
    // so edits made while the IO work runs do not reach the draft. On failure the bytes are null
    // and the background step writes nothing.
    val serializedBytes: ByteArray? = try {
        val baos = ByteArrayOutputStream()
        ManagerOutputStream(
            BufferedOutputStream(baos)
        ).use { it.writeObject(playManager) }
        baos.toByteArray()
    } catch (e: Exception) {
        Timber.e(e, "saveDraftAsync: sync serialize failed")
        null
    }

    // Read now, so the background step replaces the draft that was current when the save was
    // requested.
    val oldDraftPath = currentDraftPath
    // Each call creates a new scope that is not tied to the view model, so the write is not
    // cancelled when the caller goes away.
    CoroutineScope(
        SupervisorJob() + Dispatchers.IO
    ).launch {
        saveDraftFromSnapshot(context, serializedBytes, duration, clipCount, firstClip, customCoverPath, oldDraftPath)
    }
}

/**
 * Writes the snapshot on IO and returns the new draft path, or null when the bytes are missing,
 * the file write fails or any later step throws.
 */
private suspend fun VideoEditViewModel.saveDraftFromSnapshot(
    context: Context,
    serializedBytes: ByteArray?,
    duration: Float,
    clipCount: Int,
    firstClip: YZPlayerClip?,
    customCoverPath: String?,
    oldDraftPath: String
): String? = withContext(Dispatchers.IO) {
    try {
        val bytes = serializedBytes ?: run {
            Timber.e("saveDraftFromSnapshot: serializedBytes is null, skip")
            return@withContext null
        }

        // The result of mkdirs is ignored; if the folder cannot be created, the write below fails
        // and the function returns null.
        val draftsDir = File(context.filesDir, "drafts").also { it.mkdirs() }
        val draftFile = File(draftsDir, "draft_${System.currentTimeMillis()}.dat")
        try {
            draftFile.outputStream().use { it.write(bytes) }
        } catch (e: Exception) {
            Timber.e(e, "saveDraftFromSnapshot: write file failed")
            return@withContext null
        }

        val draftVideoPath = draftFile.absolutePath
        // A non-empty custom cover wins; otherwise a frame is taken from the first clip, and a
        // null result is stored as an empty assetUrl.
        val hasCustomCover = !customCoverPath.isNullOrEmpty()
        val thumbnail = if (hasCustomCover) customCoverPath else extractDraftThumbnail(context, firstClip)

        val dao = AppDatabase.getInstance(context).draftVideoDao()
        // The old row is removed before the insert so that this session has a single entry; an
        // empty path means there is no earlier draft.
        if (oldDraftPath.isNotEmpty()) dao.deleteByDraftPath(oldDraftPath)
        dao.insert(
            DraftVideoEntity(
                assetUrl = thumbnail ?: "",
                clips = clipCount,
                draftPath = draftVideoPath,
                duration = duration,
                isSetCover = hasCustomCover
            )
        )
        // The old file is removed only after the new row exists, and a failed delete is ignored.
        if (oldDraftPath.isNotEmpty()) runCatching { File(oldDraftPath).delete() }
        // This is updated last, so a save that fails earlier leaves the previous path in place for
        // the next attempt.
        currentDraftPath = draftVideoPath
        Timber.d("saveDraftFromSnapshot: OK → $draftVideoPath (clips=$clipCount, duration=$duration)")
        draftVideoPath
    } catch (e: Exception) {
        Timber.e(e, "saveDraftFromSnapshot: unexpected error")
        null
    }
}

/**
 * This suspending version pauses the player, reads state and serializes the manager on the IO
 * dispatcher, writes straight to the file, and returns the new path or null.
 */
internal suspend fun VideoEditViewModel.saveDraft(context: Context): String? {
    // — IO: ghi file + DB
    return withContext(Dispatchers.IO) {
        try {
            // — Main: dừng player
            withContext(Dispatchers.Main) {
                try { playManager.playerManagerPause() } catch (_: Exception) {}
            }
            val draftsDir = File(context.filesDir, "drafts").also { it.mkdirs() }
            val draftFile = File(draftsDir, "draft_${System.currentTimeMillis()}.dat")
            try {
                ManagerOutputStream(BufferedOutputStream(FileOutputStream(draftFile))).use { oos ->
                    oos.writeObject(playManager)
                }
            } catch (e: Exception) {
                Timber.e(e, "saveDraft: serialize playManager failed")
                return@withContext null
            }

            val draftVideoPath = draftFile.absolutePath
            // Ưu tiên customCoverPath; nếu không có thì extract thumbnail từ frame video
            val customCoverPath: String? = _uiState.value.customCoverPath
            val hasCustomCover = !customCoverPath.isNullOrEmpty()
            val thumbnail = if (hasCustomCover) customCoverPath
                            else extractDraftThumbnail(context, playManager.videoArray.firstOrNull())

            AppDatabase.getInstance(context).draftVideoDao().also { dao ->
                val clipCount = try { playManager.videoArray.size } catch (_: Exception) { 0 }
                val duration  = try { playManager.timelineDuration } catch (_: Exception) { 0f }
                val oldPath = currentDraftPath
                if (oldPath.isNotEmpty()) dao.deleteByDraftPath(oldPath)
                dao.insert(
                    DraftVideoEntity(
                        assetUrl      = thumbnail ?: "",
                        clips      = clipCount,
                        draftPath = draftVideoPath,
                        duration       = duration,
                        isSetCover = hasCustomCover
                    )
                )
                // Xoá file draft cũ sau khi insert thành công
                if (oldPath.isNotEmpty()) runCatching { File(oldPath).delete() }
                currentDraftPath = draftVideoPath
                Timber.d("saveDraft: OK → $draftVideoPath (clips=$clipCount, duration=$duration)")
            }
            draftVideoPath
        } catch (e: Exception) {
            Timber.e(e, "saveDraft: unexpected error")
            null
        }
    }
}

/**
 * Extract frame JPEG từ clip đầu tiên — dùng làm thumbnail hiển thị trong màn Draft.
 * - Photo:           dùng thẳng file gốc
 * - Các loại khác:   MediaMetadataRetriever → OPTION_CLOSEST_SYNC (frame đầu)
 */
internal suspend fun VideoEditViewModel.extractDraftThumbnail(
    context: Context,
    clip: YZPlayerClip?
): String? {
    // Returns null for a missing clip or an empty file path; callers then store an empty assetUrl.
    clip ?: return null
    val inputPath = clip.clipFilePath?.takeIf { it.isNotEmpty() } ?: return null
    // Photo clips reuse their source file, so no new file is written for them.
    if (clip.mediaType == YZPlayerClipMediaType.Photo) {
        // ảnh tĩnh: file gốc là JPEG/PNG → dùng thẳng
        return inputPath
    }
    // video / gif / live-photo: extract frame đầu
    return withContext(MediaRetrieverQueue.dispatcher) {
        val retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(inputPath)
            // Time 0 with OPTION_CLOSEST_SYNC takes the sync frame nearest the start; a null frame
            // returns null, and finally still releases the retriever.
            val bitmap: Bitmap = retriever.getFrameAtTime(
                0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC
            ) ?: return@withContext null

            val thumbDir = File(context.filesDir, "draft_thumbs").also { it.mkdirs() }
            // Each thumbnail gets a new name stamped with the current millisecond.
            val thumbFile = File(thumbDir, "thumb_${System.currentTimeMillis()}.jpg")
            FileOutputStream(thumbFile).use { fos ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos)
            }
            // The bitmap is recycled only after compress has written the JPEG at quality 80.
            bitmap.recycle()
            thumbFile.absolutePath
        } catch (e: Exception) {
            Timber.e(e, "extractDraftThumbnail failed: $inputPath")
            null
        } finally {
            // Release runs after success, after an exception and after the null-frame return, and
            // any error it throws is swallowed.
            runCatching { retriever.release() }
        }
    }
}
