package com.jalvomex.editor.slideshow.songs.record.album.ui.ailab

import com.jalvomex.editor.slideshow.songs.record.album.network.http.YZHTTPRequestManager
import com.jalvomex.editor.slideshow.songs.record.album.network.model.YZNewMaterialListResponse
import timber.log.Timber

/**
 * 取文生视频模型列表（getNewMaterialList, localType=texttovideo_model）。
 * 成功返 response，失败返 null（已 log）。
 */
internal suspend fun fetchModelList(): YZNewMaterialListResponse? {
    return try {
        // The request has no page-size key; the server's page holds the models. Only thrown
        // exceptions give null. A non-success retCode is returned unchanged.
        YZHTTPRequestManager.getNewMaterialListSuspend(
            localType = "texttovideo_model",
        )
    } catch (ex: Exception) {
        Timber.tag("TTV-models").w(ex, "openModelSheet request failed")
        null
    }
}
