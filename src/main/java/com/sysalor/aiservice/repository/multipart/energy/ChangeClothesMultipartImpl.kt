/*
 * Builds the multipart form parts for a try-on request that combines a person photo with a clothes
 * image, where the clothes image is either an http link or a local path. Each local image is
 * compressed to JPEG and passed to Bucket.uploadFile. When that call returns a non-empty string,
 * it is sent only as a signed parameter; when it returns empty, the raw bytes are attached as a
 * file part instead. The other parameters go through ServiceConfigs.getDecryptAndSign, whose pair
 * becomes the decrypt and sign fields, and configJson is passed unchanged as content. aiFunType
 * supplies both the upload tag and the signing action.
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
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * 人体 - 试衣
 */
class ChangeClothesMultipartImpl(
    private val clothesFilePathOrUrl: String,
    private val personFilePath: String,
    private val configJson: String,
    private val checkType: Int = 0,
    var aiServiceConfig: AiServiceConfig,
    var ssAnalysisMap: Map<String, Any?>?,
    var options: AiServiceOptions?
) : Multipart {

    /**
     * Returns a new list on each call, with any file parts first, then decrypt and sign, and
     * content always last.
     */
    override suspend fun getMultipartBodyParts(): MutableList<MultipartBody.Part> {
        // The VIP flag only picks which of two source values goes into signing; it does not change
        // which parts are built.
        val source: String = if (aiServiceConfig.isVip) {
            "99"
        } else {
            "50"
        }
        val multipartList = mutableListOf<MultipartBody.Part>()
        // The same tag is used for every upload in this call, so the person and clothes images
        // share it.
        val signTag = aiFunType().functionTag()
        // Only the prefix is checked, so https links match too: such a value is signed as
        // ref_image as given, and anything else is read as a local file and uploaded like the
        // person image.
        if (clothesFilePathOrUrl.startsWith("http")) {
            val personBAOS = ByteArrayOutputStream()
            val personBitmap =
                BitmapUtil.decodeFile(AIServiceLib.context, personFilePath)
            // Quality 100 keeps the JPEG as close to the decoded bitmap as the format allows, at
            // the cost of a larger upload.
            personBitmap.compress(Bitmap.CompressFormat.JPEG, 100, personBAOS)
            val userBytes = personBAOS.toByteArray()
            val userUrl =
                Bucket.uploadFile(signTag, userBytes, ".jpg", ssAnalysisMap, options)
            // An empty url means the person image travels inside the request, so the signature
            // covers only ref_image, check, pointId and consumeType, not image.
            if (userUrl.isEmpty()) {
                // A millisecond timestamp plus a fixed suffix, giving a name like
                // <millis>_ai_person.jpg; the name part is added before its file part.
                val imageFileName = "${System.currentTimeMillis()}_ai_person.jpg"
                multipartList.add(
                    MultipartBody.Part.createFormData(
                        "imageFileName",
                        imageFileName
                    )
                )
                val body = userBytes.toRequestBody(
                    "app/octet-stream".toMediaTypeOrNull()
                )
                multipartList.add(
                    MultipartBody.Part.createFormData(
                        "image",
                        imageFileName,
                        body
                    )
                )
                // The pairs are signed in this order, while the uploaded-url branch below puts
                // image first, so the two branches sign different sequences.
                val decryptAndSign = ServiceConfigs.getDecryptAndSign(
                    source,
                    aiFunType(),
                    "ref_image" to clothesFilePathOrUrl,
                    "check" to checkType.toString(),
                    "pointId" to aiServiceConfig.pointId,
                    "consumeType" to aiServiceConfig.consumeType
                )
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
                multipartList.add(
                    MultipartBody.Part.createFormData(
                        "content",
                        configJson
                    )
                )
            } else {
                // Both images are links here, so no file part is added and the list holds exactly
                // decrypt, sign and content.
                val decryptAndSign = ServiceConfigs.getDecryptAndSign(
                    source,
                    aiFunType(),
                    "image" to userUrl,
                    "ref_image" to clothesFilePathOrUrl,
                    "check" to checkType.toString(),
                    "pointId" to aiServiceConfig.pointId,
                    "consumeType" to aiServiceConfig.consumeType
                )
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
                multipartList.add(
                    MultipartBody.Part.createFormData(
                        "content",
                        configJson
                    )
                )
            }
        } else {
            // With a local clothes path, both images are decoded, compressed and uploaded before
            // any part is added, so both upload results are known before choosing how to send each
            // one.
            val personBAOS = ByteArrayOutputStream()
            val personBitmap =
                BitmapUtil.decodeFile(AIServiceLib.context, personFilePath)
            personBitmap.compress(Bitmap.CompressFormat.JPEG, 100, personBAOS)
            val userBytes = personBAOS.toByteArray()
            val userUrl =
                Bucket.uploadFile(signTag, userBytes, ".jpg", ssAnalysisMap, options)

            val clothesBAOS = ByteArrayOutputStream()
            val clothesBitmap =
                BitmapUtil.decodeFile(AIServiceLib.context, clothesFilePathOrUrl)
            clothesBitmap.compress(Bitmap.CompressFormat.JPEG, 100, clothesBAOS)
            val clothesBytes = clothesBAOS.toByteArray()
            val clothesUrl =
                Bucket.uploadFile(signTag, clothesBytes, ".jpg", ssAnalysisMap, options)

            // A list lets each image url be appended only when its upload returned one, so the
            // final order is check, pointId, consumeType, then image, then ref_image.
            val extraSigPairs = mutableListOf<Pair<String, String>>()
            extraSigPairs.add("check" to checkType.toString())
            extraSigPairs.add("pointId" to aiServiceConfig.pointId)
            extraSigPairs.add("consumeType" to aiServiceConfig.consumeType)
            // Each image falls back on its own: for example, an empty person url with a returned
            // clothes url gives an image file part plus a signed ref_image.
            if (userUrl.isEmpty()) {
                val imageFileName = "${System.currentTimeMillis()}_ai_person.jpg"
                multipartList.add(
                    MultipartBody.Part.createFormData(
                        "imageFileName",
                        imageFileName
                    )
                )
                val body = userBytes.toRequestBody(
                    "app/octet-stream".toMediaTypeOrNull()
                )
                multipartList.add(
                    MultipartBody.Part.createFormData(
                        "image",
                        imageFileName,
                        body
                    )
                )
            } else {
                extraSigPairs.add("image" to userUrl)
            }
            if (clothesUrl.isEmpty()) {
                // If both uploads return empty, two imageFileName parts are added, person first
                // and then clothes, each just before its own file part.
                val imageFileName = "${System.currentTimeMillis()}_ai_clothes.jpg"
                multipartList.add(
                    MultipartBody.Part.createFormData(
                        "imageFileName",
                        imageFileName
                    )
                )
                val body = clothesBytes.toRequestBody(
                    "app/octet-stream".toMediaTypeOrNull()
                )
                // The clothes bytes go under ref_image, the same field name the http branch uses
                // for a signed link.
                multipartList.add(
                    MultipartBody.Part.createFormData(
                        "ref_image",
                        imageFileName,
                        body
                    )
                )
            } else {
                extraSigPairs.add("ref_image" to clothesUrl)
            }
            // The spread turns the collected pairs into the vararg and keeps their order.
            val decryptAndSign = ServiceConfigs.getDecryptAndSign(
                source,
                aiFunType(),
                *extraSigPairs.toTypedArray()
            )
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
            multipartList.add(
                MultipartBody.Part.createFormData(
                    "content",
                    configJson
                )
            )
        }
        return multipartList
    }

    /**
     * This fixed action feeds both the upload tag and the signing call.
     */
    override fun aiFunType(): AiFunAction {
        return AiFunAction.CHANGE_CLOTHES
    }

}
