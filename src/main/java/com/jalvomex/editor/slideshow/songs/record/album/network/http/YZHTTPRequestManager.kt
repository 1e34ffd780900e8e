package com.jalvomex.editor.slideshow.songs.record.album.network.http

import android.util.Log
import com.google.gson.Gson
import com.jalvomex.editor.slideshow.songs.record.album.network.config.YZConfig
import com.jalvomex.editor.slideshow.songs.record.album.network.model.YZNewMaterialItemResponse
import com.jalvomex.editor.slideshow.songs.record.album.network.model.YZNewMaterialListResponse
import com.jalvomex.editor.slideshow.songs.record.album.network.model.YZNewMaterialTypeListResponse
import com.jalvomex.editor.slideshow.songs.record.album.network.model.YZNewMaterialTypeListWithMaterialListResponse
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import org.json.JSONArray
import org.json.JSONObject

/** HTTP 请求管理类
 */
object YZHTTPRequestManager {
    private const val TAG = "YZHTTPRequestManager"

    // Gson 实例
    internal val gson = Gson()

    // OkHttpClient 实例（单例）
    internal val okHttpClient: OkHttpClient by lazy {
        val loggingInterceptor = HttpLoggingInterceptor().apply {
            // At NONE the interceptor logs nothing. Raising the level would print requests and
            // replies for every call through this client.
            level = HttpLoggingInterceptor.Level.NONE
        }

        OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .writeTimeout(20, TimeUnit.SECONDS)
            .addInterceptor(loggingInterceptor)
            .build()
    }

    /**
     * 初始化管理器
     * @param isServiceDebug 是否为 Debug 环境
     * @param isChinaLand 是否为中国区域
     * @param appType 应用类型
     * @param uuidString UUID 字符串
     */
    fun initManager(
        isServiceDebug: Boolean,
        isChinaLand: Boolean,
        appType: String,
        uuidString: String
    ) {
        YZHTTPURL.isChinaLand = isChinaLand
        YZHTTPURL.serviceIsDebug = isServiceDebug
        YZPara.appType = appType
        YZPara.localUUID = uuidString
    }

    /**
     * @param urlType 请求路径相关位置
     * @param param 参数字段
     * @param onResult 回调
     * @param onError 失败回调
     */
    fun vsRequest(
        urlType: RequestUrlType,
        param: Map<String, String>,
        onResult: (Map<String, Any>) -> Unit,
        onError: ((Exception?) -> Unit)? = null
    ) {
        // Resolves the enum to its URL string, so both overloads behave the same.
        vsRequest(urlType.urlString, param, onResult, onError)
    }

    /**
     * @param url 请求路径
     * @param param 参数字段
     * @param onResult 回调
     * @param onError 失败回调
     */
    fun vsRequest(
        url: String,
        param: Map<String, String>,
        onResult: (Map<String, Any>) -> Unit,
        onError: ((Exception?) -> Unit)? = null
    ) {
        // When no request can be built, onError gets null instead of an exception. That is why its
        // parameter type is nullable.
        val request = YZPara.getURLRequestWithVS(url, param) ?: run {
            onError?.invoke(null)
            return
        }

        // enqueue returns at once, and both callbacks run on an OkHttp worker thread, so callers
        // must switch threads before touching UI.
        okHttpClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                onError?.invoke(e)
            }

