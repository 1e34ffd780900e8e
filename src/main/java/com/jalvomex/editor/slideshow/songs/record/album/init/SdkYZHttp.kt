/*
 * Configures the HTTP request manager synchronously with the APP_TYPE constant, the event uuid,
 * trace logging limited to errors and a region flag fixed to non-mainland.
 */
package com.jalvomex.editor.slideshow.songs.record.album.init

import android.content.Context
import com.jalvomex.editor.slideshow.songs.record.album.network.http.YZHTTPRequestManager
import com.jalvomex.editor.slideshow.songs.record.album.util.EnjoyEventUtil

/**
 * 初始化YZHTTPRequestManager
 */
class SdkYZHttp : Sdk {
    companion object {
        const val APP_TYPE = "29"
    }

    override fun init(context: Context) {
        // true会打印所有的traceId，false只在错误的时候打印traceId
        YZHTTPRequestManager.initManager(false, isChinaLand, APP_TYPE, EnjoyEventUtil.getUUID())
    }

    // 判断国内/国外
    private val isChinaLand: Boolean
        get() = false
}
