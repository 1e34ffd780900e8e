/*
 * Backs a music picker screen: it fetches pages of music entries from a remote list endpoint,
 * tracks download state per item, and runs a looping preview of one expanded local file between
 * two trim points. UI-facing state is held in private MutableStateFlows and exposed read-only, and
 * the list state moves from Loading to Success or Error. Expanding an item through toggleExpand
 * resets the trim range to the whole duration, starts an ExoPlayer preview and loads 100 waveform
 * samples, while collapsing releases the player. A coroutine polls the player every 20 ms and
 * seeks back to trimLeft at the right edge. saveHistoryMusic writes one database row per file
 * path.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import com.jalvomex.editor.slideshow.songs.record.album.data.db.AppDatabase
import com.jalvomex.editor.slideshow.songs.record.album.data.db.HistoryMusicDao
import com.jalvomex.editor.slideshow.songs.record.album.data.db.HistoryMusicEntity
import com.jalvomex.editor.slideshow.songs.record.album.network.http.RequestUrlType
import com.jalvomex.editor.slideshow.songs.record.album.network.http.YZHTTPRequestManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * 音乐列表 ViewModel
 *
 * 使用 ExoPlayer 根据 trimLeft 精确裁剪试听
 */
class MusicListViewModel(application: Application) : AndroidViewModel(application) {

    // 全局选中音乐
    private val _selectedMusic = MutableStateFlow<MusicItem?>(null)
    val selectedMusic: StateFlow<MusicItem?> = _selectedMusic.asStateFlow()

    private val _musicListState = MutableStateFlow<MusicListUiState>(MusicListUiState.Loading)
    val musicListState: StateFlow<MusicListUiState> = _musicListState.asStateFlow()

    /**
     * Ids with a download in flight; startDownload checks this set so the same id is never
     * downloaded twice at once.
     */
    private val _downloadingMusicIds = MutableStateFlow<Set<Int>>(emptySet())
    val downloadingMusicIds: StateFlow<Set<Int>> = _downloadingMusicIds.asStateFlow()

    private val _downloadedMusicIds = MutableStateFlow<Set<Int>>(emptySet())
    val downloadedMusicIds: StateFlow<Set<Int>> = _downloadedMusicIds.asStateFlow()

    /**
     * Download progress keyed by music id; an entry is removed on both success and failure, so
     * only active downloads appear here.
     */
    private val _downloadProgressMap = MutableStateFlow<Map<Int, Float>>(emptyMap())
    val downloadProgressMap: StateFlow<Map<Int, Float>> = _downloadProgressMap.asStateFlow()

    /**
     * Id of the expanded row, or -1 when none is expanded; collapseAndStop resets it to -1.
     */
    private val _expandedMusicId = MutableStateFlow<Int>(-1)
    val expandedMusicId: StateFlow<Int> = _expandedMusicId.asStateFlow()

    /**
     * Playback position of the preview in seconds, reset to 0 whenever the preview is stopped.
     */
    private val _playProgress = MutableStateFlow(0f)
    val playProgress: StateFlow<Float> = _playProgress.asStateFlow()

    private val _isMusicPlaying = MutableStateFlow(false)
    val isMusicPlaying: StateFlow<Boolean> = _isMusicPlaying.asStateFlow()

    // 裁剪
    private val _trimLeft = MutableStateFlow(0f)
    /**
     * Trim points are in seconds; the preview code multiplies them by 1000 for ExoPlayer, so 12.5
     * becomes a seek to 12500 ms.
     */
    val trimLeft: StateFlow<Float> = _trimLeft.asStateFlow()

    private val _trimRight = MutableStateFlow(0f)
    val trimRight: StateFlow<Float> = _trimRight.asStateFlow()

    // 波形
    private val _waveformData = MutableStateFlow<List<Float>>(emptyList())
    val waveformData: StateFlow<List<Float>> = _waveformData.asStateFlow()

    /**
     * Local file of the expanded row; startMusicPreview does nothing while this is null.
     */
    private var expandedFilePath: String? = null

    // ExoPlayer 试听 + 裁剪（直接用 trimLeft）
    private var previewPlayer: ExoPlayer? = null
    /**
     * Polling coroutine for the current preview; it is cancelled on pause and on stop.
     */
    private var progressJob: Job? = null

    private var currentCategoryId = -1
    /**
     * Paging cursor sent as startId; a refresh resets it to 0, and it only advances when a page
     * returns items.
     */
    private var nextStartId = 0

