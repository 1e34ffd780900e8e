/*
 * Encrypts and decrypts with DES by turning a text password into a key and handing the cipher work
 * to EnBaseEncrypt.desTemplate, whose boolean argument picks the direction. String plaintext is
 * encoded as UTF-8 first, and string ciphertext is Base64-decoded before decryption. Any failure
 * inside the try blocks, a bad key included, is logged and returned as null.
 */
package com.obsavel.libgeneral.encrypt

import android.util.Base64
import com.obsavel.libgeneral.log.EnToolLog
import java.security.Key
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.DESKeySpec

/**
 * @filename : EnToolDes
 * @description : 描述 DES 加密与解密 可对byte[],String类型进行加密与解密 密文可使用String,byte[]存储.
 */
object EnToolDes {

    /**
     * DES算法名称
     */
    private const val ALGORITHM = "DES"

    /**
     * DES加密字符串
     *
     * @param data 待加密字符串
     * @param key  加密密码，长度不能够小于8位
     * @return 加密后字符串
     */
    fun encrypt(data: String, key: String): String? {
        return encrypt(data.toByteArray(Charsets.UTF_8), key)
    }

    /**
     * DES解密字符串
     *
     * @param data 待解密字符串
     * @param key  解密密码，长度不能够小于8位
     * @return 解密后字符串
     */
    fun decrypt(data: String?, key: String): String? {
        // Input must be Base64; malformed text makes Base64.decode throw IllegalArgumentException
        // here, outside any try block.
        return decrypt(Base64.decode(data, Base64.DEFAULT), key)
    }

    /**
     * DES加密字节数组
     *
     * @param data 待加密字节数组
     * @param key  加密密码，长度不能够小于8位
     * @return 加密后字符串
     */
    fun encrypt(data: ByteArray?, key: String): String? {
        try {
            // getRawKey runs inside the try, so a key that is too short ends in the catch and a
            // null result.
            val encryptResult = EnBaseEncrypt.desTemplate(data, getRawKey(key), true)
            return encryptResult
        } catch (e: Exception) {
            e.printStackTrace()
            EnToolLog.e(EnBaseEncrypt.logCategory, "e:${e.message}")
        }

        return null
    }

    /**
     * DES解密字节数组
     *
     * @param data 待解密字节数组
     * @param key  解密密码，长度不能够小于8位
     * @return 解密后字符串
     */
    fun decrypt(data: ByteArray?, key: String): String? {
        try {
            // Passing false selects decryption in the shared template.
            val decrypt = EnBaseEncrypt.desTemplate(data, getRawKey(key), false)
            return decrypt
        } catch (e: Exception) {
            e.printStackTrace()
            EnToolLog.e(EnBaseEncrypt.logCategory, "e:${e.message}")
        }
        return null
    }

    /**
     * 根据字符串生成密钥
     *
     * @param key 密码
     * @return 待生成加解密密钥
     */
    @Throws(Exception::class)
    private fun getRawKey(key: String): Key {
        // DESKeySpec uses only the first 8 bytes of the UTF-8 key and throws InvalidKeyException
        // when there are fewer; the limit counts bytes, e.g. three CJK characters give 9 bytes.
        val dks = DESKeySpec(key.toByteArray(Charsets.UTF_8))
        val factory = SecretKeyFactory.getInstance(ALGORITHM)
        return factory.generateSecret(dks)
    }
}
