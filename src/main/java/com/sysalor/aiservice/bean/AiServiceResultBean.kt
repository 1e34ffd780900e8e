/*
 * Holds one serializable service result: an error code with optional message, paths, data and
 * progress, plus companion factories for the failure cases.
 */
package com.sysalor.aiservice.bean

import com.sysalor.aiservice.api.ErrorCode

import java.io.Serializable

/**
 * 返回值类
 */
data class AiServiceResultBean(
    var errorCode: Int,
    var errorMessage: String = "",
    var contentPath: String = "",
    var maskData: String = "",
    var data: String = "",
    var process: Int = -1,
    var dataObj: AiServiceDataBean? = null
) :
    Serializable {
    companion object {
        /**
         * Sets only ErrorCode.OTHER_ERROR; the text fields stay empty and process stays -1.
         */
        fun Fail(): AiServiceResultBean {
            return AiServiceResultBean(ErrorCode.OTHER_ERROR, "", "")
        }

        fun timeout(): AiServiceResultBean {
            return AiServiceResultBean(ErrorCode.TIME_OUT, "", "")
        }
    }
}
