/*
 * Fetches the "Tool2025" material list once and caches up to three tool materials, keyed by
 * function name, to hand out later as MagicFxItemModel. ensureLoaded must succeed before
 * getMagicFxItemModel returns anything. It uses an unlocked flag check plus a mutex, so concurrent
 * callers trigger one request. Failed or rejected responses leave loaded unset, so a later call
 * retries.
 */
package com.jalvomex.editor.slideshow.songs.record.album.data

import com.jalvomex.editor.slideshow.songs.record.album.network.http.YZHTTPRequestManager
import com.jalvomex.editor.slideshow.songs.record.album.network.model.YZMaterialItem
import com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.model.MagicFxItemModel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

import timber.log.Timber

object ToolConfigRepository {

    private const val TAG = "ToolConfig"

    /**
     * Keeps the item with the base URL from the same response, so full image paths can be built
     * later.
     */
    data class ToolMaterial(val item: YZMaterialItem, val resourceUrl: String)

    var textToVideoMaterial: ToolMaterial? = null
        private set
    var frameMaterial: ToolMaterial? = null
        private set
    var elementMaterial: ToolMaterial? = null
        private set

    @Volatile
    private var loaded = false
    private val mutex = Mutex()

    suspend fun ensureLoaded(forceRefresh: Boolean = false) {
        if (loaded && !forceRefresh) return
        mutex.withLock {
            // Re-check after acquiring the lock: another caller may have finished loading meanwhile.
            if (loaded && !forceRefresh) return
            try {
                val response = withContext(Dispatchers.IO) {
                    YZHTTPRequestManager.getNewMaterialTypeListWithMaterialListSuspend(
                        "Tool2025"
                    )
                }
                // This return leaves ensureLoaded without setting loaded, so the next call
                // requests again.
                if (response == null || response.retCode != 1) return
                val baseUrl = response.resourceUrl.orEmpty()
                // Only the first type in typeList is read.
                val type = response.typeList?.firstOrNull() ?: return
                val list = type.materialList ?: return
                for (item in list) {
                    // The item's own function wins over multiPara.function, and items with neither
                    // are skipped.
                    val fn = item.function
                        ?: item.multiPara?.function
                        ?: continue
                    // Matching here ignores case ("Frame" matches), but getMagicFxItemModel
                    // compares exact lowercase keys.
                    when (fn.lowercase()) {
                        "texttovideo" -> if (textToVideoMaterial == null || forceRefresh) {
                            textToVideoMaterial = ToolMaterial(item, baseUrl).also {
                                Timber.tag(TAG).d("texttovideo | id=${item.id} | consumeType=${item.multiPara?.consumeType} | platform=${item.multiPara?.platform}")
                            }
                        }
                        "frame" -> if (frameMaterial == null || forceRefresh) {
                            frameMaterial = ToolMaterial(item, baseUrl)
                        }
                        "element" -> if (elementMaterial == null || forceRefresh) {
                            elementMaterial = ToolMaterial(item, baseUrl)
                        }
                    }
                }
                loaded = true
            } catch (e: Exception) {
                Timber.tag(TAG).e(e, "loadToolConfig failed")
            }
        }
    }

    /**
     * Returns null for unknown names or a slot not yet filled.
     */
    fun getMagicFxItemModel(function: String): MagicFxItemModel? {
        val tm = when (function) {
            "texttovideo" -> textToVideoMaterial
            "frame" -> frameMaterial
            "element" -> elementMaterial
            else -> null
        } ?: return null
        return tm.item.toMagicFxItemModel(tm.resourceUrl)
    }
}
