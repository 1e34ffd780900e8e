/*
 * Builds the state for the points task screen from a task configuration held by PointsManager and
 * exposes it as a single StateFlow. Loading, pull-to-refresh and EventBus callbacks all feed into
 * processTaskData, which splits the configured tasks into a sign-in section and a daily section
 * and gives each task a locally stored status. Tapping a task either sets a one-shot flag for the
 * screen to act on, or claims the reward through PointsManager and then reloads. The screen must
 * call initialize to get its first data, and must call the matching reset method after it handles
 * each flag or message.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.pointstask

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.jalvomex.editor.slideshow.songs.record.album.App
import com.jalvomex.editor.slideshow.songs.record.album.R
import com.jalvomex.editor.slideshow.songs.record.album.analytic.analysis
import com.jalvomex.editor.slideshow.songs.record.album.event.PointUpdateEvent
import com.jalvomex.editor.slideshow.songs.record.album.event.PointsTaskStatusUpdatedEvent
import com.jalvomex.editor.slideshow.songs.record.album.event.SignInCompletedEvent
import com.jalvomex.editor.slideshow.songs.record.album.ui.subscribe.PointsManager
import com.jalvomex.editor.slideshow.songs.record.album.ui.subscribe.TaskPointsConfigsEntity
import com.jalvomex.editor.slideshow.songs.record.album.ui.subscribe.TaskPointsConfigsTaskList
import com.jalvomex.editor.slideshow.songs.record.album.ui.subscribe.TaskPointsConfigsTaskUserList

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 积分任务页面ViewModel
 * - 加载积分任务数据
 * - 处理任务相关事件（领取奖励、分享、评价等）
 * - 管理页面状态
 */
class PointsTaskViewModel : ViewModel() {
    /**
     * All screen state lives in one immutable PointsTaskUiState. Every change goes through update
     * with copy, which applies each change atomically, so a field set by one coroutine or event
     * handler is not lost when another writer changes a different field.
     */
    private val _uiState = MutableStateFlow(PointsTaskUiState())
    /**
     * The screen collects this read-only view; only this class writes to _uiState.
     */
    val uiState: StateFlow<PointsTaskUiState> = _uiState.asStateFlow()
    /**
     * Holds the last config that passed the retCode == 1 check, whether it came from loadTaskData
     * or from refresh.
     */
    private var taskConfig: TaskPointsConfigsEntity? = null

    init {
        // Registering in init ties the subscription to this ViewModel's lifetime. It must be
        // paired with the unregister in onCleared, or EventBus keeps delivering events to, and
        // holding, an instance whose screen is gone.
        EventBus.getDefault().register(this)
    }

    override fun onCleared() {
        super.onCleared()
        EventBus.getDefault().unregister(this)
    }

    /**
     * 积分更新事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPointsUpdated(event: PointUpdateEvent) {
        // 从PointsManager读取当前余额
        _uiState.update {
            // getAvailablePoints is called outside a coroutine here, so this shows whatever value
            // PointsManager holds at the moment the event arrives.
            it.copy(pointsBalance = PointsManager.getInstance().getAvailablePoints().toString())
        }
    }

    /**
     * 签到完成事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSignInCompleted(event: SignInCompletedEvent) {
        // 签到完成后刷新任务数据和积分余额
        refreshTaskData()
        // 同时更新本地积分显示
        _uiState.update {
            // refreshTaskData only launches a coroutine and returns, so this balance update lands
            // before the reloaded tasks do.
            it.copy(
                pointsBalance = PointsManager.getInstance().getAvailablePoints().toString(),
            )
        }
    }

    /**
     * 任务状态更新事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTaskStatusUpdated(event: PointsTaskStatusUpdatedEvent) {
        // 任务状态更新后刷新任务数据
        refreshTaskData()
    }

    /**
     * Both calls launch separate coroutines, so the order of these lines does not decide which one
     * finishes first; loadTaskData also writes the balance on its own.
     */
    fun initialize() {
        loadTaskData()
        loadPointsBalance()
    }

