/*
 * Wraps Android's Base64 codec for strings, byte arrays and whole files. The string methods go
 * through UTF-8 with DEFAULT flags, so their encoded text holds line breaks, while the byte-array
 * encoder uses NO_WRAP. Decoding with DEFAULT accepts either form.
 */
package com.obsavel.libgeneral.encrypt

import android.util.Base64
import com.obsavel.libgeneral.log.EnToolLog
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException

/**
 * @filename : EnToolBase64
 * @description : 描述 Base64编码加密
 */

object EnToolBase64 {

    /**
     * Base64编码加密
     *
     * @param data 字符串
     */
    fun encode(data: String): String {
        return Base64.encodeToString(data.toByteArray(Charsets.UTF_8), Base64.DEFAULT)
    }

    /**
     * Base64编码解密
     *
     * @param data 字符串
     */
    fun decode(data: String): String {
        // Malformed Base64 makes Base64.decode throw IllegalArgumentException, which is not caught
        // here.
        return String(Base64.decode(data.toByteArray(Charsets.UTF_8), Base64.DEFAULT), Charsets.UTF_8)
    }

    /**
     * Base64编码加密
     *
     * @param input 字节数组
     */
    fun encode(input: ByteArray): ByteArray {
        return Base64.encode(input, Base64.NO_WRAP)
    }

    /**
     * Base64编码解密
     *
     * @param input 字节数组
     */
    fun decode(input: ByteArray): ByteArray {
        return Base64.decode(input, Base64.DEFAULT)
    }

    /**
     * 文件转换为Base64编码
     *
     * @param filePath 文件路径
     */
    fun encodeFile(filePath: String): String {
        return encodeFile(File(filePath))
    }

    /**
     * 文件转换为Base64编码
     *
     * @param file 文件
     * @return 出错时返回空字符串
     */
    fun encodeFile(file: File): String {
        var b64 = ""
        try {
            val fis = FileInputStream(file)
            // The whole file goes into one buffer sized by file.length(), so memory use grows with
            // the file.
            val baos = ByteArray(file.length().toInt())
            fis.read(baos)
            fis.close()
            b64 = Base64.encodeToString(baos, Base64.DEFAULT)
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            EnToolLog.e(EnBaseEncrypt.logCategory, "e:${e.message}")
        } catch (e: IOException) {
            e.printStackTrace()
            EnToolLog.e(EnBaseEncrypt.logCategory, "e:${e.message}")
        }
        return b64
    }
}
