/*
 * Suspend wrapper handing consumeType to PointsApi.doReducePoint and returning its nullable string
 * as is.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.subscribe

import com.sysalor.points.api.PointsApi

/**
 * 扣除积分
 */
suspend fun doReducePointResult(consumeType:String):String?{
    return PointsApi.doReducePoint(consumeType)
}