    /**
     * 加载积分余额
     */
    private fun loadPointsBalance() {
        viewModelScope.launch {
            try {
                // If PointsManager throws, the error is logged and the previous balance stays in
                // the state.
                _uiState.update {
                    it.copy(
                        pointsBalance = PointsManager.getInstance().getAvailablePoints().toString(),
                    )
                }
            } catch (e: Exception) {
                timber.log.Timber.tag(TAG).e(e, "Failed to load points balance")
            }
        }
    }

    // ==================== 任务数据加载 ====================

    /**
     * 加载任务数据
     * 优先使用全局缓存，有缓存直接显示无loading
     */
    private fun loadTaskData() {
        // Cache first: a cached config with retCode 1 is shown at once without touching isLoading.
        // Only when there is no usable cache does the fetch below run behind the loading flag.
        viewModelScope.launch {
            // 先获取积分余额
            _uiState.update {
                it.copy(
                    pointsBalance = PointsManager.getInstance().getAvailablePoints().toString(),
                )
            }

            val cachedConfig = PointsManager.getInstance().getCachedTaskConfig()
            // A cached config whose retCode is anything other than 1 counts as no cache and falls
            // through to the fetch.
            if (cachedConfig != null && cachedConfig.retCode == 1) {
                taskConfig = cachedConfig
                processTaskData(cachedConfig)
                // return@launch ends only this coroutine, so no fetch happens when the cache is
                // used. refresh is the path that calls getPointTaskConfig without looking at the
                // cache.
                return@launch
            }

            // 无缓存，显示loading
            _uiState.update { it.copy(isLoading = true) }

            try {
                val config = PointsManager.getInstance().getPointTaskConfig()
                // A null config, or one whose retCode is not 1, clears the sections and leaves an
                // empty task list on screen.
                if (config != null && config.retCode == 1) {
                    taskConfig = config
                    processTaskData(config)
                } else {
                    _uiState.update { it.copy(isLoading = false, taskSections = emptyList()) }
                }
            } catch (e: Exception) {
                timber.log.Timber.tag(TAG).e(e, "Failed to load task data")
                // On an exception the sections from any earlier load are kept; only the loading
                // flag is cleared.
                _uiState.update { it.copy(isLoading = false) }
            }
        }
    }

