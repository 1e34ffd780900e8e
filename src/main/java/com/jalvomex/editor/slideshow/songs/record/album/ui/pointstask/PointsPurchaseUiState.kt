/*
 * Holds the points purchase screen's state as one immutable value. selectedIndex starts at -1,
 * which matches no list position, so nothing is selected.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.pointstask

import com.jalvomex.editor.slideshow.songs.record.album.ui.subscribe.PointProductOption

data class PointsPurchaseUiState(
    val products: List<PointProductOption> = emptyList(),
    val selectedIndex: Int = -1,
    val isLoading: Boolean = false,
    val isPurchasing: Boolean = false,
    val errorMessage: String? = null,
    val purchaseSuccess: Boolean = false,
)
