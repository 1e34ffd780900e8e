/*
 * Sends encrypted POST requests for the points service and returns the raw response body. Each
 * request merges default device and app params with the caller's params, serialises them to JSON,
 * encrypts them with ThreeDes and posts them with identity headers taken from PointsLib. When an
 * exception is thrown, the call recurses with the next attempt number, and that number picks which
 * base URL is used. Two lazily built OkHttp clients are shared by all calls: one for host names
 * and one for the fixed IP.
 */
package com.sysalor.points.api

import android.os.Build
import android.util.Log
import com.jalvomex.editor.slideshow.songs.record.album.network.config.ServerSetting
import com.sysalor.points.PointsLib
import com.sysalor.points.anal.analysis
import com.sysalor.points.api.des.PrivateKey
import com.sysalor.points.api.des.ThreeDes
import com.sysalor.points.utils.AppInfoUtil
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.logging.HttpLoggingInterceptor
import org.json.JSONObject
import java.nio.charset.Charset
import java.util.Random
import java.util.concurrent.TimeUnit
import javax.net.ssl.HttpsURLConnection

object EnjoyEncryptApi {
    private const val BASE_URL_DEBUG =
        "https://sit-api.points.example/zone/1.0.1"
    private const val BASE_URL =
        "https://api.points.example/zone/1.0.1"

    private const val BASE_URL_CDN =
        "https://cdn.points.example/zone/1.0.1"

    private const val BASE_URL_IP = "https://203.0.113.10/zone/1.0.1"
    private const val API_IP = "203.0.113.10"
    private const val API_HOST = "api.points.example"
    private const val BASE_URL_CN = "https://cn-api.points.example/zone/1.0.1"

    /**
     * Both clients are created on first use and then reused by every request.
     */
    internal val okHttpClient: OkHttpClient by lazy { buildClient(false) }

    internal val ipOkHttpClient: OkHttpClient by lazy { buildClient(true) }

    private fun buildClient(forIp: Boolean): OkHttpClient {
        val loggingInterceptor = HttpLoggingInterceptor()
        loggingInterceptor.level = HttpLoggingInterceptor.Level.NONE

        val builder = OkHttpClient.Builder()
            .connectTimeout(20L, TimeUnit.SECONDS)
            .addInterceptor(loggingInterceptor)

        // The certificate is checked against API_HOST when the request goes to API_IP, because the
        // URL itself holds only the address.
        if (forIp) {
            // IP 直连时按 API_HOST 校验证书
            val defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier()
            builder.hostnameVerifier { hostname, session ->
                if (hostname == API_IP) {
                    defaultVerifier.verify(API_HOST, session)
                } else {
                    defaultVerifier.verify(hostname, session)
                }
            }
        }
        return builder.build()
    }