    companion object {
        private const val TAG = "MusicListVM"
    }

    /**
     * With refresh false, the new page is appended to the current Success items; with refresh
     * true, the list is replaced and the Loading state is shown first.
     */
    fun loadMusicList(categoryId: Int, sortType: Int = 1, refresh: Boolean = true) {
        if (refresh) {
            currentCategoryId = categoryId
            nextStartId = 0
        }
        viewModelScope.launch {
            if (refresh) _musicListState.value = MusicListUiState.Loading
            Timber.d("loadMusicList: categoryId=$categoryId, sortType=$sortType, startId=$nextStartId")
            try {
                // The network call and parsing run on the IO dispatcher; the results are applied
                // to the flows back on the viewModelScope dispatcher.
                val (items, nextId) = withContext(Dispatchers.IO) {
                    val params = mutableMapOf(
                        "typeId" to categoryId.toString(),
                        "startId" to nextStartId.toString(),
                        "musicSort" to sortType.toString(),
                        "materialType" to "7",
                        "isSupport" to "5",
                        "isClientVer" to "1",
                        "isAllData" to "0"
                    )
                    Timber.d("loadMusicList: url=${RequestUrlType.MusicListUrl.urlString}, params=$params")
                    val json = YZHTTPRequestManager.vsRequestSuspend(
                        RequestUrlType.MusicListUrl,
                        params
                    )
                    parseMusicListWithPage(json)
                }
                Timber.d("loadMusicList: 解析结果 size=${items.size}, nextId=$nextId")
                // An empty page keeps the cursor and sets hasMore to false, so asking for more
                // again repeats the same startId.
                if (items.isNotEmpty()) nextStartId = nextId
                val hasMore = items.isNotEmpty()
                if (refresh) {
                    _musicListState.value = MusicListUiState.Success(items, hasMore)
                } else {
                    // If the state is not Success when a page is appended (for example Error), the
                    // page starts a fresh list.
                    val current = (_musicListState.value as? MusicListUiState.Success)?.items ?: emptyList()
                    _musicListState.value = MusicListUiState.Success(current + items, hasMore)
                }
            } catch (e: Exception) {
                Timber.e("loadMusicList: 异常 ${e.message}", e)
                // Any exception, including one from parsing, replaces the list with Error, even
                // during load-more, so earlier items are dropped from the state.
                _musicListState.value = MusicListUiState.Error(e.message ?: "")
            }
        }
    }

    /**
     * Converts a duration field to seconds: "01:24" gives 84, "95.5" gives 95.5, a Number is used
     * as is, and anything else gives 0.
     */
    private fun parseDuration(raw: Any?): Float {
        // 如果是字符串 "01:24"，分解为分钟+秒
        if (raw is String) {
            if (raw.contains(':')) {
                val parts = raw.split(':')
                // Only a two-part value like mm:ss is split; "1:02:03" has three parts, fails
                // toFloatOrNull below, and gives 0.
                if (parts.size == 2) {
                    val min = parts[0].toIntOrNull() ?: 0
                    val sec = parts[1].toIntOrNull() ?: 0
                    return (min * 60 + sec).toFloat()
                }
            }
            return raw.toFloatOrNull() ?: 0f
        }
        if (raw is Number) return raw.toFloat()
        return 0f
    }

    /**
     * Returns the parsed items plus the server's next cursor; a missing response, a retCode other
     * than 1, or a missing list all give an empty list and cursor 0.
     */
    private fun parseMusicListWithPage(
        responseMap: Map<String, Any?>?,
    ): Pair<List<MusicItem>, Int> {
        val retCode = (responseMap?.get("retCode") as? Number)?.toInt() ?: 0
        if (retCode != 1) return emptyList<MusicItem>() to 0

        val matList = responseMap?.get("materiallist") as? List<*> ?: return emptyList<MusicItem>() to 0
        val nextId = (responseMap?.get("nextStartId") as? Number)?.toInt() ?: 0

        // Entries without a numeric id or a string name are skipped. An entry that is not a map
        // fails the cast and throws, which loadMusicList turns into Error.
        val items = matList.mapNotNull { item ->
            val itemMap = item as Map<*, *>
            val id = (itemMap["id"] as? Number)?.toInt() ?: return@mapNotNull null
            val name = itemMap["material_name"] as? String ?: return@mapNotNull null
            val author = (itemMap["material_author"] as? String) ?: ""
            val thumbnail = (itemMap["material_thumbnail"] as? String) ?: ""
            val pic = (itemMap["material_pic"] as? String) ?: ""
            val durationVal = parseDuration(itemMap["material_timeLength"])
            // The material_pic value is used as both the download URL and the preview URL.
            MusicItem(
                id = id,
                name = name,
                author = author,
                coverUrl = thumbnail,
                downloadUrl = pic,
                previewUrl = pic,
                duration = durationVal
            )
        }
        return items to nextId
    }

