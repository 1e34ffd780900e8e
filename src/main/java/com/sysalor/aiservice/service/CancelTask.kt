/*
 * Asks the server to cancel the task stored for this AI function, looking up its ID by alias name
 * in the shared ServiceApis.taskMap. Any error is printed and swallowed.
 */
package com.sysalor.aiservice.service

import com.sysalor.aiservice.api.AiFunAction
import com.sysalor.aiservice.api.ServiceApis
import com.sysalor.aiservice.bean.AiServiceConfig
import com.sysalor.aiservice.repository.multipart.energy.CancelTaskMultipartImpl

internal suspend fun cancelTask(aiFunction: AiFunAction, config: AiServiceConfig) {
    runCatching {
        val taskId = ServiceApis.taskMap[aiFunction.aliasName]
        // A missing or empty ID means no task is known, so no request is sent.
        if (taskId?.isNotEmpty() == true) {
            ServiceApis.cancelTask(
                "v5/cancelVideo", CancelTaskMultipartImpl(
                    taskId,
                    config
                )
            )
        }
    }.onFailure { it.printStackTrace() }
}
