/*
 * Builds the shared request parameters and the encrypted, signed payloads sent to the AI service.
 * Request data is gathered into a map or a nested JSON object, serialized, RSA-encrypted with the
 * configured public key in encryptData, and Base64-encoded. The sign is an MD5 of the package name
 * followed by the same timestamp that goes into the payload. Device and app values come from
 * AIServiceLib and AsUtil, and the stored service UUID and its fetch time are read through SPUtil.
 */
package com.sysalor.aiservice.api

import com.jalvomex.editor.slideshow.songs.record.album.network.config.ServerSetting
import com.sysalor.aiservice.AIServiceLib
import com.sysalor.aiservice.util.AsUtil
import com.sysalor.aiservice.util.Base64Util
import com.sysalor.aiservice.util.Md5Util
import com.sysalor.aiservice.util.RSAUtil
import com.sysalor.aiservice.util.SPUtil
import com.sysalor.aiservice.util.log
import com.google.gson.Gson
import okhttp3.MultipartBody

object ServiceConfigs {

    const val TAG = "AiService"

    const val SP_UUID = "sp_uuid"
    const val SP_PRE_GET_UUID_TIME = "sp_pre_get_uuid_time"
    //最大时间间隔（15分钟）
    const val MAX_TIME_INTERVAL = 1000 * 60 * 15

    /**
     * 高优任务
     */
    const val VIP_PRIORITY = "99"
    /**
     * 普通优先级
     */
    const val NORMAL_PRIORITY = "50"


    /**
     * RSA公钥加密
     */
    var RELEASE_API_PUBLIC_SIGN = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC8lOG7IZvz23OkRhWL8k2ST657nhGN7nMfe3AiFvvZKzlV7TkgvNwy43C3To5WuS+TK71jLoed1zAm7zvt6PdIPQAVn3a+P55XYt92sUsUVARYm1liaste+btGQgaDWYWnDWE13H54uDd1hQ4QT8b+5hp5qHqVPdKNYdPmav9JYwIDAQAB"
        get() = ServerSetting.aiPublicKey(field)

    /**
     * Rebuilt on every read, so appTime is the moment of access and each caller gets its own map.
     */
    val publicParams: HashMap<String, String>
        get() {
            return HashMap<String, String>().apply {
                put("appId", AsUtil.getAppId())
                put("uuId", AsUtil.getUserId())
                put("pkgName", AsUtil.getPackageName(AIServiceLib.context))
                put("lang", AsUtil.getLanguageCountry(AIServiceLib.context))
                put("country", AsUtil.getCountry(AIServiceLib.context))
                put("channelName", AIServiceLib.channelName)
                put("appVersion", AsUtil.getAppVersionName(AIServiceLib.context))
                put("version", AsUtil.getAppVersionCode(AIServiceLib.context).toString())
                put("appTime", System.currentTimeMillis().toString())
                put("isVip", AIServiceLib.isVip().toString())
            }
        }

    /**
     * Returns the pair (encrypted payload, sign), and the platform argument is stored under the
     * priority key, for example VIP_PRIORITY "99" or NORMAL_PRIORITY "50".
     */
    fun getDecryptAndSign(
        platform: String,
        aiFunAction: AiFunAction,
        vararg extraData: Pair<String, Any?>
    ): Pair<String, String> {
        // One timestamp is captured so that the payload's appTime and the sign input match, since
        // reading the clock twice could give two different values.
        val appTime = System.currentTimeMillis().toString()
        val pkgName = AsUtil.getPackageName(AIServiceLib.context)

        val jsonMap = hashMapOf<String, Any?>(
            "appTime" to appTime,
            "priority" to platform,
            "pkgName" to AsUtil.getPackageName(AIServiceLib.context),
        ).apply {
            // Extra pairs are put after the defaults, so an extra key named appTime, priority or
            // pkgName replaces the default value.
            extraData.forEach { (key, value) ->
                put(key, value)
            }
        }
        val jsonStr = Gson().toJson(jsonMap)

        // If encryption yields nothing, the first element is an empty string but the sign is still
        // computed, for example MD5 of the package name directly followed by the millisecond
        // timestamp, with no separator.
        return runCatching {
            val decrypt = encryptData(jsonStr)
            Pair(decrypt, Md5Util.encoderByMd5(pkgName + appTime))
        }.getOrElse {
            Pair("", Md5Util.encoderByMd5(pkgName + appTime))
        }
    }

