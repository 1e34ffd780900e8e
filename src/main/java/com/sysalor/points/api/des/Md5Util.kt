/*
 * Hashes text with MD5 and writes it as 32 lower-case hex digits, two per byte. An unknown charset
 * name throws.
 */
package com.sysalor.points.api.des

import java.security.MessageDigest

object Md5Util {
    /** Lower-case hex MD5 of the text in the given charset. */
    @JvmStatic
    fun getMD5Str(text: String, charset: String): String =
        MessageDigest.getInstance("MD5").digest(text.toByteArray(charset(charset))).joinToString("") { "%02x".format(it) }
}
