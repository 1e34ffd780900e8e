/*
 * Builds the multipart form for an image-to-video request from one image path and either a style
 * JSON or an explicit width and height. A JSON content object collects the generation settings. A
 * parallel list of key/value params goes to ServiceConfigs.getDecryptAndSign, whose two results
 * become the decrypt and sign parts. The image is sent as a URL, given directly or returned by
 * Bucket.uploadFile, and that URL goes into both content and params. When the upload returns an
 * empty string, the image is sent instead as raw JPEG bytes in parts of its own.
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
import com.sysalor.aiservice.util.log
import java.io.ByteArrayOutputStream
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.json.JSONObject

class ImageToVideo3MultipartImpl(
    var filePath: String,
    var width: Float,
    var height: Float,
    var style: String,
    private var checkType: Int = 0,
    var aiServiceConfig: AiServiceConfig,
    var ssAnalysisMap: Map<String, Any>?,
    var options: AiServiceOptions?,
) : Multipart {
    override suspend fun getMultipartBodyParts(): List<MultipartBody.Part> {
        // VIP accounts pass the first price string to the signing call, and all other accounts
        // pass the second.
        val price = if (aiServiceConfig.isVip) "99" else "50"
        var multipartBodys = ArrayList<MultipartBody.Part>()

        //参数
        val content = JSONObject()
        var platFormId = ""
        // A non-empty style must be valid JSON, or the JSONObject constructor throws. Because let
        // yields Unit here, the run branch runs only for an empty style, so width and height are
        // sent only then.
        style.takeIf { it.isNotEmpty() }?.let {
            val styleObj = JSONObject(it)
            // optString gives an empty string when aspectRatio is absent; the loop below still
            // copies the raw aspectRatio key as well.
            content.put("aspect_ratio", styleObj.optString("aspectRatio"))

            platFormId = styleObj.optString("platFormId")
            val keys = styleObj.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                // Every style key, platFormId included, is copied as it is, and it overwrites
                // aspect_ratio if the style holds that key itself.
                content.put(key, styleObj.get(key))
            }
        } ?: kotlin.run {
            content.put("width", width)
            content.put("height", height)
        }
        val functionTag = aiFunType().functionTag()
        // These pairs are what gets signed; per the declared type, pointId and consumeType may be
        // null.
        val params = mutableListOf<Pair<String, String?>>(
            Pair("platFormId", platFormId),
            Pair("check", checkType.toString()),
            Pair("pointId", aiServiceConfig.pointId),
            Pair("consumeType", aiServiceConfig.consumeType)
        )

        // A path starting with http skips decoding and upload and is sent as it is.
        if (filePath.startsWith("http")) {
            content.put("imagefile", filePath)
            params.add(Pair("imagefile", filePath))
        } else {
            val byteArrayOutputStream = ByteArrayOutputStream()
            BitmapUtil.decodeFile(
                AIServiceLib.context,
                filePath
            ).compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream)
            // This local shadows the property and holds the uploaded location; an empty result
            // selects the inline-bytes fallback.
            val filePath = Bucket.uploadFile(
                functionTag,
                byteArrayOutputStream.toByteArray(),
                options,
                ssAnalysisMap
            )
            if (filePath.isNotEmpty()) {
                content.put("imagefile", filePath)
                params.add(Pair("imagefile", filePath))
            } else {
                // The millisecond timestamp names the inline file, and the same name is sent both
                // in imageFileName and as the imagefile part's filename.
                val fileName = "${System.currentTimeMillis()}_image.jpg"
                multipartBodys.add(MultipartBody.Part.createFormData("imageFileName", fileName))
                val fileBody: RequestBody = RequestBody.create(
                    "app/octet-stream".toMediaTypeOrNull(), byteArrayOutputStream.toByteArray()
                )
                multipartBodys.add(
                    MultipartBody.Part.createFormData(
                        "imagefile",
                        fileName,
                        fileBody
                    )
                )
            }
        }
        // Signing runs after any imagefile pair has been added, so a URL image is in the signed
        // params while inline bytes are not.
        val decryptAndSign = ServiceConfigs.getDecryptAndSign(
            price,
            aiFunType(),
            *params.toTypedArray()
        )
        multipartBodys.add(
            MultipartBody.Part.createFormData(
                "decrypt",
                decryptAndSign.first
            )
        )
        multipartBodys.add(
            MultipartBody.Part.createFormData(
                "sign",
                decryptAndSign.second
            )
        )
        // The content part is serialised only here, after every key, imagefile included, has been
        // set.
        multipartBodys.add(MultipartBody.Part.createFormData("content", content.toString()))

        if (AIServiceLib.isDebug) {
            "AiService".log("content=$content")
        }
        return multipartBodys
    }


    /**
     * This action sets the signing call's function, and its functionTag is passed to
     * Bucket.uploadFile.
     */
    override fun aiFunType(): AiFunAction {
        return AiFunAction.IMAGE_TO_VIDEO2
    }
}
