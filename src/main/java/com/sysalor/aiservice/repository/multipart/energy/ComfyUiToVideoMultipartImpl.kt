/*
 * Builds the form parts for the ComfyUI-to-video request. The style JSON is first rewritten so its
 * comfyUI object carries platFormId copied from model. The image is then either referenced by its
 * http path or, for a local path, compressed to JPEG and handed to Bucket.uploadFile, falling back
 * to an inline file part when that returns an empty string. Platform, check type, point and
 * consume settings plus any image path go through ServiceConfigs.getDecryptAndSign, and the
 * rewritten style is sent last as content.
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
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import java.io.ByteArrayOutputStream

class ComfyUiToVideoMultipartImpl(
    var filePath: String,
    var style: String,
    var platFormId: String,
    private var checkType: Int = 0,
    var aiServiceConfig: AiServiceConfig,
    var ssAnalysisMap: Map<String, Any?>?,
    var options: AiServiceOptions?
) : Multipart {
    override suspend fun getMultipartBodyParts(): MutableList<MultipartBody.Part> {
        val level = if (aiServiceConfig.isVip) "99" else "50"
        val multipartList = mutableListOf<MultipartBody.Part>()
        // Any parse or put failure is only logged, leaving style as passed in; a successful
        // rewrite is stored back into the style property, so a later call puts the same copied
        // value again.
        try {
            val jsonObject = JSONObject(style)
            if (jsonObject.has("comfyUI")) {
                val json = jsonObject.getJSONObject("comfyUI")
                if (json.has("model")) {
                    json.put("platFormId", json.get("model"))
                    jsonObject.put("comfyUI", json)
                    style = jsonObject.toString()
                }
            }
        } catch (e: Throwable) {
            log(msg = e.message.toString())
        }
        val paramList = mutableListOf(
            "platFormId" to platFormId,
            "check" to "$checkType",
            "pointId" to aiServiceConfig.pointId,
            "consumeType" to aiServiceConfig.consumeType
        )
        var imagePath = filePath
        // Any path starting with "http" is sent as the image parameter as is, without loading or
        // uploading the file.
        if (!filePath.startsWith("http")) {
            val bos = ByteArrayOutputStream()
            BitmapUtil.decodeFile(
                AIServiceLib.context,
                filePath
            ).compress(Bitmap.CompressFormat.JPEG, 100, bos)

            // 若上传对象存储，则将整个URL发送到服务端链接，若不上传，则直接使用Multipart将图片 传给服务端
            imagePath = Bucket.uploadFile(
                aiFunType().functionTag(),
                bos.toByteArray(),
                options = options,
                ssAnalysisMap = ssAnalysisMap,
            )
            // An empty result from uploadFile means no URL is available, so the JPEG bytes travel
            // inside the request as imagefile instead.
            if (imagePath.isEmpty()) {
                val imageName = "${System.currentTimeMillis()}_image.jpg"
                multipartList.add(
                    MultipartBody.Part.createFormData("imageFile2Name", imageName)
                )

                multipartList.add(
                    MultipartBody.Part.createFormData(
                        "imagefile",
                        imageName,
                        bos.toByteArray().toRequestBody("app/octet-stream".toMediaTypeOrNull()),
                    )
                )
            }
        }
        // Only a non-empty path, either the original http path or the uploaded URL, is added as
        // the image parameter before signing.
        if (imagePath.isNotEmpty()) {
            paramList.add("image" to imagePath)
        }

        val decryptAndSign = ServiceConfigs.getDecryptAndSign(
            level,
            aiFunType(),
            *paramList.toTypedArray()
        )

        multipartList.add(MultipartBody.Part.createFormData("decrypt", decryptAndSign.first))
        multipartList.add(MultipartBody.Part.createFormData("sign", decryptAndSign.second))

        multipartList.add(MultipartBody.Part.createFormData("content", style))

        return multipartList
    }

    override fun aiFunType(): AiFunAction = AiFunAction.COMFY_UI_TO_VIDEO
}
