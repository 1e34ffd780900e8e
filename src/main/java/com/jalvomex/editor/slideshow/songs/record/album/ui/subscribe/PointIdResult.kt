/*
 * Suspend wrapper passing through PointsApi's point id string, possibly null.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.subscribe

import com.sysalor.points.api.PointsApi

suspend fun pointIdResult():String?{
    return PointsApi.getPointId()
}
