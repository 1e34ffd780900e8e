package com.jalvomex.editor.slideshow.songs.record.album.ui.ailab

import com.jalvomex.editor.slideshow.songs.record.album.network.http.YZHTTPRequestManager
import com.jalvomex.editor.slideshow.songs.record.album.network.model.YZNewMaterialListResponse
import timber.log.Timber

/**
 * 取文生视频模型列表（getNewMaterialList, materialTypeCode=texttovideo_model）。
 * 成功返 response，失败返 null（已 log）。
 */
internal suspend fun fetchModelList(): YZNewMaterialListResponse? {
    return try {
        // Page size 999 is meant to fetch all models in one request. Only thrown exceptions give
        // null. A non-success retCode is returned unchanged.
        YZHTTPRequestManager.getNewMaterialListSuspend(
            materialTypeCode = "texttovideo_model",
            fileNumberPerPage = 999,
        )
    } catch (ex: Exception) {
        Timber.tag("TTV-models").w(ex, "openModelSheet request failed")
        null
    }
}
