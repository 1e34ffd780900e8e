/*
 * Keeps the state of the music and sound picker screen as read-only StateFlows: a category list
 * from the server, the chosen online or local track, and left and right trim values.
 * loadCategories runs on viewModelScope and moves the HTTP call and parsing to the IO dispatcher.
 * It then publishes Loading, followed by Success or Error. The selection and trim setters just
 * replace a flow value, and nothing here ties the trim values to the selected track.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.jalvomex.editor.slideshow.songs.record.album.network.http.RequestUrlType
import com.jalvomex.editor.slideshow.songs.record.album.network.http.YZHTTPRequestManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import timber.log.Timber

/**
 * 音乐/音效页：分类 + 选中状态 + 裁剪值 统一在此管理
 *
 */
class MusicPickerViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Starts as Loading, so a collector sees a loading state before loadCategories is first
     * called.
     */
    private val _categoryState = MutableStateFlow<MusicCategoryUiState>(MusicCategoryUiState.Loading)
    val categoryState: StateFlow<MusicCategoryUiState> = _categoryState.asStateFlow()

    /**
     * The online and local selections are separate flows. Selecting one does not clear the other,
     * and clearSelection resets both.
     */
    private val _selectedMusic = MutableStateFlow<MusicItem?>(null)
    val selectedMusic: StateFlow<MusicItem?> = _selectedMusic.asStateFlow()

    private val _selectedLocalMusic = MutableStateFlow<LocalMusicBean?>(null)
    val selectedLocalMusic: StateFlow<LocalMusicBean?> = _selectedLocalMusic.asStateFlow()

    /**
     * Trim values start at zero and are stored as given, with no range check and no ordering
     * between left and right.
     */
    private val _trimLeft = MutableStateFlow(0f)
    val trimLeft: StateFlow<Float> = _trimLeft.asStateFlow()

    private val _trimRight = MutableStateFlow(0f)
    val trimRight: StateFlow<Float> = _trimRight.asStateFlow()

    fun loadCategories(forceRefresh: Boolean = false) {
        // A held Success skips the request, so repeated calls cost nothing. An Error state does
        // not block a retry, and forceRefresh bypasses the check.
        if (!forceRefresh && _categoryState.value is MusicCategoryUiState.Success) {
            Timber.d("loadCategories: 已加载，跳过")
            return
        }
        viewModelScope.launch {
            // Set to Loading even on a forced refresh, so a list already shown is replaced until
            // the request finishes.
            _categoryState.value = MusicCategoryUiState.Loading
            Timber.d("loadCategories: 开始请求分类列表")
            try {
                val list = withContext(Dispatchers.IO) {
                    val pamSend = mapOf(
                        "startId" to "0",
                        "materialType" to "7",
                        "isSupport" to "5"
                    )
                    Timber.d("loadCategories: url=${RequestUrlType.MusicTypeListUrl.urlString}, params=$pamSend")
                    // The result is cast unchecked to a nullable map. A null response still
                    // reaches the parser, which turns it into an empty list rather than an
                    // exception.
                    val response = YZHTTPRequestManager.vsRequestSuspend(
                        RequestUrlType.MusicTypeListUrl,
                        pamSend
                    ) as Map<String, Any?>?
                    // 暴露原始响应，确认 retCode 类型与 musicTypelist 结构
                    Timber.d("loadCategories: 原始响应 keys=${response?.keys}")
                    Timber.d("loadCategories: retCode=${response?.get("retCode")} (type=${response?.get("retCode")?.javaClass?.simpleName})")
                    Timber.d("loadCategories: musicTypelist type=${response?.get("musicTypelist")?.javaClass?.simpleName}, size=${(response?.get("musicTypelist") as? List<*>)?.size}")
                    (response?.get("musicTypelist") as? List<*>)?.let { first ->
                        if (first.isNotEmpty()) {
                            Timber.d("loadCategories: first item=${first.firstOrNull()}")
                        }
                    }
                    parseMusicCategories(response)
                }
                Timber.d("loadCategories: 解析结果 size=${list.size}, items=${list.take(3)}")
                // A failing retCode also ends here, as Success with an empty list, because the
                // parser returns emptyList instead of throwing.
                _categoryState.value = MusicCategoryUiState.Success(list)
            } catch (e: Exception) {
                Timber.e(e, "loadCategories: 异常 ${e.message}")
                // A null exception message becomes an empty string in the Error state.
                _categoryState.value = MusicCategoryUiState.Error(e.message ?: "")
            }
        }
    }

    private fun parseMusicCategories(response: Map<String, Any?>?): List<MusicCategory> {
        // retCode may arrive as a number or a string. For example, 1.0 gives 1 and "1" gives 1,
        // while a missing or non-numeric value gives 0 and is treated as failure.
        val retCode = (response?.get("retCode") as? Number)?.toInt()
            ?: response?.get("retCode")?.toString()?.toIntOrNull() ?: 0
        if (retCode != 1) {
            Timber.w("parseMusicCategories: retCode=$retCode, skip")
            return emptyList()
        }
        val typeList = response?.get("musicTypelist") as? List<*>
        if (typeList.isNullOrEmpty()) {
            Timber.w("parseMusicCategories: musicTypelist 为空或 null")
            return emptyList()
        }
        Timber.d("parseMusicCategories: typeList.size=${typeList.size}")
        // Entries that are not maps, lack a parseable id, or lack a string name are dropped.
        // Icon_url and des default to empty and ver_code to 0, so {"id":"12","name":"Pop"} becomes
        // MusicCategory(12, "Pop", "", "", 0).
        return typeList.mapNotNull { item ->
            val map: Map<String, Any?> = (item as? Map<String, Any?>) ?: return@mapNotNull null
            val id = (map["id"] as? Number)?.toInt() ?: map["id"]?.toString()?.toIntOrNull() ?: return@mapNotNull null
            val name = map["name"] as? String ?: return@mapNotNull null
            val iconUrl = map["icon_url"] as? String ?: ""
            val des = map["des"] as? String ?: ""
            val verCode = (map["ver_code"] as? Number)?.toInt() ?: map["ver_code"]?.toString()?.toIntOrNull() ?: 0
            MusicCategory(id, name, iconUrl, des, verCode)
        }
    }

    fun selectMusic(music: MusicItem) {
        _selectedMusic.value = music
    }

    fun selectLocalMusic(music: LocalMusicBean) {
        _selectedLocalMusic.value = music
    }

    /**
     * Clears both selections, but trim values are left as they were.
     */
    fun clearSelection() {
        _selectedMusic.value = null
        _selectedLocalMusic.value = null
    }

    fun updateTrimLeft(value: Float) {
        _trimLeft.value = value
    }

    fun updateTrimRight(value: Float) {
        _trimRight.value = value
    }

    companion object {
        private const val TAG = "MusicPickerVM"
    }
}
