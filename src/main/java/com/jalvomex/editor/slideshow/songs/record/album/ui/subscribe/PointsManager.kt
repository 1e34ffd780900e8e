/*
 * Caches the app's points data in memory: the user's balance, per-function costs for normal and
 * VIP users, per-product point grants and the points task configuration. UI code reads these
 * caches through the query methods. Each fetch runs a result helper on Dispatchers.IO, parses the
 * JSON with Gson or JSONObject, fills the caches and then posts EventBus events, some of them
 * sticky, so screens can refresh. retryPointsMethod is the entry point: it initialises PointsLib
 * and loads configs and the balance only when that succeeds. pointsRequestStatus records the
 * outcome of the last balance request and gates the balance string and judgePointsCanUse, while
 * per-task flags are stored through SPUtil.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.subscribe

import com.sysalor.points.PointsLib
import com.sysalor.points.api.PointsApi
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.Gson
import com.jalvomex.editor.slideshow.songs.record.album.App
import com.jalvomex.editor.slideshow.songs.record.album.R
import com.jalvomex.editor.slideshow.songs.record.album.event.FunctionPointsUpdatedEvent
import com.jalvomex.editor.slideshow.songs.record.album.event.PointUpdateEvent
import com.jalvomex.editor.slideshow.songs.record.album.event.PointsAdRewardCloseEvent
import com.jalvomex.editor.slideshow.songs.record.album.event.PointsAdRewardShowEvent
import com.jalvomex.editor.slideshow.songs.record.album.event.PointsAdRewardSuccessEvent
import com.jalvomex.editor.slideshow.songs.record.album.event.PointsTaskEvent
import com.jalvomex.editor.slideshow.songs.record.album.event.PointsTaskStatusUpdatedEvent
import com.jalvomex.editor.slideshow.songs.record.album.ui.common.sp.SPUtil
import com.jalvomex.editor.slideshow.songs.record.album.ui.signin.SinglePointTaskConfig
import com.jalvomex.editor.slideshow.songs.record.album.ui.signin.TaskDetail
import com.jalvomex.editor.slideshow.songs.record.album.ui.signin.TaskList
import com.jalvomex.editor.slideshow.songs.record.album.ui.signin.TaskUserList
import com.jalvomex.editor.slideshow.songs.record.album.util.EnjoyEventUtil
import com.jalvomex.editor.slideshow.songs.record.album.util.ToastUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import timber.log.Timber

/**
 * 积分管理类：负责请求积分相关配置、维护内存缓存与提供查询方法。
 */
class PointsManager private constructor() {

    /**
     * Holds constants plus shared, mutable task-popup state that processLoginDayTask and
     * processIncentiveAdTask write, so any screen can read the latest decision without the manager
     * instance.
     */
    companion object {
        const val TAG = "积分"

        // 任务 taskLink 常量
        const val TASK_SIGN_IN = "sign_in_7"
        /**
         * These values are matched against TaskPointsConfigsTaskList.taskLink.
         * processTaskConfigurations acts only on TASK_LOGIN_DAY and TASK_INCENTIVE_AD.
         */
        const val TASK_LOGIN_DAY = "login_day"
        const val TASK_NOTIFICATIONS = "use_notifications"
        const val TASK_REVIEW_APP = "review_app"
        const val TASK_SHARE_APP = "share_app"
        const val TASK_INCENTIVE_AD = "incentive_ad"

        /**
         * Sentinel cost returned when a function type has no entry in functionPointsMap.
         * judgePointsCanUse turns it into TYPE_INVALID, and getRequiredFunctionPointsString turns
         * it into "??".
         */
        const val invalidPoints = 100000

        // 积分弹窗任务相关
        var pointsLoginTaskPoints = 0
        /**
         * Set from the last incentive task row processed in processIncentiveAdTask.
         */
        var pointsRewardDialogCanShow = false
        /**
         * The user's dayCount for the incentive task.
         */
        var curPointsRewardTaskCompleteDayCount = 0
        /**
         * Holds the task's daily cap (dayMaxCount), not its total cap. Together with the previous
         * field it gives a "done/cap" pair for today.
         */
        var curPointsRewardTaskCompleteDayTotalCount = 0
        var curPointsRewardTaskId = ""

        /**
         * Remote Config key that getOneTimeProductStrategy reads before it falls back to the local
         * JSON strategy.
         */
        private const val REMOTE_CONFIG_ONE_TIME_PAYMENT = "one_time_payment"
        private const val REMOTE_CONFIG_ONE_TIME_PAYMENT_TEST = "one_time_payment_test"

        // Local point strategy fallback
        private val POINT_STRATEGY = """{
  "payment_switch": false,
  "option1": {
    "count": 150,
    "payment_options": "iap.filmix.9.99.point"
  },
  "option2": {
    "count": 290,
    "payment_options": "iap.filmix.14.99.point"
  },
  "option3": {
    "count": 550,
    "payment_options": "iap.filmix.24.99.point"
  },
  "option4": {
    "count": 820,
    "payment_options": "iap.filmix.39.99.point"
  },
  "option5": {
    "count": 1280,
    "payment_options": "iap.filmix.69.99.point"
  },
  "option6": {
    "count": 2100,
    "payment_options": "iap.filmix.99.99.point",
    "guide_payment": "iap.filmix.249.99.point"
  }
}"""

        /**
         * Renames the Java getter so it does not clash with getInstance(). lazy builds the single
         * instance on first access, with synchronized initialisation by default.
         */
        @get:JvmName("instanceValue")
        val instance: PointsManager by lazy { PointsManager() }

        fun getInstance(): PointsManager = instance
    }