    /**
     * 火山微服务
     */
    fun getVolcanoDecryptAndSign(
        priority: String,
        vararg params: Pair<String, String>,
    ): Pair<String, String> {
        val appTime = System.currentTimeMillis().toString()
        val pkgName = AsUtil.getPackageName(AIServiceLib.context)

        val origin = jsonObjectValueOf(
            "priority" to priority,
            "appTime" to appTime,
            "pkgName" to AsUtil.getPackageName(AIServiceLib.context),
        )
        // The service-specific params go in their own object next to the original fields, which
        // gives JSON shaped like {"original":{priority,appTime,pkgName},"volcengine":{...}}.
        val volcengine = jsonObjectValueOf(*params)
        val jsonStr = jsonObjectValueOf(
            "original" to origin,
            "volcengine" to volcengine,
        ).toString()

        // The plaintext is logged only in debug mode, before it is encrypted.
        if (AIServiceLib.isDebug) {
            log(msg = jsonStr)
        }

        return runCatching {
            val decrypt = encryptData(jsonStr)

            Pair(decrypt, Md5Util.encoderByMd5(pkgName + appTime))
        }.getOrElse {
            Pair("", Md5Util.encoderByMd5(pkgName + appTime))
        }
    }

    /**
     * Encrypts the string's UTF-8 bytes with the RSA public key and Base64-encodes them, removing
     * newlines so the result stays on one line. Any throwable is printed and the result becomes an
     * empty string. Both branches give the same output, and the debug branch also logs the
     * ciphertext.
     */
    private fun encryptData(content: String): String {
        return try {
            val decryptResult: String

            if (AIServiceLib.isDebug) {
                val jsonStr = content
                //内容加密
                val publickey =
                    RSAUtil.loadPublicKey(RELEASE_API_PUBLIC_SIGN)
                val encodedBytes = RSAUtil.encryptData(jsonStr.toByteArray(), publickey)


                val body = Base64Util.encode(encodedBytes).replace("\n", "");

                log("RSA", "加密后:${body}")
                decryptResult = body
            } else {
                val jsonStr = content
                val publickey =
                    RSAUtil.loadPublicKey(RELEASE_API_PUBLIC_SIGN)
                val encodedBytes =
                    RSAUtil.encryptData(jsonStr.toByteArray(), publickey)
                decryptResult = Base64Util.encode(encodedBytes).replace("\n", "")
            }
            decryptResult
        } catch (ex: Throwable) {
            ex.printStackTrace()
            ""
        }
    }

    fun getServiceUUID(): String {
        return SPUtil.getString(SP_UUID, "")
    }

    /**
     * Returns the stored UUID together with the time it was saved, which default to an empty
     * string and 0 when nothing is stored.
     */
    fun getServiceUUIDInfo(): Pair<String, Long> {
        return Pair(getServiceUUID(), SPUtil.getLong(SP_PRE_GET_UUID_TIME, 0))
    }

    const val SP_BUCKET_RESULT = "sp_bucket_result"

    /**
     * Creates a new builder on each access with every public parameter added as a form-data field,
     * and callers append their own parts before build().
     */
    val publicMultipartBodyBuilder: MultipartBody.Builder
        get() {
            val builder = MultipartBody.Builder()
            publicParams.forEach {
                builder.addFormDataPart(it.key, it.value)
            }
            return builder
        }
}
