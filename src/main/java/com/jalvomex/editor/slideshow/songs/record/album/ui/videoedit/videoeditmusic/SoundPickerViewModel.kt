/*
 * Backs a sound-effect picker screen: it fetches a category list and a paged sound list over HTTP,
 * reads and writes download history in Room, plays previews through a single MediaPlayer, and
 * tracks downloads, with every result exposed as a StateFlow. The screen loads categories first,
 * then calls loadSoundList per category. parseSoundList overwrites the nextStartId field, and
 * loadSoundList compares it with its own snapshot to decide whether more pages exist. A finished
 * download records its local path in soundLocalPaths and saves a history row, and selectSound
 * later swaps that path in for the remote URL. Preview playback shares mediaPlayer and
 * _playingSoundId, so stopPreview must run before a new player is created.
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
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import timber.log.Timber

// ══════════════════════════════════════════════════════════
// 音效 Tab ViewModel
//
// 功能：
//   1. 加载音效分类列表
//   2. 加载音效列表（分类内分页）
//   3. 加载历史音效（从 Room 读取）
//   4. 试听播放/停止
//   5. 下载音效文件
//   6. 保存历史记录
// ══════════════════════════════════════════════════════════
class SoundPickerViewModel(application: Application) : AndroidViewModel(application) {

    companion object {
        private const val TAG = "SoundPickerVM"
    }

    /**
     * Opened lazily, so the database is first touched by loadHistorySound or by a saveHistorySound
     * call from a finished download.
     */
    private val historySoundDao: HistorySoundDao by lazy {
        AppDatabase.getInstance(application).historySoundDao()
    }

    // ── 分类状态 ──
    private val _categoryState = MutableStateFlow<SoundCategoryUiState>(SoundCategoryUiState.Loading)
    /**
     * Initially Loading, so the first loadCategories call always runs.
     */
    val categoryState: StateFlow<SoundCategoryUiState> = _categoryState.asStateFlow()

    // ── 列表状态 ──
    private val _soundListState = MutableStateFlow<SoundListUiState>(SoundListUiState.Loading)
    val soundListState: StateFlow<SoundListUiState> = _soundListState.asStateFlow()

    // ── 历史音效状态 ──
    private val _historyState = MutableStateFlow<HistorySoundUiState>(HistorySoundUiState.Loading)
    val historyState: StateFlow<HistorySoundUiState> = _historyState.asStateFlow()

    // ── 当前试听的音效 ID（-1 = 未播放）──
    private val _playingSoundId = MutableStateFlow(-1)
    /**
     * Holds -1 when nothing plays; completion, a player error, a failed start and stopPreview all
     * reset it to -1.
     */
    val playingSoundId: StateFlow<Int> = _playingSoundId.asStateFlow()

    // ── 当前选中的音效（点击选择后记录）──
    private val _selectedSound = MutableStateFlow<SoundItem?>(null)
    val selectedSound: StateFlow<SoundItem?> = _selectedSound.asStateFlow()

    // ── 正在下载的音效 ID ──
    private val _downloadingSoundIds = MutableStateFlow<Set<Int>>(emptySet())
    /**
     * Used by startDownload to ignore a second start for an id already in flight.
     */
    val downloadingSoundIds: StateFlow<Set<Int>> = _downloadingSoundIds.asStateFlow()

    // ── 已下载的音效 ID ──
    private val _downloadedSoundIds = MutableStateFlow<Set<Int>>(emptySet())
    /**
     * Ids are only added, on success, and live only as long as this ViewModel.
     */
    val downloadedSoundIds: StateFlow<Set<Int>> = _downloadedSoundIds.asStateFlow()

    // ── 下载进度值（soundId to progress 0f~1f）──
    private val _downloadingProgress = MutableStateFlow<Map<Int, Float>>(emptyMap())
    /**
     * An entry is added at 0f when a download starts and removed on both success and failure, so
     * ids are present only while downloading.
     */
    val downloadingProgress: StateFlow<Map<Int, Float>> = _downloadingProgress.asStateFlow()

    // ── soundId → 本地文件路径（下载完成后记录，selectSound 时填入 downloadUrl）──
    private val soundLocalPaths = HashMap<Int, String>()

    // ── 当前列表分页 ──
    private var nextStartId: Int = 0
    /**
     * Only blocks load-more requests; a refresh runs even while another load is in progress.
     */
    private var isLoadingSoundList = false

    // ── MediaPlayer ──
    private var mediaPlayer: MediaPlayer? = null

    // ─────────────────────────────────────────────────────────
    // 1. 加载分类列表
    // ─────────────────────────────────────────────────────────

    fun loadCategories(){
        // Only a Success state short-circuits; after an Error the next call requests again.
        if (_categoryState.value is SoundCategoryUiState.Success) return // 已加载不重复加载
        viewModelScope.launch {
            _categoryState.value = SoundCategoryUiState.Loading
            try {
                // The request and parsing run on the IO dispatcher; only the state write happens
                // back on the launching context.
                val categories = withContext(Dispatchers.IO) {
                    val params = mapOf(
                        "typeId" to "0",
                        "isAllData" to "1",
                        "isClientVer" to "1",
                        "materialType" to "4",
                        "startId" to "0"
                    )

                    val response = YZHTTPRequestManager.vsRequestSuspend(
                        RequestUrlType.SoundTypeListUrl, params
                    )
                    parseSoundCategories(response)
                }
                _categoryState.value = SoundCategoryUiState.Success(categories)
            } catch (e: Exception) {
                // A null exception message becomes an empty string.
                _categoryState.value = SoundCategoryUiState.Error(e.message ?: "")
            }
        }
    }

    private fun parseSoundCategories(response: Map<String, Any?>?): List<SoundCategory> {
        // A missing or non-numeric retCode counts as 0, so the result is an empty list and the
        // state becomes Success with no categories rather than Error.
        val retCode = (response?.get("retCode") as? Number)?.toInt() ?: 0
        if (retCode != 1) return emptyList()

        @Suppress("UNCHECKED_CAST")
        val list = response?.get("soundTypelist") as? List<Map<String, Any?>> ?: return emptyList()
        // Entries without a numeric id, or without either soundTrack_name or name, are dropped;
        // the soundTrack_paper text is carried in desc.
        return list.mapNotNull { item ->
            val id = (item["id"] as? Number)?.toInt() ?: return@mapNotNull null
            val name = item["soundTrack_name"] as? String
                ?: item["name"] as? String
                ?: return@mapNotNull null
            val iconUrl = item["icon_url"] as? String ?: ""
            val previewType = item["soundTrack_paper"] as? String ?: ""
            SoundCategory(id = id, name = name, iconUrl = iconUrl, desc = previewType)
        }
    }

    // ─────────────────────────────────────────────────────────
    // 2. 加载音效列表
    // refresh=true 表示刷新（重置 nextStartId），false 表示加载更多
    // ─────────────────────────────────────────────────────────

    fun loadSoundList(categoryId: Int, refresh: Boolean = true) {
        // Load-more is ignored while a load runs; a refresh restarts paging from startId 0.
        if (isLoadingSoundList && !refresh) return
        if (refresh) nextStartId = 0
        isLoadingSoundList = true

        viewModelScope.launch {
            try {
                if (refresh) _soundListState.value = SoundListUiState.Loading

                // Snapshot taken before the request, because parseSoundList may overwrite
                // nextStartId inside the IO block.
                val requestStartId = nextStartId
                val items = withContext(Dispatchers.IO) {
                    val params = mapOf(
                        "typeId" to categoryId.toString(),
                        "materialType" to "7",          // materialType 固定为 7（音效）
                        "startId" to nextStartId.toString(),
                        "isAllData" to if (categoryId == 0) "1" else "0",
                        "isClientVer" to "1"
                    )

                    val response = YZHTTPRequestManager.vsRequestSuspend(
                        RequestUrlType.SoundListUrl, params
                    )
                    parseSoundList(response)
                }

                // Example: the request goes out with startId 0, and the response carries
                // nextStartId 40, so the field becomes 40 and hasMore is true. If the response
                // carries 0 or no value, the field stays 0 and hasMore is false. An empty page is
                // also false.
                val hasMore = items.isNotEmpty() && nextStartId != requestStartId

                if (refresh) {
                    _soundListState.value = SoundListUiState.Success(items, hasMore)
                } else {
                    // Load-more appends to the existing items; if the current state is not
                    // Success, the page starts from an empty list.
                    val current = (_soundListState.value as? SoundListUiState.Success)?.items ?: emptyList()
                    _soundListState.value = SoundListUiState.Success(current + items, hasMore)
                }
                isLoadingSoundList = false
            } catch (e: Exception) {
                // The flag is cleared so later load-more calls can proceed; an error replaces the
                // shown list even during load-more.
                isLoadingSoundList = false
                _soundListState.value = SoundListUiState.Error(e.message ?: "")
            }
        }
    }

    private fun parseSoundList(response: Map<String, Any?>?): List<SoundItem> {
        val retCode = (response?.get("retCode") as? Number)?.toInt() ?: 0
        if (retCode != 1) return emptyList()

        // 更新下一页 startId
        val nextId = (response?.get("nextStartId") as? Number)?.toInt()
        // A missing or zero nextStartId keeps the previous value, so loadSoundList reports no
        // more pages.
        if (nextId != null && nextId != 0) nextStartId = nextId

        @Suppress("UNCHECKED_CAST")
        val list = response?.get("materiallist") as? List<Map<String, Any?>> ?: return emptyList()
        return list.mapNotNull { item ->
            val id = (item["id"] as? Number)?.toInt() ?: return@mapNotNull null
            // Items need a numeric id and a material_name. The preview falls back from previewUrl
            // to material_pic, and a missing duration becomes 0f.
            val name = item["material_name"] as? String ?: return@mapNotNull null
            val iconUrl = item["icon_url"] as? String ?: ""
            val previewUrl = item["previewUrl"] as? String
                ?: item["material_pic"] as? String
                ?: ""
            val downloadUrl = item["down_zip_url"] as? String ?: ""
            val duration = (item["duration"] as? Number)?.toFloat() ?: 0f
            SoundItem(
                id = id,
                name = name,
                coverUrl = iconUrl,
                previewUrl = previewUrl,
                downloadUrl = downloadUrl,
                duration = duration
            )
        }
    }

    // ─────────────────────────────────────────────────────────
    // 3. 加载历史音效（Room）
    // ─────────────────────────────────────────────────────────

    fun loadHistorySound() {
        viewModelScope.launch {
            _historyState.value = HistorySoundUiState.Loading
            try {
                val list = withContext(Dispatchers.IO) {
                    // Room entities are mapped to HistorySoundBean off the main thread, keeping
                    // the DAO's order.
                    historySoundDao.queryAll().map { entity ->
                        HistorySoundBean(
                            id = entity.soundId,
                            name = entity.name,
                            filePath = entity.filePath,
                            duration = entity.duration
                        )
                    }
                }
                _historyState.value = if (list.isEmpty()) {
                    HistorySoundUiState.Empty
                } else {
                    HistorySoundUiState.Success(list)
                }
            } catch (e: Exception) {
                // Any failure is shown as Empty rather than as an error state.
                _historyState.value = HistorySoundUiState.Empty
            }
        }
    }

    // ─────────────────────────────────────────────────────────
    // 4. 保存历史记录
    // ─────────────────────────────────────────────────────────

    fun saveHistorySound(sound: SoundItem, filePath: String) {
        viewModelScope.launch(Dispatchers.IO) {
            // Deleting by file path before inserting keeps at most one history row per local file
            // when the same sound is saved again.
            historySoundDao.deleteByFilePath(filePath)
            historySoundDao.insert(
                HistorySoundEntity(
                    soundId = sound.id,
                    name = sound.name,
                    filePath = filePath,
                    duration = sound.duration
                )
            )
        }
    }

    // ─────────────────────────────────────────────────────────
    // 5. 试听播放 / 停止
    // ─────────────────────────────────────────────────────────

    fun togglePreview(soundId: Int, filePath: String) {
        val currentId = _playingSoundId.value
        // Tapping the sound that is already playing stops it.
        if (currentId == soundId) {
            // 再次点击 → 停止
            stopPreview()
        } else {
            // 播放新的
            stopPreview()
            _playingSoundId.value = soundId
            val player = MediaPlayer()
            // mediaPlayer receives the started player, or null when setup fails.
            mediaPlayer = try {
                player.apply {
                    setDataSource(filePath)
                    // 试听音量 0.5
                    setVolume(0.5f, 0.5f)
                    isLooping = false
                    setOnCompletionListener {
                        _playingSoundId.value = -1
                    }
                    setOnErrorListener { _, _, _ ->
                        _playingSoundId.value = -1
                        // Returning true marks the error handled, so MediaPlayer does not also
                        // invoke the completion listener.
                        true
                    }
                    // prepare() is synchronous, so it blocks the thread that called togglePreview
                    // until the data source is ready.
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
    }

    fun stopPreview() {
        // Each call is wrapped separately, so a failing stop (for example, on a player that never
        // started) still lets release run.
        runCatching { mediaPlayer?.stop() }
        runCatching { mediaPlayer?.release() }
        mediaPlayer = null
        _playingSoundId.value = -1
    }

    // ─────────────────────────────────────────────────────────
    // 6. 下载音效
    // ─────────────────────────────────────────────────────────

    fun startDownload(item: SoundItem) {
        val id = item.id
        // Only in-flight ids are rejected here.
        if (_downloadingSoundIds.value.contains(id)) return  // 正在下载中，忽略

        Timber.d("startDownload: 开始下载 id=$id url=${item.downloadUrl}")
        _downloadingSoundIds.value = _downloadingSoundIds.value + id
        // Progress starts at 0f so the UI can show a bar before the first callback.
        _downloadingProgress.value = _downloadingProgress.value + (id to 0f)

        // The download is driven from an IO coroutine. On success it records the local path, saves
        // history, and moves the id from downloading to downloaded. On failure it only clears the
        // in-flight entries.
        viewModelScope.launch(Dispatchers.IO) {
            MusicDownloader.getInstance().download(
                context = getApplication(),
                task = MusicDownloadTask(id, item.downloadUrl, "sound"),
                onProgress = { p ->
                    _downloadingProgress.value = _downloadingProgress.value + (id to p)
                },
                onSuccess = { path ->
                    Timber.d("startDownload: 下载成功 id=$id path=$path")
                    // 保存本地路径，供 selectSound 替换 downloadUrl
                    soundLocalPaths[id] = path
                    // 保存到历史记录
                    saveHistorySound(item, path)
                    // 更新状态
                    _downloadingSoundIds.value = _downloadingSoundIds.value - id
                    _downloadedSoundIds.value = _downloadedSoundIds.value + id
                    _downloadingProgress.value = _downloadingProgress.value - id
                },
                onFailed = { reason ->
                    Timber.w("startDownload: 下载失败 id=$id reason=$reason")
                    _downloadingSoundIds.value = _downloadingSoundIds.value - id
                    _downloadingProgress.value = _downloadingProgress.value - id
                }
            )
        }
    }

    // ─────────────────────────────────────────────────────────
    // 7. 选择音效（记录选中项）
    // ─────────────────────────────────────────────────────────

    fun selectSound(sound: SoundItem) {
        // 优先使用下载完成后的本地路径，否则用原始 URL
        val localPath = soundLocalPaths[sound.id]
        // A sound downloaded during this ViewModel's lifetime is selected with its local path in
        // downloadUrl; otherwise the remote URL stays.
        val targetSound = if (localPath != null) {
            sound.copy(downloadUrl = localPath)
        } else {
            sound
        }
        _selectedSound.value = targetSound
    }

    /**
     * Clearing the selection also stops any preview.
     */
    fun clearSelection() {
        _selectedSound.value = null
        stopPreview()
    }

    /** 获取已下载的本地文件路径 */
    fun getLocalPath(soundId: Int): String? = soundLocalPaths[soundId]

    /**
     * Releases the preview player when the ViewModel is destroyed.
     */
    override fun onCleared() {
        super.onCleared()
        stopPreview()
    }
}
