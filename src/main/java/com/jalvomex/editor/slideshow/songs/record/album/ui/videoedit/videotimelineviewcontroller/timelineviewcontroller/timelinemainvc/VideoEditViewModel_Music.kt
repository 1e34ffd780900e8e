/*
 * Adds, replaces, moves, trims, splits, loops, copies and deletes audio clips (music, sound
 * effects, dubs) on the editor timeline, and toggles the video's original sound. Most edits follow
 * one path: a public entry resolves a local path, downloading http/https sources through
 * downloadToLocal on the IO dispatcher. It then changes YZPlayerClip fields through playManager on
 * sdkDispatcher and records an undo entry. Add, replace, dub and copy then wait 300 ms, rebuild
 * rows with buildMusicRows and update _uiState on Main. Every new clip gets the section one past
 * the highest section used across the music, dub and sound arrays, and moves that overlap a
 * same-section clip are refused. musicTrimOut keeps each music clip's trim-out by clipUUID so
 * REPEAT can restore it, and currentMusicClip plus musicBottomSetType gate the bottom set
 * handlers.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import com.obsavel.libvideoeditorunity.YZPlayerClip
import com.obsavel.libvideoeditorunity.YZPlayerClipMediaType
import com.obsavel.libvideoeditorunity.undo.YZForwardAndUndoTools
import com.obsavel.libvideoeditorunity.undo.YZForwardAndUndoToolsType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext
import timber.log.Timber
import androidx.lifecycle.viewModelScope
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.bottomsetview.BottomSetState
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.bottomsetview.BottomSetType
import java.io.File
import kotlinx.coroutines.launch
import android.net.Uri
import android.util.Log
import com.jalvomex.editor.slideshow.songs.record.album.App
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic.AudioWaveformAnalyzer
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic.TrimMusicData
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.bottomsetview.BottomSetMode
import java.net.HttpURLConnection
import java.net.URL
import kotlin.math.min

/**
 * Called from addMusicClip inside sdkDispatcher. It creates the music clip through the SDK, fits
 * it between the playhead and the timeline end, gives it its own section, records a MusicAdd undo
 * entry, and passes the rebuilt rows to addMusicClipDone on Main.
 */
internal suspend fun addMusicClipTask(
    localPath: String,
    model: VideoEditViewModel,
    musicName: String,
    trimOut: Float,   // end in source seconds (0 = full source duration)
    trimIn: Float     // start in source seconds, only used when trimOut > 0
) {
    Timber.tag("VideoEdit").d("addMusicClip: calling addSoundClipWithPath | path=$localPath")
    val newMusicClip = model.playManager.addSoundClipWithPath(
        localPath,
        YZPlayerClipMediaType.Music,
    )
    // A blank name keeps whatever musicName the SDK set on the returned clip.
    if (musicName.isNotBlank()) newMusicClip.musicName = musicName
    Timber.tag("VideoEdit").d("addMusicClip: SDK returned | clipInTrackIn=${newMusicClip.clipInTrackIn} clipInTrackOut=${newMusicClip.clipInTrackOut} clipTrimin=${newMusicClip.clipTrimin} clipTrimout=${newMusicClip.clipTrimout} duration=${newMusicClip.duration} sourceDuration=${newMusicClip.sourceDuration} musicClip=${newMusicClip.musicClip} audioFadeInOutFlag=${newMusicClip.audioFadeInOutFlag}")

    val currentPos = model._uiState.value.currentTimeSec
    // A non-positive SDK duration falls back to the UI's total duration, so the fitting below
    // still has an end to measure against.
    val timelineDur = model.playManager.timelineDuration.let {
        if (it <= 0f) model._uiState.value.totalDurationSec else it
    }

    // With trimOut at 0 the window is the whole source: trimStart 0, trimEnd sourceDuration, and
    // trimIn is ignored.
    val trimStart = if (trimOut > 0f) trimIn else 0f
    val trimEnd = if (trimOut > 0f) trimOut else newMusicClip.sourceDuration
    val clipWindowDuration = trimEnd - trimStart
    // Room left from the playhead to the timeline end, capped by the window. Example: timeline 30,
    // playhead 25, window 10 gives 5, so clipTrimout becomes trimStart + 5. With the playhead at
    // 10 the room is 20, capped to 10, which equals the window, so clipTrimout stays trimEnd.
    val availableFromPos = (timelineDur - currentPos).coerceAtMost(clipWindowDuration)
    newMusicClip.clipTrimin = trimStart
    // When the playhead is at or past the timeline end (room ≤ 0), the whole window is kept as the
    // trim.
    newMusicClip.clipTrimout = if (availableFromPos > 0f && availableFromPos < clipWindowDuration) (trimStart + availableFromPos) else trimEnd
    Timber.tag("VideoEdit").d("addMusicClip: trim applied | clipTrimin=${newMusicClip.clipTrimin} clipTrimout=${newMusicClip.clipTrimout}")

    // With no room, the track in/out the SDK returned are left unchanged; only the trim was set.
    if (availableFromPos > 0f) {
        newMusicClip.clipInTrackIn = currentPos
        newMusicClip.clipInTrackOut = availableFromPos + currentPos
        Timber.tag("VideoEdit").d("addMusicClip: position corrected | clipInTrackIn=$currentPos clipInTrackOut=${availableFromPos + currentPos}")
    }

    // Put the new clip into a fresh section after every section already used by audio clips
    val allAudio = buildList {
        // Null SDK arrays count as empty, so with no audio clips at all the new clip lands in
        // section 0.
        addAll(model.playManager.musicArray ?: emptyList())
        addAll(model.playManager.dubArray ?: emptyList())
        addAll(model.playManager.soundArray ?: emptyList())
    }
    // Clips without an indexPath are ignored. Sections need not be contiguous: occupied {0, 2}
    // gives section 3, never the gap at 1.
    val occupiedSections = allAudio.mapNotNull { it.indexPath?.first }.toSet()
    val nextMusicSection = if (occupiedSections.isEmpty()) 0 else occupiedSections.max() + 1
    newMusicClip.indexPath = Pair(nextMusicSection, 0)
    Timber.tag("VideoEdit").d("addMusicClip: indexPath set | section=$nextMusicSection")

    // Recorded after trim, position and section are all set on the clip.
    YZForwardAndUndoTools.recordeEveryThingChangedWithType(
        YZForwardAndUndoToolsType.MusicAdd,
        newMusicClip,
        model.playManager,
    )

    // The same fixed 300 ms pause is used by the replace, dub and copy paths before they read rows
    // back from playManager.
    delay(300)

    // An empty row list is replaced by a single row holding only the new clip, so the timeline
    // always gets something to draw for it.
    val freshMusicRows = model.buildMusicRows().let { rows ->
        if (rows.isEmpty()) listOf(listOf(newMusicClip))
        else rows
    }
    Timber.tag("VideoEdit").d("addMusicClip: musicRows.size=${freshMusicRows.size}")

    Timber.tag("VideoEdit").d("addMusicClip: final clip state | clipInTrackIn=${newMusicClip.clipInTrackIn} clipInTrackOut=${newMusicClip.clipInTrackOut} clipTrimin=${newMusicClip.clipTrimin} clipTrimout=${newMusicClip.clipTrimout} duration=${newMusicClip.duration}")
    // Fades are on only for clips longer than 4.5 s: 5 s turns them on, exactly 4.5 s does not.
    // The flag is set after the trim, so it uses the fitted duration.
    newMusicClip.audioFadeInOutFlag = newMusicClip.duration > 4.5f
    Timber.tag("VideoEdit").d("addMusicClip: audioFadeInOutFlag=${newMusicClip.audioFadeInOutFlag} (duration=${newMusicClip.duration})")
    // Keeps the fitted trim-out so that turning REPEAT back on can restore it.
    model.musicTrimOut[newMusicClip.clipUUID] = newMusicClip.clipTrimout
    Timber.tag("VideoEdit").d("addMusicClip: musicTrimOut saved=${model.musicTrimOut}")

    // UI state and selection are only touched on Main.
    withContext(Dispatchers.Main) {
        addMusicClipDone(model, newMusicClip, freshMusicRows)
    }
}

