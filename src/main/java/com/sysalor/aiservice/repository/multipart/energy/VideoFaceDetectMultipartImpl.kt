/*
 * Builds the face-detect request for a video given as a path or a link. The link, or the one
 * Bucket returns after uploading the local file, is signed together with the fixed platFormId
 * "facedetect", check "3", pointId and consumeType. Only the decrypt and sign parts are sent; the
 * video itself never goes as a file part.
 */
package com.sysalor.aiservice.repository.multipart.energy

import com.sysalor.aiservice.api.AiFunAction
import com.sysalor.aiservice.api.ServiceConfigs
import com.sysalor.aiservice.bean.AiServiceConfig
import com.sysalor.aiservice.bean.AiServiceOptions
import com.sysalor.aiservice.bucket.Bucket
import com.sysalor.aiservice.repository.multipart.Multipart
import com.sysalor.aiservice.util.FileUtil
import okhttp3.MultipartBody

class VideoFaceDetectMultipartImpl(
    private val videoFilePathOrUrl: String,
    var aiServiceConfig: AiServiceConfig,
    var ssAnalysisMap: Map<String, Any>?,
    var options: AiServiceOptions?
) : Multipart {
    override suspend fun getMultipartBodyParts(): List<MultipartBody.Part> {
        val pointLevel = if (aiServiceConfig.isVip) {
            "99"
        } else {
            "50"
        }
        val multipartBodyParts = mutableListOf<MultipartBody.Part>()

        val bucketApiId = aiFunType().functionTag()
        // Anything starting with "http" is treated as remote and signed without uploading.
        if (videoFilePathOrUrl.startsWith("http")) {
            val decryptAndSign = ServiceConfigs.getDecryptAndSign(
                pointLevel, aiFunType(),
                "imagefile" to videoFilePathOrUrl,
                "platFormId" to "facedetect",
                "check" to "3",
                "pointId" to aiServiceConfig.pointId,
                "consumeType" to aiServiceConfig.consumeType
            )
            multipartBodyParts.add(
                MultipartBody.Part.createFormData(
                    "decrypt",
                    decryptAndSign.first
                )
            )
            multipartBodyParts.add(
                MultipartBody.Part.createFormData(
                    "sign",
                    decryptAndSign.second
                )
            )
            // Returns early with the same two parts the local branch builds.
            return multipartBodyParts
        } else {
            // The extension taken from the path is passed as the upload suffix, unlike the image
            // uploads in the video-create flow, which pass none.
            val fileExt = FileUtil.getFileExtension(videoFilePathOrUrl)
            val bucketUrl = Bucket.uploadFile(
                functionTag = bucketApiId,
                filePath = videoFilePathOrUrl,
                suffix = fileExt,
                ssAnalysisMap = ssAnalysisMap,
                options = options
            )
            // There is no local fallback here: the string uploadFile returns is signed as
            // imagefile as it stands, and no file part is added whether or not it is empty.
            val decryptAndSign = ServiceConfigs.getDecryptAndSign(
                pointLevel, aiFunType(),
                "imagefile" to bucketUrl,
                "platFormId" to "facedetect",
                "check" to "3",
                "pointId" to aiServiceConfig.pointId,
                "consumeType" to aiServiceConfig.consumeType
            )
            multipartBodyParts.add(
                MultipartBody.Part.createFormData(
                    "decrypt",
                    decryptAndSign.first
                )
            )
            multipartBodyParts.add(
                MultipartBody.Part.createFormData(
                    "sign",
                    decryptAndSign.second
                )
            )
        }
        return multipartBodyParts
    }

    override fun aiFunType(): AiFunAction {
        return AiFunAction.FACE_DETECT
    }

}