    /**
     * Keeps the last successfully parsed balance. A later failure changes only
     * pointsRequestStatus, so read this value together with the status.
     */
    private var availablePoints: Int = 0
    fun getAvailablePoints(): Int = availablePoints
    /**
     * Starts as REQUESTING and is changed only by updatePointsBalance and parsePointsBalance.
     */
    var pointsRequestStatus = PointsRequestStatus.REQUESTING
        private set
    /**
     * Assigned only when a task config response has retCode 1. It stays null until then.
     */
    private var taskPointsConfigsEntity: TaskPointsConfigsEntity? = null

    // Cache for function points configurations
    private val functionPointsMap = mutableMapOf<String, Int>()
    /**
     * consumeType mapped to the cost for VIP users, filled from vipPointNumber alongside
     * functionPointsMap.
     */
    private val functionVipPointsMap = mutableMapOf<String, Int>()
    /**
     * consumeType mapped to whether the function requires VIP. getRequiredFunctionIsNeedVIP treats
     * a missing type as true.
     */
    var functionVipMap: MutableMap<String, Boolean> = mutableMapOf()

    // Cache for product points configurations (key: productId)
    private val productPointsMap = mutableMapOf<String, ProductsPointsConfigs>()

    // Cache for task points configurations
    private var taskList: List<TaskPointsConfigsTaskList> = emptyList()
    /**
     * Replaced only when a successful task response carries a non-empty user list.
     */
    private var taskUserList: List<TaskPointsConfigsTaskUserList> = emptyList()

    fun isPointsReady(): Boolean = pointsRequestStatus == PointsRequestStatus.SUCCESS

    /**
     * Shows the number only after a successful balance request: a single space while requesting
     * and "??" after a failure.
     */
    fun getAvailablePointsString(): String {
        return when (pointsRequestStatus) {
            PointsRequestStatus.REQUESTING -> " "
            PointsRequestStatus.FAILED -> "??"
            PointsRequestStatus.SUCCESS -> availablePoints.toString()
        }
    }

    // Retry points method
    fun retryPointsMethod() {
        // Runs on GlobalScope's default dispatcher, outside any screen lifecycle, so it finishes
        // even if the caller goes away.
        GlobalScope.launch {
            val googleUUid = EnjoyEventUtil.getUUID()

            val enjoyPointId = PointsLib.init(
                context = App.get(),
                debug = false,
                uuId = googleUUid
            )

            // A null id from PointsLib.init means the points user could not be created. In that
            // case neither configs nor the balance are requested.
            if (enjoyPointId == null) {
                Timber.tag(TAG).d("积分用户创建失败")
            } else {
                // updatePointsConfigs suspends until both config fetches finish. The balance fetch
                // is launched separately afterwards and is not awaited.
                updatePointsConfigs()
                updatePointsBalanceAsync()
                Timber.tag(TAG).d("积分Id$enjoyPointId")
            }
        }
    }

