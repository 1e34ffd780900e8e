/*
 * Every field has a default, so a no-arg constructor exists and absent JSON keys stay false or
 * empty.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.report

import com.google.gson.annotations.SerializedName

data class ReportItemData(
    @SerializedName("need_input_box") val needInputBox: Boolean = false,
    @SerializedName("report_type") val reportType: String = ""
)
