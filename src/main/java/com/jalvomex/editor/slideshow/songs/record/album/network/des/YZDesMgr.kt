/*
 * Encrypts UTF-8 text with Triple DES (DESede), using a key rebuilt from PUBLIC_KEY on every call.
 * encryptToBytes returns raw cipher bytes, and encryptUseDES wraps them in unwrapped Base64.
 * decodeStr only reverses Base64 and does not decrypt.
 */
package com.jalvomex.editor.slideshow.songs.record.album.network.des

import android.util.Base64
import java.nio.charset.Charset
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

object YZDesMgr {

    private const val CHARSET = "UTF-8"
    private const val ALGORITHM = "DESede"
    private const val PUBLIC_KEY = "DES_KEY_PLACEHOLDER"

    // Builds a 24-character key from the Base64 form of PUBLIC_KEY:
    // shorter results are padded with "X", longer ones keep the first and last 12 characters.
    private fun makePrivateKey(): String {
        // For example, a 16-character Base64 string gets 8 "X" characters to reach 24. A
        // 32-character one keeps characters 0–11 and 20–31. Base64 characters take one byte each
        // in UTF-8, so the key is 24 bytes, the size DESede uses.
        val keyData = Base64.encodeToString(PUBLIC_KEY.toByteArray(Charset.forName(CHARSET)), Base64.NO_WRAP)
        val builder = StringBuilder(keyData)
        if (builder.length < 24) {
            val gap = 24 - builder.length
            repeat(gap) {
                builder.append("X")
            }
        } else if (builder.length > 24) {
            val start = builder.substring(0, 12)
            val end = builder.substring(builder.length - 12)
            return "$start$end"
        }
        return builder.toString()
    }

    fun encryptToBytes(clearText: String): ByteArray? {
        return try {
            val rawKey = makePrivateKey().toByteArray(Charset.forName(CHARSET))
            val plaintext = clearText.toByteArray(Charset.forName(CHARSET))
            val key = SecretKeySpec(rawKey, ALGORITHM)
            // Only the algorithm is named, so the provider's default mode and padding apply.
            val cipher = Cipher.getInstance(ALGORITHM)
            cipher.init(Cipher.ENCRYPT_MODE, key)
            cipher.doFinal(plaintext)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    fun encryptUseDES(clearText: String): String? {
        // Null when encryptToBytes failed.
        val bytes = encryptToBytes(clearText) ?: return null
        return Base64.encodeToString(bytes, Base64.NO_WRAP)
    }

    fun decodeStr(str: String): ByteArray? {
        return try {
            // Malformed Base64 throws IllegalArgumentException, which ends in null.
            Base64.decode(str, Base64.NO_WRAP)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
