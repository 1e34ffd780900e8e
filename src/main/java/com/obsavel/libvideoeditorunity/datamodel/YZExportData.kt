/*
 * Holds export settings: resolution mode, custom aspect or size, bit mode, frame rate, encoder
 * choice, output path and export type; clone gives the copy its own SizeF.
 */
package com.obsavel.libvideoeditorunity.datamodel

import android.util.SizeF
import com.obsavel.libvideoeditorunity.YZBitMode
import com.obsavel.libvideoeditorunity.YZExportTypeMode
import com.obsavel.libvideoeditorunity.YZResolutionMode
import java.io.Serializable

class YZExportData : Serializable, Cloneable {
    var resolutionMode = YZResolutionMode.Mode720P                //分辨率大小
    var aspect = 0f                                               //自定义分辨率时用，以此为标准，一般为[9/16,3/4,1/1,4/3,16/9]
    var bitMode = YZBitMode.None
    var framerate = 30
    var videoSize = SizeF(0f, 0f)                                 //自定义分辨率时用（宽*高）
    var hwencoder = true                                          //是否硬编码
    var filePath = ""
    var exportMode = YZExportTypeMode.Video

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): YZExportData {
        val new = super.clone() as YZExportData
        // The new SizeF is built from the current width and height, so the copy does not refer to
        // the source's videoSize object.
        new.videoSize = SizeF(videoSize.width, videoSize.height)
        return new
    }
    companion object {
        private const val serialVersionUID = 1L
    }
}