    // Update all points config caches (function points + product points)
    suspend fun updatePointsConfigs() {
        // Each cache is fetched only while it is empty. After a successful load, repeated calls
        // make no requests; after a failed load the map stays empty and the next call retries.
        if (functionPointsMap.isEmpty()) {
            getFunctionPointsConfigs()
        }
        if (productPointsMap.isEmpty()) {
            getProductPointsConfigs()
        }
    }

    // Get required points for specific function and VIP status
    fun getRequiredFunctionPoints(type: String): Int {
        // VIP users get the VIP cost when one is cached, otherwise the normal cost. Example: type
        // with normal 10 and VIP 5 gives VIP 5 and non-VIP 10. A type in neither map gives
        // invalidPoints.
        return if (App.get().isVip()) {
            val vipProductId = App.get().vipProductId

            val pointValue = when {
                vipProductId.contains("year") -> functionVipPointsMap[type]
                vipProductId.contains("month") -> functionVipPointsMap[type]
                vipProductId.contains("week") -> functionVipPointsMap[type]
                else -> functionVipPointsMap[type]
            }

            pointValue ?: getNormalUserRequiredFunctionPoints(type)
        } else {
            getNormalUserRequiredFunctionPoints(type)
        }
    }

    /**
     * Maps the invalidPoints sentinel to "??" for display.
     */
    fun getRequiredFunctionPointsString(type: String): String {
        val value = getRequiredFunctionPoints(type)
        return if (value == invalidPoints) "??" else value.toString()
    }

    private fun getNormalUserRequiredFunctionPoints(type: String): Int {
        return functionPointsMap[type] ?: invalidPoints
    }

    fun getRequiredFunctionIsNeedVIP(type: String): Boolean {
        return functionVipMap[type] ?: true
    }

    /**
     * Checks run in this order: unknown type, then balance status, then sufficient balance, then
     * VIP requirement. Example: cost 30 and balance 20 gives UNAVAILABLE before VIP is considered.
     * When the balance is not loaded, the method starts an async refresh and returns INVALID, so
     * callers can check again after PointUpdateEvent.
     */
    fun judgePointsCanUse(consumableType: String): PointsCanConsumableStatus {
        val requiredPoints = getRequiredFunctionPoints(consumableType)
        if (requiredPoints == invalidPoints) {
            return PointsCanConsumableStatus.TYPE_INVALID
        }
        return if (pointsRequestStatus == PointsRequestStatus.SUCCESS) {
            if (availablePoints >= requiredPoints) {
                if (getRequiredFunctionIsNeedVIP(consumableType)) {
                    if (App.get().isVip()) PointsCanConsumableStatus.AVAILABLE
                    else PointsCanConsumableStatus.NEED_VIP
                } else {
                    PointsCanConsumableStatus.AVAILABLE
                }
            } else {
                PointsCanConsumableStatus.UNAVAILABLE
            }
        } else {
            updatePointsBalanceAsync()
            PointsCanConsumableStatus.INVALID
        }
    }

    // 消费积分：自动更新积分余额
    // 返回值: 0=转换异常, 1=正常消费, 2=积分不足, 4=VIP权限不足, 5=消费时间不足, 6=默认异常
    suspend fun doReducePoint(consumeType: String): Int {
        // The result helper performs the consume request off the main thread.
        val result = withContext(Dispatchers.IO) {
            doReducePointResult(consumeType)
        }
        Timber.tag(TAG).d("doReducePoint result=$result")
        // A null or empty response returns 0, the same code as a JSON parse error.
        if (result.isNullOrEmpty()) {
            return 0
        }
        try {
            val rootObject = JSONObject(result)
            return when (rootObject.optInt("retCode", 0)) {
                1 -> {
                    // Waits for a balance refresh before returning 1, so availablePoints reflects
                    // the deduction when that refresh succeeds.
                    updatePointsBalance()
                    1
                }
                2 -> {
                    ToastUtils.show(R.string.hp531)
                    2
                }
                4 -> {
                    ToastUtils.show(R.string.hp530)
                    4
                }
                5 -> {
                    ToastUtils.show(R.string.hp529)
                    5
                }
                else -> {
                    // Any other retCode, including a missing one (optInt defaults to 0), shows the
                    // generic toast and maps to 6.
                    ToastUtils.show(R.string.fp269)
                    6
                }
            }
        } catch (e: Throwable) {
            Timber.tag(TAG).e(e, "doReducePoint parse error")
            return 0
        }
    }

