package com.jalvomex.editor.slideshow.songs.record.album.ui.subscribe

import java.io.Serializable

// Points configuration for each feature
data class PointsConsumeConfig(
    val consumeId: Int = 0,
    val type: Int = 0,
    val consumeDesc: String = "",
    val consumeType: String = "",
    val point: Int = 100000,
    val vipPointNumber: Int = 100000,
    val pointNumber: Int = 100000,
    val isVIPAuth: Int = 0,
    val point_week: Int = 100000,
    val point_month: Int = 100000,
    val point_year: Int = 100000
) : Serializable
