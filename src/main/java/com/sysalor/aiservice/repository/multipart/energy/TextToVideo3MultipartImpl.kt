/*
 * Builds the form parts for a text-to-video request whose style is a JSON string. It derives an
 * aspect ratio from width and height, copies every input key into a content object, and reads
 * platFormId from the input for signing. It returns decrypt, sign and content parts, and logs the
 * content in debug builds.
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

class TextToVideo3MultipartImpl(var style: String, var aiServiceConfig: AiServiceConfig) :
    Multipart {

    override suspend fun getMultipartBodyParts(): List<MultipartBody.Part> {
        //可免费次数
        val limitCount = if (aiServiceConfig.isVip) "99" else "50"

        val list = mutableListOf<MultipartBody.Part>()
        // Stays empty when style is empty or has no platFormId key.
        var platFormId = ""
        val content = JSONObject()

        if (style.isNotEmpty()) {
            // A non-empty style that is not valid JSON throws JSONException, and there is no catch
            // here, so the error reaches the caller.
            val input = JSONObject(style)

            val width = input.optDouble("width", 0.0)
            val height = input.optDouble("height", 0.0)
            // A missing or zero dimension skips the ratio entirely. Example: 1920x1080 gives 17280
            // - 17280 = 0, so 16:9. 1080x1920 passes the second test, so 9:16. 1000x1000 misses
            // both tests by 7000 and falls to 1:1. The tolerance below 1 absorbs small rounding.
            if (width != 0.0 && height != 0.0) {
                if (abs(width * 9 - height * 16) < 1) {
                    content.put("aspect_ratio", "16:9")
                } else if (abs(width * 16 - height * 9) < 1) {
                    content.put("aspect_ratio", "9:16")
                } else {
                    content.put("aspect_ratio", "1:1")
                }
            }

            // Copying runs after the ratio is set, so an aspect_ratio key in the input replaces
            // the derived one. Width, height and platFormId are forwarded in content as well.
            for (key in input.keys()) {
                content.put(key, input.get(key))
            }

            platFormId = input.optString("platFormId")
        }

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

    override fun aiFunType(): AiFunAction = AiFunAction.TEXT_TO_VIDEO
}