    /**
     * Progress and result arrive through callbacks; each callback replaces the whole set or map,
     * which makes the StateFlow emit a new value.
     */
    fun startDownload(item: MusicItem) {
        val musicId = item.id
        // A repeated tap while a download is running is ignored.
        if (_downloadingMusicIds.value.contains(musicId)) return
        _downloadingMusicIds.value = _downloadingMusicIds.value + musicId

        viewModelScope.launch(Dispatchers.IO) {
            val downloader = MusicDownloader.getInstance()
            downloader.download(
                context = getApplication<Application>(),
                task = MusicDownloadTask(musicId, item.downloadUrl, "music"),
                onProgress = { progress ->
                    _downloadProgressMap.value = _downloadProgressMap.value + (musicId to progress)
                },
                onSuccess = { filePath ->
                    Timber.d("startDownload: 下载成功 id=$musicId path=$filePath")
                    _downloadingMusicIds.value = _downloadingMusicIds.value - musicId
                    _downloadedMusicIds.value = _downloadedMusicIds.value + musicId
                    _downloadProgressMap.value = _downloadProgressMap.value - musicId
                },
                onFailed = { reason ->
                    Timber.w("startDownload: 下载失败 id=$musicId reason=$reason")
                    _downloadingMusicIds.value = _downloadingMusicIds.value - musicId
                    _downloadProgressMap.value = _downloadProgressMap.value - musicId
                },
            )
        }
    }

    /**
     * Records an id as downloaded without a download, removing it from the in-flight set if it is
     * there.
     */
    fun markDownloaded(musicId: Int) {
        _downloadingMusicIds.value = _downloadingMusicIds.value - musicId
        _downloadedMusicIds.value = _downloadedMusicIds.value + musicId
    }

    // ==================== 展开与试听裁剪 ====================

    fun toggleExpand(musicId: Int, filePath: String, duration: Float) {
        // Tapping the row that is already expanded only toggles play/pause and keeps the trim and
        // waveform state.
        if (_expandedMusicId.value == musicId) {
            // 再次点击播放，切换播放/暂停
            toggleMusicPreview()
            return
        }

        // Releases any previous player before the trim range and file path are replaced.
        collapseAndStop()

        _expandedMusicId.value = musicId
        expandedFilePath = filePath
        _trimLeft.value = 0f
        // The initial trim range covers the whole track, from 0 to the given duration in seconds.
        _trimRight.value = duration
        _playProgress.value = 0f

        // 音乐选中即播放
        startMusicPreview()

        // 提取波形
        _waveformData.value = emptyList()
        // Waveform extraction is launched after the preview starts; the list is cleared first so
        // an old waveform is not shown while the new one loads, and a null result leaves it empty.
        viewModelScope.launch {
            val uri = android.net.Uri.parse(filePath)
            val analyzer = AudioWaveformAnalyzer()
            val sampleData = analyzer.getSampleData(getApplication<Application>(), uri, sampleCount = 100)
            _waveformData.value = sampleData?.amplitudes ?: emptyList()
        }
    }

    private fun collapseAndStop() {
        stopMusicPreview()
        _expandedMusicId.value = -1
        expandedFilePath = null
    }

