/*
 * Runs a seven-day sign-in reward screen. initialize loads the sign_in_7 task config from
 * PointsManager, and initData turns it into one SignInEntity per day. Each day is marked as
 * signed, selected or labelled as today, and the result is published as snapshots through uiState.
 * handleSignToday sends the point request, and on success marks today's slot at once. After a
 * delay it selects the next slot, records the sign-in through SPUtil and posts
 * SignInCompletedEvent. The companion functions track, by UTC date, whether the sign-in prompt was
 * already shown today.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.signin

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.jalvomex.editor.slideshow.songs.record.album.App
import com.jalvomex.editor.slideshow.songs.record.album.R
import com.jalvomex.editor.slideshow.songs.record.album.analytic.analysis
import com.jalvomex.editor.slideshow.songs.record.album.event.SignInCompletedEvent
import com.jalvomex.editor.slideshow.songs.record.album.ui.common.sp.SPUtil
import com.jalvomex.editor.slideshow.songs.record.album.ui.subscribe.PointsManager

import java.util.Calendar
import java.util.Date
import java.util.TimeZone

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus

import timber.log.Timber

/**
 * 签到 ViewModel
 * 负责处理签到数据加载、签到请求及状态更新
 */
class SignInViewModel : ViewModel() {

    /**
     * Only source of UI state; every change goes through update with copy, so collectors of
     * uiState always receive whole, consistent snapshots.
     */
    private val _uiState = MutableStateFlow(SignInUiState())
    val uiState: StateFlow<SignInUiState> = _uiState.asStateFlow()

    /**
     * Set only by loadSignInData; while null, performSignInRequest finds no taskId and reports
     * failure straight away.
     */
    private var signInTask: TaskList? = null
    private var signUserTask: TaskUserList? = null
    private var comInType: SignInComInType = SignInComInType.HOME
    /**
     * Zero-based index of the last signed slot in the current seven-day cycle, or -1 when none is
     * signed; handleSignInResponse advances it by one.
     */
    private var signedIndex: Int = -1

    companion object {
        private const val TAG = "SignInViewModel"
        const val TASK_SIGN_IN = "sign_in_7"

        /**
         * 检查今天是否需要弹出签到提示
         * 上次签到日期(UTC yyyy-MM-dd)与今天不同则需签到
         */
        fun shouldShowSignInToday(): Boolean {
            // Both companion functions format the same UTC yyyy-MM-dd string, so a date stored by
            // markSignInShownToday compares equal for the rest of that UTC day.
            val format = java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US)
            format.timeZone = java.util.TimeZone.getTimeZone("UTC")
            val today = format.format(java.util.Date())
            val lastSignInDate = SPUtil.getSignInDate()
            Timber.tag(TAG).d("today=$today, last=$lastSignInDate")
            // Any stored value other than today's UTC date string, including one from an earlier
            // day, makes this return true.
            return lastSignInDate != today
        }

