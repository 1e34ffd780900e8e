/*
 * Serializable result holding retCode, retMsg and a consumeList that is null unless supplied.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.subscribe

import java.io.Serializable

data class PointsConsumeConfigEntity(
    val retCode:Int = 0,
    val retMsg:String = "",
    val consumeList:List<PointsConsumeConfig>? = null,
):Serializable