/**
 * Swaps in the rebuilt rows, then selects the new clip. A Music clip maps to the MUSIC bottom set,
 * and playback is paused if it was running.
 */
internal fun addMusicClipDone(
    model: VideoEditViewModel,
    newMusicClip: YZPlayerClip,
    freshMusicRows: List<List<YZPlayerClip>>
) {
    model._uiState.update {
        it.copy(
            musicRows = freshMusicRows,
        )
    }
    model.selectMusicClip(newMusicClip)
    Timber.tag("VideoEdit").d("addMusicClip: done")
}

/**
 * The toast is a fixed prefix followed by the exception message; a null message is rendered by the
 * string template as "null".
 */
internal fun addMusicClipFailed(
    model: VideoEditViewModel,
    e: Exception
) {
    model._uiState.update {
        it.copy(
            toastMessage = "添加配乐失败：${e.message}",
        )
    }
}

/**
 * Same two steps as addMusicClipDone. A Sound clip maps to the SOUND bottom set type in
 * selectMusicClip.
 */
internal fun addSoundClipDone(
    model: VideoEditViewModel,
    newSoundClip: YZPlayerClip,
    freshMusicRows: List<List<YZPlayerClip>>
) {
    model._uiState.update {
        it.copy(
            musicRows = freshMusicRows,
        )
    }
    model.selectMusicClip(newSoundClip)
    Timber.tag("VideoEdit").d("addSoundClip: done")
}

/**
 * Replaces [originClip] with a sound clip loaded from [localPath], keeping its start, row, volume and fades.
 * The new clip is trimmed so it does not run past the next clip in the same section or the timeline end.
 */
fun VideoEditViewModel.replaceSoundClip(originClip: YZPlayerClip, localPath: String, soundName: String) {
    // The whole replacement runs on sdkDispatcher. Any exception is caught below and clears the
    // music selection on Main instead of showing a toast.
    viewModelScope.launch(sdkDispatcher) {
        try {
            // The undo entry is taken before the origin clip's values are read or the clip is
            // removed.
            YZForwardAndUndoTools.recordeEveryThingChangedWithType(
                YZForwardAndUndoToolsType.MusicReplace, originClip, playManager
            )
            val origStart = originClip.clipInTrackIn
            // A clip without indexPath is treated as section 0, row 0, and the replacement is
            // placed there.
            val section = originClip.indexPath?.first ?: 0
            val row = originClip.indexPath?.second ?: 0
            val oldVolume = originClip.volume
            val oldFadeIn = originClip.audioFadein
            val oldFadeOut = originClip.audioFadeout

            var maxEndTime  = playManager.timelineDuration
            // Sorts the same-section sound clips by start and finds the origin's index, using ==.
            // The block below repeats that filter and sort and takes the next element, whose start
            // caps maxEndTime. Example: timeline 20, origin at 4, next clip at 9 gives maxEndTime
            // 9. If the origin isn't found, only the timeline end caps it.
            val nextInSame  = (playManager.soundArray ?: emptyList())
                .filter { it.indexPath?.first == section }
                .sortedBy { it.clipInTrackIn }
                .run { indexOfFirst { it == originClip }.takeIf { it >= 0 } }
            if (nextInSame != null) {
                playManager.soundArray?.filter { it.indexPath?.first == section }
                    ?.sortedBy { it.clipInTrackIn }
                    ?.getOrNull(nextInSame + 1)
                    ?.let { maxEndTime = minOf(maxEndTime, it.clipInTrackIn) }
            }

            // Logs whether the file exists and its size before the path goes to the SDK.
            Timber.tag("VideoEdit").d("replaceSoundClip: localPath=$localPath fileExists=${File(localPath).exists()} fileSize=${File(localPath).length()}")
            Timber.tag("VideoEdit").d("replaceSoundClip: origin | trackIn=$origStart trackOut=${originClip.clipInTrackOut} sourceDuration=${originClip.sourceDuration} section=$section row=$row maxEndTime=$maxEndTime")

            val newClip     = playManager.addSoundClipWithPath(localPath, YZPlayerClipMediaType.Sound)
            if (soundName.isNotBlank()) newClip.musicName = soundName
            Timber.tag("VideoEdit").d("replaceSoundClip: SDK returned | clipInTrackIn=${newClip.clipInTrackIn} clipInTrackOut=${newClip.clipInTrackOut} sourceDuration=${newClip.sourceDuration} duration=${newClip.duration} clipTrimin=${newClip.clipTrimin} clipTrimout=${newClip.clipTrimout}")

            // min(room before the cap, new source length), floored at 0. Example: maxEndTime 9,
            // start 4, source 12 gives 5; a 3 s source gives 3.
            val available   = (maxEndTime - origStart).coerceAtMost(newClip.sourceDuration.toFloat()).coerceAtLeast(0f)
            Timber.tag("VideoEdit").d("replaceSoundClip: calc availDuration=$available = min(${maxEndTime - origStart}, ${newClip.sourceDuration})")
            // The new clip plays from its source start; the old clip's trim-in is not carried
            // over, only its track start.
            newClip.clipTrimin      = 0f
            newClip.clipTrimout     = available
            newClip.clipInTrackIn   = origStart
            newClip.clipInTrackOut  = origStart + available
            newClip.volume          = oldVolume
            newClip.audioFadein     = oldFadeIn
            newClip.audioFadeout    = oldFadeOut
            // Takes over the old clip's section and row, so it sits in the slot the old clip
            // occupied.
            newClip.indexPath       = Pair(section, row)

            // The old clip is removed only after the new one is fully set up. If an earlier step
            // throws, the catch runs and the old clip stays in place.
            playManager.removeClip(originClip)

            // Pauses before the settle delay if playback is running.
            if (_uiState.value.isPlaying) playManager.playerManagerPause()
            delay(300)

            val newMusicRows    = buildMusicRows()
            // Uses the same 4.5 s fade threshold as selectMusicClip and addMusicClipTask.
            val fadeEnabled     = available > 4.5f
            val currentTime     = _uiState.value.currentTimeSec
            // Cutting needs at least one second of the clip on each side of the playhead
            val canCut          = available >= 2f &&
                    currentTime - newClip.clipInTrackIn >= 1f &&
                    newClip.clipInTrackOut - currentTime >= 1f

            withContext(Dispatchers.Main) {
                // Builds the SOUND panel state directly instead of calling selectMusicClip, so
                // musicRepeatOn is left at BottomSetState's default and selectedClip is cleared
                // while currentMusicClip points at the new clip.
                val newBottomSet = BottomSetState(
                    type                     = BottomSetType.SOUND,
                    volumeValue              = newClip.volume,
                    fadeEnabled   = fadeEnabled,
                    cutEnabled = canCut
                )

                _uiState.update { state ->
                    state.copy(
                        currentMusicClip       = newClip,
                        musicRows               = newMusicRows,
                        musicBottomSetState          = newBottomSet,
                        musicBottomSetType      = BottomSetType.SOUND,
                        selectedClip       = null)
                }
            }
        } catch (e: Exception) {
            // On failure the panel closes by clearing currentMusicClip and musicBottomSetType;
            // nothing is shown to the user.
            Timber.tag("VideoEdit").e(e, "replaceSoundClip failed")
            withContext(Dispatchers.Main) {
                _uiState.update { state ->
                    state.copy(currentMusicClip = null, musicBottomSetType = null)
                }
            }
        }
    }
}

