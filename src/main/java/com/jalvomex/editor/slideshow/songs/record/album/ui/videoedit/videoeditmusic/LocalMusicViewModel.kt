/*
 * Loads a combined list of imported tracks (from the app database) and device audio (from
 * MediaStore) into localMusicState, then previews one expanded track at a time with a MediaPlayer
 * that loops between its trim handles. The expand, play, trim and export methods look tracks up in
 * the loaded state, so they do nothing until it is Success. seekAndPlay always calls stopPlay
 * first and then prepares a fresh player on the IO dispatcher. A polling job then writes progress
 * into trimStates and wraps playback at the right handle. Trim values are Float seconds, while
 * bean durations are milliseconds. Playback is released in onCleared.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic

import android.app.Application
import android.content.ContentUris
import android.media.MediaPlayer
import android.net.Uri
import android.provider.MediaStore
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.jalvomex.editor.slideshow.songs.record.album.data.db.AppDatabase
import java.io.File
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

class LocalMusicViewModel(
    application: Application
) : AndroidViewModel(application) {

    companion object {
        private const val TAG = "LocalMusicVM"
    }

    private val _localMusicState = MutableStateFlow<LocalMusicUiState>(LocalMusicUiState.Loading)
    val localMusicState: StateFlow<LocalMusicUiState> = _localMusicState.asStateFlow()

    /**
     * The value -1 means no track is expanded; real ids are compared against it.
     */
    private val _expandedMusicId = MutableStateFlow<Long>(-1L)
    val expandedMusicId: StateFlow<Long> = _expandedMusicId.asStateFlow()

    /**
     * The value -1 means nothing is playing. It is set to a track id only after that track's
     * player has actually started.
     */
    private val _playingMusicId = MutableStateFlow<Long>(-1L)
    val playingMusicId: StateFlow<Long> = _playingMusicId.asStateFlow()

    /**
     * Per-track trim handles in seconds, keyed by id. Entries are never removed, so collapsing and
     * re-expanding a track keeps its handles.
     */
    private val _trimStates = MutableStateFlow<Map<Long, LocalMusicTrimState>>(emptyMap())
    val trimStates: StateFlow<Map<Long, LocalMusicTrimState>> = _trimStates.asStateFlow()

    /**
     * Waveform amplitudes cached per id. Once an entry exists, loadWaveformData never recomputes
     * it.
     */
    private val _waveformData = MutableStateFlow<Map<Long, List<Float>>>(emptyMap())
    val waveformData: StateFlow<Map<Long, List<Float>>> = _waveformData.asStateFlow()

    /**
     * Holds only a player that has been started. It is assigned in seekAndPlay and released and
     * nulled in stopPlay.
     */
    private var mediaPlayer: MediaPlayer? = null
    private var progressUpdateJob: Job? = null
    /** Job that prepares and starts playback; cancelled by [stopPlay] if the user stops before playback starts. */
    private var playPrepareJob: Job? = null
    private val waveformAnalyzer = AudioWaveformAnalyzer()

    /**
     * Unless forceRefresh is set, an earlier Success result is reused. Any other state, including
     * Empty or PermissionDenied, is reloaded on each call.
     */
    fun loadLocalMusic(hasPermission: Boolean, forceRefresh: Boolean = false) {
        if (!forceRefresh && _localMusicState.value is LocalMusicUiState.Success) {
            Timber.d("loadLocalMusic: 已加载，跳过")
            return
        }

        viewModelScope.launch {
            _localMusicState.value = LocalMusicUiState.Loading

            // Permission is checked inside the coroutine, so the state always passes through
            // Loading before PermissionDenied.
            if (!hasPermission) {
                _localMusicState.value = LocalMusicUiState.PermissionDenied
                return@launch
            }

            try {
                // Both queries run on IO. A failing imported query becomes an empty list, so
                // device music can still be shown. queryDeviceMusic also catches its own errors.
                val (imported, device) = withContext(Dispatchers.IO) {
                    // 查询应用内导入的音乐
                    val importedList = try {
                        AppDatabase.getInstance(getApplication())
                            .importMusicDao()
                            .queryAll()
                            .map {
                                LocalMusicBean(
                                    id = it.id,
                                    title = it.name,
                                    artist = "",
                                    duration = (it.duration * 1000).toLong(),
                                    filePath = it.filePath,
                                    isImported = true
                                )
                            }
                    } catch (e: Exception) {
                        Timber.w(e, "loadLocalMusic: 查询已导入音乐失败")
                        emptyList()
                    }
                    Pair(importedList, queryDeviceMusic())
                }
                // An exception while loading also ends in Empty, so the UI cannot tell a failure
                // from an empty library.
                _localMusicState.value = if (imported.isEmpty() && device.isEmpty()) {
                    LocalMusicUiState.Empty
                } else {
                    LocalMusicUiState.Success(importedMusic = imported, deviceMusic = device)
                }
            } catch (e: Exception) {
                Timber.e(e, "loadLocalMusic: 加载失败")
                _localMusicState.value = LocalMusicUiState.Empty
            }
        }
    }

    /**
     * Runs a blocking MediaStore query, so callers should be off the main thread, as
     * loadLocalMusic is. Only rows marked IS_MUSIC with at least 3000 ms duration are returned,
     * sorted by title. A null cursor gives an empty list. An exception mid-iteration returns the
     * rows collected so far.
     */
    fun queryDeviceMusic(): List<LocalMusicBean> {
        val localMusicList = mutableListOf<LocalMusicBean>()
        val collection = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
        val projection = arrayOf(
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.DATA
        )
        val selection = "${MediaStore.Audio.Media.DURATION} >= ? AND ${MediaStore.Audio.Media.IS_MUSIC} = ?"
        val selectionArgs = arrayOf("3000", "1")

        try {
            val cursor = getApplication<Application>().contentResolver.query(
                collection, projection, selection, selectionArgs,
                "${MediaStore.Audio.Media.TITLE} ASC"
            ) ?: return localMusicList

            cursor.use { c ->
                val idCol = c.getColumnIndexOrThrow(MediaStore.Audio.Media._ID)
                val titleCol = c.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE)
                val artistCol = c.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST)
                val durationCol = c.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION)
                val pathCol = c.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)

                while (c.moveToNext()) {
                    val id = c.getLong(idCol)
                    // Rows with no path, or whose file no longer exists, are skipped, so every
                    // returned filePath existed at query time.
                    val filePath = c.getString(pathCol) ?: continue
                    if (!File(filePath).exists()) continue

                    // The cover URI is built by appending this row's audio _ID to the albumart
                    // content URI.
                    val coverUri = ContentUris.withAppendedId(
                        Uri.parse("content://media/external/audio/albumart"), id
                    ).toString()

                    localMusicList.add(
                        LocalMusicBean(
                            id = id,
                            title = c.getString(titleCol) ?: "Unknown",
                            artist = c.getString(artistCol)?.let { if (it == "<unknown>") "" else it } ?: "",
                            duration = c.getLong(durationCol),
                            filePath = filePath,
                            albumArt = coverUri,
                            isImported = false
                        )
                    )
                }
            }
        } catch (e: Exception) {
            Timber.e(e, "queryDeviceMusic failed")
        }
        return localMusicList
    }

    /** 所有音乐（导入 + 设备），用于 toggleExpand / togglePlay 查找 */
    private val allMusic: List<LocalMusicBean>
        get() = when (val s = _localMusicState.value) {
            is LocalMusicUiState.Success -> s.importedMusic + s.deviceMusic
            else -> emptyList()
        }

    /**
     * Unknown ids are ignored. Tapping the already-expanded track toggles pause or play. Tapping
     * another track stops current playback, expands the new one and creates a full-length trim
     * state if it has none. It then loads its waveform and plays from its left handle.
     */
    fun toggleExpand(musicId: Long) {
        val music = allMusic.find { it.id == musicId } ?: return

        if (_expandedMusicId.value == musicId) {
            if (_playingMusicId.value == musicId) {
                pausePlay()
            } else {
                playMusicFromTrim(music)
            }
        } else {
            stopPlay()
            _expandedMusicId.value = musicId
            // Milliseconds to seconds; for example, 245000 ms gives handles 0 to 245.0 and a max
            // of 245.0.
            val durationSeconds = music.duration / 1000f
            if (!_trimStates.value.containsKey(musicId)) {
                _trimStates.value = _trimStates.value + (musicId to LocalMusicTrimState(
                    musicId = musicId,
                    leftValue = 0f,
                    rightValue = durationSeconds,
                    maxValue = durationSeconds,
                    progressValue = 0f
                ))
            }
            loadWaveformData(music)
            playMusicFromTrim(music)
        }
    }

    /**
     * Asks the analyzer for 100 samples. A null result caches nothing, so the next expand of the
     * same track tries again.
     */
    private fun loadWaveformData(music: LocalMusicBean) {
        if (_waveformData.value.containsKey(music.id)) return
        viewModelScope.launch {
            try {
                val file = File(music.filePath)
                if (!file.exists()) {
                    Timber.w("loadWaveformData: 文件不存在 ${music.filePath}")
                    return@launch
                }
                val uri = Uri.fromFile(file)
                val sampleData = waveformAnalyzer.getSampleData(getApplication(), uri, 100)
                if (sampleData != null) {
                    _waveformData.value = _waveformData.value + (music.id to sampleData.amplitudes)
                }
            } catch (e: Exception) {
                Timber.e(e, "loadWaveformData: 加载失败")
            }
        }
    }

    /**
     * Clamps left to at least 0 and right to at most maxValue. It does not order the two handles
     * or touch playback. It does nothing for a track that was never expanded.
     */
    fun updateTrimValues(musicId: Long, leftValue: Float, rightValue: Float) {
        val current = _trimStates.value[musicId] ?: return
        _trimStates.value = _trimStates.value + (musicId to current.copy(
            leftValue = leftValue.coerceAtLeast(0f),
            rightValue = rightValue.coerceAtMost(current.maxValue)
        ))
    }

    /**
     * Releasing the right handle previews the last 3 seconds before it, but never earlier than the
     * left handle. With left 10 and right 60, playback starts at 57; with left 10 and right 11, it
     * starts at 10. Releasing the left handle starts at the left value.
     */
    fun onTrimDragEnd(musicId: Long, isRightHandle: Boolean) {
        val music = allMusic.find { it.id == musicId } ?: return
        val state = _trimStates.value[musicId] ?: return

        val seekTime = if (isRightHandle) (state.rightValue - 3f).coerceAtLeast(state.leftValue) else state.leftValue
        _trimStates.value = _trimStates.value + (musicId to state.copy(progressValue = seekTime))
        seekAndPlay(music, seekTime)
    }

    fun togglePlay(musicId: Long) {
        val music = allMusic.find { it.id == musicId } ?: return
        if (_playingMusicId.value == musicId) {
            pausePlay()
        } else {
            playMusicFromTrim(music)
        }
    }

    private fun playMusicFromTrim(music: LocalMusicBean) {
        // Uses 0 when the track has no trim state yet.
        seekAndPlay(music, _trimStates.value[music.id]?.leftValue ?: 0f)
    }

    /**
     * The initial stopPlay cancels any earlier prepare job and releases the old player, so at most
     * one player exists. preparedPlayer tracks a player not yet owned by mediaPlayer, so a cancel
     * or failure releases it and nothing else.
     */
    private fun seekAndPlay(music: LocalMusicBean, seekTime: Float) {
        stopPlay()
        playPrepareJob = viewModelScope.launch {
            val path = music.filePath
            var preparedPlayer: MediaPlayer? = null
            try {
                val player = withContext(Dispatchers.IO) {
                    MediaPlayer().also { mp ->
                        preparedPlayer = mp
                        try {
                            mp.setDataSource(path)
                            mp.isLooping = false
                            mp.prepare()
                        } catch (e: Throwable) {
                            // Cleared here so the outer catch blocks do not release the same
                            // player a second time.
                            preparedPlayer = null
                            runCatching { mp.release() }
                            throw e
                        }
                    }
                }

                // Seconds to milliseconds; for example, 12.5 becomes 12500.
                player.seekTo((seekTime * 1000).toInt())
                player.start()
                // isLooping is false. If the file ends before the polling job sees the right
                // handle, this listener restarts playback at the current left handle.
                player.setOnCompletionListener {
                    _trimStates.value[music.id]?.let { state ->
                        player.seekTo((state.leftValue * 1000).toInt())
                        player.start()
                    }
                }
                mediaPlayer = player
                // Cleared after ownership moves to mediaPlayer, so a later exception in this block
                // cannot release the live player.
                preparedPlayer = null
                Timber.d("seekAndPlay: preview path=%s", path)
                _trimStates.value[music.id]?.let { state ->
                    _trimStates.value = _trimStates.value + (music.id to state.copy(progressValue = seekTime))
                }
                _playingMusicId.value = music.id
                startProgressUpdate(music.id)
            } catch (e: CancellationException) {
                preparedPlayer?.let { runCatching { it.release() } }
                throw e
            } catch (e: Exception) {
                preparedPlayer?.let { runCatching { it.release() } }
                Timber.e(e, "playMusic: 播放失败")
                // On a failed prepare or start, nothing is marked as playing.
                _playingMusicId.value = -1L
            }
        }
    }

    /**
     * Polls every 50 ms while playing and every 100 ms while paused. It exits when mediaPlayer
     * becomes null or the track's trim state disappears.
     */
    private fun startProgressUpdate(musicId: Long) {
        progressUpdateJob?.cancel()
        progressUpdateJob = viewModelScope.launch {
            while (mediaPlayer != null) {
                if (mediaPlayer!!.isPlaying) {
                    val currentSec = mediaPlayer!!.currentPosition / 1000f
                    val state = _trimStates.value[musicId] ?: break
                    // Wraps shortly before the right handle. With right 30, a position of 29.95
                    // jumps back to the left handle and shows the left value as progress.
                    if (currentSec >= state.rightValue - 0.1f) {
                        mediaPlayer!!.seekTo((state.leftValue * 1000).toInt())
                        mediaPlayer!!.start()
                        _trimStates.value = _trimStates.value + (musicId to state.copy(progressValue = state.leftValue))
                    } else {
                        _trimStates.value = _trimStates.value + (musicId to state.copy(progressValue = currentSec))
                    }
                    delay(50)
                } else {
                    delay(100)
                }
            }
        }
    }

    /**
     * Keeps the player and its position. Resuming through togglePlay or toggleExpand builds a new
     * player starting from the left handle, not from where it paused.
     */
    private fun pausePlay() {
        progressUpdateJob?.cancel()
        mediaPlayer?.pause()
        _playingMusicId.value = -1L
    }

    fun stopPlay() {
        // The pending prepare job is cancelled before the release, so it cannot install a new
        // player afterward.
        playPrepareJob?.cancel()
        playPrepareJob = null
        progressUpdateJob?.cancel()
        mediaPlayer?.release()
        mediaPlayer = null
        _playingMusicId.value = -1L
    }

    /**
     * Returns the file path with start and end in seconds. A track that was never expanded gets 0
     * to its full duration. The result is null when the id is unknown or the list is not loaded.
     */
    fun getTrimmedMusicInfo(musicId: Long): Triple<String, Float, Float>? {
        val music = allMusic.find { it.id == musicId } ?: return null
        val state = _trimStates.value[musicId]
        val durationSec = music.duration / 1000f
        return if (state != null) {
            Triple(music.filePath, state.leftValue, state.rightValue)
        } else {
            Triple(music.filePath, 0f, durationSec)
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Releases any player when the view model is destroyed.
        stopPlay()
    }
}