    suspend fun getFunctionPointsConfigs() {
        val result = withContext(Dispatchers.IO) {
            functionPointsConfigsResult()
        }
        Timber.tag(TAG).d("getFunctionPointsConfigs=$result")
        // A Gson failure becomes null, which leaves the caches untouched.
        val entity = try {
            Gson().fromJson(result, PointsConsumeConfigEntity::class.java)
        } catch (e: Throwable) {
            null
        }
        // Only retCode 1 with a non-empty list updates the maps. Entries overwrite by consumeType,
        // and types missing from the response keep their earlier values.
        if (entity != null && entity.retCode == 1 && !entity.consumeList.isNullOrEmpty()) {
            entity.consumeList?.forEach { configs ->
                functionPointsMap[configs.consumeType] = configs.pointNumber
                functionVipPointsMap[configs.consumeType] = configs.vipPointNumber
                functionVipMap[configs.consumeType] = configs.isVIPAuth == 1
            }
        }
        Timber.tag(TAG).d("pointsMap=$functionPointsMap")
        Timber.tag(TAG).d("vipPointsMap=$functionVipPointsMap")
        Timber.tag(TAG).d("vipMap=$functionVipMap")
        // Posted whenever the map holds entries, even when this fetch failed but an earlier one
        // filled it.
        if (functionPointsMap.isNotEmpty()) {
            EventBus.getDefault().post(FunctionPointsUpdatedEvent())
        }
    }

    suspend fun updatePointsBalance(): Int {
        Timber.tag(TAG).d("updatePointsBalance")
        // Keeps SUCCESS during a refresh, so getAvailablePointsString keeps showing the old number
        // instead of a blank.
        if (pointsRequestStatus != PointsRequestStatus.SUCCESS) {
            pointsRequestStatus = PointsRequestStatus.REQUESTING
        }
        val result = withContext(Dispatchers.IO) {
            pointsBalanceResult()
        }
        parsePointsBalance(result)
        return availablePoints
    }

    /**
     * Fire-and-forget refresh that calls PointsApi directly on GlobalScope. Results arrive through
     * parsePointsBalance and PointUpdateEvent.
     */
    fun updatePointsBalanceAsync() {
        GlobalScope.launch {
            val result = PointsApi.getPointsBalance()
            parsePointsBalance(result)
        }
    }

    /**
     * An empty response, a retCode other than 1, or a parse error sets FAILED without touching
     * availablePoints. Example: {"retCode":1,"pointNumber":120} sets availablePoints to 120 and
     * status to SUCCESS, then posts PointUpdateEvent.
     */
    private fun parsePointsBalance(result: String?) {
        if (result.isNullOrEmpty()) {
            Timber.tag(TAG).d("updatePointsBalance failed")
            pointsRequestStatus = PointsRequestStatus.FAILED
            return
        }
        try {
            val rootObject = JSONObject(result)
            val retCode = rootObject.optInt("retCode")
            if (retCode == 1) {
                availablePoints = rootObject.optInt("pointNumber")
                pointsRequestStatus = PointsRequestStatus.SUCCESS
                Timber.tag(TAG).d("updatePointsBalance success, availablePoints=%d", availablePoints)
                EventBus.getDefault().post(PointUpdateEvent())
            } else {
                pointsRequestStatus = PointsRequestStatus.FAILED
            }
        } catch (e: Throwable) {
            Timber.tag(TAG).d("updatePointsBalance error: $e")
            pointsRequestStatus = PointsRequestStatus.FAILED
        }
    }

    fun getCachedTaskConfig(): TaskPointsConfigsEntity? {
        return taskPointsConfigsEntity
    }

    // Get pointId
    suspend fun getPointId(): String {
        val result = withContext(Dispatchers.IO) {
            pointIdResult()
        }
        // A null id from the helper becomes an empty string.
        return result ?: ""
    }

    /**
     * Returns null until getProductPointsConfigs has cached this productId.
     */
    fun getRequiredProductConfigs(productId: String): ProductsPointsConfigs? {
        return productPointsMap[productId]
    }

