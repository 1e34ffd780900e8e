/*
 * Sends encrypted POST requests to the billing server. getDefaultParams builds the shared device
 * and app fields. encrypt takes a JSON string, 3DES-encrypts its UTF-8 bytes with a key from
 * PrivateKey.makePrivateKey, posts them as an octet-stream body and returns the response text. Any
 * exception or non-200 status comes back as an empty string, so an error looks the same as an
 * empty reply.
 */
package com.sysalor.googlepay.enjoy

import com.sysalor.googlepay.util.Utils
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.nio.charset.StandardCharsets
import kotlin.random.Random

object HttpUtil {

    /**
     * Both timeouts are in milliseconds and are applied in setupConnection.
     */
    private const val CONNECT_TIMEOUT = 20000

    private const val READ_TIMEOUT = 20000

    private const val SUCCESS_CODE = 200

    /**
     * Builds a new map on every call, so each request gets its own requestId. Utils returns blanks
     * for fields it cannot read.
     */
    fun getDefaultParams(): HashMap<String, String> {
        val params = HashMap<String, String>()
        params["osType"] = "1"
        params["uuId"] = Utils.getUuid()
        params["deviceId"] = Utils.getDeviceId()
        // Gives a tag such as "en-US", or just "-" when no context is set.
        params["lang"] = Utils.getLanguage() + "-" + Utils.getCountry()
        params["versionName"] = Utils.getAppVersionName()
        params["channelName"] = Utils.getChannel()
        params["pkgName"] = Utils.getPackageName()
        params["osVersion"] = Utils.getOSVersion()
        params["phoneModel"] = Utils.getOSModel()
        // 请求ID：纳秒时间戳加随机数
        params["requestId"] = System.nanoTime().toString() + "" + Random.nextInt(10000)
        return params
    }

    @JvmStatic
    fun encrypt(inputUrl: String?, paramsJson: String): String {
        // Catches failures from encryption, connecting and reading alike, prints the stack trace
        // and returns "".
        return try {
            val data = encryptData(paramsJson)
            sendRequest(inputUrl, data)
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    private fun encryptData(paramsJson: String): ByteArray {
        // 创建秘钥
        val secretKey = PrivateKey.makePrivateKey("SECRET_KEY_PLACEHOLDER", 3, "UTF-8")!!.toByteArray(StandardCharsets.UTF_8)
        // 加密
        return ThreeDes.encryptMode(secretKey, paramsJson.toByteArray(StandardCharsets.UTF_8)) ?: ByteArray(0)
    }

    private fun sendRequest(inputUrl: String?, encryptedData: ByteArray): String {
        // A null or malformed inputUrl throws here, and encrypt catches it.
        val conn = URL(inputUrl).openConnection() as HttpURLConnection
        return try {
            setupConnection(conn, encryptedData)
            conn.connect()
            // Only exactly 200 has its body read. Any other status, including other 2xx codes,
            // returns "".
            if (conn.responseCode == SUCCESS_CODE) {
                readResponse(conn)
            } else {
                ""
            }
        } finally {
            // Runs even when writing or reading throws, so the connection is released before the
            // exception reaches encrypt.
            conn.disconnect()
        }
    }

    private fun setupConnection(conn: HttpURLConnection, encryptedData: ByteArray) {
        conn.apply {
            connectTimeout = CONNECT_TIMEOUT
            readTimeout = READ_TIMEOUT
            doOutput = true
            doInput = true
            useCaches = false
            requestMethod = "POST"
            setRequestProperty("Connection", "Keep-Alive")
            setRequestProperty("Charset", "UTF-8")
            // Must equal the number of bytes written below.
            setRequestProperty("Content-Length", encryptedData.size.toString())
            setRequestProperty("Content-Type", "application/octet-stream")
            setRequestProperty("x-uuId", Utils.getUuid())
            setRequestProperty("x-deviceuuid", Utils.getDeviceId())
        }
        // Getting the output stream connects implicitly, so the later connect() call has no
        // further effect.
        conn.outputStream.use { os ->
            os.write(encryptedData)
            os.flush()
        }
    }

    private fun readResponse(conn: HttpURLConnection): String {
        // Reads the whole body into one string. use closes the reader and the stream.
        return conn.inputStream.use { inputStream ->
            BufferedReader(InputStreamReader(inputStream, StandardCharsets.UTF_8)).use { reader ->
                reader.readText()
            }
        }
    }
}