/**
 * SDK 音乐操作的落位延迟（ms）。
 */
private const val SDK_MUSIC_SETTLE_DELAY_MS = 300L

// ── 下载音频到本地 ────────────────────────────────────────────────────────────

/**
 * 将音频 URL 下载到 [cacheDir] 目录，返回本地路径；下载失败返回 null。
 */
fun VideoEditViewModel.downloadToLocal(
    url: String,
    cacheDir: String,
): String? {
    // Blocking network and file I/O; every caller here runs it on Dispatchers.IO. Any exception
    // (bad URL, timeout, I/O error) is caught and returns null.
    return try {
        val conn =
            (URL(url).openConnection() as HttpURLConnection).apply {
                // 15 s to connect and 60 s for each blocking read.
                connectTimeout = 15_000
                readTimeout = 60_000
                connect()
            }
        // Only 200 is accepted; any other status returns null before a file is created.
        if (conn.responseCode != HttpURLConnection.HTTP_OK) {
            Timber.tag("VideoEdit").e("downloadToLocal HTTP ${conn.responseCode}: $url")
            return null
        }
        // The extension is taken from the URL text: "…/song.m4a?sig=1" becomes "m4a" (after the
        // last dot, before '?', at most 4 characters, letters and digits only). If nothing is
        // left, "mp3" is used.
        val ext =
            url
                .substringAfterLast('.')
                .substringBefore('?')
                .take(4)
                .filter { it.isLetterOrDigit() }
                .ifEmpty { "mp3" }
        // A blank cacheDir falls back to the JVM temp directory property, then to "/tmp".
        val dir = if (cacheDir.isNotBlank()) File(cacheDir) else File(System.getProperty("java.io.tmpdir") ?: "/tmp")
        // The mkdirs result is not checked; if the directory can't be created, opening the output
        // stream throws and the method returns null.
        dir.mkdirs()
        // The name is the current time in milliseconds, so each download gets a new file.
        val dest = File(dir, "music_${System.currentTimeMillis()}.$ext")
        // use closes both streams even if the copy throws.
        conn.inputStream.use { input -> dest.outputStream().use { output -> input.copyTo(output) } }
        Timber.tag("VideoEdit").d("downloadToLocal → ${dest.absolutePath}")
        dest.absolutePath
    } catch (e: Exception) {
        Timber.tag("VideoEdit").e(e, "downloadToLocal error")
        null
    }
}

/**
 * 添加音乐 clip 到时间轴。
 *
 * 若 [musicPath] 为 http/https URL，先下载到 [cacheDir] 再交给 SDK。
 *
 * @param musicPath 音乐来源（本地路径或 http/https URL）
 * @param cacheDir  音频缓存目录；仅 URL 时使用
 */
