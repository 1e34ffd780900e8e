/*
 * Builds the multipart form for a video request made from one or more images, tagged
 * IMAGE_TO_VIDEO2. The content JSON comes from the style JSON when it is given, and from width and
 * height otherwise. Each image is resolved to a URL: remote entries are kept as they are, and
 * local files are compressed to JPEG and uploaded through Bucket. When every image has a URL, the
 * URL list is signed. Otherwise the local images are sent as file parts. ServiceConfigs then signs
 * the parameters, and the decrypt, sign and content parts are added in that order.
 */
package com.sysalor.aiservice.repository.multipart.energy

import android.graphics.Bitmap
import com.sysalor.aiservice.AIServiceLib
import com.sysalor.aiservice.api.AiFunAction
import com.sysalor.aiservice.api.ServiceConfigs
import com.sysalor.aiservice.bean.AiServiceConfig
import com.sysalor.aiservice.bean.AiServiceOptions
import com.sysalor.aiservice.bucket.Bucket
import com.sysalor.aiservice.repository.multipart.Multipart
import com.sysalor.aiservice.util.BitmapUtil
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import java.io.ByteArrayOutputStream

class ImageToVideo5MultipartImpl(
    private val files: List<String>,
    var width: Float,
    var height: Float,
    var style: String,
    private val checkType: Int = 0,
    var aiServiceConfig: AiServiceConfig,
    var ssAnalysisMap: Map<String, Any?>?,
    var options: AiServiceOptions?,
) : Multipart {

    /**
     * This action supplies both the upload tag (strId) and the action passed to getDecryptAndSign,
     * so changing it affects both.
     */
    override fun aiFunType(): AiFunAction {
        return AiFunAction.IMAGE_TO_VIDEO2
    }

    override suspend fun getMultipartBodyParts(): List<MultipartBody.Part> {
        // The degree is "99" for VIP configs and "50" otherwise, and it is only passed on to
        // getDecryptAndSign.
        val degree = if (aiServiceConfig.isVip) "99" else "50"
        val multipartBodyParts = mutableListOf<MultipartBody.Part>()

        var content: JSONObject?
        var platFormId = ""
        if (style.isNotEmpty()) {
            // A non-empty style must be JSON object text; otherwise the constructor throws
            // JSONException and no parts are returned.
            val element = JSONObject(style)
            content = JSONObject();
            content.put("aspect_ratio", element.optString("aspectRatio"))
            // optString returns "" for a missing key, so platFormId stays empty when style lacks
            // it.
            platFormId = element.optString("platFormId")
            val iterator = element.keys()
            // Every style key is copied after "aspect_ratio" is set, so a style key named
            // "aspect_ratio" overwrites the value taken from "aspectRatio".
            while (iterator.hasNext()){
                val key = iterator.next()
                content.put(key, element.get(key))
            }
        } else {
            content = JSONObject();
            content.put("width", width)
            content.put("height", height)
        }
        // Only these pairs, plus any "images" entry added below, are signed; content is sent as
        // its own unsigned part.
        val parametersPairs = mutableListOf(
            "platFormId".to(platFormId),
            "check".to(checkType.toString()),
            "pointId" to aiServiceConfig.pointId,
            "consumeType" to aiServiceConfig.consumeType,
        )

        val strId = aiFunType().functionTag()
        val newImageArr = mutableListOf<String>()
        files.forEach {
            // Any entry starting with "http", including "https", is treated as already remote and
            // kept unchanged.
            if (it.startsWith("http")) {
                newImageArr.add(it)
            } else {
                val byteArrayOutputStream = ByteArrayOutputStream()
                BitmapUtil.decodeFile(AIServiceLib.context, it).compress(Bitmap.CompressFormat.JPEG,
                    100,byteArrayOutputStream)
                val fileBytes = byteArrayOutputStream.toByteArray()
                val imgUrl = Bucket.uploadFile(
                    strId,
                    fileBytes,
                    ".jpg",
                    ssAnalysisMap,
                    options
                )
                // An empty result counts as a failed upload, and the image is dropped, which makes
                // newImageArr shorter than files.
                if (imgUrl.isNotEmpty()){
                    newImageArr.add(imgUrl)
                }
            }
        }

        // URLs are sent only if every entry has one: with 3 files and 1 failed upload, 2 != 3, so
        // the file fallback runs and only the "http" entries are signed as images.
        if (newImageArr.size == files.size){
            val jsonElement = JSONArray(newImageArr).toString()
            parametersPairs.add("images" to jsonElement.replace("\\/", "/"))
        } else {
            // Not every image got a URL, so the local images are sent as file parts instead, and
            // the remote ones, which have no file, are signed as images
            val remoteUrls = files.filter { it.startsWith("http") }
            if (remoteUrls.isNotEmpty()) {
                parametersPairs.add("images" to JSONArray(remoteUrls).toString().replace("\\/", "/"))
            }
            // The index comes from the full files list, so with files [remote, local] the local
            // image is named "..._ai_img_1.jpg".
            files.forEachIndexed { index, it ->
                if (!it.startsWith("http")) {
                    // The bytes from the first pass are not kept, so the image is decoded and
                    // compressed again.
                    val byteArrayOutputStream = ByteArrayOutputStream()
                    BitmapUtil.decodeFile(AIServiceLib.context, it)
                        .compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream)
                    // One name is used for both the imageFileName text field and the filename of
                    // the images part, which ties the two parts to the same image.
                    val inputImageName = "${System.currentTimeMillis()}_ai_img_$index.jpg"
                    multipartBodyParts += MultipartBody.Part.createFormData(
                        "imageFileName",
                        inputImageName,
                    )
                    val requestBody = byteArrayOutputStream.toByteArray()
                        .toRequestBody("app/octet-stream".toMediaTypeOrNull())
                    multipartBodyParts += MultipartBody.Part.createFormData(
                        "images",
                        inputImageName,
                        requestBody
                    )
                }
            }
        }
        // The pairs are spread into varargs, and the returned pair is destructured into the
        // decrypt and sign values.
        val (decrypt, sign) = ServiceConfigs.getDecryptAndSign(degree, aiFunType(), *parametersPairs.toTypedArray())
        multipartBodyParts += MultipartBody.Part.createFormData("decrypt", decrypt)
        multipartBodyParts += MultipartBody.Part.createFormData("sign", sign)

        // Any file parts come first, then decrypt, sign and content.
        multipartBodyParts += MultipartBody.Part.createFormData("content", content.toString())
        return multipartBodyParts
    }
}
