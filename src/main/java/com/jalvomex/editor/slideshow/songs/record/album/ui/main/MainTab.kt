/*
 * Defines the three main tabs, each pairing a title string resource with a normal and a selected
 * icon drawable. The companion object holds two extra Studio drawables that sit outside the enum
 * entries.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.main

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.jalvomex.editor.slideshow.songs.record.album.R

enum class MainTab(
    @param:StringRes val titleRes: Int,
    @param:DrawableRes val iconRes: Int,
    @param:DrawableRes val selectedIconRes: Int
) {
    HOME(
        R.string.hp305,
        R.drawable.ic_home_tab_home,
        R.drawable.ic_home_tab_home_selected
    ),
    TOOLS(
        R.string.hp464,
        R.drawable.ic_home_tab_tools,
        R.drawable.ic_home_tab_tools_selected
    ),
    STUDIO(
        R.string.hp298,
        R.drawable.ic_home_tab_studio,
        R.drawable.ic_home_tab_studio_selected
    );

    /**
     * These are plain drawable IDs, not enum entries, so iterating MainTab entries never yields
     * them.
     */
    companion object {
        val STUDIO_REDPOINT_ICON = R.drawable.ic_home_tab_studio_redpoint
        val STUDIO_REDPOINT_SELECTED_ICON = R.drawable.ic_home_tab_studio_redpoint_selected
    }
}