    // Fetch and cache product points configurations
    suspend fun getProductPointsConfigs() {
        val result = withContext(Dispatchers.IO) {
            productPointsConfigsResult()
        }
        Timber.tag(TAG).d("getProductPointsConfigs=$result")
        val entity = try {
            Gson().fromJson(result, ProductsPointsConfigsEntity::class.java)
        } catch (e: Throwable) {
            null
        }
        // Only retCode 1 with a non-empty productList adds entries, keyed by productId. Earlier
        // entries stay.
        if (entity != null && entity.retCode == 1 && !entity.productList.isNullOrEmpty()) {
            entity.productList?.forEach { configs ->
                productPointsMap[configs.productId] = configs
                Timber.tag(TAG).d("ProductPointsConfig: productId=${configs.productId}, pointNumber=${configs.pointNumber}, pointShowNumber=${configs.pointShowNumber}, pointCycleDay=${configs.pointCycleDay}")
            }
        }
        Timber.tag(TAG).d("productPointsMap size=${productPointsMap.size}, keys=${productPointsMap.keys}")
    }

    // Query product cycle total points
    fun getProductCycleAllPointsNumber(productId: String): Int {
        // Returns 0 for a product that is not cached.
        return productPointsMap[productId]?.pointNumber ?: 0
    }

    /**
     * First match by taskLink from the last successful fetch that had a non-empty task list.
     * Returns null before that.
     */
    fun getRequiredTaskConfigs(taskLink: String): TaskPointsConfigsTaskList? {
        return taskList.firstOrNull { it.taskLink == taskLink }
    }

    // Get task points configurations
    suspend fun getPointTaskConfig(): TaskPointsConfigsEntity? {
        val result = withContext(Dispatchers.IO) {
            pointTaskConfigResult()
        }
        Timber.tag(TAG).d("getPointTaskConfig=$result")
        val entity = try {
            Gson().fromJson(result, TaskPointsConfigsEntity::class.java)
        } catch (e: Throwable) {
            null
        }
        // A null entity (parse failure) or a non-success code skips all caching.
        if (entity == null || entity.retCode != 1) {
            return entity
        }

        // Cache task config entity
        taskPointsConfigsEntity = entity

        // Cache task list
        val tasks = entity.taskList
        // With an empty task list the entity is still cached, but taskList keeps its previous
        // value and task processing is skipped.
        if (tasks.isNullOrEmpty()) {
            return entity
        } else {
            taskList = tasks
        }

        // Cache task user list
        val users = entity.taskUserList
        // Without user rows, taskUserList keeps its previous value. processTaskConfigurations then
        // returns early because it needs both lists.
        if (!users.isNullOrEmpty()) {
            taskUserList = users
        }

        // Process task configurations
        processTaskConfigurations(entity)

        return entity
    }

    /**
     * Dispatches only login-day and incentive-ad tasks. Claiming login points is a side effect of
     * every successful getPointTaskConfig call.
     */
    private suspend fun processTaskConfigurations(config: TaskPointsConfigsEntity) {
        val taskListLocal = config.taskList ?: return
        val taskUserListLocal = config.taskUserList ?: return

        for (task in taskListLocal) {
            when (task.taskLink) {
                TASK_LOGIN_DAY -> processLoginDayTask(task, taskUserListLocal)
                TASK_INCENTIVE_AD -> processIncentiveAdTask(task, taskUserListLocal)
            }
        }
    }

    /**
     * Claims the login reward for each user row whose taskId matches while caps allow. Example:
     * dayMax 1, totalMax 0, dayCount 0 is claimable. dayMax 0, totalMax 7, totalCount 7 is not.
     * isTaskComplete is true when the reward can still be claimed.
     */
    private suspend fun processLoginDayTask(
        taskItem: TaskPointsConfigsTaskList,
        taskUserList: List<TaskPointsConfigsTaskUserList>
    ) {
        val taskId = taskItem.taskId
        val taskDayMaxCount = taskItem.dayMaxCount
        val taskTotalMaxCount = taskItem.totalMaxCount
        val point = taskItem.point

        Timber.tag(TAG).d("processLoginDayTask taskId=$taskId")

        for (user in taskUserList) {
            if (taskId == user.taskId) {
                // Whether the login reward can still be claimed:
                // 1. When daily cap is 0, only check total cap
                // 2. When total cap is 0, only check daily cap
                // 3. Otherwise check both caps
                val isTaskComplete = when {
                    taskDayMaxCount == 0 -> user.totalCount < taskTotalMaxCount
                    taskTotalMaxCount == 0 -> user.dayCount < taskDayMaxCount
                    else -> user.dayCount < taskDayMaxCount && user.totalCount < taskTotalMaxCount
                }

                if (isTaskComplete) {
                    if (point > 0) {
                        // Overwrites the shared popup value only for a positive reward.
                        pointsLoginTaskPoints = point
                    }
                    // Sends the claim request. A sticky PointsTaskEvent follows only when the
                    // server returns retCode 1.
                    addLoginDayTaskPoint(taskId)
                }
            }
        }
    }

