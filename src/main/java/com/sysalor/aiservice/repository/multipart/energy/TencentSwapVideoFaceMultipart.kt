/*
 * Builds the multipart form for a single-face video swap. The face image is always sent as bytes
 * and never uploaded to the bucket. The image is decoded through BitmapUtil.decodePath with 1080
 * and 1080, re-encoded as WEBP, and attached as imageFile. Then picId, materialId and the config
 * values are signed into decrypt and sign. Nothing is caught here, so a decode or signing failure
 * propagates to the caller.
 */
package com.sysalor.aiservice.repository.multipart.energy

import android.graphics.Bitmap
import com.sysalor.aiservice.api.AiFunAction
import com.sysalor.aiservice.api.ServiceConfigs
import com.sysalor.aiservice.bean.AiServiceConfig
import com.sysalor.aiservice.repository.multipart.Multipart
import com.sysalor.aiservice.util.BitmapUtil
import java.io.ByteArrayOutputStream
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody

class TencentSwapVideoFaceMultipart(
    private var facePath: String,
    private var picId: String,
    private var materialId: String,

    private var platFormId: String,
    private var materialType: String = "46",

    var aiServiceConfig: AiServiceConfig
) : Multipart {
    override fun aiFunType(): AiFunAction {
        return AiFunAction.VIDEO_SWAP_FACE
    }

    override suspend fun getMultipartBodyParts(): List<MultipartBody.Part> {
        val bodyPairs = ArrayList<MultipartBody.Part>()
        val vipType = if (aiServiceConfig.isVip) {
            "99"
        } else {
            "50"
        }

        val bitmap = BitmapUtil.decodePath(facePath, 1080, 1080)
        val baos = ByteArrayOutputStream()
        // Quality 100 is passed to WEBP compress, and the bytes are kept in memory for the request
        // body.
        bitmap.compress(Bitmap.CompressFormat.WEBP, 100, baos)
        val imgFileName = "${System.currentTimeMillis()}_face.webp"
        bodyPairs.add(MultipartBody.Part.createFormData("imageFileName", imgFileName))
        val fileBody = RequestBody.create("app/octet-stream".toMediaTypeOrNull(), baos.toByteArray())
        // This part is named "imageFile" with a capital F, and it always comes right after its
        // imageFileName part.
        bodyPairs.add(MultipartBody.Part.createFormData("imageFile", imgFileName, fileBody))

        // The image bytes are not part of these signed values. Only the ids, materialType, the
        // fixed check value and the config fields are signed.
        val paramList = mutableListOf(
            Pair("picId", picId),
            Pair("materialId", materialId),
            Pair("platFormId", platFormId),
            Pair("materialType", materialType),
            Pair("check", "3"),

            Pair("pointId", aiServiceConfig.pointId),
            Pair("consumeType", aiServiceConfig.consumeType)
        )
        val decryptAndSign = ServiceConfigs.getDecryptAndSign(vipType, aiFunType(), *paramList.toTypedArray())
        bodyPairs.add(MultipartBody.Part.createFormData("decrypt", decryptAndSign.first))
        bodyPairs.add(MultipartBody.Part.createFormData("sign", decryptAndSign.second))

        return bodyPairs
    }
}
