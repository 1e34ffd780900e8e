/*
 * Hashes text to 32 lowercase hex characters, two per byte, with leading zeros kept.
 */
package com.sysalor.aiservice.util

import java.security.MessageDigest

object Md5Util {
    /** Lower-case hex MD5 of the UTF-8 text (the request `sign`). */
    @JvmStatic
    fun encoderByMd5(text: String): String =
        MessageDigest.getInstance("MD5").digest(text.toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) }
}