fun VideoEditViewModel.addMusicClip(
    musicPath: String,
    duration: Float = 0f,
    cacheDir: String = "",
    musicName: String = "",
    trimIn: Float = 0f,
    trimOut: Float = 0f,
) {
    // A blank path is ignored with no state change or message.
    if (musicPath.isBlank()) return
    // Path resolution and download run on IO; the SDK work is then switched to sdkDispatcher.
    viewModelScope.launch(Dispatchers.IO) {
        try {
            val localPath =
                if (musicPath.startsWith("http://") || musicPath.startsWith("https://")) {
                    Timber.tag("VideoEdit").d("addMusicClip: URL detected, downloading...")
                    downloadToLocal(musicPath, cacheDir)
                } else {
                    musicPath
                }
            // A failed download only logs and stops; unlike exceptions, it shows no toast.
            if (localPath.isNullOrBlank()) {
                Timber.tag("VideoEdit").e("addMusicClip: download failed or path empty")
                return@launch
            }
            Timber.tag("VideoEdit")
                .d("addMusicClip: localPath=$localPath trimIn=$trimIn trimOut=$trimOut")
            withContext(sdkDispatcher) {
                // Arguments are passed as trimOut then trimIn, matching addMusicClipTask's
                // parameter order.
                addMusicClipTask(localPath, this@addMusicClip, musicName, trimOut, trimIn)
            }
        } catch (e: Exception) {
            Timber.tag("VideoEdit").e(e, "addMusicClip error")
            // Exceptions thrown by the SDK work become the failure toast on Main; download errors
            // never reach here because downloadToLocal returns null instead.
            withContext(Dispatchers.Main) { addMusicClipFailed(this@addMusicClip, e) }
        }
    }
}

// ── 添加音效 ──────────────────────────────────────────────────────────────────

/**
 * 添加音效 clip 到时间轴。
 *
 * 若 [soundPath] 为 http/https URL，先下载到 [cacheDir] 再交给 SDK。
 *
 * @param soundPath 音效来源（本地路径或 http/https URL）
 * @param cacheDir  缓存目录；仅 URL 时使用
 */
fun VideoEditViewModel.addSoundClip(soundPath: String, cacheDir: String = "", soundName: String = "") {
    if (soundPath.isBlank()) return
    // Same resolve-then-SDK flow as addMusicClip, with placement handled by addSoundClipPlacement
    // on sdkDispatcher.
    viewModelScope.launch(Dispatchers.IO) {
        try {
            val localPath =
                if (soundPath.startsWith("http://") || soundPath.startsWith("https://")) {
                    Timber.tag("VideoEdit").d("addSoundClip: URL detected, downloading...")
                    downloadToLocal(soundPath, cacheDir)
                } else {
                    soundPath
                }
            if (localPath.isNullOrBlank()) {
                Timber.tag("VideoEdit").e("addSoundClip: download failed or path empty")
                return@launch
            }
            withContext(sdkDispatcher) {
                addSoundClipPlacement(localPath, soundName)
            }
        } catch (e: Exception) {
            Timber.tag("VideoEdit").e(e, "addSoundClip error")
            // The failure handler is switched to Main like the music variant.
            withContext(Dispatchers.Main) { addSoundClipFailure(e) }
        }
    }
}

// ── 配音录音完成回调 ──────────────────────────────────────────────────────────

/**
 * 录音完成后将配音文件添加到轨道。
 */
fun VideoEditViewModel.onDubClipAdded(recordCachePath: String) {
    // Runs on sdkDispatcher with no catch, so an SDK exception here ends the coroutine without any
    // UI update.
    viewModelScope.launch(sdkDispatcher) {
        // 1. 添加到轨道
        val dubClip = playManager.addSoundClipWithPath(recordCachePath, YZPlayerClipMediaType.Dub)

        // 2. 起点设为录音开始位置
        val cursorSec = _uiState.value.dubRecordingStartSec
        // Same non-positive fallback to the UI total duration as the music path.
        val timelineEnd = playManager.timelineDuration
            .let { if (it <= 0f) _uiState.value.totalDurationSec else it }
        // The dub starts where recording started and is cut to fit. Example: timeline 30,
        // recording started at 26, 10 s recording gives 4, so only the first 4 s play. If the
        // start is at or past the end, the SDK's placement is left as it is.
        val desiredDur = (timelineEnd - cursorSec).coerceAtMost(dubClip.sourceDuration)
        if (desiredDur > 0f) {
            dubClip.clipInTrackIn = cursorSec
            dubClip.clipInTrackOut = cursorSec + desiredDur
            dubClip.clipTrimin = 0f
            dubClip.clipTrimout = desiredDur
        }

        // 3. 计算新 section（防止重叠）
        val allClips: List<YZPlayerClip> = buildList {
            playManager.musicArray?.let { addAll(it) }
            playManager.dubArray?.let { addAll(it) }
            playManager.soundArray?.let { addAll(it) }
        }
        // Despite the name this is the set of used sections; the new dub goes one past the
        // highest, as in addMusicClipTask.
        val maxSection = allClips.mapNotNull { it.indexPath?.first }.toSet()
        val newSection = if (maxSection.isEmpty()) 0 else maxSection.max() + 1
        dubClip.indexPath = Pair(newSection, 0)

        // 4. 撤销记录 + 刷新时间轴
        YZForwardAndUndoTools.recordeEveryThingChangedWithType(
            YZForwardAndUndoToolsType.MusicAdd, dubClip, playManager,
        )
        // Same 300 ms pause before rows are rebuilt and handed to Main.
        delay(300)
        val newRows = buildMusicRows()
        withContext(Dispatchers.Main) { onDubClipAddedCoroutine(this@onDubClipAdded, newRows) }
    }
}

// ── 音频 clip 移动到新位置（同行，时间偏移）──────────────────────────────────

/**
 * 拖动音乐 clip 改变其在轨道上的起始时间。
 *
 * 与同 section 的其他 clip 重叠时拒绝移动，仅刷新时间轴。
 */
fun VideoEditViewModel.moveMusicClipPosition(clip: YZPlayerClip, newStartTime: Float) {
    // The clip's length is kept and its start is clamped before launching, using the timeline
    // duration at call time. Example: timeline 20, length 5, requested 18 gives 15; requested −2
    // gives 0.
    val duration = clip.clipInTrackOut - clip.clipInTrackIn
    val totalDur = playManager.timelineDuration
    val newStart = newStartTime.coerceIn(0f, totalDur - duration)
    viewModelScope.launch(sdkDispatcher) {
        // A missing indexPath counts as section 0, both for this clip and for the others below.
        val section = clip.indexPath?.first ?: 0
        val newEnd = newStart + duration

        val allClips: List<YZPlayerClip> = buildList {
            playManager.musicArray?.let { addAll(it) }
            playManager.dubArray?.let { addAll(it) }
            playManager.soundArray?.let { addAll(it) }
        }
        // Overlap is checked by identity (!==) against every other audio clip in the section, with
        // a 0.0001 s tolerance so touching edges pass. Example: other 10–15 and new 15–20 are
        // accepted, but new 14.9–19.9 is refused.
        val hasOverlap = allClips.any { other ->
            other !== clip &&
                (other.indexPath?.first ?: 0) == section &&
                newStart < other.clipInTrackOut - 0.0001f &&
                newEnd > other.clipInTrackIn + 0.0001f
        }
        if (hasOverlap) {
            Timber.tag("VideoEdit").d("moveMusicClipPosition: rejected (overlap) at %.2f", newStart)
            // On refusal the timeline is refreshed from the unchanged clip values and nothing is
            // recorded.
            refreshTimelineInternal()
            return@launch
        }

        // Fields are changed only after the overlap check passes.
        clip.clipInTrackIn = newStart
        clip.clipInTrackOut = newStart + duration

        // The undo entry is taken after the move, with the StickerStartTimeChange type.
        YZForwardAndUndoTools.recordeEveryThingChangedWithType(
            YZForwardAndUndoToolsType.StickerStartTimeChange, clip, playManager,
        )
        refreshTimelineInternal()
    }
}