    /**
     * Copies the matching user's progress into the companion fields and decides whether the reward
     * popup may show. Example: dayMax 5, totalMax 0, dayCount 3 sets canShow to true and posts the
     * show event.
     */
    private fun processIncentiveAdTask(
        taskItem: TaskPointsConfigsTaskList,
        taskUserList: List<TaskPointsConfigsTaskUserList>
    ) {
        val taskId = taskItem.taskId
        val taskDayMaxCount = taskItem.dayMaxCount
        val taskTotalMaxCount = taskItem.totalMaxCount

        Timber.tag(TAG).d("processIncentiveAdTask taskId=$taskId")

        for (user in taskUserList) {
            if (taskId == user.taskId) {
                // Cache current task info
                curPointsRewardTaskId = taskId
                curPointsRewardTaskCompleteDayCount = user.dayCount
                curPointsRewardTaskCompleteDayTotalCount = taskDayMaxCount

                // If daily cap is 0, hide the dialog; otherwise compare completed vs cap
                var canShow: Boolean
                when {
                    taskDayMaxCount == 0 -> {
                        // Daily cap 0, never show
                        canShow = false
                        Timber.tag(TAG).d("日任务上限为0，不展示激励弹窗")
                    }
                    taskTotalMaxCount == 0 -> {
                        // No total cap, only look at daily cap
                        canShow = user.dayCount < taskDayMaxCount
                        Timber.tag(TAG).d("总任务无上限，日任务进度: ${user.dayCount}/$taskDayMaxCount，可展示: $canShow")
                    }
                    else -> {
                        // Check daily and total cap
                        canShow = (user.dayCount < taskDayMaxCount && user.totalCount < taskTotalMaxCount)
                        Timber.tag(TAG).d("日任务进度: ${user.dayCount}/$taskDayMaxCount，总任务进度: ${user.totalCount}/$taskTotalMaxCount，可展示: $canShow")
                    }
                }

                // Cache final computed value
                pointsRewardDialogCanShow = canShow


                if (canShow) {
                    // Sticky events reach subscribers that register later, and each post replaces
                    // the previous sticky event of its type.
                    EventBus.getDefault().postSticky(PointsAdRewardShowEvent())
                } else {
                    EventBus.getDefault().postSticky(PointsAdRewardCloseEvent())
                }
            }
        }
    }

    // Get the single config for the task; tasks and points stay linked by taskId
    suspend fun getSinglePointTaskConfig(taskLink: String): SinglePointTaskConfig? {
        // 1. Try in-memory cached TaskPointsConfigsEntity first
        val cachedConfig = taskPointsConfigsEntity
        // A cache hit counts only if extraction succeeds. Otherwise a fresh fetch is made.
        if (cachedConfig != null) {
            extractSingleTaskConfig(cachedConfig, taskLink)?.let {
                return it
            }
        }

        // 2. Fallback: trigger API request and parse config if cache missing or invalid
        val configEntity = getPointTaskConfig() ?: return null
        // The fallback fetch also refreshes the caches and may claim the login reward through
        // processTaskConfigurations.
        return extractSingleTaskConfig(configEntity, taskLink)
    }

