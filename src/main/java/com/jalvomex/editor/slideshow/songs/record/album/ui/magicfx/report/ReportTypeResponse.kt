/*
 * Gson-mapped reply in which retCode defaults to 0 and data to an empty list when keys are absent.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.report

import com.google.gson.annotations.SerializedName

data class ReportTypeResponse(
    @SerializedName("retCode") val retCode: Int = 0,
    @SerializedName("data") val data: List<ReportItemData> = emptyList()
)
