/*
 * Turns each WorkInfo update from a generation job into view-model state. A running job sets the
 * loading phase. A succeeded or failed job emits an event and then resets the generate state. A
 * cancelled job only resets it.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.ailab

import androidx.work.WorkInfo
import com.jalvomex.editor.slideshow.songs.record.album.analytic.analysis
import com.jalvomex.editor.slideshow.songs.record.album.ui.common.loading.AiGenerateLoadingPhase
import kotlinx.coroutines.flow.FlowCollector

/**
 * WorkInfo 各 state 翻译为 UI 加载阶段 + 埋点 "文生视频_点击绘制" + Success/Error 事件；
 * 结束态（成功、失败、取消）都会调用 [TextToVideoViewModel.resetGenerateState]。
 */
internal class GenerateStateCollector(
    private val viewModel: TextToVideoViewModel,
) : FlowCollector<WorkInfo?> {

    override suspend fun emit(value: WorkInfo?) {
        // A null update changes nothing.
        val info = value ?: return
        when (info.state) {
            WorkInfo.State.RUNNING -> {
                // A missing jobState key gives null, which falls to the else branch and shows
                // UPLOADING.
                val state = info.progress.getString("jobState")
                viewModel._loadingPhase.value =
                    when (state) {
                        "uploading"   -> AiGenerateLoadingPhase.UPLOADING
                        "progressing" -> AiGenerateLoadingPhase.PROGRESSING
                        "downloading" -> AiGenerateLoadingPhase.DOWNLOADING
                        "preparing"   -> AiGenerateLoadingPhase.UPLOADING  // 准备阶段归到传输阶段
                        else          -> AiGenerateLoadingPhase.UPLOADING
                    }
            }
            WorkInfo.State.SUCCEEDED -> {
                // A missing videoPath becomes an empty string and is still reported as Success.
                val videoPath = info.outputData.getString("videoPath") ?: ""
                analysis("文生视频_点击绘制")
                viewModel._generateEventFlow.tryEmit(TextToVideoGenEvent.Success(videoPath))
                viewModel.resetGenerateState()
            }
            WorkInfo.State.FAILED -> {
                // A missing netWorkStatus defaults to 0, which is passed to Error unchanged.
                val netWorkStatus = info.outputData.getInt("netWorkStatus", 0)
                viewModel._generateEventFlow.tryEmit(TextToVideoGenEvent.Error(netWorkStatus))
                viewModel.resetGenerateState()
            }
            // Cancellation emits no Success or Error event.
            WorkInfo.State.CANCELLED -> {
                viewModel.resetGenerateState()
            }
            else -> Unit
        }
    }
}
