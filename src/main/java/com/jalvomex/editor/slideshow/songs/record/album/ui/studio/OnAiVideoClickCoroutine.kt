package com.jalvomex.editor.slideshow.songs.record.album.ui.studio

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 点击已完成的 AI 视频。
 *
 * 逻辑：
 * 1. 查询不到 entity 时直接返回
 * 2. 如果该视频的 isNew=true，标记为已查看，并打开导出页面（MagicFxItemModel 模式）
 * 3. 否则打开分享/预览页面（路径+宽高比）
 */
internal suspend fun StudioViewModel.onAiVideoClickCoroutine(video: AiVideoModel, id: Long) {
    // A missing row returns before the isNew check, so the video is not marked viewed.
    val entity = withContext(Dispatchers.IO) {
        db.aiVideoDao().queryById(id)
    } ?: return

    // Only new videos get marked viewed, so later clicks open the share page.
    if (video.isNew) {
        // 新视频 → 打开导出页面
        markAiVideoAsViewed(video)
        _openExportPageEvent.value = entity.toMagicFxItemModel()
    } else {
        // 已看过的视频 → 打开分享页面
        _openSharePageEvent.value = Pair(entity.resultVideoPath, entity.videoWHRate)
    }
}