    /** 开始试听：从 trimLeft 开始，到达 trimRight 后回到 trimLeft 循环播放 */
    fun startMusicPreview() {
        // Each start builds a new player, so resuming after a pause begins again at trimLeft
        // instead of at the paused position.
        val filePath = expandedFilePath ?: return
        stopMusicPreview()

        _isMusicPlaying.value = true
        try {
            val app = getApplication<Application>()
            val uri = android.net.Uri.parse(filePath)
            val exoPlayer = ExoPlayer.Builder(app).build().apply {
                setMediaItem(MediaItem.fromUri(uri))
                prepare()
                // The seek is issued right after prepare, so playback begins at the left trim
                // point.
                seekTo((_trimLeft.value * 1000).toLong())
                playWhenReady = true
            }
            previewPlayer = exoPlayer

            // 监听裁剪点播放进度
            progressJob = viewModelScope.launch {
                val player = previewPlayer ?: return@launch
                // The loop runs only while the playing flag is true; pause and stop clear it, and
                // they also cancel this job.
                while (_isMusicPlaying.value) {
                    if (player.isPlaying) {
                        val posSec = player.currentPosition / 1000f
                        _playProgress.value = posSec
                        // 到达右边界时回到左边界
                        if (posSec >= _trimRight.value) {
                            // If trimRight is at or before the current position (for example 0
                            // when the duration was 0), each poll while playing seeks back to
                            // trimLeft.
                            player.seekTo((_trimLeft.value * 1000).toLong())
                        }
                    } else if (player.playbackState == Player.STATE_ENDED) {
                        // 文件实际长度短于右边界时，播放结束后同样回到左边界
                        player.seekTo((_trimLeft.value * 1000).toLong())
                    }
                    // A 20 ms poll means the loop can overshoot trimRight by up to about that much
                    // before it seeks back.
                    kotlinx.coroutines.delay(20)
                }
            }
        } catch (e: Exception) {
            // On a build or prepare failure the playing flag is cleared, so the UI shows a stopped
            // state.
            Timber.w(e, "startMusicPreview failed")
            _isMusicPlaying.value = false
        }
    }

    /** 暂停试听 */
    fun pauseMusicPreview() {
        // Pause keeps the player instance, but a later toggle goes through startMusicPreview,
        // which releases and rebuilds it.
        previewPlayer?.pause()
        _isMusicPlaying.value = false
        progressJob?.cancel()
    }

    /** 停止试听 */
    fun stopMusicPreview() {
        // The polling job is cancelled before the player is released, so the loop does not keep
        // using a released player.
        progressJob?.cancel()
        progressJob = null
        // Errors from stop or release are ignored so that the references and flags below are still
        // reset.
        try {
            previewPlayer?.stop()
            previewPlayer?.release()
        } catch (_: Exception) {}
        previewPlayer = null
        _isMusicPlaying.value = false
        _playProgress.value = 0f
    }

    /** 切换播放/暂停 */
    fun toggleMusicPreview() {
        if (_isMusicPlaying.value) {
            pauseMusicPreview()
        } else {
            startMusicPreview()
        }
    }

    /**
     * Trim updates only change the flows; the running loop reads them on its next poll, so a new
     * range takes effect without a restart.
     */
    fun updateTrimLeft(value: Float) {
        _trimLeft.value = value
    }

    fun updateTrimRight(value: Float) {
        _trimRight.value = value
    }

    /**
     * Seeks the live player, if one exists, and updates the progress flow right away instead of
     * waiting for the next poll.
     */
    fun seekToTrimPosition(seconds: Float) {
        previewPlayer?.seekTo((seconds * 1000).toLong())
        _playProgress.value = seconds
    }

    fun getLocalMusicPath(musicId: Int): String? {
        return expandedFilePath
    }

    fun selectMusic(music: MusicItem) {
        _selectedMusic.value = music
    }

    fun clearSelection() {
        _selectedMusic.value = null
    }

    /** 保存历史音乐记录 */
    fun saveHistoryMusic(music: MusicItem, filePath: String) {
        // The delete runs before the insert, so each file path has at most one history row,
        // holding the latest music details.
        viewModelScope.launch(Dispatchers.IO) {
            val dao = historyMusicDao
            // 删除同路径旧记录（防止重复）
            dao.deleteByFilePath(filePath)
            dao.insert(
                HistoryMusicEntity(
                    musicId = music.id,
                    name = music.name,
                    filePath = filePath,
                    duration = music.duration,
                    coverUrl = music.coverUrl,
                )
            )
        }
    }

    /**
     * The database is opened on the first history save, not when the ViewModel is created.
     */
    private val historyMusicDao: HistoryMusicDao by lazy {
        AppDatabase.getInstance(getApplication()).historyMusicDao()
    }

    /**
     * Releases the preview player when the ViewModel is destroyed, so playback does not outlive
     * the screen.
     */
    override fun onCleared() {
        super.onCleared()
        stopMusicPreview()
    }
}