    /**
     * 处理任务数据
     */
    private fun processTaskData(config: TaskPointsConfigsEntity) {
        // Runs synchronously in the caller's coroutine and ends with one update that replaces
        // isLoading, taskSections and pointsValidityDays together.
        val taskList = config.taskList
        if (taskList == null) {
            _uiState.update {
                it.copy(isLoading = false, taskSections = emptyList())
            }
            return
        }

        // 获取任务用户列表用于状态查询
        val taskUserList = config.taskUserList ?: emptyList()

        // 解析任务数据
        val signInTasks = mutableListOf<PointsTask>()
        // Both lists keep the order of taskList, so the config decides the order of rows within
        // each section.
        val dailyTasks = mutableListOf<PointsTask>()

        // 默认过期天数
        var expireDays = 0

        for (taskItem in taskList) {
            // 获取过期天数（取最后一个有值的）
            if (taskItem.pointExpiresDay > 0) {
                // Each later positive value overwrites the earlier one. Example: values 30, 0, 7
                // give 7. If no value is positive, the result stays 0.
                expireDays = taskItem.pointExpiresDay
            }

            // 从taskUserList中查找对应的用户任务
            val userTask = taskUserList.find { it.taskId == taskItem.taskId }
            // The status is looked up by taskLink alone, so two items with the same taskLink show
            // the same status.
            val status = determineTaskStatus(taskItem, userTask)

            // 根据taskLink分类到不同Tab
            val taskId = taskItem.taskId.toIntOrNull() ?: -1

            // Tasks are routed by taskLink, not by taskId. A taskLink that matches no branch is
            // dropped from both sections. A taskId that is not an integer becomes -1 through
            // toIntOrNull.
            when (taskItem.taskLink) {
                // Signin Tab的任务（sign_in_7类型）
                "sign_in_7" ->
                    signInTasks.add(
                        PointsTask(
                            id = taskId,
                            titleResId = R.string.hp623,
                            taskLink = "sign_in_7",
                            points = taskItem.point,
                            status = status,
                            iconName = "ic_rewardcenter_signin",
                        ),
                    )
                // Daily Tab的任务
                "share_app" ->
                    dailyTasks.add(
                        PointsTask(
                            id = taskId,
                            titleResId = R.string.hp604,
                            taskLink = "share_app",
                            points = taskItem.point,
                            status = status,
                            iconName = "ic_rewardcenter_share",
                        ),
                    )
                "review_app" ->
                    dailyTasks.add(
                        PointsTask(
                            id = taskId,
                            titleResId = R.string.hp659,
                            taskLink = "review_app",
                            points = taskItem.point,
                            status = status,
                            iconName = "ic_reward_rate",
                        ),
                    )
                "use_notifications" ->
                    dailyTasks.add(
                        PointsTask(
                            id = taskId,
                            titleResId = R.string.hp660,
                            taskLink = "use_notifications",
                            points = taskItem.point,
                            status = status,
                            iconName = "ic_rewardcenter_notification",
                        ),
                    )
            }
        }

        // 构建任务分组
        val sections = mutableListOf<PointsTaskSection>()

        // Signin Tab: 包含sign_in_7类型的任务
        if (signInTasks.isNotEmpty()) {
            // A section is added only when it has at least one task, so the screen gets zero, one
            // or two sections, with sign-in first.
            sections.add(
                PointsTaskSection(
                    titleResId = R.string.hp647,
                    tasks = signInTasks,
                ),
            )
        }

        // Daily Tab
        if (dailyTasks.isNotEmpty()) {
            sections.add(
                PointsTaskSection(
                    titleResId = R.string.hp648,
                    tasks = dailyTasks,
                ),
            )
        }

        _uiState.update {
            it.copy(
                isLoading = false,
                taskSections = sections,
                pointsValidityDays = expireDays,
            )
        }
    }

    /**
     * 判断任务状态
     * 使用PointsManager中按taskLink记录的任务状态
     */
    private fun determineTaskStatus(
        taskItem: TaskPointsConfigsTaskList,
        userTask: TaskPointsConfigsTaskUserList?,
    ): PointsTaskStatus {
        // An empty taskLink has no key to look up, so it gets NOT_STARTED without asking
        // PointsManager.
        if (taskItem.taskLink.isEmpty()) return PointsTaskStatus.NOT_STARTED

        // The stored integer is keyed by taskLink. In this class, markTaskAsClaimable and
        // markTaskAsCompleted are the calls that change it before a reload.
        val localStatus = PointsManager.getInstance().getUserPointsTaskStatus(taskItem.taskLink)

        // 将整数状态映射到PointsTaskStatus枚举
        return PointsTaskStatus.fromInt(localStatus)
    }

    // ==================== 任务事件处理 ====================

    /**
     * 处理任务点击
     */
    fun handleTaskTapped(task: PointsTask) {
        // NOT_STARTED starts the task and CAN_CLAIM claims the reward. COMPLETED does nothing, so
        // tapping a finished task is ignored.
        when (task.status) {
            PointsTaskStatus.NOT_STARTED -> {
                // 根据任务类型执行相应操作
                performTask(task)
            }

            PointsTaskStatus.CAN_CLAIM -> {
                // 直接领取积分并完成任务
                claimTaskReward(task)
            }

            PointsTaskStatus.COMPLETED -> {
            }
        }
    }

