/*
 * All fields are var with defaults, so a config can be built with no arguments; bitmapCompress
 * defaults to JPEG, timeout to 60 * 1000.
 */
package com.sysalor.aiservice.bean

import android.graphics.Bitmap
import java.io.Serializable

data class AiServiceConfig(
    var isVip: Boolean = false, //是否为Vip用户
    var timeout: Long = 60 * 1000, //文件处理超时时间
    var funName: String = "", //功能名称
    var bitmapCompress: Bitmap.CompressFormat = Bitmap.CompressFormat.JPEG, //传输服务器使用压缩类型
    var pointId: String = "", //打点使用 id
    var consumeType: String = ""
) : Serializable
