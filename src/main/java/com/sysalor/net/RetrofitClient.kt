/*
 * Hands out one Retrofit for the AI service, with Gson parsing and RxJava2 call adapters. instance
 * reads AIServiceLib.baseUrl on every access and builds a new Retrofit when that URL differs from
 * the cached one. The synchronized getter keeps two threads from building at the same time.
 */
package com.sysalor.net

import com.sysalor.aiservice.AIServiceLib
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/** The AI service's Retrofit, on AIServiceLib.baseUrl (rebuilt when the base URL changes). */
object RetrofitClient {
    /**
     * Built on first use and shared by every Retrofit built here. Its connections and its timeouts
     * (30 s to connect, 120 s to read and write) carry over when the base URL changes.
     */
    private val okHttpClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(120, TimeUnit.SECONDS)
            .writeTimeout(120, TimeUnit.SECONDS)
            .build()
    }

    private var retrofit: Retrofit? = null

    val instance: Retrofit
        @Synchronized get() {
            val baseUrl = AIServiceLib.baseUrl
            // Reuses the cached Retrofit only when its base URL, as a string, equals the current
            // one exactly.
            retrofit?.takeIf { it.baseUrl().toString() == baseUrl }?.let { return it }
            return Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .also { retrofit = it }
        }
}