    /**
     * 执行任务（跳转页面或显示弹窗）
     */
    private fun performTask(task: PointsTask) {
        // None of these branches changes the task's status; each only raises a flag for the
        // screen. Share, review and notification tasks become claimable later, through
        // onShareCompleted, onReviewCompleted or onNotificationEnabled. sign_in_7 sends no
        // analytics event here.
        when (task.taskLink) {
            "review_app" -> {
                analysis("任务_评价我们_开始")
                _uiState.update { it.copy(triggerReview = true) }
            }

            "share_app" -> {
                analysis("任务_分享应用_开始")
                _uiState.update { it.copy(triggerShare = true) }
            }

            "use_notifications" -> {
                analysis("任务_使用通知_开始")
                _uiState.update { it.copy(showNotificationDialog = true) }
            }

            "sign_in_7" -> {
                // 显示签到弹窗
                _uiState.update { it.copy(showSignInDialog = true) }
            }
        }
    }

    /**
     * 领取任务奖励
     * 点击"领取"按钮后，调用接口添加积分
     *
     * 添加积分成功 (retCode=1) 或 已领取 (retCode=3) 时，将本地状态标记为已领取
     */
    private fun claimTaskReward(task: PointsTask) {
        // 设置正在领取的任务ID，显示loading
        _uiState.update { it.copy(processingTaskId = task.id) }

        // 发送领取事件
        when (task.taskLink) {
            "review_app" -> analysis("任务_评价我们_领取")
            "share_app" -> analysis("任务_分享应用_领取")
            "use_notifications" -> analysis("任务_使用通知_领取")
        }

        // 调用接口添加积分
        viewModelScope.launch {
            // processingTaskId is set before this coroutine starts and is cleared on every
            // outcome, including exceptions, so the screen shows progress on the task being
            // claimed only until a result arrives.
            try {
                // The id is sent as a string, so a task whose id could not be parsed is sent as
                // "-1".
                val retCode = PointsManager.getInstance().doAddTaskPoint(task.id.toString())
                when (retCode) {
                    // On a result of 1, the task is marked completed locally, processing is
                    // cleared and the task list reloads. This branch never writes a new balance
                    // into the state itself.
                    1 -> {
                        // 添加积分成功，标记本地状态为已领取
                        PointsManager.getInstance().markTaskAsCompleted(task.taskLink)

                        // 添加成功时发送对应的event
                        when (task.taskLink) {
                            "review_app" -> analysis("任务_评价我们_领取_成功")
                            "share_app" -> analysis("任务_分享应用_领取_成功")
                            "use_notifications" -> analysis("任务_使用通知_领取_成功")
                        }

                        _uiState.update { it.copy(processingTaskId = null) }
                        // 添加积分成功后刷新任务数据
                        refreshTaskData()

                        // 稍后更新积分余额
                        kotlinx.coroutines.delay(500)
                        // This runs after the 500 ms delay. If the ViewModel is cleared during the
                        // wait, the coroutine is cancelled before it reaches this call.
                        PointsManager.getInstance().updatePointsBalance()
                    }

                    // A result of 3 also marks the task completed locally, but shows a message
                    // instead of sending the success analytics event.
                    3 -> {
                        // 已领取 - 标记本地状态并刷新
                        PointsManager.getInstance().markTaskAsCompleted(task.taskLink)
                        _uiState.update {
                            it.copy(
                                processingTaskId = null,
                                claimFailedMessage = App.get().getString(R.string.hp612),
                            )
                        }
                        refreshTaskData()
                    }

                    else -> {
                        // Any other result leaves the local status unchanged, so the task stays
                        // claimable and can be tapped again.
                        _uiState.update {
                            it.copy(
                                processingTaskId = null,
                                claimFailedMessage = App.get().getString(R.string.hp374),
                            )
                        }
                    }
                }
            } catch (e: Exception) {
                timber.log.Timber.tag(TAG).e(e, "Claim task reward failed")
                _uiState.update {
                    it.copy(
                        processingTaskId = null,
                        claimFailedMessage = App.get().getString(R.string.hp374),
                    )
                }
            }
        }
    }

