/*
 * Declares the Retrofit endpoints used by the AI service client. Every method takes its URL
 * through @Url, so an absolute URL replaces the base URL and a relative one is resolved against
 * it. Suspend methods serve coroutine callers, and the Observable variants serve RxJava callers.
 * Most calls decode to AIServiceBean; downloads and task cancellation return a raw ResponseBody.
 */
package com.sysalor.aiservice.api

import com.sysalor.aiservice.bean.AIServiceBean
import io.reactivex.Observable
import okhttp3.MultipartBody
import okhttp3.ResponseBody
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query
import retrofit2.http.Streaming
import retrofit2.http.Url

interface ApiService {

    @GET
    @Streaming
    suspend fun downLoadFile(@Url url: String): ResponseBody

    @GET
    @Streaming
    fun downLoadFileObservable(@Url url: String): Observable<ResponseBody>

    @Multipart
    @POST
    fun uploadImageToService(
        @Url url: String,
        @Part parts: List<MultipartBody.Part>,
    ): Observable<AIServiceBean>

    @Multipart
    @POST
    suspend fun uploadToService(
        @Url url: String,
        @Part parts: List<MultipartBody.Part>,
    ): AIServiceBean

    /**
     * Each map entry is sent as one url-encoded form field.
     */
    @FormUrlEncoded
    @POST
    suspend fun getUuid(@Url url: String, @FieldMap map: Map<String, String>): AIServiceBean

    @POST
    suspend fun getServiceResult(@Url url: String): AIServiceBean

    @POST
    suspend fun getSttToken(@Url url: String): AIServiceBean

    @POST
    fun getServiceImage(@Url url: String): Observable<AIServiceBean>

    @FormUrlEncoded
    @POST
    suspend fun getBucketInfo(@Url url: String, @FieldMap map: Map<String, String>): AIServiceBean


    /**
     * 取消视频生成
     */
    @Multipart
    @POST
    suspend fun cancelTask(@Url url: String, @Part parts: List<MultipartBody.Part>): ResponseBody


    /**
     * The four values are appended as query parameters. For example, a, b, c and d produce
     * ?platId=a&pkgName=b&func=c&type=d.
     */
    @GET
    suspend fun uploadAnalysis(
        @Url url: String,
        @Query("platId") platId: String,
        @Query("pkgName") pkgName: String,
        @Query("func") func: String,
        @Query("type") type: String
    ): AIServiceBean

}
