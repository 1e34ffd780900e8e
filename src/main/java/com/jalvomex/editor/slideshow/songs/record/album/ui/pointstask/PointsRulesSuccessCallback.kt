/*
 * Resumes loadPointsRulesFromApi with the parsed rules, and updates the repository cache before
 * resuming, so the resumed caller already sees fresh cached rules.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.pointstask

import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import timber.log.Timber

/**
 * 远程规则加载成功回调
 *
 * 用于 [PointsRulesRepository.loadPointsRulesFromApi] 中作为
 * [com.jalvomex.editor.slideshow.songs.record.album.network.http.YZHTTPRequestManager.magicutRequestWithPost]
 * 的成功回调。职责：
 *
 * 1. 解析网络响应：result 为 null 时返回空列表；非 null 时序列化为 JSON，
 *    再通过 Gson 反序列化为 [PointsRulesResponse]，提取 [ThemePackageListModel.themeList]。
 * 2. 字段映射：将远程响应中的 themeDescription → [PointsRuleModel.description]（themeDescription2 的颜色不显示）；
 *    过滤掉 themeDescription 为 null 的项。
 * 3. 协程恢复：将解析后的规则列表通过 [continuation] 传递给挂起中的协程。
 * 4. 缓存更新：若解析结果非空，更新 [repository] 中的缓存。
 * 5. 异常兜底：解析过程中的任何异常都会被捕获，返回空列表，保证协程恢复不丢失。
 */
internal class PointsRulesSuccessCallback(
    private val continuation: CancellableContinuation<List<PointsRuleModel>>,
    private val repository: PointsRulesRepository,
) : (Map<String, Any?>?) -> Unit {

    /**
     * Each branch, the catch included, resumes the continuation with a list instead of an
     * exception.
     */
    override fun invoke(result: Map<String, Any?>?) {
        try {
            if (result == null) {
                Timber.tag(TAG).w("API returned null result")
                continuation.resume(emptyList())
                return
            }
            val jsonStr = repository.gson.toJson(result)
            // Logs the whole re-serialized response at debug level.
            Timber.tag(TAG).d("API response: $jsonStr")
            val responseWrapper = repository.gson.fromJson(jsonStr, PointsRulesResponse::class.java)
            // Only the first theme package is read; later packages are dropped.
            val themeList: List<ThemeListModel>? =
                responseWrapper.data?.themePackageList?.firstOrNull()?.themeList

            val rules = themeList?.mapNotNull { theme ->
                val content1 = theme.themeDescription ?: return@mapNotNull null
                // Title stays empty for every rule.
                PointsRuleModel(title = "", description = content1)
            } ?: emptyList()

            Timber.tag(TAG).d("Loaded ${rules.size} points rules")

            // An empty result leaves the previous cache untouched but is still returned to the
            // caller.
            if (rules.isNotEmpty()) {
                repository.setCachedRules(rules)
            }

            continuation.resume(rules)
        } catch (e: Exception) {
            Timber.tag(TAG).e(e, "Failed to parse points rules response")
            continuation.resume(emptyList())
        }
    }

    companion object {
        private const val TAG = "PointsRulesRepository"
    }
}
