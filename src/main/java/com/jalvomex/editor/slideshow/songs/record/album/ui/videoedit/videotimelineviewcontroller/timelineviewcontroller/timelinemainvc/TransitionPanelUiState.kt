/*
 * Holds everything TransitionPanel draws: the categories and the selected index, the items shown,
 * the current path, loading flags and the apply-to-all choice. With its defaults, a new instance
 * is empty and not loading.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

data class TransitionPanelUiState(
    val categories: List<TransitionPanelCategory> = emptyList(),
    val items: List<TransitionPanelItem> = emptyList(),
    val selectedCategoryIndex: Int = 0,
    val currentTransitionPath: String? = null,
    val isLoadingCategories: Boolean = false,
    val isLoadingItems: Boolean = false,
    val applyToAll: Boolean = false
)
