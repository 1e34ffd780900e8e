/*
 * Submits the report option the user selected and reports progress through onSubmittingChanged,
 * true before the repository call and false after it. It then shows a success or failure toast. On
 * success it logs an analytics event chosen by where the report was opened from, then dismisses.
 * On failure, nothing is dismissed, so the user can try again.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.component

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.jalvomex.editor.slideshow.songs.record.album.analytic.analysis
import com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.report.ReportComeInType
import com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.report.ReportItemData
import com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.report.ReportRepository

internal suspend fun submitReport(
    onSubmittingChanged: (Boolean) -> Unit,
    context: Context,
    generatePath: String,
    successMsg: String,
    comeInType: ReportComeInType,
    onDismiss: () -> Unit,
    failMsg: String,
    reportItems: MutableState<List<ReportItemData>>,
    selectedIndex: MutableIntState,
    itemInputTexts: MutableState<Map<Int, String>>,
    emailText: MutableState<String>
) {
    onSubmittingChanged(true)
    // selectedIndex must be a valid index into reportItems, or this lookup throws before anything
    // is submitted.
    val item = reportItems.value[selectedIndex.intValue]
    // Typed text is sent only for items that show an input box. It is looked up by the same
    // selected index, and an empty string is sent when nothing was typed.
    val inputText = if (item.needInputBox) itemInputTexts.value[selectedIndex.intValue] ?: "" else ""
    val success = ReportRepository.handleReport(
        context = context,
        generatePath = generatePath,
        reportType = item.reportType,
        reportContent = inputText,
        email = emailText.value
    )
    onSubmittingChanged(false)
    if (success) {
        Toast.makeText(context, successMsg, Toast.LENGTH_LONG).show()
        // Each entry point maps to its own analytics event name.
        when (comeInType) {
            ReportComeInType.STUDIO_VIDEO_SHARE -> {
                analysis("工作室页_AI视频分享页_举报成功")
            }
            ReportComeInType.AI_MAGIC_FX_EXPORT -> {
                analysis("AI视频_结果_举报成功")
            }
            ReportComeInType.AI_MAGIC_FX_EXPORT_SHARE -> {
                analysis("结果页_AI视频分享页_举报成功")
            }
            ReportComeInType.AI_MUSIC_EXPORT -> {
                analysis("AI音乐_结果_举报成功")
            }
        }
        // Runs only after a successful submit.
        onDismiss()
    } else {
        Toast.makeText(context, failMsg, Toast.LENGTH_LONG).show()
    }
}
