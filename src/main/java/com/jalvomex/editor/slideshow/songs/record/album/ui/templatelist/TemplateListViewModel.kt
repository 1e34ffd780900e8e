/*
 * Holds a template list screen's state and pages more materials from the network. initData seeds
 * the list, type id and has-more flag from a first page. loadNextPage then requests from
 * nextStartId on the IO dispatcher, maps each DTO to a MaterialItem with URLs prefixed by a base
 * URL, and appends only items whose materialId is not yet listed. isLoading keeps requests from
 * overlapping, and hasMoreData turns false on an empty, failing or short page. onMaterialClick
 * logs an event and routes the item to one of two callbacks.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.templatelist

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalvomex.editor.slideshow.songs.record.album.analytic.analysis
import com.jalvomex.editor.slideshow.songs.record.album.network.http.YZHTTPRequestManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import timber.log.Timber

class TemplateListViewModel : ViewModel() {

    private val _templateListData = MutableStateFlow(TemplateListData())
    val templateListData: StateFlow<TemplateListData> = _templateListData.asStateFlow()

    private val _materialList = MutableStateFlow<List<MaterialItem>>(emptyList())
    val materialList: StateFlow<List<MaterialItem>> = _materialList.asStateFlow()

    /** 是否正在加载下一页（防重复） */
    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    /** 是否还有更多数据可加载 */
    private val _hasMoreData = MutableStateFlow(true)
    val hasMoreData: StateFlow<Boolean> = _hasMoreData.asStateFlow()

    /** 分页游标，下次请求的 startId */
    private var nextStartId: Int = 2

    /**
     * Set by initData from the material type, so it stays 0 if initData is never called.
     */
    private var typeId: Int = 0

    /**
     * A page shorter than this ends paging. For example, a first page of 15 items sets hasMoreData
     * to false, so loadNextPage returns at once.
     */
    private val pageSize = 20

    /**
     * Call this before loadNextPage, since it supplies typeId and the fallback resourceUrl.
     */
    fun initData(data: TemplateListData) {
        _templateListData.value = data
        _materialList.value = data.materialItemArr
        typeId = data.materialType.id
        // 如果首页返回数据已满一页，认为可能还有更多
        _hasMoreData.value = data.materialItemArr.size >= pageSize
    }

    /**
     * 加载下一页
     */
    fun loadNextPage() {
        // The flag is set before launching, so a second call made before the coroutine runs also
        // returns early.
        if (_isLoading.value || !_hasMoreData.value) return
        _isLoading.value = true

        viewModelScope.launch {
            try {
                val result = withContext(Dispatchers.IO) {
                    val resourceUrl = _templateListData.value.resourceUrl
                    val response = YZHTTPRequestManager.getNewMaterialListSuspend(
                        typeId = typeId,
                        startId = nextStartId,
                    )
                    // A null response, any retCode other than 1, or an empty list gives an empty
                    // result, which stops paging below.
                    if (response?.retCode != 1 || response.materialList.isNullOrEmpty()) {
                        Timber.tag("TemplateList").d("loadNextPage: no data, retCode=${response?.retCode}")
                        return@withContext LoadMoreResult(emptyList(), false, nextStartId)
                    }

                    // The response's own resourceUrl wins, and the first page's URL is the
                    // fallback. For example, base "B" plus icon "i.png" gives "Bi.png", while a
                    // missing icon leaves only "B".
                    val baseUrl = response.resourceUrl ?: resourceUrl
                    val newItems = response.materialList!!.map { dto ->
                        val iconUrl = dto.materialIconUrl?.firstOrNull()?.url.orEmpty()
                        MaterialItem(
                            materialId = dto.id,
                            materialName = dto.materialName.orEmpty(),
                            materialIconUrl = baseUrl + iconUrl,
                            isNew = dto.isNew == 1,
                            isPro = dto.isPro == 1,
                            isHot = dto.isHot == 1,
                            function = dto.function ?: dto.multiPara?.function.orEmpty(),
                            materialType = dto.materialType.orEmpty(),
                            materialDetail = dto.materialDetail.orEmpty(),
                            downZipUrl = dto.downZipUrl.orEmpty(),
                            jsonUrl = dto.jsonUrl?.firstOrNull()?.url?.let { baseUrl + it }.orEmpty(),
                            previewVideoUrl = dto.previewVideoUrl?.firstOrNull()?.url?.let { baseUrl + it }.orEmpty(),
                            materialPaper = dto.materialPaper.orEmpty(),
                            consumableType = dto.consumableType ?: dto.multiPara?.consumeType.orEmpty(),
                            platformId = dto.multiPara?.platform.orEmpty(),
                        )
                    }
                    LoadMoreResult(
                        newItems,
                        newItems.size >= pageSize,
                        response.nextStartId,
                    )
                }

                if (result.newItems.isNotEmpty()) {
                    // 按 materialId 去重后追加到现有列表
                    val existingIds = _materialList.value.mapTo(mutableSetOf()) { it.materialId }
                    // add returns false for ids already present, so this also drops repeats inside
                    // the new page itself.
                    val dedupedNew = result.newItems.filter { existingIds.add(it.materialId) }
                    // Assigning a new list is what makes the StateFlow emit.
                    _materialList.value = _materialList.value + dedupedNew
                    nextStartId = result.nextStartId
                    _hasMoreData.value = result.hasMore
                } else {
                    _hasMoreData.value = false
                }
            } catch (e: Exception) {
                // Any exception, from the network or from mapping, ends paging. Only a new
                // initData call resets the flag.
                _hasMoreData.value = false
            } finally {
                // Clearing the flag on every path keeps later calls from being blocked.
                _isLoading.value = false
            }
        }
    }

    fun onMaterialClick(item: MaterialItem, onNavigateToTextToVideo: (MaterialItem) -> Unit, onNavigateToMagicFx: (MaterialItem) -> Unit) {
        analysis("模版列表_点击")
        // Only TEXT_TO_VIDEO goes to the first callback; every other type goes to the MagicFx
        // callback.
        when (item.getFunctionType()) {
            FunctionType.TEXT_TO_VIDEO -> onNavigateToTextToVideo(item)
            else -> onNavigateToMagicFx(item)
        }
    }

}
