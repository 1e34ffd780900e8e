/*
 * Builds the form parts for extending an existing video. Like the text-to-video builder, it turns
 * the style JSON into a content object with a derived aspect ratio. It takes platFormId from the
 * constructor instead of the input and always adds the target video id to content. Parts go out as
 * decrypt, sign, content, and content is logged in debug builds.
 */
package com.sysalor.aiservice.repository.multipart.energy

import com.sysalor.aiservice.AIServiceLib
import com.sysalor.aiservice.api.AiFunAction
import com.sysalor.aiservice.api.ServiceConfigs
import com.sysalor.aiservice.bean.AiServiceConfig
import com.sysalor.aiservice.repository.multipart.Multipart
import com.sysalor.aiservice.util.log
import okhttp3.MultipartBody
import org.json.JSONObject
import kotlin.math.abs

class TextToVideoExtendMultipartImpl(var style: String, var videoId: String, var platFormId: String, var aiServiceConfig: AiServiceConfig) :
    Multipart {

    override suspend fun getMultipartBodyParts(): List<MultipartBody.Part> {
        //可免费次数
        val limitCount = if (aiServiceConfig.isVip) "99" else "50"

        val list = mutableListOf<MultipartBody.Part>()
        val content = JSONObject()

        // An empty style skips parsing. The content part then holds only video_id.
        if (style.isNotEmpty()) {
            // A non-empty style that is not valid JSON throws JSONException out of this suspend
            // call.
            val input = JSONObject(style)
            val width = input.optDouble("width", 0.0)
            val height = input.optDouble("height", 0.0)
            if (width != 0.0 && height != 0.0) {
                // Ratio example: width 720 and height 1280 fail the first test (6480 against
                // 20480) but pass the second, 11520 - 11520 = 0, so 9:16 is chosen.
                if (abs(width * 9 - height * 16) < 1) {
                    content.put("aspect_ratio", "16:9")
                } else if (abs(width * 16 - height * 9) < 1) {
                    content.put("aspect_ratio", "9:16")
                } else {
                    content.put("aspect_ratio", "1:1")
                }
            }

            // Input keys overwrite earlier entries, including the derived aspect_ratio.
            for (key in input.keys()) {
                content.put(key, input.get(key))
            }
        }

        // This is written last, so videoId wins over any video_id key that came in with style.
        content.put("video_id", videoId)

        // Only the constructor's platFormId is signed. A platFormId inside style is copied into
        // content but is not used here.
        val triple = ServiceConfigs.getDecryptAndSign(
            limitCount,
            aiFunType(),
            "platFormId" to platFormId,
            "pointId" to aiServiceConfig.pointId,
            "consumeType" to aiServiceConfig.consumeType
        )

        val decryptBody = MultipartBody.Part.createFormData("decrypt", triple.first)
        val signBody = MultipartBody.Part.createFormData("sign", triple.second)
        val contentBody = MultipartBody.Part.createFormData("content", content.toString())

        list.add(decryptBody)
        list.add(signBody)
        list.add(contentBody)
        if (AIServiceLib.isDebug) {
            log("AiService", "content=${content}")
        }
        return list
    }

    override fun aiFunType(): AiFunAction = AiFunAction.TEXT_TO_VIDEO_EXTEND
}
