/*
 * Assembles the form parts for an image-to-video request. Each image input (file01, file02 or the
 * files list) is handled in one of three ways: a remote link is kept as is, a local file is
 * uploaded through Bucket to get a link, or, when that upload returns empty, the local file is
 * attached as a file part. Links land in paramsPairs, which must be complete before
 * getDecryptAndSign runs. Its decrypt and sign results are appended after any file parts, followed
 * by the unsigned content JSON.
 */
package com.sysalor.aiservice.repository.multipart.energy

import com.sysalor.aiservice.api.AiFunAction
import com.sysalor.aiservice.api.ServiceConfigs
import com.sysalor.aiservice.bean.AiServiceConfig
import com.sysalor.aiservice.bean.AiServiceOptions
import com.sysalor.aiservice.bucket.Bucket
import com.sysalor.aiservice.repository.multipart.Multipart
import com.sysalor.aiservice.util.FileUtil
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import org.json.JSONArray
import java.io.File

class VideoCreateMultipartImpl(
    private val file01: String = "",
    private val file02: String = "",
    private val files: List<String> = mutableListOf(),
    var contentJson: String = "",
    private val checkType: Int = 0,
    private val materialId: String = "",
    private val jsonUrl: String = "",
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

        // These pairs are always signed. checkType goes in as its decimal text, so 0 becomes "0",
        // and an empty materialId or jsonUrl is still signed as an empty value.
        val paramsPairs = mutableListOf<Pair<String, String>>().also {
            it.add("check" to "$checkType")
            it.add("pointId" to aiServiceConfig.pointId)
            it.add("consumeType" to aiServiceConfig.consumeType)
            it.add("material_id" to materialId)
            it.add("json_url" to jsonUrl)
        }
        // The IMAGE_TO_VIDEO2 function tag is reused for every Bucket upload below.
        val bucketApiId = aiFunType().functionTag()
        // An empty file01 adds nothing. A remote link is signed as imagefile unchanged, and a
        // successful upload is signed as its returned link. A failed upload leaves imagefile01
        // empty, so only the raw file part goes out, never both.
        if (file01.isNotEmpty()) {
            var imagefile01: String = file01
            if (!file01.startsWith("http")) {
                //如果是本地文件，先上传到bucket
                imagefile01 = Bucket.uploadFile(
                    functionTag = bucketApiId,
                    filePath = file01,
                    ssAnalysisMap = this.ssAnalysisMap,
                    options = options
                )
                //bucket上传失败，不再retry，本地兜底
                if (imagefile01.isEmpty()) {
                    val mimeType = FileUtil.getMimeType(file01)
                    val imageRb = File(file01).asRequestBody(mimeType.toMediaType())
                    val imageFile =
                        MultipartBody.Part.createFormData("imagefile", file01, imageRb)
                    multipartBodyParts.add(imageFile)
                }
            }
            if (imagefile01.isNotEmpty()) {
                paramsPairs.add("imagefile" to imagefile01)
            }
        }

        // Mirrors the file01 steps under the field name imagefile2.
        if (file02.isNotEmpty()) {
            var imagefile02: String = file02
            if (!file02.startsWith("http")) {
                //如果是本地文件，先上传到bucket
                imagefile02 = Bucket.uploadFile(
                    functionTag = bucketApiId,
                    filePath = file02,
                    ssAnalysisMap = this.ssAnalysisMap,
                    options = options
                )
                //bucket上传失败，不再retry，本地兜底
                if (imagefile02.isEmpty()) {
                    val mimeType = FileUtil.getMimeType(file02)
                    val imageRb = File(file02).asRequestBody(mimeType.toMediaType())
                    val imageFile =
                        MultipartBody.Part.createFormData("imagefile2", file02, imageRb)
                    multipartBodyParts.add(imageFile)
                }
            }
            if (imagefile02.isNotEmpty()) {
                paramsPairs.add("imagefile2" to imagefile02)
            }
        }

        // Remote links and successfully uploaded files collect in urls. An empty entry or a failed
        // upload adds nothing, which leaves urls shorter than files and forces the fallback below.
        if (files.isNotEmpty()) {
            val urls = mutableListOf<String>()
            //遍历所有的文件
            for (file in files) {
                if (file.startsWith("http")) {
                    urls.add(file)
                } else {
                    if (file.isNotEmpty()) {
                        //如果是本地文件，先尝试上传到bucket
                        val imageUrl = Bucket.uploadFile(
                            functionTag = bucketApiId,
                            filePath = file,
                            ssAnalysisMap = this.ssAnalysisMap,
                            options = options
                        )
                        //如果bucket上传成功，上传到urls
                        if (imageUrl.isNotEmpty()) {
                            urls.add(imageUrl)
                        }
                    }
                }
            }
            //检查一下，只要urls里的数量跟files里的数据一致，那就认为都已经上传成功
            //那么走bucket
            if(urls.isNotEmpty() && urls.size == files.size){
                val imageListJSONArray = JSONArray(urls)
                // Turns any escaped \/ in the JSON text back into /, so links are signed in their
                // plain form.
                val imageSting = imageListJSONArray.toString().replace("\\/", "/")
                paramsPairs.add("images" to imageSting)
            }else{
                //否则本地图片直接走多图上传
                // Remote links have no file to attach, so they are signed as "images", as a
                // remote file01 or file02 is signed.
                val remoteUrls = files.filter { it.startsWith("http") }
                if (remoteUrls.isNotEmpty()) {
                    paramsPairs.add("images" to JSONArray(remoteUrls).toString().replace("\\/", "/"))
                }
                files.forEach {
                    if(!it.startsWith("http")) {
                        if(it.isNotEmpty()) {
                                val mimeType = FileUtil.getMimeType(it)
                                val imageRb =
                                    File(it).asRequestBody(mimeType.toMediaType())
                                val imageFile =
                                    MultipartBody.Part.createFormData("images", it, imageRb)
                                multipartBodyParts.add(imageFile)
                        }
                    }
                }
            }
        }
        val decryptAndSign =
            ServiceConfigs.getDecryptAndSign(pointLevel, aiFunType(), *paramsPairs.toTypedArray())
        multipartBodyParts.add(MultipartBody.Part.createFormData("decrypt", decryptAndSign.first))
        multipartBodyParts.add(MultipartBody.Part.createFormData("sign", decryptAndSign.second))
        // contentJson is sent as is and is not among the signed pairs.
        multipartBodyParts.add(MultipartBody.Part.createFormData("content", contentJson))
        return multipartBodyParts
    }

    override fun aiFunType(): AiFunAction {
        return AiFunAction.IMAGE_TO_VIDEO2
    }

}
