package com.sysalor.aiservice.bean

import java.io.Serializable

/**
 * 配置项
 */
data class AiServiceOptions(
    var startServiceAnal: String = "",
    var uploadSuccessAnal: String = "",
    var uploadFailedAnal: String = "",
    var bucketUploadStart: String = "",
    var bucketUploadSuccess: String = "",
    var bucketUploadFail: String = "",
    var successGetResultAnal: String = "",
    var endServiceAnal: String = "",
    var endFailServiceAnal: String = "",
    var timeoutAnal: String = "",
    var jobTimePrefixAnal: String = "",
    var jobFailAnal: String = ""
) : Serializable
