/*
 * Holds one points rule as a title and its description text.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.pointstask

data class PointsRuleModel(val title: String, val description: String)
