/*
 * Serializable holder pairing a file's MIME type with its URI string.
 */
package com.sysalor.aiservice.bean

import java.io.Serializable

data class FileData(
    var mimeType: String,
    var fileUri: String
): Serializable
