/*
 * Backs a sound-effect picker. It pages a remote sound list into a StateFlow, plays one local
 * preview at a time, tracks downloads and saves added sounds to a history table. loadSoundList
 * runs the request and parseSoundList, which also moves the shared nextStartId cursor; a refresh
 * resets that cursor and cancels any running load. togglePreview and stopPreview share one
 * mediaPlayer and playingSoundId. startDownload fills soundLocalPaths on success, which
 * getLocalPath reads, and onCleared stops any preview.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic

import android.app.Application
import android.media.MediaPlayer
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.jalvomex.editor.slideshow.songs.record.album.data.db.AppDatabase
import com.jalvomex.editor.slideshow.songs.record.album.data.db.HistorySoundDao
import com.jalvomex.editor.slideshow.songs.record.album.data.db.HistorySoundEntity
import com.jalvomex.editor.slideshow.songs.record.album.network.http.RequestUrlType
import com.jalvomex.editor.slideshow.songs.record.album.network.http.YZHTTPRequestManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber
import java.util.concurrent.CancellationException

/**
 * 音效列表 ViewModel。
 */
class SoundListViewModel(application: Application) : AndroidViewModel(application) {

    companion object {
        private const val TAG = "SoundListVM"
    }

    private val _soundListState = MutableStateFlow<SoundListUiState>(SoundListUiState.Loading)
    val soundListState: StateFlow<SoundListUiState> = _soundListState.asStateFlow()

    /**
     * Holds -1 when nothing plays; otherwise the id passed to togglePreview.
     */
    private val _playingSoundId = MutableStateFlow(-1)
    val playingSoundId: StateFlow<Int> = _playingSoundId.asStateFlow()

    private val _downloadingSoundIds = MutableStateFlow<Set<Int>>(emptySet())
    val downloadingSoundIds: StateFlow<Set<Int>> = _downloadingSoundIds.asStateFlow()

    private val _downloadedSoundIds = MutableStateFlow<Set<Int>>(emptySet())
    val downloadedSoundIds: StateFlow<Set<Int>> = _downloadedSoundIds.asStateFlow()

    private val _downloadingProgress = MutableStateFlow<Map<Int, Float>>(emptyMap())
    val downloadingProgress: StateFlow<Map<Int, Float>> = _downloadingProgress.asStateFlow()

    /**
     * Paging cursor sent as startId. parseSoundList writes it on the IO dispatcher, and a refresh
     * resets it to 0.
     */
    private var nextStartId: Int = 0
    private var isLoadingSoundList = false
    private var loadJob: Job? = null
    private var mediaPlayer: MediaPlayer? = null
    /**
     * Filled only by a successful download and kept in memory, so paths last only as long as this
     * ViewModel.
     */
    private val soundLocalPaths = HashMap<Int, String>()

    /**
     * Lazy, so the database is first opened by the first history save.
     */
    private val historySoundDao: HistorySoundDao by lazy {
        AppDatabase.getInstance(application).historySoundDao()
    }

    /**
     * 加载音效列表。
     * @param categoryId 分类 ID；为 0 时请求全部数据
     * @param refresh true=从头加载（替换数据），false=追加加载（分页 loadMore）
     */
    fun loadSoundList(categoryId: Int, refresh: Boolean = true) {
        // A refresh may start while another load is running. The earlier load is then cancelled,
        // so only the refresh writes the state.
        if (isLoadingSoundList && !refresh) {
            // 防止重复 loadMore；refresh=true 用于主动刷新，允许重入
            return
        }
        if (refresh) {
            loadJob?.cancel()
            nextStartId = 0
        }
        isLoadingSoundList = true
        loadJob = viewModelScope.launch {
            if (refresh) {
                _soundListState.value = SoundListUiState.Loading
            }
            try {
                // Captured before the request so hasMore can tell whether parseSoundList moved the
                // cursor. For example, 0 with a response nextStartId of 20 and a non-empty page
                // gives true; a response nextStartId of 0 leaves the cursor at 0 and gives false.
                val requestStartId = nextStartId
                val items = withContext(Dispatchers.IO) {
                    // Category 0 sends isAllData "1"; every other category sends "0".
                    val isSystem = if (categoryId == 0) "1" else "0"
                    val params = mapOf(
                        "typeId" to categoryId.toString(),
                        "materialType" to "7",
                        "startId" to nextStartId.toString(),
                        "isAllData" to isSystem,
                        "isClientVer" to "1"
                    )
                    val data = YZHTTPRequestManager.vsRequestSuspend(RequestUrlType.SoundListUrl, params)
                    // If a refresh cancelled this job during the request, this throws before
                    // parsing, so a stale response cannot move the cursor.
                    ensureActive()
                    parseSoundList(data)
                }
                // hasMore needs a non-empty page that moved the cursor. A retCode other than 1 or a
                // missing list also gives empty items, which ends paging with Success rather than
                // Error.
                val hasMore = items.isNotEmpty() && nextStartId != requestStartId

                if (refresh) {
                    _soundListState.value = SoundListUiState.Success(items, hasMore)
                } else {
                    // If the state is not Success, for example after an Error, the appended page
                    // becomes the whole list.
                    val current = (_soundListState.value as? SoundListUiState.Success)?.items ?: emptyList()
                    _soundListState.value = SoundListUiState.Success(current + items, hasMore)
                }
                isLoadingSoundList = false
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                isLoadingSoundList = false
                // An exception without a message gives an empty error text.
                _soundListState.value = SoundListUiState.Error(e.message ?: "")
            }
        }
    }

