/*
 * Builds the signed multipart form for a face swap request in which faces are chosen by index. The
 * source file and each target file are uploaded through Bucket. Their URLs, the index list, the
 * check value, point id and consume type are passed to ServiceConfigs.getDecryptAndSign. Only the
 * resulting decrypt and sign fields go into the body. Uploads happen inside the suspend call, so
 * every call uploads each file again.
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
 * faceIndexes and targets pair up by position, so a call only succeeds when both lists have the
 * same nonzero length after the uploads.
 */
class ImageSwapFaces2MultipartImpl(
    var source: String,
    //脸来源的index表
    private val faceIndexes: List<Int>,
    //需要被换脸的图片路径
    private val targets: List<String>,
    // sent as the "check" field, 0 by default
    private val checkType: Int = 0,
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


        val faceJsonArray = JSONArray()
        val faceArray = faceIndexes.toTypedArray()
        for (item in faceArray) {
            faceJsonArray.put(item)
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
            // A failed target upload is dropped here rather than thrown, and the count check below
            // then rejects the call. For example, two indexes with one target URL gives 2 != 1.
            if (targetModelFileUrl.isNotEmpty()) {
                targetJsonArray.put(targetModelFileUrl)
            }

        }

        // Rejects an empty source URL, an empty index list, or differing counts of indexes and
        // target URLs.
        if (modelFileUrl.isEmpty() || faceJsonArray.length() != targetJsonArray.length() || faceJsonArray.length() <= 0) {
            throw Exception("存储桶上传异常")
        }

        val paths = arrayOf(
            "modelfile" to modelFileUrl,
            "imagefile" to targetJsonArray.toString().replace("\\/", "/"),
            "imagefile2" to faceJsonArray.toString().replace("\\/", "/"),
            "check" to checkType.toString(),
            "pointId" to aiServiceConfig.pointId,
            "consumeType" to aiServiceConfig.consumeType,
        )
        val decryptAndSign =
            ServiceConfigs.getDecryptAndSign(enterpriseModelType, aiFunType(), *paths)
        multipartList.add(MultipartBody.Part.createFormData("decrypt", decryptAndSign.first))
        multipartList.add(MultipartBody.Part.createFormData("sign", decryptAndSign.second))
        // Empties the library's temp folder once the fields are signed; this step is not reached
        // when a check above throws.
        FileUtil.clearFolder(AIServiceLib.getTempFolder())
        return multipartList
    }

    /**
     * Returns the same action as ImageSwapFacesMultipartImpl, so both use the same upload prefix
     * from functionTag.
     */
    override fun aiFunType(): AiFunAction {
        return AiFunAction.IMAGE_SWAP_FACES
    }
}
