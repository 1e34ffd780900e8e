/*
 * Backs a list of previously used background tracks: it reads history records from the database,
 * lets one track at a time be expanded with a trim range, and plays that range on a single
 * ExoPlayer. The UI observes the exposed StateFlows. toggleExpand seeds a trim state, starts
 * waveform loading and starts playback. seekAndPlay rebuilds the player and launches a polling job
 * that loops playback between the trim bounds and writes progress back into the trim map. Playback
 * state is held in exoPlayer, progressUpdateJob and playingMusicId, which stopPlay and pausePlay
 * reset together.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic

import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import com.jalvomex.editor.slideshow.songs.record.album.data.db.AppDatabase
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * 背景音乐历史记录 ViewModel
 */
class MusicHistoryViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Lazy, so the database instance is obtained on the first query rather than when the ViewModel
     * is built.
     */
    private val historyMusicDao by lazy {
        AppDatabase.getInstance(application).historyMusicDao()
    }

    /**
     * Starts as Loading and is moved to Success or Empty by loadHistoryMusic; Success also marks
     * the list as already loaded, and every per-track action looks tracks up in it.
     */
    private val _historyState = MutableStateFlow<HistoryMusicUiState>(HistoryMusicUiState.Loading)
    val historyState: StateFlow<HistoryMusicUiState> = _historyState.asStateFlow()

    /** 当前播放的音乐 ID，-1 表示未播放 */
    private val _playingMusicId = MutableStateFlow(-1)
    val playingMusicId: StateFlow<Int> = _playingMusicId.asStateFlow()

    /** 当前展开剪辑面板的音乐 ID，-1 表示未展开 */
    private val _expandedMusicId = MutableStateFlow(-1)
    val expandedMusicId: StateFlow<Int> = _expandedMusicId.asStateFlow()

    /** 剪辑状态映射：musicId -> MusicTrimState */
    private val _trimStates = MutableStateFlow<Map<Int, MusicTrimState>>(emptyMap())
    /**
     * Entries are added or replaced but never removed, so a track's trim range survives collapsing
     * and re-expanding it.
     */
    val trimStates: StateFlow<Map<Int, MusicTrimState>> = _trimStates.asStateFlow()

    /** 波形数据映射：musicId -> 振幅列表 */
    private val _waveformData = MutableStateFlow<Map<Int, List<Float>>>(emptyMap())
    /**
     * A key's presence means analysis has finished; a failed analysis adds nothing, so it is
     * retried on the next expand.
     */
    val waveformData: StateFlow<Map<Int, List<Float>>> = _waveformData.asStateFlow()

    /**
     * Rebuilt on every seekAndPlay and released in stopPlay; null means no player exists.
     */
    private var exoPlayer: ExoPlayer? = null
    /**
     * The polling loop from startProgressUpdate; at most one runs because each start and each
     * pause or stop cancels the previous one.
     */
    private var progressUpdateJob: Job? = null

    /** 波形分析器 */
    private val waveformAnalyzer = AudioWaveformAnalyzer()

    companion object {
        private const val TAG = "MusicHistoryVM"
    }

    /**
     * 加载历史记录
     * @param forceRefresh 是否强制刷新（默认false，已加载过则不重复加载）
     */
    fun loadHistoryMusic(forceRefresh: Boolean = false) {
        // 如果已经加载过且不是强制刷新，直接返回
        if (!forceRefresh && _historyState.value is HistoryMusicUiState.Success) {
            Timber.d("loadHistoryMusic: 已加载，跳过")
            return
        }
        
        viewModelScope.launch {
            // Set even on a forced refresh, so the shown list is replaced by Loading until the
            // query finishes.
            _historyState.value = HistoryMusicUiState.Loading
            try {
                val historyList = withContext(Dispatchers.IO) {
                    // Drops tracks shorter than 5 seconds and keeps only the first row for each
                    // musicId in query order, e.g. two rows with musicId 7 yield one item.
                    historyMusicDao.queryAll()
                        .filter { it.duration >= 5f }
                        .distinctBy { it.musicId }
                        .map { entity ->
                            HistoryMusicBean(
                                id = entity.musicId,
                                name = entity.name,
                                filePath = entity.filePath,
                                duration = entity.duration,
                                coverUrl = entity.coverUrl
                            )
                        }
                }
                _historyState.value = if (historyList.isEmpty()) {
                    HistoryMusicUiState.Empty
                } else {
                    HistoryMusicUiState.Success(historyList)
                }
            } catch (e: Exception) {
                Timber.e(e, "loadHistoryMusic: 加载失败")
                // A failed query is shown as Empty; there is no separate error state.
                _historyState.value = HistoryMusicUiState.Empty
            }
        }
    }

    /**
     * 切换展开状态（点击播放按钮时调用）
     */
    fun toggleExpand(musicId: Int) {
        val state = _historyState.value
        if (state is HistoryMusicUiState.Success) {
            // Ids not in the loaded list, or any call before Success, are ignored.
            val music = state.items.find { it.id == musicId } ?: return
            
            // A second tap on the already expanded track only toggles play and pause.
            if (_expandedMusicId.value == musicId) {
                // 已展开，切换播放状态
                if (_playingMusicId.value == musicId) {
                    pausePlay()
                } else {
                    // 从当前剪辑位置播放
                    playMusicFromTrim(music)
                }
            } else {
                // 收起之前的，展开当前的
                stopPlay()
                _expandedMusicId.value = musicId
                
                // 初始化剪辑状态（如果没有）
                val currentTrim = _trimStates.value[musicId]
                // An existing trim is kept; a new one spans the whole track, e.g. a 30 s track
                // gets left 0, right 30, max 30.
                if (currentTrim == null) {
                    _trimStates.value = _trimStates.value + (musicId to MusicTrimState(
                        musicId = musicId,
                        leftValue = 0f,
                        rightValue = music.duration,
                        progressValue = 0f,
                        maxValue = music.duration
                    ))
                }
                
                // 加载波形数据
                loadWaveformData(music)
                
                // 开始播放
                playMusicFromTrim(music)
            }
        }
    }

    /**
     * 加载波形数据
     */
    private fun loadWaveformData(music: HistoryMusicBean) {
        // The check runs before the coroutine starts, so two quick calls made before the first
        // result arrives both start an analysis.
        if (_waveformData.value.containsKey(music.id)) return // 已加载
        
        viewModelScope.launch {
            try {
                // 获取本地文件路径（处理URL下载的情况）
                val localPath = resolveLocalFilePath(music)
                if (localPath == null) {
                    Timber.w("loadWaveformData: 无法解析本地路径 ${music.filePath}")
                    return@launch
                }
                
                val file = File(localPath)
                if (!file.exists()) {
                    Timber.w("loadWaveformData: 文件不存在 $localPath")
                    return@launch
                }
                
                val uri = Uri.fromFile(file)
                val waveformData = waveformAnalyzer.getSampleData(
                    getApplication(), uri, 100
                )
                
                if (waveformData != null) {
                    _waveformData.value = _waveformData.value + (music.id to waveformData.amplitudes)
                }
            } catch (e: Exception) {
                Timber.e(e, "loadWaveformData: 加载失败")
            }
        }
    }

    /**
     * 解析本地文件路径（处理URL下载的情况）
     */
    private fun resolveLocalFilePath(music: HistoryMusicBean): String? {
        val filePath = music.filePath
        // Only http and https prefixes count as remote; any other path is returned unchanged,
        // without checking that it exists.
        if (!filePath.startsWith("http://") && !filePath.startsWith("https://")) {
            return filePath // 已经是本地路径
        }
        
        // 从URL解析本地路径
        val task = MusicDownloadTask(music.id, filePath, "music")
        // Maps the URL to the downloader's local file for this id; null is returned until that
        // file exists.
        val localFile = MusicDownloader.getInstance().getMusicFile(getApplication(), task)
        
        return if (localFile.exists()) localFile.absolutePath else null
    }

    /**
     * 更新剪辑值（拖动时调用）
     */
    fun updateTrimValues(musicId: Int, leftValue: Float, rightValue: Float) {
        // Only tracks that already have a trim state are updated, and progressValue and playback
        // are left as they are.
        val currentState = _trimStates.value[musicId] ?: return
        // Only the outer bounds are clamped, e.g. left -1.2 and right 45 on a 30 s track are
        // stored as 0 and 30.
        val newState = currentState.copy(
            leftValue = leftValue.coerceAtLeast(0f),
            rightValue = rightValue.coerceAtMost(currentState.maxValue)
        )
        _trimStates.value = _trimStates.value + (musicId to newState)
    }

    /**
     * 拖动结束时，从拖动位置播放
     */
    fun onTrimDragEnd(musicId: Int, isRightHandle: Boolean) {
        val state = _historyState.value
        if (state is HistoryMusicUiState.Success) {
            val music = state.items.find { it.id == musicId } ?: return
            // A right-handle drag previews the last 3 s, bounded below by the left handle: right
            // 20 and left 5 play from 17, while right 6 and left 5 play from 5.
            val trimState = _trimStates.value[musicId] ?: return
            
            // 如果拖动的是右侧手柄，从距离右侧3秒的位置开始播放
            val playPosition = if (isRightHandle) {
                (trimState.rightValue - 3f).coerceAtLeast(trimState.leftValue)
            } else {
                // 拖动左侧或中部，从左侧位置播放
                trimState.leftValue
            }
            
            // 更新播放位置
            _trimStates.value = _trimStates.value + (musicId to trimState.copy(
                progressValue = playPosition
            ))
            
            // 播放
            seekAndPlay(music, playPosition)
        }
    }

    /**
     * 切换播放/暂停（左侧播放按钮点击）
     */
    fun togglePlay(musicId: Int) {
        val state = _historyState.value
        if (state is HistoryMusicUiState.Success) {
            val music = state.items.find { it.id == musicId } ?: return
            // Unlike toggleExpand, this neither expands the track nor creates a trim state, so an
            // untrimmed track plays from 0.
            if (_playingMusicId.value == musicId) {
                pausePlay()
            } else {
                playMusicFromTrim(music)
            }
        }
    }

    /**
     * 从剪辑起点播放音乐
     */
    private fun playMusicFromTrim(music: HistoryMusicBean) {
        val trimState = _trimStates.value[music.id]
        // Without a trim state, playback starts at the beginning.
        val startPlayPosition = trimState?.leftValue ?: 0f
        seekAndPlay(music, startPlayPosition)
    }

    /**
     * 跳转到指定位置并播放
     */
    private fun seekAndPlay(music: HistoryMusicBean, seekTime: Float) {
        // Releases any current player first, so only one player ever exists.
        stopPlay()
        
        try {
            // 获取本地文件路径（处理URL下载的情况）
            val localPath = resolveLocalFilePath(music) ?: music.filePath
            
            exoPlayer = ExoPlayer.Builder(getApplication()).build().apply {
                setMediaItem(MediaItem.fromUri(localPath))
                prepare()
                // 从拖动位置开始播放
                seekTo((seekTime * 1000).toLong())
                playWhenReady = true
                // Restarts from the left bound if the track reaches its real end, which happens
                // when the right bound sits at the end and the polling loop has not yet seeked
                // back.
                addListener(object : Player.Listener {
                    override fun onPlaybackStateChanged(playbackState: Int) {
                        if (playbackState == Player.STATE_ENDED) {
                            // 播放结束，从剪辑起点重新播放
                            val trimState = _trimStates.value[music.id]
                            if (trimState != null) {
                                seekTo((trimState.leftValue * 1000).toLong())
                                play()
                            }
                        }
                    }
                })
            }
            // Set only after the player was built, so a failure leaves the id at -1.
            _playingMusicId.value = music.id
            
            // 启动进度更新
            startProgressUpdate(music.id)
        } catch (e: Exception) {
            Timber.e(e, "playMusic: 播放失败")
            _playingMusicId.value = -1
        }
    }

    /**
     * 启动进度更新（检测是否到达剪辑终点）
     */
    private fun startProgressUpdate(musicId: Int) {
        // Cancels an earlier loop so two loops never seek the same player.
        progressUpdateJob?.cancel()
        progressUpdateJob = viewModelScope.launch {
            while (true) {
                // The loop ends once stopPlay has nulled the player or the track has no trim
                // state.
                val player = exoPlayer ?: break
                // While buffering or not yet started, it waits 100 ms without touching progress.
                if (!player.isPlaying) {
                    // 尚未播放时等待
                    delay(100)
                    continue
                }
                val currentPositionSec = player.currentPosition / 1000f
                // Progress is compared in seconds with a 0.1 s margin: with right at 20, a
                // position of 19.9 s or later seeks back to left and resets progressValue to left.
                val trimState = _trimStates.value[musicId] ?: break
                
                // 检测是否到达或超过剪辑终点
                // 增加 0.1 秒容差
                if (currentPositionSec >= trimState.rightValue - 0.1f) {
                    // 回到剪辑起点重新播放
                    player.seekTo((trimState.leftValue * 1000).toLong())
                    // 更新播放位置
                    _trimStates.value = _trimStates.value + (musicId to trimState.copy(
                        progressValue = trimState.leftValue
                    ))
                } else {
                    // 更新播放位置
                    _trimStates.value = _trimStates.value + (musicId to trimState.copy(
                        progressValue = currentPositionSec
                    ))
                }
                
                // Progress is therefore published about every 50 ms while playing.
                delay(50) // 每50ms更新一次
            }
        }
    }

    /**
     * 暂停播放
     */
    fun pausePlay() {
        // The player is kept, but togglePlay rebuilds it through seekAndPlay, so resuming starts
        // again from the left bound, not from the paused position.
        progressUpdateJob?.cancel()
        exoPlayer?.pause()
        _playingMusicId.value = -1
    }

    /**
     * 停止播放
     */
    fun stopPlay() {
        progressUpdateJob?.cancel()
        // Nulling after release also ends any polling loop and turns later pause calls into
        // no-ops.
        exoPlayer?.release()
        exoPlayer = null
        _playingMusicId.value = -1
    }

    /**
     * 获取剪辑后的音乐信息（用于传回主编辑页）
     */
    fun getTrimmedMusicInfo(musicId: Int): Triple<String, Float, Float>? {
        // Returns the stored path, which may be a URL, with the start and end in seconds, or null
        // if the list is not loaded or the id is unknown.
        val state = _historyState.value
        if (state is HistoryMusicUiState.Success) {
            val music = state.items.find { it.id == musicId } ?: return null
            // A track that was never expanded is returned untrimmed, covering 0 to its full
            // duration.
            val trimState = _trimStates.value[musicId] ?: return Triple(music.filePath, 0f, music.duration)
            return Triple(music.filePath, trimState.leftValue, trimState.rightValue)
        }
        return null
    }

    /**
     * Releases the player when the ViewModel is cleared so no playback outlives the screen.
     */
    override fun onCleared() {
        super.onCleared()
        stopPlay()
    }
}
