/*
 * Fetches inspiration materials and maps them to templates. A thrown request, a retCode other than
 * 1, a missing list or a mapping exception each yields an empty list.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.ailab

import com.jalvomex.editor.slideshow.songs.record.album.network.http.YZHTTPRequestManager
import timber.log.Timber

/**
 * 灵感模板列表（getNewMaterialList, localType=Inspiration2025），
 * 映射为 [InspirationTemplate]。请求或映射失败时返回空列表（已 log）。
 */
internal suspend fun loadInspirationTemplates(): List<InspirationTemplate> {
    val resp = try {
        YZHTTPRequestManager.getNewMaterialListSuspend(
            localType = "Inspiration2025",
        )
    } catch (e: Exception) {
        Timber.tag("TTV-templates").w(e, "loadTemplates failed")
        return emptyList()
    }
    // Mapping has its own try, so one bad item empties the whole result.
    return try {
        if (resp == null || resp.retCode != 1) return emptyList()
        // A missing resourceUrl leaves relative paths unprefixed.
        val resourceUrl = resp.resourceUrl ?: ""
        (resp.materialList ?: return emptyList()).map { it.toInspirationTemplate(resourceUrl) }
    } catch (e: Exception) {
        Timber.tag("TTV-templates").w(e, "loadTemplates failed")
        emptyList()
    }
}