/**
 * 拖动音乐 clip 到不同轨道行，同时改变时间和 section。
 */
fun VideoEditViewModel.moveMusicClipToSection(clip: YZPlayerClip, newSection: Int, newStartTime: Float) {
    // The length is kept, a negative target section is raised to 0, and the start is clamped as in
    // moveMusicClipPosition.
    val duration = clip.clipInTrackOut - clip.clipInTrackIn
    val safeSection = newSection.coerceAtLeast(0)
    val totalDur = playManager.timelineDuration
    val safeStart = newStartTime.coerceIn(0f, totalDur - duration)
    viewModelScope.launch(sdkDispatcher) {
        val newEnd = safeStart + duration
        val allClips: List<YZPlayerClip> = buildList {
            playManager.musicArray?.let { addAll(it) }
            playManager.dubArray?.let { addAll(it) }
            playManager.soundArray?.let { addAll(it) }
        }
        // Overlap is tested against the target section, not the clip's current one.
        val hasOverlap = allClips.any { other ->
            other !== clip &&
                (other.indexPath?.first ?: 0) == safeSection &&
                safeStart < other.clipInTrackOut - 0.0001f &&
                newEnd > other.clipInTrackIn + 0.0001f
        }
        if (hasOverlap) {
            Timber.tag("VideoEdit").d("moveMusicClipToSection: rejected (overlap) section=%d at %.2f", safeSection, safeStart)
            refreshTimelineInternal()
            return@launch
        }
        // The row is always reset to 0 in the new section.
        clip.indexPath = Pair(safeSection, 0)
        clip.clipInTrackIn = safeStart
        clip.clipInTrackOut = safeStart + duration
        YZForwardAndUndoTools.recordeEveryThingChangedWithType(
            YZForwardAndUndoToolsType.StickerStartTimeChange, clip, playManager,
        )
        refreshTimelineInternal()
    }
}

// ── 原声（视频音轨）────────────────────────────────────────────────────────────

/** 打开原声面板。图片或片头片尾 clip 只提示，不进入面板。 */
fun VideoEditViewModel.showOriginalSoundPanel() {
    // Uses the selected clip, or else playManager's current video clip.
    val clip = _uiState.value.selectedClip ?: playManager.getCurrentVideoClip()
    if (clip != null) {
        val isPhoto = clip.mediaType == YZPlayerClipMediaType.Photo
        val isBGTheme = clip.mbCreateByTheme
        // A photo or theme-created clip only gets a toast, and the panel state is left untouched.
        // The theme message wins when both apply.
        if (isPhoto || isBGTheme) {
            val msg = if (isBGTheme) {
                "\u7247\u5934\u7247\u5c3e\u4e0d\u80fd\u8bbe\u7f6e\u539f\u58f0\u97f3\u91cf"
            } else {
                "\u56fe\u7247\u4e0d\u80fd\u8bbe\u7f6e\u539f\u58f0\u97f3\u91cf"
            }
            _toastEvent.tryEmit(msg)
            return
        }
    }
    // With no clip the panel still opens, keeping the previous selectedClip and panelVolume.
    _uiState.update {
        val videoClip = clip ?: it.selectedClip
        it.copy(
            activeTool = VideoEditTool.ORIGINAL_SOUND,
            activeClipTool = null,
            selectedClip = videoClip,
            panelVolume = clip?.volume ?: it.panelVolume,
            isOriginalSoundOn = playManager.videoAudioSwtich,
            isMusicLibraryVisible = false,
        )
    }
}

/** 切换原声静音。 */
fun VideoEditViewModel.muteOriginalSound() {
    // Flips the SDK switch, then reads it back from playManager so the UI reflects what the SDK
    // holds.
    val newState = !playManager.videoAudioSwtich
    playManager.videoAudioSwtich = newState
    _uiState.update { it.copy(isOriginalSoundOn = playManager.videoAudioSwtich) }
}

// ── SDK 音乐操作 ──────────────────────────────────────────────────────────────

/**
 * 点击音乐 clip，打开 BottomSetView。
 */
fun VideoEditViewModel.selectMusicClip(clip: YZPlayerClip) {
    // Dub maps to AUDIO and Sound to SOUND; any other type, Music included, maps to MUSIC.
    val type = when (clip.mediaType) {
        YZPlayerClipMediaType.Dub -> BottomSetType.AUDIO
        YZPlayerClipMediaType.Sound -> BottomSetType.SOUND
        else -> BottomSetType.MUSIC
    }
    // Playback is paused here, and isPlaying is forced false in the same state update below.
    if (_uiState.value.isPlaying) {
        playManager.playerManagerPause()
    }
    // Example: a clip spanning 3–8 s is 5 s long, so fades are on. With the cursor at 5, cut is
    // enabled (2 s and 3 s margins); at 7.5 only 0.5 s remains, so cut is disabled.
    val initialDuration = clip.clipInTrackOut - clip.clipInTrackIn
    val fadeEnabledInitial = initialDuration > 4.5f
    // 时长 ≥2s 且游标距 clip 两端均 ≥1s 时才可分割
    val cursor = _uiState.value.currentTimeSec
    val cutEnabled = initialDuration >= 2f &&
        (cursor - clip.clipInTrackIn) >= 1f &&
        (clip.clipInTrackOut - cursor) >= 1f
    _uiState.update { current ->
        current.copy(
            isPlaying = false,
            activeTool = null,
            activeClipTool = null,
            selectedClip = clip,
            currentMusicClip = clip,
            musicBottomSetType = type,
            musicBottomSetState = BottomSetState(
                type = type,
                volumeValue = clip.volume,
                fadeEnabled = fadeEnabledInitial,
                musicRepeatOn = clip.audioLoop,
                cutEnabled = cutEnabled,
            ),
        )
    }
}