    /**
     * Only exceptions cause a retry: an HTTP error status still returns its body, and null comes
     * back only after tryLimitCount attempts have all thrown.
     */
    suspend fun encryptApi(
        actionUrl: String,
        params: MutableMap<String, String>,
        tryLimitCount: Int = 3,
        attemptNum: Int = 1
    ): String? =
        withContext(Dispatchers.IO) {
            try {
                // With the default limit of 3, attempt 1 gives 1 (the main host), attempt 2 gives
                // 2 (the IP) and attempt 3 gives 0 (the CDN) in store mode.
                val urlNum = attemptNum % 3

                when (urlNum) {
                    0 -> {
                        Log.d("okhttp", "encryptApi attempt=$attemptNum, url=cdn, currentBaseUrl=${baseUrl(urlNum)}")
                    }

                    1 -> {
                        Log.d("okhttp", "encryptApi attempt=$attemptNum, url=original, currentBaseUrl=${baseUrl(urlNum)}")
                    }

                    else -> {
                        Log.d("okhttp", "encryptApi attempt=$attemptNum, url=ip, currentBaseUrl=${baseUrl(urlNum)}")
                    }
                }

                val url = baseUrl(urlNum) + actionUrl
                val requestParams = defaultParams()
                // Caller params are added last, so they replace any default param with the same
                // key.
                requestParams.putAll(params)
                val paramsJson = Gson().toJson(requestParams)
                val data = encrypt(paramsJson)
                val parse =
                    "application/wxt;charset=UTF-8".toMediaTypeOrNull()
                val requestBody = data.toRequestBody(parse)
                // Joined with slashes in this order: channel, package, app version, system
                // version, device model and brand.
                val appInfo =
                    "${PointsLib.channel}/${AppInfoUtil.getPackageName()}/${AppInfoUtil.getAppVersionName()}/${AppInfoUtil.getSystemVersionName()}/${Build.MODEL}/${Build.BRAND}"
                val requestBuilder = Request.Builder().url(url)
                    .header("x-uuid", PointsLib.uuId)
                    .header("x-deviceuuid", PointsLib.deviceUuid)
                    .header("x-userid", PointsLib.userId)
                    .header("x-openid", PointsLib.openId)
                    .header("x-appinfo", appInfo)
                    .post(requestBody)
                val request = requestBuilder.build()

                // The IP client is chosen only when the resolved base URL is the fixed IP one, so
                // other URLs use the default host-name check.
                val client = if (baseUrl(urlNum) == BASE_URL_IP) ipOkHttpClient else okHttpClient
                val response = client.newCall(request).execute()
                val string = response.body?.string()

                // 重试成功率统计，仅统计 getNewUserPointInfo 接口
                if (attemptNum > 1 && actionUrl == "/point/user/getNewUserPointInfo.htm?osType=1") {
                    val urlType = when (urlNum) {
                        0 -> "cdn"
                        1 -> "original"
                        else -> "ip"
                    }
                    Log.d("okhttp", "encryptApi retry success: attempt=$attemptNum, url=$urlType")

                    // A null or non-JSON body throws here, and the catch block below then makes
                    // another attempt.
                    val json = JSONObject(string ?: "")
                    // The retry-success event is sent only when retCode is 1 and a pointId is
                    // present.
                    if (json.has("retCode") && json.getInt("retCode") == 1 && json.has("pointId")) {
                        analysis("初始化_积分_重试成功_$urlType")
                    }
                }
                string
            } catch (e: Exception) {
                Log.e("okhttp", "exception:" + e.message)
                if (actionUrl == "/point/user/getNewUserPointInfo.htm?osType=1") {
                    analysis("初始化_积分_异常捕获_${e.javaClass.simpleName}")
                }
                e.printStackTrace()
                // 重试机制
                if (attemptNum < tryLimitCount) {
                    encryptApi(actionUrl, params, tryLimitCount, attemptNum + 1)
                } else {
                    null
                }
            }
        }

    private fun encrypt(param: String): ByteArray {
        // The !! throws if no key is produced, and encryptApi's catch treats that like any other
        // failure and retries.
        val key = PrivateKey.makePrivateKey("PRIVATE_KEY_SEED", 3, "UTF-8")!!
        val keyByte: ByteArray = key.toByteArray(Charset.forName("UTF-8"))
        val srcByte: ByteArray = param.toByteArray(Charset.forName("UTF-8"))
        return ThreeDes.encryptMode(keyByte, srcByte)
    }

    /**
     * Both deviceUuid and deviceUuId carry the same value; callers can override any of these keys.
     */
    private fun defaultParams(): MutableMap<String, String> {
        val paramsMap = mutableMapOf<String, String>()
        paramsMap["deviceUuid"] = PointsLib.deviceUuid
        paramsMap["deviceUuId"] = PointsLib.deviceUuid
        paramsMap["uuId"] = PointsLib.uuId
        paramsMap["userId"] = PointsLib.userId
        paramsMap["pkgName"] = AppInfoUtil.getPackageName()
        paramsMap["osType"] = "1"
        paramsMap["lang"] = AppInfoUtil.getLanguageCode()
        paramsMap["versionName"] = AppInfoUtil.getAppVersionName()
        paramsMap["versionCode"] = AppInfoUtil.getAppVersionCode()
        paramsMap["channelName"] = PointsLib.channel
        // The string is nanoTime followed by a random number from 0 to 9999, joined as text, for
        // example "123456789" + "42".
        paramsMap["requestId"] = "" + System.nanoTime() + Random().nextInt(10000)
        return paramsMap
    }

    private fun baseUrl(urlNum: Int = 1): String {
        // With the server setting every attempt goes to it, never to the fixed IP.
        if (ServerSetting.backend != null) {
            return ServerSetting.url(if (PointsLib.isDebug) BASE_URL_DEBUG else if (PointsLib.isGoogle) BASE_URL else BASE_URL_CN)
        }
        // Debug mode uses one URL for every attempt, so retries there never rotate.
        if (PointsLib.isDebug) {
            return BASE_URL_DEBUG
        }
        // Only the store build rotates hosts by attempt; otherwise every attempt uses BASE_URL_CN.
        if (PointsLib.isGoogle) {
            return when (urlNum) {
                0 -> BASE_URL_CDN
                1 -> BASE_URL
                else -> BASE_URL_IP
            }
        }
        return BASE_URL_CN
    }
}
