/*
 * Encodes bytes as standard Base64 with padding and no line breaks.
 */
package com.sysalor.aiservice.util

import java.util.Base64

object Base64Util {
    @JvmStatic
    fun encode(bytes: ByteArray): String = Base64.getEncoder().encodeToString(bytes)
}