    private fun parseSoundList(data: Map<String, Any>?): List<SoundItem> {
        // Missing data or a non-numeric retCode counts as 0, which returns no items.
        val retCode = (data?.get("retCode") as? Number)?.toInt() ?: 0
        if (retCode != 1) {
            return emptyList()
        }
        // 更新 nextStartId 用于下页
        val newStartId = (data?.get("nextStartId") as? Number)?.toInt()
        // A zero or absent nextStartId keeps the current cursor, so loadSoundList reports no more
        // pages and only a refresh resets paging to 0.
        if (newStartId != null && newStartId != 0) {
            nextStartId = newStartId
        }
        // The cursor has already been updated when the list is missing.
        val list = data?.get("materiallist") as? List<*> ?: return emptyList()
        @Suppress("UNCHECKED_CAST")
        val mapList = list as List<Map<String, Any?>>
        // Entries without a numeric id or a string name are dropped. The other fields fall back to
        // "" or 0f.
        return mapList.mapNotNull { m ->
            val id = (m["id"] as? Number)?.toInt() ?: return@mapNotNull null
            val name = m["material_name"] as? String ?: return@mapNotNull null
            // previewUrl 缺失时用 material_pic 兜底
            val iconUrl = m["icon_url"] as? String ?: ""
            val previewUrl = m["previewUrl"] as? String ?: m["material_pic"] as? String ?: ""
            val downloadUrl = m["down_zip_url"] as? String ?: ""
            val duration = (m["duration"] as? Number)?.toFloat() ?: 0f
            SoundItem(id, name, iconUrl, previewUrl, downloadUrl, duration)
        }
    }

    /**
     * 切换试听播放 / 暂停。
     */
    fun togglePreview(soundId: Int, filePath: String) {
        // Tapping the sound that is playing stops it. Any other id stops the current player first,
        // so at most one player exists.
        if (_playingSoundId.value == soundId) {
            stopPreview()
            return
        }
        stopPreview()
        // Set before prepare so the UI shows the sound at once. Each failure path below resets it
        // to -1.
        _playingSoundId.value = soundId
        val player = MediaPlayer()
        mediaPlayer = try {
            player.apply {
                setDataSource(filePath)
                // 试听音量 0.5
                setVolume(0.5f, 0.5f)
                isLooping = false
                // Completion resets the id but keeps the player. It is released by the next
                // stopPreview.
                setOnCompletionListener {
                    _playingSoundId.value = -1
                }
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                setOnErrorListener { _, _, _ ->
                    _playingSoundId.value = -1
                    true
                }
                // prepare is synchronous and blocks the calling thread until the file is ready.
                prepare()
                start()
            }
        } catch (e: CancellationException) {
            try {
                player.release()
            } catch (_: Exception) {
            }
            throw e
        } catch (e: Exception) {
            try {
                player.release()
            } catch (_: Exception) {
            }
            Timber.w(e, "togglePreview: 播放失败 id=$soundId")
            _playingSoundId.value = -1
            null
        }
    }

    /**
     * 停止试听。
     */
    fun stopPreview() {
        // Stop and release are wrapped separately, so a stop that throws in the wrong player state
        // still lets release run.
        runCatching { mediaPlayer?.stop() }
        runCatching { mediaPlayer?.release() }
        mediaPlayer = null
        _playingSoundId.value = -1
    }

    /**
     * 下载音效到本地。
     * 下载完成后可调用 [getLocalPath] 获取本地路径。
     */
    fun startDownload(item: SoundItem) {
        val soundId = item.id
        // Repeated taps are ignored while a download runs. An already downloaded id can still
        // start again.
        if (_downloadingSoundIds.value.contains(soundId)) return
        // Assigning a new set makes the StateFlow emit. Mutating a set in place would not.
        _downloadingSoundIds.value += soundId
        _downloadingProgress.value += soundId to 0f
        viewModelScope.launch(Dispatchers.IO) {
            val manager = MusicDownloader.getInstance()
            manager.download(
                getApplication<Application>(),
                MusicDownloadTask(soundId, item.downloadUrl, "sound"),
                { p: Float ->
                    _downloadingProgress.value += soundId to p
                },
                { path: String ->
                    Timber.d("startDownload: 下载成功 id=$soundId path=$path")
                    // The path is stored before the id moves to the downloaded set, so
                    // getLocalPath answers as soon as the UI sees the id there.
                    soundLocalPaths[soundId] = path
                    _downloadingSoundIds.value -= soundId
                    _downloadedSoundIds.value += soundId
                    _downloadingProgress.value -= soundId
                },
                { msg: String ->
                    Timber.w("startDownload: 下载失败 id=$soundId reason=$msg")
                    // Failure clears the id from the in-progress state without marking it
                    // downloaded, so startDownload can be called again for it.
                    _downloadingSoundIds.value -= soundId
                    _downloadingProgress.value -= soundId
                }
            )
        }
    }

    /**
     * 保存历史声音记录（使用本地文件路径）。
     */
    fun saveHistoryForAdded(sound: SoundItem, filePath: String) {
        viewModelScope.launch(Dispatchers.IO) {
            // Deleting by path before inserting leaves one row per file when the same file is
            // added again.
            historySoundDao.deleteByFilePath(filePath)
            val entity = HistorySoundEntity(
                soundId = sound.id,
                name = sound.name,
                filePath = filePath,
                duration = sound.duration
            )
            historySoundDao.insert(entity)
        }
    }

    /**
     * 获取已下载的本地路径（未下载返回 null）。
     */
    fun getLocalPath(soundId: Int): String? = soundLocalPaths[soundId]

    /**
     * Releases the preview player when the ViewModel is cleared. Jobs in viewModelScope are
     * cancelled with the scope.
     */
    override fun onCleared() {
        super.onCleared()
        stopPreview()
    }
}
