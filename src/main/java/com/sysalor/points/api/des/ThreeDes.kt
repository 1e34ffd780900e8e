/*
 * Encrypts and decrypts whole byte arrays with DESede, building a new Cipher for each call. A key
 * the provider refuses, or ciphertext with bad padding, throws to the caller.
 */
package com.sysalor.points.api.des

import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/** DESede (ECB/PKCS5Padding, the Android default of "DESede") with a 24-byte key. */
object ThreeDes {
    private const val ALGORITHM = "DESede"

    @JvmStatic
    fun encryptMode(keyBytes: ByteArray, src: ByteArray): ByteArray = cipher(Cipher.ENCRYPT_MODE, keyBytes).doFinal(src)

    @JvmStatic
    fun decryptMode(keyBytes: ByteArray, src: ByteArray): ByteArray = cipher(Cipher.DECRYPT_MODE, keyBytes).doFinal(src)

    /**
     * Both directions share this setup, so key handling is the same for encryption and decryption.
     */
    private fun cipher(mode: Int, keyBytes: ByteArray): Cipher =
        Cipher.getInstance(ALGORITHM).apply { init(mode, SecretKeySpec(keyBytes, ALGORITHM)) }
}
