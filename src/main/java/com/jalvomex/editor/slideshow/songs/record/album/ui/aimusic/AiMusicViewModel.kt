/*
 * Backs an AI music creation screen whose state lives in one immutable snapshot that each action
 * replaces through copy, with an instrumental tab and a lyrics tab whose text fields keep their
 * own undo/redo histories. A one-time guide, tracked by a shared preferences flag, prefills a
 * preset and gates refreshWithModel. onCreate checks for a request already in progress, then
 * network, then point eligibility, then inserts a database row, enqueues unique WorkManager work
 * and turns work states into loading phases, one-shot events and toasts. startAiWriteLyrics checks
 * eligibility the same way, calls EnergyService off the main thread and pushes the returned lyrics
 * into the lyrics history. Point cost text is loaded at construction and reloaded on EventBus
 * events; the registration made in init is undone in onCleared.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.aimusic

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.sysalor.aiservice.AIServiceLib
import com.sysalor.aiservice.api.ErrorCode
import com.sysalor.aiservice.bean.AiServiceConfig
import com.sysalor.aiservice.service.EnergyService
import com.sysalor.points.api.PointsApi
import com.jalvomex.editor.slideshow.songs.record.album.App
import com.jalvomex.editor.slideshow.songs.record.album.R
import com.jalvomex.editor.slideshow.songs.record.album.analytic.analysis
import com.jalvomex.editor.slideshow.songs.record.album.data.db.AiMusicEntity
import com.jalvomex.editor.slideshow.songs.record.album.data.db.AppDatabase
import com.jalvomex.editor.slideshow.songs.record.album.event.FunctionPointsUpdatedEvent
import com.jalvomex.editor.slideshow.songs.record.album.event.PointUpdateEvent
import com.jalvomex.editor.slideshow.songs.record.album.network.worker.AiMusicWorker
import com.jalvomex.editor.slideshow.songs.record.album.ui.aimusic.model.AiMusicGenerateReqModel
import com.jalvomex.editor.slideshow.songs.record.album.ui.aimusic.model.AiMusicGenerateReqType
import com.jalvomex.editor.slideshow.songs.record.album.ui.aimusic.model.AiMusicGenerateType
import com.jalvomex.editor.slideshow.songs.record.album.ui.aimusic.model.AiMusicGuideStepType
import com.jalvomex.editor.slideshow.songs.record.album.ui.aimusic.model.AiMusicReqStateType
import com.jalvomex.editor.slideshow.songs.record.album.ui.aimusic.model.TextInputHistoryState
import com.jalvomex.editor.slideshow.songs.record.album.ui.common.loading.AiGenerateLoadingPhase
import com.jalvomex.editor.slideshow.songs.record.album.ui.subscribe.PointsCanConsumableStatus
import com.jalvomex.editor.slideshow.songs.record.album.ui.subscribe.PointsManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import java.util.UUID

/**
 * Activities talk to it through uiState, three one-shot SharedFlows and toast callbacks passed
 * into onCreate and startAiWriteLyrics.
 */
class AiMusicViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Every change reads _uiState.value and writes back a copy, so the latest snapshot is the base
     * for the next edit and unrelated fields carry over.
     */
    private val _uiState = MutableStateFlow(AiMusicUiState())
    val uiState: StateFlow<AiMusicUiState> = _uiState.asStateFlow()

    // 生成状态事件流
    private val _reqEventFlow = MutableSharedFlow<AiMusicReqStateType>(extraBufferCapacity = 1)
    val reqEventFlow: SharedFlow<AiMusicReqStateType> = _reqEventFlow.asSharedFlow()

    // 单项购买
    private val _openPointsPurchaseEvent = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val openPointsPurchaseEvent: SharedFlow<Unit> = _openPointsPurchaseEvent.asSharedFlow()

    // 订阅
    private val _openSubscribeEvent = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val openSubscribeEvent: SharedFlow<Unit> = _openSubscribeEvent.asSharedFlow()

    /**
     * Holds only the already_show_ai_music_guide flag, which checkGuide and refreshWithModel read
     * and finishGuide sets.
     */
    private val prefs = application.getSharedPreferences("ai_music_prefs", Context.MODE_PRIVATE)
    private val db = AppDatabase.getInstance(application)

    /** 页面进入来源，赋值后检查是否需要显示引导 */
    var enterType: Int = 0
        set(value) {
            // checkGuide runs on every assignment, including a repeat of the same value, so
            // setting this is what can put the screen into guide mode.
            field = value
            checkGuide()
        }

    companion object {
        /**
         * Both onCreate and checkOngoingWork use this name, so checkOngoingWork can find work that
         * onCreate started before the ViewModel was recreated.
         */
        private const val WORK_NAME_AI_MUSIC = "ai_music_generate"
        /**
         * Passed both to judgePointsCanUse and to AiServiceConfig, so the eligibility check and
         * the actual charge refer to the same consume type.
         */
        private const val CONSUME_TYPE_LYRICS_EXPANSION = "Lyrics_expansion"
    }

    /**
     * Runs in this order: preset list, cost text, EventBus registration, then reattaching to any
     * active work. checkGuide is not called here; it waits for enterType to be set.
     */
    init {
        initInspireStyles()
        loadPointsCost()
        // 注册事件总线，监听 PointUpdateEvent / FunctionPointsUpdatedEvent
        EventBus.getDefault().register(this)
        // 检查是否有正在进行的 Worker（页面重新进入时恢复请求状态）
        checkOngoingWork()
    }

    /**
     * Matches the register call in init; without it EventBus would keep delivering events to this
     * cleared instance.
     */
    override fun onCleared() {
        super.onCleared()
        EventBus.getDefault().unregister(this)
    }

    // ─── EventBus 监听 ───────────────────────────────────────────────────────────

    /**
     * 积分发生变化，刷新积分消耗文案
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPointUpdateEvent(event: PointUpdateEvent) {
        // Recomputes the cost text and its visibility from PointsManager, the same way as at
        // construction.
        loadPointsCost()
    }

    /**
     * 功能单项积分配置更新，更新页面积分消耗文案
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFunctionPointsUpdatedEvent(event: FunctionPointsUpdatedEvent) {
        // A new per-function points config can change the ai_music cost string, so the label is
        // rebuilt.
        loadPointsCost()
    }

    // ─── 刷新 / 重新编辑 ──────────────────────────────────────────────────────────

    /**
     * 根据传入的 [model] 刷新各 Tab 数据（引导完成后才生效）。
     */
    fun refreshWithModel(model: AiMusicGenerateReqModel) {
        // Until the guide has finished, the model is dropped rather than queued, so it has no
        // effect even after the guide ends.
        val guideShown = prefs.getBoolean("already_show_ai_music_guide", false)
        // 引导未完成时不刷新
        if (!guideShown) return

        // Treats the [Instrumental] placeholder as no lyrics. For example, INSTRUMENTAL with "la
        // la" opens the lyrics tab, while INSTRUMENTAL with "[Instrumental]" or "" opens the
        // instrumental tab.
        val hasLyrics = model.lyricsStr.isNotEmpty() && model.lyricsStr != "[Instrumental]"
        if (model.generateType == AiMusicGenerateType.LYRICS_MODE ||
            (model.generateType == AiMusicGenerateType.INSTRUMENTAL && hasLyrics)
        ) {
            // 情况①歌词模式 / 情况③ instrumental 含歌词 → 切到歌词模式，写入歌词和风格描述
            val newLyrics = if (model.lyricsStr.isNotEmpty()) _uiState.value.lyricsHistory.addText(model.lyricsStr) else _uiState.value.lyricsHistory
            val newStyle = if (model.songStyle.isNotEmpty()) _uiState.value.lyricsSongDescHistory.addText(model.songStyle) else _uiState.value.lyricsSongDescHistory
            _uiState.value = _uiState.value.copy(
                currentTab = AiMusicGenerateType.LYRICS_MODE,
                lyricsHistory = newLyrics,
                lyricsSongDescHistory = newStyle
            )
        } else {
            // 情况② instrumental 无歌词（含 [Instrumental]）→ 切到音乐模式，写入风格描述
            val newDesc = if (model.songStyle.isNotEmpty()) _uiState.value.instrumentDescHistory.addText(model.songStyle) else _uiState.value.instrumentDescHistory
            _uiState.value = _uiState.value.copy(
                currentTab = AiMusicGenerateType.INSTRUMENTAL,
                instrumentDescHistory = newDesc
            )
        }
        // The tab and the texts may both have changed, so the create button is recomputed against
        // the new tab.
        refreshCreateBtnEnable()
    }

    // ─── 音乐模式逻辑 ─────────────────────────────────────────────────────────────

    /**
     * 初始化音乐风格预设 Inspire 列表（string 资源 id 对）
     */
    private fun initInspireStyles() {
        // Each pair is two string resource ids, and a pair's list position is the inspire index
        // the UI stores. guideNext assumes that R.string.fp626 is at index 1, so reordering this
        // list breaks the guide's preselection.
        val styles = listOf(
            R.string.fp362 to R.string.fp634,
            R.string.fp363 to R.string.fp626,
            R.string.fp364 to R.string.fp633,
            R.string.fp365 to R.string.fp632,
            R.string.fp366 to R.string.fp631,
            R.string.fp367 to R.string.fp630,
            R.string.fp368 to R.string.fp629,
            R.string.fp369 to R.string.fp628,
            R.string.fp370 to R.string.fp627,
        )
        _uiState.value = _uiState.value.copy(instrumentInspireList = styles)
    }

    /**
     * 读取 AI 音乐的积分消耗并更新文案
     */
    private fun loadPointsCost() {
        val cost = PointsManager.getInstance().getRequiredFunctionPointsString("ai_music")
        // The string "0" hides the cost label: "0" gives hidden, "10" gives visible.
        // updatePointsCost and finishGuide apply the same rule.
        _uiState.value = _uiState.value.copy(pointsCostText = cost, isPointsCostVisible = cost != "0")
    }

    /**
     * 检查是否需要显示引导
     */
    private fun checkGuide() {
        val alreadyShow = prefs.getBoolean("already_show_ai_music_guide", false)
        // When the guide has not been shown, it starts at step one with the create button forced
        // on and the cost hidden. If it has been shown, the state is left as it is.
        if (!alreadyShow) {
            _uiState.value = _uiState.value.copy(
                showGuide = true,
                guideStep = AiMusicGuideStepType.STEP_ONE,
                isCreateEnabled = true,
                isPointsCostVisible = false
            )
        }
    }

    /**
     * Tab 切换
     */
    fun switchTab(type: AiMusicGenerateType) {
        // The button only looks at the active tab's main text, so switching tabs alone can enable
        // or disable it.
        _uiState.value = _uiState.value.copy(currentTab = type)
        refreshCreateBtnEnable()
    }

    fun onInstrumentDescChanged(text: String) {
        // Every edit goes onto the undo stack. The preset selection is cleared because the text no
        // longer necessarily matches the preset.
        val newHistory = _uiState.value.instrumentDescHistory.addText(text)
        _uiState.value = _uiState.value.copy(instrumentDescHistory = newHistory, instrumentInspireIndex = null)
        refreshCreateBtnEnable()
    }

    fun undoInstrumentDesc() {
        // The selection is cleared even when undo lands back on a preset's exact text.
        _uiState.value = _uiState.value.copy(
            instrumentDescHistory = _uiState.value.instrumentDescHistory.undo(),
            instrumentInspireIndex = null
        )
        refreshCreateBtnEnable()
    }

    fun redoInstrumentDesc() {
        _uiState.value = _uiState.value.copy(
            instrumentDescHistory = _uiState.value.instrumentDescHistory.redo(),
            instrumentInspireIndex = null
        )
        refreshCreateBtnEnable()
    }

    fun clearInstrumentDesc() {
        // A fresh history replaces the old one, so earlier undo entries go with it.
        _uiState.value = _uiState.value.copy(instrumentDescHistory = TextInputHistoryState(), instrumentInspireIndex = null)
        refreshCreateBtnEnable()
    }

    /**
     * 选中 Inspire Style
     */
    fun selectInstrumentInspire(index: Int, desText: String) {
        // The preset text is added through the history, so choosing a preset can be undone like
        // typing.
        val newHistory = _uiState.value.instrumentDescHistory.addText(desText)
        _uiState.value = _uiState.value.copy(
            instrumentInspireIndex = index,
            instrumentDescHistory = newHistory
        )
        refreshCreateBtnEnable()
    }

    // ─── 歌词模式逻辑 ─────────────────────────────────────────────────────────────

    fun onLyricsChanged(text: String) {
        // In the lyrics tab the button depends only on this text, which is why this path refreshes
        // it.
        val newHistory = _uiState.value.lyricsHistory.addText(text)
        _uiState.value = _uiState.value.copy(lyricsHistory = newHistory, lyricsInspireIndex = null)
        refreshCreateBtnEnable()
    }

    fun undoLyrics() {
        _uiState.value = _uiState.value.copy(lyricsHistory = _uiState.value.lyricsHistory.undo(), lyricsInspireIndex = null)
        refreshCreateBtnEnable()
    }

    fun redoLyrics() {
        _uiState.value = _uiState.value.copy(lyricsHistory = _uiState.value.lyricsHistory.redo(), lyricsInspireIndex = null)
        refreshCreateBtnEnable()
    }

    fun clearLyrics() {
        _uiState.value = _uiState.value.copy(lyricsHistory = TextInputHistoryState(), lyricsInspireIndex = null)
        refreshCreateBtnEnable()
    }

    fun onLyricsSongDescChanged(text: String) {
        // The lyrics tab's style description does not affect the create button, so the
        // song-description handlers do not call refreshCreateBtnEnable.
        val newHistory = _uiState.value.lyricsSongDescHistory.addText(text)
        _uiState.value = _uiState.value.copy(lyricsSongDescHistory = newHistory, lyricsInspireIndex = null)
    }

    fun undoLyricsSongDesc() {
        _uiState.value = _uiState.value.copy(
            lyricsSongDescHistory = _uiState.value.lyricsSongDescHistory.undo(),
            lyricsInspireIndex = null
        )
    }

    fun redoLyricsSongDesc() {
        _uiState.value = _uiState.value.copy(
            lyricsSongDescHistory = _uiState.value.lyricsSongDescHistory.redo(),
            lyricsInspireIndex = null
        )
    }

    fun clearLyricsSongDesc() {
        _uiState.value = _uiState.value.copy(lyricsSongDescHistory = TextInputHistoryState(), lyricsInspireIndex = null)
    }

    /**
     * 歌词模式 - 选中 Inspire Style
     */
    fun selectLyricsInspire(index: Int, desText: String) {
        // Fills the lyrics tab's style description, not the lyrics, and keeps the lyrics tab's own
        // inspire index.
        val newHistory = _uiState.value.lyricsSongDescHistory.addText(desText)
        _uiState.value = _uiState.value.copy(
            lyricsSongDescHistory = newHistory,
            lyricsInspireIndex = index
        )
    }

    /**
     * 歌词模式 - AI 写歌词
     *
     * 流程：
     * 1. 积分可用性判断（TYPE_INVALID / 云端配置未获取 / 积分不足 / 需要 VIP）
     * 2. 调用 EnergyService.textToLyrics 生成歌词
     * 3. 结果回填到 lyricsHistory（和手动输入一样走撤销栈）
     *
     * @param text 当前歌词编辑框文本（待扩写内容）
     * @param onNeedShowToast 需要显示 toast 时的回调（带文案 resId）
     */
    fun startAiWriteLyrics(
        text: String,
        onNeedShowToast: (resId: Int) -> Unit
    ) {
        // The length limit is checked first, so 2001 characters shows fp637 even though the text
        // is not empty. Length counts UTF-16 units.
        if (text.length > 2000) {
            onNeedShowToast(R.string.fp637)
            return
        }
        // Empty input returns without a toast and without checking points.
        if (text.isEmpty()) return

        // 积分可用性判断（与 onCreate 一致）
        when (PointsManager.getInstance().judgePointsCanUse(CONSUME_TYPE_LYRICS_EXPANSION)) {
            PointsCanConsumableStatus.TYPE_INVALID -> {
                _uiState.value = _uiState.value.copy(showPointsTypeInvalidAlert = true)
                return
            }
            PointsCanConsumableStatus.INVALID -> {
                onNeedShowToast(R.string.fp269)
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
                if (!App.get().isVip) {
                    _openSubscribeEvent.tryEmit(Unit)
                    return
                }
            }
            PointsCanConsumableStatus.AVAILABLE -> { /* 继续 */ }
        }

        // Set before launch so the UI shows progress straight away. Each path below clears it
        // again.
        _uiState.value = _uiState.value.copy(isLyricsWriting = true)

        viewModelScope.launch {
            try {
                val result = withContext(Dispatchers.IO) {
                    // Without a point id, no service call is made. result stays null and ends in
                    // the generic fp388 toast, never the sensitive one.
                    val msgId = PointsApi.getPointId()
                    if (msgId == null) {
                        null
                    } else {
                        EnergyService.textToLyrics(
                            text,
                            AiServiceConfig(
                                isVip = AIServiceLib.isVip(),
                                pointId = msgId,
                                consumeType = CONSUME_TYPE_LYRICS_EXPANSION
                            )
                        )
                    }
                }

                // Cleared before the result is examined, so the flag is reset whatever the
                // outcome.
                _uiState.value = _uiState.value.copy(isLyricsWriting = false)

                // Counts as success only when the result is non-null, its code is SUCCESS and its
                // data is non-empty. Anything else goes to the error branch.
                if (result != null && result.errorCode == ErrorCode.SUCCESS && result.data.isNotEmpty()) {
                    analysis("AI音乐_歌词扩写_成功")

                    // 先尝试按 JSON 解析 text 字段，失败就用原文
                    val lyricsText = try {
                        // '{"text":"abc"}' gives "abc". Plain "abc" fails to parse and is used as
                        // it is. Valid JSON with no text field gives "", which ends in the fp388
                        // toast.
                        JSONObject(result.data).optString("text", "")
                    } catch (e: Exception) {
                        result.data
                    }

                    if (lyricsText.isNotEmpty()) {
                        // Added through addText, so the user can undo back to the text they had
                        // before expanding.
                        val newHistory = _uiState.value.lyricsHistory.addText(lyricsText)
                        _uiState.value = _uiState.value.copy(lyricsHistory = newHistory)
                    } else {
                        onNeedShowToast(R.string.fp388)
                    }
                } else {
                    // 敏感词拦截
                    val toastRes = if (result != null && isSensitiveError(result.errorCode)) {
                        R.string.hp583
                    } else {
                        R.string.fp388
                    }
                    onNeedShowToast(toastRes)
                }
            } catch (e: Exception) {
                // Any exception thrown inside the launched block ends up here: the flag is reset
                // and the generic toast is shown.
                _uiState.value = _uiState.value.copy(isLyricsWriting = false)
                onNeedShowToast(R.string.fp388)
            }
        }
    }

    // ─── 生成按钮状态 ─────────────────────────────────────────────────────────────

    private fun refreshCreateBtnEnable() {
        val state = _uiState.value
        // Only the active tab's primary text counts. The lyrics tab ignores its style description.
        val enabled = when (state.currentTab) {
            AiMusicGenerateType.INSTRUMENTAL -> state.instrumentDescHistory.currentText.isNotEmpty()
            AiMusicGenerateType.LYRICS_MODE -> state.lyricsHistory.currentText.isNotEmpty()
        }
        // Writes only when the value actually differs, so unrelated fields are not rewritten.
        if (_uiState.value.isCreateEnabled != enabled) {
            _uiState.value = _uiState.value.copy(isCreateEnabled = enabled)
        }
    }

    // ─── 生成逻辑 ─────────────────────────────────────────────────────────────────

    /**
     * 生成歌曲（入口），接收已校验的 [reqType]（包含类型、风格、歌词）
     *
     * 流程：
     *  ① isRequesting 防抖
     *  ② isNetworkAvailable 网络检查
     *  ③ judgePointsCanUse 积分可用性判断
     *  ④ analysis 埋点
     *  ⑤ 显示加载动画
     *  ⑥ DB 插入 → 启动 WorkManager → 监听进度和结果
     *
     * @param reqType 已校验的生成类型（由 Activity 侧做输入校验后传入）
     * @param onNeedShowToast 需要全局 toast 时的回调
     */
    fun onCreate(
        reqType: AiMusicGenerateReqType,
        onNeedShowToast: (resId: Int) -> Unit,
    ) {
        // ① 防抖：正在请求中，直接 Toast 提示，不重复触发
        if (_uiState.value.isRequesting) {
            // isRequesting is set synchronously further down, so a second tap before the work is
            // enqueued is still rejected here.
            onNeedShowToast(R.string.fp613)
            return
        }

        // ② 网络检查
        if (!isNetworkAvailable()) {
            // Uses the same fp269 message as the INVALID points status below.
            onNeedShowToast(R.string.fp269)
            return
        }

        // ③ 积分可用性判断（核心逻辑）
        when (PointsManager.getInstance().judgePointsCanUse("ai_music")) {
            PointsCanConsumableStatus.TYPE_INVALID -> {
                // 云端配置返回异常，弹出提示
                _uiState.value = _uiState.value.copy(showPointsTypeInvalidAlert = true)
                return
            }

            PointsCanConsumableStatus.INVALID -> {
                // 积分配置未获取，提示网络异常
                onNeedShowToast(R.string.fp269)
                return
            }

            PointsCanConsumableStatus.UNAVAILABLE -> {
                // 积分不足，弹单项购买弹框（已 VIP）或打开订阅页
                if (App.get().isVip) {
                    _openPointsPurchaseEvent.tryEmit(Unit)
                } else {
                    _openSubscribeEvent.tryEmit(Unit)
                }
                return
            }

            PointsCanConsumableStatus.NEED_VIP -> {
                // 非会员，弹订阅弹框
                if (!App.get().isVip) {
                    _openSubscribeEvent.tryEmit(Unit)
                    return
                }
                // 已是 VIP，继续
            }

            PointsCanConsumableStatus.AVAILABLE -> { /* 继续 */ }
        }

        // One analytics event per request type, sent only after every check has passed.
        when (reqType) {
            is AiMusicGenerateReqType.Instrumental -> analysis("AI音乐_纯音乐_绘制")
            is AiMusicGenerateReqType.LyricsMode -> analysis("AI音乐_歌词_绘制")
        }

        // 显示加载弹窗（初始阶段：UPLOADING），开始生成
        _uiState.value = _uiState.value.copy(
            isRequesting = true,
            loadingPhase = AiGenerateLoadingPhase.UPLOADING
        )
        // The Process event is emitted synchronously, before any database or WorkManager call.
        _reqEventFlow.tryEmit(AiMusicReqStateType.Process)

        viewModelScope.launch {
            // 插入数据库获取 entityId，传给 Worker
            val entityId = withContext(Dispatchers.IO) {
                try {
                    // Each request gets a new random ownId, so repeated requests with the same
                    // input make separate rows.
                    val uid = UUID.randomUUID().toString()
                    db.aiMusicDao().insert(
                        AiMusicEntity(
                            ownId = uid,
                            generateType = reqType.generateType.ordinal,
                            songStyle = reqType.styleName,
                            lyricsStr = reqType.lyrics,
                            requestType = reqType.requestType,
                            netWorkStatus = 2
                        )
                    )
                } catch (e: Exception) {
                    // With 0L the worker still runs, but it receives 0 as its entityId.
                    0L    // 插入失败时用 0 作为 entityId
                }
            }

            // 启动 WorkManager Worker（唯一任务名，避免重复）
            val workRequest = OneTimeWorkRequestBuilder<AiMusicWorker>()
                .setInputData(
                    workDataOf(
                        "requestType" to reqType.requestType.toString(),
                        "songStyle" to reqType.styleName,
                        "songDescription" to reqType.lyrics,
                        "consumeType" to "ai_music",
                        "generateType" to reqType.generateType.ordinal,
                        "entityId" to entityId,
                    )
                )
                .build()

            // The application context is used so WorkManager does not hold onto a screen.
            val workManager = WorkManager.getInstance(getApplication<Application>())
            // APPEND_OR_REPLACE：已存在则排在旧任务之后执行，不丢弃新任务
            workManager.enqueueUniqueWork(
                WORK_NAME_AI_MUSIC,
                ExistingWorkPolicy.APPEND_OR_REPLACE,
                workRequest
            )

            // 监听 Worker 状态变化和进度
            workManager.getWorkInfoByIdFlow(workRequest.id).collect { workInfo ->
                when (workInfo?.state) {
                    WorkInfo.State.SUCCEEDED -> {
                        // Any missing output key becomes "", so the Success model can carry empty
                        // fields.
                        val data2 = workInfo.outputData
                        val songTitle = data2.getString("musicTitle") ?: ""
                        val imgUrl = data2.getString("musicImage") ?: ""
                        val musicUrl = data2.getString("musicUrl") ?: ""
                        val localPath = data2.getString("contentPath") ?: ""

                        // Only the result fields are set; the request fields keep the model's
                        // defaults.
                        val item = AiMusicGenerateReqModel(
                            netWorkStatus = 1,
                            musicTitle = songTitle,
                            musicImage = imgUrl,
                            musicUrl = musicUrl,
                            musicLocalPath = localPath,
                        )
                        _reqEventFlow.tryEmit(AiMusicReqStateType.Success(item))
                        resetRequestState()
                    }

                    WorkInfo.State.FAILED -> {
                        // A missing errorCode counts as OTHER_ERROR. Any other code, including a
                        // sensitive one, sends NetworkError. For example, SENSITIVE sends
                        // NetworkError together with the hp583 toast.
                        val errorCode = workInfo.outputData.getInt(
                            "errorCode",
                            ErrorCode.OTHER_ERROR
                        )
                        val state = if (errorCode == ErrorCode.OTHER_ERROR) {
                            AiMusicReqStateType.OtherError
                        } else {
                            AiMusicReqStateType.NetworkError
                        }
                        _reqEventFlow.tryEmit(state)

                        val toastResId = if (isSensitiveError(errorCode)) {
                            R.string.hp583
                        } else {
                            R.string.fp387
                        }
                        onNeedShowToast(toastResId)
                        resetRequestState()
                    }

                    // Cancellation only closes the loading state: no event and no toast.
                    WorkInfo.State.CANCELLED -> {
                        resetRequestState()
                    }

                    WorkInfo.State.RUNNING -> {
                        // 只在页面仍显示加载弹窗时更新阶段
                        if (_uiState.value.isRequesting) {
                            val jobState = workInfo.progress.getString("jobState")
                            // A missing or unknown jobState falls back to UPLOADING.
                            val phase = when (jobState) {
                                "uploading" -> AiGenerateLoadingPhase.UPLOADING
                                "progressing" -> AiGenerateLoadingPhase.PROGRESSING
                                "downloading" -> AiGenerateLoadingPhase.DOWNLOADING
                                else -> AiGenerateLoadingPhase.UPLOADING
                            }
                            _uiState.value = _uiState.value.copy(loadingPhase = phase)
                        }
                    }

                    else -> { /* ENQUEUED / BLOCKED 保留 loading 状态 */
                    }
                }
            }
        }
    }

    /**
     * 关闭 TYPE_INVALID 异常提示弹窗（dialog 点确定后调用）
     */
    fun dismissPointsTypeInvalidAlert() {
        _uiState.value = _uiState.value.copy(showPointsTypeInvalidAlert = false)
    }

    /**
     * dialog 点确定后重新拉取积分配置，完成后刷新积分消耗文案
     */
    fun retryLoadPointsConfigs() {
        // The alert is hidden first. The cost text is reloaded only after getFunctionPointsConfigs
        // returns inside the coroutine.
        _uiState.value = _uiState.value.copy(showPointsTypeInvalidAlert = false)
        viewModelScope.launch {
            PointsManager.getInstance().getFunctionPointsConfigs()
            loadPointsCost()
        }
    }

    /**
     * 关闭加载弹窗，恢复正常状态。
     */
    fun dismissLoading() {
        // Only hides the loading UI. The worker and its collector keep going, and since
        // isRequesting is false, a new onCreate is allowed and appends its work to the same unique
        // name.
        _uiState.value = _uiState.value.copy(isRequesting = false, loadingPhase = null)
    }

    /**
     * 重置请求状态，关闭加载弹窗。
     * Worker 成功/失败/取消时复用此方法。
     */
    private fun resetRequestState() {
        // Clears both fields, so loadingPhase is null again before the next request sets
        // UPLOADING.
        _uiState.value = _uiState.value.copy(isRequesting = false, loadingPhase = null)
    }

    // ─── WorkManager 状态恢复 ─────────────────────────────────────────────────────

    /**
     * 页面初始化时检查是否有正在进行或排队中的 Worker。
     * 如果有，恢复请求状态并重新接入状态监听，结束后关闭加载弹窗。
     */
    private fun checkOngoingWork() {
        viewModelScope.launch {
            val workManager = WorkManager.getInstance(getApplication<Application>())
            // Takes a single snapshot of the unique work and reattaches to the first RUNNING or
            // ENQUEUED entry. BLOCKED entries, such as appended work waiting in the chain, are not
            // matched.
            val activeWork = workManager
                .getWorkInfosForUniqueWorkFlow(WORK_NAME_AI_MUSIC)
                .first()
                .firstOrNull { it.state == WorkInfo.State.RUNNING || it.state == WorkInfo.State.ENQUEUED }
                ?: return@launch

            // 存在活跃 Worker，恢复加载状态
            _uiState.value = _uiState.value.copy(isRequesting = true)
            _reqEventFlow.tryEmit(AiMusicReqStateType.Process)

            // 重新接入状态监听，结束时重置请求状态
            workManager.getWorkInfoByIdFlow(activeWork.id).collect { workInfo ->
                when (workInfo?.state) {
                    WorkInfo.State.SUCCEEDED,
                    WorkInfo.State.FAILED,
                    WorkInfo.State.CANCELLED -> resetRequestState()
                    else -> { /* 中间状态不需要特殊处理 */ }
                }
            }
        }
    }

    /**
     * 检查网络可用性
     */
    private fun isNetworkAvailable(): Boolean {
        val cm = getApplication<Application>().getSystemService(ConnectivityManager::class.java)
        // With no active network, the capabilities are null and the check returns false. Only the
        // INTERNET capability is tested; whether the network is validated is not checked.
        val cap = cm?.getNetworkCapabilities(cm.activeNetwork)
        return cap?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) ?: false
    }

    /**
     * 引导 - 下一步
     */
    fun guideNext() {
        val state = _uiState.value
        when (state.guideStep) {
            // Builds on the state snapshot read above, so the step and the prefill change in a
            // single write.
            AiMusicGuideStepType.STEP_ONE -> {
                // 自动填入预设描述
                val guideStyle = getApplication<Application>().getString(R.string.fp626)
                // The text and the index 1 together mirror the second pair in initInspireStyles,
                // so the preset chip looks selected.
                val newHistory = state.instrumentDescHistory.addText(guideStyle)
                // 选中对应的 inspire（index = 1）
                _uiState.value = state.copy(
                    guideStep = AiMusicGuideStepType.STEP_TWO,
                    instrumentDescHistory = newHistory,
                    instrumentInspireIndex = 1
                )
            }

            AiMusicGuideStepType.STEP_TWO -> {
                _uiState.value = state.copy(guideStep = AiMusicGuideStepType.STEP_THREE)
            }

            AiMusicGuideStepType.STEP_THREE -> {
                _uiState.value = state.copy(guideStep = AiMusicGuideStepType.STEP_FOUR)
            }

            // Only the last step writes the preference; leaving the guide earlier means it shows
            // again on the next enterType assignment.
            AiMusicGuideStepType.STEP_FOUR -> {
                // 引导完成
                finishGuide()
            }
        }
    }

    /**
     * 引导结束：清除引导下自动填入的内容，恢复按钮状态
     */
    private fun finishGuide() {
        // apply updates the in-memory preferences at once, so refreshWithModel sees the guide as
        // finished right away while the disk write happens later.
        prefs.edit().putBoolean("already_show_ai_music_guide", true).apply()
        // The visibility rule is the same "0" check as in loadPointsCost, so a cost hidden during
        // the guide comes back.
        _uiState.value = _uiState.value.copy(
            showGuide = false,
            isCreateEnabled = false,
            isPointsCostVisible = _uiState.value.pointsCostText != "0"
        )
        // 清除引导填入的描述和选中态
        _uiState.value = _uiState.value.copy(
            instrumentDescHistory = TextInputHistoryState(),
            instrumentInspireIndex = null
        )
        // The guide forced the button on, so it is recomputed from the now-cleared text and the
        // current tab.
        refreshCreateBtnEnable()
    }

    /**
     * 清除 Toast 消息
     */
    fun clearToast() {
        _uiState.value = _uiState.value.copy(toastMessage = null)
    }

    /**
     * 判断错误码是否为敏感词相关，供敏感词 toast 判断使用
     */
    private fun isSensitiveError(errorCode: Int) = errorCode == ErrorCode.RISK_UPLOAD
            || errorCode == ErrorCode.NOT_FONT_INTERFACE
            || errorCode == ErrorCode.SENSITIVE
            || errorCode == ErrorCode.DISQUALIFIED
            || errorCode == ErrorCode.SENSITIVE_RESPONSE
            || errorCode == ErrorCode.SENSITIVE_RESULT
            || errorCode == ErrorCode.IMG_IN_SENSITIVE_INF

    /**
     * Lets callers set the label directly with the same "0" rule. The next loadPointsCost, from an
     * event or a retry, overwrites it.
     */
    fun updatePointsCost(text: String) {
        _uiState.value = _uiState.value.copy(
            pointsCostText = text,
            isPointsCostVisible = text != "0"
        )
    }

    /**
     * 重新编辑入口：用 entityId 从本地 DB 读取已生成的歌曲，自动回填到对应模式 UI，不触发生成
     * - 音乐模式（generateType=0）→ 切换到音乐 tab，回填风格描述
     * - 其他 → 按 refreshWithModel 规则回填
     */
    fun loadEntityForReEdit(entityId: Long) {
        // A missing row returns without a word. A found row still goes through refreshWithModel,
        // so nothing is filled in before the guide has finished.
        viewModelScope.launch {
            val entity = withContext(Dispatchers.IO) {
                db.aiMusicDao().queryById(entityId)
            } ?: return@launch  // 读不到就沉默，不触发生成
            refreshWithModel(
                AiMusicGenerateReqModel(
                    id = entity.id,
                    generateType = if (entity.generateType == 0)
                        AiMusicGenerateType.INSTRUMENTAL else AiMusicGenerateType.LYRICS_MODE,
                    songStyle = entity.songStyle,
                    lyricsStr = entity.lyricsStr,
                    requestType = entity.requestType
                )
            )
        }
    }
}
