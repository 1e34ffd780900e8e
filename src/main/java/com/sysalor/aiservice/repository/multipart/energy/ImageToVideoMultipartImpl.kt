/*
 * Builds the multipart form for a video request made from a single image, tagged IMAGE_TO_VIDEO.
 * The content part always holds only width and height. A path starting with "http" is used
 * directly as the image URL. A local file is compressed to JPEG and uploaded, and if the upload
 * returns no URL, the bytes are sent as a file part instead. Any URL is signed as "imagefile", and
 * then the decrypt, sign and content parts are added.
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
import okhttp3.RequestBody
import org.json.JSONObject
import java.io.ByteArrayOutputStream

class ImageToVideoMultipartImpl(
    var filePath: String,
    var width: Float,
    var height: Float,
    var aiServiceConfig: AiServiceConfig,
    var ssAnalysisMap: Map<String, Any?>?,
    var options: AiServiceOptions?,
) : Multipart {

    override fun aiFunType(): AiFunAction {
        return AiFunAction.IMAGE_TO_VIDEO
    }

    override suspend fun getMultipartBodyParts(): List<MultipartBody.Part> {
        val degree = if (aiServiceConfig.isVip) "99" else "50"
        val multipartBodyParts = mutableListOf<MultipartBody.Part>()

        // Content is never passed to getDecryptAndSign; it travels as a plain text part.
        val content = JSONObject();
        content.put("width", width)
        content.put("height", height)
        val strId = aiFunType().functionTag()

        // This list is mutable because the "imagefile" URL may be added before signing.
        val parametersPairs = mutableListOf(
            "pointId" to aiServiceConfig.pointId,
            "consumeType" to aiServiceConfig.consumeType,
        )

        var imgUrl = ""
        if (filePath.startsWith("http")){
            imgUrl = filePath
        } else {
            val byteArrayOutputStream = ByteArrayOutputStream()
            BitmapUtil.decodeFile(AIServiceLib.context, filePath)
                .compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream)
            val fileBytes = byteArrayOutputStream.toByteArray()
            // strId tags the upload with this file's action, so it follows whatever aiFunType
            // returns.
            imgUrl = Bucket.uploadFile(
                strId,
                fileBytes,
                options,
                ssAnalysisMap
            )
            // The upload returned no URL, so the image is sent as a file part instead
            if (imgUrl.isEmpty()) {
                // The name carries only a timestamp, which is enough because this request has a
                // single image.
                val inputImageName = "${System.currentTimeMillis()}_image.jpg"
                multipartBodyParts += MultipartBody.Part.createFormData(
                    "imageFileName",
                    inputImageName,
                )
                val requestBody = RequestBody.create(
                    "app/octet-stream".toMediaTypeOrNull(),
                    byteArrayOutputStream.toByteArray())
                // In this branch imgUrl is empty, so no "imagefile" pair is signed, and the image
                // goes only as this file part.
                multipartBodyParts += MultipartBody.Part.createFormData(
                    "imagefile",
                    inputImageName,
                    requestBody
                )
            }
        }
        // imgUrl is non-empty for a remote path or a successful upload, so either the signed
        // "imagefile" pair or the file parts are present, never both.
        if (imgUrl.isNotEmpty()){
            parametersPairs.add("imagefile" to imgUrl )
        }
        val (decrypt, sign) = ServiceConfigs.getDecryptAndSign(degree, aiFunType(), *parametersPairs.toTypedArray())
        multipartBodyParts += MultipartBody.Part.createFormData("decrypt", decrypt)
        multipartBodyParts += MultipartBody.Part.createFormData("sign", sign)

        // Any file parts come first, then decrypt, sign and content.
        multipartBodyParts += MultipartBody.Part.createFormData("content", content.toString())
        return multipartBodyParts
    }
}
