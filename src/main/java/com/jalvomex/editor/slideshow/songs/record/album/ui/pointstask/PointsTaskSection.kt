/*
 * Groups tasks under a string-resource title for one list section.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.pointstask

import androidx.annotation.StringRes

data class PointsTaskSection(
    @StringRes val titleResId: Int,
    val tasks: List<PointsTask>
)
