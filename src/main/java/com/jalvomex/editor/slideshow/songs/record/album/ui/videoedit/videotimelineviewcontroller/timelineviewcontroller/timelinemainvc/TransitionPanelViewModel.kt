/*
 * Drives a transition picker panel. It exposes the panel state and a per-item download-state map
 * as StateFlows. On first load it copies bundled transitions from assets into
 * cacheDir/transitions/{id}/, lists those folders as local items, and then asks the server for
 * categories; picking a category lists items either from disk or from the server. Clicking an item
 * applies it through a callback right away when it has a material path; otherwise it downloads a
 * ZIP into the same folder layout, unpacks it, and then applies it. Highlighting always comes from
 * comparing each item's materialPath with currentTransitionPath, and loadData must run before
 * selectCategory has any categories to choose from.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.jalvomex.editor.slideshow.songs.record.album.R
import com.jalvomex.editor.slideshow.songs.record.album.network.http.RequestUrlType
import com.jalvomex.editor.slideshow.songs.record.album.network.http.YZHTTPRequestManager
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.net.URL
import java.util.Properties
import java.util.zip.ZipInputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

// ─── Main ViewModel ──────────────────────────────────────────────────────────

class TransitionPanelViewModel(application: android.app.Application) : AndroidViewModel(application) {

    /**
     * All writes go through update, so coroutines that change different fields of the state don't
     * lose each other's changes.
     */
    private val _uiState = MutableStateFlow(TransitionPanelUiState())
    val uiState: StateFlow<TransitionPanelUiState> = _uiState.asStateFlow()

    /** 每个 item 的下载状态 Map，key 为 item.id */
    private val _downloadStates = MutableStateFlow<Map<Int, TransitionItemDownloadState>>(emptyMap())
    /**
     * Keyed by item id. Only startDownload creates Downloading entries, and refreshDownloadStates
     * rebuilds the Downloaded entries from items that have a materialPath.
     */
    val downloadStates: StateFlow<Map<Int, TransitionItemDownloadState>> = _downloadStates.asStateFlow()

    /** 原始分类列表（不含"下载"和"精选"，由内部构建） */
    private var categoryModels: List<TransitionPanelCategory> = emptyList()

    /** 乐观更新竞态防护：记录最后一次请求的 categoryId */
    private var pendingCategoryId: Int = 0

    // ─── Public API ──────────────────────────────────────────────────────────

    /**
     * 入口：加载转场项默认显示"已下载"内置项，再向服务器取分类列表。
     * @param currentPath 当前轨道 material_url，用于对齐已选项
     */
    fun loadData(currentPath: String? = null) {
        // A non-empty item list acts as the loaded marker. Later calls only realign the highlight
        // and download marks and never refetch items or categories.
        if (_uiState.value.items.isNotEmpty()) {
            // 数据已加载，仅更新 currentPath 高亮对齐当前轨道
            updateCurrentPath(currentPath)
            refreshDownloadStates()
            return
        }
        // The steps run in order: extract the built-ins, list local folders, publish them, then
        // fetch categories. Without extraction first, a missing transitions root makes the first
        // listing empty.
        viewModelScope.launch {
            _uiState.update { it.copy(isLoadingItems = true, currentTransitionPath = currentPath) }
            try {
                // 首次打开时将内置转场提取到缓存目录（幂等）
                withContext(Dispatchers.IO) {
                    extractBuiltinTransitions()
                }
                // Local items are published before the category request, so the panel fills even
                // if the server is slow. With currentPath ".../transitions/90001/", only the item
                // with that exact path gets isSelected.
                val downloaded = withContext(Dispatchers.IO) { loadDownloadedItems() }
                val items = downloaded.map { it.copy(isSelected = it.materialPath == currentPath) }
                _uiState.update { it.copy(isLoadingItems = false, items = items) }
                refreshDownloadStates()
                // The local list only decides whether the Downloaded category is prepended. The
                // resulting order is Downloaded (if any), Featured, then the server categories.
                val categories = withContext(Dispatchers.IO) { buildCategoryList(fetchCategoryList(), downloaded) }
                _uiState.update { it.copy(categories = categories) }
            } catch (e: Exception) {
                // If the category fetch throws, the already published items stay and categories
                // keep their previous value.
                Timber.e(e, "TransitionPanel: loadData failed")
                _uiState.update { it.copy(isLoadingItems = false) }
            }
        }
    }

    /** Apply to all 开关 */
    fun setApplyToAll(applyToAll: Boolean) {
        // This value is only stored in state; nothing in this class reads it back.
        _uiState.update { it.copy(applyToAll = applyToAll) }
    }

    /**
     * 由外部统一决定当前选中转场项，Panel 仅做视觉高亮，不主动发射回调。
     */
    fun setCurrentTransitionPath(path: String?) {
        // Matching uses exact string equality. Paths built here end with "/", so callers must pass
        // the same form, and "none" highlights the none item.
        _uiState.update { state ->
            state.copy(
                currentTransitionPath = path,
                items = state.items.map { it.copy(isSelected = it.materialPath == path) }
            )
        }
    }

    /** 切换选中分类 */
    fun selectCategory(index: Int) {
        val categories = _uiState.value.categories
        // An out-of-range index is ignored and leaves the state unchanged.
        if (index < 0 || index >= categories.size) return
        val category = categories[index]
        // The loading flag is set before the coroutine starts, so the UI switches at once while
        // the old items stay until the new list arrives.
        _uiState.update { it.copy(selectedCategoryIndex = index, isLoadingItems = true) }
        loadItemsForCategory(category)
    }

    /**
     * 点击 Item。
     * - "无"项：直接回调 onApplyTransition("none")，无需下载
     * - 已有硬盘路径：直接回调 onApplyTransition(path)，立即更新高亮
     * - 未有路径：显示下载图标并开始下载，下载完成后立即应用
     */
    fun onItemClick(
        item: TransitionPanelItem,
        onApplyTransition: (transitionPath: String) -> Unit
    ) {
        // The none item passes the literal "none", the same value as TRANSITION_NONE_PATH, and
        // needs no download.
        if (item.isNone) {
            updateSelectedItem(item)
            onApplyTransition("none")
            return
        }
        // Any non-null path counts as available locally. This covers entries from the Downloaded
        // list and remote items whose folder was already extracted.
        if (item.materialPath != null) {
            updateSelectedItem(item)
            onApplyTransition(item.materialPath)
            return
        }
        // 正在下载时不重复触发
        val current = _downloadStates.value[item.id]
        // Repeated taps while a download runs do nothing; startDownload repeats this check.
        if (current is TransitionItemDownloadState.Downloading) return
        startDownload(item, onApplyTransition)
    }

    // ─── Private: Load Categories ─────────────────────────────────────────────

    private suspend fun fetchCategoryList(): List<TransitionPanelCategory> {
        // The category request always uses typeId 0, startId 0 and isAllData 1. The response is
        // read as a loosely typed map.
        val params = mapOf(
            "typeId" to "0",
            "isAllData" to "1",
            "isClientVer" to "1",
            "startId" to "0"
        )
        val response = YZHTTPRequestManager.vsRequestSuspend(
            RequestUrlType.TransitionTypeListUrl,
            params
        ) as? Map<*, *> ?: return emptyList()

        // A missing or non-numeric retCode becomes 0 and is treated like any value other than 1.
        // Returning an empty list leaves only the local categories.
        val retCode = (response["retCode"] as? Number)?.toInt() ?: 0
        if (retCode != 1) return emptyList()

        @Suppress("UNCHECKED_CAST")
        val list = response["transTypelist"] as? List<Map<*, *>> ?: return emptyList()
        // Entries without a numeric id, or without both name keys, are dropped. "name" is
        // preferred over "transType_name".
        return list.mapNotNull { map ->
            val id = (map["id"] as? Number)?.toInt() ?: return@mapNotNull null
            val name = map["name"] as? String
                ?: map["transType_name"] as? String
                ?: return@mapNotNull null
            TransitionPanelCategory(id = id, name = name)
        }
    }

    private fun buildCategoryList(
        models: List<TransitionPanelCategory>,
        downloadedItems: List<TransitionPanelItem>
    ): List<TransitionPanelCategory> {
        // Example: with local items and server categories [A, B], the result is [Downloaded(-999),
        // Featured(0), A, B], so index 0 means Downloaded. With no local items, index 0 is
        // Featured.
        val list = mutableListOf<TransitionPanelCategory>()
        // 只在有已下载项时插入"下载"分类（id = -999）
        if (downloadedItems.isNotEmpty()) {
            list.add(TransitionPanelCategory(id = -999, name = getApplication<android.app.Application>().getString(R.string.downloaded)))
        }
        // 始终插入"精选"分类（id = 0），对应 isAllData=1 的精选数据
        list.add(TransitionPanelCategory(id = 0, name = getApplication<android.app.Application>().getString(R.string.featured)))
        list.addAll(models)
        return list
    }

    // ─── Private: Load Items ──────────────────────────────────────────────────

    /**
     * 加载指定分类 item 列表。
     * 竞态防护：记录 pendingCategoryId，异步返回后验证仍是最新请求。
     */
    private fun loadItemsForCategory(category: TransitionPanelCategory) {
        // This is set before launching, so a newer call overwrites it before an older response
        // returns. The check compares category ids, so two requests for the same id both pass.
        pendingCategoryId = category.id
        viewModelScope.launch {
            _uiState.update { it.copy(isLoadingItems = true) }
            try {
                // Category -999 reads the disk, while Featured (0) and the server ids go to the
                // network.
                val items = withContext(Dispatchers.IO) {
                    // "下载"分类（-999）读取本地，其它分类走服务器
                    if (category.id == -999) loadDownloadedItems() else loadRemoteItems(category.id)
                }
                // 竞态防护：只有最后一次请求才更新 UI
                if (pendingCategoryId != category.id) return@launch
                // The path is read after loading, so a selection made while the request ran is
                // still reflected.
                val currentPath = _uiState.value.currentTransitionPath
                // 选区外部驱动：Panel 仅显示高亮，不主动触发选中
                _uiState.update {
                    // Only the item whose materialPath equals the current path is highlighted; a
                    // null current path matches items with no path.
                    it.copy(isLoadingItems = false, items = items.map { item -> item.copy(isSelected = item.materialPath == currentPath) })
                }
                // Marks for items not in the new list are dropped, except those still downloading.
                refreshDownloadStates()
            } catch (e: Exception) {
                Timber.e(e, "TransitionPanel: loadItemsForCategory failed id=${category.id}")
                // On failure the previous items stay, even though selectedCategoryIndex already
                // points at the new category.
                _uiState.update { it.copy(isLoadingItems = false) }
            }
        }
    }

    /**
     * 读取本地存储中的已下载转场（含 asset 自带项），返回 TransitionPanelItem 列表。
     * 排除只剩 ZIP 残留、尚未解压的目录。
     * 第 1 项用 [noneItem]，与远端"精选"列表保持一致。
     */
    private fun loadDownloadedItems(): List<TransitionPanelItem> {
        // This is the same root that extraction and downloads write to.
        val root = File(getApplication<android.app.Application>().cacheDir, "transitions")
        // A missing root gives an empty list without the none item. An existing root always yields
        // the none item first, even when it has no valid folders.
        if (!root.exists()) return emptyList()
        val items = mutableListOf<TransitionPanelItem>()
        // 第 1 项：none
        items.add(noneItem())
        // Folders are sorted by name as strings, so "10" would come before "9"; the built-in ids
        // 90000 to 90006 happen to sort numerically.
        root.listFiles()
            ?.sortedBy { it.name }
            ?.forEach { dir ->
                if (dir.isDirectory) {
                    // Folders whose names are not integers are skipped.
                    val pathId = dir.name.toIntOrNull() ?: return@forEach
                    // Folders that are empty or hold only a .zip file are skipped.
                    if (!isTransitionExtracted(dir)) return@forEach
                    // 优先使用内置转场信息，否则读取 meta.properties
                    val meta = readTransitionMeta(dir)
                    // A built-in id takes priority for the name and icon; the values in
                    // meta.properties are used only when no built-in matches.
                    val builtin = BUILTIN_TRANSITIONS.find { it.id == pathId }
                    val name = when {
                        builtin != null -> getApplication<android.app.Application>().getString(builtin.nameResId)
                        else -> {
                            // If getString throws for a stored resource id, the name falls back to
                            // the stored "name" and then to "Transition {id}".
                            val metaResId = meta.getProperty("nameResId")?.toIntOrNull()
                            if (metaResId != null) {
                                try {
                                    getApplication<android.app.Application>().getString(metaResId)
                                } catch (_: Exception) {
                                    meta.getProperty("name") ?: "Transition $pathId"
                                }
                            } else {
                                meta.getProperty("name") ?: "Transition $pathId"
                            }
                        }
                    }
                    val iconUrl = meta.getProperty("iconUrl") ?: ""
                    val iconResId = builtin?.iconResId ?: meta.getProperty("iconResId")?.toIntOrNull()
                    // Only non-built-in items take their icon file from meta; built-ins use
                    // iconResId.
                    val iconFile = if (builtin == null) meta.getProperty("iconFile") else null
                    // The material path is the absolute folder path plus "/", the same form that
                    // downloadFile and loadRemoteItems produce, so highlighting matches across
                    // lists.
                    items.add(
                        TransitionPanelItem(
                            id = pathId,
                            name = name,
                            iconUrl = iconUrl,
                            iconResId = iconResId,
                            iconFilePath = iconFile,
                            materialPath = dir.absolutePath + "/"
                        )
                    )
                }
            }
        return items
    }

    /**
     * 从服务器拉取指定分类的转场列表。
     *  - 已解压到本地缓存的项带 materialPath，可直接应用
     *  - 未下载的项 materialPath=null（显示下载图标）
     */
    private suspend fun loadRemoteItems(categoryId: Int): List<TransitionPanelItem> {
        // 精选 = 所有数据（isAllData=1），具体分类 = typeId 过滤（isAllData=0）
        val isAllData = if (categoryId == 0) "1" else "0"
        // Featured (0) sends isAllData=1 with typeId 0, while any other id filters by typeId with
        // isAllData=0.
        val params = mapOf(
            "typeId" to categoryId.toString(),
            "startId" to "0",
            "isAllData" to isAllData,
            "isClientVer" to "1"
        )
        val response = YZHTTPRequestManager.vsRequestSuspend(
            RequestUrlType.TransitionListUrl,
            params
        ) as? Map<*, *> ?: return emptyList()

        // On a bad retCode or a malformed response the list is empty, and it then lacks even the
        // none item.
        val retCode = (response["retCode"] as? Number)?.toInt() ?: 0
        if (retCode != 1) return emptyList()

        @Suppress("UNCHECKED_CAST")
        val list = response["materiallist"] as? List<Map<*, *>> ?: return emptyList()

        // The none item always comes first, followed by the server entries in response order.
        return mutableListOf<TransitionPanelItem>().also { result ->
            // 第一项始终是"无"转场
            result.add(noneItem())
            // Items are appended to result inside the lambda; entries without a numeric id or a
            // material_name are skipped.
            list.mapNotNull { map ->
                val id = (map["id"] as? Number)?.toInt() ?: return@mapNotNull null
                val name = map["material_name"] as? String ?: return@mapNotNull null
                // The icon source is preview_video, then material_thumbnail, then material_icon,
                // and finally an empty string.
                val iconUrl = map["preview_video"] as? String
                    ?: (map["material_thumbnail"] as? String)
                    ?: (map["material_icon"] as? String)
                    ?: ""
                // down_zip_url is preferred. An empty result makes startDownload return without
                // doing anything.
                val downloadUrl = (map["down_zip_url"] as? String)
                    ?: (map["downUrl"] as? String)
                    ?: ""
                // A missing version becomes 0. It is only stored on the item here.
                val versionCode = (map["ver_code"] as? Number)?.toInt() ?: 0

                // 已解压到本地缓存时直接可用，无网络时仍可选中
                val materialPath = File(
                    getApplication<android.app.Application>().cacheDir,
                    "transitions/$id"
                ).let { path ->
                    if (isTransitionExtracted(path)) path.absolutePath + "/" else null
                }

                // materialPath is null unless the folder already holds a non-.zip file, and null
                // is what routes a click to the download path.
                result.add(
                    TransitionPanelItem(
                        id = id,
                        name = name,
                        iconUrl = iconUrl,
                        downloadUrl = downloadUrl,
                        versionCode = versionCode,
                        materialPath = materialPath
                    )
                )
            }
        }
    }

    // ─── Private: Download ───────────────────────────────────────────────────

    /**
     * 下载流程：
     * 1. 标记为下载中
     * 2. 后台 HTTP 下载 ZIP 并解压到 /transitions/{id}/ 目录
     * 3. 成功 → 标记为已下载，并更新对应 item 的 materialPath，选中并应用
     * 4. 失败 → 移除下载状态
     */
    private fun startDownload(item: TransitionPanelItem, onApplyTransition: (transitionPath: String) -> Unit) {
        // With an empty URL the click has no effect and no download state is set.
        if (item.downloadUrl.isEmpty()) return
        // 防并发保护
        val currentState = _downloadStates.value[item.id]
        if (currentState is TransitionItemDownloadState.Downloading) return

        viewModelScope.launch {
            _downloadStates.update { map ->
                map + (item.id to TransitionItemDownloadState.Downloading())
            }
            // The result is null on any download, unpack or final-check failure.
            val localPath = withContext(Dispatchers.IO) { downloadFile(item) }
            if (localPath != null) {
                // 下载成功：更新 downloadStates 与 items 中的 materialPath
                _downloadStates.update { map -> map + (item.id to TransitionItemDownloadState.Downloaded) }
                // Only a matching id in the list shown now gets the path. If the user has switched
                // categories, the list stays unchanged, but the highlight and the callback below
                // still run.
                _uiState.update { ss ->
                    ss.copy(items = ss.items.map { existing ->
                        if (existing.id == item.id) existing.copy(materialPath = localPath) else existing
                    })
                }
                Timber.d("TransitionPanel: download success id=${item.id} path=$localPath")
                // The highlight is set before the callback, so the panel already shows the item as
                // selected when the transition is applied.
                updateSelectedItem(item.copy(materialPath = localPath))
                onApplyTransition(localPath)
            } else {
                // 下载失败：移除下载状态
                _downloadStates.update { map -> map - item.id }
                Timber.w("TransitionPanel: download failed id=${item.id}")
            }
        }
    }

    /**
     * 同步下载 ZIP 并解压到缓存目录。
     *
     * @return 解压后的目录路径，失败返回 null
     */
    private fun downloadFile(item: TransitionPanelItem): String? {
        val dir = File(
            getApplication<android.app.Application>().cacheDir,
            "transitions/${item.id}"
        )
        // The folder is created before the check, so a missing folder becomes an empty one that
        // does not count as extracted.
        dir.mkdirs()
        // 已解压过则直接复用
        if (isTransitionExtracted(dir)) return dir.absolutePath + "/"

        // The ZIP lives inside the target folder, and isTransitionExtracted ignores .zip files, so
        // a leftover archive does not count as extracted.
        val zipFile = File(dir, "transition.zip")
        return try {
            // ── Step 1: 下载 ZIP ──────────────────────────────────────────
            URL(item.downloadUrl).openStream().use { input ->
                FileOutputStream(zipFile).use { input.copyTo(it) }
            }

            // ── Step 2: 解压到目标目录 ────────────────────────────────────
            ZipInputStream(FileInputStream(zipFile).buffered()).use { zipIn ->
                val dirPrefix = dir.canonicalPath + File.separator
                var entry = zipIn.nextEntry
                while (entry != null) {
                    if (!entry.isDirectory) {
                        // Entry names may contain subfolders. An entry such as "../x" resolves
                        // outside the target folder and is skipped by the canonical-prefix check
                        // below.
                        val outFile = File(dir, entry.name)
                        // 跳过指向目标目录之外的条目
                        if (outFile.canonicalPath.startsWith(dirPrefix)) {
                            outFile.parentFile?.mkdirs()
                            // Copying from zipIn reads only until the end of the current entry.
                            FileOutputStream(outFile).use { out -> zipIn.copyTo(out) }
                        }
                    }
                    zipIn.closeEntry()
                    entry = zipIn.nextEntry
                }
            }

            // ── Step 3: 保存元数据，再删除 ZIP ────────────────────────────
            saveTransitionMeta(dir, item)
            // meta.properties is written before the final check, and that check counts any
            // non-.zip file.
            zipFile.delete()

            // 返回目录路径（用于下载完成后立即应用）
            if (isTransitionExtracted(dir)) dir.absolutePath + "/" else null
        } catch (e: Exception) {
            // Only the ZIP is deleted here; any files already unpacked stay in the folder.
            Timber.e(e, "TransitionPanel: downloadFile failed id=${item.id}")
            // 失败时清理残留文件
            zipFile.delete()
            null
        }
    }

    /** "无"项（第一项始终显示） */
    private fun noneItem() = TransitionPanelItem(
        id = 0,
        name = getApplication<android.app.Application>().getString(R.string.none),
        materialPath = "none",
        isNone = true
    )

    // ─── Private: Update Helpers ─────────────────────────────────────────────

    private fun refreshDownloadStates() {
        // Example: with items [none, A(has path), B(no path)] and B downloading, the result is {A:
        // Downloaded, B: Downloading}; the none item never gets an entry.
        val newStates = _downloadStates.value
            .filterValues { it is TransitionItemDownloadState.Downloading }
            .toMutableMap()
        _uiState.value.items.forEach { item ->
            if (item.isNone) return@forEach
            val existing = _downloadStates.value[item.id]
            if (existing is TransitionItemDownloadState.Downloading) {
                newStates[item.id] = existing
            } else if (item.materialPath != null) {
                newStates[item.id] = TransitionItemDownloadState.Downloaded
            }
        }
        // The map is rebuilt from the current items plus any in-progress downloads: other entries
        // for items not in the list are dropped, while a running download keeps its mark until
        // it finishes and writes its own state.
        _downloadStates.value = newStates
    }

    /**
     * Sets both the current path and the highlight from the clicked item. The click and
     * download-success paths use it, so the highlight follows the user's choice without waiting
     * for setCurrentTransitionPath.
     */
    private fun updateSelectedItem(item: TransitionPanelItem) {
        val materialPath = item.materialPath
        _uiState.update { state ->
            state.copy(
                currentTransitionPath = materialPath,
                items = state.items.map { it.copy(isSelected = it.materialPath == materialPath) }
            )
        }
    }

    /**
     * Has the same effect as setCurrentTransitionPath; loadData uses it when data is already
     * present.
     */
    private fun updateCurrentPath(path: String?) {
        _uiState.update { state ->
            state.copy(
                currentTransitionPath = path,
                items = state.items.map { it.copy(isSelected = it.materialPath == path) }
            )
        }
    }

    /**
     * 判断转场目录是否已解压：扫描目录下是否有非 zip 文件（shader 文件如 .fsh/.json）。
     * 如果只有 zip 残留文件（被删除失败遗留），视为未解压，避免残次状态。
     */
    private fun isTransitionExtracted(dir: File): Boolean {
        if (!dir.isDirectory) return false
        // A null listing from listFiles or an empty folder gives false. Example: a folder with
        // only transition.zip gives false, while one with meta.properties alone gives true.
        return dir.listFiles()?.any { it.isFile && !it.name.endsWith(".zip") } ?: false
    }

    /**
     * 下载成功后将转场元数据（name / iconUrl / id）写入 meta.properties。
     * 下次读取时可直接还原展示。
     */
    private fun saveTransitionMeta(dir: File, item: TransitionPanelItem) {
        // Only name, iconUrl and id are written, with no nameResId, so downloaded items take their
        // display name from "name". Failures are only logged, and the download still counts as
        // successful.
        try {
            val props = java.util.Properties()
            props.setProperty("name", item.name)
            props.setProperty("iconUrl", item.iconUrl)
            props.setProperty("id", item.id.toString())
            FileOutputStream(File(dir, "meta.properties")).use { props.store(it, null) }
        } catch (e: Exception) {
            Timber.w(e, "TransitionPanel: saveTransitionMeta failed id=${item.id}")
        }
    }

    /**
     * 读取 meta.properties 还原转场元数据。文件不存在时返回空 Properties。
     */
    private fun readTransitionMeta(dir: File): java.util.Properties {
        // Returns empty Properties when the file is missing or unreadable, so callers fall back to
        // their defaults.
        val props = java.util.Properties()
        try {
            val metaFile = File(dir, "meta.properties")
            if (metaFile.exists()) {
                FileInputStream(metaFile).use { props.load(it) }
            }
        } catch (e: Exception) {
            Timber.w(e, "TransitionPanel: readTransitionMeta failed dir=${dir.name}")
        }
        return props
    }

    /**
     * 将内置转场从 assets/transitions/{assetDir}/ 提取到 cacheDir/transitions/{id}/。
     * 已提取的目录不再重复。
     */
    private fun extractBuiltinTransitions() {
        val app = getApplication<android.app.Application>()
        val ctx = app.applicationContext
        BUILTIN_TRANSITIONS.forEach { builtin ->
            val targetDir = File(app.cacheDir, "transitions/${builtin.id}")
            // Each built-in is copied only once; an already extracted folder is left as it is.
            if (isTransitionExtracted(targetDir)) return@forEach
            try {
                targetDir.mkdirs()
                val assetPath = "transitions/${builtin.assetDir}"
                // A null asset listing skips this built-in and leaves the folder just created
                // empty.
                val fileNames = ctx.assets.list(assetPath) ?: return@forEach
                fileNames.forEach { fileName ->
                    ctx.assets.open("$assetPath/$fileName").use { input ->
                        FileOutputStream(File(targetDir, fileName)).use { input.copyTo(it) }
                    }
                }
                // 写入元数据（name/iconUrl 用于已下载分类的展示）
                val props = java.util.Properties()
                props.setProperty("name", builtin.name)
                // nameResId 用于精确还原本地化展示，优先于 name
                props.setProperty("nameResId", builtin.nameResId.toString())
                props.setProperty("iconUrl", "")                // builtin 项无网络图标
                props.setProperty("id", builtin.id.toString())
                FileOutputStream(File(targetDir, "meta.properties")).use { props.store(it, null) }
                Timber.d("TransitionPanel: extracted builtin transition id=${builtin.id} assetDir=${builtin.assetDir}")
            } catch (e: Exception) {
                Timber.e(e, "TransitionPanel: extractBuiltinTransitions failed id=${builtin.id}")
                // The whole folder is removed, so a partial copy is not later seen as extracted,
                // and the copy is retried on the next load.
                targetDir.deleteRecursively()
            }
        }
    }
}

