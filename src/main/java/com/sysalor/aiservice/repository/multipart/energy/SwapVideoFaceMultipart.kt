/*
 * Builds the multipart form for a video face swap that uses one or more user face images and a
 * list of material face ids. Each user face file is uploaded to the bucket first. If every upload
 * returns a key, the keys go into the signed parameters as a JSON array. Otherwise every face is
 * re-encoded as JPEG and attached as a file part. The signed parameters end up in the trailing
 * decrypt and sign parts, and any exception turns the whole result into an empty list.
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
import com.sysalor.aiservice.util.FileUtil
import java.io.ByteArrayOutputStream
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray

class SwapVideoFaceMultipart(
    private var materialId: String,
    private var materialFaceIds: List<String>,
    private var userFacePaths: List<String>,

    private var platFormId: String,
    private var materialType: String,

    private var requestType: Int,
    var aiServiceConfig: AiServiceConfig,
    var ssAnalysisMap: Map<String, Any>?,
    private val options: AiServiceOptions?

) : Multipart {
    override fun aiFunType(): AiFunAction {
        return AiFunAction.VIDEO_SWAP_FACE
    }

    override suspend fun getMultipartBodyParts(): List<MultipartBody.Part> {
        try {
            // vipType depends only on the isVip flag and is used only as the first argument of
            // getDecryptAndSign, so it affects the signature but is never a form field of its own.
            val vipType = if (aiServiceConfig.isVip) {
                "99"
            } else {
                "50"
            }

            val bodyPairs = ArrayList<MultipartBody.Part>()

            val paramList = mutableListOf(
                Pair("requestType", "$requestType"),
                Pair("modelfile", materialId),
                Pair("platFormId", platFormId),
                Pair("materialType", materialType),
                Pair("check", "0"),

                Pair("pointId", aiServiceConfig.pointId),
                Pair("consumeType", aiServiceConfig.consumeType),
            )

            val userFaceKeyList = ArrayList<String>()
            val functionTag = aiFunType().functionTag()
            // An upload that throws lands in the catch below, and the whole part list comes back
            // empty. A failed upload ("") adds no key, so the file fallback below takes over.
            userFacePaths.forEach {
                val suffix: String = FileUtil.getFileExtension(it)
                Bucket.uploadFile(functionTag, it, suffix, ssAnalysisMap, options).takeIf { key -> key.isNotEmpty() }?.let(userFaceKeyList::add)
            }
            // The keys are used only when every path produced one. For example, with paths [a, b]
            // and keys [k1], 1 is not 2, so both files are sent again as file parts, including the
            // one that did upload.
            if (userFaceKeyList.size == userFacePaths.size) {
                // JSONArray.toString escapes "/" as "\/". The replace turns that back into plain
                // slashes, so keys that contain paths reach the signer unescaped.
                paramList.add(Pair("imagefile", JSONArray(userFaceKeyList).toString().replace("\\/", "/")))
            } else {
                // Each face adds an imageFileName part followed by an imagefile part with the same
                // name. The index in the name keeps files built within the same millisecond
                // distinct.
                userFacePaths.forEachIndexed { index, path ->
                    val baos = ByteArrayOutputStream()
                    BitmapUtil.decodeFile(AIServiceLib.context, path).compress(Bitmap.CompressFormat.JPEG, 100, baos)
                    val imgFileName = "${System.currentTimeMillis()}_ai_img_${index}.jpg"
                    bodyPairs.add(MultipartBody.Part.createFormData("imageFileName", imgFileName))
                    val fileBody = baos.toByteArray().toRequestBody("app/octet-stream".toMediaTypeOrNull())
                    bodyPairs.add(MultipartBody.Part.createFormData("imagefile", imgFileName, fileBody))
                }
            }

            // The material face ids are sent on both branches, as JSON text with the same slash
            // unescaping as the user keys.
            paramList.add(Pair("imagefile2", JSONArray(materialFaceIds).toString().replace("\\/", "/")))

            // Only paramList is signed. In the fallback branch, the attached image bytes are
            // outside the signature and paramList carries no imagefile entry.
            val decryptAndSign = ServiceConfigs.getDecryptAndSign(vipType, aiFunType(), *paramList.toTypedArray())
            //公共参数
            bodyPairs.add(MultipartBody.Part.createFormData("decrypt", decryptAndSign.first))
            bodyPairs.add(MultipartBody.Part.createFormData("sign", decryptAndSign.second))

            // Any file parts come first, followed by decrypt and then sign.
            return bodyPairs
        } catch (e: Throwable) {
            // any failure yields an empty part list
        }
        // This line is reached only through the catch, so callers cannot tell a failure from an
        // empty request except by the empty list.
        return ArrayList()
    }
}
