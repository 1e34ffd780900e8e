/*
 * Tracks which guide page is showing and whether the guide is finished, and exposes both as
 * read-only StateFlows for the UI to observe. Navigation methods keep the index within 0 to
 * totalPages - 1. Moving forward from the last page sets the completion flag instead of advancing.
 * The companion object stores completion separately in SharedPreferences, so setting the in-memory
 * flag and writing the stored flag are separate calls.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.guide

import android.content.Context
import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * 引导页ViewModel
 */
class GuideViewModel : ViewModel() {

    // 当前页码 (从0开始)
    private val _currentPageIndex = MutableStateFlow(0)
    val currentPageIndex: StateFlow<Int> = _currentPageIndex.asStateFlow()

    // 总页数
    val totalPages: Int = GuidePages.getTotalPages()

    // 是否已完成引导
    private val _isGuideCompleted = MutableStateFlow(false)
    val isGuideCompleted: StateFlow<Boolean> = _isGuideCompleted.asStateFlow()

    /**
     * 跳转到下一页
     */
    fun nextPage() {
        // With three pages, index 2 fails 2 < 2, so the next call completes the guide rather than
        // moving to a nonexistent index 3.
        if (_currentPageIndex.value < totalPages - 1) {
            _currentPageIndex.value += 1
        } else {
            // 已经是最后一页，完成引导
            completeGuide()
        }
    }

    /**
     * 跳转到上一页
     */
    fun previousPage() {
        if (_currentPageIndex.value > 0) {
            _currentPageIndex.value -= 1
        }
    }

    /**
     * 跳转到指定页
     */
    fun goToPage(index: Int) {
        // An out-of-range index is ignored, leaving the current page unchanged.
        if (index >= 0 && index < totalPages) {
            _currentPageIndex.value = index
        }
    }

    /**
     * 检查是否是第一页
     */
    fun isFirstPage(): Boolean {
        return _currentPageIndex.value == 0
    }

    /**
     * 检查是否是最后一页
     */
    fun isLastPage(): Boolean {
        // Compares against totalPages - 1, the same upper bound nextPage and goToPage use.
        return _currentPageIndex.value == totalPages - 1
    }

    /**
     * 获取当前页数百分比 (0.0 - 1.0)
     */
    fun getProgressPercentage(): Float {
        // Counts the current page as reached: with three pages, index 0 gives 1/3 ≈ 0.33 and index
        // 2 gives 1.0.
        return (_currentPageIndex.value + 1).toFloat() / totalPages.toFloat()
    }

    /**
     * 完成引导
     */
    fun completeGuide() {
        // Changes only the observable in-memory flag. Storing completion across launches needs
        // markGuideCompleted.
        _isGuideCompleted.value = true
    }

    companion object {
        private const val PREFS_NAME = "guide_prefs"
        private const val KEY_GUIDE_COMPLETED = "VDNewUserGuideCompleted"

        /**
         * 检查用户是否已完成引导
         */
        fun isGuideCompleted(context: Context): Boolean {
            // Reads false when the key was never written or has been removed by resetGuide.
            return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getBoolean(KEY_GUIDE_COMPLETED, false)
        }

        /**
         * 标记用户已完成引导
         */
        fun markGuideCompleted(context: Context) {
            // apply makes the new value visible to reads in this process at once and writes it to
            // disk in the background.
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(KEY_GUIDE_COMPLETED, true)
                .apply()
        }

        /**
         * 重置引导状态
         */
        fun resetGuide(context: Context) {
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit()
                .remove(KEY_GUIDE_COMPLETED)
                .apply()
        }
    }
}
