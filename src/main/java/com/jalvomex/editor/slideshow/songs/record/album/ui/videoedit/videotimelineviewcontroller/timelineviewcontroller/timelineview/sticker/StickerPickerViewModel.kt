/*
 * Holds the sticker picker's state as observable flows: the tab strip, the selected tab, the
 * stickers for that tab and a loading flag. loadTabs must run first, because it fills the tabs and
 * selects the emoji tab. Each tab switch marks the chosen tab, then reloads its items on an IO
 * thread and cancels any load still running. Items come from bundled assets, from folders under
 * the app's files directory, or from a comma-separated path list in shared preferences that
 * addRecentSticker keeps newest first and capped at thirty.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.sticker

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalvomex.editor.slideshow.songs.record.album.R
import java.io.File
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class StickerPickerViewModel : ViewModel() {

    private val _tabs = MutableStateFlow<List<StickerPickerTab>>(emptyList())
    val tabs: StateFlow<List<StickerPickerTab>> = _tabs.asStateFlow()

    /**
     * Starts at the emoji tab, the same tab loadTabs selects; ids are plain Ints so downloaded
     * pack ids can use the same flow.
     */
    private val _selectedTabId = MutableStateFlow(StickerTabId.EMOJI_FACE)
    val selectedTabId: StateFlow<Int> = _selectedTabId.asStateFlow()

    private val _stickerItems = MutableStateFlow<List<StickerPickerItem>>(emptyList())
    val stickerItems: StateFlow<List<StickerPickerItem>> = _stickerItems.asStateFlow()

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    /**
     * Only the latest tab load should publish; a new selection cancels this job first, so a slower
     * earlier load cannot overwrite the list.
     */
    private var loadJob: Job? = null

    private val PREFS_NAME = "sticker_prefs"
    private val KEY_RECENT = "recent_sticker_paths"
    private val MAX_RECENT = 30

    fun loadTabs(context: Context) {
        val tabsList = buildDefaultTabs()
        _tabs.value = tabsList
        // selectTab maps over the current _tabs value, so the list must be assigned first or no
        // tab would be marked selected.
        selectTab(context, StickerTabId.EMOJI_FACE)
    }

    private fun buildDefaultTabs(): List<StickerPickerTab> = listOf(
        StickerPickerTab(
            id = StickerTabId.PHOTO_ALBUM,
            iconResId = R.drawable.ic_sticker_pic_album
        ),
        StickerPickerTab(
            id = StickerTabId.RECENT,
            iconResId = R.drawable.ic_sticker_history
        ),
        StickerPickerTab(
            id = StickerTabId.ANIMATION,
            iconResId = R.drawable.sticker_animation
        ),
        StickerPickerTab(
            id = StickerTabId.EMOJI_FACE,
            iconResId = R.drawable.ic_deault_emotion_n
        )
    )

    fun selectTab(context: Context, tabId: Int) {
        _selectedTabId.value = tabId
        // Marks only the tab whose id matches; an id not in the list leaves every tab unselected.
        _tabs.value = _tabs.value.map { it.copy(isSelected = it.id == tabId) }
        loadStickersForTab(context, tabId)
    }

    private fun loadStickersForTab(context: Context, tabId: Int) {
        loadJob?.cancel()
        // A load cancelled inside withContext skips both assignments below, and the replacing
        // launch sets the loading flag again.
        loadJob = viewModelScope.launch {
            _isLoading.value = true
            val items = withContext(Dispatchers.IO) {
                loadStickers(context, tabId)
            }
            _stickerItems.value = items
            _isLoading.value = false
        }
    }

    private fun loadStickers(context: Context, tabId: Int): List<StickerPickerItem> {
        // The fixed ids are zero or negative, so any positive id is read as a downloaded pack
        // folder named by that number; other negative ids, photo album included, give no items.
        return when (tabId) {
            StickerTabId.EMOJI_FACE -> loadEmojiStickers()
            StickerTabId.ANIMATION -> loadAnimationStickers(context)
            StickerTabId.RECENT -> loadRecentStickers(context)
            StickerTabId.PHOTO_ALBUM -> emptyList()
            else -> {
                if (tabId > 0) loadDownloadedPackStickers(context, tabId) else emptyList()
            }
        }
    }

    private fun loadEmojiStickers(): List<StickerPickerItem> {
        // "%02d" zero-pads the index, so i = 7 gives sticker/emoji_face/0_07.png and the range
        // yields 0_01 through 0_25.
        return (1..25).map { i ->
            val fileName = "sticker/emoji_face/${"0_%02d.png".format(i)}"
            StickerPickerItem(
                tabId = StickerTabId.EMOJI_FACE,
                imagePath = fileName,
                isFromAssets = true
            )
        }
    }

    private fun loadAnimationStickers(context: Context): List<StickerPickerItem> {
        val items = mutableListOf<StickerPickerItem>()
        // Assets animated stickers
        try {
            // An exception while listing assets stops the asset scan but keeps items already
            // added, and the local folders below are still scanned.
            val assetDirs = context.assets.list("sticker/animation") ?: emptyArray()
            for (dir in assetDirs) {
                val dirPath = "sticker/animation/$dir"
                val files = context.assets.list(dirPath) ?: emptyArray()
                for (file in files) {
                    // A name with no dot gives an empty extension and is skipped; lowercasing lets
                    // "A.GIF" match.
                    val ext = file.substringAfterLast('.', "").lowercase(Locale.ROOT)
                    if (ext == "gif" || ext == "png" || ext == "apng") {
                        items.add(
                            StickerPickerItem(
                                tabId = StickerTabId.ANIMATION,
                                imagePath = "$dirPath/$file",
                                isFromAssets = true,
                                isGif = (ext == "gif")
                            )
                        )
                    }
                }
            }
        } catch (e: Exception) { /* ignore */
        }

        // Local animated stickers, one sub-directory per category
        val localStickerDir = File(context.filesDir, "stickers")
        // Scans one level of category folders under filesDir/stickers; files directly in that
        // folder are not listed. Pack folders loaded by loadDownloadedPackStickers live here too,
        // so their gif, apng and png files also appear in this tab.
        if (localStickerDir.exists()) {
            localStickerDir.listFiles { file -> file.isDirectory }?.forEach { categoryDir ->
                categoryDir.listFiles { file -> file.extension.lowercase(Locale.ROOT) in listOf("gif", "apng", "png") }
                    ?.forEach { stickerFile ->
                        items.add(
                            StickerPickerItem(
                                tabId = StickerTabId.ANIMATION,
                                imagePath = stickerFile.absolutePath,
                                isFromAssets = false,
                                isGif = stickerFile.extension.lowercase(Locale.ROOT) == "gif"
                            )
                        )
                    }
            }
        }
        // Asset items come first, then local ones in whatever order listFiles returns.
        return items
    }

    private fun loadDownloadedPackStickers(context: Context, packId: Int): List<StickerPickerItem> {
        // Only files directly inside the pack folder are read, and unlike the animation tab, webp
        // is accepted; a null listing becomes an empty list.
        val packDir = File(context.filesDir, "stickers/$packId")
        if (!packDir.exists()) return emptyList()

        return packDir.listFiles { f ->
            val ext = f.extension.lowercase(Locale.ROOT)
            ext in listOf("gif", "apng", "png", "webp")
        }?.map { file ->
            StickerPickerItem(
                tabId = packId,
                imagePath = file.absolutePath,
                isFromAssets = false,
                isGif = file.extension.lowercase(Locale.ROOT) == "gif",
                isNew = false
            )
        } ?: emptyList()
    }

    private fun loadRecentStickers(context: Context): List<StickerPickerItem> {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // The value is one comma-joined string, not JSON; when nothing is stored the tab is empty.
        val json = prefs.getString(KEY_RECENT, null) ?: return emptyList()
        return try {
            // Asset paths are kept unchecked, but a local path is dropped once its file is gone,
            // e.g. "sticker/a.png,/x/y.gif" with /x/y.gif deleted becomes "sticker/a.png".
            val paths = json.split(",")
                .filter { it.isNotBlank() }
                .filter { path ->
                    // Giữ lại nếu là path assets (sticker/) hoặc file local còn tồn tại
                    path.startsWith("sticker/") || File(path).exists()
                }
            // Ghi lại prefs để xóa orphan
            val cleaned = paths.joinToString(",")
            // Writes back only when entries were dropped, so an unchanged list causes no
            // preference write.
            if (cleaned != json) prefs.edit().putString(KEY_RECENT, cleaned).apply()

            // The "sticker/" prefix alone decides asset origin; any other path is treated as a
            // local file and flagged new.
            paths.map { path ->
                StickerPickerItem(
                    tabId = StickerTabId.RECENT,
                    imagePath = path,
                    isFromAssets = path.startsWith("sticker/"),
                    isGif = path.endsWith(".gif", ignoreCase = true),
                    isNew = !path.startsWith("sticker/")
                )
            }
        } catch (e: Exception) {
            emptyList()
        }
    }

    /**
     * Moves the item to the front, e.g. stored "a,b,c" plus b becomes "b,a,c", so a repeat never
     * creates a duplicate.
     */
    fun addRecentSticker(context: Context, item: StickerPickerItem) {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val existing = prefs.getString(KEY_RECENT, null)
        val paths = existing?.split(",")
            ?.filter { it.isNotBlank() }
            ?.toMutableList() ?: mutableListOf()
        paths.remove(item.imagePath) // remove duplicate
        paths.add(0, item.imagePath) // add at front
        // Keeps the first MAX_RECENT paths, which are the newest, so the oldest falls off once
        // thirty are stored.
        val updated = paths.take(MAX_RECENT)
        prefs.edit().putString(KEY_RECENT, updated.joinToString(",")).apply()
    }
}