            override fun onResponse(call: Call, response: Response) {
                try {
                    // A missing or empty body becomes "", which JSONObject rejects, so an empty
                    // reply always reaches onError and never onResult.
                    val responseData = response.body?.string() ?: ""

                    val jsonObject = JSONObject(responseData)
                    val result = jsonToMap(jsonObject)
                    // onResult runs inside the try, so an exception thrown by the caller's own
                    // callback is also delivered to onError.
                    onResult(result)
                } catch (e: Exception) {
                    onError?.invoke(e)
                }
            }
        })
    }

    /**
     * 挂起函数版本的 vsRequest - 用于协程调用
     * @param urlType 请求路径相关位置
     * @param param 参数字段
     * @return Map<String, Any> 响应数据，失败返回 null
     */
    suspend fun vsRequestSuspend(
        urlType: RequestUrlType,
        param: Map<String, String>
    ): Map<String, Any>? {
        // Same as the String overload. The enum only supplies the URL.
        return vsRequestSuspend(urlType.urlString, param)
    }

    /**
     * 挂起函数版本的 vsRequest - 用于协程调用
     * @param url 请求路径
     * @param param 参数字段
     * @return Map<String, Any> 响应数据，失败返回 null
     */
    suspend fun vsRequestSuspend(
        url: String,
        param: Map<String, String>
    ): Map<String, Any>? {
        // execute() blocks the calling thread until the reply arrives or a 20 s timeout fires, so
        // the work is moved onto the IO dispatcher.
        return withContext(Dispatchers.IO) {
            try {
                Log.d("YZHTTPRequestManager", "vsRequest - url: $url------param:$param")
                val request = YZPara.getURLRequestWithVS(url, param) ?: run {
                    // return@withContext leaves only the IO block, and the function returns null
                    // exactly as it does on any failure.
                    return@withContext null
                }

                // A failed connection, an empty body or a non-object JSON body all end in the
                // catch below, so every failure collapses into null.
                val response = okHttpClient.newCall(request).execute()
                val responseData = response.body?.string() ?: ""
                // logResponse has an empty body, so this call has no effect on the result.
                logResponse("vsRequest", url, responseData)

                val jsonObject = JSONObject(responseData)
                jsonToMap(jsonObject)
            } catch (e: Exception) {
                Log.e("YZHTTPRequestManager", "vsRequestSuspend error: ${e.message}")
                null
            }
        }
    }

    /**
     * @param urlType 请求路径相关位置
     * @param param 参数字段
     * @param onResult 回调
     * @param onError 失败回调
     */
    fun requestWithPost(
        urlType: RequestUrlType,
        param: Map<String, String>,
        onResult: (Map<String, Any>) -> Unit,
        onError: ((Exception?) -> Unit)? = null
    ) {
        // Goes through YZRequest with the parameters as given. Nothing is merged in.
        YZRequest.post(urlType.urlString, param, onResult, onError)
    }

    /**
     * @param urlType 请求路径相关位置
     * @param param 参数字段
     * @param onResult 回调
     * @param onError 失败回调
     */
    fun requestWithGet(
        urlType: RequestUrlType,
        param: Map<String, String>,
        onResult: (Map<String, Any>) -> Unit,
        onError: ((Exception) -> Unit)? = null
    ) {
        YZRequest.get(urlType.urlString, param, onResult, onError)
    }

    /**
     * 发送 POST 请求，参数会与 Magicut 公参合并
     * @param urlType 请求路径相关位置
     * @param param 参数字段
     * @param onResult 回调
     * @param onError 失败回调
     */
    fun magicutRequestWithPost(
        urlType: RequestUrlType,
        param: Map<String, String>,
        onResult: (Map<String, Any>) -> Unit,
        onError: ((Exception?) -> Unit)? = null
    ) {
        // The Magicut common parameters are merged with the caller's map before sending, rather
        // than sending the map as given.
        YZRequest.post(urlType.urlString, YZPara.mergeMagicutBaseParam(param), onResult, onError)
    }

    /**
     * 发送 POST 请求，参数会与 VideoShow 公参合并
     * @param urlType 请求路径相关位置
     * @param param 参数字段
     * @param onResult 回调
     * @param onError 失败回调
     */
    fun videoShowRequestWithPost(
        urlType: RequestUrlType,
        param: Map<String, String>,
        onResult: (Map<String, Any>) -> Unit,
        onError: ((Exception?) -> Unit)? = null
    ) {
        // Same as magicutRequestWithPost, but merged with the VideoShow common parameters.
        YZRequest.post(urlType.urlString, YZPara.mergeVideoShowBaseParam(param), onResult, onError)
    }

    /**
     * 以表单方式发送 POST 请求，并将响应解析为模型 T
     * @param urlType 请求路径相关位置
     * @param param 参数字段
     * @param onResult 回调
     * @param onError 失败回调
     */
    inline fun <reified T> postRequestToGetModel(
        urlType: RequestUrlType,
        param: Map<String, String>?,
        noinline onResult: (T) -> Unit,
        noinline onError: ((Exception?) -> Unit)? = null
    ) {
        // This public inline body is copied into each caller, so everything it references must
        // stay visible there. It uses YZRequest's client and Gson, not the ones in this object.
        val urlString = urlType.urlString

        // 构建 FormBody
        val formBodyBuilder = okhttp3.FormBody.Builder()
        // A null map sends an empty form body rather than skipping the POST.
        param?.forEach { (key, value) ->
            formBodyBuilder.add(key, value)
        }
        val formBody = formBodyBuilder.build()

        // 构建请求
        val request = Request.Builder()
            .url(urlString)
            .post(formBody)
            .build()

        // 执行请求
        val call = YZRequest.okHttpClient.newCall(request)
        // onResult and onError are noinline because the anonymous Callback stores them past this
        // call.
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                onError?.invoke(e)
            }

            override fun onResponse(call: Call, response: Response) {
                try {
                    val responseData = response.body?.string() ?: ""
                    // T::class.java erases type arguments, so a generic T such as List<X> gets its
                    // elements as Gson's default map objects, not as X.
                    val model = YZRequest.gson.fromJson(responseData, T::class.java)
                        ?: throw IOException("Empty response body")
                    onResult(model)
                } catch (e: Exception) {
                    onError?.invoke(e)
                }
            }
        })
    }

    /**
     * 获取加密后的隐私政策 URL
     * @param params 参数字典
     * @return 加密后的 URL
     */
    fun getPrivacyURLWithEncryption(params: Map<String, String>): String {
        return YZRequest.getPrivacyURLWithEncryption(params)
    }

    /**
     * 获取新版素材列表（代码素材库）
     * @description 获取新版素材列表（代码素材库）
     * @param materialType 固定传template
     * @param typeId 素材主分类Id（列表接口或者主分类列表接口返回的字段）
     * @param localType 素材子分类filterKey（主分类列表接口typeList返回）
     * @param tagId 标签Id（热门，热点等推荐数据接口返回的字段）
     * @param operationTypeId 推荐数据运营分类Id
     * @param createrId 作者Id
     * @param deviceUuid 设备UUID
     * @param pageNum 分页请求的页码
     * @param startId 分页开始的素材Id
     * @param isClientVer 是否支持低版本号 1:支持 0:不支持
     * @param isNeedCreater 是否需要返回资源作者的信息
     * @param isNeedLike 是否需要返回是否点赞unLike：0，like：1，记录调用列表的uuid需要是传过来的DeviceuUid才有意义
     * @param ramSize RAMSize 大小 单位G
     * @param isRecommend 是否只获取舔毛 1:支持 0:不支持
     * @param onResult 回调
     * @param onError 失败回调
     */
    fun getNewMaterialList(
        materialType: String? = null,
        typeId: Int? = null,
        localType: String? = null,
        tagId: Int? = null,
        operationTypeId: Int? = null,
        createrId: Int? = null,
        deviceUuid: String? = null,
        pageNum: Int? = null,
        startId: Int? = null,
        isClientVer: Int? = null,
        isNeedCreater: Int? = null,
        isNeedLike: Int? = null,
        ramSize: Int? = null,
        isRecommend: Int? = null,
        onResult: (YZNewMaterialListResponse) -> Unit,
        onError: ((Exception?) -> Unit)? = null
    ) {
        // 构建参数
        val params = mutableMapOf<String, String>()
        // Only non-null arguments become keys, so an omitted argument is absent from the request
        // rather than sent as an empty value. Ints are sent as decimal text, e.g. pageNum 2 → "2".
        deviceUuid?.let { params["deviceUuid"] = it }
        materialType?.let { params["materialType"] = it }
        typeId?.let { params["typeId"] = it.toString() }
        localType?.let { params["localType"] = it }
        tagId?.let { params["tagId"] = it.toString() }
        operationTypeId?.let { params["operationTypeId"] = it.toString() }
        createrId?.let { params["createrId"] = it.toString() }
        pageNum?.let { params["pageNum"] = it.toString() }
        startId?.let { params["startId"] = it.toString() }
        isClientVer?.let { params["isClientVer"] = it.toString() }
        isNeedCreater?.let { params["isNeedCreater"] = it.toString() }
        isNeedLike?.let { params["isNeedLike"] = it.toString() }
        ramSize?.let { params["ramSize"] = it.toString() }
        isRecommend?.let { params["isRecommend"] = it.toString() }

        // 使用 vsRequest 发送请求，传入 RequestUrlType.NewMaterialMaterialListUrl
        vsRequest(
            RequestUrlType.NewMaterialMaterialListUrl,
            params,
            onResult = { jsonResult ->
                try {
                    // 将 JSON 结果转换为模型对象
                    val jsonString = gson.toJson(jsonResult)
                    // The map is written back to JSON and read again so Gson can bind it to the
                    // model. A shape mismatch throws here and is passed to onError.
                    val response = gson.fromJson(jsonString, YZNewMaterialListResponse::class.java)
                    onResult(response)
                } catch (e: Exception) {
                    onError?.invoke(e)
                }
            },
            onError = onError
        )
    }

    /**
     * 挂起函数版本的 getNewMaterialList - 用于协程调用
     * @param materialType 固定传template
     * @param typeId 素材主分类Id（列表接口或者主分类列表接口返回的字段）
     * @param localType 素材子分类filterKey（主分类列表接口typeList返回）
     * @param tagId 标签Id（热门，热点等推荐数据接口返回的字段）
     * @param operationTypeId 推荐数据运营分类Id
     * @param createrId 作者Id
     * @param deviceUuid 设备UUID
     * @param pageNum 分页请求的页码
     * @param startId 分页开始的素材Id
     * @param isClientVer 是否支持低版本号 1:支持 0:不支持
     * @param isNeedCreater 是否需要返回资源作者的信息
     * @param isNeedLike 是否需要返回是否点赞unLike：0，like：1，记录调用列表的uuid需要是传过来的DeviceuUid才有意义
     * @param ramSize RAMSize 大小 单位G
     * @param isRecommend 是否只获取舔毛 1:支持 0:不支持
     * @return YZNewMaterialListResponse? 响应数据，失败返回 null
     */
    suspend fun getNewMaterialListSuspend(
        materialType: String? = null,
        typeId: Int? = null,
        localType: String? = null,
        tagId: Int? = null,
        operationTypeId: Int? = null,
        createrId: Int? = null,
        deviceUuid: String? = null,
        pageNum: Int? = null,
        startId: Int? = null,
        isClientVer: Int? = null,
        isNeedCreater: Int? = null,
        isNeedLike: Int? = null,
        ramSize: Int? = null,
        isRecommend: Int? = null
    ): YZNewMaterialListResponse? {
        return withContext(Dispatchers.IO) {
            Log.e("YZHTTPRequestManager","http: ---localType：$localType,typeId:$typeId")

            // 构建参数
            val params = mutableMapOf<String, String>()
            // Same key set and rules as getNewMaterialList, so a change to one parameter list must
            // be made in both.
            deviceUuid?.let { params["deviceUuid"] = it }
            materialType?.let { params["materialType"] = it }
            typeId?.let { params["typeId"] = it.toString() }
            localType?.let { params["localType"] = it }
            tagId?.let { params["tagId"] = it.toString() }
            operationTypeId?.let { params["operationTypeId"] = it.toString() }
            createrId?.let { params["createrId"] = it.toString() }
            pageNum?.let { params["pageNum"] = it.toString() }
            startId?.let { params["startId"] = it.toString() }
            isClientVer?.let { params["isClientVer"] = it.toString() }
            isNeedCreater?.let { params["isNeedCreater"] = it.toString() }
            isNeedLike?.let { params["isNeedLike"] = it.toString() }
            ramSize?.let { params["ramSize"] = it.toString() }
            isRecommend?.let { params["isRecommend"] = it.toString() }

            try {
                // vsRequestSuspend already returns null on network or parse failure. This try only
                // catches the Gson conversion to the model.
                val result = vsRequestSuspend(RequestUrlType.NewMaterialMaterialListUrl, params)
                result?.let {
                    val jsonString = gson.toJson(it)
                    // A null result stays null through let, so callers cannot tell a network
                    // failure from a conversion failure.
                    gson.fromJson(jsonString, YZNewMaterialListResponse::class.java)
                }
            } catch (e: Exception) {
                Log.e("YZHTTPRequestManager", "getNewMaterialListSuspend error: ${e.message}")
                null
            }
        }
    }

    /**
     * 获取新版素材主分类列表（代码素材库）
     * @description 获取新版素材主分类列表（代码素材库）
     * @param localType 子分类
     * @param materialType 素材类型 MV、MVCATEGORY、MVSOUND、template
     * @param deviceUuid 设备UUID
     * @param onResult 回调
     * @param onError 失败回调
     */
    fun getNewMaterialTypeList(
        localType: String? = null,
        materialType: String? = null,
        deviceUuid: String? = null,
        onResult: (YZNewMaterialTypeListResponse) -> Unit,
        onError: ((Exception?) -> Unit)? = null
    ) {
        // 构建参数
        val params = mutableMapOf<String, String>()
        deviceUuid?.let { params["deviceUuid"] = it }
        // versionCode is always sent from YZConfig.appVersion, whatever the caller passes.
        // getNewMaterialList does not send it.
        params["versionCode"] = YZConfig.appVersion
        localType?.let { params["localType"] = it }
        materialType?.let { params["materialType"] = it }

        // 使用 vsRequest 发送请求，传入 RequestUrlType.NewMaterialTypeListUrl
        vsRequest(
            RequestUrlType.NewMaterialTypeListUrl,
            params,
            onResult = { jsonResult ->
                try {
                    // 将 JSON 结果转换为模型对象
                    val jsonString = gson.toJson(jsonResult)
                    val response = gson.fromJson(jsonString, YZNewMaterialTypeListResponse::class.java)
                    onResult(response)
                } catch (e: Exception) {
                    onError?.invoke(e)
                }
            },
            onError = onError
        )
    }

    /**
     * 挂起函数版本的 getNewMaterialTypeList - 用于协程调用
     * @param localType 子分类
     * @param materialType 素材类型 MV、MVCATEGORY、MVSOUND、template
     * @param deviceUuid 设备UUID
     * @return YZNewMaterialTypeListResponse? 响应数据，失败返回 null
     */
    suspend fun getNewMaterialTypeListSuspend(
        localType: String? = null,
        materialType: String? = null,
        deviceUuid: String? = null
    ): YZNewMaterialTypeListResponse? {
        return withContext(Dispatchers.IO) {
            // 构建参数
            val params = mutableMapOf<String, String>()
            deviceUuid?.let { params["deviceUuid"] = it }
            // Kept in step with getNewMaterialTypeList, so both send the same keys for the same
            // arguments.
            params["versionCode"] = YZConfig.appVersion
            localType?.let { params["localType"] = it }
            materialType?.let { params["materialType"] = it }

            try {
                val result = vsRequestSuspend(RequestUrlType.NewMaterialTypeListUrl, params)
                result?.let {
                    val jsonString = gson.toJson(it)
                    gson.fromJson(jsonString, YZNewMaterialTypeListResponse::class.java)
                }
            } catch (e: Exception) {
                Log.e("YZHTTPRequestManager", "getNewMaterialTypeListSuspend error: ${e.message}")
                null
            }
        }
    }

    /**
     * 获取新版素材主分类列表及素材数据（代码素材库）
     * @description 获取新版素材主分类列表及素材数据（代码素材库）
     * @param localType 子分类
     * @param materialType 素材类型 MV、MVCATEGORY、MVSOUND、template
     * @param deviceUuid 设备UUID
     * @param pageNum 分页请求的页码
     * @param isClientVer 是否支持低版本号 1:支持 0:不支持
     * @param isNeedLike 是否需要返回是否点赞unLike：0，like：1，记录调用列表的uuid需要是传过来的DeviceuUid才有意义
     * @param isNeedCreater 是否需要返回资源作者的信息
     * @param ramSize RAMSize 大小 单位G
     * @param isRecommend 是否只获取舔毛 1:支持 0:不支持
     * @param onResult 回调
     * @param onError 失败回调
     */
    fun getNewMaterialTypeListWithMaterialList(
        localType: String? = null,
        materialType: String? = null,
        deviceUuid: String? = null,
        pageNum: Int? = null,
        isClientVer: Int? = null,
        isNeedLike: Int? = null,
        isNeedCreater: Int? = null,
        ramSize: Int? = null,
        isRecommend: Int? = null,
        onResult: (YZNewMaterialTypeListWithMaterialListResponse) -> Unit,
        onError: ((Exception?) -> Unit)? = null
    ) {
        // 构建参数
        val params = mutableMapOf<String, String>()
        deviceUuid?.let { params["deviceUuid"] = it }
        // Unlike getNewMaterialList, there is no typeId, tagId, startId or createrId here. Only
        // the keys listed are ever sent.
        params["versionCode"] = YZConfig.appVersion
        localType?.let { params["localType"] = it }
        materialType?.let { params["materialType"] = it }
        pageNum?.let { params["pageNum"] = it.toString() }
        isClientVer?.let { params["isClientVer"] = it.toString() }
        isNeedLike?.let { params["isNeedLike"] = it.toString() }
        isNeedCreater?.let { params["isNeedCreater"] = it.toString() }
        ramSize?.let { params["ramSize"] = it.toString() }
        isRecommend?.let { params["isRecommend"] = it.toString() }


        // 使用 vsRequest 发送请求，传入 RequestUrlType.NewMaterialTypeMaterialListUrl
        vsRequest(
            RequestUrlType.NewMaterialTypeMaterialListUrl,
            params,
            onResult = { jsonResult ->
                try {
                    // 将 JSON 结果转换为模型对象
                    val jsonString = gson.toJson(jsonResult)
                    val response = gson.fromJson(jsonString, YZNewMaterialTypeListWithMaterialListResponse::class.java)
                    onResult(response)
                } catch (e: Exception) {
                    onError?.invoke(e)
                }
            },
            onError = onError
        )
    }

    /**
     * 挂起函数版本的 getNewMaterialTypeListWithMaterialList - 用于协程调用
     * @param localType 子分类
     * @param materialType 素材类型 MV、MVCATEGORY、MVSOUND、template
     * @param deviceUuid 设备UUID
     * @param pageNum 分页请求的页码
     * @param isClientVer 是否支持低版本号 1:支持 0:不支持
     * @param isNeedLike 是否需要返回是否点赞unLike：0，like：1，记录调用列表的uuid需要是传过来的DeviceuUid才有意义
     * @param isNeedCreater 是否需要返回资源作者的信息
     * @param ramSize RAMSize 大小 单位G
     * @param isRecommend 是否只获取舔毛 1:支持 0:不支持
     * @return YZNewMaterialTypeListWithMaterialListResponse? 响应数据，失败返回 null
     */
    suspend fun getNewMaterialTypeListWithMaterialListSuspend(
        localType: String? = null,
        materialType: String? = null,
        deviceUuid: String? = null,
        pageNum: Int? = null,
        isClientVer: Int? = null,
        isNeedLike: Int? = null,
        isNeedCreater: Int? = null,
        ramSize: Int? = null,
        isRecommend: Int? = null
    ): YZNewMaterialTypeListWithMaterialListResponse? {
        return withContext(Dispatchers.IO) {
            // 构建参数
            val params = mutableMapOf<String, String>()
            deviceUuid?.let { params["deviceUuid"] = it }
            // Mirrors getNewMaterialTypeListWithMaterialList's parameters, so the two must change
            // together.
            params["versionCode"] = YZConfig.appVersion
            localType?.let { params["localType"] = it }
            materialType?.let { params["materialType"] = it }
            pageNum?.let { params["pageNum"] = it.toString() }
            isClientVer?.let { params["isClientVer"] = it.toString() }
            isNeedLike?.let { params["isNeedLike"] = it.toString() }
            isNeedCreater?.let { params["isNeedCreater"] = it.toString() }
            ramSize?.let { params["ramSize"] = it.toString() }
            isRecommend?.let { params["isRecommend"] = it.toString() }


            try {
                val result = vsRequestSuspend(RequestUrlType.NewMaterialTypeMaterialListUrl, params)
                result?.let {
                    val jsonString = gson.toJson(it)
                    gson.fromJson(jsonString, YZNewMaterialTypeListWithMaterialListResponse::class.java)
                }
            } catch (e: Exception) {
                Log.e("YZHTTPRequestManager", "getNewMaterialTypeListWithMaterialListSuspend error: ${e.message}")
                null
            }
        }
    }

    /**
     * 获取新版MV单个素材（代码素材库）
     * @description  获取新版MV单个素材（代码素材库）
     * @param materialID 模板ID,列表返回的id字段
     * @param deviceUuid 设备UUID
     * @param isNeedLike 是否需要返回是否点赞unLike：0，like：1，记录调用列表的uuid需要是传过来的DeviceuUid才有意义
     * @param isNeedCreater 是否需要返回资源作者的信息
     * @param onResult 回调
     * @param onError 失败回调
     */
    fun getNewMaterialSingleMaterialWithID(
        materialID: String? = null,
        deviceUuid: String? = null,
        isNeedLike: Int? = null,
        isNeedCreater: Int? = null,
        onResult: (YZNewMaterialItemResponse) -> Unit,
        onError: ((Exception?) -> Unit)? = null
    ) {
        // 构建参数
        val params = mutableMapOf<String, String>()
        deviceUuid?.let { params["deviceUuid"] = it }
        params["versionCode"] = YZConfig.appVersion
        // The parameter is materialID, but the request key is "materialId". A null id leaves the
        // key out entirely.
        materialID?.let { params["materialId"] = it }
        isNeedLike?.let { params["isNeedLike"] = it.toString() }
        isNeedCreater?.let { params["isNeedCreater"] = it.toString() }


        // 使用 vsRequest 发送请求，传入 RequestUrlType.NewMaterialSingleMaterialUrl
        vsRequest(
            RequestUrlType.NewMaterialSingleMaterialUrl,
            params,
            onResult = { jsonResult ->
                try {
                    // 将 JSON 结果转换为模型对象
                    val jsonString = gson.toJson(jsonResult)
                    val response = gson.fromJson(jsonString, YZNewMaterialItemResponse::class.java)
                    onResult(response)
                } catch (e: Exception) {
                    onError?.invoke(e)
                }
            },
            onError = onError
        )
    }

    /**
     * 挂起函数版本的 getNewMaterialSingleMaterialWithID - 用于协程调用
     * @param materialID 模板ID,列表返回的id字段
     * @param deviceUuid 设备UUID
     * @param isNeedLike 是否需要返回是否点赞unLike：0，like：1，记录调用列表的uuid需要是传过来的DeviceuUid才有意义
     * @param isNeedCreater 是否需要返回资源作者的信息
     * @return YZNewMaterialItemResponse? 响应数据，失败返回 null
     */
    suspend fun getNewMaterialSingleMaterialWithIDSuspend(
        materialID: String? = null,
        deviceUuid: String? = null,
        isNeedLike: Int? = null,
        isNeedCreater: Int? = null
    ): YZNewMaterialItemResponse? {
        return withContext(Dispatchers.IO) {
            // 构建参数
            val params = mutableMapOf<String, String>()
            deviceUuid?.let { params["deviceUuid"] = it }
            params["versionCode"] = YZConfig.appVersion
            // Same key spelling as the callback version, "materialId".
            materialID?.let { params["materialId"] = it }
            isNeedLike?.let { params["isNeedLike"] = it.toString() }
            isNeedCreater?.let { params["isNeedCreater"] = it.toString() }

            try {
                val result = vsRequestSuspend(RequestUrlType.NewMaterialSingleMaterialUrl, params)
                result?.let {
                    val jsonString = gson.toJson(it)
                    gson.fromJson(jsonString, YZNewMaterialItemResponse::class.java)
                }
            } catch (e: Exception) {
                Log.e("YZHTTPRequestManager", "getNewMaterialSingleMaterialWithIDSuspend error: ${e.message}")
                null
            }
        }
    }

    /**
     * JSONObject 转换为 Map
     * 递归解析 JSONObject，支持嵌套的 JSONObject 和 JSONArray
     */
    internal fun jsonToMap(json: JSONObject): Map<String, Any> {
        // Recursively turns nested objects into maps and arrays into lists, in key order, because
        // mutableMapOf keeps insertion order. Numbers stay as org.json gave them, and JSON null
        // stays as the JSONObject.NULL marker, not Kotlin null. Example:
        // {"a":{"b":[1,{"c":null}]}} becomes a → {b → [1, {c → JSONObject.NULL}]}.
        val map = mutableMapOf<String, Any>()
        val keys = json.keys()

        while (keys.hasNext()) {
            val key = keys.next()
            var value = json.get(key)

            if (value is JSONObject) {
                value = jsonToMap(value)
            } else if (value is JSONArray) {
                value = jsonArrayToList(value)
            }

            map[key] = value
        }

        return map
    }

    /**
     * JSONArray 转换为 List
     * 递归解析 JSONArray 中的每个元素
     */
    private fun jsonArrayToList(array: JSONArray): List<Any> {
        // Element order is kept, and an array nested inside an array becomes a nested list.
        val list = mutableListOf<Any>()

        for (i in 0 until array.length()) {
            var value = array.get(i)

            if (value is JSONObject) {
                value = jsonToMap(value)
            } else if (value is JSONArray) {
                value = jsonArrayToList(value)
            }

            list.add(value)
        }

        return list
    }

    /**
     * 响应日志钩子，当前不输出任何内容
     * @param methodName 方法名
     * @param url 请求URL
     * @param result 响应结果字符串
     */
    internal fun logResponse(methodName: String, url: String, result: String) {}
}
