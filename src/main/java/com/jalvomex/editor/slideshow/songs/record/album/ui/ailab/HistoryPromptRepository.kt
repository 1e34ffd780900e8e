/*
 * Keeps a history of text prompts as one JSON array string in private SharedPreferences. Each
 * record holds an id, the text, its creation time, its last-used time and a use count. Every
 * public method reads the whole array through loadAll, changes a copy, and writes the full list
 * back through saveAll, so no state stays in memory between calls. getGroupedByDate turns the
 * stored list into sections keyed by the local day of last use.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.ailab

import android.content.Context
import android.content.SharedPreferences
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

class HistoryPromptRepository(context: Context) {

    companion object {
        private const val KEY_HISTORY  = "history_prompts"
        private const val PREFS_NAME   = "text_to_video_history"
    }

    /**
     * All reads and writes go through the single KEY_HISTORY entry of this preferences file.
     */
    private val prefs: SharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * Lưu prompt vào lịch sử.
     * Nếu prompt đã tồn tại thì cập nhật lastUsedAt + tăng usageCount.
     * Nếu chưa có thì thêm mới vào đầu danh sách.
     * Giới hạn tối đa 100 item.
     */
    fun savePrompt(text: String) {
        val list = loadAll().toMutableList()
        // Matching is by exact text, and a repeat updates the record in place without moving it to
        // the front.
        val existingIndex = list.indexOfFirst { it.text == text }
        if (existingIndex >= 0) {
            val existing = list[existingIndex]
            list[existingIndex] = existing.copy(
                lastUsedAt = System.currentTimeMillis(),
                usageCount = existing.usageCount + 1
            )
        } else {
            // New prompts go to index 0, so the 100 cap drops records from the end; for example,
            // 100 stored plus one new makes 101, and the last is cut.
            list.add(0, HistoryPromptItem(
                id = UUID.randomUUID().toString(),
                text = text,
                createdAt = System.currentTimeMillis(),
                lastUsedAt = System.currentTimeMillis(),
                usageCount = 1
            ))
        }
        // Giới hạn 100 item, bỏ các item ở cuối danh sách
        saveAll(if (list.size > 100) list.take(100) else list)
    }

    /**
     * Cập nhật thời gian sử dụng và tăng usageCount của item trong lịch sử.
     */
    fun updateUsage(item: HistoryPromptItem) {
        val list = loadAll().toMutableList()
        val idx = list.indexOfFirst { it.id == item.id }
        // An unknown id leaves the history unchanged and skips the write.
        if (idx >= 0) {
            val old = list[idx]
            list[idx] = old.copy(
                lastUsedAt = System.currentTimeMillis(),
                usageCount = old.usageCount + 1
            )
            saveAll(list)
        }
    }

    fun delete(item: HistoryPromptItem) {
        // Removes by id, not text, and an unknown id still rewrites the same list.
        val updated = loadAll().filter { it.id != item.id }
        saveAll(updated)
    }

    fun hasAny(): Boolean = loadAll().isNotEmpty()

    /**
     * Lấy toàn bộ lịch sử nhóm theo ngày, mới nhất lên đầu.
     * Format ngày: yyyy.M.d
     */
    fun getGroupedByDate(): List<HistoryDateSection> {
        val sdf = SimpleDateFormat("yyyy.M.d", Locale.getDefault())
        // Sorting before grouping orders both the sections and the items in each from most to
        // least recently used.
        val all = loadAll().sortedByDescending { it.lastUsedAt }

        // mutableMapOf keeps insertion order, so the returned sections stay newest-first.
        val groups = mutableMapOf<String, MutableList<HistoryPromptItem>>()
        for (item in all) {
            // The key uses the device's default time zone and locale, with no leading zeros on
            // month or day.
            val key = sdf.format(Date(item.lastUsedAt))
            groups.getOrPut(key) { mutableListOf() }.add(item)
        }
        return groups.map { (date, items) ->
            HistoryDateSection(date, items)
        }
    }

    // ── Private persistence ──────────────────────────────────────────────────

    private fun loadAll(): List<HistoryPromptItem> {
        // An absent entry parses as an empty array.
        val json = prefs.getString(KEY_HISTORY, "[]") ?: "[]"
        return try {
            val arr = JSONArray(json)
            (0 until arr.length()).map { i ->
                val obj = arr.getJSONObject(i)
                HistoryPromptItem(
                    id         = obj.optString("id", UUID.randomUUID().toString()),
                    text       = obj.optString("text", ""),
                    createdAt  = obj.optLong("createdAt", System.currentTimeMillis()),
                    lastUsedAt = obj.optLong("lastUsedAt", System.currentTimeMillis()),
                    usageCount = obj.optInt("usageCount", 1)
                )
            }
        } catch (_: Exception) { emptyList() }
    }

    private fun saveAll(items: List<HistoryPromptItem>) {
        val arr = JSONArray()
        items.forEach { item ->
            arr.put(JSONObject().apply {
                put("id", item.id)
                put("text", item.text)
                put("createdAt", item.createdAt)
                put("lastUsedAt", item.lastUsedAt)
                put("usageCount", item.usageCount)
            })
        }
        // apply writes asynchronously, but later reads through the same preferences see the new
        // value at once.
        prefs.edit().putString(KEY_HISTORY, arr.toString()).apply()
    }
}
