/*
 * Builds the signed multipart form for a face swap request in which faces are supplied as image
 * files rather than indexes. The source, every face image and every target image are uploaded
 * through Bucket under the action's function tag. The resulting URLs, serialised as JSON arrays,
 * go with point id and consume type into ServiceConfigs.getDecryptAndSign. Its two results become
 * the decrypt and sign form fields. Faces and targets pair by position, and no check field is
 * sent.
 */
package com.sysalor.aiservice.repository.multipart.energy

import com.sysalor.aiservice.AIServiceLib
import com.sysalor.aiservice.api.AiFunAction
import com.sysalor.aiservice.api.ServiceConfigs
import com.sysalor.aiservice.bean.AiServiceConfig
import com.sysalor.aiservice.bean.AiServiceOptions
import com.sysalor.aiservice.bucket.Bucket
import com.sysalor.aiservice.repository.multipart.Multipart
import com.sysalor.aiservice.util.FileUtil
import okhttp3.MultipartBody
import org.json.JSONArray

/**
 * faces and targets must have equal, nonzero sizes, and each face image is matched to the target
 * at the same index.
 */
class ImageSwapFacesMultipartImpl(
    var source: String,
    private val faces: List<String>,
    private val targets: List<String>,
    var aiServiceConfig: AiServiceConfig,
    var ssAnalysisMap: Map<String, Any>?,
    var options: AiServiceOptions?
) : Multipart {
    override suspend fun getMultipartBodyParts(): List<MultipartBody.Part> {
        val multipartList = mutableListOf<MultipartBody.Part>()

        // A VIP config passes model type "99" to the signing step; any other config passes "50".
        val enterpriseModelType = if (aiServiceConfig.isVip) {
            "99"
        } else {
            "50"
        }

        val prefix = aiFunType().functionTag()
        var modelFileUrl = Bucket.uploadFile(
            prefix,
            source,
            FileUtil.getFileExtension(source),
            ssAnalysisMap,
            options
        )

        // Face uploads run after the source upload and before any target upload, so a failing face
        // stops the call before any target is uploaded.
        val faceJsonArray = JSONArray()
        for (item in faces) {
            val faceModelFileUrl = Bucket.uploadFile(
                prefix,
                item,
                FileUtil.getFileExtension(item),
                ssAnalysisMap,
                options
            )
            // An empty face URL stops the request; otherwise this array's length equals faces.size.
            if (faceModelFileUrl.isEmpty()) {
                throw Exception("存储桶上传异常")
            }
            faceJsonArray.put(faceModelFileUrl)
        }

        val targetJsonArray = JSONArray()
        for (item in targets) {
            val targetModelFileUrl = Bucket.uploadFile(
                prefix,
                item,
                FileUtil.getFileExtension(item),
                ssAnalysisMap,
                options
            )
            // Unlike faces, a failed target upload is skipped here, and the count check below then
            // fails. For example, three faces and two target URLs gives 3 != 2.
            if (targetModelFileUrl.isNotEmpty()) {
                targetJsonArray.put(targetModelFileUrl)
            }
        }

        // Also rejects an empty source URL and an empty faces list, since zero faces with zero
        // targets would otherwise pass the equality test.
        if (modelFileUrl.isEmpty() || faceJsonArray.length() != targetJsonArray.length() || faceJsonArray.length() <= 0) {
            throw Exception("存储桶上传异常")
        }

        val paths = arrayOf(
            "modelfile" to modelFileUrl,
            "imagefile" to targetJsonArray.toString().replace("\\/", "/"),
            "imagefile2" to faceJsonArray.toString().replace("\\/", "/"),
            "pointId" to aiServiceConfig.pointId,
            "consumeType" to aiServiceConfig.consumeType,
        )
        val decryptAndSign = ServiceConfigs.getDecryptAndSign(enterpriseModelType, aiFunType(), *paths)
        multipartList.add(MultipartBody.Part.createFormData("decrypt", decryptAndSign.first))
        multipartList.add(MultipartBody.Part.createFormData("sign", decryptAndSign.second))
        // Empties the library's temp folder only after signing; any throw above leaves it
        // untouched.
        FileUtil.clearFolder(AIServiceLib.getTempFolder())
        return multipartList    }

    override fun aiFunType(): AiFunAction {
        return AiFunAction.IMAGE_SWAP_FACES
    }
}
