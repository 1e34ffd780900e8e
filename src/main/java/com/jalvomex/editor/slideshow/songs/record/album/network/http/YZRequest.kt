/*
 * Sends plain HTTP requests through one shared OkHttp client. post builds a form body and get
 * builds query parameters. Both hand the request to send, which enqueues it and parses the reply
 * into a map. Results and errors arrive on OkHttp's background threads, not the main thread. A
 * separate helper builds the privacy-collection URL with encrypted parameters.
 */
package com.jalvomex.editor.slideshow.songs.record.album.network.http

import com.google.gson.Gson
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject

/**
 * Plain (unencrypted) requests: a form POST or a GET with query parameters; the reply is a JSON
 * object handed over as a map (same conversion as the vs requests).
 */
object YZRequest {
    val gson = Gson()

    /**
     * The client is created lazily on the first request and then shared, so all calls reuse one
     * connection pool. The connect, read and write timeouts are 20 seconds each.
     */
    val okHttpClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .writeTimeout(20, TimeUnit.SECONDS)
            .build()
    }

    fun post(url: String, param: Map<String, String>, onResult: (Map<String, Any>) -> Unit, onError: ((Exception?) -> Unit)? = null) {
        // Each map entry becomes one form field, and an empty map sends an empty form.
        val body = FormBody.Builder().apply { param.forEach { (k, v) -> add(k, v) } }.build()
        send(Request.Builder().url(url).post(body).build(), onResult, onError)
    }

    fun get(url: String, param: Map<String, String>, onResult: (Map<String, Any>) -> Unit, onError: ((Exception) -> Unit)? = null) {
        // toHttpUrl throws on a malformed URL before any request exists, so that error reaches the
        // caller directly rather than onError.
        val httpUrl = url.toHttpUrl().newBuilder().apply { param.forEach { (k, v) -> addQueryParameter(k, v) } }.build()
        // get's onError takes a non-null Exception, so this adapter turns a null into an
        // IOException before passing it on.
        send(Request.Builder().url(httpUrl).get().build(), onResult) { e -> onError?.invoke(e ?: IOException("request failed")) }
    }

    private fun send(request: Request, onResult: (Map<String, Any>) -> Unit, onError: ((Exception?) -> Unit)?) {
        okHttpClient.newCall(request).enqueue(object : Callback {
            // Network failures, such as a timeout or no connection, arrive here and go to onError
            // if one was given. Otherwise they are dropped silently.
            override fun onFailure(call: Call, e: IOException) {
                onError?.invoke(e)
            }

            override fun onResponse(call: Call, response: Response) {
                try {
                    // An HTTP error status whose body is JSON still reaches onResult. A missing
                    // body or non-JSON text makes JSONObject throw, which goes to onError. An
                    // exception thrown inside onResult itself is caught and sent to onError as
                    // well.
                    onResult(YZHTTPRequestManager.jsonToMap(JSONObject(response.body?.string() ?: "")))
                } catch (e: Exception) {
                    onError?.invoke(e)
                }
            }
        })
    }

    /**
     * Merges the base privacy parameters into params, encrypts them and appends the result to the
     * privacy URL. If encryptParams returns null, only the bare URL is returned.
     */
    fun getPrivacyURLWithEncryption(params: Map<String, String>): String =
        YZHTTPURL.getPrivacyCollectionNew + (YZPara.encryptParams(YZPara.mergePrivacyBaseParam(params)) ?: "")
}
