/*
 * Serializable image output options: optional MIME type and compression quality.
 */
package com.sysalor.aiservice.bean

import java.io.Serializable

data class RequestImageOptionData(var mimeType: String? = null, var compressionQuality: Int? = null): Serializable