/** 播放游标变化时重新评估分割按钮状态。 */
fun VideoEditViewModel.updateMusicCutStateIfNeeded(currentTimeSec: Float) {
    // Does nothing unless a music clip and its panel type are both set.
    val clip = _uiState.value.currentMusicClip ?: return
    if (_uiState.value.musicBottomSetType == null) return
    val duration = clip.clipInTrackOut - clip.clipInTrackIn
    // A sourceDuration of 0 or less passes. Otherwise the source must be at least as long as the
    // track span, so a span longer than its source disables cut, unlike in selectMusicClip.
    val durationOk = (clip.sourceDuration <= 0f || clip.sourceDuration >= duration) &&
        duration >= 2f
    val cutEnabled = durationOk &&
        (currentTimeSec - clip.clipInTrackIn) >= 1f &&
        (clip.clipInTrackOut - currentTimeSec) >= 1f
    val currentState = _uiState.value.musicBottomSetState
    // Skips the update when the value is unchanged, so playhead ticks don't emit a new state each
    // time.
    if (currentState.cutEnabled == cutEnabled) return
    _uiState.update {
        it.copy(musicBottomSetState = currentState.copy(cutEnabled = cutEnabled))
    }
}

/**
 * 返回音乐工具面板，并清除当前选中的 clip 与音乐 clip。
 */
fun VideoEditViewModel.backToMusicSubMenu() {
    // Returns to the MUSIC tool and clears every selection field that selectMusicClip set.
    _uiState.update {
        it.copy(
            activeTool = VideoEditTool.MUSIC,
            activeClipTool = null,
            selectedClip = null,
            currentMusicClip = null,
            musicBottomSetType = null,
        )
    }
}

/** 清除选中的 clip 与音乐 clip 面板状态。 */
fun VideoEditViewModel.dismissMusicClip() {
    // Same clearing as backToMusicSubMenu, but leaves activeTool and activeClipTool as they are.
    _uiState.update {
        it.copy(
            selectedClip = null,
            currentMusicClip = null,
            musicBottomSetType = null,
        )
    }
}

/** 点击 BottomSetView 按钮 */
fun VideoEditViewModel.onMusicBottomSetClick(mode: BottomSetMode) {
    // Both currentMusicClip and musicBottomSetType must be set, or the click is ignored.
    val selectedClip = _uiState.value.currentMusicClip ?: return
    if (_uiState.value.musicBottomSetType == null) return

    when (mode) {
        BottomSetMode.DELETE -> {
            // The undo entry is taken before removal; the Main callback runs next, then the
            // timeline refresh back on sdkDispatcher.
            viewModelScope.launch(sdkDispatcher) {
                YZForwardAndUndoTools.recordeEveryThingChangedWithType(
                    YZForwardAndUndoToolsType.MusicDelete, selectedClip, playManager,
                )
                playManager.removeClip(selectedClip)
                withContext(Dispatchers.Main) { onMusicBottomSetClickCoroutine(this@onMusicBottomSetClick) }
                refreshTimelineInternal()
            }
        }
        // Volume, fade and trim only open their tools or panels; the clip is not changed here.
        BottomSetMode.VOLUME_FOR_MUSIC -> selectClipTool(VideoEditClipTool.VOLUME)
        BottomSetMode.FADE_IN_OUT -> selectClipTool(VideoEditClipTool.FADE)
        BottomSetMode.TRIM -> showTrimMusicPanel(selectedClip)
        BottomSetMode.CUT -> {
            viewModelScope.launch(sdkDispatcher) {
                // The playhead is read when the coroutine runs. The split is done first and the
                // MusicSplit undo entry is recorded after it.
                val seekTime = _uiState.value.currentTimeSec
                playManager.splitAudioClip(seekTime, selectedClip)
                YZForwardAndUndoTools.recordeEveryThingChangedWithType(
                    YZForwardAndUndoToolsType.MusicSplit, selectedClip, playManager,
                )
                withContext(Dispatchers.Main) {
                    onMusicBottomSetClickCutCoroutine(this@onMusicBottomSetClick, seekTime)
                }
                refreshTimelineInternal()
            }
        }
        BottomSetMode.REPEAT -> {
            viewModelScope.launch(sdkDispatcher) {
                Timber.tag("VideoEdit").d(
                    "REPEAT: before | audioLoop=${selectedClip.audioLoop} musicTrimOut=$musicTrimOut " +
                        "clipTrimin=${selectedClip.clipTrimin} clipTrimout=${selectedClip.clipTrimout} " +
                        "clipInTrackIn=${selectedClip.clipInTrackIn} clipInTrackOut=${selectedClip.clipInTrackOut} " +
                        "duration=${selectedClip.duration} sourceDuration=${selectedClip.sourceDuration}",
                )
                YZForwardAndUndoTools.recordeEveryThingChangedWithType(
                    YZForwardAndUndoToolsType.MusicCircle, selectedClip, playManager,
                )
                // Toggles looping. When turning it on, the trim-out stored in musicTrimOut is
                // restored (only music clips are stored), or the current value is kept. When
                // turning it off, the trim-out becomes trim-in plus duration: trim-in 2 and
                // duration 6 give 8.
                val willEnableLoop = !selectedClip.audioLoop
                selectedClip.audioLoop = willEnableLoop
                // 开启循环时恢复音乐的 trimOut；关闭时按 clip 时长设置 trimOut
                if (willEnableLoop) {
                    selectedClip.clipTrimout = musicTrimOut[selectedClip.clipUUID] ?: selectedClip.clipTrimout
                } else {
                    selectedClip.clipTrimout = selectedClip.clipTrimin + selectedClip.duration
                }
                Timber.tag("VideoEdit").d(
                    "REPEAT: after | audioLoop=${selectedClip.audioLoop} clipTrimout=${selectedClip.clipTrimout} " +
                        "newLoop=$willEnableLoop",
                )
                withContext(Dispatchers.Main) {
                    onMusicBottomSetClickLoopCoroutine(this@onMusicBottomSetClick, willEnableLoop)
                }
                refreshTimelineInternal()
            }
        }
        BottomSetMode.COPY -> {
            // 无效前提：clipFilePath 为 null（无法复制）
            val path = selectedClip.clipFilePath ?: return
            viewModelScope.launch(sdkDispatcher) {
                // 1. 创建新 music clip（载入同一路径）
                val newClip = playManager.addSoundClipWithPath(path, selectedClip.mediaType)
                // 2. 同步元数据（musicName、trimin/trimout）
                selectedClip.musicName?.takeIf { it.isNotBlank() }?.let { newClip.musicName = selectedClip.musicName }
                newClip.clipTrimin = selectedClip.clipTrimin
                newClip.clipTrimout = selectedClip.clipTrimout
                // 3. 定位到播放游标，不超出总时长
                val cursorSec = _uiState.value.currentTimeSec
                val timelineEnd = playManager.timelineDuration.let { if (it <= 0f) _uiState.value.totalDurationSec else it }
                // Example: trim 3–13 (10 s), cursor 25, timeline 30 gives 5, so the copy spans
                // 25–30 with trim-out 3 + 5 = 8. If the cursor is at or past the end, the copied
                // trim is kept and the SDK's track placement stays.
                val trimDuration = selectedClip.clipTrimout - selectedClip.clipTrimin
                val validDuration = (timelineEnd - cursorSec).coerceAtMost(trimDuration)
                if (validDuration > 0f) {
                    newClip.clipInTrackIn = cursorSec
                    newClip.clipInTrackOut = cursorSec + validDuration
                    if (validDuration < trimDuration) {
                        newClip.clipTrimout = selectedClip.clipTrimin + validDuration
                    }
                }
                // 4. 计算 newSection（防止重叠）
                val allClips: List<YZPlayerClip> = buildList {
                    playManager.musicArray?.let { addAll(it) }
                    playManager.dubArray?.let { addAll(it) }
                    playManager.soundArray?.let { addAll(it) }
                }
                // The copy gets a new section one past the highest in use, like every other added
                // clip.
                val newSection = (allClips.mapNotNull { it.indexPath?.first }.toSet().let { if (it.isEmpty()) 0 else it.max() + 1 })
                newClip.indexPath = Pair(newSection, 0)
                // 5. 撤销记录 + 刷新音乐行
                YZForwardAndUndoTools.recordeEveryThingChangedWithType(
                    YZForwardAndUndoToolsType.MusicCopy, newClip, playManager,
                )
                // Same 300 ms pause before rebuilding rows for Main.
                delay(300)
                val rows = buildMusicRows()
                withContext(Dispatchers.Main) {
                    onMusicBottomSetClickUpdate(newClip, rows)
                }
            }
        }
        else -> Unit
    }
}

