/*
 * Caches JSON text from URLs as app-internal files keyed by the URL's file name. load reads a
 * cached copy, downloadAndSave fetches over HTTP and stores it via save, and loadOrDownload tries
 * the cache first. Public methods return null instead of throwing when no key can be formed or
 * when reading or downloading fails.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.model

import android.content.Context
import timber.log.Timber
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

object TemplateDataCache {

    private const val TAG = "MFX-Cache"
    private const val CACHE_DIR = "json_cache"

    /**
     * 从URL中提取缓存key（去掉完整路径和扩展名）
     */
    private fun extractKey(url: String): String? {
        // For ".../fx/intro.v2.json" the key is "intro.v2"; a URL ending in '/' gives an empty
        // segment and null.
        val fileName = url.substringAfterLast('/')
        if (fileName.isEmpty()) return null
        val dotIndex = fileName.lastIndexOf('.')
        // Requiring dotIndex > 0 keeps a name like ".json" whole rather than reducing it to an
        // empty key.
        return if (dotIndex > 0) fileName.substring(0, dotIndex) else fileName
    }

    /**
     * 缓存文件路径: filesDir/json_cache/{key}/{key}.txt
     */
    private fun cacheFile(context: Context, key: String): File {
        // Key "intro" gives filesDir/json_cache/intro/intro.txt.
        return File(context.filesDir, "$CACHE_DIR/$key/$key.txt")
    }

    /** 加载JSON缓存，返回null表示无缓存 */
    fun load(context: Context, jsonUrl: String): String? {
        val key = extractKey(jsonUrl) ?: return null
        val file = cacheFile(context, key)
        return if (file.exists()) {
            try {
                val data = file.readText()
                Timber.tag(TAG).d("hit | key=$key | len=${data.length}")
                data
            } catch (e: Exception) {
                Timber.tag(TAG).w(e, "read failed | key=$key")
                null
            }
        } else null
    }

    /** 同步下载JSON并保存到本地缓存（协程中调用），返回下载的数据 */
    fun downloadAndSave(context: Context, jsonUrl: String): String? {
        val key = extractKey(jsonUrl) ?: return null
        return try {
            // This blocks on network I/O, so call it off the main thread; a 4xx or 5xx status
            // makes inputStream throw, which returns null.
            val connection = URL(jsonUrl).openConnection() as HttpURLConnection
            connection.connectTimeout = 10_000
            connection.readTimeout = 10_000
            val data = connection.inputStream.bufferedReader().readText()
            connection.disconnect()
            // save only logs its own failures, so the downloaded text is returned either way.
            save(context, key, data)
            Timber.tag(TAG).d("downloaded | key=$key | len=${data.length}")
            data
        } catch (e: Exception) {
            Timber.tag(TAG).e(e, "download failed | url=$jsonUrl")
            null
        }
    }

    /** 若无缓存则同步下载，返回数据（协程中调用） */
    fun loadOrDownload(context: Context, jsonUrl: String): String? {
        // An existing cached file is returned without any network request.
        return load(context, jsonUrl) ?: downloadAndSave(context, jsonUrl)
    }

    private fun save(context: Context, key: String, data: String) {
        try {
            val file = cacheFile(context, key)
            file.parentFile?.mkdirs()
            file.writeText(data)
        } catch (e: Exception) {
            Timber.tag(TAG).w(e, "save failed | key=$key")
        }
    }
}
