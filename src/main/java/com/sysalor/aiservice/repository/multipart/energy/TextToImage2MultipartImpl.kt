/*
 * Builds the multipart form for a styled text-to-image request with an optional input image. When
 * imgPath is non-empty, the image is JPEG-encoded and uploaded. A returned key is written into the
 * style JSON as init_images. If the upload returns nothing, the same bytes are attached as a file
 * part instead. Both branches sign style, pointId and consumeType and append decrypt, sign and an
 * unsigned copy of the style as content.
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
import java.io.ByteArrayOutputStream
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.json.JSONArray
import org.json.JSONObject

class TextToImage2MultipartImpl(
    var style: String,
    var imgPath: String,
    var aiServiceConfig: AiServiceConfig,
    var ssAnalysisMap: Map<String, Any>?,
    var options: AiServiceOptions?
) : Multipart {
    override fun aiFunType(): AiFunAction {
        return AiFunAction.TEXT_TO_IMAGE2
    }

    override suspend fun getMultipartBodyParts(): List<MultipartBody.Part> {
        // hdStyle keeps the caller's style text unless an upload key is merged into it below.
        var hdStyle = style
        val vipType = if (aiServiceConfig.isVip) {
            "99"
        } else {
            "50"
        }

        val bodyPairs = ArrayList<MultipartBody.Part>()
        var baos: ByteArrayOutputStream? = null

        var imagefileS3 = ""
        // With an empty imgPath, no image is read, imagefileS3 stays empty and the else branch
        // sends only signed text.
        if (imgPath.length > 0) {
            baos = ByteArrayOutputStream()
            BitmapUtil.decodeFile(AIServiceLib.context, imgPath).compress(Bitmap.CompressFormat.JPEG, 100, baos)
            // The in-memory JPEG bytes are uploaded instead of the file path, and an empty string
            // is treated as a failed upload.
            imagefileS3 = Bucket.uploadFile(aiFunType().functionTag(), baos.toByteArray(), options, ssAnalysisMap)
        }
        if (imagefileS3.length > 0) {
            // On this branch, style must parse as a JSON object or JSONObject throws. For example,
            // {"a":1} becomes {"a":1,"init_images":["key"]}.
            val hdStyleJson = JSONObject(style)
            hdStyleJson.put("init_images", JSONArray(listOf(imagefileS3)))
            hdStyle = hdStyleJson.toString()
        }
        // This branch covers an image that exists but failed to upload. baos is non-null here
        // because it is always set whenever imgPath is non-empty.
        if (imgPath.length > 0 && imagefileS3.length == 0) {
            val imgFileName = "${System.currentTimeMillis()}_image.jpg"
            bodyPairs.add(MultipartBody.Part.createFormData("imageFileName", imgFileName))
            val fileBody = RequestBody.create("app/octet-stream".toMediaTypeOrNull(), baos!!.toByteArray())
            bodyPairs.add(MultipartBody.Part.createFormData("imagefile", imgFileName, fileBody))

            val paramList = mutableListOf(
                Pair("style", hdStyle),
                Pair("pointId", aiServiceConfig.pointId),
                Pair("consumeType", aiServiceConfig.consumeType)
            )
            val decryptAndSign = ServiceConfigs.getDecryptAndSign(vipType, aiFunType(), *paramList.toTypedArray())
            bodyPairs.add(MultipartBody.Part.createFormData("decrypt", decryptAndSign.first))
            bodyPairs.add(MultipartBody.Part.createFormData("sign", decryptAndSign.second))
            // content repeats the signed style text as a plain form field.
            bodyPairs.add(MultipartBody.Part.createFormData("content", hdStyle))

            return bodyPairs
        } else {
            // This branch covers both no image and a successful upload. It differs from the branch
            // above only by having no file parts in front.
            val paramList = mutableListOf(
                Pair("style", hdStyle),
                Pair("pointId", aiServiceConfig.pointId),
                Pair("consumeType", aiServiceConfig.consumeType)
            )
            val decryptAndSign = ServiceConfigs.getDecryptAndSign(vipType, aiFunType(), *paramList.toTypedArray())
            bodyPairs.add(MultipartBody.Part.createFormData("decrypt", decryptAndSign.first))
            bodyPairs.add(MultipartBody.Part.createFormData("sign", decryptAndSign.second))
            bodyPairs.add(MultipartBody.Part.createFormData("content", hdStyle))

            return bodyPairs
        }
    }
}
