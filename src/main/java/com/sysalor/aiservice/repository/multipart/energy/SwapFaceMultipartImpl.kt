/*
 * Builds the multipart form parts for a face-swap request from a face image path and a material
 * image path. Both paths go through BitmapUtil.decodePath with 1080 by 1080 arguments. The face is
 * compressed as JPEG and the material as WEBP, both at quality 100, and each byte array is passed
 * to Bucket.uploadFile. If either returned name is empty, both images are sent inline as file
 * parts; only when both names are non-empty are they signed as modelFile and imageFile instead.
 * Every request signs picId, materialType, check, pointId and consumeType through
 * ServiceConfigs.getDecryptAndSign, with an api code chosen by isVip.
 */
package com.sysalor.aiservice.repository.multipart.energy

import android.graphics.Bitmap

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

/**
 * Both paths are decoded each time getMultipartBodyParts runs, so the files must still be readable
 * then; checkType is sent as its decimal string under the check key in both branches.
 */
internal class SwapFaceMultipartImpl(
    private var facePath: String,
    private var materialPath: String,
    /**
    0: 不分析，
    1：脸部检测（只检查人脸作为模型源脸）和脸部特征点检测，
    2：人脸质量
    3：脸部特征点检测,
    >=0, 默认0
     */
    var checkType: Int = 0,
    var aiServiceConfig: AiServiceConfig,
    var ssAnalysisMap: Map<String, Any>?,
    var options: AiServiceOptions?,
) : Multipart {
    override suspend fun getMultipartBodyParts(): MutableList<MultipartBody.Part> {
        val api = if (aiServiceConfig.isVip) {
            "99"
        } else {
            "50"
        }

        val multipartBodyParts = arrayListOf<MultipartBody.Part>()
        val faceByteArrayOutputStream = ByteArrayOutputStream()
        // The face is encoded as JPEG and the material as WEBP; the inline file names below use
        // the matching .jpg and .webp extensions.
        BitmapUtil.decodePath(facePath, 1080, 1080)
            .compress(
                Bitmap.CompressFormat.JPEG,
                100,
                faceByteArrayOutputStream
            )

        val byteArrayOutputStream = ByteArrayOutputStream()
        BitmapUtil.decodePath(materialPath, 1080, 1080)
            .compress(
                Bitmap.CompressFormat.WEBP,
                100,
                byteArrayOutputStream
            )

        // The two uploads run one after the other, face first and then material, and both use this
        // function's tag.
        val fileName = Bucket.uploadFile(
            aiFunType().functionTag(),
            faceByteArrayOutputStream.toByteArray(),
            options,
            ssAnalysisMap,
        )

        val style = Bucket.uploadFile(
            aiFunType().functionTag(),
            byteArrayOutputStream.toByteArray(),
            options,
            ssAnalysisMap,
        )

        // One empty name is enough to send both images inline. For example, fileName "a" with
        // style "" takes this branch, and "a" is then not sent at all.
        if (fileName.isEmpty() || style.isEmpty()) {
            // The two inline names come from separate currentTimeMillis calls, so their numeric
            // prefixes can differ by the time spent between them.
            val fileName2 = "${System.currentTimeMillis()}_face.jpg"
            multipartBodyParts.add(
                MultipartBody.Part.createFormData(
                    "imageFileName",
                    fileName2
                )
            )
            val requestBody1: RequestBody = RequestBody.create(
                "app/octet-stream".toMediaTypeOrNull(),
                faceByteArrayOutputStream.toByteArray()
            )
            // The face bytes go under modelFile, the same key that carries the uploaded face name
            // in the other branch.
            multipartBodyParts.add(
                MultipartBody.Part.createFormData(
                    "modelFile", fileName2,
                    requestBody1
                )
            )

            val fileName3 = "${System.currentTimeMillis()}_material.webp"
            multipartBodyParts.add(
                MultipartBody.Part.createFormData(
                    "imageFileName",
                    fileName2
                )
            )
            val requestBody2: RequestBody = RequestBody.create(
                "app/octet-stream".toMediaTypeOrNull(),
                byteArrayOutputStream.toByteArray()
            )
            // The material bytes go under imageFile, which mirrors the imageFile key holding the
            // uploaded material name in the other branch.
            multipartBodyParts.add(
                MultipartBody.Part.createFormData(
                    "imageFile", fileName3,
                    requestBody2
                )
            )

            // picId and materialType are always "0"; a checkType of 2 is signed as check "2". No
            // file names are signed, because the images are attached as parts.
            val encryptAndSign = ServiceConfigs.getDecryptAndSign(
                api,
                aiFunType(),
                "picId" to "0",
                "materialType" to "0",
                "check" to checkType.toString(),
                "pointId" to aiServiceConfig.pointId,
                "consumeType" to aiServiceConfig.consumeType,
            )
            multipartBodyParts.add(
                MultipartBody.Part.createFormData(
                    "decrypt",
                    encryptAndSign.first
                )
            )
            multipartBodyParts.add(
                MultipartBody.Part.createFormData(
                    "sign",
                    encryptAndSign.second
                )
            )
        } else {
            // Only decrypt and sign are added here, so every value the server receives, including
            // both uploaded names, sits inside the signed parameters.
            val encryptAndSign = ServiceConfigs.getDecryptAndSign(
                api,
                aiFunType(),
                "picId" to "0",
                "materialType" to "0",
                "modelFile" to fileName,
                "imageFile" to style,
                "check" to checkType.toString(),
                "pointId" to aiServiceConfig.pointId,
                "consumeType" to aiServiceConfig.consumeType,
            )
            multipartBodyParts.add(
                MultipartBody.Part.createFormData(
                    "decrypt",
                    encryptAndSign.first
                )
            )
            multipartBodyParts.add(
                MultipartBody.Part.createFormData(
                    "sign",
                    encryptAndSign.second
                )
            )
        }
        // The inline branch returns six parts and the uploaded branch returns two; either way
        // decrypt precedes sign.
        return multipartBodyParts
    }

    override fun aiFunType(): AiFunAction = AiFunAction.IMAGE_SWAP_FACE
}
