/*
 * Builds the multipart parts for a hairstyle request from an in-memory head photo. The bitmap is
 * compressed to JPEG and offered to Bucket.uploadFile. A non-empty returned url is signed as
 * head_img; otherwise the raw bytes go into a head_img file part. configJson is parsed and then
 * re-serialized into the content field, which follows decrypt and sign.
 */
package com.sysalor.aiservice.repository.multipart.energy

import android.graphics.Bitmap
import com.sysalor.aiservice.api.AiFunAction
import com.sysalor.aiservice.api.ServiceConfigs
import com.sysalor.aiservice.bean.AiServiceConfig
import com.sysalor.aiservice.bean.AiServiceOptions
import com.sysalor.aiservice.bucket.Bucket
import com.sysalor.aiservice.repository.multipart.Multipart
import java.io.ByteArrayOutputStream
import kotlin.jvm.Throws
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.json.JSONException
import org.json.JSONObject

/**
 * 改变发型
 */
class ChangeHairStyleMultipartImpl(
    var source: Bitmap,
    private val configJson: String,
    private val checkType: Int = 0,
    var aiServiceConfig: AiServiceConfig,
    var ssAnalysisMap: Map<String, Any?>?,
    var options: AiServiceOptions?
) : Multipart {

    /**
     * configJson is parsed before the upload, so malformed JSON throws JSONException without any
     * upload being made.
     */
    @Throws(JSONException::class)
    override suspend fun getMultipartBodyParts(): MutableList<MultipartBody.Part> {
        // This local variable shadows the Bitmap property, which is why the compress call below
        // needs this.source.
        val source: String = if (aiServiceConfig.isVip) {
            "99"
        } else {
            "50"
        }
        val multipartList = mutableListOf<MultipartBody.Part>()
        val userBAOS = ByteArrayOutputStream()
        // The stream is read twice, once for the upload and again for the fallback body; each
        // toByteArray call copies the same buffered bytes.
        this.source.compress(Bitmap.CompressFormat.JPEG, 100, userBAOS)
        val json = JSONObject(configJson)
        val signTag = aiFunType().functionTag()
        val userUrl = Bucket.uploadFile(signTag, userBAOS.toByteArray(), ".jpg", ssAnalysisMap, options)
        val extraSigPairs = mutableListOf<Pair<String, String>>()
        extraSigPairs.add("check" to checkType.toString())
        extraSigPairs.add("pointId" to aiServiceConfig.pointId)
        extraSigPairs.add("consumeType" to aiServiceConfig.consumeType)
        val decryptAndSign: Pair<String, String>
        // An empty url means the photo is attached as a file part, and the signature covers only
        // check, pointId and consumeType.
        if (userUrl.isEmpty()) {
            val paramFileName = "${System.currentTimeMillis()}_source.jpg"
            // This RequestBody.create overload takes the content type before the bytes.
            val body = RequestBody.create(
                "app/octet-stream".toMediaTypeOrNull(),
                userBAOS.toByteArray(),
            )
            multipartList.add(
                MultipartBody.Part.createFormData(
                    "head_img",
                    paramFileName,
                    body
                )
            )
            decryptAndSign = ServiceConfigs.getDecryptAndSign(
                source,
                aiFunType(),
                *extraSigPairs.toTypedArray()
            )
        } else {
            // The uploaded image url goes first in the signed parameters
            extraSigPairs.add(0, "head_img" to userUrl)
            decryptAndSign = ServiceConfigs.getDecryptAndSign(
                source,
                aiFunType(),
                *extraSigPairs.toTypedArray()
            )
        }
        multipartList.add(
            MultipartBody.Part.createFormData(
                "decrypt",
                decryptAndSign.first
            )
        )
        multipartList.add(
            MultipartBody.Part.createFormData(
                "sign",
                decryptAndSign.second
            )
        )
        // json.toString re-serializes the parsed object, so the original whitespace and formatting
        // of configJson are not kept.
        multipartList.add(
            MultipartBody.Part.createFormData(
                "content",
                json.toString()
            )
        )
        return multipartList
    }

    /**
     * This fixed action is used for both the upload tag and signing.
     */
    override fun aiFunType(): AiFunAction {
        return AiFunAction.CHANGE_HAIR_STYLE
    }

}
