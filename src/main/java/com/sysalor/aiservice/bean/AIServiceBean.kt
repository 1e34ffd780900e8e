/*
 * Holds one AI service result; other and dataObj start null and process starts at -1 until
 * assigned later.
 */
package com.sysalor.aiservice.bean

import java.io.Serializable

data class AIServiceBean(
    val code: Int,
    val currentTime: Long,
    val data: String?,
    val message: String?,
    val success: Boolean,
    var other: BucketInfo? = null,
    var process: Int = -1,
    var dataObj: AiServiceDataBean? = null
) : Serializable