// 特殊分类 id
private const val CATEGORY_ID_ALL = 0            // "All"
/**
 * This is the same -999 literal that buildCategoryList and loadItemsForCategory use for the
 * Downloaded category.
 */
private const val CATEGORY_ID_DOWNLOADED = -999 // "Downloaded"

/**
 * 内置转场 assetPath 哨兵值（"无转场"）。
 */
const val TRANSITION_NONE_PATH = "none"

// ─── 内置转场 ────────────────────────────────────────────────────
internal val BUILTIN_TRANSITIONS = listOf(
    BuiltinTransitionMeta(90000, "Slide",   R.string.go_left, "left_1s",     R.drawable.transition_slide),
    BuiltinTransitionMeta(90001, "Fade",    R.string.fade,    "fade_2s",     R.drawable.transition_fade),
    BuiltinTransitionMeta(90002, "Shutter", R.string.shutter, "shutter_1s",  R.drawable.transition_shutter),
    BuiltinTransitionMeta(90004, "Black",   R.string.black,   "black_1s",    R.drawable.transition_black),
    BuiltinTransitionMeta(90005, "White",   R.string.white,   "white_1s",    R.drawable.transition_white),
    BuiltinTransitionMeta(90006, "Blink",   R.string.blink,   "blink_2s",     R.drawable.transition_blink),
)
