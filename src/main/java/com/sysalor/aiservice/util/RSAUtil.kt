/*
 * Encrypts with a public key and decrypts with a private key. It cuts the data into RSA-sized
 * blocks, runs each through its own doFinal on one cipher and joins the outputs in order.
 */
package com.sysalor.aiservice.util

import java.io.ByteArrayOutputStream
import java.security.KeyFactory
import java.security.PrivateKey
import java.security.PublicKey
import java.security.interfaces.RSAKey
import java.security.spec.X509EncodedKeySpec
import java.util.Base64
import javax.crypto.Cipher

/** RSA/ECB/PKCS1Padding, block-wise, so data longer than one block (key bytes - 11) is accepted. */
object RSAUtil {
    private const val TRANSFORMATION = "RSA/ECB/PKCS1Padding"

    /** Loads a Base64 X.509 (SubjectPublicKeyInfo) public key. */
    @JvmStatic
    fun loadPublicKey(publicKeyStr: String): PublicKey =
        KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(Base64.getMimeDecoder().decode(publicKeyStr)))

    @JvmStatic
    fun encryptData(data: ByteArray, publicKey: PublicKey): ByteArray =
        blocks(Cipher.ENCRYPT_MODE, publicKey, data, (publicKey as RSAKey).modulus.bitLength() / 8 - 11)

    @JvmStatic
    fun decryptData(data: ByteArray, privateKey: PrivateKey): ByteArray =
        blocks(Cipher.DECRYPT_MODE, privateKey, data, (privateKey as RSAKey).modulus.bitLength() / 8)

    private fun blocks(mode: Int, key: java.security.Key, data: ByteArray, size: Int): ByteArray {
        val cipher = Cipher.getInstance(TRANSFORMATION).apply { init(mode, key) }
        val out = ByteArrayOutputStream()
        var offset = 0
        // Empty input skips the loop and returns an empty array.
        while (offset < data.size) {
            val len = minOf(size, data.size - offset)
            out.write(cipher.doFinal(data, offset, len))
            offset += len
        }
        return out.toByteArray()
    }
}
