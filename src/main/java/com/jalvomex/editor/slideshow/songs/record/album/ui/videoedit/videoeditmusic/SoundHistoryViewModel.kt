/*
 * Loads the saved sound history on an IO thread, deletes rows whose files are gone, and publishes
 * Loading, Empty or Success through historyState. A single MediaPlayer plays previews, and
 * playingSoundId holds the id being previewed, or -1 when nothing plays. togglePreview and
 * stopPreview share the mediaPlayer field. onCleared calls stopPreview, so the player is released
 * along with the view model.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic

import android.app.Application
import android.media.MediaPlayer
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.jalvomex.editor.slideshow.songs.record.album.data.db.AppDatabase
import com.jalvomex.editor.slideshow.songs.record.album.data.db.HistorySoundDao
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import timber.log.Timber
import java.util.concurrent.CancellationException

/**
 * 历史界面逻辑层：
 * - 从数据库读取历史列表，并清除文件已不存在的记录
 * - 管理试听 MediaPlayer 状态
 */
class SoundHistoryViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Lazy, so the database is first opened when loadHistorySound runs.
     */
    private val historySoundDao: HistorySoundDao by lazy { AppDatabase.getInstance(application).historySoundDao() }

    private val _historyState = MutableStateFlow<HistorySoundUiState>(HistorySoundUiState.Loading)
    val historyState: StateFlow<HistorySoundUiState> = _historyState.asStateFlow()

    private val _playingSoundId = MutableStateFlow(-1)
    val playingSoundId: StateFlow<Int> = _playingSoundId.asStateFlow()

    private var mediaPlayer: MediaPlayer? = null

    fun loadHistorySound() {
        viewModelScope.launch {
            _historyState.value = HistorySoundUiState.Loading
            try {
                val list = withContext(Dispatchers.IO) {
                    historySoundDao.queryAll()
                        .filter {
                            val exists = File(it.filePath).exists()
                            if (!exists) {
                                Timber.d("loadHistorySound: 文件不存在，清除记录 path=${it.filePath}")
                                // The row is deleted while filtering, so a missing file's record
                                // is removed before the list is published.
                                historySoundDao.deleteByFilePath(it.filePath)
                            }
                            exists
                        }
                        .map {
                            HistorySoundBean(
                                it.soundId,
                                it.name,
                                it.filePath,
                                it.duration
                            )
                        }
                }
                // Example: three rows with two missing files give Success with one item; if every
                // file is missing, the result is Empty.
                _historyState.value = if (list.isEmpty()) {
                    HistorySoundUiState.Empty
                } else {
                    HistorySoundUiState.Success(list)
                }
            } catch (e: Exception) {
                // 读库异常也当作空列表处理
                _historyState.value = HistorySoundUiState.Empty
            }
        }
    }

    /**
     * 列表项点击试听。
     * 规则：
     * - 点的是当前正在播 → 停止
     * - 点的是别的 → 停掉上一段，开始新的
     */
    fun togglePreview(soundId: Int, filePath: String) {
        // Tapping the id that is already playing turns the preview off, so tapping id 5 twice
        // stops it.
        if (_playingSoundId.value == soundId) {
            stopPreview()
            return
        }
        stopPreview()
        // The id is set before preparing, so the list marks the item at once; any failure resets
        // it to -1.
        _playingSoundId.value = soundId

        val player = MediaPlayer().apply {
            try {
                setDataSource(filePath)
                setVolume(0.5f, 0.5f)
                isLooping = false
                // Completion and error only reset the id; the finished player stays in mediaPlayer
                // until the next stopPreview releases it.
                setOnCompletionListener { _playingSoundId.value = -1 }
                setOnErrorListener { _, _, _ ->
                    _playingSoundId.value = -1
                    true
                }
                prepare()
                start()
            } catch (e: CancellationException) {
                // 释放播放器后原样抛出 CancellationException
                runCatching { release() }
                throw e
            } catch (e: Exception) {
                runCatching { release() }
                Timber.w(e, "togglePreview: 播放失败 id=$soundId")
                _playingSoundId.value = -1
                mediaPlayer = null
                return
            }
        }
        mediaPlayer = player
    }

    fun stopPreview() {
        // stop/release 抛出的异常一律忽略
        runCatching { mediaPlayer?.stop() }
        runCatching { mediaPlayer?.release() }
        mediaPlayer = null
        _playingSoundId.value = -1
    }

    override fun onCleared() {
        super.onCleared()
        stopPreview()
    }
}
