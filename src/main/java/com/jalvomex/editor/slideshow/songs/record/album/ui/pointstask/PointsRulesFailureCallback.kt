package com.jalvomex.editor.slideshow.songs.record.album.ui.pointstask

import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import timber.log.Timber

/**
 * 远程规则加载失败回调
 *
 * 用于 [PointsRulesRepository.loadPointsRulesFromApi] 中作为
 * [com.jalvomex.editor.slideshow.songs.record.album.network.http.YZHTTPRequestManager.magicutRequestWithPost]
 * 的失败回调。职责：
 *
 * 1. 记录错误日志：通过 Timber 输出网络请求失败信息。
 * 2. 协程恢复：通过 [continuation] 向挂起中的协程传递空列表 [emptyList]，
 *    使协程正常结束而非抛出异常，保证调用链不中断。
 *
 * 核心作用：将网络层的异步失败结果转换为协程的标准返回值，配合成功回调
 * [PointsRulesSuccessCallback] 共同驱动挂起协程的 resume。
 */
internal class PointsRulesFailureCallback(
    private val continuation: CancellableContinuation<List<PointsRuleModel>>
) : (Exception?) -> Unit {

    /**
     * Resumes normally instead of with the exception, so callers cannot tell a failed request from
     * a response with no rules. The cache is left unchanged.
     */
    override fun invoke(e: Exception?) {
        Timber.tag(TAG).e(e, "API request failed")
        continuation.resume(emptyList())
    }

    companion object {
        private const val TAG = "PointsRulesRepository"
    }
}
