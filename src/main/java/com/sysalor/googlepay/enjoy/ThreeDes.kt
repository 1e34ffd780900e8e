/*
 * Encrypts or decrypts bytes with DESede, with both directions going through run. A key the
 * provider refuses, or ciphertext with bad padding, comes back as null rather than an exception.
 */
package com.sysalor.googlepay.enjoy

import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/** DESede (ECB/PKCS5Padding) with a 24-byte key; null when the key or data is refused. */
object ThreeDes {
    private const val ALGORITHM = "DESede"

    @JvmStatic
    fun encryptMode(keyBytes: ByteArray, src: ByteArray): ByteArray? = run(Cipher.ENCRYPT_MODE, keyBytes, src)

    @JvmStatic
    fun decryptMode(keyBytes: ByteArray, src: ByteArray): ByteArray? = run(Cipher.DECRYPT_MODE, keyBytes, src)

    private fun run(mode: Int, keyBytes: ByteArray, src: ByteArray): ByteArray? = try {
        // A new Cipher is built on every call, so concurrent callers never share cipher state.
        Cipher.getInstance(ALGORITHM).apply { init(mode, SecretKeySpec(keyBytes, ALGORITHM)) }.doFinal(src)
    } catch (e: Exception) {
        null
    }
}
