/*
 * Holds the screen state for turning a text prompt into an AI video and starts that generation as
 * background work. The UI reads many StateFlows and one-shot SharedFlows and calls the public
 * methods, which change only the private mutable flows behind them. Input text passes through a
 * length clamp, a 500 ms debounce and an undo/redo stack. Templates, model lists and saved prompts
 * come from repositories and network calls, and some are cached in fields. Generation runs in a
 * fixed order: local checks, a points check through PointsManager, a concurrency limit, a database
 * row, then a WorkManager request whose state drives the loading phase.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.ailab

import android.app.Application
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Bundle
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.jalvomex.editor.slideshow.songs.record.album.App
import com.jalvomex.editor.slideshow.songs.record.album.R
import com.jalvomex.editor.slideshow.songs.record.album.analytic.analysis
import com.jalvomex.editor.slideshow.songs.record.album.data.ToolConfigRepository
import com.jalvomex.editor.slideshow.songs.record.album.data.db.AiVideoEntity
import com.jalvomex.editor.slideshow.songs.record.album.data.db.AppDatabase
import com.jalvomex.editor.slideshow.songs.record.album.event.FunctionPointsUpdatedEvent
import com.jalvomex.editor.slideshow.songs.record.album.event.PointUpdateEvent
import com.jalvomex.editor.slideshow.songs.record.album.network.worker.MagicFxWorker
import com.jalvomex.editor.slideshow.songs.record.album.ui.subscribe.PointsCanConsumableStatus
import com.jalvomex.editor.slideshow.songs.record.album.ui.subscribe.PointsManager
import com.jalvomex.editor.slideshow.songs.record.album.util.firebase.FirebaseRemoteConfigs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import timber.log.Timber

class TextToVideoViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Saved prompts. Every call on this repository in this class runs on the calling thread, not
     * on Dispatchers.IO.
     */
    private val historyRepo = HistoryPromptRepository(application)
    /**
     * Last non-empty template list fetched. loadTemplates shows it at once before refreshing, and
     * an empty fetch never overwrites it.
     */
    private var cachedTemplates: List<InspirationTemplate>? = null
    /**
     * Filtered model list from the first successful model request. Once it is set, even to an
     * empty list, openModelSheet reuses it and makes no further request.
     */
    private var cachedModelItems: List<AiModelItem>? = null
    /**
     * Material id waiting to be previewed. It is kept until a loaded template list contains a
     * matching materialId, so initWithMaterialId may be called before or after the templates
     * arrive.
     */
    private var pendingMaterialId: String? = null

    // Inspiration templates
    private val _templates = MutableStateFlow<List<InspirationTemplate>>(emptyList())
    val templates: StateFlow<List<InspirationTemplate>> = _templates.asStateFlow()

    private val _isLoadingTemplates = MutableStateFlow(false)
    val isLoadingTemplates: StateFlow<Boolean> = _isLoadingTemplates.asStateFlow()

    // Input text
    private val _inputText = MutableStateFlow("")
    val inputText: StateFlow<String> = _inputText.asStateFlow()

    // Aspect ratio
    private val _selectedAspectRatio = MutableStateFlow(AspectRatio.NINE_SIXTEEN)
    val selectedAspectRatio: StateFlow<AspectRatio> = _selectedAspectRatio.asStateFlow()

    private val _isAspectRatioExpanded = MutableStateFlow(false)
    val isAspectRatioExpanded: StateFlow<Boolean> = _isAspectRatioExpanded.asStateFlow()

    // Model
    private val _selectedModel = MutableStateFlow<AiModelItem?>(null)
    val selectedModel: StateFlow<AiModelItem?> = _selectedModel.asStateFlow()

    private val _showModelSheet = MutableStateFlow(false)
    val showModelSheet: StateFlow<Boolean> = _showModelSheet.asStateFlow()

    // History
    private val _showHistorySheet = MutableStateFlow(false)
    val showHistorySheet: StateFlow<Boolean> = _showHistorySheet.asStateFlow()

    // Preview template
    private val _previewTemplate = MutableStateFlow<InspirationTemplate?>(null)
    val previewTemplate: StateFlow<InspirationTemplate?> = _previewTemplate.asStateFlow()

    // Points cost
    private val _pointsCostText = MutableStateFlow("")
    val pointsCostText: StateFlow<String> = _pointsCostText.asStateFlow()

    // History grouped by date
    private val _historyGroups = MutableStateFlow<List<HistoryDateSection>>(emptyList())
    val historyGroups: StateFlow<List<HistoryDateSection>> = _historyGroups.asStateFlow()

    // Optimize loading
    private val _isOptimizing = MutableStateFlow(false)
    val isOptimizing: StateFlow<Boolean> = _isOptimizing.asStateFlow()

    // Random button loading
    private val _isRandomLoading = MutableStateFlow(false)
    val isRandomLoading: StateFlow<Boolean> = _isRandomLoading.asStateFlow()

    // AI models loaded from API
    private val _availableModels = MutableStateFlow<List<AiModelItem>>(emptyList())
    val availableModels: StateFlow<List<AiModelItem>> = _availableModels.asStateFlow()

    // History availability
    private val _hasHistory = MutableStateFlow(false)
    val hasHistory: StateFlow<Boolean> = _hasHistory.asStateFlow()

    /**
     * Template whose prompt was last inserted by useInspirationPrompt. onStartGenerate reports it
     * in analytics; clearText and resetGenerateState clear it, but editing the text does not.
     */
    private var currentInspirationTemplate: InspirationTemplate? = null


    // Undo/Redo
    private val _canUndo = MutableStateFlow(false)
    val canUndo: StateFlow<Boolean> = _canUndo.asStateFlow()

    private val _canRedo = MutableStateFlow(false)
    val canRedo: StateFlow<Boolean> = _canRedo.asStateFlow()

    // 请求锁：防止重复提交
    private val _isRequesting = MutableStateFlow(false)
    val isRequesting: StateFlow<Boolean> = _isRequesting.asStateFlow()

    // 并发上限弹窗
    private val _showConcurrentLimitAlert = MutableStateFlow(false)
    val showConcurrentLimitAlert: StateFlow<Boolean> = _showConcurrentLimitAlert.asStateFlow()
    private val _concurrentLimitMaxCount = MutableStateFlow(1)
    val concurrentLimitMaxCount: StateFlow<Int> = _concurrentLimitMaxCount.asStateFlow()

    // 步进式生成进度动画状态
    internal val _loadingPhase =
        MutableStateFlow<com.jalvomex.editor.slideshow.songs.record.album.ui.common.loading.AiGenerateLoadingPhase?>(
            null
        )
    val loadingPhase: StateFlow<com.jalvomex.editor.slideshow.songs.record.album.ui.common.loading.AiGenerateLoadingPhase?> =
        _loadingPhase.asStateFlow()

    // 生成事件（Toast/导航）
    internal val _generateEventFlow = MutableSharedFlow<TextToVideoGenEvent>(extraBufferCapacity = 1)
    /**
     * tryEmit on these flows never suspends. With no collector the event is dropped, and with a
     * slow collector one event can wait in the buffer.
     */
    val generateEventFlow: SharedFlow<TextToVideoGenEvent> = _generateEventFlow.asSharedFlow()

    // 后台生成中标记
    private val _isGeneratingInBackground = MutableStateFlow(false)
    val isGeneratingInBackground: StateFlow<Boolean> = _isGeneratingInBackground.asStateFlow()

    // Scroll to top event (triggered on inspiration click)
    private val _scrollToTopEvent = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val scrollToTopEvent: SharedFlow<Unit> = _scrollToTopEvent.asSharedFlow()

    // 积分配置异常弹窗（服务器返回配置外的积分类型）
    private val _showPointsTypeInvalidAlert = MutableStateFlow(false)
    val showPointsTypeInvalidAlert: StateFlow<Boolean> = _showPointsTypeInvalidAlert.asStateFlow()

    // 积分余额不足 → 导航到积分购买页
    private val _openPointsPurchaseEvent = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val openPointsPurchaseEvent: SharedFlow<Unit> = _openPointsPurchaseEvent.asSharedFlow()

    // 非VIP用户 → 导航到订阅页
    private val _openSubscribeEvent = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val openSubscribeEvent: SharedFlow<Unit> = _openSubscribeEvent.asSharedFlow()

    // 动态tool数据
    private var toolMaterialId: String = ""
    private var toolConsumeType: String = ""
    private var toolPlatformId: String = ""

    // 输入文本的撤销/重做历史
    private val historyStack = mutableListOf("")
    private var currentHistoryIndex = 0

    private val _canSelectOneOne = MutableStateFlow(true)
    val canSelectOneOne: StateFlow<Boolean> = _canSelectOneOne.asStateFlow()
    /**
     * Consume types whose models cannot use 1:1. updateRatioRestriction checks the selected
     * model's consumableType against this set.
     */
    private val NOT_SUPPORT_RATIO_ONE_ONE_CONSUME_TYPES = setOf(
        "text2vid_google_veo3_aud",
        "text2vid_google_veo3_noaud"
    )

    /**
     * The cost text computed here uses DEFAULT_CONSUME_TYPE, because no tool data has arrived yet.
     * initToolMaterial recomputes it later. Registering here pairs with the unregister in
     * onCleared.
     */
    init {
        loadTemplates()
        checkHistory()
        loadPointsCost()
        EventBus.getDefault().register(this)
    }

    /**
     * Unregistering stops EventBus from delivering point events to this cleared instance.
     */
    override fun onCleared() {
        super.onCleared()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Both point events only recompute the cost text for the current consume type.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPointUpdateEvent(event: PointUpdateEvent) {
        loadPointsCost()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFunctionPointsUpdatedEvent(event: FunctionPointsUpdatedEvent) {
        loadPointsCost()
    }

    private fun loadPointsCost() {
        val consumeType = resolveConsumeType()
        _pointsCostText.value = PointsManager.getInstance().getRequiredFunctionPointsString(consumeType)
    }

    /**
     * 获取实际使用的 consumeType（优先从API配置中取，fallback到hardcoded）
     */
    private fun resolveConsumeType(): String {
        // A blank value such as "" or "  " selects DEFAULT_CONSUME_TYPE. Any other value is
        // returned unchanged.
        val type = toolConsumeType.takeIf { it.isNotBlank() } ?: DEFAULT_CONSUME_TYPE
        return type
    }

    /**
     * 关闭积分配置异常弹窗
     */
    fun dismissPointsTypeInvalidAlert() {
        _showPointsTypeInvalidAlert.value = false
    }

    /**
     * 点击Retry → 重试请求积分配置接口
     */
    fun retryLoadPointsConfigs() {
        _showPointsTypeInvalidAlert.value = false
        // Fetches the configs again, then recomputes the cost text once that call returns.
        viewModelScope.launch {
            PointsManager.getInstance().getFunctionPointsConfigs()
            loadPointsCost()
        }
    }

    /**
     * 接收传入的tool数据
     */
    fun initToolMaterial(materialId: String, consumeType: String, platformId: String) {
        toolMaterialId = materialId
        toolConsumeType = consumeType
        toolPlatformId = platformId
        Timber.tag("TTV-tool2025").d(
            "initToolMaterial | materialId=$materialId | consumeType=$consumeType | platformId=$platformId"
        )
        // A non-empty material id means the caller supplied the tool data. An empty one triggers a
        // lookup by function type. The consume type and platform given here stay stored unless
        // that lookup finds a model.
        if (materialId.isNotEmpty()) {
            loadPointsCost()
        } else {
            loadToolMaterialFromServer()
        }
    }

    /**
     * 从ToolConfigRepository按functionType获取MagicFxItemModel
     */
    private fun loadToolMaterialFromServer() {
        viewModelScope.launch {
            ToolConfigRepository.ensureLoaded()
            // If no model exists for this function type, the fields keep the values
            // initToolMaterial stored. Note that the consume type is taken from the model's
            // categoryId.
            val model = ToolConfigRepository.getMagicFxItemModel("texttovideo") ?: return@launch
            toolMaterialId = model.materialId
            toolConsumeType = model.categoryId
            toolPlatformId = model.platformId
            Timber.tag("TTV-tool2025").d(
                "loadToolMaterialFromServer | id=$toolMaterialId | consumeType=$toolConsumeType | platformId=$toolPlatformId"
            )
            loadPointsCost()
        }
    }

    /**
     * Stores the id and tries to match it now. Otherwise loadTemplates matches it when templates
     * arrive.
     */
    fun initWithMaterialId(materialId: String) {
        pendingMaterialId = materialId
        showPendingMaterialIfReady()
    }

    fun loadTemplates() {
        // Shows the cached list at once, then refreshes it below, so the screen is not empty while
        // the request runs.
        cachedTemplates?.let {
            if (it.isNotEmpty()) {
                _templates.value = it
                showPendingMaterialIfReady()
            }
        }
        viewModelScope.launch {
            _isLoadingTemplates.value = true
            val result = withContext(Dispatchers.IO) {
                loadInspirationTemplates()
            }
            _isLoadingTemplates.value = false
            // An empty result keeps the templates already shown and leaves the cache unchanged.
            if (result.isNotEmpty()) {
                cachedTemplates = result
                _templates.value = result
                showPendingMaterialIfReady()
            }
        }
    }

    private fun checkHistory() {
        // Reads the repository synchronously on the main thread during init.
        _hasHistory.value = historyRepo.hasAny()
    }

    private fun showPendingMaterialIfReady() {
        val materialId = pendingMaterialId ?: return
        val templates = _templates.value
        // With no templates yet, the pending id stays set for the next template load.
        if (templates.isEmpty()) return
        val match = templates.find { it.materialId == materialId }
        if (match != null) {
            _previewTemplate.value = match
            pendingMaterialId = null
        }
    }

    // --- Input text ---
    private var debounceJob: Job? = null

    /**
     * Text longer than the limit is cut. For example, 1600 characters become the first 1500
     * characters.
     */
    fun onInputTextChange(text: String) {
        val clamped = if (text.length > MAX_INPUT_LENGTH) text.take(MAX_INPUT_LENGTH) else text
        _inputText.value = clamped
        // 撤销/重做中，只更新显示不记录历史
        if (isInUndoRedoOperation) return
        // Each change cancels the previous job, so only text that is still present 500 ms after
        // the last change becomes a history entry.
        debounceJob?.cancel()
        debounceJob = viewModelScope.launch {
            delay(500)
            commitPendingChanges(clamped)
        }
    }

    private fun commitPendingChanges(newText: String) {
        // getOrNull keeps an index outside the stack from throwing; such an index is compared
        // against empty text.
        val lastText = historyStack.getOrNull(currentHistoryIndex) ?: ""
        if (newText == lastText) return // 与当前历史一致，无需追加
        // 分叉处理：如果不在栈尖，截断后面的
        if (currentHistoryIndex < historyStack.size - 1) {
            // Example: stack ["", "a", "ab"] at index 1 after an undo, and the text "ax" is
            // committed. "ab" is removed, "ax" is added, and the stack becomes ["", "a", "ax"] at
            // index 2.
            historyStack.subList(currentHistoryIndex + 1, historyStack.size).clear()
        }
        historyStack.add(newText)
        currentHistoryIndex = historyStack.size - 1
        // 限制最大50步，丢弃最老的
        if (historyStack.size > MAX_HISTORY_SIZE) {
            // When the stack reaches 51 entries, the oldest entry is dropped and the index moves
            // from 50 to 49, so it still points at the newest entry.
            historyStack.removeAt(0)
            currentHistoryIndex--
        }
        updateUndoRedoState()
    }

    fun performUndo() {
        // Any text still waiting in the debounce is committed first, so undo steps back from what
        // is on screen. Example: stack ["", "hi"], and "hi!" is typed within 500 ms. "hi!" is
        // committed at index 2, then undo shows "hi".
        debounceJob?.cancel()
        commitPendingChanges(_inputText.value)
        if (currentHistoryIndex <= 0) return
        currentHistoryIndex--
        isInUndoRedoOperation = true // 撤销/重做中
        // The flag is set around this assignment, so a call to onInputTextChange made during it
        // only updates the text.
        _inputText.value = historyStack[currentHistoryIndex]
        isInUndoRedoOperation = false
        updateUndoRedoState()
    }

    // 撤销/重做中，跳过历史记录
    private var isInUndoRedoOperation = false

    fun performRedo() {
        // At the newest entry there is nothing to redo, and the call does nothing.
        if (currentHistoryIndex >= historyStack.size - 1) return
        currentHistoryIndex++
        isInUndoRedoOperation = true
        _inputText.value = historyStack[currentHistoryIndex]
        isInUndoRedoOperation = false
        updateUndoRedoState()
    }

    private fun updateUndoRedoState() {
        // These two flags follow the index after every change to the stack or the position.
        _canUndo.value = currentHistoryIndex > 0
        _canRedo.value = currentHistoryIndex < historyStack.size - 1
    }

    fun selectAspectRatio(ratio: AspectRatio) {
        // A 1:1 request is ignored while the selected model disallows it, and the menu then stays
        // open.
        if (ratio == AspectRatio.ONE_ONE && !_canSelectOneOne.value) return
        _selectedAspectRatio.value = ratio
        _isAspectRatioExpanded.value = false
    }

    fun toggleAspectRatioExpanded() {
        _isAspectRatioExpanded.value = !_isAspectRatioExpanded.value
    }

    fun collapseAspectRatioExpanded() {
        _isAspectRatioExpanded.value = false
    }

    fun selectModel(model: AiModelItem) {
        // Closing the sheet, recomputing the cost text and recomputing the 1:1 restriction all
        // follow every model choice.
        _selectedModel.value = model
        _showModelSheet.value = false
        loadPointsCost()
        updateRatioRestriction(model)
    }

    private fun updateRatioRestriction(model: AiModelItem) {
        // A null consumableType becomes "", which is not in the set, so 1:1 stays allowed.
        val consumeType = model.consumableType ?: ""
        val shouldDisable = consumeType in NOT_SUPPORT_RATIO_ONE_ONE_CONSUME_TYPES
        _canSelectOneOne.value = !shouldDisable
        // Example: the model changes to one of the listed types while 1:1 is selected. The ratio
        // moves to 9:16 so the selection is always allowed.
        if (shouldDisable && _selectedAspectRatio.value == AspectRatio.ONE_ONE) {
            _selectedAspectRatio.value = AspectRatio.NINE_SIXTEEN
        }
    }

    fun openModelSheet() {
        viewModelScope.launch {
            // Captured before the request, so the selection is applied as it stood when the sheet
            // was opened.
            val currentSelectedId = _selectedModel.value?.materialId
            cachedModelItems?.let {
                _availableModels.value = applySelection(it, currentSelectedId)
                _showModelSheet.value = true
                return@launch
            }
            val response = withContext(Dispatchers.IO) { fetchModelList() }
            // Only a non-null response with retCode 1 fills the list. Any other result shows an
            // empty sheet.
            if (response != null && response.retCode == 1) {
                val resourceUrl = response.resourceUrl ?: ""
                // Keeps items that have a non-empty platform and also a non-empty consumeType or
                // materialType. A null materialList gives an empty list.
                val items = response.materialList?.filter {
                    !it.multiPara?.platform.isNullOrEmpty() &&
                            (!it.multiPara?.consumeType.isNullOrEmpty() || !it.materialType.isNullOrEmpty())
                }?.map { it.toAiModelItem(resourceUrl) } ?: emptyList()
                cachedModelItems = items
                _availableModels.value = applySelection(items, currentSelectedId)
            } else {
                Timber.tag("TTV-models").w("openModelSheet API failed: retCode=${response?.retCode}")
                _availableModels.value = emptyList()
            }
            _showModelSheet.value = true
        }
    }

    private fun applySelection(items: List<AiModelItem>, selectedId: String?): List<AiModelItem> {
        if (items.isEmpty()) {
            return items
        }
        // With no selection, the first item is marked. Example: items A, B and selectedId null
        // gives A selected. A selectedId that is not in the list marks none.
        val effectiveSelectedId = selectedId ?: items.first().materialId
        return items.map { it.copy(isSelected = it.materialId == effectiveSelectedId) }
    }

    fun dismissModelSheet() {
        _showModelSheet.value = false
    }

    // --- History ---
    fun openHistorySheet() {
        // Regrouped from the repository on every opening, so the sheet reflects deletions and new
        // prompts.
        _historyGroups.value = historyRepo.getGroupedByDate()
        _showHistorySheet.value = true
        analysis("文生视频_历史")
    }

    fun dismissHistorySheet() {
        _showHistorySheet.value = false
    }

    fun selectHistoryPrompt(item: HistoryPromptItem) {
        historyRepo.updateUsage(item)
        // The chosen prompt is committed to the undo history at once, not after the debounce.
        setTextAndCommit(item.text)
        _showHistorySheet.value = false
    }

    fun deleteHistoryPrompt(item: HistoryPromptItem) {
        historyRepo.delete(item)
        // Both the groups and the history flag are reread after a delete, so deleting the last
        // prompt hides the history entry point.
        _historyGroups.value = historyRepo.getGroupedByDate()
        _hasHistory.value = historyRepo.hasAny()
    }

    // --- Inspiration templates ---
    fun onInspirationTemplateClick(template: InspirationTemplate) {
        _previewTemplate.value = template
        analysis("素材展示", Bundle().apply {
            putString("param1", template.materialId)
            putString("param2", template.materialType)
        })
    }

    fun useInspirationPrompt(template: InspirationTemplate) {
        // Ignored while optimizing, so the prompt cannot be replaced during that work.
        if (_isOptimizing.value) return
        setTextAndCommit(template.prompt)
        currentInspirationTemplate = template
        _previewTemplate.value = null
        // Asks the UI to scroll up so the inserted prompt is visible.
        _scrollToTopEvent.tryEmit(Unit)
        analysis("素材下载", Bundle().apply {
            putString("param1", template.materialId)
            putString("param2", template.materialType)
        })
        // The template-specific event is logged only when the template carries an analysis name.
        if (template.analysis.isNotEmpty()) {
            analysis("模版_点击_${template.analysis}")
        }
    }

    fun clearText() {
        setTextAndCommit("")
        currentInspirationTemplate = null
    }

    // --- Preview ---
    fun dismissPreview() {
        _previewTemplate.value = null
    }

    // --- Random ---
    fun randomPrompt() {
        // A second tap while loading or optimizing is ignored.
        if (_isOptimizing.value || _isRandomLoading.value) return
        _isRandomLoading.value = true
        // The empty text is committed to history before the 1 s wait, so undo after a random
        // prompt returns to empty text.
        setTextAndCommit("")

        viewModelScope.launch {
            delay(1000)
            // randomOrNull returns null only when the key list is empty.
            val key = LOCAL_INSPIRATION_KEYS.randomOrNull()
            if (key == null) {
                _isRandomLoading.value = false
                return@launch
            }

            val app = getApplication<Application>()
            // getIdentifier returns 0 when no string resource has that name, and the key itself is
            // then shown as the prompt.
            val resId = app.resources.getIdentifier(key, "string", app.packageName)
            val promptText = if (resId != 0) app.getString(resId) else key

            setTextAndCommit(promptText)
            _isRandomLoading.value = false
            analysis("文生视频_随机")
        }
    }

    fun dismissConcurrentLimitAlert() {
        _showConcurrentLimitAlert.value = false
    }

    fun onStartGenerate(
        onNeedShowToast: ((String) -> Unit) = {},
    ) {
        // The trimmed prompt is what is checked, saved to history and sent.
        val prompt = _inputText.value.trim()
        val context = getApplication<Application>()

        // A request already in progress makes every further tap a no-op until _isRequesting is
        // cleared.
        if (_isRequesting.value) {
            return
        }

        _isGeneratingInBackground.value = false

        if (prompt.isBlank()) {
            onNeedShowToast(context.getString(R.string.hp550))
            return
        }
        // onInputTextChange already clamps typed text, but setTextAndCommit does not clamp prompts
        // from history, templates or random keys, so this check covers those.
        if (prompt.length > MAX_INPUT_LENGTH) {
            onNeedShowToast(context.getString(R.string.hp170))
            return
        }
        if (!isNetworkAvailable()) {
            onNeedShowToast(context.getString(R.string.fp269))
            return
        }

        // Saved before the points checks, so the prompt enters history even when generation is
        // then blocked.
        historyRepo.savePrompt(prompt)
        _hasHistory.value = true

        // === 积分配置类型验证 ===
        val consumeType = resolveConsumeType()
        val pointStatus =
            PointsManager.getInstance().judgePointsCanUse(consumeType)

        // TYPE_INVALID shows the retry alert. INVALID shows a toast. UNAVAILABLE routes VIP users
        // to buy points and others to subscribe. NEED_VIP stops only non-VIP users. AVAILABLE
        // continues.
        when (pointStatus) {
            PointsCanConsumableStatus.TYPE_INVALID -> {
                _showPointsTypeInvalidAlert.value = true
                return
            }

            PointsCanConsumableStatus.INVALID -> {
                onNeedShowToast(context.getString(R.string.fp269))
                return
            }

            PointsCanConsumableStatus.UNAVAILABLE -> {
                if (App.get().isVip) {
                    _openPointsPurchaseEvent.tryEmit(Unit)
                } else {
                    _openSubscribeEvent.tryEmit(Unit)
                }
                return
            }

            PointsCanConsumableStatus.NEED_VIP -> {
                // A VIP user with NEED_VIP falls through and continues like AVAILABLE.
                if (!App.get().isVip) {
                    _openSubscribeEvent.tryEmit(Unit)
                    return
                }
            }

            PointsCanConsumableStatus.AVAILABLE -> {}
        }

        // 素材来源埋点
        currentInspirationTemplate?.let { template ->
            analysis("素材导出", Bundle().apply {
                putString("param1", template.materialId)
                putString("param2", template.materialType)
            })
            if (template.analysis.isNotEmpty()) {
                analysis("模版_绘制_${template.analysis}")
            }
        }

        // 比例埋点（AI文生视频-1:1、-9:16、-16:9）
        when (_selectedAspectRatio.value) {
            // Exactly one ratio event is logged per accepted request.
            AspectRatio.ONE_ONE -> analysis("文生视频_1_1")
            AspectRatio.NINE_SIXTEEN -> analysis("文生视频_9_16")
            AspectRatio.SIXTEEN_NINE -> analysis("文生视频_16_9")
        }

        // Set before the coroutine starts, so taps during the running count are rejected by the
        // check above. Each early exit in the coroutine clears it again.
        _isRequesting.value = true
        viewModelScope.launch {
            val limitMaxCount = FirebaseRemoteConfigs.getInstance().maxConcurrentCount
            // Counts running generations on the IO dispatcher before any row or work request is
            // created.
            val runningCount = withContext(Dispatchers.IO) { countRunningMagicFx(this@TextToVideoViewModel) }

            // Example: a remote limit of 2 with 2 running shows the alert with the number 2, and
            // nothing is inserted or enqueued.
            if (runningCount >= limitMaxCount) {
                _showConcurrentLimitAlert.value = true
                _concurrentLimitMaxCount.value = limitMaxCount
                _isRequesting.value = false
                return@launch
            }

            // === 积分充足 → 发起API请求 ===
            _isRequesting.value = true
            _loadingPhase.value =
                com.jalvomex.editor.slideshow.songs.record.album.ui.common.loading.AiGenerateLoadingPhase.UPLOADING

            val tool = toolMaterialId
            // A blank platform falls back to DEFAULT_PLAT_FORM_ID. The material id has no fallback
            // and may be empty.
            val platform = toolPlatformId.ifBlank { DEFAULT_PLAT_FORM_ID }
            val aspectRatio = _selectedAspectRatio.value.label

            Timber.tag("TTV-generate").d(
                "onStartGenerate | toolMaterialId=$tool | toolPlatformId=$platform | toolConsumeType=$consumeType | template=${currentInspirationTemplate?.title ?: "NULL"} | aspectRatio=$aspectRatio"
            )

            val db = AppDatabase.getInstance(context)
            // The consume type is stored in categoryId, where recovery and retry read it.
            val entity = AiVideoEntity(
                netWorkStatus = 2,
                platformId = platform,
                categoryId = consumeType,
                materialId = tool,
                function = "texttovideo",
                prompt = "$PROMPT_HD_PREFIX$prompt",
                aspectRatio = aspectRatio,
                isNew = true
            )
            // The insert runs on the IO dispatcher. A negative id is treated as a failed insert.
            val entityId = withContext(Dispatchers.IO) { insertAiVideoEntity(db, entity) }

            if (entityId < 0) {
                // Emits an error event and clears the request flag and loading phase, so the user
                // can try again.
                _generateEventFlow.tryEmit(TextToVideoGenEvent.Error(0))
                resetGenerateState()
                return@launch
            }

            Timber.tag("TTV-generate").d(
                "DB inserted | entityId=$entityId | materialId=$tool | platformId=$platform"
            )

            // The input data repeats the row's values and adds entityId, so the work request and
            // the inserted row can be matched.
            val workRequest = OneTimeWorkRequestBuilder<MagicFxWorker>()
                .addTag("magicfx")
                .setInputData(
                    workDataOf(
                        "functionType" to "texttovideo",
                        "prompt" to "$PROMPT_HD_PREFIX$prompt",
                        "aspectRatio" to aspectRatio,
                        "materialId" to tool,
                        "platformId" to platform,
                        "consumeType" to consumeType,
                        "entityId" to entityId
                    )
                )
                .build()

            // The collection below runs in viewModelScope. It stops when the view model is
            // cleared, even if the work itself keeps running.
            val workManager = WorkManager.getInstance(context)
            workManager.enqueue(workRequest)

            // Drives the loading phase from the state of this one work request. States without a
            // branch, such as ENQUEUED or BLOCKED, leave the phase as it is.
            // Drives the loading phase and the result events from the state of this one work
            // request.
            workManager.getWorkInfoByIdFlow(workRequest.id)
                .collect(GenerateStateCollector(this@TextToVideoViewModel))
        }
    }

    /**
     * Hides the loading UI and allows new requests while the work keeps running. The collector
     * started in onStartGenerate stays active, and the background flag tells the UI that a
     * generation is still running.
     */
    fun dismissGenerateLoading() {
        _isRequesting.value = false
        _loadingPhase.value = null
        _isGeneratingInBackground.value = true
    }

    /**
     * Internal so that collaborators in the same module can end a request. It also forgets the
     * template, so the next generation logs no template analytics unless a template is chosen
     * again.
     */
    internal fun resetGenerateState() {
        _isRequesting.value = false
        _loadingPhase.value = null
        currentInspirationTemplate = null
    }


    /**
     * Checks only that the active network declares internet capability. A missing service, network
     * or capability object counts as offline.
     */
    private fun isNetworkAvailable(): Boolean {
        val connectivityManager = getApplication<Application>().getSystemService(
            ConnectivityManager::class.java
        ) ?: return false
        val network = connectivityManager.activeNetwork ?: return false
        val capabilities = connectivityManager.getNetworkCapabilities(network) ?: return false
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }

    private fun setTextAndCommit(text: String) {
        // Cancels any pending debounce and commits at once, so programmatic text becomes one
        // history entry immediately.
        debounceJob?.cancel()
        _inputText.value = text
        commitPendingChanges(text)
    }

    companion object {
        /**
         * Limit used both to clamp typed text and to reject longer prompts at generate time.
         */
        const val MAX_INPUT_LENGTH = 1500
        private const val DEFAULT_PLAT_FORM_ID = "text-video"
        private const val DEFAULT_CONSUME_TYPE = "texttovideonew_aiqi"
        /**
         * Prepended to the prompt in both the database row and the work input. For example, "a
         * cat" is sent as "HD.a cat".
         */
        private const val PROMPT_HD_PREFIX = "HD."
        /**
         * Maximum number of entries kept in historyStack, counting the starting empty entry.
         */
        private const val MAX_HISTORY_SIZE = 50

        /**
         * String resource names that randomPrompt resolves through getIdentifier. A name without a
         * matching resource is used as the prompt text itself.
         */
        private val LOCAL_INSPIRATION_KEYS = listOf(
            "hp203", "hp204",
            "hp205", "hp206", "hp207", "hp208", "hp209", "hp210", "hp211", "hp212",
            "hp213", "hp214", "hp215", "hp216", "hp217", "hp218", "hp219", "hp220",
            "hp221", "hp222", "hp223", "hp224", "hp225", "hp226", "hp227", "hp228",
            "hp229", "hp230", "hp231", "hp232", "hp233", "hp234", "hp235", "hp236",
            "hp237", "hp238", "hp239", "hp240", "hp241", "hp242", "hp243", "hp244",
            "hp245", "hp246", "hp247", "hp248", "hp249", "hp250", "hp251", "hp252",
            "hp253", "hp254", "hp255", "hp256", "hp257", "hp258", "hp259", "hp260",
            "hp261", "hp262", "hp263", "hp264", "hp265", "hp266", "hp267", "hp268",
            "hp269", "hp270", "hp271", "hp272", "hp273", "hp274", "hp275", "hp276",
            "hp277", "hp278", "hp279", "hp280", "hp281", "hp282"
        )
    }
}