/**
 * 打开裁剪音乐面板，并在后台加载波形。
 */
fun VideoEditViewModel.showTrimMusicPanel(clip: YZPlayerClip) {
    // A clip with no file path opens nothing. Otherwise the overlay appears at once with the
    // current trim, and the waveform arrives later.
    val path = clip.clipFilePath ?: return
    Log.e(
        "VideoEdit",
        "TRIM_DEBUG open " +
            "type=${clip.mediaType} section=${clip.indexPath?.first} row=${clip.indexPath?.second} " +
            "trackIn=${clip.clipInTrackIn} trackOut=${clip.clipInTrackOut} " +
            "trimIn=${clip.clipTrimin} trimOut=${clip.clipTrimout} " +
            "sourceDuration=${clip.sourceDuration} speed=${clip.speed}",
    )
    _uiState.update {
        it.copy(
            showTrimMusicOverlay = true,
            trimMusicData = TrimMusicData(
                musicName = clip.musicName ?: "",
                filePath = path,
                duration = clip.sourceDuration,
                trimIn = clip.clipTrimin,
                trimOut = clip.clipTrimout,
            ),
        )
    }
    // Waveform decoding runs on IO and is applied on Main. Failures are only logged, and the
    // overlay stays open without a waveform.
    viewModelScope.launch(Dispatchers.IO) {
        try {
            val uri = Uri.fromFile(File(path))
            val analyzer = AudioWaveformAnalyzer()
            val data = analyzer.getSampleData(App.get(), uri)
            withContext(Dispatchers.Main) {
                applyTrimMusicWaveform(data)
            }
        } catch (e: Exception) {
            Timber.tag("VideoEdit").e(e, "showTrimMusicPanel: waveform load failed")
        }
    }
}

/**
 * 确认裁剪音频范围，更新 clipTrimin/clipTrimout 并刷新时间轴。
 */
