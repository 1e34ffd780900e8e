/*
 * Builds the signed form body for a face-swap request over several templates. The face image and
 * each template path are uploaded through Bucket. The returned IDs are packed with the account's
 * point and consume settings into ServiceConfigs.getDecryptAndSign, and only the resulting decrypt
 * and sign values go out as form parts. The shared temp folder is cleared once the parts are
 * built.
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

class ImagesSwapFaceMultipartImpl(
    private val face: String,
    private val templates: List<String>,
    private val checkType: Int = 0,
    var aiServiceConfig: AiServiceConfig,
    var ssAnalysisMap: Map<String, Any>?,
    var options: AiServiceOptions?
) : Multipart {

    override suspend fun getMultipartBodyParts(): List<MultipartBody.Part> {
        val newMultipartList = ArrayList<MultipartBody.Part>()

        // VIP configs sign with type "99" and all others with "50", the same rule the other
        // multipart builders use.
        val cryptType = if (aiServiceConfig.isVip) "99" else "50"

        val functionName = aiFunType().functionTag()
        val fileId = Bucket.uploadFile(
            functionTag = functionName,
            filePath = face,
            suffix = FileUtil.getFileExtension(face),
            ssAnalysisMap = ssAnalysisMap,
            options = options,
        )
        val contentJsonArray = JSONArray()
        // Templates are uploaded in list order. An empty ID is dropped rather than failing, so
        // with three templates and one failed upload the array holds two IDs and the request still
        // goes ahead.
        templates.forEach {
            val imageId = Bucket.uploadFile(
                functionTag = functionName,
                filePath = it,
                suffix = FileUtil.getFileExtension(it),
                ssAnalysisMap = ssAnalysisMap,
                options = options,
            )

            if (imageId.isNotEmpty()) {
                contentJsonArray.put(imageId)
            }
        }

        // This fails when the face upload gave no ID or when no template produced one, which
        // includes an empty templates list.
        if (fileId.isEmpty() || contentJsonArray.length() <= 0) {
            throw Exception("存储桶上传异常")
        }

        // org.json writes "/" as "\/" when serialising, so the replace restores plain slashes in
        // the ID list before it is signed. checkType is sent as its decimal string.
        val decryptSign = ServiceConfigs.getDecryptAndSign(
            cryptType, aiFunType(),
            "imagefile" to fileId,
            "modelfile" to contentJsonArray.toString().replace("\\/", "/"),
            "check" to checkType.toString(),
            "pointId" to aiServiceConfig.pointId,
            "consumeType" to aiServiceConfig.consumeType,
        )

        // The request carries no file parts, and the server sees the uploaded IDs only inside the
        // decrypt payload.
        newMultipartList.add(
            MultipartBody.Part.createFormData("decrypt", decryptSign.first)
        )
        newMultipartList.add(
            MultipartBody.Part.createFormData("sign", decryptSign.second)
        )

        // 业务完成后统一清空临时文件夹
        FileUtil.clearFolder(AIServiceLib.getTempFolder())

        // The temp folder is cleared only on this path, because the exception thrown above leaves
        // the method before the clear runs.
        return newMultipartList
    }

    override fun aiFunType() =
        AiFunAction.IMAGES_SWAP_FACE

}
