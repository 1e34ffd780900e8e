/*
 * Holds which main tab is selected and whether the Studio tab's red point is shown, both exposed
 * as read-only StateFlows. The instance registers on the default EventBus when built and
 * unregisters in onCleared, so posted StudioRedPointEvents drive the red point. Tab changes go
 * through selectTab, which skips a repeat of the current tab, then vibrates, logs an analytics
 * event and, for any tab but Studio, posts StopStudioMusicEvent. The red point can also be set
 * directly or recomputed from the database.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.main

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalvomex.editor.slideshow.songs.record.album.App
import com.jalvomex.editor.slideshow.songs.record.album.analytic.analysis
import com.jalvomex.editor.slideshow.songs.record.album.data.db.AppDatabase
import com.jalvomex.editor.slideshow.songs.record.album.event.StopStudioMusicEvent
import com.jalvomex.editor.slideshow.songs.record.album.event.StudioRedPointEvent
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 主页面 ViewModel
 *
 * 管理 Tab 切换状态和 Studio Tab 的小红点状态
 */
class MainViewModel : ViewModel() {

    init {
        // Must stay paired with the unregister in onCleared, or the bus keeps a reference to a
        // cleared ViewModel and keeps delivering events to it.
        EventBus.getDefault().register(this)
    }

    /**
     * Starts on HOME, so selecting HOME first is a no-op in selectTab.
     */
    private val _selectedTab = MutableStateFlow(MainTab.HOME)
    val selectedTab: StateFlow<MainTab> = _selectedTab.asStateFlow()

    // Studio Tab 完成任务小红点
    private val _showStudioRedPoint = MutableStateFlow(false)
    val showStudioRedPoint: StateFlow<Boolean> = _showStudioRedPoint.asStateFlow()

    override fun onCleared() {
        super.onCleared()
        EventBus.getDefault().unregister(this)
    }

    /**
     * MAIN mode delivers on the Android main thread; each event simply overwrites the flag, so the
     * last writer wins.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onStudioRedPointEvent(event: StudioRedPointEvent) {
        _showStudioRedPoint.value = event.needShow
    }

    /**
     * 选择 Tab
     * @param tab 目标 Tab
     * @param context 用于触发震动反馈
     */
    fun selectTab(tab: MainTab, context: Context) {
        // Reselecting the current tab returns here, so it causes no vibration, no analytics event
        // and no music stop.
        if (_selectedTab.value == tab) return

        _selectedTab.value = tab
        triggerHapticFeedback(context)
        trackTabClick(tab)

        // 离开工作室 Tab 时停止音乐
        if (tab != MainTab.STUDIO) {
            stopStudioMusic()
        }
    }

    /**
     * 跳转到首页 Tab
     */
    fun selectToHomeTab(context: Context) {
        selectTab(MainTab.HOME, context)
    }

    /**
     * 跳转到工具页 Tab
     */
    fun selectToToolsTab(context: Context) {
        selectTab(MainTab.TOOLS, context)
    }

    /**
     * 跳转到工作室 Tab
     */
    fun selectToStudioTab(context: Context) {
        selectTab(MainTab.STUDIO, context)
    }

    /**
     * 检查是否需要显示小红点
     */
    fun checkNeedShowRedPoint() {
        // Runs in viewModelScope, so it is cancelled when the ViewModel is cleared; the flag
        // becomes true if either DAO reports new success items.
        viewModelScope.launch {
            try {
                val database = AppDatabase.getInstance(App.get())
                val hasNewVideos = database.aiVideoDao().hasNewSuccessItems()
                val hasNewMusic = database.aiMusicDao().hasNewSuccessItems()
                _showStudioRedPoint.value = hasNewVideos || hasNewMusic
            } catch (e: Exception) {
                // Any database failure hides the red point.
                _showStudioRedPoint.value = false
            }
        }
    }

    /**
     * 更新 Studio Tab 小红点
     */
    fun updateStudioRedPoint(needShow: Boolean) {
        _showStudioRedPoint.value = needShow
    }

    private fun stopStudioMusic() {
        EventBus.getDefault().post(StopStudioMusicEvent())
    }

    /**
     * 触发震动反馈
     */
    private fun triggerHapticFeedback(context: Context) {
        try {
            // API 31 and later go through VibratorManager, API 26 to 30 use VibrationEffect on
            // Vibrator, and older devices use the millisecond overload; every path vibrates for 10
            // ms.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                val vibratorManager = context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager
                val vibrator = vibratorManager.defaultVibrator
                vibrator.vibrate(VibrationEffect.createOneShot(10, VibrationEffect.DEFAULT_AMPLITUDE))
            } else {
                @Suppress("DEPRECATION")
                val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    vibrator.vibrate(VibrationEffect.createOneShot(10, VibrationEffect.DEFAULT_AMPLITUDE))
                } else {
                    @Suppress("DEPRECATION")
                    vibrator.vibrate(10)
                }
            }
        } catch (_: Exception) {
            // 震动失败不处理
        }
    }

    /**
     * 埋点：Tab 点击
     */
    private fun trackTabClick(tab: MainTab) {
        // The when is exhaustive over MainTab, so adding a tab will not compile until it gets an
        // event name here.
        val eventName = when (tab) {
            MainTab.HOME -> "首页_点击"
            MainTab.TOOLS -> "工具页_点击"
            MainTab.STUDIO -> "工作室_点击"
        }
        analysis(eventName)
    }
}