    // Shared logic: extract single task config from TaskPointsConfigsEntity
    private fun extractSingleTaskConfig(
        config: TaskPointsConfigsEntity,
        taskLink: String
    ): SinglePointTaskConfig? {
        // Returns null for a non-success code, a missing list, or an unknown taskLink. User
        // progress is null when no user row matches the taskId.
        if (config.retCode != 1) return null

        val taskListLocal = config.taskList ?: return null
        val taskUserListLocal = config.taskUserList ?: return null

        val taskItem = taskListLocal.find { it.taskLink == taskLink } ?: return null
        val userTask = taskUserListLocal.find { it.taskId == taskItem.taskId }

        // A taskId that is not numeric becomes null through toIntOrNull.
        val taskListEntity = TaskList(
            taskId = taskItem.taskId.toIntOrNull(),
            taskLink = taskItem.taskLink,
            dayMaxCount = taskItem.dayMaxCount,
            totalMaxCount = taskItem.totalMaxCount,
            point = taskItem.point,
            detail = taskItem.detail?.map { detail ->
                TaskDetail(
                    point = detail.point,
                    pointExpiresDay = detail.pointExpiresDay,
                    day = detail.day
                )
            }
        )
        val taskUserEntity = userTask?.let { user ->
            TaskUserList(
                taskId = user.taskId,
                dayCount = user.dayCount,
                totalCount = user.totalCount,
                continuousCount = user.continuousCount
            )
        }

        return SinglePointTaskConfig(
            task = taskListEntity,
            taskUser = taskUserEntity
        )
    }

    // Claim single reward, returns the server retCode (0 when unparsable)
    suspend fun doAddTaskPoint(taskId: String): Int {
        // Runs on the caller's dispatcher, because PointsApi is called directly without
        // withContext.
        val result = PointsApi.doAddTaskPoint(taskId)
        Timber.tag(TAG).d("doAddTaskPoint->$result")
        val code = try {
            // A null response becomes JSONObject(""), which throws, so a missing response also
            // yields 0.
            JSONObject(result ?: "").optInt("retCode", 0)
        } catch (e: Throwable) {
            0
        }
        // The balance is refreshed whatever code the server returned.
        updatePointsBalance()
        return code
    }

    private suspend fun addLoginDayTaskPoint(taskId: String) {
        if (doAddTaskPoint(taskId) == 1) {
            EventBus.getDefault().postSticky(PointsTaskEvent())
        }
    }

    /**
     * Returns the server retCode. PointsAdRewardSuccessEvent is posted sticky only for 1.
     */
    suspend fun addPointRewardTaskPoint(taskId: String): Int {
        val result = doAddTaskPoint(taskId)
        if (result == 1) {
            EventBus.getDefault().postSticky(PointsAdRewardSuccessEvent())
        }
        return result
    }

    // Get one-time point product configuration; prefer Firebase Remote Config, fallback to the local strategy
    fun getOneTimeProductStrategy(): String {
        // When the remote value is empty, the method returns the local strategy. That strategy has
        // payment_switch false and options option1 to option6, each with count and
        // payment_options, and option6 also has guide_payment.
        val remoteConfigString =
            FirebaseRemoteConfig.getInstance().getString(REMOTE_CONFIG_ONE_TIME_PAYMENT)
        if (remoteConfigString.isNotEmpty()) {
            Timber.tag(TAG).d("使用 Firebase 正式策略: $remoteConfigString")
        }

        // Remote value empty, return local default
        if (remoteConfigString.isEmpty()) {
            Timber.tag(TAG).d("使用本地策略: $POINT_STRATEGY")
            return POINT_STRATEGY
        }

        return remoteConfigString
    }

    // Check whether one-time point payment is enabled
    fun isPointsPaymentEnabled(): Boolean {
        // A parse failure or a missing payment_switch gives false. With the local fallback the
        // result is also false.
        return try {
            val strategy = getOneTimeProductStrategy()
            JSONObject(strategy).optBoolean("payment_switch", false)
        } catch (e: Exception) {
            Timber.tag(TAG).e(e, "Failed to parse payment_switch")
            false
        }
    }

