/*
 * Wraps a non-null list of child entries, which may be empty.
 */
package com.sysalor.aiservice.bean

import java.io.Serializable

data class AiServiceDataBean(
    val data: List<AiServiceDataChildBean>
) : Serializable
