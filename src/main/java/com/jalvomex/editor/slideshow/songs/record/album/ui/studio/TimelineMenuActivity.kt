/*
 * Shows a menu for one timeline item and sends the user's choice back to the caller as the
 * activity result code. Callers build the launch intent with showExportedMenu or showDraftMenu,
 * which store the menu kind and item details as string extras. onCreate picks the exported or
 * draft dialog from that kind. Each choice sets one RESULT_* code and finishes, while dismissing
 * finishes without setting one.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.studio

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.FilmixTheme
import timber.log.Timber

/**
 * Activity that shows the menu for an exported or draft item
 * and returns the chosen action as a result code.
 */
class TimelineMenuActivity : ComponentActivity() {
    
    /**
     * Extra keys stay private so callers go through the two intent builders, while the result
     * codes are public so the launching screen can match the code it gets back.
     */
    companion object {
        private const val EXTRA_MENU_TYPE = "extra_menu_type"
        private const val EXTRA_VIDEO_PATH = "extra_video_path"
        private const val EXTRA_ITEM_ID = "extra_item_id"
        private const val EXTRA_ITEM_NAME = "extra_item_name"
        
        /**
         * Codes start at 1, so none clashes with RESULT_CANCELED (0), which a dismissed menu
         * returns, or RESULT_OK (-1).
         */
        const val RESULT_SHARE = 1
        const val RESULT_RENAME = 2
        const val RESULT_DELETE = 3
        const val RESULT_DUPLICATE = 4
        
        /**
         * Create intent to show Exported menu
         */
        fun showExportedMenu(
            context: Context,
            itemId: String,
            itemName: String,
            videoPath: String
        ): Intent {
            // Only the exported menu carries the video path; the draft intent leaves that extra
            // out, so videoPath reads as "" for drafts.
            return Intent(context, TimelineMenuActivity::class.java).apply {
                putExtra(EXTRA_MENU_TYPE, MenuType.EXPORTED.name)
                putExtra(EXTRA_ITEM_ID, itemId)
                putExtra(EXTRA_ITEM_NAME, itemName)
                putExtra(EXTRA_VIDEO_PATH, videoPath)
            }
        }
        
        /**
         * Create intent to show Draft menu
         */
        fun showDraftMenu(
            context: Context,
            itemId: String,
            itemName: String
        ): Intent {
            return Intent(context, TimelineMenuActivity::class.java).apply {
                putExtra(EXTRA_MENU_TYPE, MenuType.DRAFT.name)
                putExtra(EXTRA_ITEM_ID, itemId)
                putExtra(EXTRA_ITEM_NAME, itemName)
            }
        }
    }
    
    enum class MenuType {
        EXPORTED,
        DRAFT
    }
    
    /**
     * Resolved on first access inside setContent. A missing extra, or a name that valueOf rejects,
     * falls back to EXPORTED; for example "draft" in lowercase fails the case-sensitive match and
     * shows the exported menu.
     */
    private val menuType: MenuType by lazy {
        val menuTypeString = intent.getStringExtra(EXTRA_MENU_TYPE) ?: MenuType.EXPORTED.name
        try {
            MenuType.valueOf(menuTypeString)
        } catch (e: Exception) {
            Timber.w(e, "Unknown MenuType: $menuTypeString, defaulting to EXPORTED")
            MenuType.EXPORTED
        }
    }
    
    /**
     * Absent extras become empty strings, so these values are never null.
     */
    private val itemId: String by lazy {
        intent.getStringExtra(EXTRA_ITEM_ID) ?: ""
    }
    
    private val itemName: String by lazy {
        intent.getStringExtra(EXTRA_ITEM_NAME) ?: ""
    }
    
    private val videoPath: String by lazy {
        intent.getStringExtra(EXTRA_VIDEO_PATH) ?: ""
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        // Force portrait orientation
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            // Portrait is requested on every API level except 26 (Android 8.0).
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        
        // Enable edge-to-edge
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.dark(Color.TRANSPARENT),
            navigationBarStyle = SystemBarStyle.dark(Color.TRANSPARENT)
        )
        
        // Every callback in both dialogs ends with finish(), so a choice returns its code at once
        // and the menu never stays open.
        setContent {
            FilmixTheme(darkTheme = true, dynamicColor = false) {
                when (menuType) {
                    MenuType.EXPORTED -> {
                        TimelineExportedMenuDialog(
                            onDismiss = { finish() },
                            onShare = {
                                setResult(RESULT_SHARE)
                                finish()
                            },
                            onRename = {
                                setResult(RESULT_RENAME)
                                finish()
                            },
                            onDelete = {
                                setResult(RESULT_DELETE)
                                finish()
                            }
                        )
                    }
                    MenuType.DRAFT -> {
                        // The draft menu offers duplicate instead of share, so RESULT_SHARE comes
                        // only from the exported branch and RESULT_DUPLICATE only from here.
                        TimelineDraftMenuDialog(
                            onDismiss = { finish() },
                            onRename = {
                                setResult(RESULT_RENAME)
                                finish()
                            },
                            onDuplicate = {
                                setResult(RESULT_DUPLICATE)
                                finish()
                            },
                            onDelete = {
                                setResult(RESULT_DELETE)
                                finish()
                            }
                        )
                    }
                }
            }
        }
    }
    
    /**
     * Every exit path calls this override, including dismiss, so none of them animates. The
     * transition call comes after super.finish() so it replaces the pending close animation.
     */
    override fun finish() {
        super.finish()
        // Disable the closing animation
        @Suppress("DEPRECATION")
        overridePendingTransition(0, 0)
    }
}