    // Get one-time points product list from Firebase Remote Config, merged with API data
    suspend fun getPointProductList(): List<PointProductOption> = withContext(Dispatchers.IO) {
        // Loads product configs first if needed, so server grants can override the strategy's
        // counts.
        if (productPointsMap.isEmpty()) {
            getProductPointsConfigs()
        }

        // Parsed before the try block, so a malformed strategy string propagates its JSONException
        // to the caller.
        val strategy = JSONObject(getOneTimeProductStrategy())

        // Parse all options
        val parsedOptions = mutableListOf<PointProductOption>()
        val result = ArrayList<PointProductOption>()

        try {
            // Reads keys option1 to option10 in order. Missing keys are skipped, so the list keeps
            // strategy order.
            for (i in 1..10) {
                val key = "option$i"
                if (strategy.has(key)) {
                    val option = strategy.getJSONObject(key)
                    val pointProductOption = PointProductOption()
                    val productId = option.optString("payment_options")
                    val count = option.optInt("count", 0)

                    val productsPointsConfigs = productPointsMap[productId]

                    // Server config wins. Example: pointNumber 290 with pointPromoNumber 40 gives
                    // count 290, points 250, extraPoints 40. Without server config, a strategy
                    // count of 150 gives 150, 150 and 0.
                    if (productsPointsConfigs != null) {
                        pointProductOption.count = productsPointsConfigs.pointNumber
                        pointProductOption.points =
                            productsPointsConfigs.pointNumber - productsPointsConfigs.pointPromoNumber
                        pointProductOption.extraPoints = productsPointsConfigs.pointPromoNumber
                    } else {
                        pointProductOption.count = count
                        pointProductOption.points = count
                        pointProductOption.extraPoints = 0
                    }

                    pointProductOption.paymentOptions = productId
                    pointProductOption.guidePayment = option.optString("guide_payment", "")
                    // The flag depends only on the key position option6, not on the option's
                    // contents.
                    pointProductOption.popular = (i == 6) // option6 is hottest
                    parsedOptions.add(pointProductOption)

                    Timber.tag(TAG).d("Parsed option$i: productId=$productId, count=$count")
                }
            }

            // Second pass fetches prices. A missing product gives an empty price and 0 micros. An
            // exception stops the loop and returns only the options already priced.
            for (option in parsedOptions) {
                // Get actual price from Google Play Billing
                val product = withContext(Dispatchers.IO) { paymentProduct(option) }
                option.vipPrice = product?.price ?: ""
                option.vipPriceAmountMicros = product?.priceAmountMicros ?: 0L

                // Get guide payment price (original price)
                if (option.guidePayment.isNotEmpty()) {
                    val productGuideInfo = withContext(Dispatchers.IO) { guideProduct(option) }
                    option.guidePrice = productGuideInfo?.price ?: ""
                    option.guidePriceAmountMicros = productGuideInfo?.priceAmountMicros ?: 0L
                }

                Timber.tag(TAG).d("Point product: %s", option)
                result.add(option)
            }
        } catch (e: Throwable) {
            Timber.tag(TAG).e(e, "Failed to parse point product list")
        }

        return@withContext result
    }

    fun hasClaimableTask(): Boolean = SPUtil.hasClaimableTask()

    fun getUserPointsTaskStatus(taskLink: String): Int = SPUtil.getUserPointsTaskStatus(taskLink)

    fun setUserPointsTaskStatus(taskLink: String, status: String) {
        SPUtil.setUserPointsTaskStatus(taskLink, status)
    }

    fun setUserPointsTaskStatus(taskLink: String, statusInt: Int) {
        SPUtil.setUserPointsTaskStatus(taskLink, statusInt)
    }

    /**
     * Mark task as claimable
     */
    fun markTaskAsClaimable(taskLink: String) {
        // Persists the flag first, then posts the event so listeners that re-read SPUtil see the
        // new state.
        SPUtil.markTaskAsClaimable(taskLink)
        EventBus.getDefault().post(PointsTaskStatusUpdatedEvent())
    }

    /**
     * Mark task as completed
     */
    fun markTaskAsCompleted(taskLink: String) {
        SPUtil.markTaskAsCompleted(taskLink)
        EventBus.getDefault().post(PointsTaskStatusUpdatedEvent())
    }

    /**
     * Only codes 1402 to 1407 show a toast. Every other code is just logged.
     */
    fun pointErrorToast(errorCode: Int) {
        Timber.tag("Point").d("errorCode=$errorCode")
        when (errorCode) {
            1402 -> { ToastUtils.show(R.string.hp533) }
            1403 -> { ToastUtils.show(R.string.hp532) }
            1404 -> { ToastUtils.show(R.string.hp531) }
            1405 -> { ToastUtils.show(R.string.hp530) }
            1406 -> { ToastUtils.show(R.string.hp529) }
            1407 -> { ToastUtils.show(R.string.hp528) }
        }
    }

    /**
     * Returns true only for code 3. Every other code shows the generic toast and returns false.
     */
    fun taskErrorToast(errorCode: Int): Boolean {
        if (errorCode == 3) {
            ToastUtils.show(R.string.hp533)
            return true
        } else {
            ToastUtils.show(R.string.hp287)
            return false
        }
    }
}