        /**
         * 标记今天已展示签到弹窗
         */
        fun markSignInShownToday() {
            val format = java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US)
            format.timeZone = java.util.TimeZone.getTimeZone("UTC")
            val today = format.format(java.util.Date())
            SPUtil.setSignInDate(today)
        }
    }

    /**
     * Must run before handleSignToday, because signInTask is only filled by the load it starts;
     * comInType also picks which analytics events are sent.
     */
    fun initialize(comInType: SignInComInType) {
        this.comInType = comInType
        loadSignInData()
    }

    private fun loadSignInData() {
        viewModelScope.launch {
            // isLoading is cleared on every exit: missing config, thrown exception, or inside
            // initData.
            _uiState.update { it.copy(isLoading = true) }
            try {
                val pointsManager = PointsManager.getInstance()
                val taskConfig = pointsManager.getSinglePointTaskConfig(TASK_SIGN_IN)
                // With no config or task, loading ends with an empty item list and signInTask
                // stays null.
                if (taskConfig == null || taskConfig.task == null) {
                    _uiState.update { it.copy(isLoading = false) }
                    return@launch
                }
                signInTask = taskConfig.task
                signUserTask = taskConfig.taskUser
                initData()
                trackShow()
            } catch (e: Exception) {
                Timber.tag(TAG).e(e, "Failed to load sign in data")
                _uiState.update { it.copy(isLoading = false) }
            }
        }
    }

    /**
     * 根据签到数据构建签到项列表
     */
    private fun initData() {
        if (signInTask == null) {
            _uiState.update { it.copy(isLoading = false) }
            return
        }
        if (signUserTask == null) {
            _uiState.update { it.copy(isLoading = false) }
            return
        }
        Timber.tag(TAG).d("signInTask=${signInTask}")
        Timber.tag(TAG).d("signUserTask=${signUserTask}")
        // A nonzero dayCount is read as already signed today.
        val isToday = (signUserTask?.dayCount ?: 0) != 0
        // Position inside the seven-day cycle: continuousCount 9 gives 2, so signedIndex is 1 and
        // the first two slots show as signed. A count of 7 gives 0, which maps to 6 (full week) if
        // signed today, else -1 (new cycle).
        val signedNumber = (signUserTask?.continuousCount ?: 0) % 7
        // 签到超过一个周期需要重新签到，重置签到
        signedIndex = if (signedNumber == 0) {
            if (isToday) 6 else -1
        } else {
            signedNumber - 1
        }

        // 埋点：根据连续签到天数记录
        if (signedNumber != 0) {
            analysis("签到_累计_${signedNumber}天")
        } else if ((signUserTask?.continuousCount ?: 0) != 0) {
            analysis("签到_累计_7天")
        }

        // detail holds one reward entry per day; a null list ends loading without items.
        val time = signInTask?.detail ?: run {
            _uiState.update { it.copy(isLoading = false) }
            return
        }

        val list = mutableListOf<SignInEntity>()
        var totalPoint = 0
        var signedPoint = 0
        var signedPointExpiresDay = 0
        var i = 0
        for (item in time) {
            val index = i + 1
            // The slot that stands for today: the last signed one if today is signed, else the
            // next one. With signedIndex 1 and not signed yet it is 2, so the third slot gets the
            // hp654 label and its points become todaySignPointNum.
            val currentSignedIndex = if (isToday) signedIndex else signedIndex + 1
            val dayNumber = if (i == currentSignedIndex) {
                App.get().getString(R.string.hp654)
            } else {
                App.get().getString(R.string.hz226, "${i + 1}")
            }
            if (i == currentSignedIndex) {
                signedPoint = item.point ?: 0
                signedPointExpiresDay = item.pointExpiresDay ?: 0
            }
            // totalPoints sums every day's points, whether signed or not.
            totalPoint += item.point ?: 0
            val pointData2 = getIconName(i)
            // isSelected marks the slot after today's when today is signed, else today's own slot;
            // isSigned covers slots 0 through signedIndex.
            list.add(
                SignInEntity(
                    dayName = dayNumber,
                    iconName = pointData2,
                    pointsNum = item.point ?: 0,
                    pointExpiresDay = item.pointExpiresDay ?: 0,
                    isSelected = if (isToday) (i == (signedIndex + 1)) else (i == currentSignedIndex),
                    isSigned = i <= signedIndex
                )
            )
            // i is the zero-based position of item, advanced only at the end of each pass.
            i = index
        }

        val hoursUntilNextUtcDay = getHoursUntilNextUtcMidnight()
        _uiState.update {
            it.copy(
                isLoading = false,
                signInItems = list,
                todayIsSigned = isToday,
                todaySignPointNum = signedPoint,
                todaySignPointExpiresNum = signedPointExpiresDay,
                totalPoints = totalPoint,
                hoursUntilNextSign = hoursUntilNextUtcDay
            )
        }
    }

    /**
     * Picks an icon per slot position; index 6 and anything beyond use ic_signin_point4.
     */
    private fun getIconName(index: Int): String {
        return when (index) {
            0, 3, 4 -> "ic_signin_point1"
            1, 5 -> "ic_signin_point2"
            2 -> "ic_signin_point3"
            else -> "ic_signin_point4"
        }
    }

    /**
     * At 22:30 UTC the next midnight is 1.5 hours away and the division truncates it to 1; between
     * 23:00 and midnight it returns 0.
     */
    private fun getHoursUntilNextUtcMidnight(): Int {
        val nowUtc = Date()
        // 1. 获取 UTC 时间的 Calendar 实例
        val utcCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        utcCalendar.time = nowUtc

        // 2. 创建下一个 UTC 零点时间（+1天，时分秒/毫秒置0）
        utcCalendar.add(Calendar.DAY_OF_YEAR, 1)
        utcCalendar.set(Calendar.HOUR_OF_DAY, 0)
        utcCalendar.set(Calendar.MINUTE, 0)
        utcCalendar.set(Calendar.SECOND, 0)
        utcCalendar.set(Calendar.MILLISECOND, 0)

        // 3. 计算毫秒差 -> 转换为小时（向下取整）
        val diffMs = utcCalendar.timeInMillis - nowUtc.time
        return (diffMs / (1000 * 60 * 60)).toInt()  // 1小时=3600000ms
    }

    fun handleSignToday() {
        // Drops repeated taps while a request is in flight; both branches of handleSignInResponse
        // clear isSigning again.
        if (_uiState.value.isSigning) return
        when (comInType) {
            SignInComInType.HOME -> analysis("首页_签到_点击")
            SignInComInType.TASK_LIST -> analysis("任务_签到_点击")
        }
        _uiState.update { it.copy(isSigning = true) }
        performSignInRequest()
    }

    private fun performSignInRequest() {
        val task = signInTask
        val taskId = task?.taskId
        // Without a loaded task there is no request at all; failure is reported synchronously.
        if (taskId == null) {
            handleSignInResponse(false)
            return
        }

        viewModelScope.launch {
            try {
                val result = PointsManager.getInstance().doAddTaskPoint(taskId.toString())
                // Only a result of 1 counts as success; any other value or an exception takes the
                // failure path.
                if (result == 1) {
                    Timber.tag(TAG).d("签到成功后调用接口更新任务信息")
                    // Called before the UI update, so the points config is reloaded after the
                    // server accepted the sign-in.
                    PointsManager.getInstance().getPointTaskConfig()
                    handleSignInResponse(true)
                } else {
                    handleSignInResponse(false)
                }
            } catch (e: Exception) {
                Timber.tag(TAG).e(e, "Sign in request failed")
                handleSignInResponse(false)
            }
        }
    }

    /**
     * 处理签到请求回调
     */
    private fun handleSignInResponse(success: Boolean) {
        if (success) {
            // Moves signedIndex onto today's slot, e.g. from 1 to 2, so items[2] below becomes
            // signed.
            signedIndex += 1
            when (comInType) {
                SignInComInType.HOME -> analysis("首页_签到_成功")
                SignInComInType.TASK_LIST -> analysis("任务_签到_成功")
            }
            val items = _uiState.value.signInItems.toMutableList()
            // When signedIndex was already 6, the new index 7 is past the list and no item
            // changes.
            if (signedIndex < items.size) {
                items[signedIndex] = items[signedIndex].copy(
                    isSelected = false,
                    isSigned = true
                )
            }
            // signingIndex exposes the slot just signed; the delayed block resets it to -1.
            _uiState.update {
                it.copy(
                    signInItems = items,
                    todayIsSigned = true,
                    isSigning = false,
                    hoursUntilNextSign = getHoursUntilNextUtcMidnight(),
                    signingIndex = signedIndex
                )
            }

            // 延迟 2.1 秒更新下一个 isCurrent 状态
            viewModelScope.launch {
                // Reads the current state and signedIndex after the delay, so changes made during
                // the wait are kept; selects the slot after today's and raises signInSuccess.
                delay(2100)
                val updatedItems = _uiState.value.signInItems.toMutableList()
                val nextIndex = signedIndex + 1
                if (nextIndex < updatedItems.size) {
                    updatedItems[nextIndex] = updatedItems[nextIndex].copy(isSelected = true)
                }
                _uiState.update {
                    it.copy(
                        signInItems = updatedItems,
                        signInSuccess = true,
                        signingIndex = -1
                    )
                }
                // The local record and the event only happen once the delay ends; if
                // viewModelScope is cancelled first, neither runs.
                SPUtil.markSignedInToday()
                EventBus.getDefault().post(SignInCompletedEvent())
            }
        } else {
            // Item list and signedIndex stay unchanged on failure; the hp374 message stays in
            // state until resetSignInFailedMessage.
            _uiState.update { it.copy(isSigning = false, signInFailedMessage = App.get().getString(R.string.hp374)) }
        }
    }

    /**
     * 重置签到失败状态
     */
    fun resetSignInFailedMessage() {
        // Returns the message to null, the state before any failure.
        _uiState.update { it.copy(signInFailedMessage = null) }
    }

    /**
     * 重置签到成功状态
     */
    fun resetSignInSuccess() {
        // Lowers the flag that the delayed success block raised.
        _uiState.update { it.copy(signInSuccess = false) }
    }

    /**
     * Runs after each load that found a task config, even if initData stopped early because
     * taskUser or detail was missing.
     */
    private fun trackShow() {
        when (comInType) {
            SignInComInType.HOME -> analysis("签到_展示")
            SignInComInType.TASK_LIST -> analysis("任务_签到_展示")
        }
    }
}