fun VideoEditViewModel.confirmTrimMusic(leftSecond: Float, rightSecond: Float) {
    // Works on the current music clip. leftSecond and rightSecond are source-time points, and the
    // track start stays fixed while the end moves.
    val clip = _uiState.value.currentMusicClip ?: return
    viewModelScope.launch(sdkDispatcher) {
        YZForwardAndUndoTools.recordeEveryThingChangedWithType(
            YZForwardAndUndoToolsType.MusicTrim, clip, playManager,
        )
        // The source length is scaled by the clip's speed before it bounds the trim.
        val originalDuration = clip.sourceDuration * clip.speed
        val selectedTrackIn = clip.clipInTrackIn
        val timelineMax = playManager.timelineDuration.takeIf { it > 0f } ?: _uiState.value.totalDurationSec
        val section = clip.indexPath?.first ?: 0
        val row = clip.indexPath?.second ?: 0
        // The neighbors are other clips in the same section with a higher row; a missing row
        // counts as Int.MAX_VALUE, so such clips are included.
        val rowNeighbors = buildList {
            playManager.musicArray?.let { addAll(it) }
            playManager.dubArray?.let { addAll(it) }
            playManager.soundArray?.let { addAll(it) }
        }
            .asSequence()
            .filter { it !== clip }
            .filter { (it.indexPath?.first ?: 0) == section }
            .sortedBy { it.clipInTrackIn }
            .filter { (it.indexPath?.second ?: Int.MAX_VALUE) > row }
            .toList()
        val nextTrackIn = rowNeighbors.minOfOrNull { it.clipInTrackIn }
        // The end may not pass the earliest neighbor start or the timeline end.
        val maxTrackOut = min(nextTrackIn ?: timelineMax, timelineMax)
        val left = leftSecond.coerceAtLeast(0f)
        // Example: track start 10, left 4, right 14 requests an end of 20. A neighbor at 18 clamps
        // it to 18, for a track duration of 8. With a 20 s source the limit is 16, so 8 stands and
        // the trim-out is 4 + 8 = 12.
        val requestedRight = selectedTrackIn + (rightSecond - left).coerceAtLeast(0f)
        val clampedRight = min(requestedRight, maxTrackOut)
        val trackDuration = (clampedRight - selectedTrackIn).coerceAtLeast(0f)
        val maxTrackDuration = (originalDuration - left).coerceAtLeast(0f)
        val effectiveTrackDuration: Float
        val effectiveRight: Float
        // If left exceeds the source length, the limit is 0 and the clip becomes zero length.
        if (trackDuration > maxTrackDuration) {
            effectiveTrackDuration = maxTrackDuration
            effectiveRight = left + effectiveTrackDuration
        } else {
            effectiveTrackDuration = trackDuration
            effectiveRight = left + effectiveTrackDuration
        }
        Log.e(
            "VideoEdit",
            "TRIM_DEBUG confirm left=$leftSecond right=$rightSecond | section=$section row=$row " +
                "trackIn=$selectedTrackIn trackOut=${clip.clipInTrackOut} trimIn=${clip.clipTrimin} trimOut=${clip.clipTrimout} " +
                "sourceDuration=$originalDuration timelineDuration=$timelineMax rightNeighborStart=$nextTrackIn " +
                "maxTrackEnd=$maxTrackOut requestedEnd=$requestedRight clampedEnd=$clampedRight " +
                "finalDuration=$effectiveTrackDuration finalRight=$effectiveRight",
        )
        clip.clipTrimin = left
        clip.clipTrimout = effectiveRight
        clip.clipInTrackOut = selectedTrackIn + effectiveTrackDuration
        Log.e(
            "VideoEdit",
            "TRIM_DEBUG applied trackIn=${clip.clipInTrackIn} trackOut=${clip.clipInTrackOut} " +
                "trimIn=${clip.clipTrimin} trimOut=${clip.clipTrimout}",
        )
        // 时长超过 4.5s 才开启淡入淡出标记
        clip.audioFadeInOutFlag = effectiveTrackDuration > 4.5f
        if (clip.mediaType == YZPlayerClipMediaType.Music) {
            // Only music clips update the stored trim-out that REPEAT restores.
            musicTrimOut[clip.clipUUID] = effectiveRight
        }
        val rows = buildMusicRows()
        withContext(Dispatchers.Main) {
            confirmTrimMusicReset()
            // The panel closes together with the rebuilt rows: the clip changed in place, so only
            // a new row list makes the timeline redraw its new length.
            _uiState.update { it.copy(showTrimMusicOverlay = false, trimMusicData = null, musicRows = rows) }
        }
        // The timeline is refreshed back on sdkDispatcher after the UI update.
        refreshTimelineInternal()
    }
}

/**
 * 关闭裁剪音频面板。
 */
fun VideoEditViewModel.dismissTrimMusic() {
    // Closes the panel without touching the clip; no undo entry exists for an unconfirmed trim.
    _uiState.update { it.copy(showTrimMusicOverlay = false, trimMusicData = null) }
}

// ── 替换音乐：开关状态 ────────────────────────────────────────────────────────

/**
 * 设置是否处于替换音乐 clip 的状态。
 */
fun VideoEditViewModel.setReplacingMusicClip(replacing: Boolean) {
    _uiState.update { it.copy(isReplacingMusic = replacing) }
}

// ── 替换音乐 ──────────────────────────────────────────────────────────────────

/**
 * 替换当前选中的音乐 clip；若 [newPath] 为 http/https URL，先下载到 [cachePath]。
 */
fun VideoEditViewModel.replaceMusicClip(
    newPath: String,
    @Suppress("UNUSED_PARAMETER") duration: Float,
    cachePath: String,
    musicName: String,
    trimIn: Float = 0f,
    trimOut: Float = 0f,
) {
    // Requires a selected clip. The replacing flag is cleared immediately, even if the download
    // then fails.
    val oldClip = _uiState.value.currentMusicClip ?: return
    _uiState.update { it.copy(isReplacingMusic = false) }
    viewModelScope.launch(Dispatchers.IO) {
        val localPath = if (newPath.startsWith("http://") || newPath.startsWith("https://")) {
            downloadToLocal(newPath, cachePath)
        } else {
            newPath
        }
        // A failed download stops silently and the old clip stays on the timeline.
        if (localPath.isNullOrBlank()) return@launch
        withContext(sdkDispatcher) { replaceMusicClipBody(oldClip, localPath, inPoint = trimIn, outPoint = trimOut, musicName = musicName) }
    }
}

// ── 提取音频：从视频提取出独立音频轨道 ────────────────────────────────────────

/**
 * 从视频 clip 提取音频。
 */
fun VideoEditViewModel.extractAudioFromVideo(videoPath: String, trimInMs: Long, trimOutMs: Long) {
    if (videoPath.isBlank()) return
    viewModelScope.launch(Dispatchers.IO) {
        try {
            // The extraction runs on sdkDispatcher; its exceptions are only logged, with no UI
            // message.
            withContext(sdkDispatcher) { extractAudioFromVideoCoroutine(this@extractAudioFromVideo, videoPath, trimInMs, trimOutMs) }
        } catch (e: Exception) {
            Timber.tag("VideoEdit").e(e, "extractAudioFromVideo error")
        }
    }
}

// ── 替换音效 ──────────────────────────────────────────────────────────────────

/**
 * 替换当前选中的音效 clip；若 [newPath] 为 http/https URL，先下载到 [cachePath]。
 */
fun VideoEditViewModel.replaceSoundClip(newPath: String, cachePath: String, soundName: String) {
    // Requires a selected clip and clears the replacing flag up front, like replaceMusicClip.
    val oldClip = _uiState.value.currentMusicClip ?: return
    _uiState.update { it.copy(isReplacingMusic = false) }
    viewModelScope.launch(Dispatchers.IO) {
        val localPath = if (newPath.startsWith("http://") || newPath.startsWith("https://")) {
            downloadToLocal(newPath, cachePath)
        } else {
            newPath
        }
        if (localPath.isNullOrBlank()) return@launch
        // Calls the overload above, which launches its own coroutine on sdkDispatcher and returns
        // at once; the replacement finishes after this block ends.
        withContext(sdkDispatcher) { replaceSoundClip(oldClip, localPath, soundName) }
    }
}
