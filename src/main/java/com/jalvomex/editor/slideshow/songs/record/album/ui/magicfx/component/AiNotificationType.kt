/*
 * Says which kind of AI generation result a notification reports.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.component

enum class AiNotificationType {
    VIDEO,  // 视频生成通知
    MUSIC   // 音乐生成通知
}
