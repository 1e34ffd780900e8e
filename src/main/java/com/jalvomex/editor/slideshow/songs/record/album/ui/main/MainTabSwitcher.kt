package com.jalvomex.editor.slideshow.songs.record.album.ui.main

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

/**
 * 首页 Tab 切换事件分发器
 * 使用 SharedFlow 实现事件广播
 */
object MainTabSwitcher {
    /**
     * replay = 1 keeps the latest request, so a collector that starts later still receives it.
     */
    private val _switchEvent = MutableSharedFlow<MainTab>(replay = 1)
    val switchEvent: SharedFlow<MainTab> = _switchEvent

    /**
     * 请求切换到指定 Tab
     */
    fun switchTo(tab: MainTab) {
        _switchEvent.tryEmit(tab)
    }

    /**
     * 消费事件（重置 Replay 缓存）
     */
    fun consume() {
        // Clears the replayed tab so it is not delivered again.
        _switchEvent.resetReplayCache()
    }
}
