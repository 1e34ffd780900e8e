/*
 * Turns a seed string into key text of a fixed length for ThreeDes; an unknown charset name, or
 * any other failure, returns null.
 */
package com.sysalor.googlepay.enjoy

import java.util.Base64

/**
 * Builds the 3DES key text from a seed: the Base64 of the seed, cut or padded with "X" to
 * keyCount * 8 characters (3 keys = 24 characters for DESede).
 */
object PrivateKey {
    @JvmStatic
    fun makePrivateKey(seed: String, keyCount: Int, charset: String): String? {
        return try {
            val size = keyCount * 8
            val text = Base64.getEncoder().encodeToString(seed.toByteArray(charset(charset)))
            when {
                text.length < size -> text.padEnd(size, 'X')
                // Keeps the head and the tail: with size 24, a 32-character text gives its first
                // 12 and last 12 characters.
                text.length > size -> text.take(size / 2) + text.takeLast(size - size / 2)
                else -> text
            }
        } catch (e: Exception) {
            null
        }
    }
}
