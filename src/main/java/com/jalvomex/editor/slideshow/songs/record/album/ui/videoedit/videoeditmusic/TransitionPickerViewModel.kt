/*
 * Drives a transition picker: it fetches transition categories and paged transition lists from a
 * remote service, turns the loosely typed response maps into category and item objects, and
 * exposes each result as a StateFlow. Item taps go through onItemClick, which selects an item
 * whose zip is already downloaded, starts a download for one with no state, and ignores one still
 * downloading. Downloads run on the IO dispatcher, write into the app cache directory and record
 * per-id progress in one shared map flow. Paging relies on nextStartId, which a refresh resets and
 * each non-empty page advances.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.jalvomex.editor.slideshow.songs.record.album.network.http.RequestUrlType
import com.jalvomex.editor.slideshow.songs.record.album.network.http.YZHTTPRequestManager
import java.io.File
import java.net.URL
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class TransitionPickerViewModel(application: Application) : AndroidViewModel(application) {

    private val _categoryState = MutableStateFlow<TransitionCategoryUiState>(TransitionCategoryUiState.Loading)
    val categoryState: StateFlow<TransitionCategoryUiState> = _categoryState.asStateFlow()

    private val _transitionListState = MutableStateFlow<TransitionListUiState>(TransitionListUiState.Loading)
    val transitionListState: StateFlow<TransitionListUiState> = _transitionListState.asStateFlow()

    private val _selectedTransition = MutableStateFlow<TransitionItem?>(null)
    val selectedTransition: StateFlow<TransitionItem?> = _selectedTransition.asStateFlow()

    /**
     * Keyed by item id. A missing key means not downloaded, and a failed download removes its key
     * so a later tap can retry.
     */
    private val _downloadStates = MutableStateFlow<Map<Int, TransitionDownloadState>>(emptyMap())
    val downloadStates: StateFlow<Map<Int, TransitionDownloadState>> = _downloadStates.asStateFlow()

    /**
     * Offset sent as startId for the next list request. It only grows after a page that returned
     * items.
     */
    private var nextStartId = 0

    /**
     * Holds the running list request so a newer call can cancel it. Without this, an older page
     * could land after a newer one.
     */
    private var listJob: Job? = null

    fun loadCategories() {
        viewModelScope.launch {
            _categoryState.value = TransitionCategoryUiState.Loading
            try {
                // The request and parsing both run on IO. Any exception, including a cast failure
                // while parsing, ends in Error with its message or an empty string.
                val retOut = withContext(Dispatchers.IO) {
                    val params = mapOf(
                        "typeId" to "0",
                        "isAllData" to "1",
                        "isClientVer" to "1",
                        "startId" to "0"
                    )
                    val response = YZHTTPRequestManager.vsRequestSuspend(
                        RequestUrlType.TransitionTypeListUrl, params
                    )
                    parseTransitionCategories(response)
                }
                _categoryState.value = TransitionCategoryUiState.Success(retOut)
            } catch (e: Exception) {
                _categoryState.value = TransitionCategoryUiState.Error(e.message ?: "")
            }
        }
    }

    private fun parseTransitionCategories(response: Map<String, Any?>?): List<TransitionCategory> {
        // A retCode that is not 1, or is missing or not numeric, gives an empty list.
        // loadCategories then reports Success with no categories rather than Error.
        if ((response?.get("retCode") as? Number)?.toInt() != 1) return emptyList()
        val list = response?.get("transTypelist") as? List<*> ?: return emptyList()
        return list.mapNotNull { item ->
            val map = item as Map<*, *>
            val id = (map["id"] as? Number)?.toInt() ?: return@mapNotNull null
            // The name falls back to transType_name. Entries with no numeric id or no name at all
            // are dropped.
            val name = (map["name"] as? String) ?: (map["transType_name"] as? String) ?: return@mapNotNull null
            val iconUrl = (map["icon_url"] as? String) ?: ""
            val desc = (map["desc"] as? String) ?: ""
            TransitionCategory(id, name, iconUrl, desc)
        }
    }

    fun loadTransitionList(categoryId: Int, refresh: Boolean = true) {
        // The offset is reset before launching, so the coroutine's request reads startId 0.
        if (refresh) nextStartId = 0
        listJob?.cancel()
        listJob = viewModelScope.launch {
            if (refresh) _transitionListState.value = TransitionListUiState.Loading
            try {
                val retOut = withContext(Dispatchers.IO) {
                    val params = mapOf(
                        "typeId" to categoryId.toString(),
                        "startId" to nextStartId.toString()
                    )
                    val response = YZHTTPRequestManager.vsRequestSuspend(
                        RequestUrlType.TransitionListUrl, params
                    )
                    parseTransitionList(response)
                }
                // hasMore only reflects whether this page had items, so an empty page marks the
                // end.
                val hasMore = retOut.isNotEmpty()
                if (refresh) {
                    _transitionListState.value = TransitionListUiState.Success(retOut, hasMore)
                } else {
                    // If the current state is not Success, for example Error, the appended page
                    // starts from an empty list.
                    val currentItems = (_transitionListState.value as? TransitionListUiState.Success)?.items ?: emptyList()
                    val mergedItems = if (retOut.isEmpty()) {
                        currentItems
                    } else {
                        // Keep all current items and append only new items whose id is not present yet
                        val seenIds = HashSet<Int>(currentItems.size + retOut.size)
                        currentItems.forEach { seenIds.add(it.id) }
                        val merged = ArrayList<TransitionItem>(currentItems.size + retOut.size)
                        merged.addAll(currentItems)
                        // seenIds.add returns false for an id already present, so this removes
                        // duplicates both against existing items and within the new page. For
                        // example, current ids 1,2 and page ids 2,3,3 merge to 1,2,3.
                        retOut.filterTo(merged) { seenIds.add(it.id) }
                    }
                    _transitionListState.value = TransitionListUiState.Success(mergedItems, hasMore)
                }
                // The offset advances by the raw page size, so duplicates dropped in the merge
                // still count. A page of 3 with one duplicate advances it by 3.
                if (retOut.isNotEmpty()) nextStartId += retOut.size
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _transitionListState.value = TransitionListUiState.Error(e.message ?: "")
            }
        }
    }

    private fun parseTransitionList(response: Map<String, Any?>?): List<TransitionItem> {
        if ((response?.get("retCode") as? Number)?.toInt() != 1) return emptyList()
        val list = response?.get("materiallist") as? List<*> ?: return emptyList()
        return list.mapNotNull { item ->
            val map = item as Map<*, *>
            val id = (map["id"] as? Number)?.toInt() ?: return@mapNotNull null
            val name = (map["material_name"] as? String) ?: return@mapNotNull null
            // The preview prefers preview_video, then the thumbnail, then the icon, else an empty
            // string.
            val previewUrl = (map["preview_video"] as? String)
                ?: (map["material_thumbnail"] as? String)
                ?: (map["material_icon"] as? String)
                ?: ""
            val downloadUrl = (map["down_zip_url"] as? String)
                ?: (map["downUrl"] as? String) ?: ""
            TransitionItem(id, name, previewUrl, downloadUrl)
        }
    }

    fun onItemClick(item: TransitionItem, onSelectTransition: (TransitionItem) -> Unit) {
        // An id with no entry in the map is treated as None.
        when (_downloadStates.value[item.id] ?: TransitionDownloadState.None) {
            TransitionDownloadState.Downloaded -> {
                _selectedTransition.value = item
                onSelectTransition(item)
            }
            TransitionDownloadState.None -> startDownload(item)
            TransitionDownloadState.Downloading -> { }
        }
    }

    fun startDownload(item: TransitionItem) {
        // Any existing entry, whether Downloading or Downloaded, blocks a second download of the
        // same id.
        if (_downloadStates.value[item.id] != null) return
        viewModelScope.launch {
            _downloadStates.value = _downloadStates.value + (item.id to TransitionDownloadState.Downloading)
            val success = withContext(Dispatchers.IO) {
                downloadFile(item)
            }
            // On failure the id is removed, which returns it to None so onItemClick will start a
            // new download.
            _downloadStates.value = if (success) {
                _downloadStates.value + (item.id to TransitionDownloadState.Downloaded)
            } else {
                _downloadStates.value - item.id
            }
        }
    }

    private fun downloadFile(item: TransitionItem): Boolean {
        // An empty URL counts as a failed download.
        if (item.downloadUrl.isEmpty()) return false
        val cacheDir = getApplication<Application>().cacheDir
        val targetDir = File(cacheDir, "transitions/${item.id}")
        targetDir.mkdirs()
        val targetFile = File(targetDir, "transition.zip")
        // A zip already at cacheDir/transitions/<id>/transition.zip counts as downloaded without
        // any network access.
        if (targetFile.exists()) {
            return true
        }
        return try {
            URL(item.downloadUrl).openStream().use { input ->
                targetFile.outputStream().use { output ->
                    input.copyTo(output)
                }
            }
            targetFile.exists()
        } catch (_: Exception) {
            // The partly written file is deleted so the exists check above does not treat it as
            // complete later.
            targetFile.delete()
            false
        }
    }

    /**
     * Sets the selection without checking download state, unlike onItemClick.
     */
    fun selectTransition(item: TransitionItem) {
        _selectedTransition.value = item
    }

    fun clearSelection() {
        _selectedTransition.value = null
    }
}