    /**
     * 刷新任务数据
     */
    fun refreshTaskData() {
        // This is the same as loadTaskData, so a cached config is reprocessed without a fetch.
        // Statuses are read fresh from PointsManager in determineTaskStatus, so that is enough to
        // show a status changed by a markTask call.
        loadTaskData()
    }

    /**
     * 刷新页面
     * 依次刷新任务配置和积分余额
     */
    fun refresh() {
        // Unlike loadTaskData, this ignores the cache and never sets isLoading; it uses
        // isRefreshing instead.
        viewModelScope.launch {
            _uiState.update { it.copy(isRefreshing = true) }
            try {
                // 刷新任务配置
                val config = PointsManager.getInstance().getPointTaskConfig()
                // If the fetch returns null or a retCode other than 1, the existing sections are
                // kept and only the balance below is refreshed.
                if (config != null && config.retCode == 1) {
                    taskConfig = config
                    processTaskData(config)
                }

                // 刷新积分余额
                PointsManager.getInstance().updatePointsBalance()

                // 更新UI
                _uiState.update {
                    // The balance is read only after updatePointsBalance has returned.
                    it.copy(
                        isRefreshing = false,
                        pointsBalance = PointsManager.getInstance().getAvailablePoints().toString(),
                    )
                }
            } catch (e: Exception) {
                // An exception in either step ends the refresh indicator, and any sections already
                // processed before the failure stay.
                timber.log.Timber.tag(TAG).e(e, "Refresh failed")
                _uiState.update { it.copy(isRefreshing = false) }
            }
        }
    }

    /**
     * 重置加载失败消息
     */
    fun resetClaimFailedMessage() {
        // The screen calls this after showing claimFailedMessage; otherwise the message stays in
        // the state.
        _uiState.update {
            it.copy(claimFailedMessage = null)
        }
    }

    /**
     * 重置关闭通知时显示dialog的MutableState
     */
    fun resetNotificationDialog() {
        // Clears the flag that performTask sets for use_notifications; until this runs, the flag
        // stays true.
        _uiState.update {
            it.copy(showNotificationDialog = false)
        }
    }

    /**
     * 重置分享时触发的MutableState
     */
    fun resetTriggerShare() {
        // Clears the flag set for share_app; the screen should call this once it has started the
        // share.
        _uiState.update {
            it.copy(triggerShare = false)
        }
    }

    /**
     * 重置打开canreview时触发的MutableState
     */
    fun resetTriggerReview() {
        // Clears the flag set for review_app; until this runs, the flag stays true in every
        // snapshot.
        _uiState.update {
            it.copy(triggerReview = false)
        }
    }

    /**
     * 重置需要显示签到dialog时触发的mutablestate
     */
    fun resetShowSignInDialog() {
        // Clears the flag set for sign_in_7; the dialog's own dismissal does not reset it.
        _uiState.update {
            it.copy(showSignInDialog = false)
        }
    }

    // ==================== 任务完成回调 ====================

    /**
     * 分享任务完成回调
     */
    fun onShareCompleted() {
        // 更新本地任务状态
        PointsManager.getInstance().markTaskAsClaimable("share_app")
        // 刷新任务数据
        refreshTaskData()
    }

    /**
     * 评价任务完成回调
     */
    fun onReviewCompleted() {
        // 更新本地任务状态
        PointsManager.getInstance().markTaskAsClaimable("review_app")
        // 刷新任务数据
        refreshTaskData()
    }

    /**
     * 通知任务完成回调
     */
    fun onNotificationEnabled() {
        // 更新本地任务状态
        PointsManager.getInstance().markTaskAsClaimable("use_notifications")
        // 刷新任务数据
        refreshTaskData()
    }

    /**
     * 记录打开积分详情事件
     */
    fun trackOpenPointsDetail() {
        // Sends an analytics event only; the state is not changed.
        analysis("任务_积分详情")
    }

    companion object {
        /**
         * Tag used by every Timber log call in this class.
         */
        private const val TAG = "PointsTaskViewModel"
    }
}
