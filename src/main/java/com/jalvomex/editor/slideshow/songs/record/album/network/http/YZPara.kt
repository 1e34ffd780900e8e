/*
 * Assembles request parameter maps and OkHttp requests. Three merge functions each build a base
 * map from device and app fields read from YZConfig and localUUID at call time, then overlay the
 * caller's map. getURLRequestWithVS sends the video-show map through YZDESEncryption and wraps the
 * result in a POST. freeNumberParam is a preset over the magicut map, and encryptParams separately
 * turns a map into JSON, then URL-encoding, then Base64.
 */
package com.jalvomex.editor.slideshow.songs.record.album.network.http

import android.util.Base64
import com.google.gson.Gson
import com.jalvomex.editor.slideshow.songs.record.album.network.config.YZConfig
import com.jalvomex.editor.slideshow.songs.record.album.network.des.YZDESEncryption
import java.net.URLEncoder
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

object YZPara {

    /**
     * Read on every merge and request build, so any value assigned later applies only to maps
     * built after that assignment.
     */
    var localUUID: String = ""

    var appType: String = ""

    private val gson = Gson()

    /**
     * The base map is built first and the caller's entries are added afterwards, so a caller key
     * equal to a base key replaces the base value. The app version goes under both verCode and
     * vercode, and the device id under both userid and androidid.
     */
    fun mergeMagicutBaseParam(param: Map<String, String>? = null): Map<String, String> {
        val deviceId = localUUID
        return mutableMapOf(
            "countryCode" to YZConfig.countryCode,
            "languagecode" to YZConfig.languageCode,
            "pver" to YZConfig.systemVersion,
            "osModel" to YZConfig.deviceType,
            "resolution" to YZConfig.deviceResolution,
            "verCode" to YZConfig.appVersion,
            "vercode" to YZConfig.appVersion,
            "batchId" to "GooglePlay",
            "osBrand" to YZConfig.systemName,
            "country" to YZConfig.languageCode,
            "language" to YZConfig.language,
            "userid" to deviceId,
            "appType" to appType,
            "androidid" to deviceId
        ).apply {
            // For example, passing userid mapped to another id overrides the device id for that
            // key only; androidid keeps localUUID.
            param?.let { this@apply.putAll(it) }
        }
    }

    fun mergePrivacyBaseParam(param: Map<String, String>? = null): Map<String, String> {
        val deviceId = localUUID
        return mutableMapOf(
            "osType" to "1",
            "pkgName" to YZConfig.bundleID,
            "uuId" to deviceId,
            "phoneModel" to YZConfig.deviceType,
            "phoneBrand" to YZConfig.deviceBrand,
            "phoneMark" to YZConfig.androidId,
            "phoneNet" to YZConfig.networkType,
            "phoneSys" to (YZConfig.systemName + " " + YZConfig.systemVersion)
        ).apply {
            param?.let { this@apply.putAll(it) }
        }
    }

    fun mergeVideoShowBaseParam(param: Map<String, String>? = null): Map<String, String> {
        val deviceId = localUUID
        // Whole seconds since the epoch, used only to derive requestId.
        val currentTimeSeconds = System.currentTimeMillis() / 1000
        // The range is inclusive at both ends, 0 through 9999.
        val loginRand = (0..9999).random()
        // requestId is the numeric sum, not a concatenation: 1000 seconds plus 250 gives "1250".
        return mutableMapOf(
            "uuId" to deviceId,
            "pkgName" to YZConfig.bundleID,
            "versionName" to YZConfig.appVersion,
            "lang" to YZConfig.vsLanguageCode,
            "phoneModel" to YZConfig.deviceType,
            "osVersion" to YZConfig.systemVersion,
            "channelName" to "GooglePlay",
            "osType" to "1",
            "requestId" to "${currentTimeSeconds + loginRand}"
        ).apply {
            param?.let { this@apply.putAll(it) }
        }
    }

    fun getURLRequestWithVS(url: String, param: Map<String, String>? = null): Request? {
        val deviceId = localUUID
        val appVersion = YZConfig.appVersion
        val systemVersion = YZConfig.systemVersion
        val pkgName = YZConfig.bundleID

        val baseParams = mergeVideoShowBaseParam(param)

        // If YZDESEncryption.getEncryptPara returns null, no request is built and the caller
        // receives null.
        val encryptPara = YZDESEncryption.getEncryptPara(baseParams) ?: return null

        val requestBody = encryptPara.toRequestBody("application/wxt;charset=UTF-8".toMediaType())

        // The x-appinfo header joins channel, package name, system version and app version with
        // slashes, for example "GooglePlay/pkg/13/2.0".
        return Request.Builder()
            .url(url)
            .header("Content-Type", "application/json")
            .header("Accept", "application/json")
            .header("x-uuid", deviceId)
            .header("x-appinfo", "GooglePlay/$pkgName/$systemVersion/$appVersion")
            .post(requestBody)
            .build()
    }

    /**
     * Requests the first page with ten items, on top of the magicut base fields.
     */
    fun freeNumberParam(): Map<String, String> {
        return mergeMagicutBaseParam(
            mapOf(
                "showCount" to "10",
                "currentPage" to "1"
            )
        )
    }

    /**
     * The map goes to JSON through Gson, is URL-encoded as UTF-8, and is then Base64-encoded with
     * NO_WRAP so no line breaks appear. Any exception is printed and turned into null.
     */
    fun encryptParams(params: Map<String, String>): String? {
        return try {
            val json = gson.toJson(params)
            val encoded = URLEncoder.encode(json, "UTF-8")
            Base64.encodeToString(encoded.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
