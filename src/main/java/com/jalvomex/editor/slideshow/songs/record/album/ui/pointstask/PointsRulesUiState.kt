package com.jalvomex.editor.slideshow.songs.record.album.ui.pointstask

/**
 * UI状态封装
 *
 * 描述打点规则页面的UI状态：
 *
 * - [isLoading] 是否正在加载远程数据，默认为 true。
 * - [rules] 当前规则列表，默认为空列表。
 * - [error] 错误信息（可选），默认为 null。
 */
data class PointsRulesUiState(
    val isLoading: Boolean = true,
    val rules: List<PointsRuleModel> = emptyList(),
    val error: String? = null
)
