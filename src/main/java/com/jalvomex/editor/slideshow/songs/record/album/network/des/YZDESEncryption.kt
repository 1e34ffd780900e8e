/*
 * Turns request parameters into a string and encrypts it with YZDesMgr.encryptToBytes. A Map
 * becomes Gson JSON and a String passes through unchanged. Any other type, or any exception, gives
 * null.
 */
package com.jalvomex.editor.slideshow.songs.record.album.network.des

import com.google.gson.Gson

object YZDESEncryption {

    private val gson = Gson()

    fun getEncryptPara(para: Any): ByteArray? {
        return try {
            val dic = when (para) {
                is Map<*, *> -> {
                    gson.toJson(para)
                }
                is String -> {
                    para
                }
                else -> return null
            }
            YZDesMgr.encryptToBytes(dic)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    fun getLongEncryptPara(para: Any): ByteArray? {
        // Gives exactly what getEncryptPara gives.
        return getEncryptPara(para)
    }
}
