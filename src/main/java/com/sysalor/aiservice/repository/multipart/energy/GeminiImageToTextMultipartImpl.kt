/*
 * Builds the multipart form for an image-to-text request. A fixed system prompt and the target
 * language go into a RequestData. If a file path is given and it is not audio or video, the file
 * is attached either by the name returned from Bucket.uploadFile or, when that name is empty,
 * inline as Base64. The RequestData is serialized with Gson into a "content" part, followed by
 * "decrypt" and "sign" parts from ServiceConfigs.getDecryptAndSign, so the parts come out in the
 * order content, decrypt, sign.
 */
package com.sysalor.aiservice.repository.multipart.energy

import android.util.Base64
import com.sysalor.aiservice.api.AiFunAction
import com.sysalor.aiservice.api.ServiceConfigs
import com.sysalor.aiservice.bean.AiServiceConfig
import com.sysalor.aiservice.bean.AiServiceOptions
import com.sysalor.aiservice.bean.FileData
import com.sysalor.aiservice.bean.RequestData
import com.sysalor.aiservice.bucket.Bucket
import com.sysalor.aiservice.repository.multipart.Multipart
import com.sysalor.aiservice.util.FileUtil
import com.google.gson.Gson
import okhttp3.MultipartBody

class GeminiImageToTextMultipartImpl(
    var language: String,
    var filePath: String,
    var aiServiceConfig: AiServiceConfig,
    var ssAnalysisMap: Map<String, Any?>?,
    var options: AiServiceOptions?,
) : Multipart {

    override fun aiFunType(): AiFunAction {
        return AiFunAction.GPT_GEMINI
    }

    override suspend fun getMultipartBodyParts(): List<MultipartBody.Part> {
        val systemPrompt =
            "Analyze the input image and output parameters in the language specified by input_txt. Follow these guidelines strictly:" +
                    "**Summary**: Provide a concise overview of the image's primary content, scene, or theme." +
                    "**Detailed Description**: Identify and describe key elements (people, objects, environment, architecture, flora/fauna) with relevant contextual information (e.g., species names, architectural styles)." +
                    "**Text Recognition**: Only include this section if meaningful text is present. Extract all legible text verbatim. Omit entirely if no text exists." +
                    "**Question Answering**: Only include this section if the image contains a question. Provide a detailed solution with a clear and step-by-step explanation of how the answer is derived. Omit entirely if no question exists.- Use markdown bold for section headers only"
        // The language is passed as input_txt, which the prompt names as the output language. The
        // history is always empty, so each call is a standalone request with no earlier turns.
        val content = RequestData(history_data = emptyList(), system = systemPrompt, input_txt = language)
        // With an empty path, fileData is never set and only the prompt and language are
        // serialized.
        if (filePath.isNotEmpty()) {
            val mimeType = FileUtil.getMimeType(filePath)
            // This is a substring test on the MIME type, so a type such as "video/mp4" is skipped
            // without any error and the request goes out with no file.
            if (!mimeType.contains("audio") && !mimeType.contains("video")) {
                // Element 1 of the split is used as the extension and gets a leading "." for the
                // upload, so "a.png" is uploaded with ".png".
                val expand = FileUtil.getFileNameAndEnd(filePath)[1] // 文件扩展名
                val remoteFileName = Bucket.uploadFile("ChatGPT", filePath, ".$expand", ssAnalysisMap, options)
                val fileData = FileData(mimeType = mimeType, fileUri = remoteFileName)
                // The same fileUri field carries either the remote name or the Base64 text.
                // NO_WRAP keeps the encoded string on one line inside the JSON.
                if (remoteFileName.isEmpty()) {
                    // Upload failed: send the file inline as Base64
                    fileData.fileUri = FileUtil.encodeFileToBase64(filePath, Base64.NO_WRAP)
                }
                content.fileData = fileData
            }
        }
        val list = mutableListOf<MultipartBody.Part>()
        // The chosen string is passed only as the first argument of getDecryptAndSign.
        val isOpen = if (aiServiceConfig.isVip) {
            "99"
        } else {
            "50"
        }
        list.add(
            MultipartBody.Part.createFormData(
                "content",
                Gson().toJson(content)
            )
        )
        // The extra pairs are passed along with the function type. The pair's first value becomes
        // the "decrypt" part and its second becomes "sign".
        val headers = ServiceConfigs.getDecryptAndSign(
            isOpen,
            aiFunType(),
            "pointId" to aiServiceConfig.pointId,
            "consumeType" to aiServiceConfig.consumeType,
            "modle" to "16k"
        )
        list.add(
            MultipartBody.Part.createFormData(
                "decrypt",
                headers.first
            )
        )
        list.add(
            MultipartBody.Part.createFormData(
                "sign",
                headers.second
            )
        )
        return list
    }
}
